/*
 * Shows error and yes/no dialogs over one parent component that is fixed when the object is
 * created. Every error overload passes its message to the three-argument popupErrorMessage,
 * filling in the "Error" title and the modal flag where they are not given. The LogFile variants
 * write the message as a warning first. That method builds an IstiDialogPopup and either waits for
 * the user or shows it and returns at once. The yes/no question goes straight to
 * IstiDialogPopup.showOptionDialog.
 */
package com.fendalia.util.gui;

import com.fendalia.util.LogFile;

import java.awt.Component;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * Pops up error messages and confirmation questions over a parent
 * component.
 */
public class IstiDialogUtil
{
    /** Title used when none is given. */
    private static final String ERROR_TITLE_STR = "Error";
    /**
     * Parent of every dialog this object pops up; it is set once and never changed, so all dialogs
     * from one instance share the same owner.
     */
    private final Component parentComp;

    /**
     * Creates a dialog utility for the given parent component.
     * @param parentComp the parent component for the dialogs (may be null).
     */
    public IstiDialogUtil(Component parentComp)
    {
        this.parentComp = parentComp;
    }

    /**
     * Pops up a modal error message, titled "Error".
     * @param msgStr the message.
     * @return the 'JOptionPane' result ('OK_OPTION' or 'CLOSED_OPTION').
     */
    public int popupErrorMessage(String msgStr)
    {
        return popupErrorMessage(msgStr,ERROR_TITLE_STR,true);
    }

    /**
     * Pops up an error message, titled "Error".
     * @param msgStr the message.
     * @param modalFlag true for a modal dialog, waiting until it is
     * closed; false to return at once.
     * @return the 'JOptionPane' result ('OK_OPTION' or 'CLOSED_OPTION';
     * always 'CLOSED_OPTION' for a non-modal dialog).
     */
    public int popupErrorMessage(String msgStr, boolean modalFlag)
    {
        return popupErrorMessage(msgStr,ERROR_TITLE_STR,modalFlag);
    }

    /**
     * Logs the message as a warning and pops up a modal error message.
     * @param logObj the log file to use (may be null).
     * @param msgStr the message.
     * @return the 'JOptionPane' result ('OK_OPTION' or 'CLOSED_OPTION').
     */
    public int popupErrorMessage(LogFile logObj, String msgStr)
    {
        return popupErrorMessage(logObj,msgStr,true);
    }

    /**
     * Logs the message as a warning and pops up an error message.
     * @param logObj the log file to use (may be null).
     * @param msgStr the message.
     * @param modalFlag true for a modal dialog, waiting until it is
     * closed; false to return at once.
     * @return the 'JOptionPane' result ('OK_OPTION' or 'CLOSED_OPTION';
     * always 'CLOSED_OPTION' for a non-modal dialog).
     */
    public int popupErrorMessage(LogFile logObj, String msgStr, boolean modalFlag)
    {
        // The warning is written before the dialog appears, so with a modal dialog the message is
        // already logged while the call blocks for the user; a null log skips logging and only
        // shows the dialog.
        if(logObj != null)
            logObj.warning(msgStr);
        return popupErrorMessage(msgStr,ERROR_TITLE_STR,modalFlag);
    }

    /**
     * Pops up an error message.
     * @param msgStr the message.
     * @param titleStr the dialog title.
     * @param modalFlag true for a modal dialog, waiting until it is
     * closed; false to return at once.
     * @return the 'JOptionPane' result ('OK_OPTION' or 'CLOSED_OPTION';
     * always 'CLOSED_OPTION' for a non-modal dialog).
     */
    public int popupErrorMessage(String msgStr, String titleStr,
                                                            boolean modalFlag)
    {
        final IstiDialogPopup popupObj = new IstiDialogPopup(parentComp,msgStr,
                          titleStr,JOptionPane.ERROR_MESSAGE,"OK",modalFlag);
        // Closing the window from its frame disposes it instead of hiding it; in the non-modal
        // case this method keeps no reference to the popup once it returns.
        popupObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Only a modal popup can report which button was pressed; for a non-modal one show()
        // returns before any choice is made, so the fixed CLOSED_OPTION is returned whatever the
        // user later does.
        if(modalFlag)
            return popupObj.showAndReturnIndex();
        popupObj.show();
        return JOptionPane.CLOSED_OPTION;
    }

    /**
     * Pops up a question with "Yes" and "No" buttons and waits for the
     * answer.
     * @param msgStr the question.
     * @param titleStr the dialog title.
     * @param modalFlag true for a modal dialog.
     * @return 'JOptionPane.YES_OPTION', 'NO_OPTION' or 'CLOSED_OPTION'.
     */
    public int popupYesNoConfirmMessage(String msgStr, String titleStr,
                                                            boolean modalFlag)
    {
        // Unlike the error popups, this builds no popup object here; it passes the stored parent,
        // the YES_NO_OPTION button set and the caller's modal flag to the static helper.
        return IstiDialogPopup.showOptionDialog(parentComp,msgStr,titleStr,
                                  JOptionPane.YES_NO_OPTION,modalFlag,true);
    }
}
