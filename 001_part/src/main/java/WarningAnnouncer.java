import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.File;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that speaks the warning for one current event at a time on its own player thread,
 * restarting that thread whenever a different event ID or a NEW event arrives.
 */
public class WarningAnnouncer implements Runnable, QuakeEventListener {
	
	private static WarningAnnouncer singleInstance = null;
    private Thread playerThread = null;
    private boolean terminate_warning = false;	// Set to true if there's a reason the thread should exit.
    private QuakeEvent cur_event = null;
    private Object event_lock = new Object(); // guards assignments to cur_event and terminate_warning
    public static boolean alarmSilenced = false; // only silence the alarm via specific User input
    private int intensity = 0;
	private String intensityLevel = "";
	private EventCategory eventcategory;
	private float likelihood;
	private boolean audioFiltered;
    /**
     * Recomputed by playWarning, playWarningTime and playSound, so it always holds the latest
     * calculation, not the value at the start of an announcement.
     */
    private int warningtime = 0;
    private Timer cleanupTimer = new Timer();
    public static int Debug = 1; // 0 means not debugging, 1=normal debugging
    private boolean isNewEvent = false;

    // Use these values for playing alert tones in the warning (seconds)
    private final int LONGDELAY = 60;
    private final int MEDIUMDELAY = 20;
    private final int SHORTDELAY = 10;

    private final int BEEPFREQ = 11; // minimum number of seconds between beeps while waiting for the next announcement

    AudioPlayer audio = null;
	
    public static WarningAnnouncer getInstance() {
        // The constructor runs only on the first call; later calls return the same instance.
        if (singleInstance == null) {
            singleInstance = new WarningAnnouncer();
        }
        return singleInstance;
    }

    private WarningAnnouncer() {
        // Replaces the timer created by the field initializer, so the instance starts with a fresh
        // timer that has nothing scheduled.
        cleanupTimer.cancel();
        cleanupTimer = new Timer();
        EEWDisplay.getInstance();
        audio = AudioPlayer.getInstance(); // make sure the sound instance is running
    }

    @Override
    public void eventCancel(QuakeEvent event) {
        // Reset the silence flag after 5 seconds and clean up...
        cleanupTimer.cancel();
        // A cancelled java.util.Timer cannot schedule again, so a new one is needed before
        // scheduling CleanupTask.
        cleanupTimer = new Timer();
        cleanupTimer.schedule(new CleanupTask(), TimeUnit.SECONDS.toMillis(5));
        // Call eventRemoved to act on the cancellation message as soon as it is received
        eventRemoved(event);

        if (!alarmSilenced) {
            // Play the Cancelled Sound File
            try {
                audio.play("alert_cancelled", "calm", false, 0);
            } catch (InterruptedException e) {
                System.out.println("WarningAnnouncer.eventCancel: interrupted playing cancel clip " + e.toString());
            }
        }
    }

    @Override
    public void eventNew(QuakeEvent event) {
        cleanupTimer.cancel();
        // A new event clears any silence left from the previous one so it is always announced.
        alarmSilenced = false;
        eventReceived(event);

    }

    @Override
    public void eventTimeOut(QuakeEvent event) {
        cleanupTimer.cancel();
        cleanupTimer = new Timer();
        // Reset the silence flag after 5 seconds
        cleanupTimer.schedule(new CleanupTask(), TimeUnit.SECONDS.toMillis(5));
        // Call eventRemoved to act on the timeout as soon as it is received
        eventRemoved(event);
    }

    @Override
    public void eventUpdate(QuakeEvent event) {
        // Allow us to keep silencing the new event (if we were silencing it previous to the update)
        cleanupTimer.cancel();
        eventReceived(event);
    }

    @Override
    public void eventFollowUp(QuakeEvent event) {

    }

