/*
 * Hands events from any thread to one worker thread through a FIFO list guarded by this object's
 * monitor. Producers call pushEvent; the worker runs the subclass's run(), which loops on
 * finishRunning, takes events with waitForEvent and may pause with waitForNotify. startThread must
 * come before events are taken, since any thread other than the current threadObj sees itself as
 * stopped.
 */
package com.fendalia.util.queue;

import java.util.LinkedList;

/**
 * Class NotifyEventQueue is an event queue serviced by its own worker
 * thread.  A subclass supplies 'run()', which loops while
 * 'finishRunning()' is false and takes events with 'waitForEvent()'.
 */
public abstract class NotifyEventQueue implements Runnable
{
    private final String threadNameStr;
    private final LinkedList eventsList = new LinkedList();
    private Thread threadObj = null;
    private boolean stopFlag = false;

    /**
     * Creates the queue.
     * @param threadNameStr the name for the worker thread.
     */
    public NotifyEventQueue(String threadNameStr)
    {
        this.threadNameStr = threadNameStr;
    }

    /**
     * Starts the worker thread, which runs 'run()'.
     */
    public synchronized void startThread()
    {
        stopFlag = false;
        threadObj = new Thread(this,threadNameStr);
        threadObj.start();
    }

    /**
     * Asks the worker thread to stop and wakes it if it is waiting.
     */
    public synchronized void stopThread()
    {
        stopFlag = true;
        notifyAll();
    }

    /**
     * Returns true when the worker thread should end (stop requested).
     * @return true when the worker thread should end.
     */
    public synchronized boolean finishRunning()
    {
        return stopRequested();
    }

    /**
     * Returns true when the calling worker thread should end: a stop was
     * requested, or a later 'startThread()' replaced it.
     */
    private boolean stopRequested()
    {
        // Comparing with threadObj makes a worker from an earlier startThread end once a newer one
        // replaces it, even though startThread cleared stopFlag; callers hold the monitor.
        return stopFlag || Thread.currentThread() != threadObj;
    }

    /**
     * Returns true if the worker thread is alive and not asked to stop.
     * @return true if the worker thread is running.
     */
    public synchronized boolean isRunning()
    {
        return threadObj != null && threadObj.isAlive() && !stopFlag;
    }

    /**
     * Appends the event to the queue and wakes the worker thread.
     * @param eventObj the event.
     */
    public synchronized void pushEvent(Object eventObj)
    {
        eventsList.add(eventObj);
        // notifyAll also wakes a worker inside waitForNotify, which then returns before its time
        // is up.
        notifyAll();
    }

    /**
     * Waits until an event is available and takes it from the queue.
     * @return the event, or null if the queue was stopped (or the thread
     * interrupted).
     */
    public synchronized Object waitForEvent()
    {
        try
        {
            // The condition is re-checked after every wakeup, so spurious or unrelated
            // notifications go back to waiting.
            while(eventsList.isEmpty() && !stopRequested())
                wait();
        }
        catch(InterruptedException ex)
        {
            return null;
        }
        // On stop, null is returned even if events remain; they stay queued for a later worker.
        return stopRequested() ? null : eventsList.removeFirst();
    }

    /**
     * Waits up to the given time, or until an event is pushed or the queue
     * is stopped.
     * @param waitMs the maximum time to wait, in milliseconds.
     */
    public synchronized void waitForNotify(long waitMs)
    {
        // Zero or less returns at once rather than calling wait(0), which would wait with no
        // limit; an interrupt just ends the wait early.
        if(stopRequested() || waitMs <= 0)
            return;
        try
        {
            wait(waitMs);
        }
        catch(InterruptedException ex)
        {
        }
    }
}
