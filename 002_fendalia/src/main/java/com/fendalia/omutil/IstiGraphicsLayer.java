package com.fendalia.omutil;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Properties;

/**
* Base class for graphics layers to be used with OpenMap.
*/
public abstract class IstiGraphicsLayer extends IstiModLayer
{
  private static final String LINES_COLOR_PNAME = "lineColor";
  private static final String FILL_COLOR_PNAME = "fillColor";
  private static final String DEF_LINES_COLORSTR = "FF0000";
  
  /**
   * The default fill is ARGB 0, which is fully transparent, so polygons are unfilled unless
   * fillColor is set. getProperties writes it as "0" and red lines as "FFFF0000".
   */
  private Color lineColorObj = Color.red;
  private Color fillColorObj = new Color(0,true);
  private Projection projObj = null; 
  private final OMGraphicList graphicListObj = new OMGraphicList();
  private boolean dataLoadedFlag = false;

  /** Processes property change requests.
    * @param e the action event to be processed.
    */
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
    String cmd = e.getActionCommand();
    // Clearing the flag makes the next projection update clear the list and call reloadData again.
    if("redrawCmd".equals(cmd))
      dataLoadedFlag = false;
  }
  
  /** Adds a graphic object to the layer.
    * @param g the graphic to add
    */
  public void addGraphic(OMGraphic g)
  {
    // Colors are copied onto each graphic when it is added. A later color change reaches existing
    // graphics only after a reload.
    g.setLinePaint(lineColorObj);
    g.setFillPaint(fillColorObj);
    graphicListObj.add(g);
  }
  
  /** Returns the current projection for this layer.
    * @return a reference to the projection object
    */
  public Projection getProjection()
  {
    return projObj;
  }

  /** Returns from this layer a Properties instance representing the 
    * configuration properties needed to recreate this layer.
    * @param propsObj the Properties instance to be loaded or null to
    * create a new instance
    * @return the configuration properties
    */
  public Properties getProperties(Properties propsObj)
  {
    propsObj=super.getProperties(propsObj);
    String prefixStr = PropUtils.getScopedPropertyPrefix(this);
    propsObj.put(prefixStr+"class",getClass().getName());
    propsObj.put(prefixStr+LINES_COLOR_PNAME,
                 Integer.toHexString(lineColorObj.getRGB()).toUpperCase());
    propsObj.put(prefixStr+FILL_COLOR_PNAME,
                 Integer.toHexString(fillColorObj.getRGB()).toUpperCase());
    return propsObj;
  }

  /** Returns the list of properties needed to configure this layer.
    * @param propsObj the Properties instance to be loaded with the
    * descriptions of the properties or null to create a new instance
    * @return the property descriptions
    */
  public Properties getPropertyInfo(Properties propsObj)
  {
    propsObj=super.getPropertyInfo(propsObj);
    propsObj.put(LINES_COLOR_PNAME,"The color value for lines.");
    propsObj.put(FILL_COLOR_PNAME,"The color value for polygon fill (optional).");
    return propsObj;
  }

  /** Paints this layer.
    * @param g the graphics environment to use in painting
    */
  public void paint(Graphics g)
  {
    graphicListObj.render(g);
  }
  
  public void projectionChanged(ProjectionEvent e)
  {
    doProjectionUpdate(e.getProjection());
    repaint();
  }
  
  /** Retrieves the data for this layer. The <code>projectionChanged</code>
    * method will call this method only if the data hasn't been loaded yet, or if
    * a redraw is requested (see <code>actionPerformed</code> method).
    */
  public abstract void reloadData();
  
  /** Set the projection for this layer. 
    */
  public void setProjection(Projection projObj)
  {
    this.projObj=projObj;
  }
 
  /** Configures the properties for this layer.
    * @param prefixStr the string to prefix the properties with
    * @param propsObj the Properties instance with the needed parameters
    */
  public void setProperties(String prefixStr, Properties propsObj)
  {
    super.setProperties(prefixStr, propsObj);
    prefixStr = PropUtils.getScopedPropertyPrefix(prefixStr);
    
    try
    {
      // If parsing throws, the previous line color is kept.
      lineColorObj = LayerUtils.parseColorFromProperties(propsObj,prefixStr+LINES_COLOR_PNAME,
                                                         DEF_LINES_COLORSTR);
    }
    catch(Exception ex)
    {
      Debug.error(
           "Error parsing \""+LINES_COLOR_PNAME+"\" property (\"" + 
           propsObj.getProperty(prefixStr + LINES_COLOR_PNAME,"<none>")+
           "\"):  " + ex
      );
    }
    
    String fillColorStr;
    // An absent fillColor leaves the current fill as it is, and a bad value is logged and also
    // leaves it unchanged.
    if((fillColorStr=propsObj.getProperty(prefixStr+FILL_COLOR_PNAME)) != null)
    {
      try
      {
        fillColorObj=ColorFactory.parseColor(fillColorStr);
      }
      catch(Exception ex)
      {
        Debug.error(
             "Error parsing \""+FILL_COLOR_PNAME+"\" property (\"" + 
             propsObj.getProperty(prefixStr + FILL_COLOR_PNAME,"<none>")+
             "\"):  " + ex
        );
      }
    }
  }

  /**
  * Render the layer for a given projection into an offscreen graphics context.
  *
  * @param proj Projection object to be used for renderer
  * @param g <b>offscreen</b> Graphics object for renderer
  */
  public void renderDataForProjection(Projection proj, Graphics g)
  {
    if(proj == null)
    {
      Debug.error("QPagerLayer.renderDataForProjection: null projection");
      return;
    }
    
    // A clone is stored as this layer's projection, so the caller's projection object is not
    // shared with the layer.
    doProjectionUpdate(proj.makeClone());
    paint(g);
  }
  
  /**
   * Do the graphic update with the given projection.
   * 
   * @param projectionObj projection to use.
   */
  protected void doProjectionUpdate(Projection projectionObj) {
    setProjection(projectionObj);
    // Data is loaded before the visibility check and projection, so newly added graphics are
    // projected in the same pass.
    reloadDataIfNeeded();
    boolean wasOutFlag = getOutsideZoomScaleVisibleFlag();
    if (checkOutsideZoomScaleVisible()) {
      if (!wasOutFlag) {
        graphicListObj.setVisible(false);
      }
    } else {
      if (wasOutFlag) {
        graphicListObj.setVisible(true);
      }
      // The second argument forces every graphic to be projected again, not only those marked as
      // needing it.
      graphicListObj.project(projectionObj,true);
    }
  }
  
  /**
   * If the reloadData() method hasn't been called since the layer was
   * reset with a redraw call, this method will call reloadData().  This
   * lets the Layer be rendered for a projection.
   */
  protected void reloadDataIfNeeded() {
    if(!dataLoadedFlag) {
      // The flag is set before reloadData runs, so a nested update does not reload twice. If
      // reloadData throws, the flag stays set.
      dataLoadedFlag = true;
      // The list is cleared first because reloadData refills it through addGraphic, and old
      // graphics would otherwise remain.
      graphicListObj.clear();
      reloadData();
      // Fresh graphics are hidden at once when the current scale is outside the visible range.
      if (checkOutsideZoomScaleVisible()) {
        graphicListObj.setVisible(false);
      }
    }
  }
}
