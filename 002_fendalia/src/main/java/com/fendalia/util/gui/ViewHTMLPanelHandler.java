/*
 * Maps file names from menu items to document viewer dialogs. 'isShowFileMenuName()' decides by
 * extension whether a name is one to show. 'showFileDialog()' finds the file through
 * 'FileUtils.fileMultiOpenInputURL()', adds an optional anchor and shows the result in a
 * 'ViewHTMLPanel' dialog. Panels are kept in 'panelsTable' keyed by the file name exactly as
 * passed, so a repeat request while that dialog is visible reuses it. Errors are reported through
 * 'dialogUtilObj' rather than thrown.
 */
package com.fendalia.util.gui;

import com.fendalia.util.FileUtils;
import com.fendalia.util.LaunchBrowser;

import java.awt.Component;
import java.net.URL;
import java.util.Hashtable;

/**
 * Shows local document files (HTML or text) in 'ViewHTMLPanel' dialogs,
 * one dialog per file; links to remote pages are shown in the web
 * browser.
 */
public class ViewHTMLPanelHandler
{
    /** Preferred width of the dialogs, in pixels. */
    private static final int PANEL_WIDTH = 700;
    /** Preferred height of the dialogs, in pixels. */
    private static final int PANEL_HEIGHT = 600;
    /** Extensions of file names that are shown by this handler. */
    private static final String[] FILE_EXTS_ARR = { ".html", ".htm", ".txt" };
    private final IstiDialogUtil dialogUtilObj;
    private final LaunchBrowser launchBrowserObj;
    /**
     * Panels created by 'showFileDialog()', keyed by the unmodified file-name string; each name
     * maps to at most one panel, and an entry is replaced when its dialog is no longer visible and
     * the file is opened again.
     */
    private final Hashtable panelsTable = new Hashtable();

    /**
     * Creates a handler.
     * @param dialogUtilObj the dialog utility used for error messages.
     * @param launchBrowserObj the browser launcher for remote links (may
     * be null).
     */
    public ViewHTMLPanelHandler(IstiDialogUtil dialogUtilObj,
                                              LaunchBrowser launchBrowserObj)
    {
        this.dialogUtilObj = dialogUtilObj;
        this.launchBrowserObj = launchBrowserObj;
    }

    /**
     * Returns true if the menu-item name is the name of a file to show
     * (it ends with ".html", ".htm" or ".txt").
     * @param nameStr the menu-item name.
     * @return true if the name is the name of a file to show.
     */
    public static boolean isShowFileMenuName(String nameStr)
    {
        if(nameStr == null)
            return false;
        // Trimming and lower-casing first lets " Help.HTML " match ".html"; the extension must end
        // the name, so "notes.txt.bak" gives false.
        final String str = nameStr.trim().toLowerCase();
        for(int i=0; i<FILE_EXTS_ARR.length; ++i)
        {
            if(str.endsWith(FILE_EXTS_ARR[i]))
                return true;
        }
        return false;
    }

    /**
     * Shows the file in a dialog (or brings its dialog to the front).
     * @param fileNameStr the name of the file (found as a file, a
     * class-path resource or a URL).
     * @param titleStr the dialog title.
     * @param parentComp the parent component (may be null).
     */
    public void showFileDialog(String fileNameStr, String titleStr,
                                                         Component parentComp)
    {
        showFileDialog(fileNameStr,titleStr,parentComp,null);
    }

    /**
     * Shows the file in a dialog (or brings its dialog to the front),
     * scrolled to the anchor named after the given tab.
     * @param fileNameStr the name of the file (found as a file, a
     * class-path resource or a URL).
     * @param titleStr the dialog title.
     * @param parentComp the parent component (may be null).
     * @param tabNameStr the name of the anchor to show (null for the top
     * of the file).
     */
    public void showFileDialog(String fileNameStr, String titleStr,
                                   Component parentComp, String tabNameStr)
    {
        URL urlObj = FileUtils.fileMultiOpenInputURL(fileNameStr);
        if(urlObj == null)
        {
            dialogUtilObj.popupErrorMessage("Unable to find file \"" +
                                            fileNameStr + "\"",titleStr,false);
            return;
        }
        // An empty tab name is treated like null here, so no anchor is added. The anchor is
        // resolved against the found URL, so "file:/doc/help.html" with tab "Maps" becomes
        // "file:/doc/help.html#Maps"; if that fails, the plain URL is kept.
        if(tabNameStr != null && tabNameStr.length() > 0)
        {
            try
            {
                urlObj = new URL(urlObj,"#" + tabNameStr);
            }
            catch(Exception ex)
            {   //leave URL without anchor
            }
        }
        ViewHTMLPanel panelObj = (ViewHTMLPanel)panelsTable.get(fileNameStr);
        // A panel whose dialog was closed falls through and is replaced by a new panel below.
        if(panelObj != null && panelObj.isVisible())
        {   //dialog is showing; show anchor and bring to front
            // Only a non-null tab name reloads the page, so a repeat call without a tab keeps the
            // current scroll position.
            if(tabNameStr != null)
                panelObj.setPage(urlObj);
            panelObj.requestFocus();
            return;
        }
        panelObj = new ViewHTMLPanel(null,PANEL_WIDTH,PANEL_HEIGHT,
                                    launchBrowserObj,true,false,null,true);
        if(!panelObj.setPage(urlObj))
        {
            dialogUtilObj.popupErrorMessage("Unable to show file \"" +
                                            fileNameStr + "\"",titleStr,false);
            return;
        }
        // The panel is stored only after 'setPage()' succeeds, so a file that could not be shown
        // is tried again in full on the next call.
        panelsTable.put(fileNameStr,panelObj);
        panelObj.showInDialog(parentComp,titleStr,false);
    }
}
