/*
 * Queries one or more NTP servers over UDP and reports how far the local clock is from server
 * time. main passes each command-line host name to getNTPOffset. That method builds a request with
 * NtpMessage, stamps the send time into it, sends it, and waits for the reply in the same buffer.
 * It then combines the four timestamps into a round-trip delay and a clock offset, prints both,
 * and returns the offset in milliseconds. Nothing is kept between calls, so each query stands
 * alone.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.DecimalFormat;

/**
 * This class is a Simple Network Time Protocol Client (SNTP) for accessing
 * NTP Servers.  This client can be used to query one or multiple
 * NTP or SNTP Servers.
 */
public class SntpClient {
    /**
     * The getNTPOffset method does all of the work for getting the time from
     * the NTP server. The following steps are taken. 
     * 1) Open a socket to port 123, the standard NTP/SNTP port 
     * 2) Encapsulate the message into a request packet addressed to port 123 on
     * the required NTP server. 
     * 3) Send the request packet over the socket and wait for the response. 
     * 4) Decode the reply into its elements of interest, and return a value
     * representing the local clock offset from NTP time.
     */
    public double getNTPOffset(String host) throws IOException {
        /*
         * Open a datagram socket for sending and receiving UDP packets over an
         * unspecified port (assigned by the system)
         */
        DatagramSocket socket = new DatagramSocket();

        // Use the InetAddress class to get an IP address, from a hostname
        InetAddress address = InetAddress.getByName(host);

        /*
         * Generate a byte array to encapsulate our request message in
         */
        byte[] buf = new NtpMessage().toByteArray();

        /*
         * 1) Create a DatagramPacket to encapsulate our buffer by making a
         * packet of the required length, with the server address and port 123,
         * a standard NTP port. 
         * 2) Send the packet through the UDP socket 
         * 3) Take a time stamp to record when the message was sent
         */
        DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);

        /*
         * Set the transmit timestamp *just* before sending the packet Note that
         * although this code fakes the transmit timestamp, the server doesn't
         * care / need to know.
         */
        NtpMessage.encodeTimestamp(packet.getData(), 40, (System.currentTimeMillis() / 1000.0) + 2208988800.0);
        // The stamp written just above is local wall-clock seconds plus a fixed offset, the same
        // scale used for destinationTimestamp below, so the echoed originate timestamp and the
        // local times can be subtracted directly.
        socket.send(packet);

        /*
         * 1) Read the response from our socket 2) Take a time stamp to record
         * when the response arrived
         */
        try {
            System.out.println("NTP request sent, waiting for response...(will wait for max 10 seconds)\n");
            // The reply is read into the same buffer the request was built in, so buf is
            // overwritten once the request has been sent.
            packet = new DatagramPacket(buf, buf.length);
            // With a 10000 ms limit, receive throws if no reply arrives in time, and that
            // exception leaves getNTPOffset as an IOException instead of blocking forever.
            socket.setSoTimeout(10000);
            socket.receive(packet);
        }
        catch (SocketException e) {
            System.out.println("Error: NTP Datagram Timeout. Packet was not received from the server");
            throw new IOException();
        }

        // Taken right after receive returns and before parsing, so parse time is not counted as
        // network delay.
        double destinationTimestamp = (System.currentTimeMillis() / 1000.0) + 2208988800.0;

        // Process response
        NtpMessage msg = new NtpMessage(packet.getData());

        // Time on the wire only, with the server's processing time removed: sent at 100.000,
        // server got it at 100.060, server replied at 100.062, arrived at 100.030 gives (0.030) -
        // (0.002) = 0.028 s.
        double roundTripDelay = (destinationTimestamp - msg.originateTimestamp)
                - (msg.transmitTimestamp - msg.receiveTimestamp);

        // Average of the two one-way differences; with the same numbers ((0.060) + (0.032)) / 2 =
        // 0.046 s, so the server clock is about 46 ms ahead.
        double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) + (msg.transmitTimestamp - destinationTimestamp)) / 2;

        // Display response
        System.out.println("NTP server: " + host);
        System.out.println(msg.toString());
        System.out.println("Dest. timestamp:     " + NtpMessage.timestampToString(destinationTimestamp));

        System.out.println("Round-trip delay: " + new DecimalFormat("0.00").format(roundTripDelay * 1000) + " ms");

        System.out.println("Local clock offset: " + new DecimalFormat("0.00").format(localClockOffset * 1000) + " ms");

        // Clean up
        socket.close();
        // Milliseconds, matching the printed offset; positive means the server is ahead of the
        // local clock.
        return localClockOffset * 1000;
    }

    /**
     * This method is a main entry point, allowing you to run the code as a
     * standalone application.
     * 
     * @param args
     *            NTP server host names to query.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            printUsage();
            return;
        }

        for (String item: args ) {
            // Each host gets its own client and try block, so one failing host is reported and the
            // loop moves on.
            try {
                SntpClient client = new SntpClient();
                System.out.println("Trying to get time from " + item);
                double offset = client.getNTPOffset(item);

                System.out.println("\noffset = " + offset);
            }
            catch (Exception e) {
                System.err.println("Error: " + e.getMessage());
            }

            System.out.println("\n");
        }
    }

    /**
     * This method provides information about how to use the class.
     */
    static void printUsage() {
        System.out.println("SntpClient - an NTP client for Java.\n" + "\n"
                + "This program connects to an NTP server and prints the response to the console.\n" + "\n"
                + "\n" + "Usage: java SntpClient server" + "\n" + "\n" + "\n"
                + "This program is copyright (c) Sam Example 2004 and distributed under the terms\n"
                + "of the GNU General Public License.  This program is distributed in the hope\n"
                + "that it will be useful, but WITHOUT ANY WARRANTY; without even the implied\n"
                + "warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the GNU\n"
                + "General Public License available at http://www.gnu.org/licenses/gpl.html for\n" + "more details.");

    }
}
