/*
 * Puts a given HelpAboutPanel into a popup titled "About " plus the program name, with a single
 * "OK" button; the false argument gives the non-modal form that the constructor's doc describes.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.util.gui.IstiDialogPopup;

import javax.swing.JFrame;

/**
 * Class HelpAboutDialog is a program's "About" dialog:  a 'HelpAboutPanel'
 * with an "OK" button.
 */
public class HelpAboutDialog extends IstiDialogPopup
{
    /**
     * Creates the dialog (not modal).
     * @param parentFrame the parent frame.
     * @param helpAboutPanel the panel to show.
     * @param programNameStr the program name (the title is "About" and the
     * name).
     */
    public HelpAboutDialog(JFrame parentFrame, HelpAboutPanel helpAboutPanel,
                                                         String programNameStr)
    {
        super(parentFrame,helpAboutPanel,"About " + programNameStr,"OK",false);
    }
}
