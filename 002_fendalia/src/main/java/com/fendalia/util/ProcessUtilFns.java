/*
 * Starts external commands with their output discarded. It then offers two ways to learn how a
 * command ended that never throw: a bounded wait and an immediate poll. Each gives null when no
 * exit value is available.
 */
package com.fendalia.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * Class ProcessUtilFns contains static helpers for running external
 * processes.
 */
public class ProcessUtilFns
{
    private ProcessUtilFns()
    {
    }

    /**
     * Starts a process for the command line.  The command line is split
     * at white space (as Runtime.exec(String) does); the process output is
     * discarded so that the process can never block on a full pipe.
     * @param cmdStr the command line.
     * @return the started process.
     * @throws IOException if the process could not be started.
     */
    public static Process exec(String cmdStr) throws IOException
    {
        final List cmdList = new ArrayList();
        // Splitting uses only white space and has no quote handling, so the text a 'b c' becomes
        // three arguments: a, 'b and c'.
        final StringTokenizer tokObj = new StringTokenizer(cmdStr);
        while(tokObj.hasMoreTokens())
            cmdList.add(tokObj.nextToken());
        final ProcessBuilder builderObj = new ProcessBuilder(cmdList);
        // Standard output and error go nowhere; otherwise the child could stall once an unread
        // pipe buffer filled.
        builderObj.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builderObj.redirectError(ProcessBuilder.Redirect.DISCARD);
        return builderObj.start();
    }

    /**
     * Waits for the process to end.
     * @param process the process.
     * @param timeoutMs the maximum time to wait, in milliseconds.
     * @return the exit value, or null if the process did not end in time
     * (or the wait was interrupted).
     */
    public static Integer waitFor(Process process, long timeoutMs)
    {
        try
        {
            // waitFor returns false on timeout, so exitValue() is only reached after the process
            // has ended, where it cannot throw.
            if(process.waitFor(timeoutMs,TimeUnit.MILLISECONDS))
                return Integer.valueOf(process.exitValue());
        }
        catch(InterruptedException ex)
        {   //keep the interrupt for the caller's thread
            // Catching InterruptedException clears the flag, so it is set again here. The caller
            // gets null, the same as for a timeout, and can tell the two apart only by checking
            // isInterrupted() on its thread.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Returns the exit value of the process.
     * @param process the process.
     * @return the exit value, or null if the process is still running.
     */
    public static Integer exitValue(Process process)
    {
        try
        {
            // exitValue() throws IllegalThreadStateException while the process still runs, and
            // that exception is turned into null here.
            return Integer.valueOf(process.exitValue());
        }
        catch(IllegalThreadStateException ex)
        {   //process not ended
            return null;
        }
    }
}
