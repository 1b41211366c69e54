/*
 * Gathers every settings item of the map client into one CfgProperties, built entirely by field
 * initializers in declaration order. It also keeps two layered Properties for the map layers,
 * where the current set falls back to the defaults set for any key it does not hold. loadConfig
 * reads the defaults file first, so its settings become item defaults, then the user file, then
 * the name=value program arguments, each later source overriding the earlier. saveConfig writes
 * the settings and the layers back as the text of two child elements under one XML root. Errors
 * are recorded in errorMessageStr rather than thrown, and each load or save clears it first.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.quakewatch.util.QWConnProperties;
import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.UtilFns;
import com.fendalia.util.XmlConfigLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import org.jdom.Element;

/**
 * Class ClientConfigManager holds the configuration of the map client:  the
 * settings items (with the color, alarm, ShakeMap, filter and connection
 * items) and the map-layer properties.  Both are kept in one XML file:
 * the 'Settings' element holds the settings ("name = value" lines) and the
 * 'LayerProperties' element the layer properties (in
 * 'java.util.Properties' syntax).  The defaults file (same layout) is read
 * first; its settings are the items' default values and its layer
 * properties are the default layers.
 */
public class ClientConfigManager
{
  /** Root element of the configuration file. */
  public static final String ROOT_CONFIG_TAG = "QWClientConfig";
  /** Element holding the settings. */
  public static final String SETTINGS_NAME_STR = "Settings";
  /** Element holding the layer properties. */
  public static final String LAYERS_NAME_STR = "LayerProperties";
  /** Configuration file name. */
  public static final String CONFIG_FILE_NAME = "conf/QWClientConfig.xml";
  /** Defaults file name. */
  public static final String DEFSCFG_FILE_NAME = "conf/QWClientDefaultsCfg.xml";

  /** Group key for "Config"-group items. */
  public static final String CONFIG_GROUP = "Config";
  /** Group key for "Display"-group items. */
  public static final String DISPLAY_GROUP = "Display";
  /** Group key for "Map"-group items. */
  public static final String MAP_GROUP = "Map";
  /** Group key for "Events"-group items. */
  public static final String EVENTS_GROUP = "Events";
  /** Group key for "Filters"-group items. */
  public static final String FILTER_GROUP = "Filters";
  /** Group key for "Connection"-group items. */
  public static final String CONN_GROUP = "Connection";

  /** The settings items. */
  public final CfgProperties settingsProps = new CfgProperties();
  /** The default map-layer properties (from the defaults file). */
  public final Properties defaultLayerProperties = new Properties();
  /** The current map-layer properties (a key not set falls back to the
      default layer properties). */
  public final Properties layerProperties = new Properties(defaultLayerProperties);
  /** Property prefixes of the layers that may not be removed, or null. */
  public String unremovableLayers = null;

  /** Log file name. */
  public final CfgPropItem clientLogFileNameProp = settingsProps.add(
                 "qwClientLogFile","log/QWClient.log",null,"Log file").
                                               setGroupSelObj(CONFIG_GROUP);
  /** Log-file message level. */
  public final CfgPropItem logFileLevelProp = settingsProps.add(
                 "logFileLevel","Info",null,"Log-file message level").
                                               setGroupSelObj(CONFIG_GROUP);
  /** Console message level. */
  public final CfgPropItem consoleLevelProp = settingsProps.add(
                 "consoleLevel","Warning",null,"Console message level").
                                               setGroupSelObj(CONFIG_GROUP);
  /** Maximum age of the events kept (days). */
  public final CfgPropItem maxLoadEventAgeDaysProp = settingsProps.add(
                 "maxLoadEventAgeDays",Double.valueOf(7.0),null,
                 "Max loaded-events age (days)").setValidator(.0001,999999.).
                                               setGroupSelObj(CONFIG_GROUP);
  /** Time (ms) a newer program version was last seen (0 = never). */
  public final CfgPropItem lastUpgradeAvailTimeProp = settingsProps.add(
                 "lastUpgradeAvailTime",Long.valueOf(0),null,
                                        "Time newer version last seen");

