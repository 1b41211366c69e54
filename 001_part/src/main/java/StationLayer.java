/*
 * Draws a marker for each station on an OpenMap map and shows a station's name when the mouse
 * moves over or is released on its marker. The constructor reads the station file list from
 * Documents and parses each file into the stations table keyed by "net.stn". It then installs a
 * GraphicLoaderPlugIn whose inner loader turns that table into marker rasters each time
 * manageGraphics runs. Mouse handlers search the layer's current graphic list for the closest
 * marker and read the StationInfo attached to it. showingInfoLine records that a station message
 * is up, so it is cleared once when the mouse leaves.
 */
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>Station layer for OpenMap.</p>
 * 
 * <p>Station layer shows symbols on the map as well as handling mouse events on them.</p>
 * 
 */
public class StationLayer extends PlugInLayer implements MapMouseListener {

	/**
	 * distribution version
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Hashtable of stations: key="net.stn" elements=StationInfo objects
	 */
	private Hashtable<String, StationInfo> stations = new Hashtable<String , StationInfo>();

	/**
	 * are we currently showing an information line?
	 */
	protected boolean showingInfoLine = false;

	/**
	 * Constructor, loads stations
	 */
	public StationLayer() {
		super();
		// A null list means the property is absent; the constructor then returns before any
		// plug-in is set, so the layer draws nothing.
		String fileList = Documents.getStationFileList();
		if ( fileList == null ) {
			System.out.println( "***" );
			System.out.println( "StationLayer: STATION_FILE_LIST not found in doc.properties" );
			System.out.println( "***" );
			return;
		}
				
		// Names are split on commas and not trimmed, so the list must not put spaces around the
		// commas.
		List<String> fileNames = Arrays.asList(fileList.split(","));

		for ( String filenameStr : fileNames ) {
			System.out.println( "StationLayer.ctor: filename = " + filenameStr );
			// All files fill the same table, so a station listed in two files keeps the entry from
			// the later file.
			readStations( filenameStr );
		}
		
		//set the plugin to this
		GraphicLoaderPlugIn plugin = new GraphicLoaderPlugIn();
		plugin.setGraphicLoader( new StationLayerGraphicLoader() );
		setPlugIn( plugin );
	}
	
	/**
	 * Read stations into memory.
	 * 
	 * @param filename station file to read
	 */
	private void readStations( String filename ) {
		String line;
		int count = 0;
		try {
			System.out.println("InfoLayer.readStations: reading " + filename);
			FileInputStream fstream = new FileInputStream( filename );
			DataInputStream in = new DataInputStream( fstream );
			BufferedReader br = new BufferedReader( new InputStreamReader( in ) );
			
			while ( ( line = br.readLine() ) != null ) {
				count++;
				StringTokenizer st = null;
				if ( line.length() < 5 ) {
					// obviously invalid line, skip
					continue;
				}

				if ( line.indexOf("#") >= 0 ) {
					//skip comment
					continue;
				}
				StationInfo station = new StationInfo();
				// A data line holds network, station, two skipped tokens, latitude and longitude,
				// e.g. "NN STA CHN NAME 34.5 -118.2" gives key "NN.STA"; a name containing a space
				// shifts the columns.
				st = new StringTokenizer( line, " " );
				String netStr = st.nextToken();
				String stnStr = st.nextToken();

				station.name = netStr + "." + stnStr;

				st.nextToken(); // chan
				st.nextToken(); // name
				station.lat = Float.parseFloat( st.nextToken() );
				// A missing token or a non-numeric coordinate throws here, which ends reading of
				// the whole file in the catch below.
				station.lon = Float.parseFloat( st.nextToken() );

				stations.put( station.name, station );
			}

			in.close();
		} catch ( Exception e ) {
			System.err.println( "Error reading station file: " + e.getMessage() );
			e.printStackTrace();
		}
		
		// count includes blank, short and comment lines, and stations.size() is the total over all
		// files read so far.
		System.out.println("InfoLayer.readStations: read " + count + " lines, stations=" + stations.size());
	}

