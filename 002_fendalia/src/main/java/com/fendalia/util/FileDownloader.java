/*
 * Runs one download on its own thread: run() shows the dialog, derives the output file name from
 * the URL path, copies the connection's stream into the output directory while posting percentage
 * updates to the progress bar, optionally extracts a ".zip" file, and then closes the dialog and
 * calls the call-back. terminateThread() may be called from any other thread; it records the
 * message, terminates the thread and closes the input stream so that a blocked read ends. The
 * volatile fields carry this state between the two threads, and the Swing calls are queued with
 * invokeLater so that they run on the event thread in the order they were made.
 */
package com.fendalia.util;

import com.fendalia.util.gui.IstiDialogPopup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipFile;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Class FileDownloader is a thread that downloads a URL into a directory
 * (keeping the file name from the URL), showing the progress in a
 * progress dialog.  When done it closes the dialog and calls the
 * call-back object with null on success or with an error message on
 * failure or cancel.
 */
public class FileDownloader extends IstiThread
{
    private final String urlStr;
    private final File outDirObj;
    private final IstiDialogPopup dialogObj;
    private final JProgressBar progressBarObj;
    private final boolean unzipFlag;
    /**
     * Volatile because it may be replaced through setCallBackObj() while run() is executing; run()
     * reads it once at the end.
     */
    private volatile CallBackStringParam callBackObj;
    /**
     * Set by run() once the connection's stream is open, so that terminateThread() on another
     * thread can close it.
     */
    private volatile InputStream inStm = null;
    private volatile boolean downloadDoneFlag = false;
    /**
     * Left null on failure or cancel, so non-null means the file was fully written and any
     * extraction succeeded.
     */
    private volatile File outputFileObj = null;
    private volatile String terminateMsgStr = null;
    /**
     * Used only on the downloader thread, to skip progress updates that would not change the shown
     * percentage.
     */
    private int lastPercentVal = -1;

    /**
     * Creates a downloader; a downloaded ".zip" file is also extracted into
     * the output directory.
     * @param urlStr the URL to download from (a file path is also accepted).
     * @param outDirObj the directory to download into (created if needed).
     * @param callBackObj the call-back object told when done, or null.
     * @param dialogObj the progress dialog (shown while downloading and
     * closed when done), or null.
     * @param progressBarObj the progress bar to update, or null.
     */
    public FileDownloader(String urlStr, File outDirObj,
                          CallBackStringParam callBackObj,
                          IstiDialogPopup dialogObj, JProgressBar progressBarObj)
    {
        this(urlStr,outDirObj,callBackObj,dialogObj,progressBarObj,true);
    }

    /**
     * Creates a downloader.
     * @param urlStr the URL to download from (a file path is also accepted).
     * @param outDirObj the directory to download into (created if needed).
     * @param callBackObj the call-back object told when done, or null
     * (may be set later with 'setCallBackObj()').
     * @param dialogObj the progress dialog (shown while downloading and
     * closed when done), or null.
     * @param progressBarObj the progress bar to update, or null.
     * @param unzipFlag true to extract a downloaded ".zip" file into the
     * output directory (the zip file is kept).
     */
    public FileDownloader(String urlStr, File outDirObj,
                          CallBackStringParam callBackObj,
                          IstiDialogPopup dialogObj, JProgressBar progressBarObj,
                          boolean unzipFlag)
    {
        // nextThreadNum() supplies a number that is added to the thread name.
        super("FileDownloader-" + nextThreadNum());
        this.urlStr = urlStr;
        this.outDirObj = outDirObj;
        this.callBackObj = callBackObj;
        this.dialogObj = dialogObj;
        this.progressBarObj = progressBarObj;
        this.unzipFlag = unzipFlag;
    }

    /**
     * Sets the call-back object told when the download is done.
     * @param callBackObj the call-back object.
     */
    public void setCallBackObj(CallBackStringParam callBackObj)
    {
        this.callBackObj = callBackObj;
    }

    /**
     * Returns true once the download has ended (successfully or not).
     * @return true once the download has ended.
     */
    public boolean isDownloadDone()
    {
        return downloadDoneFlag;
    }

    /**
     * Returns the downloaded file.
     * @return the downloaded file, or null if the download has not
     * completed successfully.
     */
    public File getOutputFileObj()
    {
        return outputFileObj;
    }

    /**
     * Requests the focus for the progress dialog.
     */
    public void requestDialogFocus()
    {
        if(dialogObj != null)
            dialogObj.requestFocus();
    }

    /**
     * Cancels the download; the call-back object gets the message.
     * @param msgStr the message for the call-back object.
     */
    public void terminateThread(String msgStr)
    {
        // The message is stored before terminate() so that run() finds it set once it sees the
        // thread as terminated.
        terminateMsgStr = msgStr;
        terminate();
        // Read into a local because run() may replace inStm at any time; null means the connection
        // is not yet open, and then the read loop's isTerminated() check ends the copy instead.
        final InputStream stmObj = inStm;
        if(stmObj != null)
        {   //close the stream to end a blocked read
            try
            {
                stmObj.close();
            }
            catch(IOException ex)
            {
            }
        }
    }

