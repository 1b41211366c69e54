/*
 * Plays back event records in the client's event list by stepping the selection from one record to
 * the next. The wait between steps is the real time gap between the records, divided by a
 * configured scaler. At most one playback thread exists at a time: startPlayback, stopPlayback and
 * isPlaybackInProgress share a static reference guarded by a lock. The thread clears that
 * reference itself when it ends. Each step starts from whatever record is selected at that moment,
 * so a user who changes the selection during playback redirects it.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWStationAmpMsgRecord;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Date;

/**
 * Class RecPlaybackThread is the worker thread object for playing
 * back the event message records.
 */
public class RecPlaybackThread extends IstiNotifyThread
{
  /** Reference to client object. */
  protected final QWClient clientObj;
  /** Playback time scaler property item. */
  protected final CfgPropItem playbackTimeScalerProp;
  /** Reference to log-file object. */
  protected final LogFile logObj;
  /** Event list manager object. */
  protected final QWEventJListManager eventListManagerObj;
  /** Current playback thread object. */
  protected static RecPlaybackThread currentPlaybackThreadObj = null;
  /** Synchronization object for current playback thread object. */
  protected static final Object curPlaybackThreadSyncObj = new Object();

  /**
   * Creates the worker thread object for playing back the event
   * message records.
   * @param parentClientObj reference to client object.
   */
  protected RecPlaybackThread(QWClient parentClientObj)
  {
    // Only one instance runs at a time, enforced by startPlayback, so a fixed thread name is used.
    super("RecPlaybackThread");
    this.clientObj = parentClientObj;
    // The scaler property is kept as a reference and read again on each step, so configuration
    // changes take effect during playback.
    this.playbackTimeScalerProp = clientObj.getClientConfigManager().
                                                          playbackTimeScalerProp;
    this.logObj = clientObj.getClientLogFileObj();
    this.eventListManagerObj = clientObj.getEventListManagerObj();
  }

