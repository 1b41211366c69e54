import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.Vector;

/**
* A environment information helper class.  Can be used to see
* what environment EEW is running in.  i.e. classpath, system properties, etc.
* Use as a singleton class; getInstance() to use.
* 
*/
public class EnvInfo {
	private Vector<String> info = new Vector<String>();
	
	/**
	 * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
	 * creation without locking.
	 */
	private static class InstanceHolder {
        static final EnvInfo INSTANCE = new EnvInfo();
    }

    public static EnvInfo getInstance() {
        // The constructor runs here on first access, so "Start time" records the first use rather
        // than JVM start.
        return InstanceHolder.INSTANCE;
    }
    
    /**
     * Add an info line.
     * 
     * @param line The line to add
     */
    public static void addInfo(String line) {
    	// The shared vector is synchronized, so concurrent adds are allowed.
    	getInstance().info.add(line);
    }
    
    /**
     * Add a group of info lines.
     * 
     * @param info The lines to add
     */
    public static void addInfo(Vector<String> info) {
    	for (String line : info)
    		EnvInfo.addInfo(line);
    }
    
    /**
     * Constructor
     */
	private EnvInfo() {
		info = new Vector<String>();
		
		// Env info
		info.add("Start time: " + new Date());
		try {
			// If the runtime name cannot be read, a placeholder line is stored instead of failing
			// construction.
			info.add("PID: " + ManagementFactory.getRuntimeMXBean().getName());
		}
		catch (Exception e) {
			info.add("PID: not available");
		}
		info.add("Directory: " + System.getProperty("user.dir"));
		info.add("OS User: " + System.getProperty("user.name"));
		info.add("OS Home: " + System.getProperty("user.home"));
		info.add("OS Platform: " + System.getProperty("os.name"));
		info.add("OS Version: " + System.getProperty("os.version"));
		info.add("System Arch: " + System.getProperty("os.arch"));
		info.add("Java Vendor: " + System.getProperty("java.vendor"));
		info.add("Java Version: " + System.getProperty("java.version"));
		info.add("Java Home: " + System.getProperty("java.home"));
		info.add("Java Classpath: ");
		for (String str : System.getProperty("java.class.path").split(":"))
			info.add("\t" + str);
		
		// The empty line separates the environment block from lines added later.
		info.add("");
	}
	
	/**
	 * Get the collected info lines.
	 * 
	 * @return Vector of strings
	 */
	public static Vector<String> getInfo() {
		// Returns the live shared vector, not a copy, so changes by the caller are visible to
		// everyone.
		return getInstance().info;
	}
	
	public static void main(String[] args) {
		String printArgs = "";
		for (String s : args)
			printArgs += ((printArgs.length() > 0) ? " " : "") + s;
		addInfo("Args: [" + printArgs + "]");
		for (String line : getInfo())
			System.out.println(line);
	}
}
