package com.fendalia.quakewatch.emailer;

import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuHandler;

import java.awt.AWTEvent;

/**
 * Class EMMenuHandler is used to intercept and process all GUI menu events
 * for the class 'QWEmailer'.
 */
public class EMMenuHandler extends IstiMenuHandler
{
  private final QWEmailer parentObj;

  /**
   * Creates a GUI menu handler object.
   * @param parentObj the parent object.
   */
  public EMMenuHandler(QWEmailer parentObj)
  {
    this.parentObj = parentObj;    //save parent object reference
  }

  /**
   * Processes the menu-item-activation events coming from the GUI.
   * @param nameStr the menu item name string.
   * @param displayText the menu item display text.
   * @param isSelected true if the menu item is selected; false if not.
   * @param evtObj the event object for this item event.
   */
  public void processMenuItemEvent(String nameStr, String displayText,
                                 boolean isSelected, AWTEvent evtObj)
  {
    // The order of checks matters: the alert-recipients list and the mail-server test object each
    // get a chance to claim the name, and when either returns true the empty statement ends the
    // chain. Names that no branch claims are ignored. Note that "About" is the name used for the
    // about dialog here.
    if(nameStr.equals("Exit")) parentObj.terminateProgram(0);
    else if(parentObj.alertRecipientsListObj.processMenuItemEvent(
                                                               nameStr)) ;
    else if(nameStr.equals("Settings"))
      parentObj.settingsDialog.showSettingsDialog();
    else if(nameStr.equals("Reconnect"))
      parentObj.reinitConnection();
    else if(nameStr.equals("ConnStatus"))
      parentObj.userRequestShowConnStatusPopupDialog();
    else if(parentObj.mailServerTestObj.processMenuItemEvent(
                                                             nameStr)) ;
    else if(nameStr.equals("LaunchQWClient"))
      parentObj.launchQWClient();
    else if(nameStr.equals("About"))
      parentObj.showHelpAboutDialog();
    else if(ViewHTMLPanelHandler.isShowFileMenuName(nameStr))
      parentObj.showFileDialog(nameStr,displayText);
  }
}
