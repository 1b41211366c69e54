/*
 * Shows the intensity contours of a downloaded ShakeMap shape file set as a map layer, filling
 * each contour with the color of its rounded intensity value. A layer is built through
 * createShakeMapLayer, whose private constructor starts a ShakeMapDownloadThread; that thread
 * calls back addLayer, which points the shape-file properties at the saved "mi" dbf, shx and shp
 * files, loads them through setProperties (which also colors the contours) and inserts the layer
 * into the layer handler, replacing any layer for the same link. Adding and removing layers share
 * one static lock, while a caller that waits for the result holds a second lock until the download
 * callback sets the shared done flag or 30 seconds pass. Event magnitude, location, version and
 * creation date are written to and read back from the layer properties, so a layer rebuilt from
 * saved properties keeps them.
 */
package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.IstiLayerDate;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiOmUtilFns;
import com.fendalia.quakewatch.message.QWEQEventMsgRecord;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWProductMsgRecord;
import com.fendalia.util.CallBackStringParam;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * Class ShakeMapLayer shows the intensity contours of a ShakeMap product
 * (the "mi" shape files of the product's "shape.zip") as a map layer,
 * each contour filled with the color of its intensity.  The files are
 * downloaded and unzipped by a 'ShakeMapDownloadThread', which then adds
 * the layer to the map through 'addLayer()'.
 */
public class ShakeMapLayer extends ToolTipShapeLayer implements IstiLayerDate,
                                       ShakeMapDownloadThread.DownloadLayer
{
  /** The layer prefix text. */
  public final static String LAYER_PREFIX_TEXT = "Intensity";

  /**
   * The default position of this layer (zero-based), used when no
   * placement entry matches and no layer of class "QWEarthquakeLayer" is
   * found.
   */
  public final static int DEFAULT_LAYER_POSITION = 3;

  /** Base name of the intensity shape files in the "shape.zip" file. */
  public final static String INTENSITY_FILE_BASE = "mi";

  /** Name of the DBF column holding the contour intensity value. */
  public final static String VALUE_COLUMN_NAME = "PARAMVALUE";

  /** Suffix put after the last link segment in file and layer names. */
  private static final String NAME_SUFFIX = "_ShakeMap";

  /**
   * Keys under the layer's scoped property prefix for the event values; getProperties writes them
   * and setProperties reads them back.
   */
  private static final String VERSION_PROP = "shakeMapVersion";
  private static final String MAGNITUDE_PROP = "shakeMapMagnitude";
  private static final String LATITUDE_PROP = "shakeMapLatitude";
  private static final String LONGITUDE_PROP = "shakeMapLongitude";

  /** Contour fill colors for intensities I to X (USGS intensity scale). */
  private static final Color[] INTENSITY_COLORS = {
      new Color(255,255,255), new Color(191,204,255), new Color(191,204,255),
      new Color(160,230,255), new Color(128,255,255), new Color(122,255,147),
      new Color(255,255,0), new Color(255,200,0), new Color(255,145,0),
      new Color(255,0,0) };
  /** Alpha value used for the contour fills. */
  private static final int FILL_ALPHA = 140;

  /**
   * Set by the creating constructor, or by setProperties from the saved properties (or the current
   * time) when the layer is rebuilt from them.
   */
  private Date dateCreated = null;          //creation date of layer
  private String versionStr = null;         //ShakeMap product version
  private double magnitude = 0.0;           //event magnitude
  private double latitude = 0.0;            //event location
  private double longitude = 0.0;

  // Running object for creating this ShakeMap layer
  private ShakeMapDownloadThread shakeMapDownloadObj = null;

  // Object used to lock access to adding/removing the layer
  private static final Object addRemoveLayerSyncObj = new Object();

  // Flag and result string for waiting for layer to be created
  private static boolean createShakeMapDoneFlag = false;
  /**
   * Shared by every waiting createShakeMapLayer call; they are reset and read only while
   * createShakeMapSyncObj is held, so one waiting call uses them at a time.
   */
  private static String createShakeMapResultStr = null;

  // Object used to sync waiting for layer to be created
  private static final Object createShakeMapSyncObj = new Object();

  /**
   * Default Constructor (used when the layer is created from the layer
   * properties).
   */
  public ShakeMapLayer()
  {
    // Turned off because setIntensityColors sets each contour's fill and line paint itself.
    enableListColorPropertiesFlag = false;      //colors are by intensity
  }

  /**
   * Creates the layer and starts the download of its files.
   * @param clientObj the client that is displaying the layer.
   * @param linkStr the ShakeMap link string.
   * @param msgRecObj the event record.
   * @param callBackObj call-back for the result (null if none).
   * @param showFlag true to show the layer; false to add it hidden.
   * @param popupFlag true to show a popup while downloading.
   */
  private ShakeMapLayer(QWClient clientObj, String linkStr,
                        QWEventMsgRecord msgRecObj,
                        CallBackStringParam callBackObj,
                        boolean showFlag, boolean popupFlag)
  {
    this();
    // Set before the download starts, so the later setProperties call, which fills the date only
    // when it is null, keeps this creation time.
    dateCreated = new Date(System.currentTimeMillis());
    // Visibility is set before the thread starts, so with showFlag false addLayer inserts the
    // layer hidden.
    setVisible(showFlag);
    shakeMapDownloadObj = new ShakeMapDownloadThread(clientObj, linkStr,
                                      msgRecObj, callBackObj, popupFlag, this,
                               ShakeMapDownloadThread.SHAPE_SHAKEMAP_FILE_TYPE);
    // The thread runs as soon as the layer exists; it calls addLayer on this object once the files
    // are saved and hands its result string to callBackObj, if one was given.
    shakeMapDownloadObj.start();
  }

  /**
   * Creates a ShakeMap layer:  downloads and unzips the "shape.zip" file
   * for the link and adds the layer to the map.
   * @param clientObj the client that is displaying the layer.
   * @param linkStr the ShakeMap link string.
   * @param msgRecObj the event record (magnitude, location, version).
   * @param waitForResultFlag true to wait for the layer to be created;
   * false to return as soon as started.
   * @param showFlag true to show the layer; false to add it hidden.
   * @return If 'waitForResultFlag' is true then null if successful or an
   * error message; if 'waitForResultFlag' is false then null.
   */
  public static String createShakeMapLayer(QWClient clientObj,
                String linkStr, QWEventMsgRecord msgRecObj,
                boolean waitForResultFlag, boolean showFlag)
  {
    return createShakeMapLayer(clientObj,linkStr,msgRecObj,
                                       waitForResultFlag,showFlag,false);
  }

  /**
   * Creates a ShakeMap layer (see the public method).
   * @param popupFlag true to show a popup while downloading.
   */
  private static String createShakeMapLayer(QWClient clientObj,
                String linkStr, QWEventMsgRecord msgRecObj,
                boolean waitForResultFlag, boolean showFlag, boolean popupFlag)
  {
    if(waitForResultFlag)
    {
      // The lock is held for the whole wait, so a second waiting call blocks until the first
      // returns and the static flag and result string are never reset during another call's wait.
      synchronized(createShakeMapSyncObj)
      {
        createShakeMapDoneFlag = false;
        createShakeMapResultStr = null;
        final ShakeMapLayer layerObj = new ShakeMapLayer(clientObj, linkStr,
            msgRecObj, new CallBackStringParam()
            {  //receives the result when the file(s) are loaded
              // Called from the download thread with null on success or an error message; the
              // result is stored before the flag is set, so the waiting loop reads it once it sees
              // the flag.
              public void callBackMethod(String str)
              {
                createShakeMapResultStr = str;
                createShakeMapDoneFlag = true;
              }
            }, showFlag, popupFlag);
        // wait up to 30 seconds for operation to finish
        int cnt = 0;
        while(!createShakeMapDoneFlag)
        {
          // 300 polls of 100 ms give the 30-second limit; on timeout the download thread is told
          // to stop and the timeout message is returned in place of any later result.
          if(++cnt > 300)
          {
            layerObj.terminateLayerInitThread();
            createShakeMapResultStr = "Timeout waiting for ShakeMap to load";
            break;
          }
          UtilFns.sleep(100);
        }
        return createShakeMapResultStr;
      }
    }
    // Without waiting there is no callback, so a failure is never reported to this caller and null
    // is always returned.
    new ShakeMapLayer(clientObj, linkStr, msgRecObj, null, showFlag, popupFlag);
    return null;
  }

  /**
   * Downloads the ShakeMap for the given link, shows it as a layer and
   * centers the map on the given location (on a separate thread).
   * @param clientObj the client that is displaying the layer.
   * @param linkStr the ShakeMap link string.
   * @param msgRecObj the event record.
   * @param centerRecObj object with lat/lon to center the map on, or null.
   * @param popupFlag true to show a popup while downloading and a popup
   * error message on failure.
   */
  public static void downloadDisplayShakeMapOnMap(final QWClient clientObj,
                          final String linkStr, final QWEventMsgRecord msgRecObj,
                          final Object centerRecObj, final boolean popupFlag)
  {
    // A thread of its own is used because the waiting create call can block for up to 30 seconds.
    new Thread("downloadDisplayShakeMapOnMap")
    {
      public void run()
      {
        final String retStr;
        if((retStr=createShakeMapLayer(clientObj, linkStr, msgRecObj,
                                              true, true, popupFlag)) == null)
        {  //file(s) successfully loaded
          // The map is centered only after a successful load, and only when a center record and a
          // map bean exist.
          if(centerRecObj != null && clientObj.getMapBeanObj() != null)
            clientObj.getMapBeanObj().centerQuakeLocationSymbol(centerRecObj);
        }
        else if(popupFlag)
          QWClient.popupErrorMessage(retStr, "Error Loading ShakeMap", false);
        else
          clientObj.logObj.warning(retStr);
      }
    }.start();
  }

  /**
   * Add this layer to the map (called by the download thread).
   * @param clientObj client that is displaying the layer.
   * @param linkStr link string for the layer.
   * @param fileNamePrefix the prefix of the saved file names.
   * @param outDirObj the directory of the saved files.
   * @param msgRecObj the event record.
   */
  public void addLayer(QWClient clientObj, String linkStr,
                       String fileNamePrefix, File outDirObj,
                       QWEventMsgRecord msgRecObj)
  {
    // With no map bean there is no layer handler, so nothing is added and no error string is set.
    if(clientObj.getMapBeanObj() == null)
      return;
    if(msgRecObj != null)
    {
      magnitude = msgRecObj.getMagnitude();
      latitude = msgRecObj.getLatitude();
      longitude = msgRecObj.getLongitude();
      final QWProductMsgRecord prodRecObj;
      // The version is taken only from an earthquake record that has a ShakeMap product record;
      // for any other record it becomes null, replacing an earlier value.
      versionStr = (msgRecObj instanceof QWEQEventMsgRecord &&
                   (prodRecObj=((QWEQEventMsgRecord)msgRecObj).
                          getShakeMapProductMsgRecord()) != null) ?
                                             prodRecObj.version : null;
    }
    // For example, a prefix of "us1234_ShakeMap_" and a magnitude formatted as "6.1" give
    // "us1234_ShakeMap_Intensity_6.1" and the shown name "us1234 ShakeMap Intensity 6.1".
    final String prettyName =
             getPrettyNameForLayerName(getLayerName(fileNamePrefix, msgRecObj));
    setName(prettyName);
    // layerPrefix is the raw prefix passed to setProperties; realPrefix is the scoped form that
    // OpenMap puts before each property key.
    final String layerPrefix = fileNamePrefix + LAYER_PREFIX_TEXT;
    final String realPrefix = PropUtils.getScopedPropertyPrefix(layerPrefix);
    final Properties props = new Properties();
    props.setProperty(realPrefix + "class", getClass().getName());
    props.setProperty(realPrefix + "prettyName", prettyName);
    final String baseName = fileNamePrefix + INTENSITY_FILE_BASE + ".";
    // FILE_EXTENSIONS and FILE_PROPERTIES are parallel arrays, so each file's URL goes under its
    // matching property key; one missing file sets the error string and the layer is never added.
    for(int i=0; i<FILE_EXTENSIONS.length; ++i)
    {  //for each of the dbf, shx and shp files
      final File fileObj = new File(outDirObj, baseName + FILE_EXTENSIONS[i]);
      if(!fileObj.isFile())
      {
        setErrorString("ShakeMap intensity file not found:  " + fileObj);
        return;
      }
      try
      {
        props.setProperty(realPrefix + FILE_PROPERTIES[i],
                             fileObj.getAbsoluteFile().toURI().toURL().toString());
      }
      catch(Exception ex)
      {
        setErrorString("Bad ShakeMap file name:  " + fileObj);
        return;
      }
    }
    // The tooltip shows PARAMVALUE when the DBF header holds that name, and otherwise the column
    // given by DBF_COLUMN_NAME_VALUE.
    props.setProperty(realPrefix + tooltipColumnNameProperty,
         hasColumnName(new File(outDirObj, baseName + DbfExtension),
                      VALUE_COLUMN_NAME) ? VALUE_COLUMN_NAME : DBF_COLUMN_NAME_VALUE);
    // Loads the shape files. The props built here carry no event-value keys, so the overridden
    // setProperties keeps the magnitude and location set above and then colors the contours.
    setProperties(layerPrefix, props);
    // A failed load leaves either an error string or no graphic list; in both cases the layer is
    // not added, and the second case gets a generic message.
    if(getErrorString() != null || getEsriGraphicList() == null)
    {
      if(getErrorString() == null)
        setErrorString("Unable to read ShakeMap shape files");
      return;
    }
    // Same lock as removeLayer, so a removal cannot run between the replacement below and the
    // insert.
    synchronized(addRemoveLayerSyncObj)
    {
      final IstiLayerHandler mapLayerHandler =
                                  clientObj.getMapBeanObj().getLayerHandler();
      // An existing layer for the same link is replaced
      Layer layer;
      // getLayer matches by name prefix, ignoring magnitude, so this loop removes every older
      // layer for the link, including one with a revised magnitude; each pass rescans the
      // handler's current layers.
      while((layer=getLayer(clientObj, linkStr, msgRecObj)) != null)
        mapLayerHandler.removeLayer(layer);
      // Taken after the removals, so the positions below refer to the list the new layer goes
      // into.
      final Layer[] layers = mapLayerHandler.getLayers();
      int position = mapLayerHandler.determineLayerPos(null, ShakeMapLayer.class);
      if(position < 0)
      {  //no placement entry matched; place just after earthquake layer
        position = DEFAULT_LAYER_POSITION;
        // For example, with the earthquake layer at index 2 the new layer goes in at position 3,
        // just after it; with no earthquake layer the default of 3 is kept.
        for(int i=0; i<layers.length; ++i)
        {
          if(layers[i] instanceof QWEarthquakeLayer)
          {
            position = i + 1;
            break;
          }
        }
      }
      if(clientObj.getClientConfigManager().shakeMapConfig.
                                      bigShakeMapsOnTopFlagProp.booleanValue())
      {  //put this layer above the ShakeMaps with smaller magnitudes
        // Moves the insert point up past each directly preceding ShakeMap layer of smaller
        // magnitude. For example, with layers of magnitude 5.0 at index 4 and 4.0 at index 5 and a
        // start position of 6, a 6.0 layer ends at position 4, ahead of both. The bound checks
        // keep layers[position-1] in range when the position starts past the end of the list.
        while(position > 0 && position <= layers.length &&
                 layers[position-1] instanceof ShakeMapLayer &&
                 ((ShakeMapLayer)layers[position-1]).getMagnitude() < magnitude)
        {
          --position;
        }
      }
      mapLayerHandler.addLayer(this, position);
    }
  }

  /**
   * Checks whether the given DBF file has a column of the given name
   * (searches the file header).
   * @param dbfFileObj the DBF file.
   * @param nameStr the column name.
   * @return true if the column name was found.
   */
  private static boolean hasColumnName(File dbfFileObj, String nameStr)
  {
    try
    {
      // Only the first read, of at most 4096 bytes, is searched; that is where the DBF header with
      // its field names sits. ISO-8859-1 maps each byte to one character, so any byte content
      // decodes, and the match is a plain substring test.
      final InputStream inStm = new FileInputStream(dbfFileObj);
      try
      {
        final byte[] buff = new byte[4096];
        final int len = inStm.read(buff);
        // An empty file reads -1 bytes and yields false.
        return (len > 0 &&
                  new String(buff, 0, len, "ISO-8859-1").indexOf(nameStr) >= 0);
      }
      finally
      {
        inStm.close();
      }
    }
    catch(Exception ex)
    {
      // A missing or unreadable file also gives false, so the default tooltip column is used.
      return false;
    }
  }

  /**
   * Fills each contour with the color for its intensity value.
   */
  private void setIntensityColors()
  {
    // Nothing is colored until the shapes are loaded and the DBF model exists.
    final OMGraphicList listObj = getEsriGraphicList();
    final DbfTableModel modelObj = getModel();
    if(listObj == null || modelObj == null)
      return;
    // The column is found ignoring case; if none is found it stays -1, every value stays 0.0 and
    // every contour gets the first color.
    int col = -1;
    for(int c=0; c<modelObj.getColumnCount(); ++c)
    {
      if(VALUE_COLUMN_NAME.equalsIgnoreCase(modelObj.getColumnName(c)))
      {
        col = c;
        break;
      }
    }
    // Graphics and DBF rows are paired by index, and the loop stops at the shorter of the two.
    for(int r=0; r<listObj.size() && r<modelObj.getRowCount(); ++r)
    {
      double val = 0.0;
      final Object obj;
      if(col >= 0 && (obj=modelObj.getValueAt(r, col)) != null)
      {
        try
        {
          // A value that does not parse leaves 0.0, giving the first color.
          val = Double.parseDouble(obj.toString());
        }
        catch(NumberFormatException ex)
        {
        }
      }
      // The rounded intensity selects the color, clamped to the table. For example, 5.4 rounds to
      // 5 and gives index 4, the fifth color; 0.3 gives -1, clamped to 0; 12 gives 11, clamped to
      // 9.
      int idx = (int)Math.round(val) - 1;
      if(idx < 0)
        idx = 0;
      else if(idx >= INTENSITY_COLORS.length)
        idx = INTENSITY_COLORS.length - 1;
      final Color colorObj = INTENSITY_COLORS[idx];
      final OMGraphic graphObj = listObj.get(r);
      // The fill keeps the color's RGB with alpha 140 of 255, so the map shows through; the
      // outline is a darker shade of the same color.
      graphObj.setFillPaint(new Color(colorObj.getRed(), colorObj.getGreen(),
                                            colorObj.getBlue(), FILL_ALPHA));
      graphObj.setLinePaint(colorObj.darker());
    }
  }

  /**
   * Returns the ShakeMap files directory.
   * @param clientObj the client.
   * @return The directory for ShakeMap files.
   */
  public static File getShakeMapDir(QWClient clientObj)
  {
    // Taken as configured, so a relative path is resolved against the working directory.
    return new File(clientObj.getClientConfigManager().shakeMapConfig.
                                         shakeMapDirectoryProp.stringValue());
  }

  /**
   * Returns the HAZUS files directory.
   * @param clientObj the client.
   * @return The directory for HAZUS files.
   */
  public static File getHazusFilesDir(QWClient clientObj)
  {
    return new File(clientObj.getClientConfigManager().shakeMapConfig.
                                       hazusFilesDirectoryProp.stringValue());
  }

  /**
   * Returns the file name prefix for the given base link:  the last part
   * of the link followed by "_ShakeMap_" (e.g. ".../us1234/" gives
   * "us1234_ShakeMap_").
   * @param baseLinkStr the base link string.
   * @param msgRecObj the event record (not used).
   * @return The file name prefix.
   */
  public static String getFileNamePrefixForBaseLink(String baseLinkStr,
                                                   QWEventMsgRecord msgRecObj)
  {
    // File.getName returns the last path segment, and File drops a trailing separator. The record
    // is not used, so the prefix depends only on the link, which getLayer relies on to match
    // layers.
    return new File(baseLinkStr).getName() + NAME_SUFFIX + "_";
  }

  /**
   * Returns the layer name (with "_" delimiters) for the given prefix:
   * prefix, "Intensity" and (if a record is given) the magnitude.
   */
  protected static String getLayerName(String fileNamePrefix,
                                                QWEventMsgRecord msgRecObj)
  {
    String layerName = fileNamePrefix + LAYER_PREFIX_TEXT;
    // The magnitude goes last, so the prefix match in getLayer still finds the layer after the
    // event's magnitude is revised.
    if(msgRecObj != null)
      layerName += "_" + UtilFns.floatNumberToString(msgRecObj.getMagnitude());
    return layerName;
  }

  /**
   * Returns the displayed layer name ("_" replaced by " ").
   */
  protected static String getPrettyNameForLayerName(String layerName)
  {
    return layerName.replace('_', ' ');
  }

  /**
   * Returns the ShakeMap layer shown for the given link, or null if none.
   * @param clientObj the client that displays the layer.
   * @param linkStr the ShakeMap link string.
   * @param msgRecObj the event record.
   * @return The ShakeMapLayer, or null if none.
   */
  public static ShakeMapLayer getLayer(QWClient clientObj, String linkStr,
                                                QWEventMsgRecord msgRecObj)
  {
    final String baseLinkStr;
    // An unparsable link gives no base link, and so no layer.
    if(clientObj.getMapBeanObj() == null ||
                 (baseLinkStr=ShakeMapButton.getBaseLinkStr(linkStr)) == null)
    {
      return null;
    }
    // Any magnitude suffix matches (the event may have been updated)
    final String startName = getPrettyNameForLayerName(
          getFileNamePrefixForBaseLink(baseLinkStr, msgRecObj) + LAYER_PREFIX_TEXT);
    final Layer[] layers =
                   clientObj.getMapBeanObj().getLayerHandler().getLayers();
    // The first match in layer-handler order is returned.
    for(int i=0; i<layers.length; ++i)
    {
      if(layers[i] instanceof ShakeMapLayer && layers[i].getName() != null &&
                                     layers[i].getName().startsWith(startName))
      {
        return (ShakeMapLayer)layers[i];
      }
    }
    return null;
  }

  /**
   * Removes the ShakeMap layer(s) shown for the given link.
   * @param clientObj the client that displays the layer(s).
   * @param linkStr the ShakeMap link string.
   * @param msgRecObj the event record.
   * @param userRequestFlag true if the user asked for the removal (a
   * message is shown if no layer is found); false if the removal follows
   * a deleted event or product (the stations layer is removed too).
   */
  public static void removeLayer(QWClient clientObj, String linkStr,
                          QWEventMsgRecord msgRecObj, boolean userRequestFlag)
  {
    if(clientObj.getMapBeanObj() == null)
      return;
    boolean removedFlag = false;
    try
    {
      synchronized(addRemoveLayerSyncObj)
      {
        Layer layer;
        // getLayer rescans after each removal, so the loop ends only when no layer for the link is
        // left.
        while((layer=getLayer(clientObj, linkStr, msgRecObj)) != null)
        {
          clientObj.getMapBeanObj().getLayerHandler().removeLayer(layer);
          clientObj.logObj.debug("ShakeMapLayer:  Removed layer \"" +
                                                      layer.getName() + "\"");
          removedFlag = true;
        }
      }
      // The stations layer is removed outside the lock, and only for removals that follow a
      // deleted event or product.
      if(!userRequestFlag)
        ShakeMapStationsLayer.removeLayer(clientObj, linkStr, msgRecObj);
    }
    catch(Exception ex)
    {
      clientObj.logObj.warning("ShakeMapLayer:  Error removing layer:  " + ex);
    }
    // The flag stays false when no layer was found, or when an exception came before the first
    // removal; only user requests get the popup.
    if(!removedFlag)
    {
      clientObj.logObj.debug("ShakeMapLayer:  No layer found for link " +
                                                "string \"" + linkStr + "\"");
      if(userRequestFlag)
      {
        QWClient.popupErrorMessage("No ShakeMap layer found on the map",
                                                "Remove ShakeMap", false);
      }
    }
  }

  /**
   * Terminates the download thread of this layer.
   */
  public void terminateLayerInitThread()
  {
    // A layer built from properties with the default constructor has no download thread, so
    // nothing is terminated.
    if(shakeMapDownloadObj != null)
      shakeMapDownloadObj.terminateThread("Loading of ShakeMap terminated");
  }

  /** Returns the date this layer was created. */
  public Date getDateCreated()
  {
    return dateCreated;
  }

  /** Returns the version of the ShakeMap product (or null). */
  public String getVersion()
  {
    return versionStr;
  }

  /** Returns the magnitude of the ShakeMap event. */
  public double getMagnitude()
  {
    return magnitude;
  }

  /** Returns the latitude of the ShakeMap event. */
  public double getLatitude()
  {
    return latitude;
  }

  /** Returns the longitude of the ShakeMap event. */
  public double getLongitude()
  {
    return longitude;
  }

  /**
   * Sets the layer properties (including the creation date and the
   * event values) and colors the contours.
   * @param prefix token to use for prefixing property names.
   * @param properties properties object containing settings.
   */
  public void setProperties(String prefix, Properties properties)
  {
    super.setProperties(prefix, properties);
    // The prefix is rebuilt from the layer's own property prefix, which the superclass call has
    // just set, so the extra keys are read under the same scoping.
    prefix = PropUtils.getScopedPropertyPrefix(this);
    // A date already set by the creating constructor is kept.
    if(dateCreated == null)
    {  //no creation date yet; from properties or now
      if((dateCreated=IstiOmUtilFns.getDateCreated(prefix, properties)) == null)
        dateCreated = new Date();
    }
    String str;
    // A missing key keeps the current version; a missing or bad number keeps the current field
    // value through getDoubleProp.
    if((str=properties.getProperty(prefix + VERSION_PROP)) != null)
      versionStr = str;
    magnitude = getDoubleProp(properties, prefix + MAGNITUDE_PROP, magnitude);
    latitude = getDoubleProp(properties, prefix + LATITUDE_PROP, latitude);
    longitude = getDoubleProp(properties, prefix + LONGITUDE_PROP, longitude);
    // Runs after the superclass has loaded the shapes and the DBF model, which setIntensityColors
    // needs.
    setIntensityColors();
  }

  /** Returns the numeric property value, or the default if none. */
  private static double getDoubleProp(Properties props, String name, double defVal)
  {
    try
    {
      final String str = props.getProperty(name);
      // A missing or unparsable value returns defVal.
      return (str != null) ? Double.parseDouble(str) : defVal;
    }
    catch(NumberFormatException ex)
    {
      return defVal;
    }
  }

  /**
   * Returns the layer properties (including the creation date and the
   * event values).
   */
  public Properties getProperties(Properties properties)
  {
    // The extra values written here are what setProperties reads back when the layer is rebuilt
    // with the default constructor.
    properties = super.getProperties(properties);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    IstiOmUtilFns.setDateCreatedProperty(prefix, properties, dateCreated);
    if(versionStr != null)
      properties.setProperty(prefix + VERSION_PROP, versionStr);
    // Double.toString output parses back to the same value with Double.parseDouble.
    properties.setProperty(prefix + MAGNITUDE_PROP, Double.toString(magnitude));
    properties.setProperty(prefix + LATITUDE_PROP, Double.toString(latitude));
    properties.setProperty(prefix + LONGITUDE_PROP, Double.toString(longitude));
    return properties;
  }

  /**
   * Returns information about the properties of this layer.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    // Adds the creation-date entry so it is described alongside the inherited properties.
    IstiOmUtilFns.setDateCreatedPropertyInfo(list);
    return list;
  }
}
