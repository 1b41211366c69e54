package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.IstiLocationMarker;
import com.fendalia.util.IstiXmlUtils;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Element;

/**
* The handler for the ShakeMap Stations locations, read from the ShakeMap
* station list data format.
*
*/
public class ShakeMapStationsHandler extends AbstractLocationHandler
 implements LocationHandler
{
  /**
   * The name of a file holding lat/long list of ShakeMap stations data
   */
  protected String locationFile = null;

  /**
   * A property for setting the file to load.
   * @see #locationFile
   */
  public final static String locationFileProperty = "locationFile";

  /**
   * Spatial index of station markers covering the whole globe; null until the first get() or
   * reloadData() builds it from locationFile.
   */
  protected QuadTree quadtree = null;

  /**
   * Flag used to note that eastern hemisphere locations are coded as
   * negative values.  When set, the longitude of each location is negated.
   * @see #eastIsNegProperty
   */
  protected boolean eastIsNeg = false;

  /**
   * A property for setting the east is negative flag.
   * @see #eastIsNeg
   */
  public final static String eastIsNegProperty = "eastIsNeg";
  
  /**
   * XML root element text string.
   */
  protected static final String xmlRootElementText = "shakemap-data";
  
  /**
   * XML element text string for the list of stations.
   */
  protected static final String xmlLocationListElementText = "stationlist";
  
  /**
   * XML element text string for one station.
   */
  protected static final String xmlLocationElementText = "station";
  
  /**
   * XML element text string for the name of the location element.
   */
  protected static final String xmlNameText = "code";
  
  /**
   * XML element text string for the latitude of the location element.
   */
  protected static final String xmlLatText = "lat";
  
  /**
   * XML element text string for the longitude of the location element.
   */
  protected static final String xmlLonText = "lon";
  
  /**
   * XML element text string for the component of the location element.
   */
  protected static final String xmlCompText = "comp";
  
  /**
   * XML element text string for the names of the parameters in the component 
   * of the location element.
   */
  protected static final String [] xmlcompParametersText = {
	  "acc",
	  "vel"
  };
  
  /**
   * XML element text string for the flag text in the parameters in the
   * component of the location element.
   */
  protected static final String xmlFlagText = "flag";
  
  /**
   * XML element text string for the flag good results in the parameters in
   * the  component of the location element.
   * A value of "0" means the flag is good.  Anything else than "0" is bad.
   */
  protected static final String xmlFlagValue = "0";
  
  /**
   * Utility object used to maintain XML file data & get XML elements for the
   * location element list.
   */
  protected final IstiXmlUtils istiXmlUtilsObj = new IstiXmlUtils();
  
  /**
   * Object used to create the location markers (Triangles)
   */
  protected final IstiLocationMarker marker = new IstiLocationMarker();

  /**
   * Markers are set to triangles before any layer properties are applied to the marker.
   */
  public ShakeMapStationsHandler() {
	  marker.setMarkerType("Triangle");
  }
  
  /**
   * The main method for this object.  The QuadTree is created the first
   * time images are requested for display.
   * 
   * @param nwLat
   *            The latitude of the top bound of the bounding rectangle
   * @param nwLon
   *            The longitude of the left bound of the bounding rectangle
   * @param seLat
   *            The latitude of the bottom bound of the bounding rectangle
   * @param seLon
   *            The longitude of the right bound of the bounding rectangle
   * @param graphicList
   *            the list to add to
   * @return the list of OMGeographics
   */
  public Vector get(float nwLat, float nwLon, float seLat, float seLon,
		  Vector graphicList) {
	  // The index is built only once. A failed build throws here and leaves quadtree null, so the
	  // next call tries again.
	  if (quadtree == null) {
		  if (isDebug()) {
			  Debug.output("ShakeMapStationsHandler.get()" +
			  ": Figuring out the locations and names!" +
			  " (This is a one-time operation!)");
		  }
		  quadtree = createData();
	  }
	  if (quadtree != null) {
		  if (isDebug()) {
			  Debug.output("ShakeMapStationsHandler.get(): ul.lon = " +
					  nwLon + " lr.lon = " + seLon + " delta = " + (seLon - nwLon));
		  }
		  // Appends the stations that fall inside the requested box to graphicList.
		  quadtree.get(nwLat, nwLon,
		  		      seLat, seLon, graphicList);
	  }
	  if ( isDebug() ) {
		  int graphicListSize = graphicList.size();
	      if ( graphicListSize > 0 ) {
	          Debug.output("\nShakeMapStationsHandler.get(): graphic list contains " +
	        		  			graphicListSize + " entries:");
	          for ( int i = 0; i < graphicListSize; i++ ) {
	              Debug.output(graphicList.get(i).toString());
	        	  
	          }
	      }
	      else {
	          Debug.output("\nShakeMapStationsHandler.get():" +
	        		  			" graphic list is empty!");
		      // Debug only: when the box held nothing, the whole globe is queried so the log can
		      // show the total. Those entries stay in the returned list.
		      quadtree.get((float) 90L, (float) -180L, (float) -90L,
		    		       (float) 180L, graphicList);
	          Debug.output("ShakeMapStationsHandler.get()" +
	        		  			": layer has " + graphicList.size() +
	        		  			" total entries");
	      }
	  }
	  return graphicList;
  }

  /**
   * Generate the Properties object, including all layer properties,
   * that will reflect the current state of this layer.
   * 
   * @param props
   *            a Properties that will be used to create a new properties
   *            object.
   * @return Properties object
   */
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    String prefix = PropUtils.getScopedPropertyPrefix(this);
    props.put(prefix + "class", getClass().getName());
    if (locationFile != null)
      props.put(prefix + locationFileProperty, locationFile);
    // Written only when true; on reload a missing entry reads back as the default false.
    if (eastIsNeg)
        props.put(prefix + eastIsNegProperty, new Boolean(eastIsNeg).toString());
    marker.getProperties(prefix, props);
    return props;
  }

  /**
   * Returns information about the Properties that can be set for this
   * layer. This information is used by the PropertyHandler to fill out a
   * GUI that can set the properties of the layer.
   * @param list properties object to load with info.
   */
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);

    list.put(locationFileProperty,
        "URL of file containing location information.");
    list.put(eastIsNegProperty,
    	"Flag to note that negative latitude are over the eastern hemisphere" +
    		" (true/false, false is default)");
    marker.getPropertyInfo(list);
    return list;
  }

  /**
   * Rebuilds from locationFile and replaces the index. If the file cannot be loaded this throws,
   * and the old index is kept.
   */
  public void reloadData() {
    quadtree = createData();    
  }

  public void setProperties(String prefix, Properties properties) {
    super.setProperties(prefix, properties);

    prefix = PropUtils.getScopedPropertyPrefix(prefix);

    // A missing property leaves locationFile null, which makes the next build throw.
    locationFile = properties.getProperty(prefix + locationFileProperty);
    eastIsNeg = LayerUtils.booleanFromProperties(properties, prefix + eastIsNegProperty, false);
    marker.setProperties(prefix, properties);
  }

  /**
   * Reads the station list XML into a new QuadTree. Throws RuntimeException when locationFile is
   * null, when the file cannot be loaded with root shakemap-data, or when it has no stationlist
   * element. Stations with unparsable lat/lon, and stations that are not contributors, are left
   * out.
   */
  protected QuadTree createData() {
	  QuadTree qt = new QuadTree((float) 90L, (float) -180L, 
			  					 (float) -90L, (float) 180L, 
			  					 (int) 100, (float) 50L);
	  List locationListElemsList;
	  List locationList;
	  Object obj;
	  String name = null;
	  String latText = null;
	  String lonText = null;
	  float lat = 0;
	  float lon = 0;
	  GeneralLocation locObj = null;
	  Element elementObj;

	  if ((locationFile != null) && istiXmlUtilsObj.loadFile(locationFile, xmlRootElementText)) {
		  //station list file read OK; get station list elements
		  locationListElemsList = istiXmlUtilsObj.getRootElement().getChildren(xmlLocationListElementText);
		  
		  //if no list elements then throw error
		  int locationListElemsListSize = locationListElemsList.size();
		  if (locationListElemsListSize <= 0) {
    	      throw new RuntimeException("No \"" + xmlLocationListElementText +
			                                        "\" element found in ShakeMap stations" + " location file \"" + locationFile + "\"");
		  }
		  for (int listIndex = 0; listIndex < locationListElemsListSize; listIndex++) {
			  obj = locationListElemsList.get(listIndex);
			  if (obj instanceof Element) {
				  elementObj = (Element)obj;
				  locationList = elementObj.getChildren(xmlLocationElementText);
				  int locationListSize = locationList.size();
				  for (int locationIndex = 0; locationIndex < locationListSize; locationIndex++) {
					  obj = locationList.get(locationIndex);
					  if (obj instanceof Element) {
						  elementObj = (Element)obj;
						  name = elementObj.getAttributeValue(xmlNameText);
				          try {
				        	  lat = Float.parseFloat(elementObj.getAttributeValue(xmlLatText));
				        	  lon = Float.parseFloat(elementObj.getAttributeValue(xmlLonText));
				          } catch (NumberFormatException nfe) {
				        	  Debug.error("ShakeMapStationsHandler.createData()" +
				        			  ": error reading in lat/lon");
				        	  // Skips only this station; the rest of the list still loads.
				        	  continue;
				          }
					      // switch the east/west lon based on the property
				          if (eastIsNeg) {
				        	  // Flipped before the marker and the index entry are made, so both
				        	  // use the same sign; e.g. 120.5 becomes -120.5.
				        	  lon *= -1;
				          }
						  // Stations without good flags on every component are not added at all.
						  if (isContributor(name, elementObj)) {
								  // Create a locationGraphic and add it to
								  // the
						          // GeneralLocation.
								  int justVal = 0;
								  int vAlignVal = 1;
						          int horizOffsetVal = 4;
								  int vertOffsetVal = 0;
						          // Underscores in the station code become spaces only in the
						          // label; the details text keeps the raw code.
						          locObj = new GeneralLocation(lat, lon, 
						        		  							name.replace('_', ' '),
                                                                    marker.createMarkerGraphic(lat, lon),
						        		  							justVal, vAlignVal);
						          // name and lat/long labels are not shown
						          locObj.setShowName(false);
						          locObj.setShowLocation(false);
						          locObj.setLocationHandler(this);
						          if (horizOffsetVal != 0 || vertOffsetVal != 0) {
						            locObj.setLabelOffsets(horizOffsetVal, vertOffsetVal);
						          }				          
							      locObj.setLocationPaint(getLocationColor());
							      locObj.getLabel().setLinePaint(getNameColor());
							      locObj.setLocationFillPaint(getLocationColor());
						          locObj.setDetails(name + " is at lat: "
						        		  							+ lat + ", lon: " + lon);
						          if (isDebug()) {
						        	  Debug.output("ShakeMapStationsHandler.createData(): adding "
                                              + locObj.getDetails());
						          }
						          // Indexed by the possibly negated longitude, matching the marker
						          // position.
						          qt.put(lat, lon, locObj);
						  }
					  }
				  }
			  }
		  }
		  // Returned even when every station was skipped, giving an empty index rather than an
		  // error.
		  return qt;
	  }
	  throw new RuntimeException("ShakeMap stations location file not found:\n" +
			  					 locationFile);
  }
  
  /**
   * Determine if a station location is one of the "contributors"
   * for the ShakeMap.
   * @param locName String name of the location
   * @param locElementObj the JDOM element for this location
   * @return boolean true if this location is a ShakeMap "contributor"
   */
  protected boolean isContributor(String locName, Element locElementObj) {
	  // A station is a contributor only if every comp element has both an acc and a vel child
	  // whose flag attribute is "0". With no comp elements the loops never run, and the station
	  // counts as a contributor.
	  List compList = locElementObj.getChildren(xmlCompText);
	  Object obj;
	  Element compElementObj;
	 
	  int compListSize = compList.size();
	  for (int compIndex = 0; compIndex < compListSize; compIndex++) {
		  for (int paramIndex = 0; paramIndex < xmlcompParametersText.length; paramIndex++) {
			  String compName = null;
			  String flag = null;
			  String parameterText = xmlcompParametersText [paramIndex];
			  obj = compList.get(compIndex);
			  if (obj instanceof Element) {
				  compElementObj = (Element)obj;
				  if ((obj = compElementObj.getChild(parameterText)) instanceof Element) {
					  compName = compElementObj.getAttributeValue("name");
					  flag = ((Element)obj).getAttributeValue("flag");
				  }
			  }
			  // A comp lacking either parameter, or lacking its flag attribute, rejects the
			  // station.
			  if (flag == null) {
				  Debug.output("ShakeMapStationsHandler.isContributor()" +
						  ": flag for " + locName + "." + parameterText + " not found.");
				  return false;
			  }
			  if (!flag.equals(xmlFlagValue)) {
				  if (isDebug()) {
					  Debug.output("ShakeMapStationsHandler.isContributor()" +
							           ": flag for " + locName + "." + compName +
							           " " + parameterText + " not " + xmlFlagValue + ": " + flag);
				  }
				  return false;
			  }
			  else {
				  if (isDebug()) {
					  Debug.output("ShakeMapStationsHandler.isContributor()" +
							           ": flag for " + locName + "." + compName +
							           " " + parameterText + " is " + xmlFlagValue);
				  }
			  }
		  }
	  }
	  return true;
  }

  /**
   * Debug output is on when the OpenMap Debug key ShakeMapStationsHandler is enabled.
   */
  protected boolean isDebug() {
    return Debug.debugging("ShakeMapStationsHandler");
  }
  
}
