/*
 * Displays HTML in a JEditorPane and keeps its own page history as a list of URLs with an index to
 * the current one. setPage starts a fresh history, doSetPage and followed links extend it, and
 * Back and Forward move the index through showHistoryPage. All of them load through loadPage,
 * which writes an error page instead of throwing, and they change the history only after a
 * successful load. showInDialog creates one JDialog on first use and reuses it, and the panel's
 * visibility tracks that dialog so callers can test whether it is still shown.
 */
package com.fendalia.util.gui;

import com.fendalia.util.CallBackStringFlag;
import com.fendalia.util.LaunchBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Panel showing HTML pages, with optional "Back"/"Forward" and "Close"
 * buttons, that can show itself in a dialog.  An activated hyperlink is
 * first offered to the call-back object (if given); if there is no
 * call-back object, links to local files are shown in the panel and other
 * links are shown in the web browser (if a browser launcher is given;
 * otherwise they are shown in the panel).  The panel's visibility follows
 * its dialog: it is not visible after the dialog was closed.
 */
public class ViewHTMLPanel extends JPanel
{
    private final JEditorPane editorPaneObj = new JEditorPane();
    private final LaunchBrowser launchBrowserObj;
    private final CallBackStringFlag linkCallBackObj;
    /**
     * URLs of pages shown, in order; historyIndex is the position of the current page, or -1 while
     * the history is empty.
     */
    private final Vector historyVec = new Vector();
    private int historyIndex = -1;
    private final JButton backButton = new JButton("Back");
    private final JButton forwardButton = new JButton("Forward");
    private final JButton closeButton = new JButton("Close");
    /**
     * Created by the first showInDialog call and kept afterwards, even after it is disposed.
     */
    private JDialog dialogObj = null;

