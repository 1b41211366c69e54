/*
 * Makes a button that either pops up a ShakeMap menu for the current event or, without one, falls
 * back to the inherited browser launch. setEvtRec must be called first. It stores the event, takes
 * the event's ShakeMap link, and rebuilds the menu. The menu's items open the intensity page,
 * fetch the TV map or shape files in the browser, or hand the link to the station and intensity
 * layer classes. On each press, actionPerformed adds or drops "remove from map" items according to
 * which layers exist, then shows the menu over the parent container.
 */
package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.LogFile;
import com.fendalia.util.gui.IstiMenuPanel;
import com.fendalia.util.gui.LaunchBrowserButton;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Class ShakeMapButton is an extension of LaunchBrowserButton that allows the
 * user to open the ShakeMap page for an event and optionally download
 * ShakeMap products or display them on the map.
 *
 */
public class ShakeMapButton extends LaunchBrowserButton
{
  /** ShakeMap station list file name */
  public static final String SHAKEMAP_STATIONLIST_FILE = "stationlist.xml";

    /** button text */
  protected static final String SHAKE_MAP_TEXT = "ShakeMap";

  /** tooltip text */
  protected static final String SHAKE_MAP_TOOL_TIP_TEXT = "Show ShakeMap selections for event";

  /**
   * Marker where getBaseLinkStr cuts the event link to get the event's base folder.
   */
  private static final String INTENSITY_TEXT = "intensity.";
  private static final String DOWNLOAD_TEXT = "download/";
  /**
   * Product paths are relative to the base link, which getBaseLinkStr always ends with a slash.
   */
  private static final String HAZUS_FILE_TEXT = DOWNLOAD_TEXT+ "hazus.zip";
  private static final String TV_TEXT = DOWNLOAD_TEXT+"tvmap.jpg";
  private static final String STATIONS_TEXT = DOWNLOAD_TEXT +
      SHAKEMAP_STATIONLIST_FILE;
  private static final String SHAPE_TEXT = DOWNLOAD_TEXT+"shape.zip";

  private static final String VIEW_INTENSITY_WEBPAGE ="View Intensity Webpage";
  private static final String DOWNLOAD_TVMAP ="Download tvMap.jpg";
  private static final String DOWNLOAD_SHAPE_FILES ="Download Shape Files";
  private static final String DOWNLOAD_DISPLAY_STATIONS ="Download & Display Stations on Map";
  private static final String DOWNLOAD_DISPLAY_SHAPE ="Download & Display Intensity on Map";

  private static final String REMOVE_STATIONS_FROM_DISPLAY ="Remove Stations from Map";
  private static final String REMOVE_SHAKEMAP_FROM_DISPLAY ="Remove Intensity from Map";
private static final String SLASH_STR = "/";

  /** if true then a popup menu is used */
  public static boolean usePopupFlag = true;

  /** menu panel used for popup display */
  private IstiMenuPanel menuPanel = null;

  /** QWClient object */
  private final QWClient clientObj;

  /** The parent container object. */
  private final Container parentContainerObj;

  /** Log file object to use */
  private final LogFile logObj;

  /**
   * Menu listeners read this through ShakeMapButton.this when clicked, so they use the event
   * current at click time, not at menu build time.
   */
  private QWEventMsgRecord evtRecObj = null; // can be null

  public ShakeMapButton(final QWClient clientObj,
      final Container parentContainerObj)
  {
    // With no client, the superclass gets a null browser launcher and logging goes to a standalone
    // LogFile.
    super(SHAKE_MAP_TEXT, (clientObj != null) ?
          clientObj.getLaunchBrowserObj() : null);
    this.clientObj = clientObj;
    this.parentContainerObj = parentContainerObj;
    logObj = (clientObj != null) ?
             clientObj.getClientLogFileObj() : new LogFile(null, 999, 999);
 }

  /**
   * Determine the base link string used to retrieve ShakeMap products.
   * @param linkStr link string from event message
   * @return link string excluding details e.g. products
   */
  public static String getBaseLinkStr(String linkStr) {
    final String baseLinkStr;
    if (linkStr != null) {
      final int posn;
      if ((posn = linkStr.indexOf(INTENSITY_TEXT)) > 0) {
        baseLinkStr = linkStr.substring(0, posn);
      } else {
        baseLinkStr = linkStr;
      }
      if (!baseLinkStr.endsWith(SLASH_STR)) {
        return (baseLinkStr + SLASH_STR);
      }
    } else {
      // A null link gives a null base.
      baseLinkStr = null;
    }
    return baseLinkStr;
  }

