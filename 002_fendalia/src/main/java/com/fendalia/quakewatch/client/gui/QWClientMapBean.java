package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.Environment;
import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.NavMouseMode;
import com.bbn.openmap.event.PanEvent;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.event.ZoomEvent;
import com.bbn.openmap.gui.LayersMenu;
import com.bbn.openmap.gui.NavigatePanel;
import com.bbn.openmap.gui.OMToolSet;
import com.bbn.openmap.gui.ToolPanel;
import com.bbn.openmap.gui.ZoomPanel;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.IstiLayerAddPanel;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiLayerInformation;
import com.fendalia.omutil.IstiLayersPanel;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.omutil.ZoomScaleVisibleLayer;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.LogFile;
import com.fendalia.util.MeasurementUnits;
import com.fendalia.util.MeasurementUnitsInformation;
import com.fendalia.util.ModIterator;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * <p>Title: QWClientMapBean</p>
 * <p>Description:  This class implements a map-panel bean for the QuakeWatch
 * client application, which uses OpenMap.
 */
public class QWClientMapBean extends BufferedMapBean
                                 implements MeasurementUnitsInformation {
  /** OpenMap layer name for the world-map upgrade. */
  public static final String WORLD_MAP_LAYERSTR = "World Map";
  /** OpenMap layer name for the world-map upgrade. */
  public static final String WORLD_LINES_LAYERSTR = "World Lines";
  /** OpenMap layer name for the world-map upgrade. */
  public static final String WORLD_AREA_LAYERSTR = "World Area";

  /** Navigation MouseMode ID. */
  public static final String navMouseModeID = NavMouseMode.modeID;   //"Navigation"

  /** Region MouseMode ID. */
  public static final String regionMouseModeID = QWRegionMouseMode.modeID;

  /** Default MouseMode ID. */
  public static final String defaultMouseModeID = navMouseModeID;

  /** The mouse delegator for this map bean. */
  private final MouseDelegator mdObj;

  /**
   * The lowest map scale allowed. It is enforced both by the projection listener in the
   * constructor and by zoom(), so every path that changes the scale is clamped to it.
   */
  private static final float MIN_ZOOM_SCALE = 12207.031f;

  private final QWClient clientObj;
  private final LogFile logObj;

  /** The earthquake layer. */
  private QWEarthquakeLayer eqLayerObj = null;
  /** Region layer for alarm region. */
  private QWRegionLayer globalAlarmRegionLayerObj = null;
  private PropertyHandler mapPropertyHandler = null;
  final IstiLayerHandler mapLayerHandler;
  private LayersMenu clientLayersMenuObj = null;
  private float zoomInFactor = 0.5f;
  private float zoomOutFactor = 2.0f;
  private boolean showTrackerFlag = true;

  /**
   * Guards against re-entry. Calling setScale() inside projectionChanged() fires another
   * projection event, and without this flag the listener would be entered again while it is still
   * running.
   */
  private boolean inProjListenerFlag = false;
  /**
   * setLayers() is called on this bean once it is registered as a layer listener, which happens
   * while the constructor is still running. This flag stops those early calls from saving the
   * configuration.
   */
  private boolean constructorFinishedFlag = false;
  /**
   * Each layer that reported an initialization error is held here. It lets reportLayerInitError()
   * fire only once per layer, and getErrorLayerNamesStr() builds its list from it.
   */
  private final Vector errorLayersListObj = new Vector();
  /** Measurement units object to be used for measurement unit information. */
  private MeasurementUnits measurementUnits = new MeasurementUnits();
  /** URL of small zoom-out GIF icon. */
  private final URL zoomOutGifResUrlObj;

  /**
   * Private constructor so that createMapBean() must be used.
   * @param clientObj the QWClient instance used for determining what the
   * default values are.
   */
  private QWClientMapBean(QWClient clientObj) {
    this.clientObj = clientObj;
    logObj = clientObj.getClientLogFileObj();
    // Sets the zoom factors from configuration before createToolBar() reads them. The listener
    // registered further down keeps them current.
    setupZoomFactorValues(clientObj.cfgObj.zoomFactorProp.floatValue());
    // getResource() can return null. In that case updateLayersMenuItems() skips both the zoom-icon
    // and error markings.
    zoomOutGifResUrlObj = ZoomPanel.class.getResource("zoomOut.gif");
    addProjectionListener(new ProjectionListener()
    {  //anonymous ProjectionListener implementation
      public void projectionChanged(ProjectionEvent evtObj)
      {
        // On a call from the event thread, setScale() runs at once and its nested projection event
        // is ignored here. On any other thread the new scale is applied later, so the listener
        // runs again with the flag clear; by then the scale is already at or above the minimum, so
        // nothing is reset.
        if(!inProjListenerFlag)
        {
          inProjListenerFlag = true;
          if(getScale() < MIN_ZOOM_SCALE)
            setScale(MIN_ZOOM_SCALE);     //keep at or above minimum scale
          inProjListenerFlag = false;
        }
      }
    });

    mdObj = new MouseDelegator(this);
    MapMouseMode[] modes = new MapMouseMode[2];
    modes[0] = new NavMouseMode(true);
    modes[1] = new QWRegionMouseMode(this, true);
    mdObj.setMouseModes(modes);
    // Null selects the default mode, which is navigation.
    setActiveMouseModeWithID(null);

    final LatLonMouseHandler mouseHandlerObj = new LatLonMouseHandler(this);
    addMouseListener(mouseHandlerObj);
    addMouseMotionListener(mouseHandlerObj);

    String prefix = "openmap";
    //Defaults
    final Properties defaults = clientObj.cfgObj.defaultLayerProperties;
    //Currents
    final Properties props = clientObj.cfgObj.layerProperties;

    mapPropertyHandler = new PropertyHandler(props);
    mapLayerHandler = new IstiLayerHandler(prefix, props, logObj, defaults);
    clientObj.cfgObj.showMapToolTipProp.addDataChangedListener(
        new DataChangedListener()
        {  //anonymous DataChangedListener implementation
          @Override
          public void dataChanged(Object sourceObj)
          {
            updateMapToolTipsEnabled();
          }
        });
    // The tooltip state is applied now, and the listener above reapplies it when the setting
    // changes.
    updateMapToolTipsEnabled();    //upd. based on showMapToolTip prop. val.

    mapLayerHandler.addLayerStatusListener(new LayerStatusListener() {
      public void updateLayerStatus(LayerStatusEvent evt) {
        // Only layer status events with these two codes cause the layer's error string to be
        // checked.
        if (evt.getStatus() == 8350 ||
            evt.getStatus() == 8359) {
          final Layer layerObj = evt.getLayer();
          if (layerObj instanceof IstiLayerInformation) {
            final IstiLayerInformation li = (IstiLayerInformation) layerObj;
            final String errorText = li.getErrorString();
            if (errorText != null) {
              final String errStr =
                  "Error initializing map layer \"" + layerObj.getName() +
                  "\":  " + errorText;
              logObj.warning(errStr);
              // A warning is logged on every such event, but the client is told only the first
              // time a given layer fails.
              if (!errorLayersListObj.contains(layerObj)) {
                errorLayersListObj.add(layerObj);  //save layer w/ error
                clientObj.reportLayerInitError(errStr);
              }
              // The layer is turned off from a separate thread after a delay, not inside this
              // status callback.
              delayedTurnLayerOff(layerObj);
            }
          }
        }
      }
    });
    //  Call this here because the above listeners should be added before
    // the layers get added.
    mapLayerHandler.setDefaultProperties(defaults);
    // From here on, layer changes call setLayers() on this bean. constructorFinishedFlag is still
    // false, so those calls do not save the configuration.
    mapLayerHandler.addLayerListener(this);

    //Place Layers before ShakeMap Layers
    mapLayerHandler.addPlaceLayerClassBeforeEntry(ShakeMapLayer.class,
        clientObj.cfgObj.shakeMapConfig.placeShakeMapLayersBeforeProp);

    mapLayerHandler.addPlaceLayerClassAfterEntry(ShakeMapLayer.class,
        clientObj.cfgObj.shakeMapConfig.placeShakeMapLayersAfterProp);

    mapLayerHandler.addLayerRemovalTime(
        ShakeMapLayer.class.getName(),
        clientObj.cfgObj.shakeMapConfig.maxShowShakeMapHoursProp);    //config value is in hours
    //Start thread to monitor and automatically remove old shake map layers after a certain period of time
    mapLayerHandler.startLayerRemovalThread();

    //List of layers to prevent from being removed
    String unremovableLayers = clientObj.cfgObj.unremovableLayers;
    final Layer[] layers = mapLayerHandler.getLayers();
    for (int i = 0; i < layers.length; ++i) {
      // If several earthquake or region layers exist, the last one in the list is the one kept.
      if (layers[i] instanceof QWEarthquakeLayer) {
        eqLayerObj = (QWEarthquakeLayer)layers[i];
        mapLayerHandler.addUnremovableLayer(eqLayerObj);
      }
      else if (layers[i] instanceof QWRegionLayer) {
        globalAlarmRegionLayerObj = (QWRegionLayer) layers[i];
        mapLayerHandler.addUnremovableLayer(globalAlarmRegionLayerObj);
        clientObj.getClientConfigManager().alarmConfig.setRegionMgrObj(
            globalAlarmRegionLayerObj);
      }
      else if (unremovableLayers != null) {    //if unremovable layers defined
        String prefixValue = layers[i].getPropertyPrefix();
        // This is a plain substring test. A layer is kept whenever its prefix appears anywhere in
        // the configured string, including inside a longer name.
        if (prefixValue != null &&
            unremovableLayers.indexOf(prefixValue) >= 0) {
          mapLayerHandler.addUnremovableLayer(layers[i]);
        }
      }
    }

    clientObj.cfgObj.zoomFactorProp.addDataChangedListener(new
        DataChangedListener()
    {  //anonymous DataChangedListener implementation
      public void dataChanged(Object obj)
      {
        setupZoomFactorValues(clientObj.cfgObj.zoomFactorProp.floatValue());
      }
    });

    //Set up a listener to update the background color when it changes.
    setBackgroundColor(clientObj.cfgObj.colorConfig.
        mapBackgroundColorProp.colorValue());
    clientObj.cfgObj.colorConfig.mapBackgroundColorProp.addDataChangedListener(new
      DataChangedListener()
    {  //anonymous DataChangedListener implementation
      public void dataChanged(Object obj)
      {
        setBackgroundColor(clientObj.cfgObj.colorConfig.
              mapBackgroundColorProp.colorValue());
      }
    });

    constructorFinishedFlag = true;
  }


  /**
   * Creates and returns a new MapBean object or null if error.
   * @param clientObj the client object.
   * @return the new MapBean object or null if error.
   */
  public static QWClientMapBean createMapBean(QWClient clientObj) {
    //Set up global properties
    Environment.init();
    // Environment.init() runs even when null is returned.
    if (clientObj == null) {
      return null;
    }
    QWRegionMouseMode.inititializeAll();
    final QWClientMapBean mapBean = new QWClientMapBean(clientObj);
    // Without an earthquake layer the bean is not usable, so null is returned instead.
    if (mapBean.eqLayerObj == null) {
      clientObj.getClientLogFileObj().error(
          "Unable to find earthquake layer");
      return null;
    }
    return mapBean;
  }


  public IstiLayerHandler getLayerHandler() {
    return mapLayerHandler;
  }

  //  Implement MeasurementUnitsInformation Interface
  /** Returns measurement units. */
  public int getMeasurementUnits() {
    return measurementUnits.getMeasurementUnits();
  }

  /**
   * Method to set measurement units used by class.
   * @param mu Measurement units.
   */
  public void setMeasurementUnits(int mu) {
    measurementUnits.setMeasurementUnits(mu);
    updateMeasurementUnits();
  }

  /**
   * Method to update layer measurement units.
   */
  public void updateMeasurementUnits() {
    Layer[] allLayers = mapLayerHandler.getLayers();

    for (int i = 0; i < allLayers.length; i++) {
      Layer layer = allLayers[i];
      if (layer instanceof MeasurementUnitsInformation) {
        ( (MeasurementUnitsInformation) layer).setMeasurementUnits(measurementUnits.
            getMeasurementUnits());
      }
    }
  }
  //  End of MeasurementUnitsInformation Implementation

  /**
   * Sets the layers, updates their measurement units and, unless the
   * event type is 403, saves the layer properties to the configuration
   * and updates the layers menu items.
   * @param event LayerEvent.
   */
  public void setLayers(LayerEvent event) {
    super.setLayers(event);
    updateMeasurementUnits();

    // Events of type 403 update measurement units only. Layer properties are not saved and the
    // menu is not refreshed for them.
    if (event.getType() != 403) {
      // The stored properties are cleared before they are refilled, so layers that were removed
      // leave no entries behind.
      clientObj.cfgObj.layerProperties.clear();
      mapLayerHandler.getProperties(clientObj.cfgObj.layerProperties);
      if (constructorFinishedFlag) {
        clientObj.saveConfig(true, false);
      }
      updateLayersMenuItems();
    }
  }

  /**
   * Creates the map toolbar.
   * @param centerLatVal center latitude value for "home is" button.
   * @param centerLonVal center longitude value for "home is" button.
   * @return the new toolbar object.
   */
  public JToolBar createToolBar(float centerLatVal, float centerLonVal) {
    //
    //      The OMToolSet is the toolbar that has the zoom and pan
    //buttons.
    //
    OMToolSet toolSetObj = new OMToolSet();
    Properties toolSetPropsObj = new Properties();
    // This keeps the scale field off the toolbar.
    toolSetPropsObj.setProperty("addScale", "false");
    toolSetObj.setProperties(toolSetPropsObj);
    toolSetObj.setupListeners(this);
    NavigatePanel navPanelObj;
    if ( (navPanelObj = toolSetObj.getNavigatePanel()) != null) {
      navPanelObj.setDefaultCenter(centerLatVal, centerLonVal);
    }
    ZoomPanel zoomPanelObj;
    if ( (zoomPanelObj = toolSetObj.getZoomPanel()) != null) {
      zoomPanelObj.setZoomInFactor(zoomInFactor);
      zoomPanelObj.setZoomOutFactor(zoomOutFactor);
    }

    JButton rvButtonObj = new JButton("Reset View");
    Font fontObj = rvButtonObj.getFont();
    fontObj = fontObj.deriveFont(fontObj.getSize2D()-1.0f);
    rvButtonObj.setFont(fontObj);
    Insets marginsObj = rvButtonObj.getMargin();
    // Each margin is halved, so the two reset buttons stay compact when stacked.
    marginsObj.left /= 2;
    marginsObj.right /= 2;
    marginsObj.top /= 2;
    marginsObj.bottom /= 2;
    rvButtonObj.setMargin(marginsObj);
    rvButtonObj.setToolTipText("Reset map center and zoom");
    rvButtonObj.addActionListener(resetViewAction);

    JButton rzButtonObj = new JButton("Reset Zoom") {
      final NumberFormat scaleFmtObj = UtilFns.createFloatNumberFormat(1);
      @Override
      public void setToolTipText(String str) {
        super.setToolTipText(str);
        // Grouping is turned off the first time a tooltip is set, so the scale shows as 50000000
        // rather than 50,000,000.
        scaleFmtObj.setGroupingUsed(false);   //disallow ",xxx" grouping in scale value
      }
      @Override
      public String getToolTipText() {
        String str;
        // The current scale is read each time the tooltip is requested. A null base text gives
        // null, which shows no tooltip.
        return((str=super.getToolTipText()) != null) ?
            str + " (current=" + scaleFmtObj.format(getScale()) + ")" : null;
      }
    };
    rzButtonObj.setFont(fontObj);
    marginsObj = rzButtonObj.getMargin();
    marginsObj.left /= 2;
    marginsObj.right /= 2;
    marginsObj.top /= 2;
    marginsObj.bottom /= 2;
    rzButtonObj.setMargin(marginsObj);
    rzButtonObj.setToolTipText("Reset map zoom");
    rzButtonObj.addActionListener(resetZoomAction);

    JPanel bPanelObj = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0, 4, 1, 0);
    bPanelObj.add(rvButtonObj, gbc);
    ++gbc.gridy;
    gbc.insets = new Insets(1, 4, 0, 0);
    bPanelObj.add(rzButtonObj, gbc);

    ToolPanel toolPanelObj = new ToolPanel();
    toolPanelObj.add(toolSetObj);
    toolPanelObj.add(bPanelObj);
    return toolPanelObj;
  }


  /**
   * Sets up the given LayersMenu object for use with this map bean.
   * @param layersMenuItem menu object.
   * @return true if setup OK, false if error.
   */
  public boolean setupLayersMenu(Object layersMenuItem) {
    if (!(layersMenuItem instanceof LayersMenu)) {
      return false;
    }
    clientLayersMenuObj = (LayersMenu) layersMenuItem;
    clientLayersMenuObj.setLayerHandler(mapLayerHandler);
    final IstiLayersPanel layersPanelObj = new IstiLayersPanel();

    clientLayersMenuObj.setupEditLayersButton(layersPanelObj);

    final IstiLayerAddPanel layerAddPanelObj = new
        IstiLayerAddPanel(mapPropertyHandler, mapLayerHandler);
    layerAddPanelObj.setEditLayersActionListener(
        layersPanelObj.getActionListener());
    layersPanelObj.setLayerAddPanel(layerAddPanelObj);

    clientLayersMenuObj.setupLayerAddButton(layerAddPanelObj);
    layersPanelObj.setLayerHandler(mapLayerHandler);
    final File cwdFileObj = new File(".");
    // The layer chooser opens in "./gdata" when that directory exists, and in the working
    // directory otherwise.
    File fileObj = new File(cwdFileObj, "gdata");
    if (!fileObj.isDirectory()) {
      fileObj = cwdFileObj;
    }
    layerAddPanelObj.setCurrentChooserDirectory(fileObj);
    layerAddPanelObj.setRemoteLayersLocationProp(
        clientObj.cfgObj.
        remoteLayersLocationProp);
    return true;
  }

  /** Get the earthquake layer. */
  public QWEarthquakeLayer getEarthquakeLayer() {
    return eqLayerObj;
  }

  /** Return the region layer for alarm region. */
  public QWRegionLayer getGlobalAlarmRegionLayer() {
    return globalAlarmRegionLayerObj;
  }

  private void setupZoomFactorValues(float zoomFactorVal) {
    // A factor of 2 gives zoom-in 0.5 and zoom-out 2. A factor of 0 gives zoom-in 1, meaning no
    // change, and zoom-out 0, which zoom() then clamps up to the minimum scale.
    zoomInFactor = (zoomFactorVal != 0) ? 1f/zoomFactorVal : 1f;
    zoomOutFactor = zoomFactorVal;
  }

  /**
  * Calls setCenter() within the AWT thread.
  * @param latVal latitude value for center.
  * @param lonVal longitude value for center.
  */
  public void setCenter(final float latVal,final float lonVal) {
    if(SwingUtilities.isEventDispatchThread())  //if in AWT thread
    {     //do direct call
      super.setCenter(latVal,lonVal);
    }
    else     //not in AWT thread; set via "invokeLater"
    {
      SwingUtilities.invokeLater(new Runnable() {      //run in AWT thread
        public void run() {
          QWClientMapBean.super.setCenter(latVal,lonVal);
        }
      });     //End: SwingUtilities.invokeLater
    }
  }

  /**
  * Calls setScale() within the AWT thread.
  * @param scaleVal the scale value.
  */
  public void setScale(final float scaleVal) {
    if(SwingUtilities.isEventDispatchThread())  //if in AWT thread
    {     //do direct call
      super.setScale(scaleVal);
    }
    else     //not in AWT thread; set via "invokeLater"
    {
      SwingUtilities.invokeLater(new Runnable() {      //run in AWT thread
        public void run() {
          QWClientMapBean.super.setScale(scaleVal);
        }
      });     //End: SwingUtilities.invokeLater
    }
  }

  /**
   * Attempts to set the center and scale of the this mapbean.
   * @param latVal The latitude of the center of the mapbean.
   * @param lonVal The longitude of the center of the mapbean.
   * @param scaleVal The new scale value.
   */
  public void setCenterAndScale(final float latVal, final float lonVal,
                                final float scaleVal)
  {
    if(SwingUtilities.isEventDispatchThread())  //if in AWT thread
    {     //run in AWT thread now
      // Center and scale are applied in the same event-thread step, so they never take effect
      // separately.
      super.setCenter(latVal,lonVal);
      super.setScale(scaleVal);
    }
    else     //not in AWT thread; set via "invokeLater"
    {
      SwingUtilities.invokeLater(new Runnable() {      //run in AWT thread
        public void run() {
          QWClientMapBean.super.setCenter(latVal,lonVal);
          QWClientMapBean.super.setScale(scaleVal);
        }
      });     //End: SwingUtilities.invokeLater
    }
  }

  /**
   * Sets the active mouse mode.
   *
   * @param MouseModeID the ID of the mouse mode to make active, or null
   * for the default mouse mode.
   */
  public void setActiveMouseModeWithID(String MouseModeID) {
    if (MouseModeID == null) {
      MouseModeID = defaultMouseModeID;
    }
    mdObj.setActiveMouseModeWithID(MouseModeID);
  }

  /**
   * Call the pan method of this MapBean within the AWT-event dispatch thread.
   * @param degVal number of degrees to pan.
   */
  public void panMapBean(final float degVal)
  {
    if(SwingUtilities.isEventDispatchThread())    //if in AWT thread
    {
      pan(new PanEvent(this, degVal));
    }
    else    //not in AWT thread; set via "invokeLater"
    {
      SwingUtilities.invokeLater(new Runnable() {      //run in AWT thread
        public void run()
        {
          pan(new PanEvent(QWClientMapBean.this, degVal));
        }
      });
    }
  }

  /**
  * Enables or disables map tool-tips based on the configuration and
  * whether the client window is active.
  */
  public void updateMapToolTipsEnabled() {
    if(mapLayerHandler != null)     //make sure have 'mapLayerHandler' object
      mapLayerHandler.setToolTipEnabled(
                 clientObj.cfgObj.showMapToolTipProp.booleanValue() &&
                               clientObj.isClientWindowActive());
  }

  /**
   * Call the zoom method of this MapBean within the AWT-event dispatch thread.
   * @param zoomVal one level of zoom-out or negative value for one level of zoom-in.
   */
  public void zoomMapBean(final int zoomVal)
  {
    if(SwingUtilities.isEventDispatchThread())    //if in AWT thread
    {
      // The amount is zoomVal multiplied by a factor. With a factor of 2, zoomVal 1 gives 2,
      // zoomVal -1 gives 0.5, and zoomVal 0 gives 0.
      zoom(new ZoomEvent(this, 301, zoomVal >= 0 ?
                          zoomVal*zoomOutFactor : -zoomVal*zoomInFactor));
    }
    else    //not in AWT thread; set via "invokeLater"
    {
      SwingUtilities.invokeLater(new Runnable() {      //run in AWT thread
        public void run()
        {
          zoom(new ZoomEvent(QWClientMapBean.this, 301, zoomVal >= 0 ?
                               zoomVal*zoomOutFactor : -zoomVal*zoomInFactor));
        }
      });
    }
  }

  /**
   * The new scale is either the event amount or the current scale times the amount. For example,
   * 100000 × 0.5 gives 50000. Events that are neither absolute nor relative are ignored.
   */
  public void zoom(ZoomEvent evt)
  {
    float newScale;
    if(evt.isAbsolute())
      newScale = evt.getAmount();
    else if(evt.isRelative())
      newScale = getScale() * evt.getAmount();
    else
      return;
    if(newScale < MIN_ZOOM_SCALE)
      newScale = MIN_ZOOM_SCALE;     //keep at or above minimum scale
    // This goes through the event-thread override, so a call from another thread takes effect
    // later.
    setScale(newScale);
  }

  /**
   * Fires the projection-changed event and then updates the layers
   * menu items.
   */
  protected void fireProjectionChanged() {
    // Zoom-scale visibility depends on the scale, so the menu markings are refreshed after every
    // projection change.
    super.fireProjectionChanged();
    updateLayersMenuItems();
  }

  /**
   * Relocates the 'Edit...' and 'Add Layer...' menuitems to be at the top of
   * the LayersMenu, if this bean contains a LayersMenu object, and marks
   * the layer items that are hidden via zoom scale or that have errors.
   */
  protected void updateLayersMenuItems() {
    if (clientLayersMenuObj != null) {  // If this menu has been created.
      try {
        // Move menu items up in the map-layers menu.
        final JMenuItem editMenuItemObj = clientLayersMenuObj.getEdit();
        final int editItemIdx =
            clientLayersMenuObj.getPopupMenu().
            getComponentIndex(editMenuItemObj);

        Component addMenuItemObj = null;
        // getComponentIndex() gives -1 when Edit is not found and 0 when it is already first. In
        // both cases nothing around it is picked up to be moved.
        if (editItemIdx > 0 && editItemIdx < clientLayersMenuObj.getMenuComponentCount())
          addMenuItemObj = clientLayersMenuObj.getMenuComponent(editItemIdx + 1);

        Component separatorItemObj = null;
        if (editItemIdx > 0)
          separatorItemObj = clientLayersMenuObj.getMenuComponent(editItemIdx - 1);

        // Items are inserted at index 0 in turn: separator, then Add, then Edit. The menu ends up
        // reading Edit, Add, separator, and then the layer items.
        if (separatorItemObj != null && separatorItemObj instanceof JSeparator) {
          clientLayersMenuObj.remove(separatorItemObj);
          clientLayersMenuObj.insertSeparator(0);
        }

        if (addMenuItemObj != null && addMenuItemObj instanceof JMenuItem) {
          clientLayersMenuObj.remove(addMenuItemObj);
          clientLayersMenuObj.insert( (JMenuItem) addMenuItemObj, 0);
        }

        if (editMenuItemObj != null) {
          clientLayersMenuObj.remove(editMenuItemObj);
          clientLayersMenuObj.insert(editMenuItemObj, 0);
        }
      }
      catch (Exception ex) {
        logObj.debug(
            "QWClientMapBean:  Error moving 'edit' and 'add' items to top of 'Layers' menu:  " +
            ex);
        logObj.debug(UtilFns.getStackTraceString(ex));
      }

      if (mapLayerHandler != null && zoomOutGifResUrlObj != null) {
        try {
          final Component[] itemsArr = clientLayersMenuObj.getMenuComponents();
          for (int i = 0; i < itemsArr.length; ++i) {
            Component compObj;
            if ( (compObj = itemsArr[i]) instanceof JCheckBoxMenuItem) {
              final JMenuItem itemObj = (JCheckBoxMenuItem) compObj;
              final String nameStr;
              Layer layerObj;
              if ( (nameStr = itemObj.getText()) != null &&
                   (layerObj = mapLayerHandler.getLayer(nameStr)) != null) {
                //check for layer hidden via min/max zoom scale visible
                if(layerObj instanceof ZoomScaleVisibleLayer &&
                        layerObj.isVisible() && ((ZoomScaleVisibleLayer)
                            layerObj).getOutsideZoomScaleVisibleFlag()) {
                  // The icon doubles as the marker for "zoom tooltip already set", so the icon and
                  // tooltip are set only once, not on every update.
                  if (itemObj.getIcon() == null) { //if no GIF icon then add it
                    itemObj.setIcon(new ImageIcon(zoomOutGifResUrlObj));
                    itemObj.setToolTipText(
                        "Layer hidden via min/max zoom scale visible");
                  }
                }
                else {
                  if(itemObj.getIcon() != null) {
                    itemObj.setIcon(null);  //hide zoom-out GIF icon
                    itemObj.setToolTipText(null);
                  }
                }
                //check for layer errors
                final String errStr;
                if (layerObj instanceof IstiLayerInformation &&
                    (errStr = ((IstiLayerInformation) layerObj).
                     getErrorString()) != null && errStr.length() > 0) {
                  // The red foreground is the marker that the error tooltip has been applied, so
                  // it is set only once per change.
                  if(!Color.red.equals(itemObj.getForeground())) {
                    itemObj.setForeground(Color.red);
                    //add tool-tip for item w/ foreground color red
                    itemObj.setToolTipText(
                        "Layer errors; see \"Edit Layers\" menu item for details");
                  }
                }
                else if (Color.red.equals(itemObj.getForeground())) {
                  itemObj.setForeground(Color.black);
                  // The tooltip is cleared only when no zoom-out icon is shown, so the zoom-hidden
                  // marking is not wiped here.
                  if(itemObj.getIcon() == null)
                    itemObj.setToolTipText(null);
                }
              }
            }
          }
        }
        catch (Exception ex) {
          logObj.debug(
              "QWClientMapBean:  Error updating 'Layers' menu items:  " + ex);
          logObj.debug(UtilFns.getStackTraceString(ex));
        }
      }
    }
  }

  /** Sets the flag indicating whether a lat/lon tracker should be displayed */
  public void setShowTrackerFlag(boolean showFlag) {
    showTrackerFlag = showFlag;
    // Turning tracking off also clears the current readout.
    if (!showFlag) {
      clientObj.clearLatLonTracker();
    }
  }

  /** Returns the flag indicating whether a lat/lon tracker should be displayed */
  public boolean getShowTrackerFlag() {
    return showTrackerFlag;
  }

  public void setUserMapCenterScale() {
    setCenterAndScale(clientObj.cfgObj.userCenterLatitudeProp.floatValue(),
                      clientObj.cfgObj.userCenterLongitudeProp.floatValue(),
                      clientObj.cfgObj.userMapScaleProp.floatValue());
  }

  public void setResetViewMapCenterScale() {
    setCenterAndScale(clientObj.cfgObj.resetCenterLatitudeProp.floatValue(),
                      clientObj.cfgObj.resetCenterLongitudeProp.
                      floatValue(),
                      clientObj.cfgObj.resetMapScaleProp.floatValue());
  }
  
  /**
   * Sets the map zoom scale to the default value.
   */
  public void setZoomScale() {
    setScale(clientObj.cfgObj.resetMapScaleProp.floatValue());
  }

  /**
   * Center the map on the quake.
   * @param obj The mouse click object.
   */
  public void centerQuakeLocationSymbol(Object obj) {
    final GeneralLocation locObj;
    if (obj instanceof GeneralLocation)  //if obj is GeneralLocation object
      locObj = (GeneralLocation)obj;  //cast as GeneralLocation
    else {
      locObj = QWEarthquakeLayer.getGeneralLocation(obj);
      if (locObj == null)
        return;
    }
    setCenter(locObj.lat,locObj.lon);  //center map at quake location
  }

  /**
   * Called before drilling down to a selected event.  Performs the zoom to the
   * configured zoom level if drill-down settings are enabled.
   * @return true if drill-down is enabled for the earthquake.
   */
  public boolean drillDownZoomScale() {
    if (clientObj.cfgObj.drillDownZoomScaleEnabledProp.booleanValue()) {
      setScale(clientObj.cfgObj.drillDownZoomScaleValueProp.floatValue());
      return true;
    }

    return false;
  }


  /**
   * Centers the map on the quake, and then zooms in to the configured
   * drill-down scale, if it isn't already zoomed in that far.
   * @param obj the mouse click object, which is typically a
   * QuakeLayerSymbol object or QuakeInfo object, but may be any
   * object that is accepted by the QWEarthquakeLayer.getGeneralLocation() method.
   */
  public void drillDownToEventSymbol(Object obj) {
    if (obj != null) {
      // Centering and scaling are each handed to the event thread separately when called from
      // another thread.
      centerQuakeLocationSymbol(obj);
      final float scaleVal;
      // This only ever zooms in. With a configured value of 1000000, a current scale of 5000000 is
      // set to 1000000, and a current scale of 500000 is left unchanged.
      if (getScale() > (scaleVal = clientObj.cfgObj.
                        drillDownZoomScaleValueProp.floatValue())) {
        setScale(scaleVal);
      }
    }
  }

  /**
   * Sets the layer turned off on seperate thread.
   * @param layerObj the layer.
   */
  private void delayedTurnLayerOff(final Layer layerObj) {
    // The layer is turned off on the event thread at least 100 ms after the request. The calling
    // listener returns first. An interrupt only shortens the wait; the layer is still turned off.
    new Thread("delayedTurnLayerOff") {
      public void run() {
        try {
          Thread.sleep(100);
        }
        catch (InterruptedException ex) {
          // UNUSED
        }
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            //  Make sure the layer is turned off
            mapLayerHandler.turnLayerOn(false, layerObj);
          }
        });
      }
    }.start();
  }

  public boolean checkLayerErrors() {
    boolean retFlag = false;
    final Layer[] newLayers = mapLayerHandler.getLayers();

    for (int i = 0; i < newLayers.length; i++) {
      final Layer layer = newLayers[i];
      if (layer instanceof IstiLayerInformation) {
        final IstiLayerInformation info = (IstiLayerInformation) layer;
        final String errorString = info.getErrorString();
        if (errorString != null) {
          final String layerName;
          final String message = "IstiLayerHandler:  error loading layer \"" +
              layer.getName() + "\": " + errorString;
          // ShakeMap-related layers that have errors are removed. Other layers with errors stay,
          // are recorded, and make the method return true. Any non-null error string counts here,
          // including an empty one.
          if (isLayerRemovedWithError(layer)) {
            layerName = layer.getName();
            mapLayerHandler.removeLayer(layerName);
            logObj.warning(message+", the layer was removed.");
          }
          else {
            if (!errorLayersListObj.contains(layer)) {
              errorLayersListObj.add(layer);
            }
            retFlag = true;
            logObj.warning(message);
          }
        }
      }
    }
    return retFlag;
  }


  public String getErrorLayerNamesStr() {
    if (errorLayersListObj.size() <= 0) {
      return null;
    }

    final StringBuffer buff = new StringBuffer();
    final Iterator iterObj = new ModIterator(errorLayersListObj);
    Object obj;
    // The list is known to be non-empty, so the first next() call is valid. A separator goes only
    // between entries.
    for ( ; ; ) {
      if ( (obj = iterObj.next()) instanceof Layer) {
        buff.append("\"" + ( (Layer) obj).getName() + "\"");
      }
      if (!iterObj.hasNext()) {
        break;
      }
      buff.append(", ");
    }
    return buff.toString();
  }

  //Returns whether or not the layer is ShakeMap related
  private static boolean isLayerRemovedWithError(final Layer layer) {
    if (layer instanceof ShakeMapLayer) {
      return true;
    }

    //Check for ShakeMap Stations Layer
    if (layer instanceof IstiLocationLayer) {
      final IstiLocationLayer locationLayer = (IstiLocationLayer)layer;
      // Only the first location handler is checked to decide whether this is a ShakeMap stations
      // layer.
      final LocationHandler[] locationHandlers = locationLayer.
          getLocationHandlers();
      if ( (locationHandlers != null) &&
           (locationHandlers.length > 0) &&
           (locationHandlers[0] instanceof ShakeMapStationsHandler)) {
        return true;
      }

    }
    return false;
  }
  
  //Action listeners for the reset buttons
  private final Action resetViewAction = new AbstractAction() {
    @Override
    public void actionPerformed(ActionEvent evtObj) {
      setResetViewMapCenterScale();   
    }
  };
  private final Action resetZoomAction = new AbstractAction() {
    @Override
    public void actionPerformed(ActionEvent evtObj) {
      setZoomScale();   
    }
  };

  /**
   * Stops the layer handler (and ShakeMap) removal thread.  Must be called before program shutdown.
   */
  public void stopLayerHandlerRemovalThread() {
      // This stops the thread started in the constructor. It must be called before shutdown.
      mapLayerHandler.stopLayerRemovalThread();
  }

  //Swaps in the "World Map" layer, if newer configuration exists, in place
  // of the "World Lines" and "World Area" layers (if they use default
  // configuration); if "World Map" layer existed before upgrade then old
  // layers are left alone.
  /**
   * Swaps OpenMap "World Map" layer, if needed.
   * @return true if successful.
   */
  protected boolean checkDoWorldMapLayerSwap() {
    boolean returnFlag = false;
    Layer worldMapLayerObj = null;
    boolean worldMapNewFlag = false;
    boolean swapFlag = false;
    try {
      if(!mapLayerHandler.getLayersChangedViaDefaultsFlag()) {
        logObj.info("World-Map layer upgrade not performed because " +
                    "layers were unchanged after program upgrade");
      }
      else if((worldMapLayerObj = mapLayerHandler.getLayer(WORLD_MAP_LAYERSTR)) != null) {
        List oldLyrsListObj;
        // The World Map layer counts as new only if its prefix is missing from the old layer list.
        // A null old list is treated as "existed before", and the upgrade is skipped.
        if((oldLyrsListObj=mapLayerHandler.getOldLayersPropertyListObj()) != null &&
                              oldLyrsListObj.indexOf(worldMapLayerObj.getPropertyPrefix()) < 0) {
          worldMapNewFlag = true;
          Layer worldLinesLayerObj;
          Layer worldAreaLayerObj;
          if((worldLinesLayerObj=mapLayerHandler.getLayer(WORLD_LINES_LAYERSTR)) != null &&
                   (worldAreaLayerObj=mapLayerHandler.getLayer(WORLD_AREA_LAYERSTR)) != null) {
            // This is true only when both old layers carry an error string. In that case the
            // visibility test and the default-property test below are both skipped.
            final boolean layersErrorFlag = (worldLinesLayerObj instanceof IstiLayerInformation &&
                  ((IstiLayerInformation)worldLinesLayerObj).getErrorString() != null) &&
                             (worldAreaLayerObj instanceof IstiLayerInformation &&
                    ((IstiLayerInformation)worldAreaLayerObj).getErrorString() != null);
            if(!(layersErrorFlag || (worldLinesLayerObj.isVisible() && worldAreaLayerObj.isVisible()))) {
              logObj.info("World-Map layer upgrade aborted because " +
                          "world-lines and world-area layers were not visible");
            }
            else {
              final String worldLinesPrefixStr = PropUtils.getScopedPropertyPrefix(worldLinesLayerObj);
              final String worldAreaPrefixStr = PropUtils.getScopedPropertyPrefix(worldAreaLayerObj);
              final Properties propsObj = clientObj.cfgObj.layerProperties;
              // Every listed property must match exactly, or the upgrade stops. A property that is
              // missing never equals "0", so it also stops the upgrade.
              if(!layersErrorFlag && (!("ff008c54".equalsIgnoreCase(propsObj.
                          getProperty(worldLinesPrefixStr+"lineColor")) &&
                     "0".equals(propsObj.getProperty(worldLinesPrefixStr+"fillColor")) &&
                       "0".equals(propsObj.getProperty(worldLinesPrefixStr+"minZoomScaleVisible")) &&
                      "0".equals(propsObj.getProperty(worldLinesPrefixStr+"maxZoomScaleVisible")) &&
                       "0".equals(propsObj.getProperty(worldAreaPrefixStr+"lineColor")) &&
                            "ffd2c9a1".equalsIgnoreCase(propsObj.getProperty(worldAreaPrefixStr+"fillColor")) &&
                     "0".equals(propsObj.getProperty(worldAreaPrefixStr+"minZoomScaleVisible")) &&
                      "0".equals(propsObj.getProperty(worldAreaPrefixStr+"maxZoomScaleVisible"))))) {
                logObj.info("World-Map layer upgrade aborted because layer properties did " +
                                                    "not contain the expected default values");
              }
              else {
                boolean layersOKFlag = true;
                final Layer[] layersArr = mapLayerHandler.getLayers();
                int linesLyrIdx = -1;
                // Indexes are taken before any removal. An index stays -1 when that layer is not
                // found before the loop ends or breaks.
                int areaLyrIdx = -1;
                int wMapLyrIdx = -1;
                for(int i=0; i<layersArr.length; ++i) {
                  Layer layerObj;
                  String nameStr;
                  if((layerObj=layersArr[i]) != null && (nameStr=layerObj.getName()) != null &&
                                                               nameStr.toLowerCase().indexOf("cayman") >= 0) {
                    layersOKFlag = false;
                    logObj.info("World-Map layer upgrade aborted because \"Cayman\" layer is present");
                    break;
                  }
                  if(layerObj.equals(worldLinesLayerObj))
                    linesLyrIdx = i;        //lines layer found
                  else if(layerObj.equals(worldAreaLayerObj)) {
                    areaLyrIdx = i;        //area layer found
                    // The world-lines layer must come before the world-area layer in the list.
                    // Otherwise the upgrade is cancelled.
                    if(linesLyrIdx < 0) {
                      layersOKFlag = false;
                      logObj.info("World-Map layer upgrade aborted because " +
                                       "world-area layer above world-lines layer");
                      break;
                    }
                  }
                  else if(layerObj.equals(worldMapLayerObj))
                    wMapLyrIdx = i;        //map layer found
                  else if(linesLyrIdx >= 0 && areaLyrIdx < 0 &&
                                   (!(layerObj instanceof ShakeMapLayer)) &&
                                    (!(layerObj instanceof ShakeMapStationsLayer))) {
                    layersOKFlag = false;
                    logObj.info("World-Map layer upgrade aborted because " +
                        "non-ShakeMap layer between world-lines and world-area");
                    break;
                  }
                }
                if(layersOKFlag) {
                  mapLayerHandler.removeLayer(worldLinesLayerObj);
                  mapLayerHandler.removeLayer(worldAreaLayerObj);
                  // The world-map layer is moved only if all three indexes are above 0 and it is
                  // not already next to the pair. For example, lines=3, area=4, map=2 is left
                  // alone. Lines=3, area=4, map=7 moves it to index 2. The indexes are the ones
                  // taken before the two layers were removed.
                  if(linesLyrIdx > 0 && areaLyrIdx > 0 && wMapLyrIdx > 0 &&
                      (!((wMapLyrIdx == linesLyrIdx-1 && wMapLyrIdx == areaLyrIdx-2) ||
                          (wMapLyrIdx == linesLyrIdx+2 && wMapLyrIdx == areaLyrIdx+1))))
                    mapLayerHandler.moveLayer(worldMapLayerObj,areaLyrIdx-2);
                  swapFlag = true;
                  returnFlag = true;
                  // ShakeMap layers had been placed before World Map and after World Lines. World
                  // Lines is now gone, so the "after" setting is cleared to "" and only the
                  // "before" rule remains.
                  if(WORLD_MAP_LAYERSTR.equalsIgnoreCase(
                        clientObj.cfgObj.shakeMapConfig.
                              placeShakeMapLayersBeforeProp.stringValue()) &&
                   WORLD_LINES_LAYERSTR.equalsIgnoreCase(
                       clientObj.cfgObj.shakeMapConfig.
                             placeShakeMapLayersAfterProp.stringValue())) {
                    clientObj.cfgObj.shakeMapConfig.
                          placeShakeMapLayersAfterProp.setValue("");
                  }
                  logObj.info("World-Map layer upgrade successful (\"World Lines\" " +
                                                        "and \"World Area\" layers removed)");
                }
              }
            }
          }
          else {
            logObj.info("World-Map layer upgrade aborted because " +
                  "world-lines and/or world-area layer(s) not found");
          }
        }
        else {
          logObj.info("World-Map layer upgrade aborted because " +
                                "World-Map layer existed before upgrade");
        }
      }
      else {
        logObj.info("World-Map layer upgrade aborted because " +
                                          "World-Map layer not found");
      }
    }
    catch (Exception ex) {
      logObj.warning("Error handling World-Map layer upgrade:  " + ex);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
    // This runs even if the upgrade threw an exception. A World Map layer that is new is turned on
    // only when the swap happened and is turned off otherwise. In both cases the method returns
    // true.
    try {
      if(worldMapLayerObj != null && worldMapNewFlag) {
        mapLayerHandler.turnLayerOn(swapFlag,worldMapLayerObj);
        returnFlag = true;
      }
    }
    catch (Exception ex) {
      logObj.warning("Error setting World-Map visibility:  " + ex);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
    return returnFlag;
  }

  /** Class used to monitor for events and track mouse cursor. */
  private static class LatLonMouseHandler extends MouseAdapter  //inner class
                                  implements MouseMotionListener
  {
    private boolean mouseEnteredFlag;    //true when in mouse in map area
    /**
     * One point is reused for every mouse move and filled in by getCoordinates().
     */
    private final LatLonPoint staticPointObj;
    private final QWClientMapBean mapBean;

    /** Creates a new mouse handler.
     *  @param bean  The map object containing the marker trackers
     */
    private LatLonMouseHandler(QWClientMapBean bean)
    {
      super();
      mapBean = bean;
      mouseEnteredFlag = false;
      staticPointObj = new LatLonPoint();
    }

    public void mouseEntered(MouseEvent evtObj)
    {
      mouseEnteredFlag = true;    //flag mouse is in map area
    }
    public void mouseExited(MouseEvent evtObj)
    {
      mouseEnteredFlag = false;    //flag mouse is not in map area

      if (mapBean.showTrackerFlag) {
        mapBean.clientObj.clearLatLonTracker();
      }
    }
    public void mouseDragged(MouseEvent evtObj)
    {
      // Dragging, such as while panning, updates the tracker just as a plain move does.
      mouseMoved(evtObj);
    }

    public void mouseMoved(MouseEvent evtObj)     //track mouse
    {
      // Positions are reported only while the pointer is inside the map and tracking is enabled.
      if (mapBean.showTrackerFlag && mouseEnteredFlag) {     //in map area and set to track
        try {
          final LatLonPoint llPointObj;
          if((llPointObj=mapBean.getCoordinates(evtObj,staticPointObj)) != null) {
            mapBean.clientObj.setLatLonTrackerPos(llPointObj.getLatitude(),llPointObj.getLongitude());
          }
        }
        catch(Exception ex) {}    //ignore exception
      }
    }
  }
}
