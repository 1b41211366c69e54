package com.fendalia.omutil;

import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.layer.location.csv.CSVLocationHandler;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.CSVTokenizer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.HandleError;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;
import com.fendalia.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads in a "*.smb" file and serves up location graphics (circles &amp; text)
 * that may contain variable-sized symbols and left-, center-, or
 * right-justified text that may be oriented anywhere from above to below
 * its location point.
 */
public class SMBLocationHandler extends CSVLocationHandler
{
  /** Property name for "filtered" view scale (smaller view scales can
      have some symbols names filtered out).  */
  public static final String viewFilteredScaleProperty =
                                                       "viewFilteredScale";
  /** Property name for zoomed-out view scale below which no symbol
      names will be viewed.  */
  public static final String viewNoneScaleProperty = "viewNoneScale";
  /** Property name for upper-case-name filter-display-enable flag  */
  public static final String viewUpperCaseFilterProperty =
                                                  "viewUpperCaseFilter";

  /** Column index for name value in .smb file.  */
  private static final int SMB_NAME_INDEX = 7;
  /** Column index for STA_LAT value in .smb file.  */
  private static final int SMB_LAT_INDEX = 1;
  /** Column index for STA_LON value in .smb file. */
  private static final int SMB_LON_INDEX = 0;

  /** Maximum allowed symbol size (size values greater than this value
      are ignored).  */
  public static final int MAX_SYMBOL_SIZE = 20;

  /** Default view-filtered scale value.  */
  public static final int DEF_VIEW_FILTERED_SCALE = 10000000;
  /** Default no-symbol-name scale view value.  */
  public static final int DEF_VIEW_NONE_SCALE = 40000000;
  /** Default "filter by upper-case names" flag.  */
  public static final boolean DEF_FILTERBY_UCNAMES_FLAG = true;

  /**
   * Static defaults apply only to setProperties calls made after they are changed, and only where
   * the property is absent or negative.
   */
  private static int staticViewFilteredScale = DEF_VIEW_FILTERED_SCALE;
  private static int staticViewNoneScale = DEF_VIEW_NONE_SCALE;
  private static boolean staticFilterByUCNamesFlag =
                                                   DEF_FILTERBY_UCNAMES_FLAG;

  /**
   * This is set only after createData returns. If loading throws, the next get() tries again.
   */
  private boolean dataLoadedFlag = false; //data not loaded at startup
  /** index for Symbol Index in .smb File */
  private int symbolNumberIndex = 2;
  /** index for Symbol Size */
  private int symbolSizeIndex = 3;
  /** index for Text Alignment */
  private int textAlignIndex = 4;
  /** index for Horizontal Offset */
  private int horizOffsetIndex = 5;
  /** index for Vertical Offset */
  private int vertOffsetIndex = 6;
  /** zoom scale above which a 'filtered' view of locations is presented */
  private int viewFilteredScale = DEF_VIEW_FILTERED_SCALE;
  /** zoom scale above which no locations are presented */
  private int viewNoneScale = DEF_VIEW_NONE_SCALE;
  /** flag set true enables filtered view where only all-upper-case names
      are displayed */
  private boolean filterByUCNamesFlag = DEF_FILTERBY_UCNAMES_FLAG;
  /** info on and at extremes */
  private SMBMinMaxInfo mmi = new SMBMinMaxInfo();

  /** Marker used for creating the location symbols */
  private IstiLocationMarker locationMarkerObj;

  /**
   * Creates a new SMBLocationHandler object.
   */
  public SMBLocationHandler()
  {
    // Configured in setProperties. loadData works on a clone, so per-line sizes never change this
    // instance.
    locationMarkerObj = new IstiLocationMarker();
  }

