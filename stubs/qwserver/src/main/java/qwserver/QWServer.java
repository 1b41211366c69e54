// Stand-in for the CORBA server that the part-002 programs (event viewer, emailer, map
// client) connect to: a QWAcceptor at corbaloc key "QWAcceptor", a QWServices object per client
// and a JacORB notification event channel carrying the messages. Written for this project from
// what QWCorbaConnector, EvtChManager and QWConnectionMgr call and read; it is not the real server.
package qwserver;

import com.fendalia.quakewatch.common.qw_services.QWAcceptorPOA;
import com.fendalia.quakewatch.common.qw_services.QWServicesPOA;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jacorb.notification.AbstractChannelFactory;
import org.omg.CORBA.Any;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CosNotification.EventHeader;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotifyChannelAdmin.ClientType;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumer;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumerHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Usage: java qwserver.QWServer [-port N] [-user U] [-password P] [-upgradeinfo F] [message.xml ...]
 * <p>
 * Listens on localhost:N (default 39977). Clients log in with the one user and password given
 * (default qwuser / qwpass). Each message file holds one "QWmessage" element; the files on the
 * command line are sent once the server runs, and each further line read from standard input
 * names another message file to send. Each message gets the next message number and the send
 * time (its "MsgNumber" and "TimeGenerated" attributes) and goes out as a structured event of
 * type "QWServer/DataMessage" whose body is the message text. Requests for missed messages are
 * answered from the messages sent, as a "QWresend" element holding them. The client upgrade-info
 * request is answered with the text of the file F (an "UpgradeInfo" element), or else "".
 */
public class QWServer {
    /** Corbaloc key of the acceptor. */
    public static final String ACCEPTOR_KEY = "QWAcceptor";
    /** Event-type domain of all events. */
    public static final String EVENT_DOMAIN = "QWServer";
    /** Event type of data messages. */
    public static final String DATA_MSG_TYPE = "DataMessage";
    /** Event type of status ("Alive") messages. */
    public static final String STATUS_MSG_TYPE = "StatusMessage";
    /** ID name of this server. */
    public static final String SERVER_ID_NAME = "QWServer-standin";

    private static final Pattern QWMSG_TAG = Pattern.compile("<((?i)qwmessage)\\b([^>]*?)(/?)>");
    private static final Pattern STAMP_ATTRS =
        Pattern.compile("\\s+(MsgNumber|TimeGenerated)\\s*=\\s*(\"[^\"]*\"|'[^']*')");

    private final List<String> sentMsgs = new ArrayList<>();
    private final List<Long> sentTimes = new ArrayList<>();
    private final String acceptorId = SERVER_ID_NAME + "-" + System.currentTimeMillis();
    private String user;
    private String password;
    private volatile String upgradeInfo = "";
    private ORB orb;
    private POA poa;
    private EventChannel channel;
    private StructuredProxyPushConsumer channelInput;

    /** Starts the ORB on localhost:port, the event channel and the acceptor. */
    public void start(int port, String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        props.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.bidir_init",
                          "org.jacorb.orb.giop.BiDirConnectionInitializer");
        props.setProperty("OAIAddr", "localhost");
        props.setProperty("OAPort", Integer.toString(port));
        orb = ORB.init(new String[0], props);
        poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();

        AbstractChannelFactory factory = AbstractChannelFactory.newFactory(orb, null, props);
        channel = EventChannelFactoryHelper.narrow(factory.activate())
            .create_channel(new Property[0], new Property[0], new IntHolder());
        channelInput = StructuredProxyPushConsumerHelper.narrow(channel.default_supplier_admin()
            .obtain_notification_push_consumer(ClientType.STRUCTURED_EVENT, new IntHolder()));
        channelInput.connect_structured_push_supplier(null);

