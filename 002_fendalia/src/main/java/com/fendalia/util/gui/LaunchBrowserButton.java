/*
 * Ties a button to a URL string: the button registers itself as its own action listener, and each
 * press passes the stored link to the LaunchBrowser object's showURL. The link is given at
 * creation through createButton, which also puts it in the tool tip, or changed later through
 * setLinkStr. Nothing is shown while either the link or the launcher is null.
 */
package com.fendalia.util.gui;

import com.fendalia.util.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button that shows its link (URL) in a web browser when pressed.
 */
public class LaunchBrowserButton extends HandJButton implements ActionListener
{
    private final LaunchBrowser launchBrowserObj;
    /**
     * Null until createButton or setLinkStr sets it; while null, a press does nothing.
     */
    private String linkStr = null;

    /**
     * Creates a button.
     * @param textStr the button text.
     * @param launchBrowserObj the browser launcher to use.
     */
    public LaunchBrowserButton(String textStr, LaunchBrowser launchBrowserObj)
    {
        this(textStr,null,launchBrowserObj);
    }

    /**
     * Creates a button.
     * @param textStr the button text.
     * @param iconObj the button icon (may be null).
     * @param launchBrowserObj the browser launcher to use.
     */
    private LaunchBrowserButton(String textStr, Icon iconObj,
                                             LaunchBrowser launchBrowserObj)
    {
        super(textStr,iconObj);
        this.launchBrowserObj = launchBrowserObj;
        // Registering the button as its own listener is what ties presses to actionPerformed;
        // without it the link is never shown.
        addActionListener(this);
    }

    /**
     * Creates a link button.
     * @param textStr the button text.
     * @param iconObj the button icon (may be null).
     * @param launchBrowserObj the browser launcher to use.
     * @param linkStr the URL shown when the button is pressed.
     * @return the button.
     */
    public static JButton createButton(String textStr, Icon iconObj,
                               LaunchBrowser launchBrowserObj, String linkStr)
    {
        final LaunchBrowserButton buttonObj =
                        new LaunchBrowserButton(textStr,iconObj,launchBrowserObj);
        buttonObj.setLinkStr(linkStr);
        // The tool tip is set only here, so a later setLinkStr changes the link opened but leaves
        // the tool tip showing this first URL.
        buttonObj.setToolTipText(linkStr);
        return buttonObj;
    }

    /**
     * Sets the link shown when the button is pressed.
     * @param linkStr the URL string (null for none).
     */
    public void setLinkStr(String linkStr)
    {
        this.linkStr = linkStr;
    }

    /**
     * Returns the link shown when the button is pressed.
     * @return the URL string, or null if none.
     */
    public String getLinkStr()
    {
        return linkStr;
    }

    /**
     * Returns the browser launcher of the button.
     * @return the 'LaunchBrowser' object.
     */
    public LaunchBrowser getLaunchBrowser()
    {
        return launchBrowserObj;
    }

    /**
     * Shows the link in the browser.
     * @param evtObj the action event.
     */
    public void actionPerformed(ActionEvent evtObj)
    {
        // These checks make a press with no link or no launcher a silent no-op instead of a failed
        // call.
        if(linkStr != null && launchBrowserObj != null)
            launchBrowserObj.showURL(linkStr);
    }
}