  /**
   * Set the properties for the Layer.
   * @param prefix the prefix that scopes all the properties for this
   *   object.
   * @param properties the Properties object.
   */
  public void setProperties(String prefix, Properties properties)
  {
    setShowNames(true);
    // This must run before super.setProperties, which reads the locationFile property.
    IstiModLayerSupport.fixFNamePropBackslashes("locationFile", prefix,
                                                properties);
    super.setProperties(prefix, properties);
    // A negative index means properties gave none, so the .smb column layout is used.
    if (nameIndex < 0)
      nameIndex = SMB_NAME_INDEX;
    if (latIndex < 0)
      latIndex = SMB_LAT_INDEX;
    if (lonIndex < 0)
      lonIndex = SMB_LON_INDEX;

    prefix = PropUtils.getScopedPropertyPrefix(prefix);

    int intVal;
    // -1 is the "absent" sentinel, so 0 is accepted as a setting. Any negative value falls back to
    // the static default.
    if ((intVal=LayerUtils.intFromProperties(properties,
         prefix + viewFilteredScaleProperty, -1)) >= 0)
    {  //found valid setting in properties
      viewFilteredScale = intVal;
    }
    else  //could not find setting in properties; use default value
      viewFilteredScale = staticViewFilteredScale;

    if ((intVal=LayerUtils.intFromProperties(properties,
         prefix + viewNoneScaleProperty, -1)) >= 0)
    {  //found valid setting in properties
      viewNoneScale = intVal;
    }
    else  //could not find setting in properties; use default value
      viewNoneScale = staticViewNoneScale;

    filterByUCNamesFlag = LayerUtils.booleanFromProperties(properties,
         prefix + viewUpperCaseFilterProperty, staticFilterByUCNamesFlag);

    locationMarkerObj.setProperties(prefix, properties);
  }

