package com.fendalia.omutil;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.MeasurementUnits;
import com.fendalia.util.MeasurementUnitsInformation;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Properties;

/**
   * Scale display bar (rectangle and text) layer.
   */

  public class IstiScaleLayer extends IstiLabelLayer
                                     implements MeasurementUnitsInformation
  {
    /** Map projection value beyond which this scale stops
        being displayed. */
    public static final float MAX_PROJSCALE_VAL = 40100000.0F;
    //MeasurementUnits object
    private MeasurementUnits measurementUnits=new MeasurementUnits();
    // Map variables for reprojection
    private double dMapTop, dMapLeft, dMapBottom, dMapRight,
       dMapScaleX, dMapXRange;
    // For the scale bar
    private int ibarlength;
    private static final int ibarHeight = 2; //in screen pixels
    private static final int scaleHeight = 10; //in screen pixels
    private final int textHeight; //in screen pixels

    public IstiScaleLayer()
    {
      // Defining the height of the text
      // by using the font metrics
      final FontMetrics fm = getFontMetrics(text.getFont());
      // Measured once here from the label font; paint and positionText use it to leave room for
      // the bar above the text.
      textHeight = fm.getHeight();
    }

    /**
     * Returns the current measurement units setting.
     * @return the current measurement units setting (one of the
     * MeasurementUnits.UNITS_ENGLISH or MeasurementUnits.UNITS_METRIC
     * predefined values).
     */
    public int getMeasurementUnits()
    {
      return measurementUnits.getMeasurementUnits();
    }
    /**
     * Sets the measurement units for displays.
     * @param mu the preferred measurement units setting (one of the
     * MeasurementUnits.UNITS_ENGLISH or MeasurementUnits.UNITS_METRIC
     * predefined values).
     */
    public void setMeasurementUnits(int mu)
    {
      measurementUnits.setMeasurementUnits(mu);
      // Re-running setProjection with the current projection recomputes the bar length and label
      // for the new units through initScaleBar.
      setProjection(getProjection());
      repaint();
    }

    // synchronized so that the map parameters aren't set up
    // at the same time that the paint method is called by a
    // parent container
    public synchronized void setProjection(Projection proj)
    {
      // The base call runs first, so the layer keeps the projection even when an early return
      // below leaves the previous bar values in place.
      super.setProjection(proj);
      if(proj == null)
      {
        return;
      }

      // This call sets up several map parameters, so that
      // later the paint() method can figure out where to
      // draw the scale bar. This needs to be called
      // whenever the Projection is changed.
      // For real upright projections, the top and bottom latitudes
      // are all that is needed.
      final double toplat = proj.getUpperLeft().getLatitude();
      final double bottomlat = proj.getLowerRight().getLatitude();
      double centermeridian = proj.getCenter().getLongitude();
      final double minrange = 0.0000001;
      double lat1 = toplat;
      double lat2 = bottomlat;

      // Latitudes are clamped to the poles before the range test and the radian conversion.
      if(lat1 > 90.)
      {
        lat1 = 90.;
      }
      else if(lat1 < -90.)
      {
        lat1 = -90.;
      }
      if(lat2 > 90.)
      {
        lat2 = 90.;
      }
      else if(lat2 < -90.)
      {
        lat2 = -90.;
      }
      // Make sure range is larger than a given minimum
      if(lat1 - lat2 < minrange)
      {
        // Top must exceed bottom by at least 1e-7 degrees; otherwise the previous bar values are
        // kept.
        return;
      }

      // Need to get the vertical range as if the earth were
      // rescaled into a square, i.e. it spanned the same
      // length horizontally when at latitude=0 and
      // latitude=90 degrees. To do this the latitudes are
      // converted to radians.
      // Also need to adjust the latitudes in this range to
      // units of the new X.
      // (2.4674011 is approximately PI*PI/4)
      lat1 = Math.toRadians(lat1);
      lat2 = Math.toRadians(lat2);
      final double numerator = (4.4674011 -
         lat1 * lat1) * Math.sin(lat1) - 2. * lat1 * Math.cos(lat1) -
         (4.4674011 - lat2 * lat2) * Math.sin(lat2) +
               2. * lat2 * Math.cos(lat2);
      final double denominator = (2.4674011 -
         lat1 * lat1 / 3.0) * lat1 -
         (2.4674011 - lat2 * lat2 / 3.0) * lat2;
      // Guards the division below against a zero or negative denominator.
      if(denominator < minrange)
      {
        return;
      }

      final double geodaspect = numerator / denominator;
      if(geodaspect < minrange)
      {
        return;
      }

      // Need to do horizontal range using geographic approximation.
      // 1) assume x=0 at center meridian => lon_left = cm_lon - deltax
      // 1) assume css=0 for latitude=0 => lat1 = lon2 = 0, looking for left
      // and right limits of rectangle
      // 2) assume x=0 rectangle center if vertical center is
      // css=0 => equivalent to above
      // 3) assume x=0 at midpoint of rectangle
      //          => lon_left + lon_right = 2*cm_lon + deltax
      // Account for equivalent horizontal degrees per degree at equator
      // and that x direction may be separated from vertical units.
      // Also need for left/right longitudes to be in range of
      // -180 to 180 degrees!
      if(proj.getWidth() > 0 && proj.getHeight() > 0)
      {
        double deltax = toplat - bottomlat;
        final double dPixelAspect = (double)proj.getWidth() /
                                                   ((double)proj.getHeight());
        if (dPixelAspect < 1.0e-20)
        {  // check for pixel aspect, vertical size of 0
          return;
        }
        // This scales the latitude span by the pixel aspect and divides by geodaspect. A 40
        // degree span with geodaspect 1 on a square map gives 40 degrees of longitude.
        deltax = deltax * (proj.getWidth()) /
           (geodaspect * proj.getHeight());

        // Brings the center into -180..180; for example 200 becomes -160.
        while(centermeridian < -180.)
        {
          centermeridian += 360.;
        }
        while(centermeridian > 180.)
        {
          centermeridian -= 360.;
        }

        // Since assuming constant vertical range for all latitudes which
        // horizontal extent of plane == max values ==> must be centered
        // at center longitude.
        dMapTop = toplat;
        dMapBottom = bottomlat;
        dMapLeft = centermeridian - deltax / 2.;
        dMapRight = centermeridian + deltax / 2.;
        dMapXRange = deltax;
        // For example, 800 pixels over 40 degrees gives 20 pixels per degree.
        dMapScaleX = (proj.getWidth() / dMapXRange);   // per lon deg.

      // Setup scale bar ...
        initScaleBar();
      }
    }

    /**
     * Initialize scale bar (based on dMapTop, dMapBottom, dMapXRange,
     * dMapScaleX and measurementUnits setting).
     */
    protected void initScaleBar()
    {
      long ibarsize = 1;
      final boolean useMetricFlag = measurementUnits.isMetric();
      int units = useMetricFlag ? 0 : 2; //0=km/m  2=miles/feet
      // Approximates values for latitude
      double centerlat = (dMapTop + dMapBottom)/2.;
      // Clamping to ±89 keeps the cosine above zero, so dscale stays positive and the later
      // division by it is defined.
      if(centerlat > 89.)
      {
        centerlat = 89.;
      }
      else if(centerlat < -89.)
      {
        centerlat = -89.;
      }
      // Horizontal kilometers per degree, corrected for latitude.
      double dscale = 111.1950032 * Math.cos(Math.toRadians(centerlat));
      //get conversion multiplier for measurement units setting
      if(!useMetricFlag)
      {     //measurement units preference is English
        dscale *= .621371192;  //convert from km to miles
      }

      // start at 1/4.5 width of the map
      double dbarsize = dscale * dMapXRange / 4.5;
      // Below one km or mile the units drop to meters, or to feet (1000 * 5280/1000 = 5280 feet
      // per mile).
      if(dbarsize < 1.)
      {
        dbarsize *= 1000.;
        dscale *= 1000.;
        // set up for meters/feet
        if(!useMetricFlag)
        {
          dbarsize *= 5280. / 1000.;
          dscale *= 5280. / 1000.;
        }
        units++;      //1=meters  3=feet
      }
      // For a starting size above 1, these loops leave ibarsize as 1, 2, 4 or 5 times a power of
      // ten and a remainder between 1 and 2, so the bar spans half to all of the starting 1/4.5
      // map width. Metric at the equator over 40 degrees: 111.195 * 40 / 4.5 = 988.4, which
      // becomes 500 km.
      while(dbarsize > 10.)
      {
        dbarsize /= 10.;
        ibarsize *= 10;
      }
      if(dbarsize > 5.)
      {
        dbarsize /= 5.;
        ibarsize *= 5;
      }
      while(dbarsize > 2.)
      {
        dbarsize /= 2.;
        ibarsize *= 2;
      }

      // Now pixels per km, mile, meter or foot: 20 / 111.195 is about 0.18, so a 500 km bar is 90
      // pixels.
      dscale = dMapScaleX / dscale;

      // scale bar length in pixels
      ibarlength = (int)(.5 + ibarsize*dscale);

      // prepare label info
      labelText = ibarsize +" "+
         MeasurementUnits.getMeasurementUnitsString(ibarsize != 1,units);
     }

    public synchronized void projectionChanged(ProjectionEvent e)
    {
      setProjection(e);
      repaint();
    }

    /**
     * A clone is set so the bar is computed for this projection before painting.
     */
    public synchronized void renderDataForProjection(Projection proj, Graphics g)
    {
      if (proj != null)
      {
        // Need to make sure the projection is set on the layer
        setProjection(proj.makeClone());
        paint(g);
      }
    }

    public void paint(Graphics g) {
      final Projection proj;
      // Beyond this scale nothing is drawn, not even the label.
      if((proj = getProjection()) != null &&
                           proj.getScale() > MAX_PROJSCALE_VAL)
      {
        return;
      }

      super.paint(g);
      int x = text.getX();
      // The bar is drawn above the label, starting one text height above the text y.
      final int y = text.getY() - textHeight;

      // prepare to draw supporting stuff
      x = x - ibarlength/2;
      final int dx = ibarlength/2;
      final int right = x + ibarlength - 1;
      final int bottom = y - scaleHeight;
      final int top = bottom - ibarHeight;
      g.setColor(fgColor);
      // scale bar rectangle
      g.drawRect(x, bottom, ibarlength/2, ibarHeight);
      // drawRect covers width+1 by height+1 pixels, so the fill adds one in each direction to
      // match the outline.
      g.fillRect(x+ibarlength/2, bottom, dx+1, ibarHeight+1);
      // tics at ends
      g.drawLine(x, bottom, x, top-2);
      // The end ticks rise 2 pixels above the top of the bar.
      g.drawLine(right, bottom, right, top-2);
    }

    /**
     * Positions the (center-justified) text based on the
     * position and gravity settings of the layer.
     */
    protected synchronized void positionText(int w, int h)
    {
      // paint centers the bar on the text x, so adding half the bar puts its left end at xpos.
      // With "-" gravity, its right end sits xpos from the right edge.
      int xoff = xpos + ibarlength/2;
      int yoff = ypos;
      final int justify = 1;   //center justification
      if(xgrav.equals("-"))
      {
        xoff = w - xoff;
      }
      if(ygrav.equals("-"))
      {
        yoff = h - yoff;
      }
      else
      {
        // This places the tick tops at ypos, since paint draws them textHeight + scaleHeight + 4
        // pixels above the text y (the 4 is ibarHeight plus 2).
        yoff += textHeight + scaleHeight + 4;
      }
      text.setX(xoff);
      text.setY(yoff);
      text.setJustify(justify);
    }

     /**
     * Called by setProperties() to set the properties of the layer.
     * Any properties inherited by an Layer, for instance, should call
     * super.setProperties(prefix,props) in the Layer's setProperties().
     *
     * @param prefix String to prefix the property names with, so that
     * no collision of properties occurs when more than one of the same
     * object exists in the same MapHandler, or if nested properties need
     * to be extracted
     * @param props the Properties object to extract properties from
     */
    public void setProperties(String prefix, Properties props)
    {
      // The label comes from initScaleBar, so a configured text property is removed from the
      // caller's props before the base class reads it.
      props.remove(prefix+"text");
      super.setProperties(prefix,props);
      final String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);
      prefix = PropUtils.getScopedPropertyPrefix(prefix);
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
      props = super.getProperties(props);
      final String prefix = PropUtils.getScopedPropertyPrefix(
                                                      propertyPrefix);
      // The text key is removed so saved properties do not carry the computed label.
      props.remove(prefix + "text");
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
      return list;
    }
  }
// end of IstiScaleLayer class
