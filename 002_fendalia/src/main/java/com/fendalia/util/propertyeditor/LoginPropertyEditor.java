/*
 * Holds a login as one list string made from a user name and a password, and offers a button that
 * opens a small dialog to edit it. showLoginDialog() splits the current text with
 * UtilFns.listStringToVector() and prefills the user name. On OK, it joins the trimmed name and
 * the typed password back into the new value with UtilFns.enumToListString(). A value set this way
 * notifies the editor's property-change listeners.
 */
package com.fendalia.util.propertyeditor;

import com.fendalia.util.UtilFns;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Property editor for a server login.  The value is the list string
 * "username,password" (see 'UtilFns.enumToListString()').  The custom
 * editor is a button that shows a dialog for entering the user name and
 * password.
 */
public class LoginPropertyEditor extends PropertyEditorSupport
{
    /** Parent component for the login dialog. */
    protected final Component parentComp;
    /** The button that shows the login dialog. */
    protected final JButton showDialogButton = new JButton("Login...");

    /**
     * Creates a login property editor.
     * @param parentComp the parent component for the login dialog (such as
     * the program frame), or null.
     */
    public LoginPropertyEditor(Component parentComp)
    {
        this.parentComp = parentComp;
        showDialogButton.setName("ShowDialogButton");
        showDialogButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showLoginDialog();
            }
        });
    }

    /**
     * Sets the value from the given text ("username,password").
     * @param text the text.
     */
    public void setAsText(String text)
    {
        setValue(text);
    }

    /**
     * Returns true (the editor has a custom editor component).
     * @return true.
     */
    public boolean supportsCustomEditor()
    {
        return true;
    }

    /**
     * Returns the button that shows the login dialog.
     * @return the button.
     */
    public Component getCustomEditor()
    {
        return showDialogButton;
    }

    /**
     * Shows the login dialog and sets the value if "OK" is chosen.
     */
    protected void showLoginDialog()
    {
        // With no value, an empty string is split, so the vector is empty and the user field
        // starts blank.
        final Vector vec = UtilFns.listStringToVector(
                                       (getValue() != null) ? getAsText() : "");
        // Only the first list entry, the user name, is put back into the form; 16 is the field's
        // column count.
        final JTextField userField =
                          new JTextField((vec.size() > 0) ? (String)vec.get(0) : "",16);
        // The password field always starts empty, so OK stores whatever is typed now, including an
        // empty password.
        final JPasswordField passwordField = new JPasswordField(16);
        final JPanel panelObj = new JPanel(new GridLayout(2,2,4,4));
        panelObj.add(new JLabel("User name:"));
        panelObj.add(userField);
        panelObj.add(new JLabel("Password:"));
        panelObj.add(passwordField);
        // Only OK changes the value; Cancel or closing the dialog leaves it as it was.
        if(JOptionPane.showConfirmDialog(parentComp,panelObj,"Server Login",
                                      JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE)
                                                             == JOptionPane.OK_OPTION)
        {
            final char[] passwordArr = passwordField.getPassword();
            // The user name is trimmed but the password is taken as typed. A name of " bob " with
            // password "x" becomes the pair "bob" and "x".
            setValue(UtilFns.enumToListString(new Vector(Arrays.asList(new String[] {
                              userField.getText().trim(),new String(passwordArr)})).elements()));
            // The char array from getPassword() is blanked once its contents have been copied into
            // the String.
            Arrays.fill(passwordArr,' ');
        }
    }
}
