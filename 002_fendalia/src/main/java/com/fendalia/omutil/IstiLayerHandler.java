package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;
import com.fendalia.util.gui.ToolTipInformation;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Class IstiLayerHandler is an extension of LayerHandler that adds support for
 * layers logging.
 */
public class IstiLayerHandler extends LayerHandler
        implements LayerStatusListener, ToolTipInformation
{
    /** Property keyword defining the default layers */
    public static final String defaultLayersProperty = "defaultLayers";

    /** Property keyword defining the unremovable layers */
    public static final String unremovableLayersProperty = "unremovableLayers";
    
    /** String containing the OpenMap package path for this class. */
    private static final String OMUTIL_CLASS_PATH;
    static
    {
        final String OMUTIL_FULL_CLASS_NAME = IstiLayerHandler.class.getName();
        OMUTIL_CLASS_PATH = getClassPath(OMUTIL_FULL_CLASS_NAME);
    }

    /**
     * "Class" keyword string for property entries.
     */
    public static final String CLASS_PROPTYPE_STR = ".class";
    
    /**
     * Gets the path from a full-qualified class name.
     * @param fullClassName full-qualified class name containing package path.
     * @return the path portion of the given full-qualified class name.
     */
    private static String getClassPath(String fullClassName)
    {
        // The path keeps the trailing dot. Example: "com.fendalia.omutil.IstiLayerHandler" gives
        // "com.fendalia.omutil.". A name with no dot gives "".
        return fullClassName.substring(0, fullClassName.lastIndexOf('.')+1);
    }
    
    /**
     * Gets the class name from a full-qualified class name.
     * @param fullClassName full-qualified class name containing package path.
     * @return the class name portion of the given full-qualified class name.
     */
    private static String getClassName(String fullClassName)
    {
        // Example: "com.fendalia.omutil.IstiLayerHandler" gives "IstiLayerHandler". A name with no dot
        // is returned whole.
        return fullClassName.substring(fullClassName.lastIndexOf('.')+1);
    }

    /** Prefix for our openmap properties */
    private String prefix;

    /** Default layer properties */
    private Properties defaultLayerProperties=null;

    /** Log file object */
    private LogFile logObj=null;

    /** Vector of default layers */
    private Vector defaultLayerNamesVec=new VectorSet();

    /** Vector of layers that can not be removed. */
    private Vector unRemovableLayerNamesVec=new VectorSet();

    /**
     * Vector of layers that can not be removed.  These layers should
     * never be un-instantiated once they have been added.
     */
    private Vector unRemovableLayers=new VectorSet();

    /**
     * Table of layer removal times. The keys are the layer class names, and
     * the values are Long objects or CfgPropItems containing the removal times,
     * in milliseconds.
     */
    private Map layerRemovalTimeTable=new Hashtable();

    /**
     * Thread which handles automatically removal of layers.
     */
    private LayerRemovalThread layerRemovalThreadObj=null;

    /** List of LayerStatusListener objects. */
    private Vector listenerList=new Vector();

    /** Flag for tool tip enable. */
    private boolean toolTipEnabled=false;

    /**
     * Associative table containing all layers (Layer objects), having Layer-
     * name keys, or 'null' if no table has been built.  This is used
     * to provide faster layer retrieval by name.
     */
    private java.util.HashMap allLayersTableObj=null;

    /**
     * Table of Layer-class keys and CfgPropItem values that
     * determine where new layers are placed in the current layer list.  Layers
     * are placed just before the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * table is checked first.
     */
    private Hashtable placeLayerClassBeforeTableObj=null;
    /**
     * Table of Layer-class keys and CfgPropItem values that
     * determine where new layers are placed in the current layer list.  Layers
     * are placed just after the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * table is checked second (after placeLayerClassBeforeTableObj).
     */
    private Hashtable placeLayerClassAfterTableObj=null;

    /**
     * True if "defaultLayers" / "layers" property has changed when
     * processProperties() called, otherwise false.
     */
    private boolean layersChangedViaDefaultsFlag=false;

    /**
     * Place to hold "layers" property list Vector as set in properties
     * that was changed in processProperties().
     */
    private List oldLayersPropertyListObj=null;

    /**
     * Flag to remove layer with same name when added.
     */
    public static final boolean REMOVE_DUPLICATE_NAMED_LAYER=true;


    /**
     * Constructs a layer handler given a prefix, initial properties,
     * log file and default layers.
     *
     * @param prefix the parameter being passed to the parent constructor
     * @param props the initial properties of the handler, to be passed
     *            to the parent constructor.
     * @param logObj the log file to write to. If logObj is null,
     *            no logging is done.
     * @param defaults the initial properties of the default layers
     */
    public IstiLayerHandler(String prefix,Properties props,LogFile logObj,
                        Properties defaults)
    {
        // The properties are merged before init() builds the layers, so any added default or
        // unremovable layers are created at startup. The prefix, log object and defaults are only
        // set after init(), so none of them is in use while init() runs.
        init(prefix, (processProperties(prefix, defaults, props)));
        this.prefix=PropUtils.getScopedPropertyPrefix(prefix);
        this.logObj = logObj;
        // 'defaults' must not be null here; it is dereferenced directly.
        setDefaultProperties(defaults);
        // This must follow setDefaultProperties(), which fills the unremovable-name list it checks
        // against.
        addAllUnremovableLayers();
    }


    /**
     * Set the log file object. This can not be set in the constructor as
     * some subclasses call setLayers() during their constructor call, so
     * we need to allow the log to be set after construction.
     *
     * @param logObj the log
     */
    public synchronized void setLogFile(LogFile logObj)
    {
        this.logObj = logObj;
    }

    /**
     * Adds the given Layer-class key and position-determination
     * CfgPropItem value to the list that determines where new layers
     * are placed in the current layer list.  Layers
     * are placed just before the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * check is done first.
     * An existing entry with the given 'layerClassObj' key
     * is replaced.
     * @param layerClassObj Layer class used as the key parameter for the entry.
     * @param propObj CfgPropItem object containing
     * the name of a layer that the new layer is placed just before.
     */
    public synchronized void addPlaceLayerClassBeforeEntry(Class layerClassObj,
                                                           CfgPropItem propObj)
    {
        if(placeLayerClassBeforeTableObj == null)
          placeLayerClassBeforeTableObj = new Hashtable();
        placeLayerClassBeforeTableObj.put(layerClassObj,propObj);
    }

    /**
     * Removes the entry with the given Layer class key from the list
     * that determines where new layers are placed in the current layer list.
     * Layers
     * are placed just before the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * check is done first.
     * @param layerClassObj Layer class used as the key parameter for the entry.
     */
    public synchronized void removePlaceLayerClassBeforeEntry(Class layerClassObj)
    {
        if(placeLayerClassBeforeTableObj != null)
        {
          placeLayerClassBeforeTableObj.remove(layerClassObj);
          // An emptied table is dropped, so a null table is the only "no entries" state the
          // getters see.
          if(placeLayerClassBeforeTableObj.size() <= 0)
            placeLayerClassBeforeTableObj = null;
        }
    }

    /**
     * Retrieves the entry with the given Layer class key from the list
     * that determines where new layers are placed in the current layer list.
     * Layers
     * are placed just before the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * check is done first.
     * @param layerClassObj Layer class used as the key parameter for the entry.
     * @return The associated entry's value (layer-name string)
     */
    public synchronized String getPlaceLayerBeforeEntryStr(Class layerClassObj)
    {
        if(placeLayerClassBeforeTableObj != null && layerClassObj != null)
        {   //list and layer-class object not null
            Object obj;
            if((obj=placeLayerClassBeforeTableObj.get(layerClassObj)) instanceof CfgPropItem)
            {   //entry found and is CfgPropItem object
                String retStr = ((CfgPropItem)obj).stringValue();
                // A blank or whitespace-only value is treated the same as no entry.
                if(retStr != null && retStr.trim().length() > 0)
                {   //value string OK
                    return retStr;
                }
            }
        }
        return null;    //if error then return null
    }


    /**
     * Adds the given Layer-class key and position-determination value
     * containing a CfgPropItem object to the list that determines where new
     * layers are placed in the current layer list.  Layers
     * are placed just after the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * check is done second (after the Before entries).
     * @param layerClassObj Layer class used as the key parameter for the entry.
     * @param propObj CfgPropItem object containing
     * the name of a layer that this layer is placed just after.
     */
    public synchronized void addPlaceLayerClassAfterEntry(Class layerClassObj,
                                                          CfgPropItem propObj)
    {
        if(placeLayerClassAfterTableObj == null)
          placeLayerClassAfterTableObj = new Hashtable();
        placeLayerClassAfterTableObj.put(layerClassObj,propObj);
    }

    /**
     * Removes the entry with the given Layer class key from the list
     * that determines where new layers are placed in the current layer list.
     * Layers
     * are placed just after the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * check is done second (after the Before entries).
     * @param layerClassObj Layer class used as the key parameter for the entry.
     */
    public synchronized void removePlaceLayerClassAfterEntry(Class layerClassObj)
    {
        if(placeLayerClassAfterTableObj != null)
        {
          placeLayerClassAfterTableObj.remove(layerClassObj);
          // As with the Before table, an emptied table is dropped to null.
          if(placeLayerClassAfterTableObj.size() <= 0)
            placeLayerClassAfterTableObj = null;
        }
    }

    /**
     * Retrieves the entry with the given Layer class key from the list
     * that determines where new layers are placed in the current layer list.
     * Layers
     * are placed just after the position of the first layer that matches
     * an entry in the list, or position 0 (zero) is used if no match; this
     * check is done second (after the Before entries).
     * @param layerClassObj Layer class used as the key parameter for the entry.
     * @return The associated entry's value (layer-name string)
     */
    public synchronized String getPlaceLayerAfterEntryStr(Class layerClassObj)
    {
        if(placeLayerClassAfterTableObj != null && layerClassObj != null)
        {   //list and layer-class object not null
            Object obj;
            if((obj=placeLayerClassAfterTableObj.get(layerClassObj)) instanceof CfgPropItem)
            {   //entry found and is CfgPropItem object
                String retStr = ((CfgPropItem)obj).stringValue();
                // A blank or whitespace-only value is treated the same as no entry.
                if(retStr != null && retStr.trim().length() > 0)
                {   //value string OK
                    return retStr;
                }
            }
        }
        return null;    //if error then return null
    }

    /**
     * Adds a layer to this handler at the index.
     * @param layer the layer to add to the layer handler
     * @param index it's location in the list
     */
    public synchronized void addLayer(Layer layer, int index)
    {
        String layerName = layer.getName();
        Layer oldLayer;
        // A layer already present under the same name is removed first, so the handler never holds
        // two layers with one name through this path. The given index then applies to the list
        // after that removal.
        if(REMOVE_DUPLICATE_NAMED_LAYER &&        //if enabled then remove
                (oldLayer=getLayer(layerName)) != null)   //existing layer with name
        {
            if(logObj != null)
            {
                logObj.debug2("IstiLayerHandler:  Removing layer with same "+
                        "name (\""+layerName+"\")");
            }
            removeLayer(oldLayer);
        }
        if(logObj != null)
        {
            logObj.debug2("IstiLayerHandler:  Adding layer \"" +layerName+"\"");
        }
        super.addLayer(layer,index);
    }

    /**
     * Adds an entry to the layer removal time table. If a removal time already
     * exists for the given class name, then it is replaced.
     *
     * @param layerClassName the layer class name for which this entry will
     *            apply
     * @param removalTime the time after which a layer w/ the given class name
     *            should be removed, in milliseconds
     */
    public synchronized void addLayerRemovalTime(String layerClassName,
                                                     long removalTime)
    {
        // Keys are full class names, matched exactly against layer.getClass().getName(). A
        // subclass needs its own entry.
        layerRemovalTimeTable.put(layerClassName,new Long(removalTime));
    }

    /**
     * Adds an entry to the layer removal time table. If a removal time already
     * exists for the given class name, then it is replaced.
     *
     * @param layerClassName the layer class name for which this entry will
     *            apply
     * @param removalTime CfgPropItem object containing a removal time
     * (long value), in milliseconds
     */
    public synchronized void addLayerRemovalTime(String layerClassName,
                                                     CfgPropItem removalTime)
    {
        layerRemovalTimeTable.put(layerClassName,removalTime);
    }

    /**
     * Starts the layer removal thread. If the thread is currently running,
     * then this command is ignored.
     */
    public synchronized void startLayerRemovalThread()
    {
        if (layerRemovalThreadObj == null)
        {
            // The thread holds this same table object, so entries added or replaced later are seen
            // without a restart.
            layerRemovalThreadObj = new LayerRemovalThread(this,this,layerRemovalTimeTable);
            // Each layer-list change wakes the thread for an immediate check instead of waiting
            // out the sleep.
            addLayerListener(layerRemovalThreadObj);
            if(logObj != null)
            {
                logObj.debug2("IstiLayerHandler:  Starting background thread");
            }
            layerRemovalThreadObj.start();
        }
    }

    /**
     * Stops the layer removal thread. If the thread is currently stopped,
     * then this command is ignored.
     */
    public synchronized void stopLayerRemovalThread()
    {
        if (layerRemovalThreadObj != null)
        {
            layerRemovalThreadObj.terminate();
        }
    }

    /**
     * Removes the layer with the given name.
     *
     * @param layerName the name of the layer to remove
     */
    public synchronized void removeLayer(String layerName)
    {
        Layer layer = getLayer(layerName);
        if (layer != null)
        {
            removeLayer(layer);
        }
        else
        {
            if(logObj != null)
            {
                logObj.debug2("IstiLayerHandler.removeLayer:  "+
                          "Unable to match layer name \""+layerName+"\"");
            }
        }
    }

    /**
     * Removes the given layer.
     *
     * @param layer the layer to be removed
     */
    public synchronized void removeLayer(Layer layer)
    {
        // The layer stops forwarding status to this handler before it leaves the list.
        layer.removeLayerStatusListener(this);
        super.removeLayer(layer);
    }

    /**
     * Creates layers from the parameters in the Properties.  Duplicates
     * funcionality of super-class method except allows layers not found on
     * "startUpLayers" list to be made and added (but turned off).
     *
     * @param prefix the prefix to use for the properties.
     * @param p the properties that contain the layers definitions.
     * @return array of Layer objects with visible flags set to
     *         true or false (parsed from p).
     */
    protected Layer[] getLayers(String prefix, Properties p)
    {
        Debug.message("layerhandler",
                      "LayerHandler: Getting new layers from properties...");
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        Vector startuplayers = PropUtils.parseSpacedMarkers(p.getProperty(prefix +
                "startUpLayers"));
        Vector layersValue = PropUtils.parseSpacedMarkers(p.getProperty(prefix +
                "layers"));
        // An empty startup list is not an error; all layers are simply created switched off.
        if (startuplayers.isEmpty())
        {
            Debug.message("layerhandler",
                          "LayerHandler: No layers on startup list");
        }
        if (layersValue.isEmpty())
        {
            Debug.error("LayerHandler.getLayers(): No property \"layers\" "
                    + "found in properties.");
            // Without a "layers" entry no layers are built and an empty array is returned, never
            // null.
            return new Layer[0];
        }

        if (Debug.debugging("layerhandler"))
        {
            Debug.output("LayerHandler: Layer markers found = " +
                         layersValue);
        }

        Layer[] layers = getLayers(layersValue, startuplayers, p);
        return layers;
    }

    /**
     * Given a List of layer markers (the mapKeys), create the
     * Layers.  This will load the layer class, instantiate an
     * instance of it and set any properties for each layer marker
     * found.
     *
     * @param layerList a List of layer markers to create.
     * @param visibleLayerList a List of layer markers that are
     *        set to be visible when created.
     * @param propsObj the properties to use to initialize the layers.
     * @return array of Layer objects with visible flags set to
     *         true or false (parsed from the visibleLayerList).
     */
    public static Layer[] getLayers(Vector layerList, Vector visibleLayerList,
        Properties propsObj)
    {
        //remember the number of layers found
        final int nLayerNames = layerList.size();
        //create space for the layers in vector
        Vector layers = new Vector(nLayerNames);
        //get the layer names in a loop
        for (int i = 0; i < nLayerNames; i++)
        {
            //get the next layer name in the list
            final String layerName = (String)layerList.elementAt(i);
            //format the layer class property key
            final String classProperty = layerName + ".class";
            //get the class name for the layer
            String classNameProperty = propsObj.getProperty(classProperty);
            //check if the layer class property not found
            if (classNameProperty == null)
            {
                Debug.error(
                    "LayerHandler.getLayers(): Failed to locate property \""
                    + classProperty + "\"\n  Skipping layer \""
                    + layerName + "\"");
            }
            else    //layer class property was found
            {
                //try to create the layer using the property value
                Layer layerObj = createLayerFromClassName(
                       classNameProperty,layerName,propsObj);
                // If the class cannot be built as given, one retry is made with the same simple
                // class name in this class's package. A name already in this package is not
                // retried.
                if(layerObj == null &&             //unable to create layer
                                       //class isn't an OM layer class:
                         !classNameProperty.startsWith(OMUTIL_CLASS_PATH))
                {    //create new class name using package path for this class
                  String newClassName = OMUTIL_CLASS_PATH +     //add new path
                                        getClassName(classNameProperty);
                  // The retry works on a copy, so the caller's properties are rewritten only after
                  // the retry succeeds (see below).
                  Properties newPropsObj = (Properties)(propsObj.clone());
                  newPropsObj.setProperty(classProperty,newClassName);
                      //set layer handler prop if not null and if its class
                      //isn't an OM layer class:
                  final String hdlrPropName = layerName + "Handler" +
                                                                CLASS_PROPTYPE_STR;
                  String hdlrPropValue=null, newHdlrPropValue=null;
                  // A companion "<layer>Handler.class" entry is moved to this package only if that
                  // class actually loads. Otherwise the original handler name stays in the copy
                  // and is not written back.
                  if((hdlrPropValue=newPropsObj.getProperty(hdlrPropName)) != null &&
                                 !hdlrPropValue.startsWith(OMUTIL_CLASS_PATH))
                  {   //handler prop not null and class isn't an OM layer class
                    newHdlrPropValue = OMUTIL_CLASS_PATH +   //set new class name path
                                 getClassName(hdlrPropValue);
                    Class classObj;
                    try
                    {   //see if class now exists
                      classObj = Class.forName(newHdlrPropValue);
                    }
                    catch(Exception ex)
                    {   //error
                      classObj = null;
                    }
                    if(classObj != null)   //class exists
                    {   //set new handler class name
                      newPropsObj.setProperty(hdlrPropName,newHdlrPropValue);
                    }
                    else        //class not found using new path; mark so
                      newHdlrPropValue = null;     //sets fail condition
                  }

                      //try to create layer with new class name
                  if((layerObj = createLayerFromClassName(newClassName,
                           layerName,newPropsObj)) != null)   //if success then
                  {    //use updated property settings
                    // On success the caller's properties are rewritten with the working class
                    // name, and the handler name too if it was moved. A later save will then
                    // persist the names that worked.
                    propsObj.setProperty(classProperty,newClassName);
                    if(newHdlrPropValue != null)    //replace handler class name
                      propsObj.setProperty(hdlrPropName,newHdlrPropValue);
                  }
                }

                //check if the layer was not created from the given class name
                if (layerObj == null)
                {
                    Debug.error("LayerHandler: Skipped \""
                            + layerName + "\" "
                            + " - unable to create, type " + classNameProperty);
                }
                else    //layer was created
                {
                    //save the visibility state for the layer (based on
                    //  whether the visibleLayerList contains the layer name)
                    layerObj.setVisible(visibleLayerList.contains(layerName));
                    //add the new layer to the list (one have been created)
                    layers.addElement(layerObj);
                    if (Debug.debugging("layerhandler"))
                    {
                        Debug.output("LayerHandler: layer " +
                                     layerObj.getName() +
                                     (layerObj.isVisible() ? " is visible" :
                                      " is not visible"));
                    }
                }
            }
        }
        //get the total layers found
        final int nLayers = layers.size();
        //check if no layers found
        if (nLayers == 0)
        {
            return new Layer[0];    //return empty layers list
        }
        final Layer value[] = new Layer[nLayers];
        layers.copyInto(value);
        return value;               //return layers list
    }

    /**
     * Creates a new instance of the layer defined by the given
     * properties.  Uses the openmap ComponentFactory method to create
     * the new layer.  Because this will create all kinds of objects,
     * including PlugIn objects, we need to double-check what's coming
     * back.
     */
    protected static Layer createLayerFromClassName(String className,
                                        String layerName, Properties propsObj)
    {
        Object obj = ComponentFactory.create(className, layerName, propsObj);

        // ComponentFactory may return any kind of object. A PlugIn is wrapped in a PlugInLayer;
        // anything else, including null, yields null.
        if (obj instanceof Layer)
        {
            return (Layer)obj;
        }
        else if (obj instanceof PlugIn)
        {
            PlugInLayer plugInObj = new PlugInLayer();
            // The wrapper's properties are set before the plugin is attached.
            plugInObj.setProperties(layerName,propsObj);
            plugInObj.setPlugIn((PlugIn)obj);
            return (Layer)plugInObj;
        }
        return null;
    }

    /**
     * Remove a layer at a particular index position. In this case, the
     * list of layers is an argument for the method.
     * @param currentLayers The list of layers.
     * @param index The index of the layer to remove.
     */
    protected synchronized void removeLayer(Layer[] currentLayers,
                                            int index)
    {
        Layer rLayer = currentLayers[index];

        // Unremovable layers are silently kept, apart from a debug line.
        if(!isLayerRemovable(rLayer))
        {
            if(logObj != null)
            {
                logObj.debug2("IstiLayerHandler.removeLayer:  "+
                          "Refusing to remove unremovable layer \""+
                          rLayer.getName()+"\"");
            }
            return;
        }


        if(logObj != null)
        {
            logObj.debug2("IstiLayerHandler:  Removing layer \""+
                          rLayer.getName()+"\"");
        }
        super.removeLayer(currentLayers, index);
    }

    /**
     * Gets the list of default layer names.
     *
     * @return a collection of String objects representing default layers
     */
    public Collection getDefaultLayerNames()
    {
        return defaultLayerNamesVec;
    }

    /**
     * Gets the list of unremovable layer names.
     *
     * @return a collection of String objects representing non-removable layers
     */
    public Collection getUnremovableLayerNames()
    {
        return unRemovableLayerNamesVec;
    }

    /**
     * Adds a layer to the list of unremovable layers.
     *
     * @param rLayer the layer object that cannot be removed.
     */
    public synchronized void addUnremovableLayer(Layer rLayer)
    {
        unRemovableLayers.add(rLayer);
    }

    /**
     * Sets the <code>defaultLayers</code> property to the given properties.
     *
     * @param props the layer properties.
     */
    public synchronized void setDefaultProperties(Properties props)
    {
        defaultLayerProperties = props;
        defaultLayerNamesVec = PropUtils.parseSpacedMarkers(
            props.getProperty(prefix + "layers"));
        // The unremovable-layers key is read without the handler prefix, while "layers" is read
        // with it.
        unRemovableLayerNamesVec = PropUtils.parseSpacedMarkers(
            props.getProperty(unremovableLayersProperty));
    }

    /**
     * Gets the <code>defaultLayers</code> properties.
     *
     * @return the layer properties.
     */
    public synchronized Properties getDefaultProperties()
    {
        return defaultLayerProperties;
    }


    /**
     * Get properties for the layers in the handler.  Add
     * in default-layer information as "defaultLayers" property (taken from
     * Properties object installed by setDefaultProperties()).
     * @param props the properties to use for transferring the properties.
     * If props is null, then a new Properties object is created. If null,
     * then only the layerHandler properties are return, no layer properties.
     * @return props filled with the properties for each layer,
     * as well as the layer handler properties.
     */
    public synchronized Properties getProperties(Properties props)
    {
        props = super.getProperties(props);
        if (defaultLayerProperties != null)
        {
            final String defaultLayersPropertyStr =
                         defaultLayerProperties.getProperty(prefix + "layers");
            if (defaultLayersPropertyStr != null)
            {
                // This records the defaults in effect at save time. processProperties() compares
                // against it on the next load to tell new default layers from ones the user
                // removed.
                props.setProperty(prefix + defaultLayersProperty,
                                               defaultLayersPropertyStr);
            }
        }

        StringBuffer layerPrefixValue = new StringBuffer();
        StringBuffer visibleLayerPrefixValue = new StringBuffer();
        Layer[] layers = getLayers();
        for (int i = 0; i < layers.length; i++)
        {
            String prefixValue = layers[i].getPropertyPrefix();
            if (prefixValue != null)
            {
                layerPrefixValue.append(" " + prefixValue);
                if (layers[i].isVisible())
                {
                    visibleLayerPrefixValue.append(" " + prefixValue);
                }
            }
            // Every layer writes its own properties, even one that has no prefix.
            layers[i].getProperties(props);
        }
        // These overwrite the "layers" and "startUpLayers" values written by super. Each prefix is
        // preceded by a space, so the value starts with a space when non-empty, and layers without
        // a property prefix are left out of both lists.
        props.setProperty(prefix + "layers", layerPrefixValue.toString());
        props.setProperty(prefix + "startUpLayers", visibleLayerPrefixValue.toString());
        return props;
    }

    /**
     * Adds all current layers whose property prefixes are listed in the
     * unremovable layer names to the list of unremovable layers.
     */
    public synchronized void addAllUnremovableLayers()
    {
        // Matching is on property prefix, not layer name.
        for (int i = 0; i < allLayers.length; i++)
        {
            Layer l = allLayers[i];
            if (unRemovableLayerNamesVec != null &&
                   unRemovableLayerNamesVec.contains(l.getPropertyPrefix()))
            {
                addUnremovableLayer(l);
            }
        }
    }

    /**
     * Tells if a given layer is removable. Checks the list of unremovable
     * layers, and returns 'true' if the given layer is not in the list,
     * otherwise returns 'false'.
     *
     * @param rLayer the layer object to be checked.
     * @return <code>true</code> if the given layer is removable.
     */
    public synchronized boolean isLayerRemovable(Layer rLayer)
    {
        for (int i=0; i < unRemovableLayers.size(); i++)
        {
            // Membership is by equals() on the layer objects, not by name.
            if (rLayer.equals(unRemovableLayers.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a status listener.
     *
     * @param aLayerStatusListener the listener
     */
    public void addLayerStatusListener(LayerStatusListener aLayerStatusListener)
    {
        listenerList.add(aLayerStatusListener);
    }

    /**
     * Removes a status listener.
     *
     * @param aLayerStatusListener the listener
     */
    public void removeLayerStatusListener(LayerStatusListener aLayerStatusListener)
    {
        listenerList.remove(aLayerStatusListener);
    }

    /**
     * Fires a status update with the given event.
     *
     * @param evt the layer event
     */
    public void fireStatusUpdate(LayerStatusEvent evt)
    {
        // The listeners are copied first, so a listener may add or remove listeners during
        // delivery without disturbing this loop. Delivery runs from the last-added listener to the
        // first.
        Object[] listenersObj = listenerList.toArray();
        int cnt = listenersObj.length-1;
        for (int i = cnt; i >= 0; i--)
        {
            LayerStatusListener lObj = (LayerStatusListener)listenersObj[i];
            lObj.updateLayerStatus(evt);
        }
    }

    /**
     * Processes a layer status update. Fires the update to all listeners.
     *
     * @param evt the layer status event
     */
    public void updateLayerStatus(LayerStatusEvent evt)
    {
        fireStatusUpdate(evt);
    }

    /**
     * Processes the properties for this layer handler, and adjusts the layers
     * accordingly.  If the "layers" property has been changed (via checking
     * the "defaultLayers" property) then
     * the associated Properties object is modified with a new "layers" property
     * listing to be used.
     * @param prefix the handler's property prefix.
     * @param defaults Properties object containing the default properties.
     * @param props the properties for the handler.
     * @return the Properties object from parameter 'props', modified if
     * necessary.
     */
    protected Properties processProperties(String prefix,Properties defaults,
                                                                  Properties props)
    {
      // With either object null nothing is merged, and 'props' is returned as given.
      if(defaults != null && props != null)
      {  //default and layer property objects not null
        boolean layersChanged=false, startupLayersChanged=false;
        Vector origLayersValue=null;
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
            //get current layer-list property:
        Vector layersValue = PropUtils.parseSpacedMarkers(props.getProperty(
                                                        prefix+"layers"));
        Vector startupLayers = PropUtils.parseSpacedMarkers(props.getProperty(
                                                    prefix+"startUpLayers"));
            //get layer list defined in defaults:
        String propStr = defaults.getProperty(prefix+"layers");
        if(propStr != null)
        {   //defaults property OK; parse into Vector object
          Vector defaultLayersValue = PropUtils.parseSpacedMarkers(propStr);
              //get previous layer list defined in defaults:
          Vector oldDefaultLayersValue = PropUtils.parseSpacedMarkers(
                               props.getProperty(prefix+defaultLayersProperty));
              //get startup layer list defined in defaults:
          Vector defaultStartupLayers = PropUtils.parseSpacedMarkers(
                                      defaults.getProperty(prefix+"startUpLayers"));
          // New default entries are merged in only when the defaults list differs from both the
          // current list and the defaults recorded at the last save (the "defaultLayers" property
          // written by getProperties()). A layer the user removed therefore stays removed as long
          // as the defaults themselves have not changed.
          if(!defaultLayersValue.equals(layersValue) && //if lists differ and
             !defaultLayersValue.equals(oldDefaultLayersValue))
          {      //default list different than current AND prev default list;
                 // add new entries from default list
            origLayersValue = new Vector(layersValue);    //save orig layer list
            // Index in the current list of the most recent default layer that was found; -1 until
            // one is found.
            int lastIndex = -1;    //index of last layer FOUND in def layer list
                 //scan default layer list for items to be added:
            for(int i=0;i<defaultLayersValue.size();++i)
            {        //for each default-layer item set as int for later insertion
              final String layerPrefixStr = defaultLayersValue.get(i).toString();
              int index = -1, li = 0;        //get index in current layer list
              while(li < layersValue.size())
              {       //for each current-layer item; get item and set index if equal
                // Matching against the current list ignores case.
                if(layerPrefixStr.equalsIgnoreCase(
                                     layersValue.get(li).toString()))
                {   //new item matches this current-layer item; set index
                  index = li;
                  break;
                }
                ++li;
              }
              if(index < 0)
              {   //current-layer item match not found
                    //if previous default prop doesn't contain this item then
                    // this is a new item to be added:
                if(!oldDefaultLayersValue.contains(layerPrefixStr))
                {     //potential new item to be added; use position next to
                      // where last default layer was found in current layer list
                    int addIndex;
                    if(lastIndex >= 0)
                    {  //last layer-list index found OK; set add index to next higher
                      // The pre-increment also advances lastIndex, so several new items in a row
                      // keep their default order. Example: current [a,c], defaults [a,b,c],
                      // previous defaults [a,c]. "a" is found at 0; "b" is new and goes to 1,
                      // giving [a,b,c]; "c" is then found at 2.
                      addIndex = ++lastIndex;
                    }
                    else           //missing 1st def list item; use 0 for add index
                      addIndex = 0;
                    if(UtilFns.moveListElement(layersValue,addIndex,layerPrefixStr))
                    {      //layer added to list
                      layersChanged = true;        //set flag; remember we added layer
                      LogFile.getGlobalLogObj(false).info(
                             "Added new layer \""+layerPrefixStr+"\"");
                      if(defaultStartupLayers.contains(layerPrefixStr))
                      {  //this layer was originally marked as 'on'; mark it so now
                        startupLayers.add(layerPrefixStr);
                        startupLayersChanged = true;
                      }
                    }
                  }
                  //if previous default prop does contain this item then do
                  // nothing
                }
                else
                {       //current-layer item match found; set last-found index
                  lastIndex = index;
                }
            } //end of scan of default layer list for items to be added
          }
        } //end of block for processing if default layer list property found
            //---------------------------
            //
            // Make sure unremovable layers are in list!

          //get unremovable layer names property:
        final Vector defaultUnremovables = PropUtils.parseSpacedMarkers(
                                    defaults.getProperty(unremovableLayersProperty));
        final int numUnremovableLayers = defaultUnremovables.size();
        for(int i=0;i<numUnremovableLayers;++i)
        {     //check each unremovable layer to see if in current list
          final String numUnremovableLayerName =
                                              defaultUnremovables.get(i).toString();
          // A missing unremovable layer is put at index i, its position in the unremovables list.
          // It is also switched on through the startup list unless it is already there. Unlike the
          // merge above, this runs even when the defaults have no "layers" entry.
          if(!layersValue.contains(numUnremovableLayerName) &&
                      UtilFns.moveListElement(layersValue,i,numUnremovableLayerName))
          {      //layer added to list
            layersChanged = true;     //set flag; remember we added layer
            if(!startupLayers.contains(numUnremovableLayerName) &&
                           UtilFns.moveListElement(startupLayers,i,
                           numUnremovableLayerName))
            {    //layer added to startup list
              startupLayersChanged = true;    //set flag
            }
          }
        }

            //---------------------------
            //
            // Save changes, if programatically detected, to the 'props' object.

        if(startupLayersChanged)
        {  //changed were made to the startup list
          final int numLayers = startupLayers.size();
          StringBuffer startupLayersText = new StringBuffer(
                                                startupLayers.firstElement().toString());
          for(int i=1;i<numLayers;++i)
          {      //add each startup layer to list String
            startupLayersText.append(" "+startupLayers.get(i));
          }
          props.setProperty(prefix+"startUpLayers",startupLayersText.toString());
        }
        if(layersChanged)
        {  //changed were made to the layer list
          final int numLayers = layersValue.size();
          StringBuffer layersText = new StringBuffer(
                                                layersValue.firstElement().toString());
          for(int i=1;i<numLayers;++i)
          {      //add each layer to list String
            layersText.append(" "+layersValue.get(i));
          }
              //set updated "layers" prop in property object:
          props.setProperty(prefix+"layers",layersText.toString());
          // Both fields are written only when something changed. A later call that changes nothing
          // leaves the earlier flag and saved list in place.
          layersChangedViaDefaultsFlag = layersChanged;
          // This is the list as it was before any default layers were merged in, or null if the
          // merge block did not run (only unremovables were added).
          oldLayersPropertyListObj = origLayersValue;
        }
      }
      return props;    //return properties object
    }


    /**
     * Gets the <code>Layer</code> associated with the given name.
     *
     * @param layerName the name of the layer
     * @return the <code>Layer</code> object if found; <code>null</code>
     *         otherwise
     */
    public synchronized Layer getLayer(String layerName)
    {
      // A null name always yields null.
      if(layerName != null)     //given name OK
      {
        Object obj;
        // Fast path: an exact-name hit in the table. Otherwise the list is scanned with a
        // case-insensitive compare.
        if(allLayersTableObj != null && (obj=allLayersTableObj.get(layerName)) instanceof Layer)
          return (Layer)obj;     //return layer object from table
        for (int i = 0; i < allLayers.length; i++)
        {     //for each layer; check name
          if (layerName.equalsIgnoreCase(allLayers[i].getName()))
          {   //layer name match
            return allLayers[i];   //return layer
          }
        }
      }
      return null;   //if not found then return null
    }

    
    /**
     * Gets the index in the current layer list of the 
     * <code>Layer</code> associated with the given layer name.
     *
     * @param layerName the name of the layer
     * @return The index of the layer in the current layer list if found; -1
     *         otherwise
     */
    public synchronized int getLayerPosition(String layerName)
    {
        if (layerName != null)
        {
            for (int i = 0; i < allLayers.length; i++)
            {
                if (layerName.equalsIgnoreCase(allLayers[i].getName()))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sets the list of current layers.
     *
     * @param layers the list of layers
     */
    public synchronized void setLayers(Layer[] layers)
    {
        // Every old layer is detached from this handler's status events before the new list is
        // installed. A layer dropped from the list therefore stops forwarding status.
        for (int i = 0; i < allLayers.length; i++)
        {
            Layer l = allLayers[i];
            l.removeLayerStatusListener(this);
        }
        if (layers == null)
        {
            setupDefaultLayers();
        }
        else // layers not null, so create new list of layers
        {
            //set new layers to old unremovable layers: (if list
            // differs from new list)
          if(!allLayers.equals(layers) && unRemovableLayers != null &&
                                                     unRemovableLayers.size() > 0)
          {
            for(int i=0;i<layers.length;++i)
            {     //for each new layer replace anon layer with old unremovable layer:
              // An unremovable layer already held keeps its instance. It takes the new layer's
              // properties and visibility, and the new instance is discarded.
              Layer l = getLayer(layers[i].getName());
              if(l != null && !l.equals(layers[i]) && !isLayerRemovable(l))
              { //existing layer with same name and not removeable
                l.setProperties(layers[i].getProperties(null));
                l.setVisible(layers[i].isVisible());
                layers[i] = l;   //new def: old unremovable layer replaces new
              }
            }
          }
          super.setLayers(layers);
        }
        // The name table is rebuilt from scratch after every setLayers(). Keys are exact names,
        // and of two layers with the same name the later one wins.
        allLayersTableObj = new java.util.HashMap();
        for (int i = 0; i < allLayers.length; i++)
        {
            Layer l = allLayers[i];
            notifyToolTipEnabled(l, toolTipEnabled);
            l.addLayerStatusListener(this);
                //add entry to layer table:
            allLayersTableObj.put(l.getName(),l);
        }
    }

    /**
     * Sets the list of current layers to the default set.
     */
    public synchronized void setupDefaultLayers()
    {
        // Rebuilds from the stored defaults. setLayers(null) lands here.
        super.init(prefix, defaultLayerProperties);
    }
    
    /**
     * Determines the position of where one would place a layer with
     * a given class (set as prefix) according to the defaultLayers
     * properties.
     * @param layerPrefix the prefix of the layer to use for the
     * effort.
     * @return the position of where the layer would go in a
     * LayerHandler according to the defaultLayers properties.
     */
    public synchronized int determineLayerPosForPrefix(String layerPrefix)
    {
        int lastIndex = -1, position=0;
        // With no prefix or no defaults, position 0 is returned.
        if(layerPrefix!=null && defaultLayerProperties!=null)
        {
            String propStr = defaultLayerProperties.getProperty(prefix+
                                                                "layers");
            Vector defaultLayersValue = PropUtils.parseSpacedMarkers(propStr);
            
            // The current order is taken from a freshly built property set, so it reflects the
            // live layer list.
            Vector openmapLayersList = PropUtils.parseSpacedMarkers(
                getProperties(null).getProperty(prefix+"layers"));
            //scan default layer list for the given prefix:
            for(int i=0;i<defaultLayersValue.size();++i)
            {//for each default-layer item
                final String layerPrefixStr =
                    defaultLayersValue.get(i).toString();
                int index = -1, li = 0;        //get index in current layer list
                while(li < openmapLayersList.size())
                {       //for each current-layer item; get item and set index if equal
                    if(layerPrefixStr.equalsIgnoreCase(
                        openmapLayersList.get(li).toString()))
                    {   //item matches this current-layer item; set index
                        index = li;
                        break;
                    }
                    ++li;
                }
                
                // The target goes just after the nearest default-list predecessor found in the
                // current list. Example: defaults [a,b,c], current [a,c], target "b": "a" is found
                // at 0, so "b" goes to 1. If the target is first in the defaults, no predecessor
                // was found, or the target is not in the defaults at all, the result is 0.
                if(layerPrefix.equalsIgnoreCase(layerPrefixStr))
                {
                    if(lastIndex>=0)
                    {  //last layer-list index found OK; set position to next higher
                        position = ++lastIndex;
                        if(index>=0 && index!=position && logObj!=null)
                        {
                            logObj.debug2("openmapLayersList: "+openmapLayersList.toString());
                            logObj.debug2("Position for \""+layerPrefixStr+"\" changing from "+index+" to "+position);
                        }
                    }
                    break;
                }
                if(index>=0)
                {
                    lastIndex = index;
                }
                else if(logObj!=null)
                {
                    logObj.debug2("Layer \""+layerPrefixStr+"\" not found.");
                }
            }
        }
        return position;
    }

    /**
     * Attempts to find a position to use for a layer with the given
     * class, which will place the layer after a specified list of
     * layer names.  The first layer detected to be currently in place 
     * as per the list will have its position returned; if none then the
     * Before and After tables are checked; if no match then -1 
     * is returned.
     * @param placeLayerAfterList a List of layer names after which to
     * place the new layer, or null if none.
     * @param layerClassObj The Class type of the layer to use for 
     * consultation.
     * @return the modified position of the
     * match layer or -1 if no match found.
     */
    public synchronized int determineLayerPos(List placeLayerAfterList,
                                              Class layerClassObj)
    {
        final Layer[] currLayersArr;    //get current layer list
        if((currLayersArr=getLayers()) != null && currLayersArr.length > 0)
        {         //current layers array OK
              //check placeLayerAfterList (if set) for placement entry:
              // (first match used)
            if(placeLayerAfterList != null &&
                          placeLayerAfterList.size() > 0)
            {     //list not null and not empty
              Object obj;
              final Iterator iterObj = placeLayerAfterList.iterator();
              int idx;
              while(iterObj.hasNext())
              {   //for each layer-name entry in list
                if((obj=iterObj.next()) instanceof String &&     //entry OK
                     (idx=getLayerIdxViaName((String)obj,currLayersArr)) >= 0)
                {      //entry's layer found in current layer list
                  return idx+1;    //place new layer above entry's layer
                }
              }
            }
                //check Before table (if set) for placement entry:
            String layerNameStr;
            int idx;
            if((layerNameStr=getPlaceLayerBeforeEntryStr(layerClassObj)) != null &&
                 (idx=getLayerIdxViaName(layerNameStr,currLayersArr)) >= 0)
            {     //before entry's layer found in current layer list
              // Returning the matched index puts the new layer at that position, pushing the
              // matched layer up one.
              return idx;        //place new layer at before entry's layer
            }
                //check After table (if set) for placement entry:
            int idx1;
            if((layerNameStr=getPlaceLayerAfterEntryStr(layerClassObj)) != null &&
                 (idx1=getLayerIdxViaName(layerNameStr,currLayersArr)) >= 0)
            {     //after entry's layer found in current layer list
              return idx1+1;     //place new layer above after entry's layer
            }
        }
        // -1 is also returned when there are no current layers at all, even if entries exist.
        return -1;           //return -1 to indicate no match
    }

    /**
     * Compares the given name to the given layer array's layer names
     * and returns the index where a match is found, or -1 if no match.
     * Matching does an exact compare first, then a 'ignore-case-and-spaces-and-
     * underscores' compare; then it does an ignore-case compare to layer
     * prop-prefix.
     * @param targetNameStr Name string to find in layer name list.
     * @param layersArr The Layer array containing the names to be searched.
     * @return index of the layer in the given array with a name matching
     * the 'targetNameStr' string parameter, or -1 if no match found.
     */
    public static int getLayerIdxViaName(String targetNameStr,
                                         Layer[] layersArr)
    {
      // A null or blank target always yields -1. Each pass runs over the whole array before a
      // looser pass is tried, so an exact match always beats a loose one at a lower index.
      if(targetNameStr != null && targetNameStr.trim().length() > 0)
      {    //given name OK
        int i=0;
        String nameStr;
        while(i < layersArr.length)
        {       //for each layer in list; check for exact name match
          if((nameStr=layersArr[i].getName()) != null &&
                                nameStr.equals(targetNameStr))
          {     //found name match
            return i;      //return index
          }
          ++i;
        }
            //no exact match; try again w/out spaces and underscores:
        targetNameStr = UtilFns.stripChar(targetNameStr,' ');     //strip spaces
        // Second pass: spaces and underscores are ignored along with case. Example: "Event Layer"
        // matches a layer named "event_layer".
        final String tgtChkNameStr = UtilFns.stripChar(targetNameStr,'_');
        i=0;
        while(i < layersArr.length)
        {       //for each layer in list; check for chk-name match
          if((nameStr=layersArr[i].getName()) != null &&     //strip spaces and _; compare
           UtilFns.stripChar(UtilFns.stripChar(nameStr,' '),'_').equalsIgnoreCase(
                                                                tgtChkNameStr))
          {     //found chk-name match
            return i;      //return index
          }
          ++i;
        }
            //no chk-name match; try prop-prefix match
        i=0;    //start over
        while(i < layersArr.length)
        {       //for each layer in list; check for prop-prefix match
          // The target here has spaces stripped (reassigned above) but underscores kept. Layer
          // names and prefixes that are null are skipped in every pass.
          if((nameStr=layersArr[i].getPropertyPrefix()) != null &&
                                nameStr.equalsIgnoreCase(targetNameStr))
          {     //found prop-prefix match
            return i;      //return index
          }
          ++i;
        }
      }
      return -1;     //if error or no match then return -1
    }

    /**
     * Returns flag value set true when processProperties() called
     * if "layers" property has been changed (because of changed
     * "defaultLayers" property), otherwise false.
     * @return true if "layers" property has been changed, otherwise false.
     */
    public boolean getLayersChangedViaDefaultsFlag()
    {
      return layersChangedViaDefaultsFlag;
    }

    /**
     * Returns place to hold "layers" property list Vector as set in
     * properties that was changed in processProperties().
     * @return List of previous layers or null if none.
     */
    public List getOldLayersPropertyListObj()
    {
      return oldLayersPropertyListObj;
    }

    /**
     * Retrieves the type of a given layer.
     * @param layer the layer to be examined.
     * @return the class name of the layer.
     */
    public String getLayerType(Layer layer)
    {
        return layer.getClass().getName();
    }

    /**
     * Turns layers on or off.
     *
     * @param setting the new visibility status for the layers.
     * @param layerName the name of the layer to use for the
     * effort (null will apply to all layers).
     * @param layerType only apply the setting to layer-types of this
     * (can be null to apply to all layers).
     */
    public void turnLayerOn(boolean setting, String layerName, String layerType)
    {
        boolean fireLayerFlag = false;
        final Layer[] layers = getLayers();
        for (int i = 0; i < layers.length; i++)
        {
            final Layer layer = layers[i];
            if (layerType == null ||
                layerType.equals(getLayerType(layer)))
            {
                final String currentLayerName = layer.getName();
                boolean newSetting;
                if (layerName != null &&
                    !layerName.equals(currentLayerName))
                {
                    // When a name is given, the named layer gets 'setting' and every other layer
                    // of the chosen type gets the opposite. Example: turnLayerOn(true,"A",null)
                    // shows A and hides all others.
                    newSetting =  !setting;
                }
                else {
                    newSetting = setting;
                }
                // Only layers whose visibility actually changes count, so a call that changes
                // nothing fires no event.
                if ((newSetting && !layer.isVisible()) ||
                    (!newSetting && layer.isVisible()))
                {
                    if (Debug.debugging("layerhandler"))
                    {
                        Debug.output("LayerHandler: turning " +
                                     layer.getName() +
                                     (newSetting ? " on" : " off"));
                    }
                    layer.setVisible(newSetting);
                    fireLayerFlag = true;
                }
            }
        }
        if (fireLayerFlag && listeners != null)
        {
            listeners.fireLayer(402, getMapLayers());
        }


    }

    /*
     * Set the tool tip on/off value on all the managed layers.
     */
    protected void notifyToolTipEnabled()
    {
        for (int i=0; i<allLayers.length; i++)
        {
            notifyToolTipEnabled(allLayers[i], toolTipEnabled);
        }
    }

    /*
     * Set the tool tip on/off value on the given layer.
     */
    protected void notifyToolTipEnabled(Layer layer)
    {
        notifyToolTipEnabled(layer, toolTipEnabled);
    }

    /*
     * Set the given tool tip on/off value on the given layer.
     */
    protected static void notifyToolTipEnabled(Layer layer, boolean b)
    {
        // Layers that do not implement ToolTipInformation are left untouched.
        if (layer instanceof ToolTipInformation)
        {
            ((ToolTipInformation)layer).setToolTipEnabled(b);
        }
    }

    /**
     * Tells the tool tip mode currently being used.
     *
     * @return <code>true</code> if the handler supports automatic retrieval of
     *         tool tip information for forwarding on to layers.
     */
    public boolean isToolTipEnabled()
    {
        return toolTipEnabled;
    }

    /**
     * Enables or disables tool tips.
     *
     * @param b automatic tool tip retrieval on if b is true.
     */
    public void setToolTipEnabled(boolean b)
    {
        toolTipEnabled = b;
        // The new flag is stored before being pushed out, so layers added later also receive it
        // through setLayers().
        notifyToolTipEnabled();
    }



    /**
     * Class LayerRemovalThread contains a thread which handles automatically
     * deletion of layers which have reached their removal time.
     */
    private static class LayerRemovalThread extends IstiNotifyThread
            implements LayerListener
    {
        /** Layer hander */
        private final IstiLayerHandler layerHandlerObj;

        /** Table of layer removal times */
        private final Map layerRemovalTable;

        /** Time between removal checks, in milliseconds */
        private final long sleepTime;

        private final IstiLayerHandler outerHandler;

        /**
         * Creates the layer removal thread with the given handler and table
         * of layer removal times  The layer time table, is a Map structure
         * with keys being the layer class names, and the values are Numbers
         * or CfgPropItems containing the removal times, in milliseconds.
         *
         * @param outerHandler the handler used for logging
         * @param layerHandlerObj the layer handler object
         * @param layerRemovalTable the layer removal table
         */
        public LayerRemovalThread(IstiLayerHandler outerHandler,
                                  IstiLayerHandler layerHandlerObj,
                                  Map layerRemovalTable)
        {
            super("Isti_LayerRemovalThread");
            this.outerHandler = outerHandler;
            this.sleepTime = 60 * 1000;    /* one minute */
            this.layerHandlerObj = layerHandlerObj;
            this.layerRemovalTable = layerRemovalTable;
        }

        /**
         * Runs thread
         */
        public void run()
        {
            // A short initial wait before the first check.
            waitForNotify(1000);

            while (!isTerminated())
            {
                final long currentTime = System.currentTimeMillis();

                final Layer[] layers = layerHandlerObj.getLayers();

                // Iterates over a snapshot taken this pass, from the top layer down. Removals made
                // during the pass do not shift the indices still to be visited.
                for(int i=layers.length-1;i>=0;--i)
                {
                    final Layer layer = layers[i];

                    Date dateCreated;
                    // Only IstiLayerDate layers with a creation date are ever removed
                    // automatically.
                    if(layer instanceof IstiLayerDate &&
                            ((dateCreated=((IstiLayerDate)layer).getDateCreated()) != null))
                    {
                        final long removalTime = getRemovalTime(layer);
                        // A zero result, meaning no entry or an unrecognised value, means the
                        // layer is never removed.
                        if (removalTime > 0)
                        {
                            // Example: a 30-minute entry gives 1,800,000 ms, so the layer is
                            // removed on the first check at least that long after it was created.
                            if ((currentTime - dateCreated.getTime()) >= removalTime)
                            {
                                if(outerHandler.logObj != null)
                                {
                                    outerHandler.logObj.debug(
                                            "IstiLayerHandler:  Removal time ("+removalTime+
                                            " ms) reached for layer \""+layer.getName()+"\"");
                                }
                                layerHandlerObj.removeLayer(layer);
                            }
                        }
                    }
                }

                // Waits up to one minute, or less when a layer-list change calls notifyThread().
                waitForNotify(sleepTime);
            }
        }

        /**
         * Processes a layer update by waking up the thread so that
         * the removal check is done.
         *
         * @param evt the layer event
         */
        public void setLayers(LayerEvent evt)
        {
            notifyThread();
        }

        /**
         * Gets the removal time associated with the given layer.
         *
         * @param layer the layer associated with the class to be delete-checked
         * @return the layer removal time, in milliseconds
         */
        protected long getRemovalTime(Layer layer)
        {
            final long removalTime;
            final Object value = layerRemovalTable.get(layer.getClass().getName());
            if (value instanceof Number)
            {
                removalTime = ((Number)value).longValue();
            }
            else if(value instanceof CfgPropItem)
            {
                final CfgPropItem item = (CfgPropItem)value;
                final long longTime = item.longValue();
                String descString;
                if((descString=item.getDescriptionStr()) != null)
                {  //descrip string found; see if time units included
                  descString = descString.toLowerCase();
                  // Units are taken from the item's description, checked in the order minutes,
                  // hours, days. A description containing "minutes" is treated as minutes even if
                  // it also mentions hours or days.
                  if(descString.indexOf("minutes") >= 0)
                  {   //is minutes
                    removalTime = longTime * 60 * 1000;    //min to ms
                  }
                  else if(descString.indexOf("hours") >= 0)
                  {   //is hours
                    removalTime = longTime * 60 * 60 * 1000;    //hr to ms
                  }
                  else if(descString.indexOf("days") >= 0)
                  {   //is days
                    // The arithmetic is done in long. Example: 2 days gives 2*24*60*60*1000 =
                    // 172,800,000 ms.
                    removalTime = longTime * 24 * 60 * 60 * 1000;    //day to ms
                  }
                  else     //assume milliseconds
                    removalTime = longTime;        //ms value is as is
                }
                else       //assume milliseconds
                  removalTime = longTime;
            }
            else
            {
                // An entry that is neither a Number nor a CfgPropItem counts the same as a missing
                // one.
                removalTime = 0;
            }
            return removalTime;
        }
    }
}
