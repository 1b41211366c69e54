import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;

import java.awt.Image;
import javax.swing.ImageIcon;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PGVObservationLayer displays EEW observation information on the map.
 */

public class PGVObservationLayer extends PlugInLayer implements QuakeEventListener{
	
	private PGVObservationLoader pgvObservationLoader;
	
	// Reference to latest event
	private QuakeEvent cur_event = null;

	/**
	 * At most one cleanup is pending. Every listener method cancels it before doing anything else.
	 */
	private CleanupTask cleanupTask = null;
	private final Timer cleanupTimer = new Timer();
	
	// for tooltip display
	protected boolean showingInfoLine = false;

	
	/**
	 * Construct the layer
	 */
	public PGVObservationLayer() {
		pgvObservationLoader = new PGVObservationLoader();
		GraphicLoaderPlugIn glPlugin = new GraphicLoaderPlugIn();
        glPlugin.setGraphicLoader(pgvObservationLoader);
        setPlugIn(glPlugin);
	}
	
	
	//==============
	// QuakeEventListener methods
	//==============
	
	/** New event message has arrived. */
	public void eventNew(QuakeEvent the_event) {
		// Cancel any pending cleanup so that a timeout scheduled for an earlier message cannot act
		// on this newer event.
		if (cleanupTask != null) {
			cleanupTask.cancel();
 		}
		cur_event = the_event;
		pgvObservationLoader.manageGraphics();
	}
	
	public void eventUpdate(QuakeEvent the_event) {
		if (cleanupTask != null) {
			cleanupTask.cancel();
 		}
		cur_event = the_event;
		pgvObservationLoader.manageGraphics();
	}
	
	public void eventTimeOut(QuakeEvent the_event) {
		if (cleanupTask != null) {
			cleanupTask.cancel();
		}
		
		cur_event = the_event;
		pgvObservationLoader.manageGraphics();
		
		// Schedule the cleanup after the warning display time
		int cleanupDelay = EEWProperties.getWarningDisplayTime();
		System.out.println("PGV.eventTimeOut scheduling cleanup in " + cleanupDelay + " seconds");
		cleanupTask = new CleanupTask();
        // The delay is configured in seconds and Timer takes milliseconds, so 30 s becomes 30000
        // ms. A fresh CleanupTask is made each time because a TimerTask can be scheduled only
        // once.
        cleanupTimer.schedule(cleanupTask, cleanupDelay * 1000);
	}
	
	public void eventCancel(QuakeEvent the_event) {
		if (cleanupTask != null) {
			cleanupTask.cancel();
		}
		// On cancel the cleanup runs at once on the calling thread instead of waiting for the
		// timer.
		cleanupTask = new CleanupTask();
		cleanupTask.run();
	}
	
	public void eventFollowUp(QuakeEvent the_event) {
		if (cleanupTask != null) {
			cleanupTask.cancel();
		}
		cur_event = the_event;
		pgvObservationLoader.manageGraphics();
	}
	
	
	//============
	// CleanupTask timer callback
	//============

	public class CleanupTask extends TimerTask {
		
		public void run() {
			System.out.println("PGV.CleanupTask running");
			// Only a false alert is dropped. Any other event stays as cur_event after cleanup.
			if (cur_event != null && cur_event.isFalseAlert()) {
				cur_event = null;
				pgvObservationLoader.manageGraphics();
			}
		}
		
	}
	
	
	//===========
	// Handles graphics for PGVObservationLayer
	//===========
	
	private class PGVObservationLoader extends AbstractGraphicLoader implements MapMouseListener {
		
