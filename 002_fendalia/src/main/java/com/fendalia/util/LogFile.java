/*
 * Writes timestamped, level-tagged lines to an optional file and to the console. Each LogFile
 * fixes its file name and two thresholds at construction, and 'println()' tests both thresholds
 * before locking and formatting, so filtered messages are cheap. A process-wide instance lives in
 * a static field: 'initGlobalLogObj()' replaces it, and 'getGlobalLogObj()' creates a console-only
 * INFO instance when none is set. Level names and numbers convert in both directions through two
 * parallel arrays.
 */
package com.fendalia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Leveled log writer to a file and/or the console.  A message is written
 * to an output when its level is at or above the level threshold of that
 * output.  The levels, from highest to lowest, are ERROR (4), WARNING (3),
 * INFO (2), DEBUG (1), DEBUG2 (0), DEBUG3 (-1) and DEBUG4 (-2); the
 * threshold NO_MSGS (999) writes nothing and ALL_MSGS writes everything.
 * Each line has the form "yyyy-MM-dd HH:mm:ss.SSS Level:  message".
 */
public class LogFile
{
    /** Message level "Error". */
    public static final int ERROR = 4;
    /** Message level "Warning". */
    public static final int WARNING = 3;
    /** Message level "Info". */
    public static final int INFO = 2;
    /** Message level "Debug". */
    public static final int DEBUG = 1;
    /** Message level "Debug2". */
    public static final int DEBUG2 = 0;
    /** Message level "Debug3". */
    public static final int DEBUG3 = -1;
    /** Message level "Debug4". */
    public static final int DEBUG4 = -2;
    /** Threshold level that writes no messages. */
    public static final int NO_MSGS = 999;
    /** Threshold level that writes all messages. */
    public static final int ALL_MSGS = Integer.MIN_VALUE;

    /** Level values, matching 'LEVEL_NAMES'. */
    private static final int [] LEVEL_VALUES =
            { ERROR, WARNING, INFO, DEBUG, DEBUG2, DEBUG3, DEBUG4, NO_MSGS, ALL_MSGS };
    /** Level names, matching 'LEVEL_VALUES'. */
    private static final String [] LEVEL_NAMES =
            { "Error", "Warning", "Info", "Debug", "Debug2", "Debug3", "Debug4",
              "No_Msgs", "All_Msgs" };

    /** The process-wide log object, or null if not yet set up. */
    private static LogFile globalLogObj = null;

    /** Name of the log file, or null for none. */
    protected final String fileName;
    /** Threshold level for the log file. */
    protected final int logFileLevel;
    /** Threshold level for the console. */
    protected final int consoleLevel;
    /** Writer for the log file, or null for none. */
    protected PrintWriter fileWriterObj = null;
    /** Format for the time stamp at the start of each line. */
    protected final SimpleDateFormat dateFormatObj =
                                   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Creates a log object.  The log file (if given) is opened for
     * appending; its directory is created if needed.
     * @param fileName the name of the log file, or null for no file.
     * @param logFileLevel the threshold level for the log file.
     * @param consoleLevel the threshold level for the console.
     */
    public LogFile(String fileName, int logFileLevel, int consoleLevel)
    {
        this.fileName = fileName;
        this.logFileLevel = logFileLevel;
        this.consoleLevel = consoleLevel;
        // No file is opened when the name is null or empty or the file threshold is NO_MSGS;
        // fileWriterObj then stays null and 'println()' never writes to a file.
        if(fileName != null && fileName.length() > 0 && logFileLevel != NO_MSGS)
        {
            try
            {
                // Taking the absolute path first gives a bare name such as "app.log" the current
                // directory as its parent, instead of null.
                final File parentObj = new File(fileName).getAbsoluteFile().getParentFile();
                if(parentObj != null)
                    parentObj.mkdirs();
                // Append mode keeps earlier contents, and autoflush writes each println through at
                // once, so lines reach the file even if the writer is never closed.
                fileWriterObj = new PrintWriter(new FileWriter(fileName,true),true);
            }
            catch(IOException ex)
            {
                // After an open failure the object still logs to the console, because
                // fileWriterObj stays null.
                System.err.println("LogFile:  Unable to open log file \"" +
                                                         fileName + "\":  " + ex);
            }
        }
    }

    /**
     * Creates the process-wide log object and returns it.
     * @param fileName the name of the log file, or null for no file.
     * @param logFileLevel the threshold level for the log file.
     * @param consoleLevel the threshold level for the console.
     * @return the new global log object.
     */
    public static synchronized LogFile initGlobalLogObj(String fileName,
                                              int logFileLevel, int consoleLevel)
    {
        // Any earlier global object is replaced; its file writer is not closed here.
        globalLogObj = new LogFile(fileName,logFileLevel,consoleLevel);
        return globalLogObj;
    }

