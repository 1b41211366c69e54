package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.IstiLayerDate;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiLayerInformation;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.omutil.IstiOmUtilFns;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.CallBackStringParam;
import com.fendalia.util.UtilFns;

import java.io.File;
import java.util.Date;
import java.util.Properties;

/**
 * Class ShakeMapStationsLayer adds a ShakeMap Stations layer to the OpenMap
 * maps.
 */
public class ShakeMapStationsLayer extends IstiLocationLayer implements IstiLayerDate,
IstiLayerInformation, ShakeMapDownloadThread.DownloadLayer
{
  /**
   * Name of the ShakeMap stations list file
   */
  public final static String SHAKEMAP_STATIONLIST_FILE = "stationlist.xml";

  /** 
   * The layer prefix text.
   */
  public final static String LAYER_PREFIX_TEXT = "Stations";

  /**
   * The default position of this layer (zero-based), used when no
   * layer of class "QWEarthquakeLayer" is found.
   */
  public final static int DEFAULT_LAYER_POSITION = 3;
  
  // The prefix and suffix used on the canned ShakeMap StationsLayer part of the layer name
  private static final String NAME_PREFIX = "";
  /**
   * Names are joined as <last link segment>_ShakeMap_Stations[_magnitude]; the underscores become
   * spaces in the displayed name.
   */
  private static final String NAME_SUFFIX = "_ShakeMap";

  private Date dateCreated = null; //creation date of layer
  
  // Running object for creating this ShakeMap Stations layer
  private ShakeMapDownloadThread shakeMapDownloadObj = null;
  
  // Object used to lock access to adding/removing the layer
  private static final Object addRemoveLayerSyncObj = new Object();
  
  // Flag and result string for waiting for layer to be created
  private static boolean createShakeMapDoneFlag = false;
  /**
   * Static and shared by every waiting creation; createShakeMapSyncObj lets only one waiting
   * creation use them at a time.
   */
  private static String createShakeMapResultStr = null;

  // Object used to sync waiting for layer to be created
  private static final Object createShakeMapSyncObj = new Object();
  
  /**
   * Default Constructor.
   */
  public ShakeMapStationsLayer() {
	  
  }

  /**
   * Add this layer to the Beans list.
   * 
   * @param clientObj Client that is displaying the layer.
   * @param linkStr Link string for the layer.
   * @param fileNamePrefix the prefix string to be used for the file
   * saved to disk
   * @param outDirObj The directory name for saved data files.
   * @param msgRecObj the Earthquake message record.
   */
  public void addLayer(QWClient clientObj, String linkStr, String fileNamePrefix,
                       File outDirObj, QWEventMsgRecord msgRecObj)
  {
    // Make sure layer is on map
    if(clientObj.getMapBeanObj() == null)
      return;

    // Get layer name
    String layerName = getLayerName(fileNamePrefix, msgRecObj);
    // The displayed name is also the key getLayer looks up, so both must be built the same way.
    String prettyName = getPrettyNameForLayerName(layerName);
    setName(prettyName);
	Properties props = new Properties();
    // Get layer prefix
    String layerPrefix = getLayerPrefix(fileNamePrefix, msgRecObj);
	String realPrefix = PropUtils.getScopedPropertyPrefix(layerPrefix);
	props.setProperty(realPrefix + "class", getClass().getName());
	props.setProperty(realPrefix + "prettyName", prettyName);
    // Get data file
    File dataFile = new File(outDirObj,
    						  fileNamePrefix + "stationlist.xml");
	// Set Properties object for this new layer
	// Set properties for StationsHandler (in layer)
    String handlerText = realPrefix + "Handler";
	props.setProperty(realPrefix + "locationHandlers",
			handlerText);
	props.setProperty(handlerText + ".class",
					"com.fendalia.quakewatch.client.gui.ShakeMapStationsHandler");
	// If the file path cannot be turned into a URL, the handler gets no locationFile and throws
	// when it first builds its data.
	try {
		props.setProperty(handlerText
			    + "." + ShakeMapStationsHandler.locationFileProperty,
		                  dataFile.toURL().toExternalForm());
	}
	catch(Exception ex) {
	}
	// Properties are applied before the layer is added to the map.
	setProperties(layerPrefix, props);
	// Lock access while adding/removing layers
    synchronized(addRemoveLayerSyncObj)
	{
	  // Position for the layer if no earthquake layer is found
	  int position = DEFAULT_LAYER_POSITION;
	  IstiLayerHandler mapLayerHandler = clientObj.getMapBeanObj().getLayerHandler();
	  // Find first earthquake layer and place this layer just after it.
	  Layer [] layers = mapLayerHandler.getLayers();
	  // Placed just after the first earthquake layer found; if there is none, at index 3.
	  for (int i = 0; i < layers.length; i++) {
		  if (layers[i] instanceof QWEarthquakeLayer) {
			  position = i + 1;
			  break;
		  }
	  }
	  // Make sure this layer doesn't already exist, and remove it if it does.
	  Layer layer = null;
	  // An existing layer for the same link is removed first, so repeated downloads replace layers
	  // rather than stack them. This is done under the lock so it cannot interleave with
	  // removeLayer.
	  if ((layer = getLayer(clientObj, linkStr, msgRecObj)) != null) {
		  mapLayerHandler.removeLayer(layer);
	  }
	  mapLayerHandler.addLayer(this, position);
	} // end synchronized
  }
  
  /**
   * Create the Stations layer.
   * @param clientObj the Client that is displaying the layer.
   * @param linkStr the link string to the Station_list file on the
   * remote host.
   * @param msgRecObj the Earthquake Message record (to get date/time and magnitude).
   * @param waitForResultFlag true if should wait for the layer to be created,
   * false to return as soon as started.
   * @return If the 'waitForResultFlag' is true then null is returned if 
   * successful or an error message String is returned if a failure occurs; 
   * if 'waitForResultFlag' is false then null is returned.
   */
  public static String createShakeMapStationsLayer(final QWClient clientObj, final String linkStr,
		  final QWEventMsgRecord msgRecObj, boolean waitForResultFlag) {
	  // Only one waiting creation runs at a time because the result fields are static; a second
	  // waiting caller blocks until the first returns.
	  if (waitForResultFlag) {
		  synchronized(createShakeMapSyncObj) {		  
			  createShakeMapDoneFlag = false;
			  createShakeMapResultStr = null;
			  ShakeMapStationsLayer shakeMapLayerObj = new ShakeMapStationsLayer(clientObj, linkStr, msgRecObj,
					  															new CallBackStringParam()
			  {	//class to recv status String when file(s) transferred
				  public void callBackMethod(String str)
				  {
				  	// The result is stored before the flag is set, so the waiting loop reads it
				  	// only after it is in place.
				  	createShakeMapResultStr = str;
				  	createShakeMapDoneFlag = true;
				  }
			  }, true);
			  // wait up to 30 seconds for operation to finish
			  int cnt = 0;
			  while (!createShakeMapDoneFlag) {
				  // 300 polls × 100 ms gives about 30 seconds before giving up and stopping the
				  // download thread.
				  if (++cnt > 300) {
					  shakeMapLayerObj.terminateLayerInitThread();
					  createShakeMapResultStr = "Timeout waiting for ShakeMap Stations to load";
					  break;
				  }
				  UtilFns.sleep(100);
			  }
			  return createShakeMapResultStr;
		  } // end synchronized
	  }
	  // Fire-and-forget: the constructor starts the download with no callback and no popups.
	  new ShakeMapStationsLayer(clientObj, linkStr, msgRecObj, null, false);
	  return null;
  }
  
  /**
   * Download the stations list file for the given link string, load it
   * as a new layer and center the map around the given location.
   * @param clientObj the Client that is displaying the layer.
   * @param linkStr the link string to the Station_list file on the
   * remote host.
   * @param msgRecObj the Earthquake Message record (to get date/time and magnitude).
   * @param centerRecObj object with lat/lon to use to center the displayed location
   */
  public static void downloadDisplayStationsOnMap(final QWClient clientObj,
		  								   final String linkStr, 
		  								   final QWEventMsgRecord msgRecObj,
		  								   final Object centerRecObj)
  {
    // Runs on its own thread because createShakeMapStationsLayer can block for up to 30 seconds.
    new Thread("downloadDisplayStationsOnMap")
    {
      public void run() {
      	String retStr;
      	if ((retStr = createShakeMapStationsLayer(clientObj, linkStr,
                                                 msgRecObj, true)) == null)
        {	//file(s) successfully loaded
      	  // Centering happens only after a successful load; any non-null string is an error and is
      	  // shown in a popup.
      	  if (centerRecObj != null &&
              clientObj.getMapBeanObj() != null)
      	  {
      		  clientObj.getMapBeanObj().centerQuakeLocationSymbol(centerRecObj);
          }
        }
      	else	//error loading file(s) - popup msg
          QWClient.popupErrorMessage(retStr, "Error Loading ShakeMap Stations", false);
      }
    }.start();
  }


  /**
   * Returns date this layer was created/saved.
   * @return A Date object containing the date this layer was
   * created/saved; null if no creation/save date available.
   */
  public Date getDateCreated() {
    return dateCreated;
  }

  /**
   * Gets the file name for the given link.
   * @param linkStr the link string.
   * @param msgRecObj the Earthquake Message record (to get date/time and magnitude).
   */
  protected static String getFileNamePrefixForLink(String linkStr, QWEventMsgRecord msgRecObj)
  {
	String baseLinkStr = ShakeMapButton.getBaseLinkStr(linkStr); 
    return getFileNamePrefixForBaseLink(baseLinkStr, msgRecObj);
  }

  /**
   * Gets the file name for the given base link.
   * @param baseLinkStr the base link string.
   * @param msgRecObj the Earthquake Message record (to get date/time and magnitude).
   */
  protected static String getFileNamePrefixForBaseLink(String baseLinkStr, QWEventMsgRecord msgRecObj)
  {
    // Example: base link ".../us1234" gives "us1234_ShakeMap_". msgRecObj is not used.
    String linkName;
    
    // Set the filename prefix from the last part of the base link plus the name suffix and "_".
    linkName = NAME_PREFIX + new File(baseLinkStr).getName() + NAME_SUFFIX + "_";
    return linkName;
  }
  
  /**
   * Get the layer associated with the link string.
   * @param clientObj the client that displays the layer.
   * @param linkStr the link string that was used to generate the layer.
   * @param msgRecObj the Earthquake Message record (to get date/time and magnitude).
   */
  public static Layer getLayer(QWClient clientObj, String linkStr, QWEventMsgRecord msgRecObj)
  {
	  // Make sure layer is on map
	  if(clientObj.getMapBeanObj() == null)
		  return null;

  	  Layer layer = null;
  	  String baseLinkStr = ShakeMapButton.getBaseLinkStr(linkStr);
  	  // A null base link means no lookup is done and null is returned.
  	  if (baseLinkStr != null) {
		  String fileNamePrefix = getFileNamePrefixForBaseLink(baseLinkStr, msgRecObj);
		  String layerName = getLayerName(fileNamePrefix, msgRecObj);
		  String prettyName = getPrettyNameForLayerName(layerName);
	      // Constraint for layer search will be that the layer is a ShakeMapStationsLayer
		  // and that the start of its name matches the start of the generated layer name.
		  IstiLayerHandler mapLayerHandler = clientObj.getMapBeanObj().getLayerHandler();
		  // Exact match on the current displayed name first.
		  layer = mapLayerHandler.getLayer(prettyName);
		  if (layer == null) {
			  // Fallback: match on the name text before " Stations". A layer built with a
			  // different magnitude, e.g. "us1234 ShakeMap Stations 5.1" versus "... 5.3", is
			  // still found.
			  Layer [] layers = mapLayerHandler.getLayers();
			  for (int i = 0; i < layers.length; i++) {
				  if (layers[i] instanceof ShakeMapStationsLayer) {
					  String name = layers[i].getName();
					  int endIndex;
					  if ((endIndex = name.indexOf(getPrettyNameForLayerName(LAYER_PREFIX_TEXT))) >= 0) {
						  String startName = name.substring(0, endIndex);
						  if (prettyName.startsWith(startName)) {
							  layer = layers[i];
							  break;
						  }
					  }
				  }
			  }
		  }
  	  }
  	  return layer;
  }

  /**
   * Generate the Properties object, including all layer properties,
   * that will reflect the current state of this layer.
   */
  public Properties getProperties(Properties properties)
  {
    properties = super.getProperties(properties);
    String prefix = PropUtils.getScopedPropertyPrefix(this);
    //set creation date property
    IstiOmUtilFns.setDateCreatedProperty(prefix,properties,dateCreated);
    return properties;  //return properties
  }

  /**
   * Returns information about the Properties that can be set for this
   * layer.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    IstiOmUtilFns.setDateCreatedPropertyInfo(list);
    return list;
  }

  /**
   * Sets the layer properties using the given properties settings.
   * @param prefix token to use for prefixing property names.
   * @param properties properties object containing settings.
   */
  public void setProperties(String prefix, Properties properties)
  {
    super.setProperties(prefix, properties);
    // Uses this layer's own scoped prefix rather than the argument.
    prefix = PropUtils.getScopedPropertyPrefix(this);
    // A creation date, once set, is kept. Instances from the private constructor already have one,
    // so a stored date applies only to layers made by the default constructor.
    if(dateCreated == null)
    {  //no date/time created recorded yet
      dateCreated =      //set date/time created from property value
           IstiOmUtilFns.getDateCreated(prefix,properties);
      if(dateCreated == null)    //if no value then
        dateCreated = new Date();     //save current date/time
    }
  }
  
	/**
	 * Terminate this ShakeMap Stations layer thread
	 */
	public void terminateLayerInitThread() {
	  // Has an effect only on layers started through the private constructor; otherwise there is
	  // no download to stop.
	  if(shakeMapDownloadObj != null)
	    shakeMapDownloadObj.terminateThread("Loading of ShakeMap Stations terminated");
	}

	/**
	 * Remove any layer(s) created for the given link string.
	 * @param clientObj the client that is displaying the layer(s).
	 * @param linkStr the link string for them layer(s) to remove.
	 * @param msgRecObj the Earthquake Message record (to get date/time and magnitude).
	 */
	public static void
		removeLayer(final QWClient clientObj,
		            final String linkStr, 
		            final QWEventMsgRecord msgRecObj)
	{
		// Make sure layer is on map
		if(clientObj.getMapBeanObj() == null)
		  return;
		try
		{
			// Lock access while adding/removing layers
			synchronized(addRemoveLayerSyncObj)
			{
				// Only a ShakeMapStationsLayer is removed; exceptions are logged, not thrown.
				Layer layer = getLayer(clientObj, linkStr, msgRecObj);
				if (layer instanceof ShakeMapStationsLayer)
				{
					clientObj.getMapBeanObj().getLayerHandler().removeLayer(layer);
					clientObj.logObj.debug("ShakeMapStationsLayer:  Removed " + LAYER_PREFIX_TEXT +
							   " layer for link string \"" + linkStr + "\"");
				}
				else
				{
					clientObj.logObj.debug(
					                       "ShakeMapStationsLayer:  Unable to remove " + LAYER_PREFIX_TEXT + 
										   " layer for link string \"" + linkStr +
			                               "\"; layer not found");
				}
			} // end synchronized
		}
		catch(Exception ex)
		{
			clientObj.logObj.warning("ShakeMapStationsLayer:  Error removing layer:  " + ex);
		}
	}
    
	protected static String getLayerPrefix(String fileNamePrefix,QWEventMsgRecord msgRecObj) {
		return fileNamePrefix + LAYER_PREFIX_TEXT;
    }
    
	  /**
	   * The magnitude is appended only when a message record is given, so getLayer's fallback
	   * search must tolerate a differing suffix.
	   */
	  protected static String getLayerName(String fileNamePrefix,QWEventMsgRecord msgRecObj) {
		  String layerName = fileNamePrefix + LAYER_PREFIX_TEXT;
		  if (msgRecObj != null) {
			  layerName += "_" + UtilFns.floatNumberToString(msgRecObj.getMagnitude());
		  }
		  return layerName;
	  }
		
		/**
		 * Remove the "_" from the generated Stations layer name before displaying to
		 * user (since the "_" is just being used as a delimeter to guess which
		 * Stations file belongs to which quake).
		 * @param layerName String with the "_" delmiters for guessing.
		 * @return String with "_" replaced by " ".
		 */
		protected static String getPrettyNameForLayerName(String layerName) {
			return layerName.replace('_',' ');
		}
		

  private ShakeMapStationsLayer(QWClient clientObj, String linkStr, 
		  							  QWEventMsgRecord msgRecObj,
		  							  CallBackStringParam callBackObj,
		  							  boolean showPopupFlag) {
	// Set before the download starts, so setProperties keeps this date instead of reading one from
	// properties.
	dateCreated = new Date(System.currentTimeMillis());
	// create and start file downloader thread (2 = stations layer type)
	shakeMapDownloadObj = new ShakeMapDownloadThread(clientObj, linkStr, msgRecObj,
												callBackObj, showPopupFlag, this,
												2);
	shakeMapDownloadObj.start();
  }
}
