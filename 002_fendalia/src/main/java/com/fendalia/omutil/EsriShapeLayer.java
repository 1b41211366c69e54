package com.fendalia.omutil;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPointList;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.dataAccess.shape.EsriPolylineList;
import com.bbn.openmap.dataAccess.shape.ShapeConstants;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.dataAccess.shape.input.ShpInputStream;
import com.bbn.openmap.dataAccess.shape.input.ShxInputStream;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.FileUtils;

import java.awt.Graphics;
import java.awt.Paint;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class is an OpenMap Layer that understands how to read ESRI Shape files.
 */
public class EsriShapeLayer extends IstiModLayer implements ShapeConstants,
		IstiLayerInformation {
	protected boolean enableListColorPropertiesFlag = true;

	private String errorString = null;

	private EsriGraphicList _list = null;

	private DbfTableModel _model = null;

	/** File extension for dbf table files. */
	public static final String DbfExtension = "dbf";

	/** File extension for shx index files. */
	public static final String ShxExtension = "shx";

	/** File extension for shp spatial/graphics files. */
	public static final String ShpExtension = "shp";

	/**
	 * Array containing [ DbfExtension, ShxExtension, ShpExtension ]
	 */
	public static final String[] FILE_EXTENSIONS = { DbfExtension,
			ShxExtension, ShpExtension };

	/** Property name for dbf table file. */
	public static final String DBF_PROP_NAME = DbfExtension + "URL";

	/** Property name for shx index file. */
	public static final String SHX_PROP_NAME = ShxExtension + "URL";

	/** Property name for shp spatial/graphics file. */
	public static final String SHP_PROP_NAME = ShpExtension + "URL";

	/**
	 * Array containing [ DBF_PROP_NAME, SHX_PROP_NAME, SHP_PROP_NAME ]
	 */
	public static final String[] FILE_PROPERTIES = { DBF_PROP_NAME,
			SHX_PROP_NAME, SHP_PROP_NAME };

	/** Property value specifying the URL for the dbf table file. */
	private String dbfPropertyString = null;

	/** Property value specifying the URL for the dbf table file. */
	private URL dbfUrl = null;

	/** Property value specifying the URL for the shx index file. */
	private String shxPropertyString = null;

	/** Property value specifying the URL for the shx index file. */
	private URL shxUrl = null;

	/** Property value specifying the URL for the shp spatial/graphics file. */
	private String shpPropertyString = null;

	/** Property value specifying the URL for the shp spatial/graphics file. */
	private URL shpUrl = null;

	/**
	 * Creates an empty EsriShapeLayer.
	 */
	public EsriShapeLayer() {
		super();
	}

	/**
	 * Creates an EsriShapeLayer with a geographical component of the given
	 * type and a table with the given number of columns.
	 * 
	 * @param s
	 *            Name of the new layer.
	 * @param type
	 *            Shape type (1 = point, 3 = polyline, 5 = polygon).
	 * @param columns
	 *            number of columns in the DB record.
	 */
	public EsriShapeLayer(String s, int type, int columns) {
		super();

		setName(s);

		// Only shape types 1 (point), 3 (polyline) and 5 (polygon) get a graphic list. Any other
		// type leaves _list null, so addRecord and paint then skip the graphics and keep only the
		// table.
		switch (type) {
		case 3: {
			_list = new EsriPolylineList();
			break;
		}
		case 5: {
			_list = new EsriPolygonList();
			break;
		}
		case 1: {
			_list = new EsriPointList();
			break;
		}
		default:
			_list = null;
		}

		// The table model is created for every type, so records still collect even when no graphic
		// list exists.
		_model = new DbfTableModel(columns);
	}

	/**
	 * Constructor. This takes the important parts of a shape file to create the
	 * OpenMap components.
	 * 
	 * @param name
	 *            name of layer
	 * @param dbf
	 *            file URL
	 * @param shp
	 *            file URL
	 * @param shx
	 *            file URL
	 */
	public EsriShapeLayer(String name, URL dbf, URL shp, URL shx) {
		super();

		dbfUrl = dbf;
		// All three URLs must be non-null, since toExternalForm is called on each before any file
		// is read.
		dbfPropertyString = dbf.toExternalForm();
		shpUrl = shp;
		shpPropertyString = shp.toExternalForm();
		shxUrl = shx;
		shxPropertyString = shx.toExternalForm();

		setName(name);

		// Either result may be null when a file cannot be read. The layer then paints nothing and
		// reports no error string.
		_list = getGeometry(shp, shx);
		_model = getDbfTableModel(dbf);
	}

	/**
	 * Method to add a record to a shape layer, to get data into an empty layer.
	 * 
	 * @param omg
	 *            OMGraphic component
	 * @param record
	 *            list of field values that describes the geometry
	 */
	public void addRecord(OMGraphic omg, ArrayList record) {
		// Each half is updated on its own, so a layer with no list or no model still accepts the
		// other half of the record.
		if (_list != null) {
			_list.add(omg);
		}

		if (_model != null) {
			_model.addRecord(record);
		}
	}

	/**
	 * Get a DbfTableModel from a URL.
	 * 
	 * @param dbf
	 *            is the location of the dbf file.
	 * @return DbfTableModel defined by the shape file.
	 */
	private DbfTableModel getDbfTableModel(URL dbf) {
		// Any failure to open or parse the dbf stream is printed and yields null rather than an
		// exception.
		DbfTableModel dbfm = null;

		try {
			try {
				InputStream is = dbf.openStream();
				try {
					dbfm = new DbfTableModel(new DbfInputStream(is));
				} catch (Exception e) {
					e.printStackTrace();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dbfm;
	}

	public EsriGraphicList getEsriGraphicList() {
		return _list;
	}

	/**
	 * Get the geometry from a set of files.
	 * 
	 * @param shp
	 *            Location of shp file.
	 * @param shx
	 *            Location of shx file.
	 * @return EsriGraphicList made from the shp and shx files pointed to.
	 */
	public EsriGraphicList getGeometry(URL shp, URL shx) {
		EsriGraphicList egl = null;
		int index[][] = null;

		// The shx index is read before the shp file because the shp reader takes it to locate the
		// records. A failure to open the shx stream returns null before the shp file is touched.
		try {
			try {
				InputStream is = shx.openStream();
				try {
					ShxInputStream xis = new ShxInputStream(is);
					index = xis.getIndex();
				} catch (Exception e) {
					e.printStackTrace();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			try {
				InputStream is = shp.openStream();
				try {
					ShpInputStream pis = new ShpInputStream(is);
					// A parse failure here returns null, so the caller never gets a partly built
					// list.
					egl = pis.getGeometry(index);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return egl;
	}

	public DbfTableModel getModel() {
		return _model;
	}

	/**
	 * Paint the layer - really just fires off the paint to the EsriGraphicList
	 * contained in it.
	 * 
	 * @param g
	 *            Graphics context.
	 */
	public void paint(Graphics g) {
		if (_list != null) {
			_list.render(g);
		}
	}

	public void projectionChanged(ProjectionEvent pe) {

		Projection projObj = pe.getProjection();
		setProjection(projObj);
		if (_list != null) {
			// The old flag is read before checkOutsideZoomScaleVisible so the previous state can
			// be compared with the new one. Visibility is changed only when the layer crosses the
			// zoom limit.
			boolean wasOutFlag = getOutsideZoomScaleVisibleFlag();
			if (checkOutsideZoomScaleVisible()) {
				if (!wasOutFlag) {
					_list.setVisible(false);
				}
			} else {
				if (wasOutFlag) {
					_list.setVisible(true);
				}
				// Graphics are regenerated only inside the visible zoom range; hidden graphics
				// keep their old projection.
				_list.generate(projObj);
			}
			repaint();
		}
	}

	/**
	 * Query a shape layer for objects containing the query string.
	 * 
	 * @param query
	 *            String to query layer with.
	 */
	public void query(String query) {
		// need to get the table model for the list and query that.
	}

	public void refresh(Projection p) {
		if (_list != null) {
			_list.generate(p);
		}
		repaint();
	}

	/**
	 * Tells the shape layer which table model to use to get information for
	 * shapes.
	 * 
	 * @param model
	 *            the table model to use.
	 */
	public void setModel(DbfTableModel model) {
		if (model != null) {
			_model = model;
		}
	}

	/**
	 * Called to set properties for the shape layer.
	 * 
	 * @param prefix
	 *            token to prepend to the property names.
	 * @param props
	 *            the properties object.
	 */
	public void setProperties(String prefix, Properties props) {
		// Fix any incoming windows backslash characters to forward slashes
		IstiModLayerSupport.fixFNamePropBackslashes(DBF_PROP_NAME, prefix,
				props);
		// Backslashes are fixed before super.setProperties and before the values are read below,
		// so every later lookup sees forward slashes.
		IstiModLayerSupport.fixFNamePropBackslashes(SHX_PROP_NAME, prefix,
				props);
		IstiModLayerSupport.fixFNamePropBackslashes(SHP_PROP_NAME, prefix,
				props);

		super.setProperties(prefix, props);

		// This runs after super.setProperties, which stores the prefix that this lookup scopes.
		// For example, prefix "roads" gives keys such as "roads.dbfURL".
		String realPrefix = PropUtils.getScopedPropertyPrefix(this);

		dbfPropertyString = props.getProperty(realPrefix + DBF_PROP_NAME);
		shxPropertyString = props.getProperty(realPrefix + SHX_PROP_NAME);
		shpPropertyString = props.getProperty(realPrefix + SHP_PROP_NAME);

		// check that all property values are present and not empty
		if (dbfPropertyString != null && dbfPropertyString.trim().length() > 0
				&& shxPropertyString != null
				&& shxPropertyString.trim().length() > 0
				&& shpPropertyString != null
				&& shpPropertyString.trim().length() > 0) {

			// get URLs for each property string
			try {
				// A failed conversion is ignored and leaves the field at its earlier value, which
				// is null unless a URL was set before.
				dbfUrl = FileUtils.getURL(dbfPropertyString);
			} catch (Exception ex) {
			}
			try {
				shxUrl = FileUtils.getURL(shxPropertyString);
			} catch (Exception ex) {
			}
			try {
				shpUrl = FileUtils.getURL(shpPropertyString);
			} catch (Exception ex) {
			}

			// check if all URLs got okay
			if (dbfUrl != null && shxUrl != null && shpUrl != null) {

				// process file URLs
				try {
					// Both files are reloaded on every call with complete properties, replacing
					// any list or model built earlier.
					_list = getGeometry(shpUrl, shxUrl);
					_model = getDbfTableModel(dbfUrl);
				} catch (Exception ex) {
					ex.printStackTrace();
					setErrorString(ex.toString());
				}

				// hide graphics if outside of the visible zoom scale range
				if (checkOutsideZoomScaleVisible() && _list != null) {
					// A freshly loaded list starts hidden when the current scale is already
					// outside the visible range.
					_list.setVisible(false);
				}

				// get reference to shapes defined by layer
				final OMGraphicList list = getEsriGraphicList();
				if (enableListColorPropertiesFlag && list != null) { // have
																		// colors
																		// of
																		// graphics
					// fill-color; get new value from properties (fill paint
					// type will match that of existing; no change if not found)
					final Paint fillPaint = list.getFillPaint();
					// The current paint is passed as the default, so a missing property returns it
					// unchanged and the equals test below skips the set.
					final Paint propFillPaint = LayerUtils
							.parseColorFromProperties(props, realPrefix
									+ "fillColor", fillPaint);
					if (!fillPaint.equals(propFillPaint)) { // fill color has
															// changed
						// set new fill color value
						list.setFillPaint(propFillPaint);
					}
					// line-color; get new value from properties (line paint
					// type will match that of existing; no change if not found)
					final Paint linePaint = list.getLinePaint();
					final Paint propLinePaint = LayerUtils
							.parseColorFromProperties(props, realPrefix
									+ "lineColor", linePaint);
					if (!linePaint.equals(propLinePaint)) { // line color has
															// changed
						// set new line color value
						list.setLinePaint(propLinePaint);
					}
				}

			} else { // one or more URLs is null
				// Each property value whose URL could not be obtained is appended on its own line.
				String str = "Could not find all of the files needed:";
				if (dbfUrl == null) {
					str += "\n" + dbfPropertyString;
				}
				if (shxUrl == null) {
					str += "\n" + shxPropertyString;
				}
				if (shpUrl == null) {
					str += "\n" + shpPropertyString;
				}
				setErrorString(str);
			}

		} else { // one or more property values is null
			// The three full property names are tab-separated so the message shows which keys were
			// looked up.
			setErrorString("One of the following properties was null or empty:\t"
					+ realPrefix
					+ DBF_PROP_NAME
					+ "\t"
					+ realPrefix
					+ SHX_PROP_NAME + "\t" + realPrefix + SHP_PROP_NAME);
		}
	}

	/**
	 * Called to get current property settings for this layer (includes updated
	 * fill and edge color property values).
	 * 
	 * @param props
	 *            the Properties object to fill in. Null is acceptable, and the
	 *            props object will be created.
	 * @return the Properties object with layer property values filled in.
	 */
	public Properties getProperties(Properties props) {
		props = super.getProperties(props);

		String prefix = PropUtils.getScopedPropertyPrefix(this);

		if (dbfPropertyString != null)
			props.setProperty(prefix + DBF_PROP_NAME, dbfPropertyString);
		if (shxPropertyString != null)
			props.setProperty(prefix + SHX_PROP_NAME, shxPropertyString);
		if (shpPropertyString != null)
			props.setProperty(prefix + SHP_PROP_NAME, shpPropertyString);

		// get reference to shapes defined for layer
		final OMGraphicList list = getEsriGraphicList();
		// Colors are written as hex of the ARGB int, with alpha included and leading zeros
		// dropped. Opaque red, 0xFFFF0000, becomes "ffff0000".
		if (enableListColorPropertiesFlag && list != null) { // have colors of
																// graphics
			// get current values for fill and edge color
			props.setProperty(prefix + "fillColor",
					Integer.toHexString(list.getFillColor().getRGB()));
			props.setProperty(prefix + "lineColor",
					Integer.toHexString(list.getLineColor().getRGB()));
		}
		return props;
	}

	/**
	 * The GUI to set up the shape layer.
	 * 
	 * @return Properties with names as keys, and description of values to help
	 *         out the caller.
	 */
	public Properties getPropertyInfo(Properties list) {
		list = super.getPropertyInfo(list);

		list.setProperty(DBF_PROP_NAME, "Location URL of the dbf file.");
		list.setProperty(SHX_PROP_NAME, "Location URL of the shx file.");
		list.setProperty(SHP_PROP_NAME, "Location URL of the shp file.");
		list.setProperty("fillColor", "Fill color for graphics.");
		list.setProperty("fillColor" + ".editor", 
				"com.bbn.openmap.util.propertyEditor.ColorPropertyEditor");
		list.setProperty("lineColor", "Edge color for graphics.");
		list.setProperty("lineColor" + ".editor",
				"com.bbn.openmap.util.propertyEditor.ColorPropertyEditor");
		return list;
	}
	
	/**
	 * Clear the error-string value.  A status update is fired.
	 * @return the previous error-string value.
	 */
	public String clearErrorString() {			//get error string
		// The value is read before clearing so the caller gets the message that was set.
		final String errorStr = getErrorString();		
		setErrorString(null);		//clear error-string
		return errorStr;			//return error string
	}
	
	/**
	 * Get the current error-string value, indicates success if null.
	 * @return The error-string value.
	 */
	public String getErrorString() {
		return errorString;
	}

	/**
	 * Set a new error-string value and fire a status update.
	 * @param errorString new error-string value.
	 */
	protected void setErrorString(String errorString) {
		this.errorString = errorString;
		// Every change, including clearing to null, fires a status update.
		fireStatusUpdate(8350);
	}
}