		/** Graphics handling. This is done only when new data arrives. */ 
		public void manageGraphics() {
			
			// Refresh the graphics we have on the map
			OMGraphicList updatedGraphics = new OMGraphicList();
			
			// With no event or no PGV list, an empty list is pushed, which clears the layer.
			if ( cur_event != null && cur_event.pgvlist != null ) {
				
				// Create OMGraphics to display PGV values
				
				// Display already-observed values first
				for (StationPGV pgv : cur_event.pgvlist) {
					// Two passes put every observed value ahead of every predicted one in the
					// list, whatever the order of pgvlist.
					if (pgv.valuetype == StationPGV.ValueType.OBSERVED) {
						ImageIcon img = EEWSymbol.createGroundMotionImage(pgv);
						OMGraphic omg = EEWSymbol.imageToOMRaster(pgv.latitude, pgv.longitude, img);
						omg.setAppObject(pgv.getText());
						
						updatedGraphics.add(omg);
					}
				}
				// Now predicted values
				for (StationPGV pgv : cur_event.pgvlist) {
					if (pgv.valuetype == StationPGV.ValueType.PREDICTED) {
						ImageIcon img = EEWSymbol.createGroundMotionImage(pgv);
						OMGraphic omg = EEWSymbol.imageToOMRaster(pgv.latitude, pgv.longitude, img);
						omg.setAppObject(pgv.getText());
						updatedGraphics.add(omg);
					}
				}
			}
			
			// If no receiver is attached yet, the new list is dropped and the next message
			// rebuilds it.
			OMGraphicHandler ohandler = getReceiver();
			if (ohandler != null) {
				ohandler.setList(updatedGraphics);
			}
		}
		
		/**
		 * Given a MouseEvent, return the info that is associated with the graphic that is near this location. 
		 * @param e the mouse event
		 * @return the graphic's text, or null if there is none
		 */
		public String findInfoFromMouseEvent(MouseEvent e) {
			OMGraphicList omgl = PGVObservationLayer.this.getList();
			
			if ( omgl != null ) {
				// The graphic we're looking for, if it exists here.
				OMGraphic omg = (OMGraphic)omgl.findClosest(e.getX(), e.getY(), 4.0f);
				// findClosest returns only a graphic within 4 pixels of the pointer, or null.
				if (omg != null) {
					try {
						// The app object is the station text set in manageGraphics.
						String message = (String) (omg.getAppObject());
						return message;
						
					} catch (NullPointerException ex) {
						System.out.println("PGVObservationLayer.findInfoFromMouseEvent failed(): " + e);
						return null;
					}
				}
			}
			
			return null;
		}
		
		

		//=======
		// MapMouseListener implementation
		//=======
		
		public String[] getMouseModeServiceList() {
			// Mouse events reach this listener only in the Gestures mouse mode.
			return new String[] {"Gestures"};
		}

		public boolean mouseClicked(MouseEvent e){
			return false;
		}

		public void mouseEntered(MouseEvent e){
		}

		public void mouseExited(MouseEvent e){
		}

		public void mouseMoved() {
		}
		
		
		public boolean mouseDragged(MouseEvent e){
			return false;
		}

		/** Mouse presses are not consumed. */
		public boolean mousePressed(MouseEvent e) {
			return false;
		}

		/**
		 * When mouse is released, see if the release is on one of the points in this layer. If it is, display the point's text in an InfoLine.
		 * @param e the event.
		 * @return A flag indicating if the event should be consumed or not. Return true to consume the event, false to allow the event to continue to propagate through the chain of MapMouseListeners.
		 */
		public boolean mouseReleased(MouseEvent e) {			
			// Check if we are on one of our points.
			String message = findInfoFromMouseEvent(e);
			if ( message != null ) {
				fireRequestInfoLine(message);
				fireRequestToolTip(message);
				showingInfoLine = true;
				return true;
			} else {
				// The info line is cleared only once after it was shown, and that clearing event
				// is consumed.
				if (showingInfoLine){
					// Whenever mouse is released, clear any InfoLine we displayed.
					showingInfoLine = false;
					fireRequestInfoLine("");
					fireRequestToolTip("");
					fireHideToolTip();
					return true;
				}
			}
			return false;
		}

		public boolean mouseMoved(MouseEvent e) {
			// Check for presence of InfoLine text
			String message = findInfoFromMouseEvent(e);
			if ( message != null ) {
				fireRequestInfoLine(message);
				fireRequestToolTip(message);
				showingInfoLine = true;
				return true;
			} else {
				// Same clearing rule as on release, applied when the pointer leaves a station.
				if (showingInfoLine){
					// Whenever mouse moves from region, clear any InfoLine we displayed.
					showingInfoLine = false;
					fireRequestInfoLine("");
					fireRequestToolTip("");
					fireHideToolTip();
					return true;
				}
			}
			return false;
		}
	}

}
