// Stand-in for the alert server that feeds EEWDisplay: it starts ActiveMQ's own broker on this
// machine, publishes the alert files it is given and sends health messages. Written for this
// project from what DMConnectionManager, QuakeEventManager and HAMessageHandler read; it is not
// the real alert server.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.SimpleAuthenticationPlugin;

/**
 * Usage: java AlertServer [-port N] [-user U] [-password P] [-health SECONDS] [alert.xml ...]
 * <p>
 * The alert files on the command line are published once the broker runs; each further line
 * read from standard input names another alert file to publish. Each alert is re-timed to now
 * (its timestamp becomes the send time and its orig_time keeps its distance to the timestamp),
 * as a live server would stamp it. A health message with status ok goes out every SECONDS.
 */
public class AlertServer {
    public static final String ALERT_TOPIC = "eew.sys.dm.data";
    public static final String HEALTH_TOPIC = "eew.sys.ha.data";

    private static final Pattern TIMESTAMP = Pattern.compile("timestamp=\"([^\"]+)\"");
    private static final Pattern ORIG_TIME = Pattern.compile("(<orig_time[^>]*>)\\s*([^<\\s]+)\\s*(</orig_time>)");

    private final BrokerService broker = new BrokerService();
    private Connection connection;
    private Session session;
    private MessageProducer alerts;
    private MessageProducer health;
    private ScheduledExecutorService timer;

    /** Starts the broker on localhost:port, open to the one user given. */
    public void start(int port, String user, String password, int healthSeconds) throws Exception {
        List<AuthenticationUser> users = new ArrayList<>();
        users.add(new AuthenticationUser(user, password, "users"));
        broker.setBrokerName("alertserver");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setPlugins(new BrokerPlugin[] { new SimpleAuthenticationPlugin(users) });
        broker.addConnector("tcp://localhost:" + port);
        broker.start();
        broker.waitUntilStarted();

        connection = new ActiveMQConnectionFactory("vm://alertserver?create=false").createConnection(user, password);
        connection.start();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        alerts = session.createProducer(session.createTopic(ALERT_TOPIC));
        health = session.createProducer(session.createTopic(HEALTH_TOPIC));
        if (healthSeconds > 0) {
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(() -> {
                try {
                    sendHealth("ok");
                } catch (JMSException e) {
                    System.out.println("AlertServer: health message failed: " + e.getMessage());
                }
            }, 0, healthSeconds, TimeUnit.SECONDS);
        }
        System.out.println("AlertServer: broker at tcp://localhost:" + port + ", user " + user);
    }

    /** Publishes one health message with the given system status. */
    public synchronized void sendHealth(String status) throws JMSException {
        health.send(session.createTextMessage("<health>\n"
            + "  <system_status status=\"" + status + "\" instance=\"ha.localhost\"/>\n"
            + "  <component name=\"dm\" status=\"on\"><subcomponent name=\"dm.localhost\" status=\"on\"/></component>\n"
            + "</health>\n"));
    }

    /** Publishes an alert message, re-timed to now. */
    public synchronized void sendAlert(String xml) throws JMSException {
        alerts.send(session.createTextMessage(retime(xml, new Date())));
    }

    /** Publishes the alert file at the given path. */
    public void sendAlertFile(String path) throws Exception {
        sendAlert(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        System.out.println("AlertServer: published " + path);
    }

    /** Sets the message's send time to now and moves its origin time by the same amount. */
    static String retime(String xml, Date now) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Matcher ts = TIMESTAMP.matcher(xml);
        if (!ts.find()) {
            return xml;
        }
        long shift;
        try {
            shift = now.getTime() - fmt.parse(ts.group(1).replaceAll("\\.\\d+Z$", "Z")).getTime();
        } catch (ParseException e) {
            return xml;
        }
        StringBuffer out = new StringBuffer();
        Matcher ot = ORIG_TIME.matcher(xml);
        while (ot.find()) {
            String moved;
            try {
                moved = fmt.format(new Date(fmt.parse(ot.group(2).replaceAll("\\.\\d+Z$", "Z")).getTime() + shift));
            } catch (ParseException e) {
                moved = ot.group(2);
            }
            ot.appendReplacement(out, Matcher.quoteReplacement(ot.group(1) + moved + ot.group(3)));
        }
        ot.appendTail(out);
        return TIMESTAMP.matcher(out.toString()).replaceFirst("timestamp=\"" + fmt.format(now) + "\"");
    }

    public void stop() throws Exception {
        if (timer != null) {
            timer.shutdownNow();
        }
        connection.close();
        broker.stop();
        broker.waitUntilStopped();
    }

    public static void main(String[] args) throws Exception {
        int port = 61616;
        int healthSeconds = 5;
        String user = "testuser";
        String password = "testpass";
        List<String> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-port": port = Integer.parseInt(args[++i]); break;
                case "-user": user = args[++i]; break;
                case "-password": password = args[++i]; break;
                case "-health": healthSeconds = Integer.parseInt(args[++i]); break;
                default: files.add(args[i]);
            }
        }
        AlertServer server = new AlertServer();
        server.start(port, user, password, healthSeconds);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (Exception e) {
                // shutting down anyway
            }
        }));
        for (String f : files) {
            server.sendAlertFile(f);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0) {
                try {
                    server.sendAlertFile(line);
                } catch (Exception e) {
                    System.out.println("AlertServer: cannot publish " + line + ": " + e);
                }
            }
        }
        // Standard input closed: keep serving until killed.
        Thread.currentThread().join();
    }
}