  /** Show the navigation panel. */
  public final CfgPropItem showNavigatePanelProp = addDisplayFlag(
                           "showNavigatePanel","Show navigation panel");
  /** Show the latitude/longitude tracker. */
  public final CfgPropItem showLatLonTrackerProp = addDisplayFlag(
                           "showLatLonTracker","Show lat/lon tracker");
  /** Show map tool tips. */
  public final CfgPropItem showMapToolTipProp = addDisplayFlag(
                           "showMapToolTip","Show map tool tips");
  /** Show the settings summary. */
  public final CfgPropItem showSettingsSummaryProp = addDisplayFlag(
                           "showSettingsSummary","Show settings summary");
  /** Show the banner. */
  public final CfgPropItem showBannerProp = addDisplayFlag(
                           "showBanner","Show banner");
  /** Show the legend. */
  public final CfgPropItem showLegendProp = addDisplayFlag(
                           "showLegend","Show legend");
  /** Show the ShakeMap intensity legend. */
  public final CfgPropItem showIntensityLegendProp = settingsProps.add(
                 "showIntensityLegend",Boolean.FALSE,null,
                 "Show ShakeMap intensity legend").setGroupSelObj(DISPLAY_GROUP);
  /** Show the clock panel. */
  public final CfgPropItem showClockPanelProp = addDisplayFlag(
                           "showClockPanel","Show clock");
  /** Show the right-side panels. */
  public final CfgPropItem showRightSidePanelsProp = addDisplayFlag(
                           "showRightSidePanels","Show right-side panels");
  /** Show the bottom panels. */
  public final CfgPropItem showBottomPanelsProp = addDisplayFlag(
                           "showBottomPanels","Show bottom panels");
  /** Kiosk mode active (any typed key turns it off). */
  public final CfgPropItem kioskModeActiveFlagProp = settingsProps.add(
                 "kioskModeActiveFlag",Boolean.FALSE,null,"Kiosk mode active");
  /** Product types of the product buttons. */
  public final CfgPropItem [] productButtonProductTypeProps = new CfgPropItem[] {
      addProductButton(1,"Info"),addProductButton(2,"Products"),
      addProductButton(3,"ShakeMap"),addProductButton(4,"Tsunami") };
  /** Minimum delay between map updates (ms). */
  public final CfgPropItem minUpdateDelayMSProp = settingsProps.add(
                 "minUpdateDelayMS",Integer.valueOf(250),null,
                 "Min map update delay (ms)").setValidator(10,60000).
                                               setGroupSelObj(DISPLAY_GROUP);

  /** Highest magnitude with its own symbol size. */
  public final CfgPropItem maxSymbolMagnitudeProp = settingsProps.add(
                 "maxSymbolMagnitude",Integer.valueOf(8),null,
                 "Max symbol magnitude").setValidator(1,10).
                                                   setGroupSelObj(MAP_GROUP);
  /** Symbol size step per magnitude unit (pixels). */
  public final CfgPropItem pixelsPerMagnitudeProp = settingsProps.add(
                 "pixelsPerMagnitude",Integer.valueOf(4),null,
                 "Symbol pixels per magnitude").setValidator(1,50).
                                                   setGroupSelObj(MAP_GROUP);
  /** Map center latitude at start-up. */
  public final CfgPropItem userCenterLatitudeProp = addMapFloat(
                 "userCenterLatitude",36.5f,"Start-up center latitude");
  /** Map center longitude at start-up. */
  public final CfgPropItem userCenterLongitudeProp = addMapFloat(
                 "userCenterLongitude",-119.5f,"Start-up center longitude");
  /** Map scale at start-up. */
  public final CfgPropItem userMapScaleProp = addMapFloat(
                 "userMapScale",1.5E7f,"Start-up map scale");
  /** Map center latitude for "Reset View". */
  public final CfgPropItem resetCenterLatitudeProp = addMapFloat(
                 "resetCenterLatitude",36.5f,"Reset-view center latitude");
  /** Map center longitude for "Reset View". */
  public final CfgPropItem resetCenterLongitudeProp = addMapFloat(
                 "resetCenterLongitude",-119.5f,"Reset-view center longitude");
  /** Map scale for "Reset View" and "Reset Zoom". */
  public final CfgPropItem resetMapScaleProp = addMapFloat(
                 "resetMapScale",1.5E7f,"Reset-view map scale");
  /** True to zoom to the drill-down scale for a selected event. */
  public final CfgPropItem drillDownZoomScaleEnabledProp = settingsProps.add(
                 "drillDownZoomScaleEnabled",Boolean.TRUE,null,
                 "Drill-down zoom enabled").setGroupSelObj(MAP_GROUP);
  /** Drill-down map scale. */
  public final CfgPropItem drillDownZoomScaleValueProp = addMapFloat(
                 "drillDownZoomScaleValue",2.0E6f,"Drill-down map scale");
  /** Zoom-in/-out factor. */
  public final CfgPropItem zoomFactorProp = addMapFloat(
                 "zoomFactor",2.0f,"Zoom factor");
  /** Location (URL) of the remote-layers page (empty for none). */
  public final CfgPropItem remoteLayersLocationProp = settingsProps.add(
                 "remoteLayersLocation","",null,"Remote layers location").
                                                   setGroupSelObj(MAP_GROUP);

