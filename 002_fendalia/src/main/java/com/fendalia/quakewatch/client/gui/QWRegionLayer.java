package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.fendalia.util.ModIterator;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gis.IstiRegionMgrIntf;

import java.awt.Graphics;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class QWRegionLayer creates an OpenMap 'Layer' which can
 * display QuakeWatch geographic regions.
 */
public class QWRegionLayer extends Layer implements IstiRegionMgrIntf
{
  /** Constant for text-property containing regions. */
  public static final String RegionsProperty = "regions";

  private static final int units = 0;

  private final OMGraphicList graphicsListObj = new OMGraphicList();

  private String regionsTextValueStr = "";

  private IstiRegion[] globalRegionObjsArray = null;  //look-up array
  private Hashtable recipientRegionObjsTable = null;  //look-up table
  private List allRegionObjsList = null;  //look-up list


  /**
   * Default constructor for the QWRegionLayer.
   */
  public QWRegionLayer()
  {
    super();
  }


  // Renders the list of region graphics.
  public void paint(java.awt.Graphics g)
  {
    // Locks the same list that generateGraphics() reprojects, so a paint never renders a
    // half-projected list.
    synchronized (graphicsListObj)
    {
      graphicsListObj.render(g);
    }
  }


  public void renderDataForProjection(Projection proj, Graphics g)
  {
    // A null projection returns without painting anything.
    if (proj == null) return;

    // Graphics are regenerated only when the projection differs; an equal projection just repaints
    // the existing graphics. A clone is stored, so later changes to the caller's object do not
    // alter the layer's projection.
    if (!proj.equals(getProjection()))
    {
      // Set the layer's projection to the new projection, make
      // a copy to be on the safe side.....
      setProjection(proj.makeClone());
      // Now regenerate the graphics from the raw data.
      generateGraphics();
    }
    paint(g);
  }


  /**
   * Overrides projectionChanged() in class Layer.
   */
  public void projectionChanged(ProjectionEvent e)
  {
    Projection newP = setProjection(e);
    // A null result means no new projection to apply, so the existing graphics are only repainted.
    if (newP == null) repaint();
    else computeLayer();
  }


  /**
   * Does the work regenerating the graphics for the projection.
   */
  private void computeLayer()
  {
    if (getProjection() != null)
      generateGraphics();
  }


  /**
   * This method actually regenerates the graphics for the
   * projection and repaints the layer.
   */
  private void generateGraphics()
  {
    // Project the graphics for the current projection
    synchronized (graphicsListObj)
    {
      graphicsListObj.generate(getProjection());
    }
    repaint();
  }


  /**
   * Parse the stored region-text string.
   */
  protected void generateGraphicsFromText()
  {
    // Cleared first so graphics from a previous parse or a removed recipient entry do not remain.
    graphicsListObj.clear();

    //parse main region text string
    globalRegionObjsArray = ((regionsTextValueStr != null) &&
                             (regionsTextValueStr.length() > 0)) ?
                     IstiRegion.parseRegions(regionsTextValueStr) :
                     new IstiRegion[0];

    //assign all regions vector then add auxiliary regions
    allRegionObjsList = new Vector(Arrays.asList(globalRegionObjsArray));

    // Recipient regions are appended after the main regions, so main names always come first. The
    // list is a Vector copy because the fixed-size list from Arrays.asList would reject add().
    if((recipientRegionObjsTable != null) &&
            (recipientRegionObjsTable.size() > 0))
    {  //have look-up table for recipient regions
      Object obj;
      IstiRegion[] regionArr;
      // Hashtable's own put and remove lock on the table, so holding it here keeps entries from
      // changing during the scan.
      synchronized(recipientRegionObjsTable)
      {  //use sync. on region look-up table
                                     //scan entries in look-up table:
        Iterator iterObj = recipientRegionObjsTable.entrySet().iterator();
        while(iterObj.hasNext())
        {  //for each entry in look-up table
          // Values that are not region arrays, and empty arrays, add nothing. The order between
          // entries follows Hashtable iteration and is not fixed.
          if(((obj=((Map.Entry)iterObj.next()).getValue()) instanceof
                   IstiRegion[]) && ((regionArr=(IstiRegion[])obj).length > 0))
          {  //found region array
                                     //add all entries in array to list:
            for(int i=0;i<regionArr.length;++i)
            {
              allRegionObjsList.add(regionArr[i]);
            }
          }
        }
      }
    }

    int numRegions = allRegionObjsList.size();
    for(int i = 0; i < numRegions; ++i)
    {
      IstiRegion regionObj = (IstiRegion) allRegionObjsList.get(i);
      OMGraphic graphic = null;
      if (regionObj instanceof IstiRegion.Polygon)
      { //create polygon graphic
        IstiRegion.Polygon poly = (IstiRegion.Polygon) regionObj;
        double[] coords = poly.getLatLonPoints();
        int coordsLength = coords.length;
        // Two extra slots close the ring. Three vertices give 6 values, so 8 floats, and the last
        // pair repeats the first.
        float[] llPoints = new float[coordsLength + 2];
        int j;
        //convert coordinate values from double to float:
        for (j = 0; j < coordsLength; ++j)
        {
          llPoints[j] = (float) coords[j];
        }
        //make first and last coordinates equal (same as region repeat)
        llPoints[j] = llPoints[0];
        llPoints[j + 1] = llPoints[1];

        //create polygon-type graphic
        graphic = new OMPoly(llPoints, 0, 1);
      }
      else if (regionObj instanceof IstiRegion.Circle)
      { //create circle graphic
        IstiRegion.Circle circle = (IstiRegion.Circle) regionObj;

        //convert coordinate values from double to float:
        float lat = (float)circle.getLat();
        float lon = (float)circle.getLon();
        float radius = (float)circle.getRadius();

        //create circle graphic
        graphic = new OMCircle(lat, lon, radius, Length.METER);
      }
      // Regions that are neither Polygon nor Circle get no graphic but stay in the list, so they
      // are still counted and named.
      if (graphic != null)
        graphicsListObj.add(graphic);
    }

    // New graphics must be projected before they can render.
    generateGraphics();
    repaint();
  }