    public void eventReceived(QuakeEvent cur_event) {
        // A null event removes whatever event is current.
        if (cur_event == null){
            eventRemoved(cur_event);
            return;
        }
        isNewEvent = false;

        // Only a missing current event, a different ID (case-insensitive) or a NEW type starts a
        // new player thread; otherwise the running thread picks up the fields set below.
        if ((this.cur_event == null) || ((this.cur_event != null) && (cur_event.ID.compareToIgnoreCase(this.cur_event.ID)) != 0) || (cur_event.type == EventType.NEW)) {
            isNewEvent = true;
            if (this.cur_event != null) {
                // Make sure to nuke the old warning thread...
                eventRemoved(this.cur_event);
            }
        }

        synchronized(event_lock) {
            this.cur_event = cur_event;
        }
        // Rounds half up for non-negative values, e.g. 3.5 gives 4 and 3.49 gives 3.
        intensity = (int) (this.cur_event.getIntensity() + 0.5);
        // Spaces become underscores and the text is lower-cased so it can be used as a sound name.
        intensityLevel = SeismicUtils.getIntensityText(intensity).replaceAll("\\s+","_").toLowerCase();
        likelihood = this.cur_event.likelihood;
        eventcategory = this.cur_event.category;
        audioFiltered = isAudioFiltered(this.cur_event);
        // Cleared after the removal above so the thread started next, or still running, keeps
        // announcing.
        terminate_warning = false;

        if (isNewEvent) {
            playerThread = new Thread(this);
            System.out.println("WarningAnnouncer.eventReceived: Starting voice thread for event: " + this.cur_event.ID);
            playerThread.start();
        }
    }

