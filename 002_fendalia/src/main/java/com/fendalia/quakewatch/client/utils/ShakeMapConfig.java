package com.fendalia.quakewatch.client.utils;

import com.bbn.openmap.Layer;
import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.ShakeMapLayer;
import com.fendalia.quakewatch.message.QWEQEventMsgRecord;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.quakewatch.message.QWMsgRecord;
import com.fendalia.quakewatch.message.QWProductMsgRecord;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiThread;
import com.fendalia.util.gis.GisUtils;

import java.io.File;
import java.util.Vector;

/**
 * Class ShakeMapConfig is for ShakeMap-specific configuration.
 */
public class ShakeMapConfig 
{
  /** Group name to be associated with 'ShakeMap'-related config props. */
  public static final String SHAKEMAP_GROUP = "ShakeMap";

  /** Default value for placeShakeMapLayersBeforeProp */
  public static final String DEF_SHAKEMAP_BEFORESTR = "World Map";

  /** Default value for placeShakeMapLayersAfterProp */
  public static final String DEF_SHAKEMAP_AFTERSTR = "";

  /** Older layer-placement value. */
  public static final String OLD_SHAKEMAP_AFTERSTR = "World Lines";

  /** Config properties: shakeMap auto-popup flag property. */
  public final CfgPropItem shakeMapPopupFlagProp;
  /**
   * Hours; 0 means popups are not limited by age.
   */
  public final CfgPropItem maxShakeMapPopupHoursProp;

  public final CfgPropItem shakeMapDisplayFlagProp;
  public final CfgPropItem shakeMapAutoCenterFlagProp;
  /**
   * Hours; 0 means display is not limited by age.
   */
  public final CfgPropItem maxShakeMapDisplayHoursProp;
  /**
   * Hours; here it only raises the file-keeping days. A value of 0 or less disables deletion.
   */
  public final CfgPropItem maxShowShakeMapHoursProp;
  /**
   * Days; has no validator, and 0 or less disables deletion.
   */
  public final CfgPropItem maxKeepShakeMapFilesDaysProp;
  public final CfgPropItem shakeMapDirectoryProp;

  /**
   * Magnitudes below this are never displayed when hiding of adjacent maps is on.
   */
  public final CfgPropItem ignoreShakeMapsMagProp;
  /**
   * Maps at or above this magnitude are always displayed and are never hidden by others.
   */
  public final CfgPropItem displayShakeMapsMagProp;
  /**
   * Miles; maps within this distance count as adjacent.
   */
  public final CfgPropItem adjacentShakeMapDistProp;
  public final CfgPropItem hideAdjShakeMapsFlagProp;
  public final CfgPropItem bigShakeMapsOnTopFlagProp;

  public final CfgPropItem autodownloadHazusFilesFlagProp;
  public final CfgPropItem hazusFilesDirectoryProp;

  public final CfgPropItem placeShakeMapLayersBeforeProp;
  public final CfgPropItem placeShakeMapLayersAfterProp;

  public final CfgPropItem hazusMinimumMagnitudeProp;

  public final CfgPropItem shakeMapDetailedLegendFlagProp;

  /**
   * Derived days after which ShakeMap files are deleted; 0 or less means never. It is written by
   * the constructor and the listener, and read by the monitor thread.
   */
  private int maxShakeMapFileAgeDays;

