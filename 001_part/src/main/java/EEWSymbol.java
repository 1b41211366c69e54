import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.omGraphics.OMRect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Shared symbol and color helpers for map layers and icons. Every method is static and keeps no
 * state apart from the shared rendering hints.
 */
public class EEWSymbol {
	
	/* Some pre-defined colors */
	public static final Color MessageColor = new Color(0xBA160C);
	public static final Color AlertColor = Color.red;
	public static final Color InfoColor = Color.gray;
	
	/* Global image rendering hints */
	public static RenderingHints ImageRenderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, 
																		  RenderingHints.VALUE_ANTIALIAS_ON);
	/**
	 * Get Color for intensity value.
	 * @param intensity The intensity level for the color
	 * @return The requested color
	 */
	public static Color getColorForIntensity(int intensity) {
		// Fully opaque version of the two-argument overload.
		return getColorForIntensity(intensity, 255);
	}

	/**
	 * Get Color for intensity value.
	 * @param intensity The intensity level for the color
	 * @param opacity The opacity value for the color, from 0 to 255
	 * @return The requested color
	 */
	public static Color getColorForIntensity(int intensity, int opacity) {
		// Intensities below 2 (including 0 and negative values) stay white. Values 2 and 3 share
		// one color, and everything from 10 up shares the last color.
		Color c = new Color(255, 255, 255, opacity); 
		if (intensity >= 2 && intensity <= 3) c = new Color(191, 204, 255, opacity);
		else if (intensity == 4) c = new Color(128, 255, 255, opacity);
		else if (intensity == 5) c = new Color(122, 255, 147, opacity);
		else if (intensity == 6) c = new Color(255, 255, 0, opacity);
		else if (intensity == 7) c = new Color(255, 200, 0, opacity);
		else if (intensity == 8) c = new Color(255, 145, 0, opacity);
		else if (intensity == 9) c = new Color(255, 0, 0, opacity);
		else if (intensity >= 10) c = new Color(200, 0, 0, opacity);
		return c;
	}

	/**
	 * Get Color for moment slip.
	 * @param slip The slip measurement for the color, in meters
	 * @return The requested color
	 */
	public static Color getColorForSlip(double slip) {
		Color c = Color.gray;
		// Adds 0.5 and truncates, which rounds half up for non-negative slip: 1.5 gives 2
		// (yellow), 3.5 gives 4 (orange), 6.5 gives 7 (red).
		int value = (int)(slip + 0.5);
		if (value > 6) c = Color.red;
		else if (value > 3) c = Color.orange;
		else if (value > 1) c = Color.yellow;
		else if (value > 0) c = Color.gray;
		return c;
	}

	/**
	 * Get Color for moment displacement.
	 * @param disp The displacement measurement for the color, in meters
	 * @return The requested color
	 */
	public static Color getColorForDisplacement(double disp) {
		Color c = Color.gray;
		// Same banding as getColorForSlip, except that a rounded value of 0 or less gives white
		// instead of gray. For example, 0.4 gives 0, which is white.
		int value = (int)(disp + 0.5);
		if (value > 6) c = Color.red;
		else if (value > 3) c = Color.orange;
		else if (value > 1) c = Color.yellow;
		else if (value > 0) c = Color.gray;
		else c = Color.white;
		return c;
	}
	
	/**
	 * Get Color based on the age, in seconds, of an EEW event.
	 * @param age The age, in seconds.
	 * @return The requested color
	 */
	public static Color getColorForAge(long age) {
		Color c = Color.gray;
		// Up to 3600 s is red, up to 86400 s is blue, up to 7 days is yellow, and anything older
		// is gray. Negative ages also give red.
		if (age <= 3600) c = Color.red;
		else if (age <= 86400) c = Color.blue;
		else if (age <= 7*86400) c = Color.yellow;
		return c;
	}
	
	/**
	 * Create a new color with specified alpha from the given color.
	 * 
	 * @param c The color of which to create a transparent color from
	 * @param alpha The alpha value of the transparent color
	 * @return New transparent color
	 */
	public static Color makeTransparent(Color c, int alpha) {
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}
	
	/**
	 * Converts an ImageIcon to a properly centralized OMRaster object.
	 * 
	 * @param x Location X
	 * @param y Location Y
	 * @param img The image to convert into a raster
	 * @return The generated raster
	 */
	public static OMRaster imageToOMRaster(double x, double y, ImageIcon img) {
		// Negative half-size offsets center the image on the point. A 30x30 icon is shifted by -15
		// on both axes.
		OMRaster raster = new OMRaster(x, y, -img.getIconWidth()/2, -img.getIconHeight()/2, img);
		return raster;
	}
	
	/**
	 * Create polygon points. With more than 3 sides and differing angles
	 * (or a negative end angle) a star is created.
	 * 
	 * @param sides Number of sides to create polygon
	 * @param size Size of shape on screen
	 * @param angleStart The start angle
	 * @param angleEnd The end angle
	 * @return New polygon
	 */
	public static Polygon calculatePolygonPoints(int sides, int size, int angleStart, int angleEnd) {
		Polygon poly;
		// Uses the side count from before any star doubling, so for a star it is the spacing
		// between outer tips. A sides value of 0 throws ArithmeticException.
		int facetOutter = 360 / sides;
		boolean isStar = false;
		if (sides >3) {
			if (angleStart != angleEnd || angleEnd < 0) {
				isStar = true;
				// A star stores outer tips at even indices and inner points at odd indices, so the
				// array needs twice as many points.
				sides = sides*2;
			}
		}
		if (angleStart == 0) {
			// Start angle 0 is replaced so one vertex points straight up. For a triangle, the
			// facet is 120, the start becomes -30, and the vertices fall at -30, 90 and 210
			// degrees.
			angleStart = 90 - facetOutter;
		}
		if (angleEnd <= 0) {
			angleEnd = facetOutter - angleStart;
		}
		if (isStar) {
			if (angleEnd == angleStart) {
				angleEnd = facetOutter;
			}
		}
		int[] xpoints = new int[sides];
		int[] ypoints = new int[sides];
		// Integer division: size 15 gives radius 7.0 and center 7.
		double radius = size / 2;
		int angle = angleStart;
		for (int i = 0; i < sides; i += (isStar ? 2 : 1)) {
			xpoints[i] = (size / 2) + (int) (radius * Math.cos(Math.toRadians((double) angle)));
			ypoints[i] = (size / 2) - (int) (radius * Math.sin(Math.toRadians((double) angle)));
			angle += facetOutter;
		}
		double radiusInner = radius * Math.sin(Math.toRadians(angleStart) / Math.sin(Math.toRadians(angleEnd)));
		// A NaN result falls back to an inner radius of one third of the outer radius.
		if (Double.isNaN(radiusInner)) radiusInner = radius / 3;
		if (isStar) {
			// Inner star points fill the odd indices
			angle = angleEnd;
			for (int i = 1; i < sides; i += 2) {
				xpoints[i] = (size / 2) + (int) (radiusInner * Math.cos(Math.toRadians((double) angle)));
				ypoints[i] = (size / 2) - (int) (radiusInner * Math.sin(Math.toRadians((double) angle)));
				angle += facetOutter;
			}
		}
		poly = new Polygon(xpoints, ypoints, sides);
		return poly;
	}
	
	/**
	 * Create custom polygon points.
	 * 
	 * @param shape 1 for left parallelogram, 2 for right parallelogram, 3 for trapezoid
	 * @param size Size of shape on screen
	 * @param offset The offset used to calculate sides of shape
	 * @param extra Currently unused
	 * @return New polygon
	 */
	public static Polygon calculateCustomShapePoints(int shape, int size, int offset, int extra) {
		int[] xpoints = new int[10];
		int[] ypoints = new int[10];
		// n stays -1 for an unrecognized shape, which yields an empty polygon. Only four of the
		// ten slots are ever filled.
		int n = -1;
		switch (shape) {
			case 1:
				// Left Parallelogram
				n++; xpoints[n] = offset; ypoints[n] = 0; 					// 1
				n++; xpoints[n] = size; ypoints[n] = 0; 					// 2
				n++; xpoints[n] = size - offset; ypoints[n] = size; 		// 3
				n++; xpoints[n] = 0; ypoints[n] = size; 					// 4
				break;
			case 2:
				// Right Parallelogram
				n++; xpoints[n] = size - offset; ypoints[n] = 0; 			// 1
				n++; xpoints[n] = offset; ypoints[n] = 0;					// 2
				n++; xpoints[n] = size; ypoints[n] = size;					// 3
				n++; xpoints[n] = 0; ypoints[n] = size;						// 4
				break;
			case 3:
				// Trapezoid
				n++; xpoints[n] = 0; ypoints[n] = 0; 						// 1
				n++; xpoints[n] = size; ypoints[n] = 0; 					// 2
				n++; xpoints[n] = size - offset; ypoints[n] = size; 		// 3
				n++; xpoints[n] = offset; ypoints[n] = size; 				// 4
				break;
		}
		Polygon poly = new Polygon(xpoints, ypoints, n + 1);
		return poly;
	}	
		
	/**
	 * Create polygon image icon.
	 * 
	 * @see EEWSymbol#calculatePolygonPoints
	 * @param sides Number of sides to create polygon, 0 for a circle, a negative number for a custom shape
	 * @param size Size of shape on screen
	 * @param angleStart The start angle
	 * @param angleEnd The end angle
	 * @param fill The fill color
	 * @param edge The outline color (or NULL for no outline)
	 * @return New polygon icon
	 */
	public static ImageIcon createPolygonImage(int sides, int size, int angleStart, int angleEnd, Color fill, Color edge) {
		// One extra pixel keeps outline pixels at x or y equal to size inside the image.
		BufferedImage bi = new BufferedImage(size + 1, size + 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) bi.getGraphics();
		g2.setRenderingHints(ImageRenderingHints);
		if (sides == 0) {
			g2.setColor(fill);
			// The oval is inset by 1 pixel so its 1-pixel outline is not clipped.
			g2.fillOval(1, 1, size-2, size-2);
			if (edge != null) {
				g2.setColor(edge);
				g2.setStroke(new BasicStroke((float)1.0));
				g2.drawOval(1, 1, size-2, size-2);
			}
		}
		else {
			Polygon poly;
			if (sides > 0) {
				poly = EEWSymbol.calculatePolygonPoints(sides, size, angleStart, angleEnd);
			}
			else {
				// For custom shapes, angleStart is passed as the offset and angleEnd as the unused
				// extra.
				poly = EEWSymbol.calculateCustomShapePoints(-sides, size, angleStart, angleEnd);
			}
			g2.setColor(fill);
			g2.fillPolygon(poly);
			if (edge != null) {
				g2.setColor(edge);
				g2.setStroke(new BasicStroke((float)1.0));
				g2.drawPolygon(poly);
			}
		}
		g2.dispose();
		ImageIcon ii = new ImageIcon(bi);
		return ii;
	}

	/**
	 * Create custom epicenter image icon.
	 * 
	 * @return New epicenter icon
	 */
	public static ImageIcon createEpicenterImage() {
		// A 5-point star (10 vertices, 72 degrees apart) with outer tips starting at 18 degrees,
		// so one tip points up.
		ImageIcon img = EEWSymbol.createPolygonImage(5, 30, 18, 54, AlertColor, AlertColor);
		return img;
	}

	/**
	 * Create custom past event image icon.
	 * 
	 * @param mag The event magnitude
	 * @param age The event age, in seconds
	 * @return New past event icon
	 */
	public static ImageIcon createPastEventImage(float mag, long age) {
		// The icon grows with magnitude. Magnitude 0 gives 8 px, 2 gives 15 px, and 4 gives 22 px.
		int size = 8 + (int)(14.0F*mag/4.0F);
		int angleStart = 45;
		Color fill = EEWSymbol.getColorForAge(age);
		Color edge = Color.BLACK;
		// Equal start and end angles keep this from becoming a star. Vertices at 45, 135, 225 and
		// 315 degrees form an axis-aligned square.
		ImageIcon img = EEWSymbol.createPolygonImage(4, size, angleStart, angleStart, fill, edge);
		return img;
	}

	/**
	 * Create custom station marker image icon.
	 * 
	 * @return New station marker icon
	 */
	public static ImageIcon createStationMarkerImage() {
		ImageIcon img = EEWSymbol.createPolygonImage(3, 10, 0, 0, Color.yellow, Color.BLACK);
		return img;
	}

	/**
	 * Create ground motion image icon.
	 * 
	 * @param pgv The station ground motion data
	 * @return New ground motion icon
	 */
	public static ImageIcon createGroundMotionImage(StationPGV pgv) {
		ImageIcon img;
		// Color based on displacement or intensity
		Color color;
		// PGD values are scaled by 1/100 before banding. For example, 450 gives 4.5, which rounds
		// to 5 and is orange.
		if (pgv.datatype == StationPGV.DataType.PGD)
			color = EEWSymbol.getColorForDisplacement(((pgv.datatype == StationPGV.DataType.PGD) ? pgv.value : 0.0)/100.0);
		else
			color = EEWSymbol.getColorForIntensity(pgv.getIntensity());
		// Default icon
		img = EEWSymbol.createPolygonImage(5, 10, 45, -1, Color.BLUE, Color.BLACK);
		// Update icon based on network data type and value
		if (pgv.valuetype == StationPGV.ValueType.PREDICTED) {
			switch(pgv.datatype) {
				case PGA:	// Diamond
					img = EEWSymbol.createPolygonImage(4, 12,   90,  90, color, Color.BLACK);
					break;
				case PGV:	// Down triangle
					img = EEWSymbol.createPolygonImage(3, 12,  270, 270, color, Color.BLACK);
					break;
				case PGD:	// Pentagon
					img = EEWSymbol.createPolygonImage(5, 15,    0,   0, color, Color.BLACK);
					break;
			}
		}
		else if (pgv.valuetype == StationPGV.ValueType.OBSERVED) {
			switch(pgv.datatype) {
				case PGA:	// Circle
					// For sides 0 a circle is drawn and both angles are ignored.
					img = EEWSymbol.createPolygonImage(0, 12,   30,  30, color, Color.BLACK);
					break;
				case PGV:	// Trapezoid
					// For custom shapes, the start-angle argument is the edge offset in pixels.
					img = EEWSymbol.createPolygonImage(-3, 15,   5,   0, color, Color.BLACK);
					break;
				case PGD:	// Left parallelogram
					img = EEWSymbol.createPolygonImage(-1, 12,   8,   0, color, Color.BLACK);
					break;
			}
		}
		return img;
	}
	
	/**
	 * Create a rupture area OMGraphicList.
	 * 
	 * @param abcd The rupture vertex coordinates
	 * @return The graphics list
	 */
	public static OMGraphicList Rupture(double[] abcd) {
		OMGraphicList omgl = new OMGraphicList();
		// abcd holds alternating latitude/longitude values in decimal degrees.
		OMPoly op = new OMPoly(abcd, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
		op.setLinePaint(Color.gray);
		op.setStroke(new BasicStroke(5));
		omgl.add(op);
		return omgl;
	}
	
	/**
	 * Create a moment slip OMGraphicList.
	 * 
	 * @param slips A list of slip data
	 * @return The graphics list
	 */
	public static OMGraphicList Slip(Vector<QuakeEvent.GPSlip> slips) {
		OMGraphicList omgl = new OMGraphicList();
		// An empty vector yields an empty list.
		for (QuakeEvent.GPSlip slip : slips) {
			OMLine op = new OMLine(slip.lat_start, slip.lon_start, slip.lat_end, slip.lon_end, OMGraphic.LINETYPE_STRAIGHT);
			op.setLinePaint(EEWSymbol.getColorForSlip(slip.slip));
			op.setStroke(new BasicStroke(5));
			omgl.add(op);
		}
		return omgl;
	}
	
	/**
	 * Create a map intensity OMGraphicList.
	 * 
	 * @param mmipts A list of grid point intensity data
	 * @return The graphics list
	 */
	public static OMGraphicList IntensityMap(Vector<GMGridPoint> mmipts) {
		OMGraphicList omgl = new OMGraphicList();
		if (mmipts != null) {
			// Each cell extends half a grid step on every side, so neighboring points tile without
			// gaps. A grid size of 0.1 gives ±0.05.
			final float lat_lon = EEWProperties.getMapGridSize() / 2.0F;
			Color none = new Color(0,0,0,0);
			for (GMGridPoint mmipt : mmipts) { 
				double lat = mmipt.getLat();
				double lon = mmipt.getLon();
				OMRect rect = new OMRect(lat - lat_lon, lon - lat_lon, lat + lat_lon, lon + lat_lon, OMGraphic.LINETYPE_STRAIGHT);
				// A fully transparent outline means no grid lines are drawn between cells.
				rect.setLinePaint(none);
				// Rounds half up, so MMI 4.5 is labeled and colored as 5.
				int mmi = (int)(mmipt.getMMI() + 0.5);
				rect.setFillPaint(EEWSymbol.getColorForIntensity(mmi, EEWProperties.getIntensityAlphaMap()));
				rect.setAppObject(new String("MMI " + mmi));
				omgl.add(rect);
			}
		}
		return omgl;
	}
	
	/**
	 * Create an intensity contour OMGraphicList.
	 * 
	 * @param contour_coords The contour coordinates
	 * @param contour_level The MMI level of the contour
	 * @return The graphics list
	 */
	public static OMGraphicList IntensityContour(double[] contour_coords, int contour_level) {
		OMGraphicList omgl = new OMGraphicList();
		// A null coordinate array yields an empty list instead of a polygon.
		if (contour_coords != null) {
			OMPoly contour = new OMPoly(contour_coords, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
			Color c = EEWSymbol.getColorForIntensity(contour_level, EEWProperties.getIntensityAlphaContour());
			contour.setLinePaint(c);
			// The line and fill use the same color, so the contour reads as one translucent area.
			contour.setFillPaint(c);
			contour.setAppObject(new String("MMI " + contour_level));
			omgl.add(contour);
		}
		return omgl;
	}
}