  /**
   * Runs this worker thread.
   */
  public void run()
  {
    long timeDiffVal;
    String prevRecIDKeyStr;
    QWEventMsgRecord recObj;
    Date prevRecTimeObj,recTimeObj;

    logObj.debug("Starting message-records playback thread");
    try
    {
      // The client is told playback has started; it is always told it has stopped after the loop,
      // even after an exception.
      clientObj.updateRecPlaybackStatus(true);   //update client call-back

      int indexVal;
      QWEventMsgRecord evtMsgRecObj;
      // The loop ends when the thread is terminated or nothing is selected.
      while(!isTerminated() &&    //loop while record available to play back
                         (evtMsgRecObj=eventListManagerObj.getSelectedRecordObj())
                                                                      != null)
      {
        // Station amplitude records are given the current time as their playback time each time
        // they become the starting point of a step.
        if(evtMsgRecObj instanceof QWStationAmpMsgRecord)
        {  //playing back station amplitude data message; save current playback time
          ((QWStationAmpMsgRecord)evtMsgRecObj).setPlaybackTimeDateObj(new Date());
        }
        prevRecTimeObj = evtMsgRecObj.getTime();   //get previous object's time
        prevRecIDKeyStr = evtMsgRecObj.getEventIDKey();   //get previous object's ID
          //find current event in list:
        if((indexVal = eventListManagerObj.getIndexOfEventKey(
                                           evtMsgRecObj.getEventIDKey())) < 0)
        {     //not found
          // If the selected record's key is not in the list, there is no next record, so playback
          // stops.
          break;
        }
        ++indexVal;           //get index of next event in list
          //check if at end of list:
        if(indexVal >= eventListManagerObj.getEventsListSize())
          break;       //out of records; quit playback thread
                       //get record object from next event:
        if((evtMsgRecObj=eventListManagerObj.getRecordObjForIndex(
                                                         indexVal)) == null)
          break;       //if no record then terminate
                       //get delay time to next record object:
        if((recTimeObj = evtMsgRecObj.getTime()) != null)
        {  //time available from event record object
          // A missing time on either record gives a zero gap, which is then raised to the 10
          // millisecond minimum.
          if(prevRecTimeObj != null)
          {     //previous-time-object reference not null
                     //get difference between this and previous time:
            timeDiffVal = recTimeObj.getTime() - prevRecTimeObj.getTime();
            // Records out of time order give a negative gap, which is clamped to zero instead of
            // waiting backwards.
            if(timeDiffVal < 0)       //if negative value then set to 0
              timeDiffVal = 0;
          }
          else       //previous-time-object reference is null
            timeDiffVal = 0;
        }
        else       //time object from event record not available
          timeDiffVal = 0;
        double timeScalerVal;      //adjust delay time with playback time scaler:
        // A zero or negative scaler is treated as 1, which plays back in real time and avoids
        // dividing by zero.
        if((timeScalerVal = playbackTimeScalerProp.doubleValue()) <= 0.0)
          timeScalerVal = 1.0;
        // For example, records 60000 ms apart with a scaler of 10 wait 6000 ms; the fractional
        // part is dropped.
        timeDiffVal = (long)(timeDiffVal / timeScalerVal);
        // A gap of 5 ms, for example, becomes 10 ms, so the loop never spins without pausing.
        if(timeDiffVal <= 10)  //make sure delay time is at least 10 milliseconds
          timeDiffVal = 10;
          //wait delay time or 'notify' call if terminated:
        waitForNotify(timeDiffVal);
        // Termination is checked again after waking, so a stopped playback never changes the
        // selection one more time.
        if(isTerminated())     //if thread terminated then quit playback
          break;
                     //if event record not null and
                     //different selected event then loop for next event:
        if((recObj=eventListManagerObj.getSelectedRecordObj())!=null &&
                  prevRecIDKeyStr != null &&
                            !prevRecIDKeyStr.equals(recObj.getEventIDKey()))
          continue;      //user selected another event; switch to that
                     //set selection to record event:
        eventListManagerObj.setSelectedEventKeyStr(evtMsgRecObj.getEventIDKey());
      }
    }
    catch(Exception ex)
    {    //some kind of error; log message and debug info
      // Any error ends playback; the status and static reference below are still reset.
      logObj.warning("Error during message-record playback:  " + ex);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
    clientObj.updateRecPlaybackStatus(false);  //update client call-back
    // Clearing the shared reference lets a new playback be started afterwards.
    synchronized(curPlaybackThreadSyncObj)
    {
      currentPlaybackThreadObj = null;      //clear ref. to this thread object
    }
    logObj.debug("Exiting message-records playback thread");
  }

  /**
   * Attempts to start message-records playback thread.
   * @param parentClientObj reference to client object.
   * @return true if started; false if unable.
   */
  public static boolean startPlayback(QWClient parentClientObj)
  {
    // Checking and setting the reference under one lock stops two callers from each starting a
    // thread.
    synchronized(curPlaybackThreadSyncObj)
    {
      if(currentPlaybackThreadObj != null)  //if existing thread is running then
        return false;        //exit
                             //create and start thread:
      currentPlaybackThreadObj = new RecPlaybackThread(parentClientObj);
      currentPlaybackThreadObj.start();
      return true;
    }
  }

  /**
   * Stops message-records playback thread (waits for end of thread).
   */
  public static void stopPlayback()
  {
    final RecPlaybackThread threadObj;
    synchronized(curPlaybackThreadSyncObj)
    {
      if((threadObj=currentPlaybackThreadObj) == null)  //thread ref. obj null?
        return;    //if thread not running then exit
      // Termination is requested while the lock is held, but the wait happens outside it, because
      // the ending thread needs this lock to clear its reference; waiting inside would deadlock.
      threadObj.terminate();  //terminate current playback thread
    }
    threadObj.waitForTerminate();  //wait for thread to terminate
  }

  /**
   * Returns current message-records playback status.
   * @return true if playback in progress; false if not.
   */
  public static boolean isPlaybackInProgress()
  {
    synchronized(curPlaybackThreadSyncObj)
    {
      // The reference is cleared only by the thread itself as it exits, so true can still be
      // returned while a stopped thread is winding down.
      return(currentPlaybackThreadObj != null);
    }
  }
}
