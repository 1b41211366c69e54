package com.fendalia.omutil;

import com.bbn.openmap.io.BinaryBufferedFile;
import com.bbn.openmap.io.BinaryFile;
import com.bbn.openmap.layer.shape.ShapeLayer;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Extends <b>ShapeLayer</b> to allow the handling of generic shape file
 * and spatial index file names, and to support the "zoom scale visible"
 * range properties.
 */
public class IstiShapeLayer extends ShapeLayer
    implements IstiLayerInformation, ZoomScaleVisibleLayer
{
    //Private data items:
  /** Error string, or null if none. */
  private String errorString;
  /** Name of the shape file. */
  private String istiShapeFileName;
  /** Name of the spatial index file. */
  private String istiSpatialIndexFileName;
  /** Flag set true after file name validation by setList().  */
  private boolean dataCheckedFlag;
  /** ISTI version of layer support object. */
  private final IstiModLayerSupport layerSupportObj;

  //Layers are limited to Latitude and Longitude.
  private static final double X_MAX = 180.0;
  /**
   * setList rejects spatial index bounds beyond these limits as data that is not
   * latitude/longitude.
   */
  private static final double Y_MAX = 90.0;


    /**
     * Creates a <b>IstiShapeLayer</b>.
     */
    public IstiShapeLayer()
    {
      errorString = null;
      istiShapeFileName = null;
      istiSpatialIndexFileName = null;
      dataCheckedFlag = false;
      layerSupportObj = new IstiModLayerSupport(this);
    }


    /**
     * Creates an <b>IstiShapeLayer</b> with the given shape file.
     *
     * @param shapeFileName the name of the shape file to use.
     */
    public IstiShapeLayer(String shapeFileName)
    {
      super(shapeFileName);
      errorString = null;
      istiShapeFileName = shapeFileName;
      istiSpatialIndexFileName = null;
      dataCheckedFlag = false;
      layerSupportObj = new IstiModLayerSupport(this);
    }


    /**
     * Sets the OMGraphicList for this layer.  The
     * ShapeLayer creates an OMGraphic for each geographical shape in
     * the file and places those OMGraphics in this OMGraphicList, which
     * allows it to act like an OMGraphic, even though it's not one
     * directly.
     *
     * @param omgl the list of graphics.
     */
    public void setList(OMGraphicList omgl)
    {
      // The list is stored before the check, so data judged not to be latitude/longitude is still
      // kept; only the error string reports it.
      super.setList(omgl);

      // Make sure we are trying to access Lat/Lon data.
      if(!dataCheckedFlag && istiSpatialIndexFileName != null)
      {
        // Set before reading, so a failed or rejected file is not read again on later calls.
        dataCheckedFlag = true;

        // Create a binary file.
        BinaryBufferedFile ssx = null;

        try
        {
          ssx = new BinaryBufferedFile(istiSpatialIndexFileName);
          // Get the header.
          byte[] ixRecord = new byte[40];
          // Read that header data (seek 100 bytes per spec.)
          ssx.seek(100);
          // The bounds come from four little-endian doubles at file offsets 108, 116, 124 and 132
          // (100 + 8, 16, 24, 32), read as xmin, ymin, xmax, ymax.
          ssx.read(ixRecord, 0, ixRecord.length);

          // Get the min. and max. values.
          double xmin = SpatialIndex.readLEDouble(ixRecord, 8);
          double ymin = SpatialIndex.readLEDouble(ixRecord, 16);
          double xmax = SpatialIndex.readLEDouble(ixRecord, 24);
          double ymax = SpatialIndex.readLEDouble(ixRecord, 32);
          // Accepted only when every absolute value is within 180 for x and 90 for y; for example,
          // an x of 500000 sets the error.
          if(!(Math.abs(xmin) > X_MAX || Math.abs(xmax) > X_MAX ||
                  Math.abs(ymin) > Y_MAX || Math.abs(ymax) > Y_MAX))
          {
            // The layer is acceptable.
          }
          else
          {
            setErrorString("The shape file is not supported. " +
                                    "It appears to contain data that is " +
                                    "not latitude/longitude coordinates.");
          }
        }
        catch(Exception ex)
        {
          // A read failure is only printed; the error string is left unchanged.
          System.err.println("Error reading from index file \"" +
                                    istiSpatialIndexFileName + "\":  " + ex);
          ex.printStackTrace();
        }

        if(ssx != null)
        {
          try
          {
            // Close failures are ignored.
            ssx.close();
          }
          catch(IOException ex)
          {
          }
        }
      }
    }


    /**
     * setProperties that checks for the existence of the spatialIndex
     * file; if it doesn't exist, try to generate it.
     *
     * @param prefix the prefix
     * @param props the properties.
     */
    public void setProperties(String prefix, Properties props)
    {
      // get the real shapefile and spatial index names.
      final String shpFName =
          IstiModLayerSupport.fixFNamePropBackslashes(
                                     ShapeLayer.shapeFileProperty,prefix,props);
      // Both names are switched to forward slashes in props here, before the base class reads
      // them.
      final String idxFName =
          IstiModLayerSupport.fixFNamePropBackslashes(
                                  ShapeLayer.spatialIndexProperty,prefix,props);

      // Create the spatial index only if there is not one that exists,
      // and if there is a shape file.
      if(idxFName != null)
      {
        // An index is generated only when the named index file is missing and the shape file
        // exists.
        if(!(new File(idxFName)).exists())
        {
          if(shpFName != null && (new File(shpFName)).exists())
          {
            SpatialIndex.locateAndSetShapeData(shpFName);
          }
        }
      }

      // This must run before realPrefix is taken from this layer, since the base call records the
      // prefix.
      super.setProperties(prefix, props);

      final String realPrefix = PropUtils.getScopedPropertyPrefix(this);

      // The names are reread from props after the slash change, so they hold forward slashes.
      istiShapeFileName =
        props.getProperty(realPrefix + ShapeLayer.shapeFileProperty);
      istiSpatialIndexFileName =
        props.getProperty(realPrefix + ShapeLayer.spatialIndexProperty);

      //set properties for support add-on
      layerSupportObj.setProperties(props);

      // Determine whether or not the file names are good.
      if(istiShapeFileName != null && istiShapeFileName.trim().length() > 0 &&
          istiSpatialIndexFileName != null &&
          istiSpatialIndexFileName.trim().length() > 0)
      {
        boolean shapeFileExists =
                       BinaryFile.exists(istiShapeFileName);
        boolean spatialIndexFileExists =
                  BinaryFile.exists(istiSpatialIndexFileName);

        if(!shapeFileExists || !spatialIndexFileExists)
        {
          // Each missing file is listed on its own line.
          String message = "Could not find all of the files needed:";

          if(!shapeFileExists)
          {
            message += "\n" + istiShapeFileName;
          }
          if(!spatialIndexFileExists)
          {
            message += "\n" + istiSpatialIndexFileName;
          }

          // Any earlier error string is replaced; only the last message is kept.
          setErrorString(message);
        }
      }
      else
      {
        setErrorString("One of the following properties was null or empty:" +
            "\t" + realPrefix + ShapeLayer.shapeFileProperty + "\t" +
            realPrefix + ShapeLayer.spatialIndexProperty);
      }
    }


    /**
     * Gets the properties that were used to set this layer's
     * parameters, called by Layer.getProperties(Properties).  This is
     * necessary to write the property file.  Any properties that are
     * set in the layer will override the ones that may be already
     * specified in the Properties object.
     * @param props Properties object to add parameters to.
     * @return Properties object with essential parameters added.
     */
    public Properties getProperties(Properties props)
    {
      // Support keys are added after the base ones and overwrite any key with the same name.
      props = super.getProperties(props);
      //add properties for support add-on
      props = layerSupportObj.getProperties(props);
      return props;
    }


    /**
     * Return a Properties object with the property info for the
     * property names as keys and descriptions as values.
     * @param list a Properties object to load the PropertyInfo into.
     * @return Properties with key/value pairs.
     */
    public Properties getPropertyInfo(Properties list)
    {
      list = super.getPropertyInfo(list);
      //add property-info for support add-on
      list = layerSupportObj.getPropertyInfo(list);
      return list;
    }

    public void computeLayer()
    {
      // The check refreshes the cached flag that computeGraphics reads. When outside the range, a
      // running worker is asked to stop and no new computation is started.
      if(layerSupportObj.checkOutsideZoomScaleVisible())
      {    //current map "zoom scale value" is outside
        if (currentWorker != null)
        {
          cancelled = true;
        }
      }
      else
      {
        super.computeLayer();
      }
    }


    protected OMGraphicList computeGraphics()
    {
      // This reads the flag cached by the last check rather than checking again, so it follows the
      // decision made in computeLayer.
      return layerSupportObj.getOutsideZoomScaleVisibleFlag() ?
               new OMGraphicList() : super.computeGraphics();
    }


    /**
     * Checks if the current map "zoom scale value" was determined to be
     * outside the permitted range of the layer during the last call to
     * checkOutsideZoomScaleVisible().
     * @return true if the map zoom scale value was outside the permitted
     * range for this layer, false if not.
     */
    public boolean getOutsideZoomScaleVisibleFlag()
    {
      return layerSupportObj.getOutsideZoomScaleVisibleFlag();
    }

    /**
     * Gets the minimum zoom scale visible value.
     * @return The minimum zoom scale visible value, or 0 if
     * the minZoomScaleVisible property was unspecified.
     */
    public int getMinZoomScaleVisibleVal()
    {
      return layerSupportObj.getMinZoomScaleVisibleVal();
    }

    /**
     * Gets the maximum zoom scale visible value.
     * @return The maximum zoom scale visible value, or 0 if
     * the maxZoomScaleVisible property was unspecified.
     */
    public int getMaxZoomScaleVisibleVal()
    {
      return layerSupportObj.getMaxZoomScaleVisibleVal();
    }

    /**
     * Returns the error string (or null if no error).  Read the error
     * and then set the error string to null.
     *
     * @return the error string, or null if none.
     */
    public String clearErrorString()
    {
      // The error is read and cleared in one step; this is not synchronized.
      String errorString = this.errorString;
      // Clear the error string.
      this.errorString = null;

      return errorString;
    }


    /**
     * Returns the error string, if any.
     *
     * @return the error string, or null if none.
     */
    public String getErrorString()
    {
      return errorString;
    }


    /**
     * Sets the error string.  Set this only on an error.
     *
     * @param errorString the error string.
     */
    protected void setErrorString(
        String errorString)
    {
      // Passing null clears the error without a status update.
      this.errorString = errorString;

      // Set this only on an error.
      if(errorString != null)
      {
        // Report the error status.
        fireStatusUpdate(8350);
      }
    }

  }
//end of IstiShapeLayer class
