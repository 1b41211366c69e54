/*
 * Plays named WAV clips through javax.sound Clip lines, strictly one after another. init builds
 * the name-to-file map from the default and then the user audio properties, and checks whether any
 * clip line can be opened. play looks a clip up by name.category, then by name, and works out its
 * length from the file header. Under the lock it waits for the previous clip to end, closes it,
 * then opens and starts the new clip as current. A STOP listener on each clip releases a latch
 * that awaitEnd waits on, bounded by the clip's expected end; when muted or without an audio line,
 * play returns false before reading any file.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Singleton that plays the named sound clips (WAV files) of the warning, one clip at a time.
 * <p>
 * The clips are named in an audio properties file, one line per clip:
 * {@code <clip name>=<wav file relative to the folder of the properties file>}.
 * A key {@code <clip name>.<category>} (category calm, urgent or now) is used for that category
 * in place of {@code <clip name>}. The file DefaultAudioProperties is read first, then the user's
 * AudioProperties (if not empty), whose entries win.
 */
public class AudioPlayer {

    private static AudioPlayer singleInstance = null;

    /** Global mute, set by both setMute and setMuted. */
    private static volatile boolean muted = false;

    /** Clip name (or name.category) to WAV file. */
    private Map<String, File> clips = new HashMap<String, File>();

    /** False when no audio line could be opened at the last init. */
    private volatile boolean audioAvailable = false;

    /** Makes callers take turns at starting clips, so clips never overlap. */
    private final ReentrantLock lock = new ReentrantLock();

    /** The clip started last, or null. */
    private Playing current = null;

    /** A started clip and the means to wait for its end; closed when the next clip starts. */
    private static class Playing {
        /**
         * Set as soon as a line is obtained and before it is opened, so a failed open can still
         * close it.
         */
        Clip clip;
        /**
         * Counted down once by the line listener on STOP, which comes at the natural end or after
         * stop(); every awaitEnd on this clip then returns.
         */
        CountDownLatch done = new CountDownLatch(1);
        /**
         * Wall-clock milliseconds at which all n plays should be over, set just before start; used
         * both for the wait budget and for the awaitEnd limit.
         */
        long endMillis;
    }

    /**
     * The first call builds the player, which runs init and, unless muted, the start-up tone.
     */
    public static AudioPlayer getInstance() {
        if (singleInstance == null) {
            singleInstance = new AudioPlayer();
        }
        return singleInstance;
    }

    private AudioPlayer() {
        // Must come first, because play relies on clips and audioAvailable being set.
        init();
        // Test the sound at start-up, unless muted (EEWDisplay mutes first to skip this test).
        if (!muted) {
            try {
                // With wait false the delay is never checked, so 0 only means the call returns as
                // soon as the tone starts.
                play("tone", "calm", false, 0);
            } catch (InterruptedException e) {
                System.out.println("AudioPlayer: start-up test sound interrupted");
            }
        }
    }

    /**
     * (Re)reads the audio properties and checks that an audio line can be opened.
     */
    public void init() {
        // Filled separately and assigned at the end, so the old clip set stays in use until the
        // new one is complete.
        Map<String, File> newClips = new HashMap<String, File>();
        readProperties(EEWProperties.getDefaultAudioProperties(), newClips);
        // Read second, so a user key equal to a default key overwrites the default file.
        readProperties(EEWProperties.getAudioProperties(), newClips);
        clips = newClips;
        audioAvailable = checkAudioLine();
        System.out.println("AudioPlayer.init: " + clips.size() + " clips, audio available: " + audioAvailable);
    }

