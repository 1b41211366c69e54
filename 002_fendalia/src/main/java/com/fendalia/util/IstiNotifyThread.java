/*
 * Lets a worker loop sleep for a bounded time yet wake early. 'notifyThread()' sets a pending flag
 * and signals a private lock, and 'waitForNotify()' clears that flag, so a notify sent while the
 * loop is busy still cuts the next wait short. 'terminate()' adds a notify to the inherited
 * flag-and-interrupt step, so a waiting loop returns at once and then sees 'isTerminated()' as
 * true.
 */
package com.fendalia.util;

/**
 * IstiThread with a wait/notify pair, so that a loop in 'run()' can sleep
 * until a timeout or until woken by 'notifyThread()' (or by 'terminate()').
 */
public class IstiNotifyThread extends IstiThread
{
    /** Lock object for the wait/notify. */
    private final Object notifySyncObj = new Object();
    /** Set by 'notifyThread()'; cleared by 'waitForNotify()'. */
    private boolean notifyPendingFlag = false;

    /**
     * Creates a thread with the given name.
     * @param name the name for the thread.
     */
    public IstiNotifyThread(String name)
    {
        super(name);
    }

    /**
     * Waits until 'notifyThread()' is called or the given time passes.
     * Returns at once if 'notifyThread()' was called since the last wait
     * or if the thread has been terminated.
     * @param waitTimeMs the maximum time to wait, in milliseconds.
     */
    public void waitForNotify(long waitTimeMs)
    {
        synchronized(notifySyncObj)
        {
            // The flag is tested under the same lock that 'notifyThread()' holds, so a notify can
            // never slip in between this test and the wait; a wait time of 0 means wait with no
            // timeout, as with Object.wait.
            if(!notifyPendingFlag && !isTerminated())
            {
                try
                {
                    notifySyncObj.wait(waitTimeMs);
                }
                catch(InterruptedException ex)
                {  //interrupted (probably by 'terminate()'); just return
                }
            }
            // The flag is cleared on every return (woken, timed out or interrupted), so several
            // notifies before one wait count as a single wake-up.
            notifyPendingFlag = false;
        }
    }

    /**
     * Wakes up the thread if it is in 'waitForNotify()'; otherwise the next
     * call to 'waitForNotify()' returns at once.
     */
    public void notifyThread()
    {
        synchronized(notifySyncObj)
        {
            notifyPendingFlag = true;
            // notifyAll wakes every thread blocked in 'waitForNotify()' on this object, not just
            // one.
            notifySyncObj.notifyAll();
        }
    }

    /**
     * Asks the thread to terminate and wakes it if it is waiting.
     */
    public void terminate()
    {
        super.terminate();
        // The terminated flag is already set when this notify runs, so the woken loop sees
        // 'isTerminated()' as true on its next check.
        notifyThread();
    }
}
