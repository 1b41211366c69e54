/*
 * Shows a non-modal popup with a fixed message above a progress bar that paints its own text, plus
 * a "Hide" button. The public constructor creates the bar and passes it to a private constructor,
 * which builds the panel around it for the superclass and also stores it in a field. Callers then
 * update progress through getProgressBarObj.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Class ReceivingDialogPopup is the popup shown while the messages
 * requested from the server at start-up are processed:  a message and a
 * progress bar, with a button that hides the popup.
 */
public class ReceivingDialogPopup extends IstiDialogPopup
{
    /** Text of the popup's button. */
    public static final String BUTTON_STR = "Hide";
    /** Title of the popup. */
    public static final String TITLE_STR = "Receiving";
    /** Message of the popup. */
    public static final String MESSAGE_STR = "Receiving initial messages from server...";

    /**
     * The same bar that sits in the panel passed to super, so changes made through the getter show
     * in the popup.
     */
    private final JProgressBar progressBarObj;

    /**
     * Creates the popup (not modal, not shown).
     * @param parentFrame the parent frame.
     */
    public ReceivingDialogPopup(JFrame parentFrame)
    {
        // The bar has to be made before super is called, because the panel handed to super must
        // contain it; the private constructor lets one instance reach both super and the field.
        this(parentFrame,new JProgressBar());
    }

    /**
     * Creates the popup around the given progress bar.
     * @param parentFrame the parent frame.
     * @param progressBarObj the progress bar.
     */
    private ReceivingDialogPopup(JFrame parentFrame, JProgressBar progressBarObj)
    {
        super(parentFrame,createPanel(progressBarObj),TITLE_STR,BUTTON_STR,false);
        this.progressBarObj = progressBarObj;
    }

    /**
     * Returns the panel holding the message and the progress bar.
     * @param progressBarObj the progress bar.
     * @return The panel.
     */
    private static JPanel createPanel(JProgressBar progressBarObj)
    {
        // String painting makes the bar draw its own progress text over the bar.
        progressBarObj.setStringPainted(true);
        final JPanel panelObj = new JPanel(new BorderLayout(0,10));
        panelObj.add(new JLabel(MESSAGE_STR),BorderLayout.NORTH);
        panelObj.add(progressBarObj,BorderLayout.CENTER);
        // BorderLayout(0,10) leaves a 10-pixel gap between the message and the bar, and the empty
        // border adds a 5-pixel margin on every side.
        panelObj.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        return panelObj;
    }

    /**
     * Returns the text of the popup's button.
     * @return The button text.
     */
    public String getButtonString()
    {
        return BUTTON_STR;
    }

    /**
     * Returns the progress bar of the popup.
     * @return The progress bar.
     */
    public JProgressBar getProgressBarObj()
    {
        return progressBarObj;
    }
}
