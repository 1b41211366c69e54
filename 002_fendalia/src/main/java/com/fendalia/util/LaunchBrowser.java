/*
 * Opens a URL by running an external command, falling back to java.awt.Desktop. The constructor
 * reads "os.name" once and maps it to one of three select strings, and 'getDefaultCmdArr()' turns
 * that string into an argument array. A custom prefix and suffix, set under the object lock,
 * override the default. 'showURL()' copies them under the lock and runs the command outside it,
 * and 'getPrefApplicationLaunchCmd()' returns the command line as text.
 */
package com.fendalia.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens URLs in the user's web browser (or the default application for the
 * URL).  A custom launch command (prefix + url + suffix) may be set;
 * otherwise the operating system's command is used ("rundll32
 * url.dll,FileProtocolHandler" on Windows, "open" on Mac and "xdg-open" on
 * Unix/Linux), with 'java.awt.Desktop.browse()' as the fallback.
 */
public class LaunchBrowser
{
    /** OS-select string for Windows. */
    public static final String WINDOWS_STR = "Windows";
    /** OS-select string for Mac. */
    public static final String MAC_STR = "Mac";
    /** OS-select string for Unix/Linux. */
    public static final String UNIX_STR = "Unix/Linux";

    /** The "os.name" system property (or an empty string). */
    protected final String osNameStr;
    /** The OS-select string. */
    protected final String osSelectStr;
    /** Prefix of the custom launch command, or null for the OS default. */
    protected String launchCmdPrefixStr = null;
    /** Suffix of the custom launch command. */
    protected String launchCmdSuffixStr = "";

    /**
     * Creates a browser launcher for the current operating system.
     */
    public LaunchBrowser()
    {
        final String str = System.getProperty("os.name");
        // A missing property becomes an empty string, which matches neither prefix and so selects
        // Unix/Linux.
        osNameStr = (str != null) ? str : "";
        // The prefix match is case-insensitive, so any name starting with "windows" or "mac" in
        // any case is recognized; every other name selects Unix/Linux.
        final String lowerStr = osNameStr.toLowerCase();
        if(lowerStr.startsWith("windows"))
            osSelectStr = WINDOWS_STR;
        else if(lowerStr.startsWith("mac"))
            osSelectStr = MAC_STR;
        else
            osSelectStr = UNIX_STR;
    }

    /**
     * Returns the "os.name" system property.
     * @return the OS name string.
     */
    public String getOsNamePropString()
    {
        return osNameStr;
    }

    /**
     * Returns the detected type of operating system.
     * @return "Windows", "Mac" or "Unix/Linux".
     */
    public String getOSSelectString()
    {
        return osSelectStr;
    }

    /**
     * Sets a custom launch command; the URL is put between the prefix and
     * the suffix.
     * @param prefixStr the command prefix.
     * @param suffixStr the command suffix (null for none).
     */
    public synchronized void setLaunchCommand(String prefixStr, String suffixStr)
    {
        // This form turns a null prefix into an empty one, so it always selects a custom command.
        // With an empty prefix and suffix, the URL itself is run as the command line; only the
        // one-argument form with null goes back to the default.
        launchCmdPrefixStr = (prefixStr != null) ? prefixStr : "";
        launchCmdSuffixStr = (suffixStr != null) ? suffixStr : "";
    }

    /**
     * Sets a custom launch command prefix (with no suffix), or null to go
     * back to the operating system's default command.
     * @param prefixStr the command prefix, or null for the default command.
     */
    public synchronized void setLaunchCommand(String prefixStr)
    {
        // Null here switches back to the OS default command; the suffix is cleared either way.
        launchCmdPrefixStr = prefixStr;
        launchCmdSuffixStr = "";
    }

    /**
     * Returns the command line that would be used to show the given URL.
     * @param urlStr the URL.
     * @return the command line.
     */
    public synchronized String getPrefApplicationLaunchCmd(String urlStr)
    {
        if(launchCmdPrefixStr != null)
            return launchCmdPrefixStr + urlStr + launchCmdSuffixStr;
        // The default arguments are joined with single spaces for display only. 'showURL()' passes
        // the array itself, so there a URL containing spaces stays one argument.
        return String.join(" ",getDefaultCmdArr(urlStr));
    }

    /**
     * Shows the given URL.
     * @param urlStr the URL.
     * @return true if the browser (or application) was launched; false if
     * an error occurred.
     */
    public boolean showURL(String urlStr)
    {
        final String prefixStr, suffixStr;
        synchronized(this)
        {
            prefixStr = launchCmdPrefixStr;
            suffixStr = launchCmdSuffixStr;
        }
        try
        {
            if(prefixStr != null)
                Runtime.getRuntime().exec(prefixStr + urlStr + suffixStr);
            else
                Runtime.getRuntime().exec(getDefaultCmdArr(urlStr));
            // True means only that the process started; its exit status is not checked.
            return true;
        }
        catch(Exception ex)
        {  //command failed; try the Java desktop support
        }
        try
        {
            // This fallback is reached when the chosen command, default or custom, throws on
            // start.
            if(Desktop.isDesktopSupported() &&
                           Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                // An invalid URL string makes the URI constructor throw, which the catch below
                // turns into false.
                Desktop.getDesktop().browse(new URI(urlStr));
                return true;
            }
        }
        catch(Exception ex)
        {
        }
        return false;
    }

    /**
     * Shows the given URL.  The window name is not used (the operating
     * system decides where the URL is shown).
     * @param urlStr the URL.
     * @param windowNameStr the name of the browser window.
     * @return true if the browser (or application) was launched; false if
     * an error occurred.
     */
    public boolean showURL(String urlStr, String windowNameStr)
    {
        return showURL(urlStr);
    }

    /**
     * Returns the operating system's default command for the given URL.
     * @param urlStr the URL.
     * @return the command and its arguments.
     */
    protected String [] getDefaultCmdArr(String urlStr)
    {
        // Comparing by identity works because osSelectStr is only ever assigned one of the three
        // constants.
        if(osSelectStr == WINDOWS_STR)
            return new String [] { "rundll32", "url.dll,FileProtocolHandler", urlStr };
        if(osSelectStr == MAC_STR)
            return new String [] { "open", urlStr };
        return new String [] { "xdg-open", urlStr };
    }
}