  // <baseLinkStr>download/hazus.zip
  // return the full hazus url
  public static String getHazusFileLinkStr(String baseLinkStr) {
    return baseLinkStr+HAZUS_FILE_TEXT;
  }

  // return  <baseLinkStr>download/tvmap.jpg
  public static String getTvLinkStr(String baseLinkStr) {
    return baseLinkStr+TV_TEXT;
  }

  // return <baseLinkStr>download/stationlist.xml
  public static String getStationsFileLinkStr(String baseLinkStr) {
    return baseLinkStr+STATIONS_TEXT;
  }

  // return <baseLinkStr>download/shape.zip
  public static String getShapeLinkStr(String baseLinkStr) {
    return baseLinkStr+SHAPE_TEXT;
  }

  @Override
  public void setLinkStr(final String linkStr) {
    super.setLinkStr(linkStr);
  }

  /**
   * Refresh the ShakeMap menu panel's menu items
   */
  public void setEvtRec(QWEventMsgRecord evtRecObj) {
    this.evtRecObj = evtRecObj;
    // A null event gives a null link, which leaves no menu and a null tooltip when the popup is
    // off.
    final String linkStr = (evtRecObj != null) ? evtRecObj.getShakeMapInfo() : null;
    super.setLinkStr(linkStr);

    // With the popup on, the tooltip describes the menu. Otherwise it shows the URL the click will
    // open.
    if (usePopupFlag) {
      setToolTipText(SHAKE_MAP_TOOL_TIP_TEXT);
    }
    else {
      //add http link string to tool tip
      setToolTipText(linkStr);
    }

    if (linkStr != null) {
      String baseLinkStr = getBaseLinkStr(linkStr);
      // A fresh menu is built on every call, discarding items from the previous event, including
      // any remove items added in actionPerformed.
      menuPanel = new IstiMenuPanel(SHAKE_MAP_TEXT);
      menuPanel.addMenuItem(VIEW_INTENSITY_WEBPAGE, linkStr,
          new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
              viewIntensityWebpage(linkStr);
            }
          });