    /**
     * Runs the download.
     */
    public void run()
    {
        String errMsgStr = null;
        // Queued with invokeLater, so the show runs on the event thread and is ordered before the
        // close queued at the end.
        if(dialogObj != null)
            dialogObj.setVisibleViaInvokeLater(true);
        File fileObj = null;
        try
        {
            // The result of mkdirs() is ignored; if the directory could not be made, the
            // FileOutputStream below throws and the error message is reported.
            outDirObj.mkdirs();
            final URL urlObj = FileUtils.getURL(urlStr);
            // The name is the last part of the URL path; a path such as "/" gives an empty name,
            // which is replaced by "download.dat".
            String nameStr = new File(urlObj.getPath()).getName();
            if(nameStr.length() <= 0)
                nameStr = "download.dat";
            fileObj = new File(outDirObj,nameStr);
            final URLConnection connObj = urlObj.openConnection();
            // getContentLengthLong() returns -1 when the server gives no length, which makes
            // updateProgress show an indeterminate bar.
            final long totalLen = connObj.getContentLengthLong();
            updateProgress(0,totalLen);
            final OutputStream outStm = new BufferedOutputStream(
                                               new FileOutputStream(fileObj));
            try
            {
                // Stored in the field before the first read, so terminateThread() can close it to
                // wake a blocked read.
                inStm = connObj.getInputStream();
                final byte[] buff = new byte[8192];
                long count = 0;
                int len;
                // The loop ends at end of stream (read returns -1) or on cancel; a read
                // interrupted by the stream being closed throws and goes to the catch below.
                while(!isTerminated() && (len=inStm.read(buff)) >= 0)
                {
                    outStm.write(buff,0,len);
                    count += len;
                    updateProgress(count,totalLen);
                }
            }
            finally
            {
                // Both streams are closed even when a read or write fails; inStm is null if
                // getInputStream() itself threw.
                outStm.close();
                if(inStm != null)
                    inStm.close();
            }
            // A cancel that arrives during the copy skips both the extraction and the success
            // result.
            if(!isTerminated())
            {
                // The zip file stays in the output directory after its contents are extracted; the
                // ZipFile is closed even if the extraction fails.
                if(unzipFlag && ZipFileUtils.hasZipExtension(nameStr))
                {   //extract the zip file into the output directory
                    final ZipFile zipFileObj = ZipFileUtils.openZipFile(fileObj);
                    try
                    {
                        ZipFileUtils.unzipZipFile(zipFileObj,outDirObj,true);
                    }
                    finally
                    {
                        zipFileObj.close();
                    }
                }
                outputFileObj = fileObj;
            }
        }
        catch(Exception ex)
        {
            // An exception caused by cancelling (such as the stream being closed) is not reported
            // as an error; the cancel message set below is used instead.
            if(!isTerminated())
                errMsgStr = "Error downloading \"" + urlStr + "\":  " + ex;
        }
        // A cancel overrides everything above: the result is cleared and the caller gets
        // terminateMsgStr or "Download cancelled".
        if(isTerminated())
        {   //cancelled
            outputFileObj = null;
            errMsgStr = (terminateMsgStr != null) ? terminateMsgStr :
                                                       "Download cancelled";
        }
        // A file is deleted whenever no success was recorded, which covers a partial copy, a
        // failed extraction and a cancel; if the URL itself failed, fileObj is still null and
        // nothing is deleted.
        if(outputFileObj == null && fileObj != null)
            fileObj.delete();          //remove the partial file
        //set before the dialog closes, so its close listeners do not cancel:
        downloadDoneFlag = true;
        // The close is queued with invokeLater, so it runs after the show queued at the start even
        // if the download ended at once.
        if(dialogObj != null)
        {   //close after the show queued above
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    dialogObj.close();
                }
            });
        }
        // The call-back runs on this downloader thread, not on the Swing event thread, with null
        // for success or the error or cancel message.
        final CallBackStringParam cbObj = callBackObj;
        if(cbObj != null)
            cbObj.callBackMethod(errMsgStr);
    }

    /**
     * Updates the progress bar with the percentage done.
     * @param count the number of bytes read.
     * @param totalLen the total number of bytes, or -1 if not known.
     */
    private void updateProgress(long count, long totalLen)
    {
        // Without a progress bar, no percentage is computed and no Swing task is queued.
        if(progressBarObj == null)
            return;
        // For example, 4096 bytes of 10000 gives 409600/10000 = 40; an unknown or zero length
        // gives -1.
        final int percentVal = (totalLen > 0) ? (int)(count*100/totalLen) : -1;
        // A repeat of the last percentage is skipped so that a Swing task is queued at most once
        // per percent; the first call (count zero) always goes through, which sets the bar's
        // starting state.
        if(percentVal == lastPercentVal && count > 0)
            return;
        lastPercentVal = percentVal;
        // percentVal is a final local, so the queued task uses the value from this call even if
        // later calls change lastPercentVal.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // An unknown length (-1) switches the bar to indeterminate and leaves its value
                // alone; otherwise the range is set to 0 to 100 on every update.
                progressBarObj.setIndeterminate(percentVal < 0);
                if(percentVal >= 0)
                {
                    progressBarObj.setMinimum(0);
                    progressBarObj.setMaximum(100);
                    progressBarObj.setValue(percentVal);
                }
            }
        });
    }
}
