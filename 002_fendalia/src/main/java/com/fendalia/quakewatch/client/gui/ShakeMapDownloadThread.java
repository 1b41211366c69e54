package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.fendalia.omutil.IstiLayerInformation;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.CallBackStringParam;
import com.fendalia.util.FileUtils;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ZipFileUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.swing.JButton;

/**
 * Downloads one ShakeMap product on its own thread, retries failed connections, then renames and
 * unzips it into the output directory. It can optionally add a map layer, then reports through the
 * call-back with a null string on success.
 */
public class ShakeMapDownloadThread extends Thread {
  public static final int SHAPE_SHAKEMAP_FILE_TYPE= 0;
  public static final int HAZUS_SHAKEMAP_FILE_TYPE= 1;
  public static final int STATIONS_FILE_TYPE = 2;

  /**
   * Counts live non-HAZUS download threads; guarded by threadRunCntSyncObj and never below zero.
   */
  private static int threadRunningCount = 0;
  private static final String ERR_LOADING_STR = "Error loading ShakeMap";
  private static final String COLON_STR = ":  ";

  private static final Object threadRunCntSyncObj = new Object();
  /**
   * Static, so renaming and unzipping are serialized across all download threads sharing the
   * output directories.
   */
  private static final Object unzipOutputFileSyncObj = new Object();

  private final QWClient clientObj; //application client
  private final String linkStr;
  private final QWEventMsgRecord msgRecObj;
  /**
   * Set only by terminateThread() and never cleared.
   */
  private boolean terminateThreadFlag = false;  //true if thread should terminate
  private File outputFile = null; //the temporary output file
  private ZipFile zf = null; //zip file object
  private InputStream in = null;
  private OutputStream out = null;

  final private CallBackStringParam callBackObj; //call-back object
  final private boolean showPopupFlag; //if true show wait pop-up
  private IstiDialogPopup downloadingPopupObj = null;
  /**
   * Guards terminateThreadFlag and the finishing steps so doThreadFinished() runs at most once,
   * from either terminateThread() or threadFinished().
   */
  private final Object threadFinishedSyncObj = new Object();
  private final Layer layerObj;
  private final int fileType;
  private int retryDelayTimeMS;
  private int maxRetryCount;

  /**
   * Create the download thread for a SHAPE ShakeMap file
   * @param clientObj the application client
   * @param linkStr  reference string for download
   * @param msgRecObj the related event object
   * @param callBackObj - the object to return if call-back method wanted
   * (or null if not)
   * @param showPopupFlag true if popup progress indication is wanted
   */
  public ShakeMapDownloadThread(QWClient clientObj,
                                 String linkStr,
                                 QWEventMsgRecord msgRecObj,
                                 CallBackStringParam callBackObj,
                                 boolean showPopupFlag,
                                 final Layer layerObj
                                 ) {
    this(clientObj, linkStr, msgRecObj, callBackObj, showPopupFlag, layerObj,SHAPE_SHAKEMAP_FILE_TYPE);

  }
  /**
   * Create the download thread for a ShakeMap file
   * @param clientObj the application client
   * @param linkStr  reference string for download
   * @param msgRecObj the related event object
   * @param callBackObj - the object to return if call-back method wanted
   * (or null if not)
   * @param showPopupFlag true if popup progress indication is wanted
   * @param fileType one of the following defined within this class:
   *  SHAPE_SHAKEMAP_FILE_TYPE,
   * HAZUS_SHAKEMAP_FILE_TYPE,
   * STATIONS_FILE_TYPE
   */
  public ShakeMapDownloadThread(QWClient clientObj,
                                 String linkStr,
                                 QWEventMsgRecord msgRecObj,
                                 CallBackStringParam callBackObj,
                                 boolean showPopupFlag,
                                 final Layer layerObj,
                                 final int fileType
                                 ) {
    // Counted at construction, so anyThreadsRunning() is true even before start(). HAZUS downloads
    // are never counted, since they may keep retrying for hours.
    if(fileType != HAZUS_SHAKEMAP_FILE_TYPE) incThreadRunningCount();

    setName("ShakeMapDownloadThread-type"+fileType);
    this.clientObj = clientObj;
    this.linkStr = linkStr;
    this.msgRecObj = msgRecObj;
    this.callBackObj = callBackObj;
    this.showPopupFlag = showPopupFlag;
    this.layerObj = layerObj;
    this.fileType = fileType;
  }

