/*
 * Adds cooperative stopping to Thread. 'terminate()' sets a volatile flag and interrupts, a
 * subclass 'run()' loop polls 'isTerminated()', and 'waitForTerminate()' joins the request with a
 * wait for the thread to end. 'nextThreadNum()' hands out a process-wide sequence number for
 * building distinct thread names.
 */
package com.fendalia.util;

/**
 * Thread with a cooperative "terminate" flag and a process-wide counter for
 * making thread names unique.  Subclasses override 'run()' and loop while
 * 'isTerminated()' is false.
 */
public class IstiThread extends Thread
{
    /** Counter for 'nextThreadNum()'. */
    private static int threadNumCounter = 0;
    /** Set true when the thread has been asked to terminate. */
    private volatile boolean terminatedFlag = false;

    /**
     * Creates a thread with the given name.
     * @param name the name for the thread.
     */
    public IstiThread(String name)
    {
        super(name);
    }

    /**
     * Returns the next value of a process-wide counter, for use in unique
     * thread names.
     * @return the next thread number (1, 2, 3, ...).
     */
    public static synchronized int nextThreadNum()
    {
        // The pre-increment runs under the class lock, so the first call returns 1 and two
        // concurrent callers never get the same number.
        return ++threadNumCounter;
    }

    /**
     * Asks the thread to terminate: sets the "terminated" flag and
     * interrupts the thread.  Returns without waiting.
     */
    public void terminate()
    {
        // The flag is set before the interrupt, so a thread woken by the interrupt already reads
        // 'isTerminated()' as true.
        terminatedFlag = true;
        interrupt();
    }

    /**
     * Returns true if the thread has been asked to terminate.
     * @return true if 'terminate()' has been called.
     */
    public boolean isTerminated()
    {
        return terminatedFlag;
    }

    /**
     * Terminates the thread and waits for it to end.
     * @return true if the thread has ended; false if interrupted while
     * waiting (or if called from this thread itself).
     */
    public boolean waitForTerminate()
    {
        terminate();
        // A thread joining itself would block forever, so a call from inside the thread only
        // requests termination and returns false.
        if(Thread.currentThread() == this)
            return false;
        try
        {
            join();
        }
        catch(InterruptedException ex)
        {
            return false;
        }
        // After a join with no timeout the thread has ended, so this normally yields true.
        return !isAlive();
    }
}
