/**
 * Converts a range of integer values to Roman numerals.
 * Supports a modest range of values 1 to 3999.
 */
public class RomanConversion {

    /**
     * RCODE and BVAL are parallel arrays, ordered from the largest value down. The subtractive
     * pairs sit where the greedy loop below needs them, so no symbol is emitted four times in a
     * row.
     */
    private static final String[] RCODE = { "M","CM","D", "CD", "C","XC","L", "XL","X", "IX", "V", "IV","I"  };

    private static final int[]    BVAL = {1000, 900,500, 400, 100, 90, 50,  40,  10,   9,   5,   4,  1};

    /**
     * Convert integer to Roman numeral String.
     */
    public static String IntegerToRoman(final int value) throws NumberFormatException {

        // Special check on value: Roman numerals can only do numbers between 1 and 3999.
        if(value <= 0 || value >= 4000) {
            throw new NumberFormatException("Value outside roman numeral range.");
        }

        int num = value;
        String roman = "";
        // Greedy subtraction: 1994 becomes M, CM, XC, IV, giving "MCMXCIV".
        for(int i=0;i<RCODE.length;i++) {
            while(num >= BVAL[i]) {
                num -= BVAL[i];
                roman += RCODE[i];
            }
        }
        return roman;
    }

    /**
     * Run unit test to see if program is working
     * @param args none required
     */
    public static void main(String [ ] args)  {
        System.out.println("Starting RomanConversion Unit Test");
        boolean allpass = true;

        // Test odd cases below 1 and above 3999
        final int[] testcases = new int[]{-1, 0, 4000, 4001};
        // Only rejection of out-of-range values is checked. Any value that converts counts as a
        // failure.
        for (final int testval : testcases) {
            boolean failed = false;
            try {
                IntegerToRoman(testval);
            } catch (NumberFormatException nfe) {
                failed = true;
            }
            if (!failed) {
                allpass = false;
                System.out.println("Test Failed. Out of range value " + testval + " should cause exception to be thrown.");
            }
        }
        if (allpass) {
            System.out.println("RomanConversion unit test finished successfully.");
        } else {
            System.out.println("RomanConversion unit test finished with failures.");
        }
    }
}
