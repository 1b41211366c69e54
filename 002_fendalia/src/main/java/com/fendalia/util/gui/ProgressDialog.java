/*
 * Builds a dialog whose content is a panel with an optional message label above a progress bar
 * running from 0 to 100. That panel, the title, the optional button text and the modal flag go to
 * the IstiDialogPopup constructor. The public constructors chain to a private one so the same bar
 * can be both placed in the panel and kept in a final field. Callers update progress through
 * getProgressBarObj.
 */
package com.fendalia.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Non-modal dialog showing a message and a progress bar, with an optional
 * button that closes the dialog (which calls the close listeners, for
 * instance to cancel a download).
 */
public class ProgressDialog extends IstiDialogPopup
{
    private final JProgressBar progressBarObj;

    /**
     * Creates a non-modal progress dialog without a button.
     * @param parentComp the parent component (may be null).
     * @param titleStr the dialog title.
     * @param msgStr the message shown above the progress bar.
     */
    public ProgressDialog(Component parentComp, String titleStr, String msgStr)
    {
        this(parentComp,titleStr,msgStr,null,false);
    }

    /**
     * Creates a progress dialog.
     * @param parentComp the parent component (may be null).
     * @param titleStr the dialog title.
     * @param msgStr the message shown above the progress bar.
     * @param buttonStr the text of the button that closes the dialog, or
     * null for no button.
     * @param modalFlag true for a modal dialog.
     */
    public ProgressDialog(Component parentComp, String titleStr, String msgStr,
                                          String buttonStr, boolean modalFlag)
    {
        // The bar is created here in the chained call because a constructor cannot make a local
        // value before calling this or super; its 0 to 100 range makes the value a percentage.
        this(parentComp,titleStr,msgStr,buttonStr,modalFlag,new JProgressBar(0,100));
    }

    /**
     * Creates a progress dialog using the given progress bar.
     * @param parentComp the parent component (may be null).
     * @param titleStr the dialog title.
     * @param msgStr the message shown above the progress bar.
     * @param buttonStr the text of the button that closes the dialog, or
     * null for no button.
     * @param modalFlag true for a modal dialog.
     * @param progressBarObj the progress bar to show.
     */
    private ProgressDialog(Component parentComp, String titleStr, String msgStr,
              String buttonStr, boolean modalFlag, JProgressBar progressBarObj)
    {
        // createPanel is static because it runs inside the super call, before any field of this
        // object is set.
        super(parentComp,createPanel(msgStr,progressBarObj),titleStr,
                                                        buttonStr,modalFlag);
        this.progressBarObj = progressBarObj;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Creates the panel holding the message and the progress bar.
     * @param msgStr the message.
     * @param progressBarObj the progress bar.
     * @return the panel.
     */
    private static JPanel createPanel(String msgStr, JProgressBar progressBarObj)
    {
        final JPanel panelObj = new JPanel(new BorderLayout(0,8));
        panelObj.setOpaque(false);
        // A null message leaves the north area empty, so the bar alone fills the panel.
        if(msgStr != null)
            panelObj.add(new JLabel(msgStr),BorderLayout.NORTH);
        // With the string painted, the bar also shows its percent done as text, for example 45%
        // for a value of 45.
        progressBarObj.setStringPainted(true);
        panelObj.add(progressBarObj,BorderLayout.CENTER);
        return panelObj;
    }

    /**
     * Returns the progress bar of the dialog.
     * @return the 'JProgressBar' object.
     */
    public JProgressBar getProgressBarObj()
    {
        return progressBarObj;
    }
}