      // For a non-null link, getBaseLinkStr returns non-null, so these product items are added
      // whenever a link exists.
      if (baseLinkStr != null) { // need to assemble links
        final String tvLinkStr = getTvLinkStr(baseLinkStr);
        final String shapeLinkStr = getShapeLinkStr(baseLinkStr);
        final String stationsFileLinkStr = getStationsFileLinkStr(baseLinkStr);

          // The TV map and shape items only open their URLs in the browser. They do not load
          // anything onto the map.
          menuPanel.addMenuItem(DOWNLOAD_TVMAP, tvLinkStr,
          new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
              downloadTvMap(tvLinkStr);
            }
          });

          menuPanel.addMenuItem(DOWNLOAD_SHAPE_FILES, shapeLinkStr,
          new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
              downloadShapeFiles(shapeLinkStr);
            }
          });

          // stationsFileLinkStr is only the menu detail text and log text here. The layer call
          // gets the event's full link, and the layer side derives its own paths.
          menuPanel.addMenuItem(DOWNLOAD_DISPLAY_STATIONS,
                                stationsFileLinkStr,
          new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
              logObj.debug("Downloading stations via button for link string \"" +
                           stationsFileLinkStr + "\"");
              ShakeMapStationsLayer.
                  downloadDisplayStationsOnMap(clientObj,linkStr, ShakeMapButton.this.evtRecObj,
                      ShakeMapButton.this.evtRecObj);
            }
          });

          // The same shape URL is shown as detail for the browser download item and for this map
          // display item.
          menuPanel.addMenuItem(DOWNLOAD_DISPLAY_SHAPE,
                                shapeLinkStr,
          new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
              logObj.debug("Downloading ShakeMap via button for link string \"" +
                           linkStr + "\"");
              ShakeMapLayer.downloadDisplayShakeMapOnMap(clientObj,linkStr, ShakeMapButton.this.evtRecObj,
                  ShakeMapButton.this.evtRecObj, true);
            }
          });
        }
      }// end linkstr != null

    else {
      // A null menu makes actionPerformed fall back to the plain browser launch.
      menuPanel = null;
    }

  }

  public void viewIntensityWebpage(String linkStr) {

    // Each viewer method logs the launcher's preferred command and then shows the URL. All four
    // follow the same pattern.
    final LaunchBrowser launchBrowserObj = getLaunchBrowser();
    //linkStr == appropriate popup url
    logObj.debug2("LaunchBrowser preferred cmd:  " +
                                 launchBrowserObj.getPrefApplicationLaunchCmd(linkStr));
    launchBrowserObj.showURL(linkStr);
  }

  public void downloadHazusFile(String hazusFileLinkStr) {
     final LaunchBrowser launchBrowserObj = getLaunchBrowser();
     //hazusFileLinkStr == appropriate popup url
     logObj.debug2("LaunchBrowser preferred cmd:  " +
                                  launchBrowserObj.getPrefApplicationLaunchCmd(hazusFileLinkStr));
     launchBrowserObj.showURL(hazusFileLinkStr);
   }

  public void downloadTvMap(String tvLinkStr) {
    final LaunchBrowser launchBrowserObj = getLaunchBrowser();

     logObj.debug2("LaunchBrowser preferred cmd:  " +
                                  launchBrowserObj.getPrefApplicationLaunchCmd(tvLinkStr));
     launchBrowserObj.showURL(tvLinkStr);
  }

  public void downloadShapeFiles(String shapeLinkStr) {

     final LaunchBrowser launchBrowserObj = getLaunchBrowser();
     //shapeLinkStr == appropriate popup url
     logObj.debug2("LaunchBrowser preferred cmd:  " +
                                  launchBrowserObj.getPrefApplicationLaunchCmd(shapeLinkStr));
     launchBrowserObj.showURL(shapeLinkStr);
   }



  /**
   * Method called to handle the button press.
   * @param e the action event.
   */
  public void actionPerformed(final ActionEvent e)
  {
    // The popup is used only when a menu was built by setEvtRec and the static flag is still set.
    if (menuPanel != null && usePopupFlag) { // popup is defined
      final String linkStr = getLinkStr();
      // Layers are looked up at each press because they may be added or removed by the download
      // and display items after the menu was built.
      Layer layer = ShakeMapStationsLayer.getLayer(clientObj,linkStr, evtRecObj);
      if (layer instanceof ShakeMapStationsLayer) {
        // The detail text comes from the live layer's name, so it matches what is on the map.
        menuPanel.addMenuItem(REMOVE_STATIONS_FROM_DISPLAY,
                              "Remove " + layer.getName(),
                              new ActionListener() {
          public void actionPerformed(final ActionEvent e) {
            // Removal uses the link and event captured when the menu was shown.
            ShakeMapStationsLayer.removeLayer(clientObj,linkStr, evtRecObj);
          }
        });
      } else {
        // Dropping the item when no stations layer exists keeps a stale remove option from
        // showing.
        menuPanel.removeMenuItem(REMOVE_STATIONS_FROM_DISPLAY);
      }
      // The intensity layer is checked the same way as the stations layer.
      layer = ShakeMapLayer.getLayer(clientObj,linkStr, evtRecObj);
      if (layer instanceof ShakeMapLayer) {
        menuPanel.addMenuItem(REMOVE_SHAKEMAP_FROM_DISPLAY,
                              "Remove " + layer.getName(),
                              new ActionListener() {
                                public void actionPerformed(final ActionEvent e) {
                                  ShakeMapLayer.removeLayer(clientObj,linkStr, evtRecObj,true);
                                }
                              });
      } else {
        menuPanel.removeMenuItem(REMOVE_SHAKEMAP_FROM_DISPLAY);
      }
      // The menu is positioned relative to the parent container given at construction.
      menuPanel.show(parentContainerObj);
    }
    else { // no popup menu; launch browser
      // Without a menu, the superclass action runs with the link set by setEvtRec.
      super.actionPerformed(e);
    }
  }
}
