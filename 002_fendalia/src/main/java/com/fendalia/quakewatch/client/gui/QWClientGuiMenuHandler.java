package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.QWEventJListManager;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.gui.IstiPopupMenu;
import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuHandler;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JList;
import javax.swing.JMenuItem;

/**
 * Menu handler class for Quake client GUI.
 */
public class QWClientGuiMenuHandler extends IstiMenuHandler
{
    private QWClient parentObj;   // Reference to client program
    /**
     * Set by getMsgRecObjForPoint and reset to null at the start of each of its calls.
     */
    private Component invokerCompObj=null;  //component to report products
    private final QWEventJListManager eventListManagerObj;
    
    /**
     * Creates Client GUI menu handler
     * @param qw Client program
     */
    public QWClientGuiMenuHandler(QWClient qw)
    {
      parentObj = qw;
      eventListManagerObj = qw.getEventListManagerObj();
    }
    
    /**
     * For the listed toggle names, returns the config value and also applies it through
     * processMenuItemEvent, so asking for the state brings the display into line with the config.
     * Any other name returns true and changes nothing.
     */
    public boolean isMenuItemSelected(String name, String displayText)
    {
      boolean toggleState;
      //Based on name of menu, gets value
      //and returns value of that setting
      if(name.equals("showNavigatePanel"))
      {
        toggleState = parentObj.cfgObj.showNavigatePanelProp.booleanValue();
      }
      else if(name.equals("showLatLonTracker"))
      {
        toggleState = parentObj.cfgObj.showLatLonTrackerProp.booleanValue();
      }
      else if(name.equals("showMapToolTip"))
      {
        toggleState = parentObj.cfgObj.showMapToolTipProp.booleanValue();
      }
      else if(name.equals("showSettingsSummary"))
      {
        toggleState = parentObj.cfgObj.showSettingsSummaryProp.booleanValue();
      }
      else if(name.equals("showBanner"))
      {
        toggleState = parentObj.cfgObj.showBannerProp.booleanValue();
      }
      else if(name.equals("showLegend"))
      {
        toggleState = parentObj.cfgObj.showLegendProp.booleanValue();
      }
      else if(name.equals("showIntensityLegend"))
      {
        toggleState = parentObj.cfgObj.showIntensityLegendProp.booleanValue();
      }
      else if(name.equals("showClockPanel"))
      {
        toggleState = parentObj.cfgObj.showClockPanelProp.booleanValue();
      }
      else if(name.equals("showRightSidePanels"))
      {
        toggleState = parentObj.cfgObj.showRightSidePanelsProp.booleanValue();
      }
      else if(name.equals("showBottomPanels"))
      {
        toggleState = parentObj.cfgObj.showBottomPanelsProp.booleanValue();
      }
      else
      {
        return true;
      }
      //Sets value of menu item
      processMenuItemEvent(name, displayText, toggleState, null);
      // evtObj was null in the call above; none of these toggle branches read it.
      return toggleState;
    }
    