    /**
     * Adds the clips named in a properties file (found in the user or app folder) to the map.
     * An empty or null file name is skipped.
     */
    private void readProperties(String filename, Map<String, File> map) {
        if (filename == null || filename.length() == 0) {
            return;
        }
        try {
            Path path = Paths.get(FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, filename));
            Properties prop = new Properties();
            InputStream in = new FileInputStream(path.toFile());
            try {
                prop.load(in);
            } finally {
                in.close();
            }
            // Relative WAV paths resolve against the properties file's own folder; an absolute
            // value stays as given, because Path.resolve keeps absolute paths.
            Path folder = path.toAbsolutePath().getParent();
            for (String key : prop.stringPropertyNames()) {
                // The value is trimmed, so trailing spaces after the file name do not end up in
                // the path.
                map.put(key, folder.resolve(prop.getProperty(key).trim()).toFile());
            }
        } catch (Exception e) {
            System.out.println("AudioPlayer: cannot read audio properties " + filename + ": " + e.toString());
        }
    }

    /**
     * True if a clip line can be opened with a small silent buffer.
     */
    private boolean checkAudioLine() {
        try {
            // 16 kHz, 16-bit, mono, signed, little-endian gives 2 bytes per frame, so 320 bytes
            // are 160 frames, 10 ms of silence.
            AudioFormat format = new AudioFormat(16000f, 16, 1, true, false);
            byte[] silence = new byte[320];
            Clip clip = AudioSystem.getClip();
            clip.open(format, silence, 0, silence.length);
            // Closed at once, so the check does not keep the line that play will need.
            clip.close();
            return true;
        } catch (Exception e) {
            System.out.println("AudioPlayer: no audio line: " + e.toString());
            return false;
        }
    }

    public boolean isAudioAvailable() {
        return audioAvailable;
    }

    /**
     * Static, so it can be set before getInstance is first called; the constructor reads it to
     * decide on the test tone.
     */
    public static void setMute(boolean mute) {
        muted = mute;
    }

    /** Same setting as setMute. */
    public void setMuted(boolean mute) {
        setMute(mute);
    }

    public static boolean isMuted() {
        return muted;
    }

    public void play(String sound, String category, boolean wait, int delay) throws InterruptedException {
        play(sound, category, wait, delay, 1);
    }

    /**
     * Plays a clip n times, after the clip playing now has ended.
     *
     * @param sound clip name
     * @param category calm, urgent or now; selects the clip {@code sound.category} if there is one
     * @param wait if true, play only if the clip (after the one playing now) ends within delay
     *  seconds, and return when it has ended; if false, return once it has started
     * @param delay seconds available when wait is true
     * @param n number of times to play the clip
     * @return true if the clip was played
     * @throws InterruptedException if interrupted while waiting; the clip playing is stopped
     */
    public boolean play(String sound, String category, boolean wait, int delay, int n) throws InterruptedException {
        // Checked before any lookup, so a muted player neither logs nor takes the lock.
        if (muted || !audioAvailable) {
            return false;
        }
        // For sound "tone" and category "urgent", "tone.urgent" is tried first, then plain "tone".
        File file = clips.get(sound + "." + category);
        if (file == null) {
            file = clips.get(sound);
        }
        if (file == null) {
            System.out.println("AudioPlayer.play: no clip named " + sound);
            return false;
        }
        long length;
        try {
            AudioFileFormat aff = AudioSystem.getAudioFileFormat(file);
            // Milliseconds for one play, times n: 24000 frames at 16000 frames/s give 1500 ms, and
            // n = 3 gives 4500 ms.
            length = (long) (aff.getFrameLength() * 1000L / aff.getFormat().getFrameRate()) * n;
        } catch (Exception e) {
            System.out.println("AudioPlayer.play: cannot read " + file + ": " + e.toString());
            return false;
        }

        Playing p = new Playing();
        // Interruptible, so a caller queued behind a long clip can be cancelled before anything
        // starts.
        lock.lockInterruptibly();
        try {
            if (wait) {
                // Time left on the current clip, 0 once it has ended. With 800 ms left, a 1500 ms
                // clip and delay 2, 2300 > 2000, so nothing plays and false is returned.
                long remaining = current == null ? 0 : Math.max(current.endMillis - System.currentTimeMillis(), 0);
                if (remaining + length > delay * 1000L) {
                    return false;
                }
            }
            // The previous clip is closed before the next opens, for devices that take one line only.
            if (current != null) {
                // Waits while holding the lock, so later callers queue behind in turn; an
                // interrupt here stops the current clip, and the finally block unlocks.
                awaitEnd(current);
                current.clip.close();
                // Cleared at once, so if the next open fails, no closed clip is left as current.
                current = null;
            }
            try {
                AudioInputStream ais = AudioSystem.getAudioInputStream(file);
                try {
                    p.clip = AudioSystem.getClip();
                    p.clip.open(ais);
                } finally {
                    // Clip.open reads all the audio into the line, so the stream can be closed
                    // right after.
                    ais.close();
                }
            } catch (Exception e) {
                System.out.println("AudioPlayer.play: cannot open " + file + ": " + e.toString());
                if (p.clip != null) {
                    p.clip.close();
                }
                return false;
            }
            // Added before start, so the latch cannot miss the STOP event.
            p.clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    p.done.countDown();
                }
            });
            p.endMillis = System.currentTimeMillis() + length;
            current = p;
            if (n > 1) {
                // loop(n - 1) plays the clip once and then repeats it n - 1 times, n plays in all.
                p.clip.loop(n - 1);
            } else {
                p.clip.start();
            }
        } finally {
            lock.unlock();
        }
        // Waits outside the lock, so other callers can already queue the next clip.
        if (wait) {
            awaitEnd(p);
        }
        return true;
    }

    /**
     * Waits until a clip has ended. If interrupted, stops the clip and throws.
     */
    private void awaitEnd(Playing p) throws InterruptedException {
        // The await result is not checked: once the limit passes (for example 1500 ms left plus
        // 1000 ms), the call returns as if the clip had ended.
        try {
            // The time limit covers a STOP event that never comes.
            p.done.await(Math.max(p.endMillis - System.currentTimeMillis(), 0) + 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // stop() also raises STOP, so other waiters on this clip are released before the
            // interrupt is passed on.
            p.clip.stop();
            throw e;
        }
    }
}
