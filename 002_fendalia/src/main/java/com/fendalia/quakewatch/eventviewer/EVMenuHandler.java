package com.fendalia.quakewatch.eventviewer;

import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuHandler;

import java.awt.AWTEvent;

/**
 * Class EVMenuHandler is used to intercept and process all GUI menu events
 * for the class 'QWEventViewer'.
 */
public class EVMenuHandler extends IstiMenuHandler
{
  private final QWEventViewer parentObj;

  /**
   * Creates a GUI menu handler object.
   * @param parentObj the parent object.
   */
  public EVMenuHandler(QWEventViewer parentObj)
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
    // Names that no branch matches are ignored. This handler opens the about dialog for
    // "ShowAbout", not "About", so the menu definitions must use that exact name.
    if(nameStr.equals("Exit"))            //if exit menu item then exit
      parentObj.terminateProgram(0);
    else if(nameStr.equals("Settings"))   //if settings menu then show dialog
      parentObj.showSettingsDialog();
    else if(nameStr.equals("LaunchQWClient"))
      parentObj.launchQWClient();
    else if(nameStr.equals("Reconnect"))
      parentObj.reinitConnection();
    else if(nameStr.equals("ConnStatus"))
      parentObj.userRequestShowConnStatusPopupDialog();
    else if(nameStr.equals("ShowAbout"))
      parentObj.showHelpAboutDialog();
    else if(ViewHTMLPanelHandler.isShowFileMenuName(nameStr))
      parentObj.showFileDialog(nameStr,displayText);
  }
}
