/*
 * Draws a ground motion intensity map for the quake event most recently reported to this layer,
 * and shows the info text of the graphic under the mouse. Each event callback stores the event in
 * currentEvent, then calls the inner loader's manageGraphics. That method clears its node list,
 * adds intensity graphics built from the event's grid points when there are any, and hands the
 * list to the receiver. Mouse moves and releases find the nearest graphic and push its text as
 * info line and tooltip; showingInfoLine makes them clear that text once when the cursor leaves.
 */
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;

import java.awt.event.MouseEvent;

/**
 *
 * <p>
 * Map layer that displays the ground motion intensity map of the
 * current quake event, when the event has ground motion grid points.
 *
 */
public class GroundMotionInfoMapLayer extends PlugInLayer
implements QuakeEventListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by mouseMoved and mouseReleased so the info line and tooltip are cleared once on
	 * leaving a graphic, not on every later miss.
	 */
	protected boolean showingInfoLine = false; // ? true = info line is showing
	// on screen

	private GroundMotionInfoMapLoader groundMotionInfoMapLoader;
	/**
	 * Read by the loader on each rebuild; null means an empty list is drawn.
	 */
	private QuakeEvent currentEvent = null;

	public GroundMotionInfoMapLayer(){

		// Keep a handle on the loader for invoking manageGraphics
		groundMotionInfoMapLoader = new GroundMotionInfoMapLoader();

		// The plug-in wraps the loader, so the layer draws whatever list the loader gives its
		// receiver.
		GraphicLoaderPlugIn plugIn = new GraphicLoaderPlugIn();
		plugIn.setGraphicLoader( groundMotionInfoMapLoader );

		this.setPlugIn( plugIn );

	}

	public void eventCancel(QuakeEvent theQE) {
		// A cancelled event is dropped, so the rebuild that follows draws nothing.
		currentEvent= null;
		groundMotionInfoMapLoader.manageGraphics();
	}

	public void eventNew(QuakeEvent theQE) {
		currentEvent= theQE;
		groundMotionInfoMapLoader.manageGraphics();
	}

	public void eventTimeOut(QuakeEvent theQE) {
		// Unlike cancel, a timed-out event stays set, so its map remains drawn.
		currentEvent= theQE;
		groundMotionInfoMapLoader.manageGraphics();
	}

	public void eventUpdate(QuakeEvent theQE) {
		currentEvent= theQE;
		groundMotionInfoMapLoader.manageGraphics();
	}

	public void eventFollowUp(QuakeEvent theQE) {
		currentEvent= theQE;
		groundMotionInfoMapLoader.manageGraphics();
	}

	/**
	 *   The graphic loader to draw the ground motion intensity map
	 */
	private class GroundMotionInfoMapLoader extends AbstractGraphicLoader
	implements MapMouseListener
	{

		/**
		 * The same list object is cleared, refilled and passed to the receiver on every rebuild.
		 */
		private OMGraphicList nodes		= new OMGraphicList();

		public void manageGraphics(){

			// Clearing first means an event without grid points, or a failed build, leaves the map
			// empty rather than showing the previous event.
			if ( nodes.size() != 0 ) nodes.clear();

			if( currentEvent != null && currentEvent.hasGMGridPoints()) {

				try{
					// If building throws, the error is printed and the cleared list is still
					// handed on.
					nodes.add( getGroundMotionMapGraphicList(currentEvent) );
				}
				catch (Exception e){
					System.out.println("GroundMotionInfoMapLayer.GroundMotionInfoMapLoader.manageGraphics "
							+ "Error adding map elements: " + e.toString());
				}
			}

			OMGraphicHandler receiver = this.getReceiver();

			// Without a receiver the list is built but never shown.
			if (receiver != null)
				receiver.setList( nodes );
		}

		/**
		 * Get the list of ground motion geograpics
		 * @param qe
		 * @return OMGraphicList
		 */
		private OMGraphicList getGroundMotionMapGraphicList( QuakeEvent qe ) {

			OMGraphicList list = new OMGraphicList();

			// Visibility is checked only when the list is rebuilt; a hidden layer yields an empty
			// list.
			if(GroundMotionInfoMapLayer.this.isVisible()) {
				OMGraphicList groundMotionList = EEWSymbol.IntensityMap(qe.getGMGridPoints());
				list.add( groundMotionList );
			}

			return list;
		}

		/**
		 * Determine whether the cursor hit an info element of the map
		 * and return the corresponding the info line text.
		 * @param e mouse event
		 * @return info line text
		 */
		public String findInfoFromMouseEvent( MouseEvent e ) {

			OMGraphicList omgl = GroundMotionInfoMapLayer.this.getList();
			if (omgl != null) {

				// Returns the graphic nearest the cursor, but only within 4 pixels of it.
				OMGraphic omg = (OMGraphic) omgl.findClosest(e.getX(),
						e.getY(),
						4.0f);

				String info = null;

				if (omg != null) {
					try{
						// A graphic with no app object yields null here and is treated as a miss.
						info = (String) omg.getAppObject();
					}
					catch(NullPointerException npe){
						System.out.println( "GroundMotionInfoMapLayer.findInfoFromMouseEvent "
								+ "failed(): " + e );
						return null;
					}
					return info;
				}
			}
			return null;
		}

		/**
		 * ---------------------------------------------------------
		 *              Implementation of MapMouseListener
		 * ---------------------------------------------------------
		 * -
		 */

		public String[] getMouseModeServiceList() {
			String[] ret = new String[1];
			// Mouse events reach this listener only in the Gestures mode.
			ret[0] = "Gestures";
			return ret;
		}

		public boolean mousePressed( MouseEvent e ) {
			return false;
		}

		public boolean mouseReleased( MouseEvent e ) {

			String info = findInfoFromMouseEvent( e );
			if ( info != null ) {
				GroundMotionInfoMapLayer.this.fireRequestInfoLine( info );
				GroundMotionInfoMapLayer.this.fireRequestToolTip( info );
				showingInfoLine = true ;
				return true;
			}
			else {
				// After info was shown, the first miss clears it and returns true; later misses
				// return false.
				if ( showingInfoLine ){
					showingInfoLine = false;
					GroundMotionInfoMapLayer.this.fireRequestInfoLine( "" );
					GroundMotionInfoMapLayer.this.fireRequestToolTip( "" );
					GroundMotionInfoMapLayer.this.fireHideToolTip();
					return true;
				}
				else
					return false;
			}

		}

		public boolean mouseClicked( MouseEvent e ) {	return false;	}

		public void mouseEntered( MouseEvent e ) {}

		public void mouseExited( MouseEvent e ) { }

		public boolean mouseDragged( MouseEvent e ) { return false; }

		public boolean mouseMoved( MouseEvent e ) {
			String info = findInfoFromMouseEvent( e );
			if ( info != null ) {
				GroundMotionInfoMapLayer.this.fireRequestInfoLine( info );
				GroundMotionInfoMapLayer.this.fireRequestToolTip( info );
				showingInfoLine = true ;
				return true;
			}
			else {
				if ( showingInfoLine ){
					showingInfoLine = false;
					GroundMotionInfoMapLayer.this.fireRequestInfoLine( "" );
					GroundMotionInfoMapLayer.this.fireRequestToolTip( "" );
					GroundMotionInfoMapLayer.this.fireHideToolTip();
					return true;
				}
				else
					return false;
			}
		}

		/**
		 * This overload takes no event and does nothing; moves are handled by the MouseEvent
		 * version.
		 */
		public void mouseMoved() {}

	} // GroundMotionInfoMapLoader

} // GroundMotionInfoMapLayer
