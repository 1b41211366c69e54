/*
 * Builds a default client packet and writes a transmit time at byte 40 with encodeTimestamp. It
 * parses the buffer back and checks that time within a microsecond, that the unset receive time
 * reads 0, and that timestampToString formats it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The SNTP packet as SntpClient builds, stamps and reads it. */
public class NtpMessageTest {

    @Test
    public void transmitTimestampSurvivesThePacket() {
        byte[] buf = new NtpMessage().toByteArray();
        assertEquals(48, buf.length);
        assertEquals(0x1b, buf[0]);  // no leap warning, version 3, client mode

        double sent = 1700000000.25 + 2208988800.0;  // 2023-11-14 22:13:20.250 UTC
        NtpMessage.encodeTimestamp(buf, 40, sent);
        NtpMessage reply = new NtpMessage(buf);
        assertEquals(sent, reply.transmitTimestamp, 1e-6);
        assertEquals(0.0, reply.receiveTimestamp, 0.0);
        assertTrue(NtpMessage.timestampToString(sent).startsWith("2023-11-14 22:13:20.250"));
    }
}