    public void processMenuItemEvent(String name, String displayText,
        boolean toggleState, AWTEvent evtObj)
    {
      // Exit is checked before the map bean test, so it works even before the map exists.
      if(name.equals("Exit"))  {     // Exit client program
        parentObj.terminateProgram(0);
      }
      else
      {
        // Every other item, including config load/save and help, is ignored until the map bean
        // exists.
        if(parentObj.getMapBeanObj() == null)   // Map bean not initialized;return
          return;
        if(name.equals("ConfigLoad"))
        {      // Load new settings
          parentObj.loadConfig();
        }
        else if(name.equals("ConfigSave"))
        { // Save config to a new file accepted from dialog box
          parentObj.saveConfigToNewFile();
        }
        else if(name.equals("ZoomIn"))    // Zoom in the map
          parentObj.getMapBeanObj().zoomMapBean(-1);
        else if(name.equals("ZoomOut"))   // Zoom out the map
          parentObj.getMapBeanObj().zoomMapBean(1);
        else if(name.equals("ResetView"))
        { // Reset map center and zoom
          parentObj.getMapBeanObj().setResetViewMapCenterScale();
        }
        else if(name.equals("ResetZoom"))
        { // Reset zoom
          parentObj.getMapBeanObj().setZoomScale();
        }
        else if(name.equals("PanNorth"))  // Pan north
          parentObj.getMapBeanObj().panMapBean(0.0F);
        else if(name.equals("PanEast"))   // Pan east
          parentObj.getMapBeanObj().panMapBean(90.0F);
        else if(name.equals("PanSouth"))  // Pan south
          parentObj.getMapBeanObj().panMapBean(180.0F);
        else if(name.equals("PanWest"))   // Pan west
          parentObj.getMapBeanObj().panMapBean(-90.0F);
        else if(name.equals("showNavigatePanel")) // display/erase navigate panel
        { 
          parentObj.setNavHolderPanelVisible(toggleState);
        }
        else if(name.equals("showLatLonTracker")) // display/hide lat/lon tracker
        { 
          parentObj.getMapBeanObj().setShowTrackerFlag(toggleState);
        }
        else if(name.equals("showMapToolTip")) // display/hide map tool tip
        { 
          // This toggle only writes the config property; the other toggles change the display
          // through the client.
          parentObj.cfgObj.showMapToolTipProp.setValue(toggleState);
        }
        else if(name.equals("showSettingsSummary")) // show/hide quake settings
        { 
          parentObj.getSettingsSummaryPanel().setVisible(toggleState);
        }
        else if(name.equals("showBanner"))  //display/hide banner panel
        { 
          parentObj.setBannerImagePanelVisible(toggleState);
        }
        else if(name.equals("showLegend"))  //display/hide legend panel
        { 
          parentObj.setLegendHolderPanelVisible(toggleState);
        }
        else if(name.equals("showIntensityLegend"))
        { 
          //display/hide ShakeMap intensity legend
          parentObj.setShakeMapIntensityLegendVisible(toggleState);
        }
        else if(name.equals("showClockPanel"))
        { 
          //display/hide the clock panel
          parentObj.setClockPanelObjVisible(toggleState);
        }
        else if(name.equals("showRightSidePanels"))
        { 
          //display/hide the right-side panels
          parentObj.setShowRightSidePanels(toggleState);
        }
        else if(name.equals("showBottomPanels"))
        { 
          //display/hide the bottom panels
          parentObj.setShowBottomPanels(toggleState);
        }
        else if(name.equals("ConnStatus"))  // Connection status
          parentObj.userRequestShowConnStatusPopupDialog();
        else if(name.equals("ShowUsersGuide")) // display on-line user's guide
          parentObj.showUsersGuide();
        else if(name.equals("ShowAbout"))      //display help/about dialog
          parentObj.showHelpAboutDialog();
        else if(name.equals("ShowProducts")) //show earthquake products dialog
        {
          // This must run before invokerCompObj is read below, because it resets that field and
          // sets it again.
          QWEventMsgRecord recObj = getMsgRecObjForPoint(evtObj);
          //if invoker is a list then get JList's parent component
          if(invokerCompObj instanceof JList)
          {
            Container containerObj;
            // Container extends Component, so the null branch is taken only when the list has no
            // parent.
            if((containerObj =
                ((JList)invokerCompObj).getParent()) instanceof Component)
              invokerCompObj = (Component)containerObj;
            else
              invokerCompObj = null;    //set to null if not Component parent
          }
          parentObj.getEarthquakeLayer().
                      showEventProducts(recObj,invokerCompObj);
        }
        else if(name.equals("DisplayShakeMapOnMap"))  //display ShakeMap on map
        {
          // When the menu was not opened by a right-click on a list event, the event selected in
          // the list is used instead.
          QWEventMsgRecord recObj = getMsgRecObjForPoint(evtObj);
          //if no earthquake from event request and products list has event
          if(recObj == null && eventListManagerObj != null)
          {
            //use selected event from products list
            recObj = eventListManagerObj.getSelectedRecordObj();
          }
          String linkStr;
          //if earthquake record was found and it has a ShakeMap link then
          if( recObj != null 
            && (linkStr=recObj.getShakeMapInfo()) != null)
          {
            parentObj.getClientLogFileObj().debug(
                           "Downloading ShakeMap via menu item for "+
                           "link string \""+linkStr+'\"');
            //download and display ShakeMap on map
            ShakeMapLayer.downloadDisplayShakeMapOnMap(
                                       parentObj,linkStr,recObj,recObj,true);
          }
        }
        else if(name.equals("RemoveShakeMapFromMap")) //ShakeMap removed from map
        {
          QWEventMsgRecord recObj = getMsgRecObjForPoint(evtObj);
          //if no earthquake from event request and products list has event
          if(recObj == null && eventListManagerObj != null)
          {
            //use selected event from products list
            recObj = eventListManagerObj.getSelectedRecordObj();
          }
          String linkStr;
          //if earthquake record was found and it has a ShakeMap link then
          if( recObj != null 
            && (linkStr=recObj.getShakeMapInfo()) != null)
          {
            //remove all layer objects containing the link URL string
            ShakeMapLayer.removeLayer(parentObj,linkStr,recObj,true);
          }
        }
        else if(name.equals("EventInfoDialog"))   //show event in dialog
        {
          // The record may be null when the menu was not opened over a list event.
          parentObj.getEarthquakeLayer().
                      showEventInformation(getMsgRecObjForPoint(evtObj));
        }
        else if(name.equals("CenterMapOnEvent"))  // Center the map cursor on the event location
        {
          parentObj.getEarthquakeLayer().
                      centerMapOnEvent(getMsgRecObjForPoint(evtObj));
        }
        else if(name.equals("DrillDownOnEvent")) //show info dialog and zoom on map
        {
          parentObj.getEarthquakeLayer().
                      drillDownToEventOrSel(getMsgRecObjForPoint(evtObj));
        }
        else if(name.equals("EventCloseAllInfoDialogs"))// close all quake dialogs
        {
          QuakeEventDialogPanel.closeAllQuakeEventDialogs();
        }
        else if(name.equals("Settings"))          // Show settings dialog box
          parentObj.showClientConfigDialog(null);
        else if(name.equals("AlarmRegions"))      // Show Alarm Regions config dialog box
          parentObj.showAlarmRegionConfigDialog();
        else if(name.equals("Reconnect"))         // Reconnect to server
          parentObj.reinitConnection(true, true, true);
        else if(name.equals("EventViewer"))       // Launch event viewer
          parentObj.launchEventViewer();
        else if(name.equals("Emailer"))           // Launch emailer
          parentObj.launchEmailer();
        else if(name.equals("DebugPerformGC"))    // Perform java garbage collection
          parentObj.debugPerformMemoryGC();
        else if(name.equals("DebugToggleOptions")) // Toggles debug options
          parentObj.debugToggleOptions();
        else if(name.equals("Update"))            //Show upgrade info dialog
          parentObj.showUpgradeInfoDialog();
        else if(name.equals("TestAlarm"))         //Alarm on purpose
          parentObj.getEarthquakeLayer().triggerAlarm("User triggered an alarm", null);
        else if(name.equals("StopAlarm"))         //Stop the alarm mid-play
          parentObj.getEarthquakeLayer().stopAlarm();
        else if(name.equals("KioskMode"))         //enable kiosk mode
          parentObj.cfgObj.kioskModeActiveFlagProp.setValue(true);
        else if(name.equals("StartPlayback"))            // start data-stream playback
          parentObj.startPlaybackThread();
        else if(name.equals("StopPlayback"))             // stop data-stream playback
          parentObj.stopPlaybackThread();
        //Shows file dialog
        else if(ViewHTMLPanelHandler.isShowFileMenuName(name))
        {
          // File menu names are checked before the "Select" prefix. Any name not matched earlier
          // that starts with "Select" goes to the list manager.
          parentObj.showFileDialog(name,displayText);
        }
        //Show products from list
        else if(name.startsWith("Select") && eventListManagerObj  != null)
        {
          eventListManagerObj.selectProductsFromList(name);
        }
        else if(parentObj.mailServerTestObj != null) 
        {
          // Names matched by nothing above go here; with no mail server test object they are
          // ignored.
          parentObj.mailServerTestObj.processMenuItemEvent(name);
        }
      }
    }
    