    public void eventRemoved(QuakeEvent event) {
        // Only a null event or one whose ID matches the current one (case-insensitive) is acted
        // on; other IDs are ignored.
        if (event == null || (cur_event != null && event != null && event.ID.compareToIgnoreCase(cur_event.ID) == 0)) {
            // Make sure to nuke the warning thread and exit.
            synchronized(event_lock){
                terminate_warning = true;
                cur_event = null;
            }
            if (playerThread != null) {
                try {
                    // Interrupting breaks the thread out of its sleeps, and run then exits on
                    // InterruptedException.
                    playerThread.interrupt();
                    System.out.println("WarningAnnouncer.eventRemoved: Stopping voice thread");
                } catch (Exception e) {
                    System.out.println("WarningAnnouncer.eventRemoved: Exception: " + e.toString());
                }
                playerThread = null;
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            // OK, Check to see if we're done with this warning yet
            synchronized(event_lock){
                if ( cur_event == null) {
                    terminate_warning = true;
                    return;
                }
            }
            // OK, not terminated yet, so do a turn at announcing
            try {
                // Play the current warning once, and it will end if terminate_warning is true.
                playWarning();

                // After the warning loop is over, and assuming the terminate_warning flag is still false, then wait a second and do it all over again...
                if (!terminate_warning) {
                    // If playWarning returned because of silence, filtering or mute, the thread
                    // keeps polling; the next playWarning starts with no previous announcement, so
                    // it speaks at once.
                    Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                } else {
                    // We're terminating, so just break out of this please...
                    break;
                }
            } catch (InterruptedException e) {
                System.out.println("WarningAnnouncer.run interrupted. Exiting the thread.");
                return;
            }
        } //while true

    }

    private void playWarningTime(String category, QuakeEvent event) throws InterruptedException {
    	if (event == null) return;

    	// The spoken countdown follows only if the intensity sound actually played.
    	if (playSound(intensityLevel, category, true)) {
    		playSound("shaking_expected_in", category, false);

            warningtime = SeismicUtils.calculateWarningTime(event);

            // Get a properly formatted text string of the warning time seconds and tokenize it
            String s1 = EnglishNumberToWords.convert(warningtime);
            // The number words are played one sound per token, e.g. 25 gives "twenty" then "five",
            // then "seconds".
            StringTokenizer st = new StringTokenizer(s1);

            // Play each word of the warning time
            while (st.hasMoreTokens()){
                String currentToken = st.nextToken();
                playSound(currentToken, category, false);
            }

    		playSound("seconds", category, false);
    	}

    }
    
    private void playWarning() throws InterruptedException {
        // Zero marks that nothing has been announced yet and forces an immediate announcement.
        double lastAnnouncementTime = 0;    //Time of most recent announcement (in MS)
        double lastWarningTime = 0;         //Time since most recent announcement (in Sec)
        int waitTime = 0;                   //Time before next announcement (in Sec)

        double lastBeep = 0;                //Time of most recent beep (in MS)
        double beepInterval = 0;            //Time since most recent beep (in Sec)

        int lastWaitTime = -1;              //Last logged wait time, used only for debug output

        String category = "";
    	
    	while (true) {
            // Check the flags...
            if (terminate_warning) break;
            if (alarmSilenced) break;
            if (audioFiltered) break;
            if (AudioPlayer.isMuted()) break;

    		boolean enableTones = EEWProperties.getAudioAlertTones();
    		boolean enableCountdown = EEWProperties.getAudioVerbalCountdown();
            boolean enableAnnouncement = EEWProperties.getAudioCustomAnnouncement();

            warningtime = SeismicUtils.calculateWarningTime(cur_event);

            // Before the first announcement this is the full clock time in seconds, so it always
            // exceeds waitTime.
            lastWarningTime = (((double) NTP.getCalendar().getTimeInMillis()) - lastAnnouncementTime ) / 1000;
            beepInterval = (((double) NTP.getCalendar().getTimeInMillis()) - lastBeep ) / 1000;

            // How long to wait between announcements
            if (lastAnnouncementTime == 0)      waitTime = 0;               // instantly the first val
            else if (warningtime > 300)         waitTime = LONGDELAY;        // Wait a minute between messages if more than five minutes to S arrival
            else if (warningtime > 120)         waitTime = MEDIUMDELAY;      // Wait 20 seconds between messages if less than five minutes to S arrival,
            else if (warningtime > 60)          waitTime = SHORTDELAY;       // Wait 10 seconds between messages if less than two minutes to S arrival
            else                                waitTime = 0;               // Speak instantly if less than one minute to S arrival

            //DEBUG: Best way to look at the time-between-messages...
            if(lastWaitTime != waitTime) {
                DecimalFormat df = new DecimalFormat("0.000");
                System.out.println("WarningAnnouncer.playWarning: with warningtime=" + warningtime + " intensity=" + intensity + ", wait for " + waitTime + " s, time since last announcement: " + df.format(lastWarningTime) + " seconds");
                lastWaitTime = waitTime;
            }

            // Now do the actual announcement.
            if(warningtime > 5) {
            	// Speak a full first warning or verbal countdown if necessary
                if (lastAnnouncementTime == 0 || lastWarningTime > waitTime) {
                    // urgent for intensity 4 or greater (or 3 or greater with little warning time), using the ShakeMap alert likelihood
                    if (warningtime <= 5 && intensity >= 3 && likelihood >= .4 || intensity >= 4 && likelihood >= .4) {
                        // This branch runs only when warningtime exceeds 5, so urgent here means
                        // intensity of at least 4 with likelihood of at least 0.4.
                        category = "urgent";
                    } else {
                    	category = "calm";
                    }
                    // prepend a test alert message if applicable
                    if (eventcategory == EventCategory.TEST) {
                    	playSound("this_is_a_test", category, true);
                    }
                    //play alert tone
                    if (enableTones) {
                        playSound("tone", category, false);
                    }
                    //play custom announcement
                    if (enableAnnouncement) {
                        boolean success = playSound("announcement", category, true);
                        //play alert tone
                        if (enableTones && success) {
                            playSound("tone", category, false);
                        }
                    }

                    if (enableCountdown) {

                        //play earthquake alert
                        boolean success = playSound("earthquake", category, true);
                        if (category.equals("urgent") && success) {
                            //if urgent and previous sound was successful, play sound a second time.
                            playSound("earthquake", category, false);
                        }
                        //play warning time
                        playWarningTime(category, cur_event);
                    }
                    lastBeep = NTP.getCalendar().getTimeInMillis(); // reset the counter so the tone doesn't play over the announcement
                    lastAnnouncementTime = NTP.getCalendar().getTimeInMillis();
                } else if (beepInterval > BEEPFREQ && BEEPFREQ < waitTime) {
                    //Between announcements: the number of seconds since last beep is greater than BEEPFREQ, and BEEPFREQ is less than the waitTime
                    lastBeep = NTP.getCalendar().getTimeInMillis() ;
                    if (enableTones) {
                        //BELL-TYPE ALERT TONE.
                        playSound("tone", category, false);
                    }
                }

                //Warning Time > 5 sec. Wait 1 sec.
                Thread.sleep(TimeUnit.SECONDS.toMillis(1));
            } else if ((enableTones) && (warningtime >= 1) ) {
                //1 to 5 sec warning time. URGENT-TYPE WARNING TONE.
                playSound("tone", "urgent", false);

            } else if (warningtime < 1) {
                //Warning Time < 1 sec, the shaking is arriving now... STOP
                if (enableTones && cur_event.type != EventType.FOLLOWUP) { // but don't play bell for warning time zero on a FOLLOWUP (eg, surface waves still rolling)
                	//BELL-TYPE WARNING TONE.
                    System.out.println("WarningAnnouncer.playWarning: Playing 'now' tone with warning time: " + warningtime);
                    playSound("tone", "now", false);
                }
                //Then break out of whole thing.
                terminate_warning = true;
                break;
            }
            // Initial run completed, no longer a new event.
            isNewEvent = false;

    	}
    }

    /**
     * Returns false without playing when silenced or terminating, which also skips the sounds that
     * depend on its success.
     */
    private boolean playSound(String sound, String category, boolean wait) throws InterruptedException{
        // Adjust calculated warning time so that it's more likely to match what the message says
        final int OFFSET = 3;
        int delay = 0;
        if (!alarmSilenced && !terminate_warning) {
            if(wait){
                warningtime = SeismicUtils.calculateWarningTime(cur_event);
                // With wait set, the delay passed to the player is the warning time minus 3, e.g.
                // 20 s gives 17.
                delay = warningtime - OFFSET;
            }
            return audio.play(sound, category, wait, delay, 1);
        }
        return false;
    }
    
    /**
     * Runs 5 seconds after a cancel or timeout unless a new event or update cancels the timer
     * first.
     */
    public class CleanupTask extends TimerTask {
        @Override
        public void run() {
            if (Debug > 0) System.out.println("WarningAnnouncer.CleanupTask running, clearing alarmSilenced");
            alarmSilenced = false;
        }
    }

    public static boolean isAudioFiltered(QuakeEvent event) {
        LatLonPoint.Double evtLoc = new LatLonPoint.Double(event.lat, event.lon);
        float dist = SeismicUtils.get_distance(new LatLonPoint.Double(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude()), evtLoc);
        int intensity = (int) (event.getIntensity() + 0.5);
        // Filtered only when the event is beyond the minimum distance and falls short on either
        // intensity or magnitude, so events within that distance are never filtered.
        if (dist > EEWProperties.getMinAudioDistance() && (intensity < EEWProperties.getMinAudioIntensity() || event.mag < EEWProperties.getMinAudioMagnitude())){

            return true;
        } else {
            return false;
        }
    }

    public static String getAudioText(QuakeEvent event) {
        // The checks go in priority order and the first match wins; an empty result means nothing
        // blocks audio, or no event was given.
        String text = "";
        if (!AudioPlayer.getInstance().isAudioAvailable()) { // first check to see that the Mixer is working
            text = "AUDIO UNAVAILABLE";
        } else if (AudioPlayer.isMuted()) {               // mute is a global control in Audio Message Player
            text = "AUDIO MUTED";
        } else if (alarmSilenced) {              // check the local class flag
            text = "AUDIO SILENCED";
        } else if (event != null) {
            if (isAudioFiltered(event)) {
                text = "AUDIO FILTERED";
            } else {
                text = "";
            }
        }
        return text;
    }

    // Test driver: announce an event loaded from a file, then time it out or wait for the countdown to end
    public static void main(String[] args){

        try {
            if (args.length < 3){
                System.out.println("Specify the event xml file and the app properties file and delay in seconds before timeout. To suppress timeout use delay=0.");
                return;
            }
            // Load in the parameters/properties
            WarningAnnouncer.Debug = 1;
            String eventfile = args[0];
            String propsfile = args[1];
            // Taken as seconds despite the name; zero or less waits for the countdown instead of
            // timing out.
            int waittimemillis = Integer.parseInt(args[2]);

            //Load the property file...
            EEWProperties.load(propsfile);

            //Load the event file...
            QuakeEvent event = EventFilePlayer.build_event_from_file(new File(eventfile), 0L, 0L, true);

            if (event == null) {
                System.out.println("File could not be parsed as a QuakeEvent!");
                System.exit(1);
            }
            //Speak the event...
            WarningAnnouncer wa = WarningAnnouncer.getInstance();
            wa.eventNew(event);

            //Depending on input flags, then either time out the event, or sleep until the countdown completes with a little extra time to finish the speech.
            if(waittimemillis > 0) {
                System.out.println("Waiting for " + waittimemillis + " seconds before timing out the event");
                Thread.sleep(TimeUnit.SECONDS.toMillis(waittimemillis));
                //Then timeout (and allow the warning thread to terminate elegantly)
                System.out.println("Sending a timeout");
                wa.eventTimeOut(event);
            } else {
                //Sleep 2 seconds after the full S wave countdown (so the speech thread finishes).
                int warningtime = SeismicUtils.calculateWarningTime(event) + 2;
                Thread.sleep(TimeUnit.SECONDS.toMillis(warningtime));
            }

            // Needed because the player thread and the Timer threads are not daemons and would
            // keep the JVM alive.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
