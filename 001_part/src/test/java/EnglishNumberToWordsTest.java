/*
 * Checks a few conversions directly, then loads the shipped audio.properties. For every number
 * from -1 to 120 it splits the words as the announcer does. Each word must have a clip entry, and
 * its file must exist beside audio.properties.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;

/**
 * The words WarningAnnouncer speaks for a warning time: one clip per word of EnglishNumberToWords.convert.
 */
public class EnglishNumberToWordsTest {

    @Test
    public void convertsToSpokenWords() {
        assertEquals("twenty five", EnglishNumberToWords.convert(25));
        assertEquals("zero", EnglishNumberToWords.convert(0));
        assertEquals("thirteen", EnglishNumberToWords.convert(13));
        assertEquals("one hundred twenty", EnglishNumberToWords.convert(120));
        assertEquals("minus five", EnglishNumberToWords.convert(-5));
    }

    @Test
    public void everyWordHasAShippedClip() throws Exception {
        // Surefire runs in the module folder (001_part).
        Path file = Paths.get("data", "audio", "audio.properties");
        Properties clips = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            clips.load(in);
        }
        // The range covers minus, zero, the teens, the tens and one hundred twenty, so every word
        // the converter gives there must be playable.
        for (int n = -1; n <= 120; n++) {
            // Split the same way as WarningAnnouncer.playWarningTime.
            StringTokenizer st = new StringTokenizer(EnglishNumberToWords.convert(n));
            while (st.hasMoreTokens()) {
                String word = st.nextToken();
                assertTrue(clips.containsKey(word), "no clip for \"" + word + "\" (" + n + ")");
                // Clip paths are resolved against data/audio, the folder holding audio.properties.
                assertTrue(Files.exists(file.getParent().resolve(clips.getProperty(word))), "missing wav for " + word);
            }
        }
    }
}