  /**
   * Fills in the properties for this handler.
   * @param props a Properties object to load the PropertyKeys into.
   * If props equals null, then a new Properties object will be
   * created.
   * @return Properties object containing PropertyKeys and values.
   */
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    String prefix = PropUtils.getScopedPropertyPrefix(this);
    // Negative scales can arrive only through setDefaultViewScaleValues, and they are not written
    // out.
    if (viewFilteredScale >= 0)
      props.put(prefix + viewFilteredScaleProperty,
                Integer.toString(viewFilteredScale));
    if (viewNoneScale >= 0)
      props.put(prefix + viewNoneScaleProperty,
                Integer.toString(viewNoneScale));
    props.put(prefix + viewUpperCaseFilterProperty,
              (new Boolean(filterByUCNamesFlag)).toString());
    locationMarkerObj.getProperties(prefix, props);
    return props;
  }

  public Properties getPropertyInfo(Properties list)
  {
    // The descriptions are keyed by unscoped property names.
    list = super.getPropertyInfo(list);
    list.put(viewFilteredScaleProperty,
             "Zoom scale above which a 'filtered' view of locations is " +
                  "presented.");
    list.put(viewNoneScaleProperty,
             "Zoom scale above which no locations are presented.");
    list.put(viewUpperCaseFilterProperty,
             "Enables a filtered view where only all-upper-case names " +
                  "are displayed.");
    locationMarkerObj.getPropertyInfo(list);
    return list;
  }

  /**
   * Sets the default values for view scale properties.
   * @param viewFilteredVal the default view scale above which a 'filtered'
   * scale view of locations is presented.
   * @param viewNoneVal the default view scale above which no locations
   * are presented.
   */
  public static void setDefaultViewScaleValues(int viewFilteredVal,
                                               int viewNoneVal)
  {
    // Instances already configured keep their values. No ordering between the two values is
    // enforced.
    staticViewFilteredScale = viewFilteredVal;
    staticViewNoneScale = viewNoneVal;
  }

  /**
   * Sets the default value for the 'filter by upper-case names' flag
   * property.
   * @param flgVal the default value for the 'filter by upper-case names'
   * flag property.
   */
  public static void setDefaultFilterByUCNamesFlag(boolean flgVal)
  {
    staticFilterByUCNamesFlag = flgVal;
  }

  /**
   * Gets all the objects that intersect with the bounding box.
   * This method builds the data structure to hold the data on the
   * first call.
   * @param nwLat north latitude in decimal degrees.
   * @param nwLon west longitude in decimal degrees.
   * @param seLat south latitude in decimal degrees.
   * @param seLon east longitude in decimal degrees.
   * @param graphicList a Vector to which OMGraphic objects are added.
   * Each OMGraphic holds an object which is associated with a
   * location in the specified region.
   * @return Vector list of places.
   */
  public Vector get(float nwLat, float nwLon, float seLat, float seLon,
                    Vector graphicList) {
    // The file is read once, on the first get(), using the indices and file name current at that
    // time.
    if(!dataLoadedFlag) {
      if(Debug.debugging("csvlocation")) {
        Debug.output("SMBLocationHandler" +
                     ": Figuring out the locations and names " +
                     "(This is a one-time operation)");
      }
      quadtree = createData();
      dataLoadedFlag = true;
    }


    if (quadtree != null) {

      if(Debug.debugging("csvlocation")) {
        Debug.output("SMBLocationHandler" +
                     "|CSVLocationHandler.get() ul.lon = " + nwLon +
                     " lr.lon = " + seLon + " delta = " + (seLon - nwLon));
      }

      //use 'filtered' data-view scheme if appropriate:
      boolean filteredFlag = false;
      LocationLayer layerObj;       //get zoom scale for current view:
      Projection projObj;
      if ((layerObj=getLayer()) != null &&
                                   (projObj=layerObj.getProjection()) != null)
      {
        float projScaleVal = projObj.getScale();
        // Scale bands with the defaults of 10000000 and 40000000: scale 5000000 returns
        // everything; 20000000 returns the filtered list; 40000000 or more returns the list with
        // nothing added, because of the early return below.
        if (projScaleVal >= viewFilteredScale)
          filteredFlag = true;
        if (filteredFlag)        //if filtered zoom-scale view
        {
          if (projScaleVal < viewNoneScale)  //if proper zoom-scale view
          {
            // Symbol-number filtering applies only when the file had at least two different symbol
            // numbers. If none were given, or all were equal, min and max are equal (both 0 after
            // the reset at the end of loading), so this branch is skipped. When it applies, only
            // graphics carrying the highest symbol number stay, for example only 3 out of 1, 2 and
            // 3.
            if (mmi.maxSymbolNumberVal > mmi.minSymbolNumberVal)
            {  //symbol-number info was assigned for this set of graphics
                 //build list of graphics using quadtree:
              quadtree.get(nwLat, nwLon, seLat, seLon, graphicList);
                 //make copy of list to avoid "co-modification" exception:
              Vector tmpGraphicList = (Vector)graphicList.clone();
              // Removal happens on graphicList while iterating its copy. Entries already in the
              // passed-in vector are filtered too.
              Iterator iter = tmpGraphicList.iterator();
              while (iter.hasNext())              //for each OMGraphic
              {
                Object obj;           //remove any graphic having a symbol-
                   //number value less than the maximum:
                if ((obj=iter.next()) instanceof GeneralLocation &&
                     ((GeneralLocation)obj).getSymbolNumber() <
                                                      mmi.maxSymbolNumberVal)
                  graphicList.remove(obj);
              }
            }
            else if (filterByUCNamesFlag && mmi.upperCaseFlag)
            {  //filtering by upper-case names is enabled and
               //at least one all-upper-case name exists in set
                 //build list of graphics using quadtree:
              quadtree.get(nwLat, nwLon, seLat, seLon, graphicList);
                 //make copy of list to avoid "co-modification" exception:
              Vector tmpGraphicList = (Vector)graphicList.clone();
              Iterator iter = tmpGraphicList.iterator();
              while (iter.hasNext())              //for each OMGraphic
              {
                Object obj;           //remove any graphic without
                   //an all-upper-case name from the list:
                if ((obj=iter.next()) instanceof GeneralLocation)
                {  //OMGraphic contains a location
                  String nameStr = ((GeneralLocation)obj).getName();
                  // Names that are null or contain a lower-case letter are removed.
                  if (nameStr == null || !isAllUpperCase(nameStr))
                    graphicList.remove(obj);     //name not all upper-case
                }
              }
            }
          }
          // Every filtered-scale case returns here, so the unfiltered quadtree lookup below runs
          // only below viewFilteredScale or when there is no layer or projection.
          return graphicList;
        }
      }

      quadtree.get(nwLat, nwLon, seLat, seLon, graphicList);
    }

    return graphicList;
  }

  /**
   * Reads in the data and sets up the storage structure for spatial
   * retrieval.
   * @return QuadTree of location data.
   */
  protected QuadTree createData()
  {
    // The symbol, size, alignment and offset columns come from the fixed fields 2 to 6, not from
    // properties. Only lat, lon and name can be changed by properties.
    SMBLocationInfo li = new SMBLocationInfo(locationFile, eastIsNeg,
        lonIndex, latIndex, symbolNumberIndex, symbolSizeIndex, textAlignIndex,
        horizOffsetIndex, vertOffsetIndex, nameIndex);
    // loadData fills this handler's mmi in place. get() reads it afterwards to pick the filter.
    return loadData(li, mmi, this);
  }

  /**
   * Static utility method used to read data from the .smb file, which
   * contains latitude, longitude, name, symbol-number, symbol-size,
   * text-alignment, and horizontal and vertical text-offset information.
   * @param li location information for this instance.
   * @param mmi info on and at extremes.
   * @param lhan instance of this handler class, or null for none.
   * @return QuadTree of location tiles.
   */
  protected static QuadTree loadData(SMBLocationInfo li,
                          SMBMinMaxInfo mmi, SMBLocationHandler lhan)
  {
    // The tree covers the whole globe: north 90, west -180, south -90, east 180.
    QuadTree quadTree = new QuadTree(90.0f, -180.0f, -90.0f, 180.0f, 100,
                                     50.0f);
    // Lat and lon columns are required, and -1 marks an unset index.
    if(li.latIndex == -1 || li.lonIndex == -1) {
      throw new RuntimeException(
        "SMBLocationHandler: loadData(): Index properties for "
        + "Lat/Lon/Name are not set properly" + ", lat index:" +
          li.latIndex + ", lon index:" + li.lonIndex);
    }
    {
      Object token;
      BufferedReader streamReader = null;  //try to read data as a text stream.

      token = null;
      BufferedReader reader;
      // A null reader means the file or resource could not be opened.
      if ((reader = FileUtils.appResourceOpen(li.locationFile)) == null) {
        throw new RuntimeException(
          "Unable to open SMB location file \"" + li.locationFile +
          "\"");
      }
      CSVTokenizer tokenizer = new CSVTokenizer(reader, true);

                 //initialize min-max info:
      mmi.minLatVal = Float.MAX_VALUE;
      // Float.MIN_VALUE is the smallest positive float, so the negated MAX_VALUE is the starting
      // point for maxima. Any real value replaces these sentinels.
      mmi.maxLatVal = -Float.MAX_VALUE;
      mmi.minLonVal = Float.MAX_VALUE;
      mmi.maxLonVal = -Float.MAX_VALUE;
      mmi.minSymbolNumberVal = Integer.MAX_VALUE;
      mmi.maxSymbolNumberVal = Integer.MIN_VALUE;
      mmi.upperCaseFlag = false;

      String name = "";
      String prevName = "(unknown)";
      float lat = 0f;
      float lon = 0f;
      int symbolNumberVal = 1, horizOffsetVal, vertOffsetVal;
      boolean symbolNumberFlag = false;
      horizOffsetVal = vertOffsetVal = 0;
      GeneralLocation locObj = null;
      boolean upperCaseNameFlag = false, notUpperCaseNameFlag = false;

      // Setup the symbol marker attributes we like.
      IstiLocationMarker markerObj;
      // The handler's marker is cloned because a size column changes the marker's size. A size set
      // on one line carries over to later lines whose size is blank or invalid. Without a handler
      // the default marker is used.
      if(lhan != null)
        markerObj = (IstiLocationMarker)lhan.locationMarkerObj.clone();
      else
        markerObj = new IstiLocationMarker();

      token = tokenizer.token();

      Debug.message("csvlocation", "SMBLocationHandler: Reading File:" +
          li.locationFile +
          " NameIndex: " + li.nameIndex +
          " latIndex: " + li.latIndex + " lonIndex: " + li.lonIndex +
          " eastIsNeg: " + li.eastIsNeg);
      while(!tokenizer.isEOF(token)) {
        int curIndex = 0;
        Debug.message("csvlocation",
                      "SMBLocationHandler| Starting a line");
        name = "";
        lon = lat = 0f;
        // symbolNumberVal keeps the previous line's value, but it is read only when this flag is
        // set for the current line.
        symbolNumberFlag = false;
        horizOffsetVal = vertOffsetVal = 0;
        int horizAlign = 0;
        int vertAlign = 1;
        while(!tokenizer.isNewline(token) && !tokenizer.isEOF(token) ) {
          try {
          int strLen;
          // Blank or non-String tokens still count as a column but leave that field at its
          // per-line default.
          if ((token instanceof String) &&        //if token contains text
               (strLen=((String)token).trim().length()) > 0)  //non-blank
          {  //new token contains valid information; update variables
            if (curIndex == li.nameIndex) {
              name = (String) token;
            }
            else if (curIndex == li.latIndex) {
              // An unparsable number makes strToDouble return null. The dereference then throws,
              // and the catch below reports it as a parse error.
              lat = strToDouble(token).floatValue();
            }
            else if (curIndex == li.lonIndex) {
              lon =strToDouble(token).floatValue();
              // With eastIsNeg the sign is flipped, so a file value of 120 is stored as -120.
              if(li.eastIsNeg) {
                lon *= -1;
              }
            }
            else if (curIndex == li.symbolNumberIndex) {
              symbolNumberVal = strToInteger(token).intValue();
              symbolNumberFlag = true;
            }
            else if (curIndex == li.symbolSizeIndex) {
              Integer intValue;
              int sizeVal;
              // Sizes outside 1 to MAX_SYMBOL_SIZE (20), or that don't parse, are ignored, and the
              // previous line's size stays in effect.
              if((intValue = strToInteger(token)) != null &&
                      (sizeVal=intValue.intValue()) > 0 &&
                      sizeVal <= MAX_SYMBOL_SIZE)
                markerObj.setMarkerSize(sizeVal);    //assign marker size
            }
            else if (curIndex == li.textAlignIndex) {
              String textAlignStr = (String) token;
              // Only the first two characters count. For example, "CB" gives center and bottom,
              // and "RT" gives right and top. Defaults are left and middle.
              if ((strLen=textAlignStr.length()) > 2)
                strLen = 2;        //use only the first two characters
              for (int idx = 0; idx < strLen; ++idx)
              {  //for each text-alignment flag character
                switch (textAlignStr.charAt(idx))  //process character
                {
                   case 'L':        //horiz-left alignment
                   horizAlign = 0;
                   break;
                   case 'C':        //horiz-center alignment
                   horizAlign = 1;
                   break;
                   case 'R':        //horiz-right alignment
                   horizAlign = 2;
                   break;
                   case 'T':        //vert-top alignment
                   vertAlign = 0;
                   break;
                   case 'M':        //vert-middle alignment
                   vertAlign = 1;
                   break;
                   case 'B':        //vert-bottom alignment
                   vertAlign = 2;
                   break;
                   case 'U':        //vert-unknown alignment
                   vertAlign = 3;
                   break;
                   default:
                     // An unrecognized character stops the scan, but a setting already taken from
                     // the first character is kept.
                     Debug.error(
                          "Unrecognized text-alignment code (\"" +
                          textAlignStr + "\") in symbol file \"" +
                          li.locationFile + "\"");
                       //exit "for" loop for "idx" with error message shown:
                     idx = strLen;
                }
              }
            }
            else if (curIndex == li.horizOffsetIndex) {
              horizOffsetVal = strToInteger(token).intValue();
            }
            else if (curIndex == li.vertOffsetIndex) {
              vertOffsetVal = strToInteger(token).intValue();
            }
          }
            // Every token advances the column, so the indices are positions in the line, not
            // counts of non-blank fields.
            curIndex++;
            token = tokenizer.token();
          }
          catch (Exception ex)
          {
            // The message names the last completed line's name, not the failing line's name.
            // "(unknown)" means the first line failed. The original exception is not attached.
            throw new RuntimeException(
                "Error parsing SMB location file \"" + li.locationFile +
                "\" after name \"" + prevName + "\"");
          }
        }
        prevName = name;

          if(tokenizer.isEOF(token)) {
            break;
          }
          token = tokenizer.token();

          // A line that produced no tokens, such as an empty line, adds no location.
          if(curIndex > 0) {
            //Add a circle graphic
            if((symbolNumberFlag == false || symbolNumberVal != 0) &&
                markerObj.getMarkerSize() > 0)
            {                        //(ignore symbols with a number of zero)
              // Underscores become spaces only in the displayed name. The details text and the
              // upper-case test use the raw name.
              locObj = new GeneralLocation(lat, lon, name.replace('_',' '),
                  markerObj.createMarkerGraphic(lat, lon),
                  horizAlign, vertAlign);
              // Offsets are applied only when at least one is nonzero.
              if(horizOffsetVal != 0 || vertOffsetVal != 0)
                locObj.setLabelOffsets(horizOffsetVal, vertOffsetVal);
                 //update min-max info:
              if (lat < mmi.minLatVal)
                mmi.minLatVal = lat;
              if (lat > mmi.maxLatVal)
                mmi.maxLatVal = lat;
              if (lon < mmi.minLonVal)
                mmi.minLonVal = lon;
              if (lon > mmi.maxLonVal)
                mmi.maxLonVal = lon;
              // Symbol min and max come only from lines that supplied a number. Lat and lon
              // extremes come only from lines that were added.
              if (symbolNumberFlag)
              {
                locObj.setSymbolNumber(symbolNumberVal);
                if (symbolNumberVal < mmi.minSymbolNumberVal)
                  mmi.minSymbolNumberVal = symbolNumberVal;
                if (symbolNumberVal > mmi.maxSymbolNumberVal)
                  mmi.maxSymbolNumberVal = symbolNumberVal;
              }
              // This hides the text.
              locObj.setShowName(false);
              // This hides the location graphic.
              locObj.setShowLocation(false);
              // Without a handler, the handler link and colors are left unset.
              if(lhan != null) {
                locObj.setLocationHandler(lhan);
                locObj.setLocationPaint(lhan.getLocationColor());
                locObj.setLocationFillPaint(lhan.getLocationColor());
                locObj.getLabel().setLinePaint(lhan.getNameColor());
              }
              locObj.setDetails(name + " is at lat: "
                                 + lat + ", lon: " + lon);

                 //check if all-upper-case name:
              if (!mmi.upperCaseFlag)  //not both kinds of names found yet
              {
                if (!notUpperCaseNameFlag && !isAllUpperCase(name))
                {  //not enabled and name is not all upper-case
                  notUpperCaseNameFlag = true;
                  if (upperCaseNameFlag)  //at least one upper-case name
                    mmi.upperCaseFlag = true;
                }
                if (!upperCaseNameFlag && isAllUpperCase(name))
                {  //not enabled and name is all upper-case
                  upperCaseNameFlag = true;
                  if (notUpperCaseNameFlag)  //at least one not-all-upper-case
                    mmi.upperCaseFlag = true;
                }
              }

              quadTree.put(lat, lon, locObj);
            }
          }
      }
      Debug.message("csvlocation", "SMBLocationHandler | Finished File:" +
                    li.locationFile);

      try {
        if(streamReader != null) {
          streamReader.close();
        }
      }
      catch(IOException ioe) {
        new HandleError(ioe);
      }
      //update any min-max info set to initial values (no entries):
      if (mmi.minLatVal == Float.MAX_VALUE)
        mmi.minLatVal = 0.0f;
      if (mmi.maxLatVal == -Float.MAX_VALUE)
        mmi.maxLatVal = 0.0f;
      if (mmi.minLonVal == Float.MAX_VALUE)
        mmi.minLonVal = 0.0f;
      if (mmi.maxLonVal == -Float.MAX_VALUE)
        mmi.maxLonVal = 0.0f;
      if (mmi.minSymbolNumberVal == Integer.MAX_VALUE)
        mmi.minSymbolNumberVal = 0;
      if (mmi.maxSymbolNumberVal == Integer.MIN_VALUE)
        mmi.maxSymbolNumberVal = 0;

    }
    return quadTree;
  }

  /**
   * Parses the object into a Double object.
   * @param obj object to parse
   * @return the Double value of the string, or null if unsuccessful
   */
  private static Double strToDouble(Object obj)
  {
    try
    {
      // A non-String argument or an unparsable string ends in the catch and yields null.
      return new Double(((String) obj).trim());
    }
    catch (Exception ex)
    {
    }
    return null;
  }

  /**
   * Parses the object into a Integer object.
   * @param obj object to parse
   * @return the Integer value of the string, or null if unsuccessful
   */
  private static Integer strToInteger(Object obj)
  {
    try
    {
      return new Integer(((String) obj).trim());
    }
    catch (Exception ex)
    {
    }
    return null;
  }

  /**
   * Tests if the given string is entirely upper-case (no lower-case letters).
   * Non-letter characters are ignored.
   * @param str the string to test.
   * @return true if the given string is entirely upper-case; false if not.
   */
  private static boolean isAllUpperCase(String str)
  {
    // A name with no letters, such as "123", counts as all upper-case.
    if (str==null)    //if no string then return false
      return false;
    char ch;
    int len = str.length();
    for (int charIdx=0;     //for each character in string
                                      charIdx < len;++charIdx)
    {
                 //extract current character:
      if (Character.isLetter(ch=str.charAt(charIdx)))  //if letter then
      {     //if not upper-case letter then return false
        if (!Character.isUpperCase(ch))
          return false;
      }
    }
    return true;
  }

  /** Inner class used for storing .smb file's information */
  public static class SMBLocationInfo
  {
    /** location file (.csv, .smb, etc) */
    protected final String locationFile;
    /** true if east is negative in location file */
    protected final boolean eastIsNeg;

    /** Column indices in location file */
    protected final int lonIndex, latIndex, symbolNumberIndex, symbolSizeIndex;
  //textAlignIndex is followed by horizontal then vertical offset on screen
    protected final int textAlignIndex;
    protected final int horizOffsetIndex, vertOffsetIndex;
    protected final int nameIndex;

    /**
     * Creates a new SMBLocationInfo instance.
     * @param locationFile String
     * @param eastIsNeg whether East coordinate is negative in locationFile.
     * @param lonIndex Longitude index in location file
     * @param latIndex Latitude index in location file
     * @param symbolNumberIndex Symbol Number index in location file
     * @param symbolSizeIndex Symbol Size index in location file
     * @param textAlignIndex Text Alignment index in location file
     * @param horizOffsetIndex Horizontal Offset index in location file
     * @param vertOffsetIndex Vertical Offset index in location file
     * @param nameIndex Name of the station. index in location file
     */
    public SMBLocationInfo(String locationFile, boolean eastIsNeg,
        int lonIndex, int latIndex, int symbolNumberIndex, int symbolSizeIndex,
       int textAlignIndex, int horizOffsetIndex, int vertOffsetIndex, int nameIndex)
    {
      this.locationFile = locationFile;
      this.eastIsNeg = eastIsNeg;
      this.lonIndex = lonIndex;
      this.latIndex = latIndex;
      this.symbolNumberIndex = symbolNumberIndex;
      this.symbolSizeIndex = symbolSizeIndex;
      this.textAlignIndex = textAlignIndex;
      this.horizOffsetIndex = horizOffsetIndex;
      this.vertOffsetIndex = vertOffsetIndex;
      this.nameIndex = nameIndex;
    }

    /**
     * Creates a new SMBLocationInfo instance using the default
     * column indices.
     * @param locationFile String
     */
    public SMBLocationInfo(String locationFile)
    {
      // This matches the defaults used by the handler: east positive, and columns 0 to 6 followed
      // by the name in column 7.
      this.locationFile = locationFile;
      this.eastIsNeg = false;
      this.lonIndex = 0;
      this.latIndex = 1;
      this.symbolNumberIndex = 2;
      this.symbolSizeIndex = 3;
      this.textAlignIndex = 4;
      this.horizOffsetIndex = 5;
      this.vertOffsetIndex = 6;
      this.nameIndex = SMB_NAME_INDEX;
    }

  } //end of SMBLocationInfo

  /** Container class for info on and at extremes */
  public static class SMBMinMaxInfo
  {
    /** minimum latitude value */
    protected float minLatVal = 0.0f;
    /** maximum latitude value */
    protected float maxLatVal = 0.0f;
    /** minimum longitude value */
    protected float minLonVal = 0.0f;
    /** maximum longitude value */
    protected float maxLonVal = 0.0f;
    /** minimum symbol number value */
    protected int minSymbolNumberVal = 0;
    /** maximum symbol number value */
    protected int maxSymbolNumberVal = 0;
    /** flag; true if list contains both all-upper-case names and
        other names */
    protected boolean upperCaseFlag = false;

    /**
     * Creates a new SMBMinMaxInfo instance.
     */
    public SMBMinMaxInfo()
    {
    }
  } //end of SMBMinMaxInfo

}
