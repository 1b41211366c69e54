/**
 * Converts an integer to English words, e.g. 25 gives "twenty five".
 * The words are lower case and separated by single spaces, without hyphens, commas or "and",
 * so each word can be played as one audio clip (see WarningAnnouncer.playWarningTime).
 * Zero gives "zero" and a negative value is prefixed with "minus".
 */
public class EnglishNumberToWords {

    /**
     * Holds every value below twenty, since eleven to nineteen have no tens-plus-units form.
     */
    private static final String[] UNITS = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
        "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };

    /** Indexed by the tens digit; entries 0 and 1 are never used. */
    private static final String[] TENS = { "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety" };

    /** Scale words for each group of three digits, from the lowest group up. */
    private static final String[] SCALES = { "", "thousand", "million", "billion" };

    /**
     * Convert an integer to words.
     */
    public static String convert(int n) {
        if (n == 0) {
            return UNITS[0];
        }
        // A long, so that the negative of Integer.MIN_VALUE still fits.
        long num = n;
        String prefix = "";
        if (num < 0) {
            prefix = "minus ";
            num = -num;
        }
        // Groups of three digits, lowest first: 1234567 gives 567, 234 and 1.
        String words = "";
        // Four scale words cover every int: the largest magnitude, 2147483648, has four groups.
        for (int i = 0; num > 0; i++) {
            int group = (int) (num % 1000);
            num /= 1000;
            // An all-zero group gets no words and no scale, so 1000000 gives "one million" rather
            // than "one million zero thousand".
            if (group != 0) {
                String part = convertBelowThousand(group);
                if (SCALES[i].length() > 0) {
                    part += " " + SCALES[i];
                }
                // Groups arrive lowest first, so each new one is put in front of the words so far.
                words = words.length() > 0 ? part + " " + words : part;
            }
        }
        return prefix + words;
    }

    /**
     * Words for 1 to 999, e.g. 120 gives "one hundred twenty".
     */
    private static String convertBelowThousand(int n) {
        String words = "";
        if (n >= 100) {
            words = UNITS[n / 100] + " hundred";
            n %= 100;
            // A whole hundred ends here, so 300 gives "three hundred" with no trailing word.
            if (n == 0) {
                return words;
            }
            words += " ";
        }
        // Values below twenty come straight from UNITS, so 115 gives "one hundred fifteen".
        if (n < 20) {
            return words + UNITS[n];
        }
        words += TENS[n / 10];
        // The units word is left out for round tens, so 40 gives "forty", not "forty zero".
        if (n % 10 != 0) {
            words += " " + UNITS[n % 10];
        }
        return words;
    }
}