    /**
     * Returns the process-wide log object.
     * @param nullFlag if true then null is returned when no global log
     * object has been set up; if false then a console-only log object
     * (level INFO) is created in that case.
     * @return the global log object (or null, see 'nullFlag').
     */
    public static synchronized LogFile getGlobalLogObj(boolean nullFlag)
    {
        // The lazy default has file threshold NO_MSGS and console threshold INFO, so it writes
        // INFO, WARNING and ERROR to the console only.
        if(globalLogObj == null && !nullFlag)
            globalLogObj = new LogFile(null,NO_MSGS,INFO);
        return globalLogObj;
    }

    /**
     * Returns the process-wide log object; creates a console-only log object
     * (level INFO) if none has been set up.
     * @return the global log object (never null).
     */
    public static LogFile getGlobalLogObj()
    {
        return getGlobalLogObj(false);
    }

    /**
     * Converts a level name (case-insensitive, e.g. "Warning") or a number
     * string to a level value.
     * @param str the level name or number string.
     * @return the level value, or null if the string is not a level.
     */
    public static Integer levelStringToValue(String str)
    {
        if(str == null)
            return null;
        str = str.trim();
        // Names are tried before numbers. So "no_msgs" gives 999 and "ALL_MSGS" gives
        // Integer.MIN_VALUE, " 3 " is trimmed and parsed to 3, and "loud" gives null.
        for(int i=0; i<LEVEL_NAMES.length; ++i)
        {
            if(LEVEL_NAMES[i].equalsIgnoreCase(str))
                return Integer.valueOf(LEVEL_VALUES[i]);
        }
        try
        {
            return Integer.valueOf(str);
        }
        catch(NumberFormatException ex)
        {
            return null;
        }
    }

    /**
     * Returns the name of the given level value.
     * @param level the level value.
     * @return the level name (e.g. "Warning"), or the number as a string if
     * the value is not a named level.
     */
    public static String getLevelString(int level)
    {
        // A value that is not in the table, for example 7, comes back as "7"; ALL_MSGS comes back
        // as "All_Msgs".
        for(int i=0; i<LEVEL_VALUES.length; ++i)
        {
            if(LEVEL_VALUES[i] == level)
                return LEVEL_NAMES[i];
        }
        return Integer.toString(level);
    }

    /**
     * Writes a message with the given level.
     * @param level the message level.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean println(int level, String msgStr)
    {
        // Example: with a file threshold of INFO and a console threshold of WARNING, an INFO
        // message goes to the file only and a DEBUG message returns false without locking.
        // ALL_MSGS is Integer.MIN_VALUE, so every level passes it.
        final boolean fileFlag = (fileWriterObj != null && level >= logFileLevel);
        final boolean consoleFlag = (level >= consoleLevel);
        if(!fileFlag && !consoleFlag)
            return false;
        // The lock guards the shared SimpleDateFormat, which is not thread-safe, and keeps one
        // caller's file and console lines from interleaving with another's.
        synchronized(this)
        {
            final String lineStr = dateFormatObj.format(new Date()) + " " +
                                        getLevelString(level) + ":  " + msgStr;
            if(fileFlag && fileWriterObj != null)
                fileWriterObj.println(lineStr);
            if(consoleFlag)
                System.out.println(lineStr);
        }
        // PrintWriter reports write errors only through checkError(), so true means the line was
        // handed to an output, not that it was stored.
        return true;
    }

    /**
     * Writes a message with level ERROR.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean error(String msgStr)
    {
        // ERROR (4) is the highest message level; only a threshold above 4, such as NO_MSGS, drops
        // it.
        return println(ERROR,msgStr);
    }

    /**
     * Writes a message with level WARNING.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean warning(String msgStr)
    {
        return println(WARNING,msgStr);
    }

    /**
     * Writes a message with level INFO.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean info(String msgStr)
    {
        return println(INFO,msgStr);
    }

    /**
     * Writes a message with level DEBUG.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean debug(String msgStr)
    {
        return println(DEBUG,msgStr);
    }

    /**
     * Writes a message with level DEBUG2.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean debug2(String msgStr)
    {
        return println(DEBUG2,msgStr);
    }

    /**
     * Writes a message with level DEBUG3.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean debug3(String msgStr)
    {
        return println(DEBUG3,msgStr);
    }

    /**
     * Writes a message with level DEBUG4.
     * @param msgStr the message.
     * @return true if the message was written to any output.
     */
    public boolean debug4(String msgStr)
    {
        // DEBUG4 (-2) is the lowest named level, so it is written only where the threshold is -2
        // or lower, such as ALL_MSGS.
        return println(DEBUG4,msgStr);
    }
}
