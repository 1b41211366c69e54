package com.fendalia.quakewatch.eventviewer;

import com.fendalia.util.UtilFns;

/**
 * Class SaveConfigThread is the thread for saving configuration data
 * for the event viewer client.
 */
class SaveConfigThread extends Thread
{
  private final QWEventViewer viewerObj;

  /**
   * Creates the thread.
   * @param viewer reference to the QWEventViewer object.
   * @param name the thread's name.
   */
  SaveConfigThread(QWEventViewer viewer, String name)
  {
    super(name);
    viewerObj = viewer;
  }

  /**
   * Runs the save-configuration processing, repeating while new
   * requests are pending.
   */
  public void run()
  {
    while(true)
    {    //process each config request
      try               //process any exceptions
      {
        // The pause lets a burst of requests merge into one save.
        try { Thread.sleep(250); }    //wait a bit
        catch(InterruptedException ex)
        {
        }
        boolean localForceFlag;
        synchronized(viewerObj.saveConfigSyncObj)
        {  //only one thread allowed at a time
          // Flags are read and cleared under the lock, but the save runs outside it, so new
          // requests are not blocked meanwhile.
          localForceFlag = viewerObj.saveConfigForceFlag;
          viewerObj.saveConfigRequestFlag = viewerObj.saveConfigForceFlag =
                                                                      false;
        }
        viewerObj.doSaveConfiguration(localForceFlag);
      }
      catch(Exception ex)
      {
        viewerObj.dialogUtilObj.popupErrorMessage(viewerObj.logObj,
                          "Unexpected error while saving configuration:  " + ex,
                                                                    false);
        viewerObj.logObj.warning(UtilFns.getStackTraceString(ex));
      }
      synchronized(viewerObj.saveConfigSyncObj)
      {    //only one thread allowed at a time
        // The running flag is cleared under the same lock, so any later request starts a new
        // thread.
        if(viewerObj.saveConfigRequestFlag)
          continue;          //new request pending; process it
        viewerObj.saveConfigRunningFlag = false;
      }
      return;
    }
  }
}