    /**
     * Creates an HTML-viewing panel.
     * @param urlObj the page to show first (null for none).
     * @param width the preferred width of the panel, in pixels.
     * @param height the preferred height of the panel, in pixels.
     * @param launchBrowserObj the browser launcher for links to remote
     * pages (null to show them in the panel).
     * @param navButtonsFlag true to show "Back" and "Forward" buttons.
     * @param editableFlag true to make the page text editable (links
     * work only when not editable).
     * @param linkCallBackObj the call-back object offered each activated
     * link; it returns true if it handled the link (null for none).
     * @param closeButtonFlag true to show a "Close" button.
     */
    public ViewHTMLPanel(URL urlObj, int width, int height,
                      LaunchBrowser launchBrowserObj, boolean navButtonsFlag,
                      boolean editableFlag, CallBackStringFlag linkCallBackObj,
                                                      boolean closeButtonFlag)
    {
        super(new BorderLayout());
        this.launchBrowserObj = launchBrowserObj;
        this.linkCallBackObj = linkCallBackObj;
        editorPaneObj.setContentType("text/html");
        editorPaneObj.setEditable(editableFlag);
        editorPaneObj.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent evtObj)
            {
                // Only activation, a click, is handled; entering and leaving a link also fire
                // events, which are ignored.
                if(evtObj.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    processLink(evtObj);
            }
        });
        add(new JScrollPane(editorPaneObj),BorderLayout.CENTER);
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        if(navButtonsFlag)
        {
            buttonsPanel.add(backButton);
            buttonsPanel.add(forwardButton);
            backButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evtObj)
                {
                    showHistoryPage(historyIndex-1);
                }
            });
            forwardButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evtObj)
                {
                    showHistoryPage(historyIndex+1);
                }
            });
        }
        if(closeButtonFlag)
        {
            buttonsPanel.add(closeButton);
            closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evtObj)
                {
                    closeDialog();
                }
            });
        }
        if(buttonsPanel.getComponentCount() > 0)
            add(buttonsPanel,BorderLayout.SOUTH);
        setPreferredSize(new Dimension(width,height));
        // With the history empty, index -1 disables both Back, which needs an index above 0, and
        // Forward, which needs an index below size - 1, here below -1.
        updateButtons();
        if(urlObj != null)
            setPage(urlObj);
    }

    /**
     * Handles an activated hyperlink.
     * @param evtObj the hyperlink event.
     */
    private void processLink(HyperlinkEvent evtObj)
    {
        final URL urlObj = evtObj.getURL();
        // When the link's target gave no URL, the raw link text from the description is passed on
        // instead.
        final String urlStr = (urlObj != null) ? urlObj.toString() :
                                                       evtObj.getDescription();
        if(linkCallBackObj != null)
        {   //offer the link to the call-back object
            // With a call-back object, every link goes to it and the panel never loads the page
            // itself, even a local one; a refused link only beeps.
            if(!linkCallBackObj.callBackFlagMethod(urlStr))
                Toolkit.getDefaultToolkit().beep();      //link refused
            return;
        }
        // Without a call-back, a link with no URL cannot be loaded and is ignored.
        if(urlObj == null)
            return;
        final String protocolStr = urlObj.getProtocol();
        // file and jar links are local pages, including pages packed in a jar, and load in the
        // panel; other protocols go to the browser when a launcher exists. Links opened in the
        // browser are not added to the history.
        if(launchBrowserObj != null && !protocolStr.equalsIgnoreCase("file") &&
                                           !protocolStr.equalsIgnoreCase("jar"))
        {   //remote link; show in the web browser
            launchBrowserObj.showURL(urlStr);
        }
        else
            doSetPage(urlObj);
    }

    /**
     * Shows the given page as the start of a new page history.
     * @param urlObj the page to show.
     * @return true if the page was loaded; false if not (or if null).
     */
    public boolean setPage(URL urlObj)
    {
        if(urlObj == null)
            return false;
        // The history is cleared before loading, so it stays empty if this first page fails to
        // load.
        historyVec.clear();
        historyIndex = -1;
        return doSetPage(urlObj);
    }

    /**
     * Shows the given page and adds it to the page history.
     * @param urlObj the page to show.
     * @return true if the page was loaded; false if not.
     */
    public boolean doSetPage(URL urlObj)
    {
        // A failed load leaves the history and index as they were, and the pane shows the error
        // text from loadPage.
        if(!loadPage(urlObj))
            return false;
        // Example: with history A, B, C and the index at 0 after going back twice, opening D
        // removes C and B and gives A, D with the index at 1, so Forward is disabled.
        while(historyVec.size() > historyIndex+1)   //drop "forward" pages
            historyVec.remove(historyVec.size()-1);
        historyVec.add(urlObj);
        historyIndex = historyVec.size() - 1;
        updateButtons();
        return true;
    }

    /**
     * Shows a page of the page history.
     * @param index the index of the page in the history.
     */
    private void showHistoryPage(int index)
    {
        // Out-of-range indexes are ignored, and a page that fails to load leaves the index where
        // it was.
        if(index >= 0 && index < historyVec.size() &&
                                     loadPage((URL)historyVec.get(index)))
        {
            historyIndex = index;
            updateButtons();
        }
    }

    /**
     * Loads the given page into the editor pane.
     * @param urlObj the page to show.
     * @return true if the page was loaded; false if not.
     */
    private boolean loadPage(URL urlObj)
    {
        try
        {
            editorPaneObj.setPage(urlObj);
            return true;
        }
        catch(Exception ex)
        {
            // setPage may switch the pane's content type to match the loaded document, so it is
            // set back to HTML before the message is written.
            editorPaneObj.setContentType("text/html");
            editorPaneObj.setText("<html><body>Unable to show \"" + urlObj +
                                                  "\":  " + ex + "</body></html>");
            return false;
        }
    }

    /**
     * Enables the "Back" and "Forward" buttons according to the history.
     */
    private void updateButtons()
    {
        backButton.setEnabled(historyIndex > 0);
        forwardButton.setEnabled(historyIndex < historyVec.size()-1);
    }

    /**
     * Shows the panel in a dialog.
     * @param parentComp the parent component (may be null).
     * @param titleStr the dialog title.
     * @param modalFlag true for a modal dialog.
     */
    public void showInDialog(Component parentComp, String titleStr,
                                                            boolean modalFlag)
    {
        if(dialogObj == null)
        {
            // The owner is the parent itself when it is a window, otherwise the window holding it,
            // or none for a null parent.
            final Window ownerObj = (parentComp instanceof Window) ?
                      (Window)parentComp : ((parentComp != null) ?
                     SwingUtilities.getWindowAncestor(parentComp) : null);
            dialogObj = new JDialog(ownerObj);
            dialogObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialogObj.getContentPane().add(this);
            // windowClosed runs after the dialog is disposed, whether through its close box or
            // closeDialog, and then marks the panel not visible.
            dialogObj.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent evtObj)
                {
                    if(!dialogObj.isDisplayable())
                        ViewHTMLPanel.this.setVisible(false);
                }
            });
            dialogObj.pack();
            dialogObj.setLocationRelativeTo(parentComp);
        }
        dialogObj.setTitle(titleStr);
        dialogObj.setModal(modalFlag);
        // The panel is made visible again before the dialog opens, since closing hid it; with a
        // modal dialog the next call blocks until the dialog closes.
        setVisible(true);
        dialogObj.setVisible(true);
    }

    /**
     * Closes the dialog showing the panel (if any).
     */
    public void closeDialog()
    {
        // Disposing also fires windowClosed; the dialog stays in dialogObj, so showInDialog can
        // show it again.
        setVisible(false);
        if(dialogObj != null)
        {
            dialogObj.setVisible(false);
            dialogObj.dispose();
        }
    }

    /**
     * Brings the dialog showing the panel to the front and requests the
     * focus.
     */
    public void requestFocus()
    {
        // The dialog is raised first so the focus request is made in a window at the front.
        if(dialogObj != null)
            dialogObj.toFront();
        super.requestFocus();
    }
}