  /**
   * Gets config properties associated with 'ShakeMap' popup features.
   * @param settingsProps the CfgProperties class to get from.
   */
  public ShakeMapConfig( CfgProperties settingsProps )
  {


    this.shakeMapPopupFlagProp =
        settingsProps.add( "shakeMapPopupFlag", 
                            Boolean.TRUE, null, "Auto-popup ShakeMaps in browser" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    // The validator keeps the value from 0 to 999999; 0 means no age limit.
    this.maxShakeMapPopupHoursProp =
        settingsProps.add( "maxShakeMapPopupHours", new Integer( 4 ), null, "Max popup ShakeMaps age (hours)" )
                         .setValidator( 0, 999999 )
                         .setGroupSelObj( SHAKEMAP_GROUP );


    this.shakeMapDisplayFlagProp =
        settingsProps.add( "shakeMapDisplayFlag", 
                            Boolean.TRUE, null, "Auto-display ShakeMaps on map" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.shakeMapAutoCenterFlagProp =
        settingsProps.add( "shakeMapAutoCenterFlag", 
                            Boolean.TRUE, null, "Auto-center ShakeMap when auto-displayed" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.maxShakeMapDisplayHoursProp =
        settingsProps.add( "maxShakeMapDisplayHours", new Integer( 4 ), null, "Max ShakeMaps display age (hours)" )
                         .setValidator( 0, 999999 )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.maxShowShakeMapHoursProp =
        settingsProps.add( "maxShowShakeMapHours", new Integer( 72 ), null, "Max time to show ShakeMaps (hours)" )
                         .setValidator( 0, 999999 )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    // No validator here, unlike the hour settings.
    this.maxKeepShakeMapFilesDaysProp =
        settingsProps.add( "maxKeepShakeMapFilesDays", new Integer( 60 ), null, "# of days to keep ShakeMap files" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.shakeMapDirectoryProp =
       settingsProps.add( "shakeMapDirectory", "ShakeMaps", null, "ShakeMap files directory" )
                        .setGroupSelObj( SHAKEMAP_GROUP );

    this.ignoreShakeMapsMagProp =
        settingsProps.add( "ignoreShakeMapsMag", new Double( 0.0 ), null, "Ignore ShakeMaps below magnitude" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.displayShakeMapsMagProp =
        settingsProps.add( "displayShakeMapsMag", new Double( 5.0 ), null, "Always display ShakeMaps magnitude" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.adjacentShakeMapDistProp =
        settingsProps.add( "adjacentShakeMapDist", new Integer( 100 ), null, "Adjacent distance limit (miles)" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.hideAdjShakeMapsFlagProp =
        settingsProps.add( "hideAdjShakeMapsFlag", 
                               new Boolean( true ), null, "Hide adjacent smaller ShakeMaps" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.bigShakeMapsOnTopFlagProp =
        settingsProps.add( "bigShakeMapsOnTopFlag", 
                               new Boolean( true ), null, "Put larger ShakeMaps on top" )
                         .setGroupSelObj( SHAKEMAP_GROUP );

    this.autodownloadHazusFilesFlagProp =
        settingsProps.add( "autodownloadHazusFilesFlag", 
                               new Boolean( true ), null, "Autodownload Hazus files" )
                         .setGroupSelObj( SHAKEMAP_GROUP );
    this.hazusFilesDirectoryProp =
        settingsProps.add( "hazusFilesDirectory", "Hazus", null, "Hazus files directory" )
                         .setGroupSelObj( SHAKEMAP_GROUP );

    this.placeShakeMapLayersBeforeProp = settingsProps.add(
                 "placeShakeMapLayersBefore", DEF_SHAKEMAP_BEFORESTR,
                 null, "Place ShakeMap layers before" ).setGroupSelObj(SHAKEMAP_GROUP);
    this.placeShakeMapLayersAfterProp = settingsProps.add(
                 "placeShakeMapLayersAfter", DEF_SHAKEMAP_AFTERSTR,
                 null, "Place ShakeMap layers after" ).setGroupSelObj(SHAKEMAP_GROUP);
    this.hazusMinimumMagnitudeProp =
        settingsProps.add( "hazusMinimumMagnitude", new Double( 5.0 ), null, "Minimum magnitude for a Hazus file" )
                         .setEmptyStringDefaultFlag(true);

    this.shakeMapDetailedLegendFlagProp =
        settingsProps.add( "shakeMapDetailedLegendFlag", Boolean.FALSE, null, "Show detailed ShakeMap legend")
                         .setGroupSelObj( SHAKEMAP_GROUP );
                
      // This is computed before the listener is added and the monitor is started, so the first
      // deletion pass sees a derived value.
      determineMaxShakeMapFileAge();
      //If any of these props change, recalculate delete-after-days
      final DataChangedListener ageDataChangedListener =
         new DataChangedListener() {
            public void dataChanged( Object sourceObj )
            {
               determineMaxShakeMapFileAge();
               //don't do delete check here; will do it in the file monitor
            }
         };
      // Only these two properties feed the derived file age; the listener just recomputes, and the
      // monitor does the deleting.
      maxShowShakeMapHoursProp.addDataChangedListener( ageDataChangedListener );
      maxKeepShakeMapFilesDaysProp.addDataChangedListener( ageDataChangedListener );

      // The thread keeps a reference to this object and is a daemon, so it does not keep the JVM
      // alive. One monitor is started per ShakeMapConfig constructed.
      new ShakeMapFileMonitor( this ).start();
  }

  /** Return whether autopopup of the browser should occur based on
   * the age of the ShakeMap product record.
   * @param prodRecObj the QWProductMsgRecord object.
   * @param evtRecObj the QWEventMsgRecord object.
   * @return true if browser popup should occur, false if not. 
   */
  public boolean launchBrowser( QWProductMsgRecord prodRecObj,
          QWEventMsgRecord evtRecObj )
  {
      // This stays false for requested products and when popup is disabled.
      boolean launchFlag = false;   // don't launch if or-case occurs

      // Don't launch: (1) requested products  *or*
      //               (2) launch not enabled  *or*
      //               (3) age greater than max allowed
      if(!prodRecObj.getRequestedFlag() && shakeMapPopupFlagProp.booleanValue())
      {
          // Hours are converted to milliseconds in long arithmetic, e.g. 4 hours gives 14,400,000
          // ms. The validator cap of 999999 hours gives about 3.6e12 ms, which fits easily.
          long maxAge = 
              ((long)maxShakeMapPopupHoursProp.longValue())*3600000L;
          // 0 disables the age limit; the validator keeps the value from going negative.
          if (maxAge <= 0)
          {
              launchFlag = true;    // launch if age disabled
          }
          else
          {
              // A timeGenerated in the future gives a negative age, which always passes this
              // check.
              long timeGenAgeVal = getTimeGenAgeMs( prodRecObj );
              launchFlag = (timeGenAgeVal <= maxAge);
          }
      }
      return launchFlag;
  }

  /**
   * Returns true only when autodownload is on and the event magnitude is at least the Hazus
   * minimum (default 5.0, inclusive).
   */
  public boolean shouldDownloadHazusFile( QWProductMsgRecord prodRecObj,
          QWEventMsgRecord evtRecObj )
  {
      if( !autodownloadHazusFilesFlagProp.booleanValue() )
          return false;

      double eventMag = evtRecObj.getMagnitude();
      double hazusMinMag = hazusMinimumMagnitudeProp.doubleValue();

      return ( eventMag >= hazusMinMag );
  }

  /**
   * Returns whether the layer should be displayed based on the magnitude and
   * age of the ShakeMap event/product record, and the magnitude and location of
   * adjacent larger ShakeMap layers displayed.
   * @param clientObj reference to the QWClient.
   * @param prodRecObj reference to the QWProductMsgRecord.
   * @param evtRecObj reference to the QWEQEventMsgRecord.
   * @return 1 if the layer should be displayed; -1 if the layer should NOT be
   * displayed because of adjacent larger layers; 0 if the layer should NOT be
   * displayed because of magnitude or age.
   */
  public int displayLayer( QWClient clientObj,
                           QWProductMsgRecord prodRecObj,
                           QWEventMsgRecord evtRecObj )
  {
    //if the ShakeMap layer display feature is off, return 0 immediately:
    if(!shakeMapDisplayFlagProp.booleanValue())
      return 0;   //ShakeMap layer display feature is off, so display nothing

    // 0 disables the display age limit, as in launchBrowser.
    long maxAge = ((long) maxShakeMapDisplayHoursProp.longValue())*3600000L;

    //if the current ShakeMap product age is greater than the maximum allowed,
    // age-out the layer only if not newer than the displayed layer version:
    if( maxAge > 0 && (getTimeGenAgeMs( prodRecObj ) > maxAge) )
    {
      // This stays -1 when there is no product record, no link string or no layer, so an over-age
      // ShakeMap with nothing to compare against is aged out.
      int result = -1;  // initialize "out-of-age" for version-comparison

      //get the product msg rec associated with this event rec:
      QWProductMsgRecord shakeMapProductMsgRecord =
        (evtRecObj instanceof QWEQEventMsgRecord)
         ? ((QWEQEventMsgRecord)evtRecObj).getShakeMapProductMsgRecord() : null;
      // get ShakeMap containing this event:
      String linkStr = evtRecObj.getShakeMapInfo();
      ShakeMapLayer shakeMapLayer;
      // Short-circuit order matters: getLayer is only called once both the product record and the
      // link string are non-null.
      if( shakeMapProductMsgRecord != null && linkStr != null &&
          (shakeMapLayer = ShakeMapLayer.getLayer( clientObj, linkStr, evtRecObj )) != null )
      {  // the ShakeMap layer is present
        String newVersion = shakeMapProductMsgRecord.version;
        String oldVersion = shakeMapLayer.getVersion();
        result = QWMsgManager.compVersionStrs( newVersion, oldVersion,
                                                                   result );
      }
      // A negative result means the incoming version is not newer than the displayed one, so the
      // age limit applies.
      if(result < 0) //out-of-age and not newer than the displayed layer
        return 0;
    }
    
    //if not hiding ShakeMap layers with adjacent larger ShakeMap layers,
    // return 1 for display immediately:
    if( !hideAdjShakeMapsFlagProp.booleanValue() )
      return 1;
    //if the magnitude of the ShakeMap rec is less than the minimum to be
    // of interest, return 0 immediately:
    double eventMag = evtRecObj.getMagnitude();        //current ShakeMap mag.
    double ignoreShakeMapsMag = ignoreShakeMapsMagProp.doubleValue();
    // With the default of 0.0, no non-negative magnitude is ignored.
    if(eventMag < ignoreShakeMapsMag)    //current SM mag < min. of interest
      return 0;
    //collect visible adjacent layers below the always-display magnitude
    // and find the highest magnitude among visible adjacent layers:
    double displayShakeMapsMag = displayShakeMapsMagProp.doubleValue();
    Vector adjLayersVector = new Vector();
    double highestMagnitude = 0.0;
    if( clientObj.getMapBeanObj() != null )
    {
      int adjacentShakeMapDist = adjacentShakeMapDistProp.intValue();
      Layer layers[] = clientObj.getMapBeanObj().getLayerHandler().getLayers();
      for(int i=0; i<layers.length; ++i)   //for all layers in the map
      {
        if(layers[i] instanceof ShakeMapLayer)
        {
          ShakeMapLayer layer = (ShakeMapLayer) layers[i];
          if(layer.isVisible())     //if layer is visible
          {
            //get horizontal separation in miles between layer origin and
            // ShakeMap origin:
            final double distMiles = 0.0006213711922373339 * GisUtils.sphereDist(
                layer.getLatitude(), layer.getLongitude(),
                evtRecObj.getLatitude(), evtRecObj.getLongitude());
            // The distance is in miles, because the sphereDist result is multiplied by the
            // miles-per-meter factor. The limit is also in miles (default 100) and is inclusive.
            if(distMiles <= adjacentShakeMapDist)    //layer is close enough
            {    //compare layer with current ShakeMap magnitude and location:
              // Only adjacent layers below the always-display magnitude can be hidden, but larger
              // ones still count toward highestMagnitude.
              if(layer.getMagnitude() < displayShakeMapsMag)  //layer < always-display mag
                adjLayersVector.add(layer);    //add layer to impact vector
              double mag = layer.getMagnitude();       //save highest mag.
              if(mag > highestMagnitude)
                highestMagnitude = mag;
            }
          }
        }
      }
    }

    // Ties count as big enough. Since highestMagnitude starts at 0.0, a non-negative magnitude
    // always passes when no visible layer is within range or no map bean exists.
    if( eventMag >= displayShakeMapsMag       ||    //this ShakeMap >= always-display mag
        eventMag >= highestMagnitude )  //this ShakeMap >= largest visible
    {
      // this ShakeMap is big enough; remove impacted adjacent layers:
      for(int i=0; i<adjLayersVector.size(); ++i)  //for each impacted layer
        ((Layer)adjLayersVector.get(i)).setVisible(false);  //un-display
    }
    else       //this ShakeMap mag < always-display mag and < largest visible layer mag.
      return -1;             //signal "do not display ShakeMap layer"
    return 1;        //signal "display this ShakeMap layer"
  }

  /**
   * Determines whether centering the screen on incoming events is enabled.
   * @return True if autocentering is enabled, false if not.
   */
  public boolean isAutoCenterEnabled()
  {
    return shakeMapAutoCenterFlagProp.booleanValue();
  }

  /**
   * Returns the time generated age, in milliseconds, of the given
   * QWMsgRecord object.
   * @param recObj the product status QWMsgRecord object.
   * @return The time generated age, in milliseconds.
   */
  protected static long getTimeGenAgeMs(QWMsgRecord recObj)
  {
      // The result is negative when timeGenerated is later than the local clock.
      return (System.currentTimeMillis() - recObj.timeGenerated.getTime());
  }
  
  /**
   * Determines after how many days ShakeMap product files are deleted:
   * <ul>
   * <li>0 (never delete) if the max days to keep files is not positive
   * <li>0 (never delete) if the max hours to show ShakeMaps is not positive
   * <li>otherwise the max days to keep files, raised to at least the
   * max hours to show ShakeMaps rounded up to whole days
   * </ul>
   */
  protected final void determineMaxShakeMapFileAge()
  {
     final long HOURS_PER_DAY = 24L;
     // A non-positive keep-days value is stored unchanged and returned early;
     // deleteOldShakeMapFiles treats any value of 0 or less as "never delete".
     if( (this.maxShakeMapFileAgeDays = this.maxKeepShakeMapFilesDaysProp.intValue()) <= 0 )
         return;   //0 means we should never delete an old file, so we're done

     final long maxShowAgeHours;
     if( (maxShowAgeHours = maxShowShakeMapHoursProp.longValue()) <= 0 )
     {  //max age to show disabled; never delete old files
        // A non-positive show-hours value overrides any keep-days setting and turns deletion off.
        maxShakeMapFileAgeDays = 0;
        return;
     }
     // Ceiling division turns hours into whole days, e.g. 72 hours gives (72+23)/24 = 3 and 73
     // hours gives 4, so files are never deleted while their ShakeMaps may still be shown. With
     // keep 60 and show 72, the result stays 60.
     int maxShowAgeDays = (int)((maxShowAgeHours + HOURS_PER_DAY - 1)
                                / HOURS_PER_DAY);
     if (maxShakeMapFileAgeDays < maxShowAgeDays)
        maxShakeMapFileAgeDays = maxShowAgeDays;
  }

  /**
   * Delete old ShakeMap product files.
   * @see #deleteOldShakeMapFiles(File, int, String)
   */
  protected void deleteOldShakeMapFiles()
  {
     // Only file names matching "*_ShakeMap_*" are considered. A relative directory such as the
     // default "ShakeMaps" resolves against the working directory.
     deleteOldShakeMapFiles( new File( shakeMapDirectoryProp.stringValue() ),
                             maxShakeMapFileAgeDays, "*_ShakeMap_*" );
  }

  /**
   * Delete old ShakeMap product files.
   * @param directoryObj the directory where files will be deleted, or null.
   * @param maxAgeDays the maximum number of days for which a file will be kept.
   * @param filterStr the wildcard string to be used for filtering files.
   * @see com.fendalia.util.FileUtils#deleteOldFiles(File, int, String)
   */
  protected static void deleteOldShakeMapFiles(File directoryObj,
                                               int maxAgeDays, String filterStr)
  {
     if(maxAgeDays <= 0)             //if max age disabled
        return;                      //then exit with no deletes
     // A missing directory means there is nothing to delete and no error.
     if(directoryObj == null || directoryObj.exists() == false)
        return;
     FileUtils.deleteOldFiles( directoryObj, maxAgeDays, filterStr );
  }

  /**
   * A thread that periodically deletes old files from the ShakeMap
   * files directory.
   */
  protected static class ShakeMapFileMonitor extends IstiThread
  {
     protected int intervalSeconds;
     private final ShakeMapConfig shakeMapConfig;

     /**
      * Creates a thread that watches a file directory and deletes
      * old files.
      */
      public ShakeMapFileMonitor( ShakeMapConfig shakeMapConfig )
      {
         // The numeric suffix keeps thread names distinct when several monitors exist.
         super( "ShakeMapFileMonitor-"
                + IstiThread.nextThreadNum() );
         this.shakeMapConfig = shakeMapConfig;
         // 150 seconds between passes. The first deletion happens only after the first sleep.
         this.intervalSeconds = 2 * 60 + 30;
         setDaemon( true );
      }

      public void run()
      {
         while( !isTerminated() )
         {
            try
            {
              // Multiplying in long keeps the sleep time from overflowing int.
              Thread.sleep( intervalSeconds * 1000L );
            }
            catch( final InterruptedException iex )
            {
              // An interrupt without termination still falls through to a deletion pass before the
              // loop sleeps again.
              if( isTerminated() ) break;
            }
            shakeMapConfig.deleteOldShakeMapFiles();
         }
      }
  }
}
