/*
 * Checks for, downloads and installs a newer version of the client program on a worker thread,
 * driven by an XML version-check response. The run method parses that response into a message,
 * flags and links, and builds the dialog's button list from them. It then shows a non-modal
 * information popup and follows the user's choice. "Upgrade" tests the upgrade-helper jar, then
 * starts a FileDownloader whose callback continues the upgrade on the Swing thread. "Website"
 * opens the release page in a browser. Every path ends by calling the client's
 * doUpgradeCompleteCleanup, with a flag saying whether an attempted upgrade failed.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.upgrade.QWUpgradeHelper;
import com.fendalia.util.CallBackStringParam;
import com.fendalia.util.FileDownloader;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiThread;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.LogFile;
import com.fendalia.util.ProcessUtilFns;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.MultiLineJLabel;
import com.fendalia.util.gui.ProgressDialog;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class QWUpgradeManager handles checking for, and performing,
 * upgrades to the Quake Watch program.
 */
public class QWUpgradeManager extends IstiThread
{
  /** Name of the upgrade-helper jar file. */
  private static final String helperJarFileName = "QWUpgradeHelper.jar";
  /** Current directory. */
  private final File currentDirectory = new File(".");
  /** Upgrade-helper jar file in the current directory. */
  private final File currentUpgradeHelperJarFile =
                                new File(currentDirectory,helperJarFileName);
  /** Frame to be used for on-screen dialogs, etc. */
  private static final JFrame programFrameObj = QWClient.programFrameObj;
  /** Upgrade button text. */
  private static final String  upgradeButtonText = "Upgrade";
  /** Website button text. */
  private static final String  websiteButtonText = "Website";
  /** Remind button text. */
  private static final String  remindButtonText = "Remind";
  /** Upgrade test timeout value (milliseconds). */
  private static final long upgradeTestTimeoutValue = 10000L;
  /** Reference to client object. */
  private final QWClient clientObj;
  /** XML fragment containing new version check response message. */
  private final String xmlUpgradeInfoStr;
  /** Flag set true if program was not connected to server.*/
  private final boolean notConnectedFlag;
  /** Flag set to true to show all errors in popups. */
  private boolean showErrorFlag = false;
  /** Directory to hold old version. */
  private final String oldVersionStr;
  /** Reference to log-file object. */
  private final LogFile logObj;
  /** Reference to browser launch object. */
  private final LaunchBrowser launchBrowserObj = new LaunchBrowser();
  /** Vector of options for dialog popup. */
  private final Vector dialogOptionsVector = new Vector();
  /** Reference to file downloader object. */
  private FileDownloader fileDownloaderObj = null;
  /** Reference to upgrade information popup object. */
  private IstiDialogPopup upgradeInfoPopupObj = null;
  /** Sync object for upgrade information popup object. */
  private final Object upgrdInfoPopupSyncObj = new Object();
  /** Message string for dialog popup. */
  private String displayMessageStr = "";
  /** Name of upgrades zip file. */
  private String distZipLinkStr = null;
  /** Name of upgrades website. */
  private String distWebSiteLinkStr = null;
  /** Flag set true if newer version of this program is available. */
  private boolean newerVerAvailFlag = false;
  /** Flag set true if connects to servers is allowed. */
  private boolean connectAllowedFlag = false;

  /**
   * Creates the upgrade manager object.
   * @param clientObj reference to client object.
   * @param xmlInfoStr XML fragment containing new version check
   * response message.
   * @param notConnFlag true if program was not connected to server.
   * @param showErrFlag true to show all errors in popups.
   * @param oldVersion directory to hold old version.
   */
  public QWUpgradeManager(QWClient clientObj, String xmlInfoStr,
                   boolean notConnFlag, boolean showErrFlag, String oldVersion)
  {
    // Each manager thread gets a unique numbered name so several runs can be told apart in logs.
    super("QWUpgradeManager-" + IstiThread.nextThreadNum());
    this.clientObj = clientObj;
    this.xmlUpgradeInfoStr = xmlInfoStr;
    this.notConnectedFlag = notConnFlag;
    this.showErrorFlag = showErrFlag;
    this.oldVersionStr = oldVersion;
    // Logging goes to the client's own log file, so every message from an upgrade run lands with
    // the rest of the client's output.
    logObj = clientObj.getClientLogFileObj();
  }