        ((org.jacorb.orb.ORB) orb).addObjectKey(ACCEPTOR_KEY,
                                                poa.servant_to_reference(new Acceptor()));
        System.out.println("QWServer: listening at corbaloc:iiop:1.2@localhost:" + port + "/"
                           + ACCEPTOR_KEY + ", user " + user);
    }

    /** Stops the ORB. */
    public void stop() {
        orb.shutdown(false);
    }

    /** Numbers, time-stamps, stores and sends one message (a "QWmessage" element). */
    public synchronized void sendMessage(String xml) {
        xml = xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "").trim();
        Matcher m = QWMSG_TAG.matcher(xml);
        if (!m.find()) {
            throw new IllegalArgumentException("not a QWmessage element");
        }
        long now = System.currentTimeMillis();
        String stamped = xml.substring(0, m.start()) + "<" + m.group(1) + " MsgNumber=\""
            + (sentMsgs.size() + 1) + "\" TimeGenerated=\"" + xmlTime(now) + "\""
            + STAMP_ATTRS.matcher(m.group(2)).replaceAll("") + m.group(3) + ">"
            + xml.substring(m.end());
        sentMsgs.add(stamped);
        sentTimes.add(now);
        push(DATA_MSG_TYPE, stamped);
    }

    /** Sets the answer to the client upgrade-info request (an "UpgradeInfo" element). */
    public void setUpgradeInfo(String xml) {
        upgradeInfo = xml;
    }

    /** Sends the message file at the given path. */
    public void sendMessageFile(String path) throws Exception {
        sendMessage(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        System.out.println("QWServer: sent " + path + " as message " + sentMsgs.size());
    }

    /** Sends an 'Alive' status message. */
    public void sendAliveMessage() {
        push(STATUS_MSG_TYPE, "<QWmessage TimeGenerated=\"" + xmlTime(System.currentTimeMillis())
             + "\" ServerIDName=\"" + SERVER_ID_NAME + "\"><StatusMessage MsgType=\"Alive\"/></QWmessage>");
    }

    /** Pushes one structured event with the text as its body. */
    private synchronized void push(String type, String text) {
        Any body = orb.create_any();
        body.insert_string(text);
        try {
            channelInput.push_structured_event(new StructuredEvent(
                new EventHeader(new FixedEventHeader(new EventType(EVENT_DOMAIN, type), ""),
                                new Property[0]),
                new Property[0], body));
        } catch (org.omg.CosEventComm.Disconnected e) {
            System.out.println("QWServer: event channel disconnected");
        }
    }

    /**
     * Returns the messages sent after the given message number (when it is above 0), or else those
     * sent at or after the given time, inside a "QWresend" element.
     */
    synchronized String resend(long timeVal, long msgNum) {
        StringBuilder buff = new StringBuilder("<QWresend>");
        for (int i = 0; i < sentMsgs.size(); i++) {
            if (msgNum > 0 ? i + 1 > msgNum : sentTimes.get(i) >= timeVal) {
                buff.append(sentMsgs.get(i));
            }
        }
        return buff.append("</QWresend>").toString();
    }

    static String xmlTime(long timeMs) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.format(new Date(timeMs));
    }

    /** The acceptor: checks the login and hands out a QWServices object. */
    class Acceptor extends QWAcceptorPOA {
        public String getAcceptorIDStr() {
            return acceptorId;
        }

        public String newConnection(String u, String p, String connInfoProps) {
            if (!user.equals(u) || !password.equals(p)) {
                System.out.println("QWServer: login refused for user \"" + u + "\"");
                return "Error: Invalid user name or password";
            }
            try {
                System.out.println("QWServer: client connected (" + connInfoProps + ")");
                return orb.object_to_string(poa.servant_to_reference(new Services()));
            } catch (Exception e) {
                return "Error: " + e;
            }
        }
    }

    /** The services object of one client. */
    class Services extends QWServicesPOA {
        public String getServerIdNameStr() {
            return SERVER_ID_NAME;
        }

        public String getServerRevisionString() {
            return "QWServer stand-in 1.0";
        }

        public int getConnectionStatusVal() {
            return 0;
        }

        public String getConnectionStatusMsg() {
            return "Connection accepted";
        }

        public String getStatusMsgTypeNameStr() {
            return EVENT_DOMAIN + "/" + STATUS_MSG_TYPE;
        }

        public String getAltServersIdsListStr() {
            return "";
        }

        public String getEventChLocStr() {
            return orb.object_to_string(channel);
        }

        public byte[] getCertificateFileData() {
            return new byte[0];
        }

        public void disconnectClient(String connInfoProps) {
            try {
                poa.deactivate_object(poa.servant_to_id(this));
            } catch (Exception e) {
                // already gone
            }
            System.out.println("QWServer: client disconnected (" + connInfoProps + ")");
        }

        public boolean clientStatusCheck(String connInfoProps) {
            return true;
        }

        public String getClientUpgradeInfo(String connInfoProps) {
            return upgradeInfo;
        }

        public String getRedirectedServerLoc() {
            return "";
        }

        public void requestAliveMessage() {
            sendAliveMessage();
        }

        public String requestMessages(long timeVal, long msgNum) {
            return resend(timeVal, msgNum);
        }

        public String requestFilteredMessages(long timeVal, long msgNum, String domainTypes) {
            return resend(timeVal, msgNum);
        }

        /** Uses the number given for this server in "name=num,..." if there is one. */
        public String requestSourcedMessages(long timeVal, String hostMsgNumList) {
            for (String item : hostMsgNumList.split(",")) {
                String[] pair = item.split("=");
                if (pair.length == 2 && pair[0].trim().equals(SERVER_ID_NAME)) {
                    try {
                        return resend(timeVal, Long.parseLong(pair[1].trim()));
                    } catch (NumberFormatException e) {
                        break;
                    }
                }
            }
            return resend(timeVal, 0);
        }

        public String requestSourcedFilteredMessages(long timeVal, String hostMsgNumList,
                                                     String domainTypes) {
            return requestSourcedMessages(timeVal, hostMsgNumList);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 39977;
        String user = "qwuser";
        String password = "qwpass";
        String upgradeInfoFile = null;
        List<String> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-port": port = Integer.parseInt(args[++i]); break;
                case "-user": user = args[++i]; break;
                case "-password": password = args[++i]; break;
                case "-upgradeinfo": upgradeInfoFile = args[++i]; break;
                default:
                    if (args[i].startsWith("-")) {
                        System.out.println("Usage: java qwserver.QWServer [-port N] [-user U] "
                                           + "[-password P] [-upgradeinfo F] [message.xml ...]");
                        System.exit(1);
                    }
                    files.add(args[i]);
            }
        }
        QWServer server = new QWServer();
        if (upgradeInfoFile != null) {
            server.setUpgradeInfo(new String(Files.readAllBytes(Paths.get(upgradeInfoFile)),
                                             StandardCharsets.UTF_8));
        }
        server.start(port, user, password);
        for (String f : files) {
            server.sendMessageFile(f);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0) {
                try {
                    server.sendMessageFile(line);
                } catch (Exception e) {
                    System.out.println("QWServer: cannot send " + line + ": " + e);
                }
            }
        }
        // Standard input closed: keep serving until killed.
        server.orb.run();
    }
}