  /** Beep on new events. */
  public final CfgPropItem beepOnNewEventsFlagProp = settingsProps.add(
                 "beepOnNewEventsFlag",Boolean.FALSE,null,"Beep on new events").
                                                setGroupSelObj(EVENTS_GROUP);
  /** Select new events in the list automatically. */
  public final CfgPropItem autoSelNewEventsFlagProp = settingsProps.add(
                 "autoSelNewEventsFlag",Boolean.TRUE,null,
                 "Auto-select new events").setGroupSelObj(EVENTS_GROUP);
  /** Playback speed (time divided by this value). */
  public final CfgPropItem playbackTimeScalerProp = settingsProps.add(
                 "playbackTimeScaler",Double.valueOf(10.0),null,
                 "Playback time scaler").setValidator(0.001,1.0E6).
                                                setGroupSelObj(EVENTS_GROUP);

  /** Color items. */
  public final ClientColorConfig colorConfig = new ClientColorConfig(settingsProps);
  /** Alarm items. */
  public final ClientAlarmConfig alarmConfig = new ClientAlarmConfig(settingsProps);
  /** ShakeMap items. */
  public final ShakeMapConfig shakeMapConfig = new ShakeMapConfig(settingsProps);
  /** Event-filter items. */
  public final QWFilterProperties filterConfig =
                        new QWFilterProperties(settingsProps,FILTER_GROUP,null);
  /** Connection items. */
  public final QWConnProperties connPropsObj =
                                   new QWConnProperties(settingsProps,CONN_GROUP);

  /** Loader for the configuration files. */
  private final XmlConfigLoader xmlConfigLoaderObj = new XmlConfigLoader();
  /** Message for the last error, or null. */
  private String errorMessageStr = null;

  /**
   * Creates the configuration items with their default values.
   */
  public ClientConfigManager()
  {
  }

  /**
   * Adds a "Display"-group boolean item (default true).
   * @param nameStr the item name.
   * @param descStr the item description.
   * @return the new item.
   */
  private CfgPropItem addDisplayFlag(String nameStr, String descStr)
  {
    // Every display flag made here defaults to true; showIntensityLegend is added directly because
    // it defaults to false.
    return settingsProps.add(nameStr,Boolean.TRUE,null,descStr).
                                              setGroupSelObj(DISPLAY_GROUP);
  }

  /**
   * Adds a product-button item.
   * @param num the button number (1 = top).
   * @param typeStr the default product type.
   * @return the new item.
   */
  private CfgPropItem addProductButton(int num, String typeStr)
  {
    // The name is built from the number: num 3 gives item "productButton3", described as "Product
    // button 3".
    return settingsProps.add("productButton" + num,typeStr,null,
                 "Product button " + num).setGroupSelObj(DISPLAY_GROUP);
  }

  /**
   * Adds a "Map"-group float item.
   * @param nameStr the item name.
   * @param defVal the default value.
   * @param descStr the item description.
   * @return the new item.
   */
  private CfgPropItem addMapFloat(String nameStr, float defVal, String descStr)
  {
    // The value is boxed as a Float, so the item holds a Float rather than a Double.
    return settingsProps.add(nameStr,Float.valueOf(defVal),null,descStr).
                                                  setGroupSelObj(MAP_GROUP);
  }

  /**
   * Loads the defaults file (a file, or else a class-path resource), then
   * the given configuration file (if present), then the "name=value"
   * program arguments.
   * @param fileName the configuration file name.
   * @param programArgs the program arguments, or null.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()'; the values that could be read are set).
   */
  public boolean loadConfig(String fileName, String [] programArgs)
  {
    // Clears the last error and both layer sets so that a reload does not keep stale layers; the
    // settings items are not cleared, so values read earlier stay unless a source overrides them.
    errorMessageStr = null;
    defaultLayerProperties.clear();
    layerProperties.clear();
    // The defaults must be read first. With the flag set, their settings become the item defaults,
    // and their layers fill the fallback set behind layerProperties.
    loadFile(DEFSCFG_FILE_NAME,defaultLayerProperties,true);
    // Read from the defaults only, so the user file cannot change which layers are unremovable;
    // this is null if the key is absent.
    unremovableLayers = defaultLayerProperties.getProperty(
                                    IstiLayerHandler.unremovableLayersProperty);
    // A missing user file is not an error, and the defaults stand; a relative name resolves
    // against the working directory.
    if(new File(fileName).exists())
      loadFile(fileName,layerProperties,false);
    if(programArgs != null && programArgs.length > 0)
    {     //"name=value" arguments set settings items
      final StringBuffer buff = new StringBuffer();
      for(int i=0; i<programArgs.length; ++i)
      {
        // An index above 0 requires a non-empty name before the first '='; arguments such as "=x"
        // or "-v" are skipped.
        if(programArgs[i].indexOf('=') > 0)
          buff.append(programArgs[i].replace("\\","\\\\")).append('\n');
      }
      try
      {
        // An error here replaces any error left behind by the file loads.
        settingsProps.load(new StringReader(buff.toString()));
      }
      catch(IOException ex)
      {
        errorMessageStr = "Error in program arguments:  " + ex.getMessage();
      }
    }
    // True only when no step set an error; an error in the defaults file still lets the user file
    // and the arguments be applied.
    return (errorMessageStr == null);
  }