  /**
   * Run the upgrade handling.
   */
  public void run()
  {
    // Nothing is shown to the user unless the response parsed and carried a display message;
    // otherwise only cleanup runs.
    if(getUpgradeInformation())
    {  //upgrade information parsed OK
      // The last-upgrade-available time is recorded only when the server says a newer version
      // exists, not on every check.
      if(newerVerAvailFlag)  //if newer version available then
        clientObj.updateLastUpgradeAvailTime();    //update check time
      getUpgradeOptions();  //setup vector of options for dialog
      // The connecting-status popup is hidden first so that it does not sit over the upgrade
      // information dialog.
      clientObj.hideConnStatusPopupDialog();  //hide connecting-status popup
      // From this point on, the user is taking part, so later errors also appear in popups and are
      // not only logged.
      showErrorFlag = true;  //show all errors in popups
      // This blocks until the user picks an option; an empty string comes back if the dialog was
      // dismissed without a valid choice.
      final String retText = showDialogPopup();  //show dialog popup
      // Only "Upgrade" skips the immediate cleanup, because doUpgrade and its download callback
      // run cleanup themselves when they finish or fail.
      if(upgradeButtonText.equals(retText))
        doUpgrade();     //do upgrade
      else   //user selected website, just exited, or an error occurred
      {
        // "Remind", "Close" and a dismissed dialog all skip straight to cleanup, with no further
        // action.
        if(websiteButtonText.equals(retText))
          showWebsite();     //show upgrade website
        // For "Website", cleanup runs right away while the website prompt is still queued on the
        // Swing thread.
        doUpgradeCompleteCleanup();     //call for cleanup tasks
      }
    }
    else   //upgrade information did not parse correctly
      doUpgradeCompleteCleanup();     //do cleanup tasks
  }

