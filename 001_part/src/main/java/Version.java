/*
 * Holds the program's name and version strings and compares version strings after normalizing
 * them. The derived strings are built at class initialization from the major, minor, update and
 * build numbers. SetVersionAndBuild rebuilds PROGRAM_VERSION, BUILD_VERSION and FULL_VERSION from
 * new values but leaves CURRENT_VERSION as first computed. compareVersions pads both inputs with
 * padVersion and compares the results as plain strings. main runs sample comparisons and exits
 * with the count of unexpected results.
 */
import java.util.function.BiFunction;

public class Version {
    public final static String PROGRAM_NAME =   "EEWDisplay";
    public final static String FULL_NAME =      "Earthquake Early Warning Display";
    private final static String MAJOR_NUMBER =  "2";
    private final static String MINOR_NUMBER =  "8";
    private final static String UPDATE_NUMBER = "0";
    public final static String DEV_NAME =       "";
    public static String BUILD_NUMBER =         "20211020";

    public final static String VERSION_NUMBER = MAJOR_NUMBER+"."+MINOR_NUMBER+"."+UPDATE_NUMBER;
 
    public static String DEV_VERSION = VERSION_NUMBER; 
    public static String PROGRAM_VERSION = PROGRAM_NAME+" v"+DEV_VERSION; 
    public static String BUILD_VERSION = PROGRAM_VERSION+"-"+BUILD_NUMBER;
    public static String FULL_VERSION = FULL_NAME+" "+"Version "+DEV_VERSION+ " (Build "+BUILD_NUMBER+")";
    public static String CURRENT_VERSION = DEV_VERSION+"_"+BUILD_NUMBER;

    /**
     * Appended once for each missing part. '_' sorts after '.' and after digits, so a padded
     * shorter version sorts after a longer one with the same prefix.
     */
    final static String PADDING = "____";

    public static void SetVersion(String version) {
        SetVersionAndBuild(version, BUILD_NUMBER);
    }
    public static void SetVersionAndBuild(String version, String build) {
        System.out.println("Overriding version to "+ version + " and build to " + build);
        DEV_VERSION = version;
        BUILD_NUMBER = build;
        PROGRAM_VERSION = PROGRAM_NAME+" v"+DEV_VERSION; 
        BUILD_VERSION = PROGRAM_VERSION+"-"+ BUILD_NUMBER;
        FULL_VERSION = FULL_NAME+" "+"Version "+DEV_VERSION+ " (Build "+BUILD_NUMBER+")";
        System.out.println("DEV_VERSION="+DEV_VERSION);
        System.out.println("PROGRAM_VERSION="+PROGRAM_VERSION);
        System.out.println("BUILD_VERSION="+BUILD_VERSION);
        System.out.println("FULL_VERSION="+FULL_VERSION);
    }
    /**
     * Drops dot-led runs of letters and hyphens, splits on dots and underscores, rejoins the parts
     * with dots and pads to five parts. For example, "2.8.0.dev_20200810" loses ".dev" and becomes
     * "2.8.0.20200810" plus one PADDING, while "2.8.0" gets two.
     */
    private static String padVersion(String instr) {
        String outstr ="";
        String[] vparts = instr.replaceAll("\\.[a-zA-Z\\-]+","").split("\\.|_");
        for(String vstr : vparts) {
            outstr+= (outstr.length()==0) ? vstr : ("."+vstr);
        }
        for(int k = vparts.length; k < 5; k++) {
            outstr+= PADDING;
        }
        return outstr;
    }
    /**
     * Returns the String.compareTo result. Continuing the example, the dev string has '.' where
     * "2.8.0" has '_', and '.' sorts first, so a dev build compares below its release.
     */
    public static int compareVersions(String str_in,String str_out) {
        return padVersion(str_in).compareTo(padVersion(str_out));
    }

    /*
     *  Test cases: old, development, current and future version strings
     *  compared against each other.
     */
    public static void main(String args[]){
        System.out.println("\nVersion: Running unit test.\n");
        int error_count = 0;
        // Prints both inputs and their padded forms, then maps the comparison to -1, 0 or 1 and
        // marks a negative result UPDATE.
        BiFunction<String,String,Integer> test = ((BiFunction<String,String,Integer>) (String a, String b) -> {
                System.out.println("Comparing  "+String.format("%-24s", a)+" to  "+String.format("%-24s", b));
                System.out.println("           "+String.format("%-24s", padVersion(a))+"     "+String.format("%-24s", padVersion(b)));
                return (compareVersions(a,b));})
            .andThen((Integer t) -> {System.out.println("  result = " + t + ((t < 0) ?"\tUPDATE" : "")); return ((t < 0) ? -1 : ((t > 0) ? 1 : 0));});

        System.out.println("Testing old version strings to current");
        String[] old_versions = {"2.6.1","2.7.0","2.7.1"};
        for(String testval : old_versions) {
            int delt = test.apply(testval,CURRENT_VERSION);
            // A positive result means an older or dev version sorted after the version it should
            // precede, so it counts as an error.
            if (delt > 0) {error_count++;}
            System.out.println((delt > 0) ?"\t^^^^ error ^^^^\n" : "");
        }
        System.out.println("---------\nTesting dev versions to target version");
        String[] dev_versions = {"2.8.0.dev_20200810","2.8.0.beta_20210124",DEV_VERSION+"_"+BUILD_NUMBER};
        for(String testval : dev_versions) {
            int delt = test.apply(testval,"2.8.0");
            if (delt > 0) {error_count++;}
            System.out.println((delt > 0) ?"\t^^^^ error ^^^^\n" : "");
        }
        System.out.println("---------\nTesting dev versions to each other");

        // Only prints; these pairings add nothing to error_count.
        for(String a : dev_versions) {
            for(String b : dev_versions) {
                if (a.compareTo(b) != 0) {
                    int delt = test.apply(a,b);
                    System.out.println();
                }
            }
        }
        System.out.println("---------\nTesting current to target");
        for(String testval : new String[] {"2.8.0"+BUILD_NUMBER}) {
            int delt = test.apply(CURRENT_VERSION,testval);
            if (delt > 0) {error_count++;}
            System.out.println((delt > 0) ?"\t^^^^ error ^^^^\n" : "");
        }
        
        System.out.println("---------\nTesting current to future versions");
        for(String testval : new String[] { "2.8.1", "2.9.0"}) {
            int delt = test.apply(CURRENT_VERSION,testval);
            if (delt > 0) {error_count++;}
            System.out.println((delt > 0) ?"\t^^^^ error ^^^^\n" : "");
        }
        
        System.out.println("---------\nDone");

        System.out.println("Exiting Version unit test with error_count="+error_count);
        // The error count becomes the process exit status, so zero means every counted comparison
        // came out as expected.
        System.exit(error_count);
    }
}