    /**
     * Finds which list item was selected.
     * 
     * @param evtObj AWTEvent object
     * @return Earthquake event for menu.
     */ 
    private QWEventMsgRecord getMsgRecObjForPoint(AWTEvent evtObj)
    {
        // Returns an event only when the item sits in an IstiPopupMenu that was shown over a JList
        // and the shown location maps to a QWEventMsgRecord; otherwise it returns null.
        QWEventMsgRecord retRecObj = null;
        invokerCompObj = null;
        try
        {
          // A null evtObj throws here and is caught, giving null.
          final Object source = evtObj.getSource();
          //if menu item was source, find source popup menu for it
          if(source instanceof JMenuItem)
          {
            final JMenuItem mi = (JMenuItem) source;
            final Container containerObj = mi.getParent();
            //if parent was popup menu then find right-click location
            if(containerObj instanceof IstiPopupMenu)
            {
              final IstiPopupMenu pm = (IstiPopupMenu)containerObj;
              if(pm.getLastShowLocation() != null)
              {
                // The invoker is kept even when it is not a list, so callers can place their
                // dialogs relative to it.
                invokerCompObj = pm.getInvoker();
                Object obj;
                //if invoker is a list then find event at location
                if(invokerCompObj instanceof JList &&
                  eventListManagerObj != null && (obj=
                  eventListManagerObj.quakeListlocationToValue(
                          pm.getLastShowLocation())) instanceof QWEventMsgRecord)
                {
                  //set to found event
                  retRecObj = (QWEventMsgRecord)obj;
                }
              }
            }
          }
        }
        catch(Exception ex) {}
        return retRecObj;
    }
}