	/**
	 * Manages the station graphics shown, sets the OMGraphicList (station markers) to the OMGraphicHandler.
	 * 
	 */
	private class StationLayerGraphicLoader extends AbstractGraphicLoader  {

		/**
		 *  {@inheritDoc}
		 */
		@Override
		public void manageGraphics() {
			OMGraphicList tempList = new OMGraphicList();
			
			//don't load graphics if not visible
			if ( ! StationLayer.this.isVisible() ) {
				// While hidden, the receiver's list is left as it was rather than replaced.
				return;
			}

			tempList = getStations();
			// A null from getStations (zoomed out or no stations) becomes an empty list, so old
			// markers are removed.
			if ( tempList == null )
				tempList = new OMGraphicList();

			OMGraphicHandler omgh = getReceiver();
			if (omgh != null) {
				omgh.setList(tempList);
			}
		}

		/**
		 * Get all stations on the map
		 * <p> This method loops through the list of station info objects and creates
		 * an image with a marker for each.</p>
		 */
		private OMGraphicList getStations() {
			// Markers appear only at scale 1,000,000 or finer; at 5,000,000 null is returned and
			// nothing is drawn.
			if ( getProjection().getScale() > 1000000F )
				return null;
			
			//if we have no stations, get out
			if ( stations.size() == 0 )
				return null;
			
			OMGraphicList graphics = new OMGraphicList();			
			
			for ( StationInfo station : stations.values() ) {
				// A fresh marker image is made for every station on every call, and each raster
				// carries its StationInfo so mouse lookups can recover it.
				OMGraphic stationOMGraphic = EEWSymbol.imageToOMRaster( station.lat, station.lon, EEWSymbol.createStationMarkerImage() );
				stationOMGraphic.setAppObject( station );
				graphics.add( stationOMGraphic );
			}

			return graphics;
		}
	}
	
	public StationInfo findStationFromMouseEvent(MouseEvent e) {
		OMGraphicList graphics = getList();
		OMGraphic graphic = null;
		if (graphics != null) {
			// findClosest returns the nearest graphic within the limit of 4 from the pointer, or
			// null if none is that close.
			graphic = (OMGraphic) graphics.findClosest(e.getX(), e.getY(), 4);
			if (graphic != null) {
				try {
					return (StationInfo) graphic.getAppObject();
				} catch (NullPointerException e2) {
					System.out.println("StationLayer.findStationFromMouseEvent failed(): " + e);
				}
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public MapMouseListener getMapMouseListener() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getMouseModeServiceList() {
		String[] services = new String[1];
		services[0] = "Gestures"; 
		return services;
	}

	/**
	 *  {@inheritDoc}
	 */
	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean mouseReleased(MouseEvent e) {
		StationInfo station = findStationFromMouseEvent(e);
		if (station != null) {
			fireRequestInfoLine( "Station " + station.name );
			fireRequestToolTip( "Station " + station.name );
			showingInfoLine = true;
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean mouseClicked(MouseEvent e) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean mouseDragged(MouseEvent e) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean mouseMoved(MouseEvent e) {
		StationInfo station = findStationFromMouseEvent(e);
		if (station != null) {
			fireRequestInfoLine( "Station " + station.name );
			fireRequestToolTip( "Station " + station.name );
			showingInfoLine = true;
			return true;
		} else if (showingInfoLine) {
			showingInfoLine = false;
			fireRequestInfoLine( "" );
			fireRequestToolTip( "" );
			fireHideToolTip();
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseMoved() {
	}

	/**
	 * Unit test for class StationLayer
	 * 
	 * @param args: unused
	 */
	public static void main(String[] args) {
		System.out.println("StationLayer: Running Class Unit Test...");

		try {
			// Files are copied and doc.properties loaded first because the constructor reads the
			// station list from Documents.
			FileUtilities.copyFiles();

			// configure the Documents class from its properties file
			String docPropFile = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, "doc.properties");
			Documents.loadDocProps( docPropFile );
			new StationLayer();
		} catch (Exception e) {
			System.out.println( "Error: " + e.getMessage() );
			System.exit(1);
		}

		System.out.println("StationLayer: Class Unit Test Completed Successfully!");
		System.exit( 0 );
	}
}