  /**
   * Reads the settings and the layer properties of a configuration file.
   * @param fileName the file name.
   * @param layerPropsObj the properties object to receive the layer
   * properties.
   * @param defaultsFlag true for the defaults file (its settings also become
   * the items' default values).
   */
  private void loadFile(String fileName, Properties layerPropsObj,
                                                        boolean defaultsFlag)
  {
    final IstiXmlUtils loaderObj = new IstiXmlUtils();
    // A file that cannot be read, or whose root element is not QWClientConfig, records the
    // loader's message and leaves the items and layers unchanged.
    if(!loaderObj.loadFile(fileName,ROOT_CONFIG_TAG))
    {
      errorMessageStr = loaderObj.getErrorMessage();
      return;
    }
    Element elemObj;
    try
    {
      // Each child element is optional, and a missing one leaves its part unchanged; the defaults
      // flag is passed with the settings text, so only the defaults file changes item defaults.
      if((elemObj=loaderObj.getRootElement().getChild(SETTINGS_NAME_STR)) != null)
        settingsProps.load(new StringReader(elemObj.getText()),defaultsFlag);
      // The layer text is parsed with java.util.Properties syntax into the given target,
      // overwriting keys already present and keeping the others.
      if((elemObj=loaderObj.getRootElement().getChild(LAYERS_NAME_STR)) != null)
        layerPropsObj.load(new StringReader(elemObj.getText()));
    }
    catch(IOException ex)
    {
      // An IO error in the settings text skips the layer text of the same file.
      errorMessageStr = "Error in file \"" + fileName + "\":  " + ex.getMessage();
    }
  }

  /**
   * Writes the settings and layer properties to the given file.
   * @param fileName the configuration file name.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean saveConfig(String fileName)
  {
    errorMessageStr = null;
    try
    {
      final ByteArrayOutputStream stmObj = new ByteArrayOutputStream();
      // The settings are written to bytes first; decoding them as ISO-8859-1 maps each byte to one
      // character, so no byte is lost when they become element text.
      settingsProps.store(stmObj,null,false,false,false);
      final Element settingsElemObj = new Element(SETTINGS_NAME_STR);
      // The leading newline puts the first setting on its own line after the opening tag.
      settingsElemObj.setText(UtilFns.newline + stmObj.toString("ISO-8859-1"));
      final StringWriter wtrObj = new StringWriter();
      // Properties.store writes only the keys held in layerProperties itself, so values that come
      // from the defaults fallback are not saved.
      layerProperties.store(wtrObj,null);
      final Element layersElemObj = new Element(LAYERS_NAME_STR);
      layersElemObj.setText(UtilFns.newline + wtrObj.toString());
      final Element rootElemObj = new Element(ROOT_CONFIG_TAG);
      rootElemObj.addContent(settingsElemObj);
      rootElemObj.addContent(layersElemObj);
      // Returns at once on success; on failure the loader's message is kept and the method falls
      // through to return false.
      if(xmlConfigLoaderObj.saveToFile(fileName,rootElemObj))
        return true;
      errorMessageStr = xmlConfigLoaderObj.getErrorMessage();
    }
    catch(IOException ex)
    {
      errorMessageStr = "Error storing configuration:  " + ex;
    }
    return false;
  }

  /**
   * Returns the message for the last error.
   * @return the error message, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessageStr;
  }

  /**
   * Reads the server login from the map client's configuration file (for
   * the event viewer and the emailer, run from the same directory).
   * @return the 'serverLoginInfo' item, or null if the configuration holds
   * no login.
   */
  public static CfgPropItem fetchClientServerLoginPropObj()
  {
    // Uses its own CfgProperties holding only the login item, so the manager's items and state are
    // not touched.
    final CfgProperties propsObj = new CfgProperties();
    final CfgPropItem itemObj = propsObj.add("serverLoginInfo","",null,"Server login");
    // The load result is ignored; on failure the item keeps its empty default and null is
    // returned.
    new XmlConfigLoader().loadConfiguration(CONFIG_FILE_NAME,ROOT_CONFIG_TAG,
                           SETTINGS_NAME_STR,false,propsObj,DEFSCFG_FILE_NAME);
    // A login made only of whitespace counts as none.
    return (itemObj.stringValue().trim().length() > 0) ? itemObj : null;
  }
}