  /**
   * This is the hook for setting the regions to be drawn.
   * The given string is trimmed and stored, and the region
   * graphics are regenerated from it.
   * @param regionsStr  regions-text string to use
   */
  public void setMainRegionsStr(String regionsStr)
  {
                             //save string value:
    regionsTextValueStr =
               (regionsStr != null) ? regionsStr.trim() : "";
    //generate main graphics
    generateGraphicsFromText();
  }

  /**
   * Retrieves the text string containing the regions coordinates.
   */
  public String getMainRegionsStr()
  {
    return regionsTextValueStr;
  }

  /**
   * Gets the array containing the global region objects.
   * @return the global IstiRegion object array
   */
  public IstiRegion[] getMainRegionObjs()
  {
    return globalRegionObjsArray;
  }

  /**
   * Adds or removes an entry in the recipient region look-up table.
   * A null or empty array removes the entry for the given key.
   * @param keyObj key object for region entry
   * @param regionsArr array of region objects
   */
  public void updateAuxRegionsEntry(Object keyObj,IstiRegion[] regionsArr)
  {
    // A non-empty array adds the entry or replaces it for an existing key.
    if((regionsArr != null) && (regionsArr.length > 0))
    {  //region array passed in
      if(recipientRegionObjsTable == null)
      {  //no look-up table stored; create new look-up table
        recipientRegionObjsTable = new Hashtable();
      }
      recipientRegionObjsTable.put(keyObj,regionsArr);      //add object
    }
    else
    {  //null or empty object passed in for region
      if((recipientRegionObjsTable == null) ||
                         (recipientRegionObjsTable.remove(keyObj) == null))
      {  //look-up table doesn't exist or was not in table
        // Nothing changed, so the costly re-parse and regeneration are skipped.
        return;                              //exit method
      }
      //if we get here then entry was removed from look-up table
    }
    //generate main and auxiliary region graphics
    generateGraphicsFromText();
  }

  /**
   * Returns the count of the main regions plus all recipient
   * regions.
   * @return the count of regions available
   */
  public int getAllRegionsCount()
  {
    // Before the first parse the list is null, and the count is zero.
    return(allRegionObjsList != null) ? allRegionObjsList.size() : 0;
  }

  /**
   * Returns the text-value strings of the main regions plus all
   * recipient regions.
   * @return a Vector object containing text-value strings
   */
  public Vector getAllRegionStrsList()
  {
    Object obj;
                                         //make it thread safe:
    final ModIterator iterObj = new ModIterator(allRegionObjsList);
    final Vector regionStrsList = new Vector();
    while(iterObj.hasNext())
    {  //for each entry in list
      if((obj=iterObj.next()) instanceof IstiRegion)
      {  //object is a region object
        regionStrsList.add(                   //add region text string
                       ((IstiRegion)obj).getRegionTextValueStr());
      }
    }
    return regionStrsList;
  }

  /**
   * Returns a list containing the available region names.  The
   * names of the main regions will be returned before the
   * names of the recipient regions.
   * @return a List object containing the region names
   */
  public List getAllRegionNamesList()
  {
    Object obj;
                                         //make it thread safe:
    final ModIterator iterObj = new ModIterator(allRegionObjsList);
    final Vector regionNamesList = new Vector();
    while(iterObj.hasNext())
    {  //for each entry in pick-list
      if((obj=iterObj.next()) instanceof IstiRegion)
      {  //object is a region object
        regionNamesList.add(
                        ((IstiRegion)obj).getName());   //add region name
      }
    }
    return regionNamesList;
  }

  /**
   * Checks the current region name list for existing names
   * with the supplied base string.  The base string is appended
   * with a number starting with one and incrementing until no
   * matching name is found (or 999 is reached).
   * @param baseNameStr the base string to examine
   * @return the new string
   */
  public String checkGenerateRegionName(String baseNameStr)
  {
    if(baseNameStr == null)
      baseNameStr = "";               //save as empty string if null
    //get names list; exit if no names
    List regionNamesList;
    int regionNamesCount;
    if((regionNamesCount=(regionNamesList=getAllRegionNamesList()).
                                                           size()) <= 0)
    {  //no names in list; save base string with '1' appended
      return(baseNameStr + '1');
    }
    //check name list
    String checkNameStr;
    // Matching ignores case. With names "Region1" and "region2", base "Region" returns "Region3".
    int suffixVal = 1;
    boolean matchFlag;
    do
    {  //for each number starting with '1'
                         //create name string for next number:
      checkNameStr = baseNameStr + suffixVal;
      matchFlag = false;             //init compare match flag
      for(int i=0; i<regionNamesCount; ++i)  //for each name in list
      {  //get object from list; check if name matches
        Object obj;
        if((obj=regionNamesList.get(i)) instanceof String)
        {  //name string found; check name for match
          if(checkNameStr.equalsIgnoreCase((String)obj))
          {  //name is match
            matchFlag = true;
            break;               //exit 'for' loop
          }
        }
      }
      // Incremented after the candidate is built, so the returned string is the last candidate
      // tested. If every suffix up to 999 matches, "999" is returned anyway.
      ++suffixVal;
          //repeat until no name matches found (or 999 reached)
    } while(matchFlag && (suffixVal <= 999));
    return checkNameStr;
  }
}