  /**
   * Start the ShakeMap file download.  This method is called by the thread's
   * start() method.
   */
  public void run() {
    //if pop-up wait progress indication wanted then create message panel for it
    if (showPopupFlag) {
      // Cancel ends the wait right away through terminateThread(); the download itself stops only
      // at its next flag check.
      final JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evtObj) {
          terminateThread("ShakeMap download canceled while waiting for download");
        }
      });
      downloadingPopupObj = new IstiDialogPopup(clientObj,
          "Downloading ShakeMap data...", "Downloading",
          -1, cancelButton, false);
    }
    // The flag check and popup display share a lock with terminateThread(), so the popup is never
    // shown after a cancel has already closed it.
    synchronized(threadFinishedSyncObj)
    {
      if (terminateThreadFlag)
      {  //terminate flag set during wait
        clientObj.logObj.debug3(
            "ShakeMapDownloadThread:  Terminate flag set; aborting");
        return;
      }
      if (downloadingPopupObj != null) {  //if wanted then
        //show pop-up wait progress message
        downloadingPopupObj.show();
      }
    }
    // HAZUS downloads log at different levels from the other types.
    int msgLevel = 0;
    if(fileType == HAZUS_SHAKEMAP_FILE_TYPE) msgLevel = -1;
    int errMsgLevel = 2;
    if(fileType == HAZUS_SHAKEMAP_FILE_TYPE) errMsgLevel = 0;
    String callBackStr = null;
    URL fileUrl = null;
    File outDirObj = null;
    String toFileName = null;
    String fileNamePrefix = null;
    try {
      clientObj.logObj.debug3(
          "ShakeMapDownloadThread:  Started download thread (type="+fileType+")"
          +" for link string \"" + linkStr + "\", threadCount=" +
          threadRunningCount);
      String baseLinkStr = ShakeMapButton.getBaseLinkStr(linkStr);
      if (baseLinkStr == null) {
        clientObj.logObj.warning(
            "ShakeMapDownloadThread:  Cannot determine base link string (" +
            linkStr + ")");
        threadFinished("Error in ShakeMap product message data");
        return;
      }
      fileNamePrefix = ShakeMapLayer.getFileNamePrefixForBaseLink(baseLinkStr,
          msgRecObj);
      // default retry delay and count; the HAZUS file is retried less
      // often but for a much longer time
      retryDelayTimeMS = 1000;
      maxRetryCount = 10;
      switch (fileType) {
        case HAZUS_SHAKEMAP_FILE_TYPE:
          outDirObj = ShakeMapLayer.getHazusFilesDir(clientObj);
          toFileName = ShakeMapButton.getHazusFileLinkStr(baseLinkStr);
          // HAZUS allows 300 tries with 299 waits of 60 s between them, about 5 hours before
          // giving up. The other types allow 10 tries with 9 one-second waits.
          retryDelayTimeMS = 60000;
          maxRetryCount = 300;
          break;
        case STATIONS_FILE_TYPE:
          outDirObj = ShakeMapLayer.getShakeMapDir(clientObj);
          toFileName = ShakeMapButton.getStationsFileLinkStr(baseLinkStr);
          break;
        case SHAPE_SHAKEMAP_FILE_TYPE:
        default:
          outDirObj = ShakeMapLayer.getShakeMapDir(clientObj);
          toFileName = ShakeMapButton.getShapeLinkStr(baseLinkStr);
      }  //end switch

      //destination directory for download and unzip does not exist
      if (!outDirObj.exists() && !outDirObj.mkdirs()) {
         clientObj.logObj.warning(
             "ShakeMapDownloadThread : Cannot create directory");
        threadFinished("Error in ShakeMap product message data");
        return;
      }

      fileUrl = new URL(toFileName);

      // The download goes to a temporary file first and gets its final name only after a full
      // transfer.
      outputFile = FileUtils.createUnusedFileNameObj("sm.tmp",
          outDirObj, true);

      clientObj.logObj.debug3(
          "ShakeMapDownloadThread:  Opening input stream to \"" +
          toFileName + "\"");

      // Create a retry loop for the connection to the server
      int retryCounter = 0;
      // Any Exception, including a file-not-found reply, is retried, and the last failure is
      // rethrown to the outer catch. Interrupting the sleep does not end the loop, and a cancel is
      // noticed only after a stream opens.
      while(true) {

        try {
          in = fileUrl.openStream();

          if (terminateThreadFlag) {  //terminate flag has been set
            try {
              in.close();
            }
            catch (IOException ex) {
            }
            clientObj.logObj.debug3(
                "ShakeMapDownloadThread:  Terminate flag set; aborting");
            return;
          }
          clientObj.logObj.debug3(
              "ShakeMapDownloadThread:  Opening output stream to \"" +
              outputFile + "\"");
          // Opened on each attempt, so a retry writes the temporary file over from the beginning.
          out = new FileOutputStream(outputFile);

          clientObj.logObj.debug3(
              "ShakeMapDownloadThread:  Starting transfer of ShakeMap data");
          FileUtils.transferStream(in, out);
          clientObj.logObj.debug3(
              "ShakeMapDownloadThread:  Finished transfer of ShakeMap data");

          // Everything worked, so stop retrying the connection
          break;
        }
        catch(Exception ex) {
          // Connection failed  
          retryCounter++;

          // But have we run out of retries?
          if( retryCounter >= maxRetryCount) {
            // Throw the exception to end retry loop
            throw ex;
          }
          clientObj.logObj.println(msgLevel,"ShakeMapDownloadThread:  " +
            "Error transferring ShakeMap data from \""+toFileName+"\":  "+ex);
          // Closed so the next attempt can reopen the temporary file.
          if (out != null)
          {  //stream hasn't been closed
            try
            {
              out.close();
            }
            catch(IOException ioe)
            { //some sort of error trying to close stream; ignore
            }
            out = null;
          }

          // Wait before retrying connection
          try {
            Thread.sleep(retryDelayTimeMS);
          }
          catch(InterruptedException ietex) {
            // ignore interruption
          }
          clientObj.logObj.println(msgLevel,"ShakeMapDownloadThread:  " +
             "Retrying ShakeMap transfer from \""+toFileName+"\"");
        }

      }  // End of connection retry loop

      // The streams must be closed before the file is renamed or opened as a zip.
      closeStreams();
    }
    catch (Exception ex) { //file-download exception
      clientObj.logObj.println(errMsgLevel,
          "ShakeMapDownloadThread:  " + ex);
      // A missing file on the server gets its own call-back message.
      if (ex instanceof FileNotFoundException)
      {
        clientObj.logObj.debug3(UtilFns.getStackTraceString(ex));
        callBackStr = "Unable to find ShakeMap data on server";
      }
      else
      { //another type of exception
        clientObj.logObj.println(msgLevel,
                                                UtilFns.getStackTraceString(ex));
        callBackStr = ERR_LOADING_STR + getErrIDStr(fileNamePrefix) +
            COLON_STR + ex;
      }
    }
    //renaming and unzipping of downloaded files is done by one thread at a time
    synchronized(unzipOutputFileSyncObj)
    {
      // Skipped when the download failed, leaving that failure as the call-back message.
      if(callBackStr == null) { //exception has not occured yet

        try{
          if(terminateThreadFlag) {
            clientObj.logObj.debug3("ShakeMapDownloadThread:  "+
            "Terminate flag set; aborting");
          } else {
            // The final name is the prefix plus the URL's file name, e.g. prefix "ev1_" and
            // ".../download/shape.zip" give "ev1_shape.zip". Any older file of that name is
            // deleted first.
            String shapeZipFNameStr = new File(fileUrl.getFile()).getName();
            File newFileObj = new File(outDirObj, fileNamePrefix + shapeZipFNameStr);
            newFileObj.delete();
            outputFile.renameTo(newFileObj);
            outputFile = newFileObj;
            //if zip file then unzip it
            if(ZipFileUtils.hasZipExtension(outputFile.getName())) {
              zf = ZipFileUtils.openZipFile(outputFile);

              //unzip zip file
              ZipFileUtils.unzipZipFile(zf, outDirObj, fileNamePrefix);
            }

            if(layerObj != null) {
              clientObj.logObj.debug("ShakeMapDownloadThread:  "+
                  "Adding layer \"" + fileNamePrefix + "\"");
              if (layerObj instanceof DownloadLayer)
              {
                ( (DownloadLayer) layerObj).addLayer(clientObj,
                    linkStr, fileNamePrefix, outDirObj, msgRecObj);
                //if layer information object and error string not null then set
                //call-back string to display error
                String errStr;
                // A layer that reports an error after loading is taken off the map, and its error
                // becomes the call-back message.
                if (layerObj instanceof IstiLayerInformation &&
                    (errStr = ( (IstiLayerInformation) layerObj).getErrorString()) !=
                    null)
                {
                  callBackStr = ERR_LOADING_STR + getErrIDStr(fileNamePrefix) +
                      COLON_STR + errStr;
                  //log error message
                  clientObj.logObj.warning(callBackStr);
                  //remove partially loaded layer data
                  clientObj.getMapBeanObj().getLayerHandler().removeLayer(
                      layerObj);
                }
              }
            }
          }

        }catch(Throwable ex) { //file error
          clientObj.logObj.println(errMsgLevel,
              "ShakeMapDownloadThread:  " + ex);
          clientObj.logObj.println(msgLevel,
              UtilFns.getStackTraceString(ex));
          callBackStr = ERR_LOADING_STR + getErrIDStr(fileNamePrefix) +
              COLON_STR + ex;
        }
      }

      //try to close inputstream and close and delete ZIP file
      try
      {

          closeStreams();

        // Only an opened zip is deleted after unzipping; a non-zip download such as the station
        // list stays under its final name.
        if (zf != null)
        { //file object created
          try
          {
            zf.close();
            zf = null;
          }
          catch(Exception ex) {
            clientObj.logObj.warning("ShakeMapDownloadThread zip close: " + ex);
            clientObj.logObj.debug(UtilFns.getStackTraceString(ex));
          }

          if (outputFile != null)
          {  //file not deleted already
            outputFile.delete();
            outputFile = null;  //set null to indicate file deleted
          }
        }
      }
      catch (Exception ex)
      {
        clientObj.logObj.warning(
              "ShakeMapDownloadThread cleanup: " + ex);
        clientObj.logObj.warning(
          UtilFns.getStackTraceString(ex));
      }
    }

    // Runs after cleanup so the call-back sees the final files; does nothing if the thread was
    // already terminated.
    threadFinished(callBackStr);       //thread finished
  }

  protected void closeStreams() {
    if (in != null)  //input stream has not been closed
    {
      FileUtils.closeStream(in);
      in = null;
    }
    if (out != null)
    {  //stream hasn't been closed
     FileUtils.closeStream(out);
     out = null;
    }
  }

  /**
   * Returns a short identifying string for the given file name prefix.
   * @param fileNamePrefix the file name prefix.
   * @return A string containing a short identifying string.
   */
  protected String getErrIDStr(String fileNamePrefix)
  {
    // E.g. "ev1_" gives ` ("ev1")`; null gives an empty string.
    return (fileNamePrefix != null) ? (" (\"" +
            UtilFns.stripTrailingString(fileNamePrefix, "_") + "\")") : "";
  }

  /**
   * Method called when the thread has finished.
   * @param errMsgStr error message string (null if no error)
   */
  private void threadFinished(String errMsgStr) {
    synchronized (threadFinishedSyncObj)
    {
      if (!terminateThreadFlag)
      { //terminate flag not set
        doThreadFinished(errMsgStr);
      }
      else
      {  //terminate flag set
        clientObj.logObj.debug3(
            "ShakeMapDownloadThread.threadFinished():  Terminate flag set");
      }
    }
  }

  /**
   * Does the work for the method threadFinished().
   * @param errMsgStr error message string (null if no error)
   */
  private void doThreadFinished(String errMsgStr) {
    // Closes the popup, reports, then uncounts the thread; HAZUS threads were never counted.
    if(downloadingPopupObj != null) downloadingPopupObj.close();
    if(callBackObj != null) callBackObj.callBackMethod(errMsgStr);
    if(fileType!= HAZUS_SHAKEMAP_FILE_TYPE) decThreadRunningCount();
    clientObj.logObj.debug3(
        "ShakeMapDownloadThread:  " + "Performed thread-finished operations; "+
          "threadCount="+threadRunningCount);
  }

  /**
   * Call this method to terminate the thread.
   */
  public void terminateThread(String msgStr)
  {
    // Finishes immediately with msgStr as the call-back message; later calls and the thread's own
    // threadFinished() then do nothing.
    synchronized(threadFinishedSyncObj)
    {
      if(!terminateThreadFlag)
      { //terminate flag was not already set
        clientObj.logObj.warning(
            "ShakeMapDownloadThread:  download terminate requested");
        terminateThreadFlag = true;
        doThreadFinished(msgStr);          //thread finished
      }
    }
  }

  /**
   * Increment the thread-running count.
   */
  private static void incThreadRunningCount()
  {
    synchronized(threadRunCntSyncObj)
    {
      ++threadRunningCount;
    }
  }

  /**
   * Decrement the thread-running count.
   */
  private static void decThreadRunningCount()
  {
    synchronized(threadRunCntSyncObj)
    {
      // Stays at zero on an unmatched decrement.
      if(threadRunningCount > 0)
      {
        --threadRunningCount;
      }
    }
  }

  /**
   * Determines whether any counted download threads are running.
   * @return true if the thread-running count is greater than zero
   */
  public static boolean anyThreadsRunning() {
    synchronized(threadRunCntSyncObj)
    {
      return(threadRunningCount > 0);
    }
  }


  /**
   * Implemented by layers that a finished download adds to the map through addLayer().
   */
  public interface DownloadLayer {

    /**
     * Add this layer with this ShakeMap and event data.
     * @param clientObj QWClient object to use
      * @param linkStr  the URL from which the ShakeMap data
     *   was downloaded
     * @param filePrefixStr the file name prefix to be used (or an
     *   empty string)
     * @param downloadFileDir the directory from which the ShakeMap
     *   files are located
     * @param msgRecObj the related event object
     */
    public void addLayer(final QWClient clientObj, final String linkStr,
                         final String filePrefixStr, final File downloadFileDir,
                         final QWEventMsgRecord msgRecObj
      );

  }
}