  /**
   * This method attempts to request focus to the dialog popup.
   */
  public void requestDialogFocus()
  {
    try
    {
      // When this thread has ended but an upgrade is still under way, the active dialog is the
      // downloader's progress popup, so focus goes there.
      if(!isAlive())
      {  //worker thread is dead
        if(fileDownloaderObj != null)  //if file downloader exists then
          fileDownloaderObj.requestDialogFocus();  //request dialog focus
      }
      else    //worker thread not dead
      {
        // The popup reference is set and cleared under this lock by showDialogPopup, so the check
        // and the focus call see the same object.
        synchronized(upgrdInfoPopupSyncObj)
        {  //only allow thread access to upgrade popup object
          // A null reference means the information popup is not being shown at the moment, so
          // there is nothing to focus.
          if(upgradeInfoPopupObj == null)
            return;
          upgradeInfoPopupObj.requestFocus();
        }
      }
    }
    catch(Exception ex)
    {
      // Focus failures are only logged at debug level, because losing focus is not worth
      // interrupting the user.
      logObj.debug("QWUpgradeManager.requestDialogFocus():  " + ex);
      logObj.debug(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Checks if this upgrade manager is in the process of doing upgrade.
   * @return true if this upgrade manager is in the process of doing upgrade;
   * false if not.
   */
  public boolean isRunning()
  {
    // This stays true after run() has returned if the download thread it started is still alive,
    // so it covers the whole upgrade and not just this thread.
    return(isAlive() || (fileDownloaderObj != null &&
                         fileDownloaderObj.isAlive()));
  }

  /**
   * Remove the given installation backup directory.
   * @param instBackupDir the given installation backup directory.
   */
  public static void removeInstBackupDir(String instBackupDir)
  {
    // The method is static, so it uses the global log object instead of a manager's client log.
    LogFile.getGlobalLogObj().debug(
                 "removing installation backup directory: " + instBackupDir);
    // The whole directory tree is removed via FileUtils.deleteFiles.
    FileUtils.deleteFiles(new File(instBackupDir));
  }

  /**
   * Log error message to log file and show error message popup,
   * if showErrorFlag is currently true.
   * @param msgStr the message to be logged and displayed in a popup.
   */
  private void logShowErrorMessage(String msgStr)
  {
    logShowErrorMessage(msgStr,null);
  }

  /**
   * Log error message to log file and show error message popup,
   * if showErrorFlag is currently true.
   * @param ex the exception encountered.
   */
  private void logShowErrorMessage(Exception ex)
  {
    logShowErrorMessage(ex.toString(),ex);
  }

  /**
   * Log error message to log file and show error message popup,
   * if showErrorFlag is currently true.
   * @param msgStr the message to be logged and displayed in a popup.
   * @param ex the exception encountered.
   */
  private void logShowErrorMessage(String msgStr, Exception ex)
  {
    // Both shorter overloads funnel here, so every error is prefixed, logged as a warning, has its
    // stack trace logged when an exception is given, and is shown in a popup only while
    // showErrorFlag is true.
    final String errStr = "Unable to perform upgrade:  " + msgStr;
    logObj.warning(errStr);
    if(ex != null)
      logObj.debug(UtilFns.getStackTraceString(ex));
    if(showErrorFlag)  //if show-error flag is true then
      QWClient.popupMessage(errStr,"Error",JOptionPane.ERROR_MESSAGE,false,true);
  }

  /**
   * Perform test run of upgrade-helper jar.
   * @return true if successful; false if an error occurred.
   */
  private boolean testUpgradeHelperJar()
  {
    // The helper jar must sit in the working directory, because the test command names it without
    // a path.
    if(!currentUpgradeHelperJarFile.exists())
    {     //upgrade-helper jar file not present
      logShowErrorMessage("\"" + helperJarFileName + "\" file " +
                          "is missing");
      return false;
    }
    // Any test file left over from an earlier run is deleted first, so that an old file cannot
    // pass the validation below.
    if(!QWUpgradeHelper.deleteTestFile())
    {  //error deleting test file
      logShowErrorMessage("Unable to delete \"" + helperJarFileName +
                          "\" file");
      return false;
    }
    // The helper is run with no arguments here, which is the test invocation; startUpgradeHelper
    // passes arguments for the real upgrade.
    final String testCmdStr = "java -jar " + helperJarFileName;
    try
    {
      logObj.debug("exec('" + testCmdStr + "')");
      final Process process = ProcessUtilFns.exec(testCmdStr);
      // This waits at most upgradeTestTimeoutValue (10 seconds) for the process to exit.
      final Integer exitValue = ProcessUtilFns.waitFor(
                                                 process,upgradeTestTimeoutValue);
      if(exitValue == null)
      {       //null value returned; assume error timeout occurred
        logShowErrorMessage("Timeout waiting for test result");
        return false;
      }
      // An unexpected exit code is only logged; the test file check below decides whether the test
      // passed.
      if(exitValue.intValue() != QWUpgradeHelper.TEST_EXIT_CODE)
      {       //exit was not 'test OK' value
        logObj.warning("Unexpected 'exit' result from upgrade-helper test: " +
                                                                  exitValue);
      }
      // Success depends on QWUpgradeHelper.validateTestFile accepting the file left by the test
      // run.
      if(!QWUpgradeHelper.validateTestFile())
      {  //error on test-file validation
        logShowErrorMessage("Unable to validate upgrade-helper test file");
        return false;
      }
      logObj.debug("QWUpgradeManager:  Upgrade-helper test file validated OK");
      return true;
    }
    catch(Exception ex)
    {  //some other kind of error
      logShowErrorMessage(ex);
      return false;
    }
  }

  /**
   * Start the upgrade helper to run as a separate process.
   * @return true if successful; false if an error occurred.
   */
  private boolean startUpgradeHelper()
  {
    File distDir;
    // The download target directory must already exist here, since FileDownloader was told to
    // download into it.
    File upgradeDirObj = QWUpgradeHelper.upgradeDirObj;
    if(!upgradeDirObj.exists())
    {       //distribution directory not found
      logShowErrorMessage("Cannot find distribution directory:  " +
                          upgradeDirObj.getPath());
      return false;
    }
    // The distribution directory is named after the zip file without its extension; for example,
    // "releases/qeventClient2_1.zip" gives "qeventClient2_1" under the upgrade directory.
    final String distNameStr = (new File(distZipLinkStr)).getName();
    int endPos = distNameStr.lastIndexOf(".");
    // A name with no dot is used whole.
    if(endPos < 0)
      endPos = distNameStr.length();
    distDir = new File(QWUpgradeHelper.upgradeDirObj,
                       distNameStr.substring(0,endPos));
    if(!distDir.exists())
      distDir = upgradeDirObj;
    // The lookup checks the directory itself and then one level of its subdirectories; a null
    // result aborts before any files are moved.
    final File distUpgradeHelperJarFile = findDistUpgradeHelperJarFile(distDir);
    if(distUpgradeHelperJarFile == null)
    {     //distribution upgrade helper file not found
      logShowErrorMessage("Cannot find \"" + helperJarFileName + "\" file.");
      return false;
    }

    //create 'old version' directory if it does not already exist:
    File oldVersionDir = new File(oldVersionStr);
    // A missing directory is created, including parents; an existing path must be a directory, and
    // either failure aborts.
    if(!(!oldVersionDir.exists()?oldVersionDir.mkdirs():oldVersionDir.isDirectory()))
    {  //error creating 'old version' directory
      logShowErrorMessage("Cannot create directory: " + oldVersionStr);
      return false;
    }

    //move old version of upgrade helper jar file to 'old version' directory:
    if(!currentUpgradeHelperJarFile.renameTo(
                        new File(oldVersionDir,currentUpgradeHelperJarFile.getName())))
    {  //error moving existing upgrade helper
      // The current helper jar is moved into the old-version directory first, so that the new one
      // can take its name in the working directory.
      logShowErrorMessage("Unable to move existing " +
                          "upgrade helper jar file");
      return false;
    }

    //move upgrade helper jar file from distribution directory:
    File upgradeHelperJarFile;
    // The move is checked twice: once by the rename result, and again by whether a jar with the
    // expected name now exists in the working directory.
    if(!distUpgradeHelperJarFile.renameTo(
                        new File(currentDirectory,
                                 distUpgradeHelperJarFile.getName())) ||
      !(upgradeHelperJarFile = new File(currentDirectory,
                                        helperJarFileName)).exists())
    {  //error moving new upgrade helper
      // On failure the old helper is moved back, so the working directory keeps a usable helper
      // jar.
      logShowErrorMessage("Unable to move new " +
                          "upgrade helper jar file");
      //move old version of upgrade helper back to root of client-program directory:
      if(!new File(oldVersionDir,currentUpgradeHelperJarFile.getName()).renameTo(
                                          currentUpgradeHelperJarFile))
      {  //error restoring old upgrade helper
        // A failed restore is reported as well, but the method still returns false either way.
        logShowErrorMessage("Unable to restore " +
                                    "upgrade helper jar file");
      }
      return false;
    }

    // distUpgradeHelperJarFile still holds its pre-rename path, because a File object does not
    // change on rename, so getParent() passes the distribution directory to the helper.
    final String startCmdStr = "java -jar " + upgradeHelperJarFile.getPath() +
                               " " + oldVersionStr + " " +
                               distUpgradeHelperJarFile.getParent();
    try
    {
      logObj.debug("exec('" + startCmdStr + "')");
      // The helper runs as a separate process, so it can keep working after continueUpgrade
      // terminates this program.
      final Process process = ProcessUtilFns.exec(startCmdStr);
      // This does not wait; a null result is taken to mean the helper is still running, which is
      // the expected case.
      final Integer exitValue = ProcessUtilFns.exitValue(process);
      if(exitValue == null)
      {       //running, exit value not available; assume normal exit
        logObj.debug("QWUpgradeManager:  Upgrade helper process " +
                       "detected as running OK");
        return true;
      }
      //dead, should not happen
      logObj.warning("QWUpgradeManager:  Upgrade helper process " +
                                              "not detected as running");
      // A helper that has already exited still counts as started if its exit code was zero.
      if(exitValue.intValue() != 0)
      {     //exit was not 'normal' value
        logShowErrorMessage("Start of upgrade helper " +
                                      "failed, exit value = " + exitValue);
        return false;
      }
      return true;
    }
    catch(Exception ex)
    {       //some other kind of error
      logShowErrorMessage(ex);
      return false;
    }
  }

  /**
   * Find the upgrade helper jar file in the given directory.
   * @param distDir the distribution directory to use.
   * @return File object for given jar file, or null if not found.
   */
  private File findDistUpgradeHelperJarFile(File distDir)
  {
    // The jar at the top of the directory is preferred over one found in a subdirectory.
    File distUpgradeHelperJarFile = new File(distDir,helperJarFileName);
    if(distUpgradeHelperJarFile.exists())
      return distUpgradeHelperJarFile;
    // listFiles returns null when the path is not a readable directory; that case falls through to
    // the null result.
    final File[] distFiles = distDir.listFiles();
    if(distFiles != null)
    {
      // Only direct subdirectories are searched, and the first one holding the jar wins, in the
      // order listFiles returns them.
      for(int i=0; i<distFiles.length; ++i)
      {
        if(distFiles[i].isDirectory())
        {
          distUpgradeHelperJarFile =
               new File(distFiles[i],helperJarFileName);
          if(distUpgradeHelperJarFile.exists())
            return distUpgradeHelperJarFile;
        }
      }
    }
    return null;
  }

/* XML element sample:
  <UpgradeInfo NewerVerAvail="Y" ConnectAllowed="Y">
    <DisplayMessage>New eventClient version available</DisplayMessage>
    <Links DistZip="releases/qeventClient2_1.zip" DistWebsite="releases/index.php"/>
  </UpgradeInfo>
  <UpgradeInfo NewerVerAvail="N" ConnectAllowed="Y">
    <DisplayMessage>Program already up to date</DisplayMessage>
  </UpgradeInfo>
  <UpgradeInfo NewerVerAvail="Y" ConnectAllowed="N">
    <DisplayMessage>New eventClient version available, take upgrade or die</DisplayMessage>
    <Links DistZip="releases/qeventClient2_1.zip" DistWebsite="releases/index.php"/>
  </UpgradeInfo>
*/

  /**
   * Parses the upgrade information from the XML upgrade-info string.
   * @return true if successful, false if faulty message.
   */
  private boolean getUpgradeInformation()
  {
    // All parsed fields are reset first, so that values from an earlier parse cannot leak into
    // this one.
    displayMessageStr = "";
    distWebSiteLinkStr = null;
    distZipLinkStr = null;
    Element upgradeInfoElemObj;
    try
    {   //transfer XML version-check data to Element
      // A null or blank response skips parsing and is reported as a failure to fetch upgrade
      // information.
      if((xmlUpgradeInfoStr != null) && xmlUpgradeInfoStr.trim().length() > 0)
      {
        upgradeInfoElemObj = IstiXmlUtils.stringToElement(xmlUpgradeInfoStr);
        // A missing attribute yields null, which compares unequal to "Y", so the flag ends up
        // false.
        newerVerAvailFlag = "Y".equalsIgnoreCase(upgradeInfoElemObj.getAttributeValue("NewerVerAvail"));
        connectAllowedFlag = "Y".equalsIgnoreCase(upgradeInfoElemObj.getAttributeValue("ConnectAllowed"));
        // Unknown child elements are ignored; only DisplayMessage and Links are read, and a later
        // duplicate overwrites an earlier one.
        final List list = upgradeInfoElemObj.getChildren();
        for(int i=0; i<list.size(); ++i)
        {
          final Object obj = list.get(i);
          if (obj instanceof Element)
          {
            final Element elemObj = (Element)obj;
            final String elemName = elemObj.getName();
            if(elemName.equals("DisplayMessage"))
            {   //message to be displayed
              // The message text is trimmed line by line before it is shown in the multi-line
              // label.
              displayMessageStr = UtilFns.trimMultiLineString(elemObj.getText());
            }
            else if(elemName.equals("Links"))
            {
              Attribute attribute;
              if((attribute = elemObj.getAttribute("DistZip"))
                                                          != null)
              {
                // The zip link is optional; without it the dialog offers no "Upgrade" button.
                distZipLinkStr = attribute.getValue();
              }
              if((attribute = elemObj.getAttribute("DistWebsite"))
                                                             != null)
              {
                distWebSiteLinkStr = attribute.getValue();
              }
            }
          }
        }
        // Only a non-empty display message counts as success; links and flags are optional, so
        // "already up to date" responses also reach the dialog.
        if(displayMessageStr != null && displayMessageStr.trim().length() > 0)
          return true;
      }
      logShowErrorMessage("Unable to fetch upgrade information " +
                          "from server");
    }
    catch(Exception ex)
    {     //error getting upgrade information
      logShowErrorMessage(ex);
    }
    return false;
  }

  /**
   * Parses up the upgrade options from the upgrade info properties and loads up the vector.
   */
  private void getUpgradeOptions() {
      // The order of adds fixes the button order and therefore the index that showDialogPopup maps
      // back to text.
      if(distZipLinkStr != null) {
          dialogOptionsVector.add(upgradeButtonText);
      }
      if(distWebSiteLinkStr != null) {
          dialogOptionsVector.add(websiteButtonText);
      }
      // "Remind" is offered only when an upgrade can be downloaded and the server still allows
      // connections; for example, the sample with ConnectAllowed="N" yields Upgrade, Website and
      // Close.
      if(distZipLinkStr != null && connectAllowedFlag) {
          dialogOptionsVector.add(remindButtonText);
      } else {
          dialogOptionsVector.add("Close");
      }
  }

  /**
   * Remove the upgrade directory.
   */
  final void removeUpgradeDirectory()
  {
    // The upgrade directory is removed only if it exists, so calling this when there is nothing to
    // delete does nothing.
    if(QWUpgradeHelper.upgradeDirObj.exists())
      FileUtils.deleteFiles(QWUpgradeHelper.upgradeDirObj);
  }

  /**
   * Remove the upgrade directory after the current thread has
   * completed.
   */
  private void removeUpgradeDirectoryLater()
  {
    // The calling thread is either the downloader thread or the Swing thread, so the deletion runs
    // on a new thread and does not block that caller.
    new Thread("removeUpgradeDirectoryLater")
    {
      public void run()
      {
        try
        {
          // The half-second delay lets the caller finish first; an interrupt just ends the wait
          // early and deletion still happens.
          Thread.sleep(500);
        }
        catch(InterruptedException ex)  {};
        removeUpgradeDirectory();
      }
    }.start();
  }

  /**
   * Perform the necessary steps to download and perform the upgrade.
   */
  private void doUpgrade()
  {
    // The helper jar is tested before anything is downloaded, so a broken helper fails fast and is
    // reported as a failed attempt.
    if(!testUpgradeHelperJar())
    {
      doUpgradeCompleteCleanup(true);
      return;
    }
    //delete any files in the upgrade directory:
    removeUpgradeDirectory();

    //create download complete callback object to be called in upgrade thread
    final CallBackStringParam callBackObj = new CallBackStringParam()
    {
      /**
       * Method called when download is complete.
       * @param errMsgStr null if download OK; error message if error occurred.
       */
      public void callBackMethod(final String errMsgStr)
      {
        // The callback runs on the downloader's thread when the download ends, whether it
        // succeeded, failed or was cancelled.
        if(errMsgStr == null)       //if download didn't fail then
        {
          logObj.debug("Upgrade download complete");
          // Any error during the download is handled in the else branch; only a clean download
          // gets to ask the user to restart.
          continueUpgrade();
        }
        else       //download failed
        {
          logShowErrorMessage(errMsgStr);  //error message to log and popup
          // Partly downloaded files are removed after a short delay, off the downloader thread.
          removeUpgradeDirectoryLater();  //remove files when complete
          doUpgradeCompleteCleanup(true);  //call cleanup tasks
        }
      }
    };
    //create downloading dialog:
    final ProgressDialog downloadingPopupObj = new ProgressDialog(programFrameObj,
                                       upgradeButtonText,
                                       "Downloading upgrade data...");
    // The progress dialog serves as both the owner of download popups and the source of the
    // progress bar.
    fileDownloaderObj = new FileDownloader(distZipLinkStr,  //URL to download from
                                  QWUpgradeHelper.upgradeDirObj,   //directory to download to
                                  callBackObj,   //callback to call when done
                                  downloadingPopupObj,  //owner to have for popups
                                  downloadingPopupObj.getProgressBarObj());  //progress updating
    //add listener to close dialog so downloading can be cancelled:
    downloadingPopupObj.addCloseListener(new IstiDialogPopup.CloseListener()
    {
      // Closing the progress dialog while the download is still running cancels it.
      public void dialogClosed(Object evtObj)
      {    //dialog closed
        //if download not done then set flag and terminate downloader thread:
        if(!fileDownloaderObj.isDownloadDone())
        {
          // Error popups are turned off first, so the "Download cancelled" message that reaches
          // the callback is only logged.
          showErrorFlag = false;
          fileDownloaderObj.terminateThread("Download cancelled");
        }
      }
    });
    logObj.debug2("QWUpgradeManager:  Starting file-downloader thread (\"" +
                  fileDownloaderObj.getName() + "\")");
    // The method returns once the download thread has started; the rest of the upgrade continues
    // through the callback.
    fileDownloaderObj.start();
  }

  /**
   * Method called when download is complete to continue with upgrade.
   */
  private void continueUpgrade()
  {
    // The confirmation popup and any program termination are run on the Swing event thread.
    SwingUtilities.invokeLater(new Runnable()     //issue close via Swing
    {
      public void run()
      {
        final String titleStr = "Upgrade Ready";
        final String msgStr = "The new program version is ready to be installed.  " +
             "To do this, the program must be closed and restarted.  " +
             "Do you wish to restart the program and install the new version now?";
        // Because of short-circuit evaluation, the helper is started and files are moved only
        // after the user agrees.
        if(popupYesNoConfirmMessage(msgStr,titleStr) &&
           startUpgradeHelper())
        {     //OK to do upgrade and upgrade-helper started OK
          // Cleanup runs before terminateProgram, so the client is notified while it is still
          // running.
          doUpgradeCompleteCleanup();     //call cleanup tasks
          logObj.debug("Upgrade helper started, terminating program");
          clientObj.terminateProgram(0);
        }
        else        //user not OK with close program or error occurred
        {        //remove files when complete
          // Declining or a failed helper start throws away the downloaded files and reports a
          // failed attempt.
          removeUpgradeDirectoryLater();
          doUpgradeCompleteCleanup(true);  //call cleanup tasks
        }
      }
    });
  }

  /**
   * Perform the necessary steps to show the upgrade website.
   */
  private void showWebsite()
  {
    // The link is copied into a final local so that the deferred Swing task reads a fixed value.
    final String urlStr = distWebSiteLinkStr;      //save URL string to use in Swing thread
    SwingUtilities.invokeLater(new Runnable()    //issue show website via Swing
    {
      /**
       * Asks whether to close the program, shows the upgrade website
       * and then terminates the program if requested.
       */
      public void run()
      {
        final String titleStr = "Upgrade Website";
        final String msgStr = "This program must be closed before installing a new version.  " +
                              "Do you wish to close the program now?";
        String terminateMessage;
        // The question is asked before the browser opens, but the website is shown whatever the
        // answer.
        if(popupYesNoConfirmMessage(msgStr,titleStr))
        {
          terminateMessage = "Upgrade manager terminating program";
        }
        else
        {
          terminateMessage = null;
        }
        //show upgrade website URL:
        launchBrowserObj.showURL(urlStr);
        //test for terminate or not:
        if(terminateMessage != null)
        {
          // The program is terminated only after the browser launch has been requested, and only
          // if the user answered yes.
          logObj.debug(terminateMessage);
          clientObj.terminateProgram(0);
        }
      }
    });
  }

  /**
   * Pops up a dialog with yes or no buttons.
   * @param msgStr Message to be displayed in dialog.
   * @param titleStr Title for dialog.
   * @return True if 'yes' button chosen, false if any other button chosen.
   */
  private boolean popupYesNoConfirmMessage(String msgStr, String titleStr) {
    // Any result other than YES_OPTION, including closing the dialog, counts as "no".
    int retVal = QWClient.popupYesNoConfirmMessage(msgStr, titleStr, false);
    if(retVal == JOptionPane.YES_OPTION) {
      return true;
    }
    return false;
  }

  /**
   * Pops up the dialog box that displays the upgrade information to the user.
   * @return the descriptive text of the option the user selected.
   */
  private String showDialogPopup() {
    // MultiLineJLabel shows the server's message over several lines if it contains more than one.
    final Component msgObj = new MultiLineJLabel(displayMessageStr);
    final String titleStr = "Upgrade Information";
    final int optionType = JOptionPane.DEFAULT_OPTION;
    final int msgType = JOptionPane.PLAIN_MESSAGE;
    final Object[] optionsArr = dialogOptionsVector.toArray(); //array of obj choices
    final int initValIdx = 0;                    //init val select
    final boolean modalFlag = false;
    final boolean createButtonFlag = false;
    // The lock is held only for setting the reference, not while the popup is shown, so
    // requestDialogFocus on another thread is never blocked by the open dialog.
    synchronized(upgrdInfoPopupSyncObj)
    {     //only allow reference access to upgrade popup object
      upgradeInfoPopupObj = new IstiDialogPopup(programFrameObj,msgObj,
                            "Upgrade Information",optionType,
                            optionsArr,initValIdx,false,modalFlag,msgType);
    }
    upgradeInfoPopupObj.setRepackNeededFlag(true);
    // The returned index selects an entry in dialogOptionsVector, which has the same order as the
    // buttons.
    final int retIdx = upgradeInfoPopupObj.showAndReturnIndex();   //show popup and get index
    synchronized(upgrdInfoPopupSyncObj)
    {      //only allow reference access to upgrade popup object
      upgradeInfoPopupObj = null;        //clear reference to object
    }
    final String retText;
    // An index outside the option list, such as one from closing the dialog, maps to an empty
    // string, which run treats like "Close".
    if(retIdx != -1 && retIdx >= 0 && retIdx < dialogOptionsVector.size()) {
      retText = dialogOptionsVector.get(retIdx).toString();  //get selected item text
    } else {
      retText = "";
    }
    return retText;
  }

  /**
   * Performs cleanup tasks after the upgrade is completed.
   * @param attemptFailedFlag true if upgrade attempted and failed.
   */
  private void doUpgradeCompleteCleanup(boolean attemptFailedFlag)
  {
    // Every outcome reports back through the client with the original XML and the not-connected
    // flag; attemptFailedFlag is true only when a chosen upgrade did not complete.
    clientObj.doUpgradeCompleteCleanup(xmlUpgradeInfoStr,
                                                    notConnectedFlag,
                                                    attemptFailedFlag);
  }

  /**
   * Performs cleanup tasks after the upgrade is completed.
   */
  private void doUpgradeCompleteCleanup()
  {
    doUpgradeCompleteCleanup(false);
  }
}
