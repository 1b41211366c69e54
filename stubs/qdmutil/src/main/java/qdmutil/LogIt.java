// Stand-in for the QDM duplicate-merge library's qdmutil.LogIt: written for this project from its callers; not the QDM library.
package qdmutil;

/**
 * Receives the library's log messages.  Levels: 3 debug, 4 info, 5 warning,
 * 6 error (QWMsgManager shifts them down by 2 to its LogFile levels).
 */
public interface LogIt
{
    /**
     * Writes one log message.
     * @param level the message level.
     * @param console true if the message is meant for the console as well.
     * @param str the message text.
     */
    void write(int level, boolean console, String str);
}
