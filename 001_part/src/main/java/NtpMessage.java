/*
 * Holds the fields of one SNTP header and converts them to and from the 48-byte wire form. The
 * no-argument constructor builds a client request stamped with the current time, and the
 * byte-array constructor decodes a reply. toByteArray encodes the fields in the same layout. The
 * static helpers convert between 64-bit wire timestamps and seconds since 1900, and toString
 * prints every field for diagnostics.
 */
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One SNTP packet (RFC 4330): the 48-byte header that SntpClient sends and
 * receives. Timestamps are kept as seconds since 1900-01-01 00:00 UTC.
 */
public class NtpMessage {
    public byte leapIndicator = 0;
    public byte version = 3;
    /** 3 = client, 4 = server. */
    public byte mode = 3;
    public short stratum = 0;
    public byte pollInterval = 0;
    public byte precision = 0;
    public double rootDelay = 0;
    public double rootDispersion = 0;
    public byte[] referenceIdentifier = {0, 0, 0, 0};
    public double referenceTimestamp = 0;
    public double originateTimestamp = 0;
    public double receiveTimestamp = 0;
    public double transmitTimestamp = 0;

    /** A client request stamped with the current time. */
    public NtpMessage() {
        // 2208988800 is the number of seconds from 1900 to 1970, the start of
        // System.currentTimeMillis.
        transmitTimestamp = (System.currentTimeMillis() / 1000.0) + 2208988800.0;
    }

    /** Decodes a packet received from a server. */
    public NtpMessage(byte[] array) {
        // The first byte packs leap indicator (2 bits), version (3 bits) and mode (3 bits); each
        // is taken apart by shifting and masking.
        leapIndicator = (byte) ((array[0] >> 6) & 0x3);
        version = (byte) ((array[0] >> 3) & 0x7);
        mode = (byte) (array[0] & 0x7);
        // Masked with 0xff so that strata above 127 read as positive.
        stratum = (short) (array[1] & 0xff);
        pollInterval = array[2];
        precision = array[3];
        // 16.16 fixed point: the bytes 00 01 80 00 give 1 + 32768/65536 = 1.5 s.
        rootDelay = ((array[4] << 8) | (array[5] & 0xff)) + ((array[6] & 0xff) << 8 | (array[7] & 0xff)) / 65536.0;
        rootDispersion = ((array[8] & 0xff) << 8 | (array[9] & 0xff)) + ((array[10] & 0xff) << 8 | (array[11] & 0xff)) / 65536.0;
        referenceIdentifier = new byte[] {array[12], array[13], array[14], array[15]};
        referenceTimestamp = decodeTimestamp(array, 16);
        originateTimestamp = decodeTimestamp(array, 24);
        receiveTimestamp = decodeTimestamp(array, 32);
        transmitTimestamp = decodeTimestamp(array, 40);
    }

    /** The 48 bytes of this packet. */
    public byte[] toByteArray() {
        byte[] p = new byte[48];
        // With the default fields this is 0 | 3 << 3 | 3 = 0x1B, a version 3 client request.
        p[0] = (byte) (leapIndicator << 6 | version << 3 | mode);
        p[1] = (byte) stratum;
        p[2] = pollInterval;
        p[3] = precision;
        encodeFixed(p, 4, rootDelay);
        encodeFixed(p, 8, rootDispersion);
        System.arraycopy(referenceIdentifier, 0, p, 12, 4);
        encodeTimestamp(p, 16, referenceTimestamp);
        encodeTimestamp(p, 24, originateTimestamp);
        encodeTimestamp(p, 32, receiveTimestamp);
        encodeTimestamp(p, 40, transmitTimestamp);
        return p;
    }

    /** 16.16 fixed-point seconds. */
    private static void encodeFixed(byte[] array, int offset, double value) {
        // 1.5 s becomes 98304 = 0x00018000, which is written big-endian as 00 01 80 00.
        long v = Math.round(value * 65536.0);
        for (int i = 3; i >= 0; i--) {
            // Filled from the last byte backwards; each cast keeps the low 8 bits before the shift
            // moves the next byte down.
            array[offset + i] = (byte) v;
            v >>>= 8;
        }
    }

    /** Reads a 64-bit NTP timestamp: 32 bits of seconds, 32 bits of fraction. */
    public static double decodeTimestamp(byte[] array, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            // Bytes are masked so that a byte above 0x7F does not sign-extend into the high bits;
            // the shifts build big-endian values.
            seconds = (seconds << 8) | (array[offset + i] & 0xff);
            fraction = (fraction << 8) | (array[offset + 4 + i] & 0xff);
        }
        // The fraction counts units of 2^-32 s, so 0x80000000 gives 0.5.
        return seconds + fraction / 4294967296.0;
    }

    /** Writes a 64-bit NTP timestamp of the given seconds since 1900. */
    public static void encodeTimestamp(byte[] array, int offset, double timestamp) {
        long seconds = (long) Math.floor(timestamp);
        // For example, 3.75 splits into seconds 3 and fraction 0.75 * 2^32 = 0xC0000000.
        long fraction = (long) ((timestamp - seconds) * 4294967296.0);
        for (int i = 3; i >= 0; i--) {
            array[offset + i] = (byte) seconds;
            array[offset + 4 + i] = (byte) fraction;
            seconds >>>= 8;
            fraction >>>= 8;
        }
    }

    /** A timestamp as UTC date and time, with the raw seconds. */
    public static String timestampToString(double timestamp) {
        // A zero timestamp marks an unset field and is printed as "0" rather than as a 1900 date.
        if (timestamp == 0) {
            return "0";
        }
        // Back to milliseconds since 1970, the form Date takes.
        long ms = Math.round((timestamp - 2208988800.0) * 1000.0);
        // A new formatter on each call, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS 'UTC'");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(new Date(ms)) + " (" + new DecimalFormat("0.000000").format(timestamp) + ")";
    }

    @Override
    public String toString() {
        // At stratum 0 or 1 the identifier is four ASCII characters, trimmed of padding; above
        // that it is shown as a dotted four-byte address.
        String ref = (stratum <= 1)
            ? new String(referenceIdentifier, java.nio.charset.StandardCharsets.US_ASCII).trim()
            : (referenceIdentifier[0] & 0xff) + "." + (referenceIdentifier[1] & 0xff) + "."
                + (referenceIdentifier[2] & 0xff) + "." + (referenceIdentifier[3] & 0xff);
        // Root delay and dispersion are held in seconds and shown in milliseconds with two
        // decimals.
        DecimalFormat ms = new DecimalFormat("0.00");
        return "Leap indicator: " + leapIndicator + "\n"
            + "Version: " + version + "\n"
            + "Mode: " + mode + "\n"
            + "Stratum: " + stratum + "\n"
            + "Poll: " + pollInterval + "\n"
            + "Precision: " + precision + "\n"
            + "Root delay: " + ms.format(rootDelay * 1000) + " ms\n"
            + "Root dispersion: " + ms.format(rootDispersion * 1000) + " ms\n"
            + "Reference identifier: " + ref + "\n"
            + "Reference timestamp: " + timestampToString(referenceTimestamp) + "\n"
            + "Originate timestamp: " + timestampToString(originateTimestamp) + "\n"
            + "Receive timestamp:   " + timestampToString(receiveTimestamp) + "\n"
            + "Transmit timestamp:  " + timestampToString(transmitTimestamp);
    }
}
