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
 * Provides a layer that shows the ground motion intensity contours of the current event.
 * Moving the mouse over or releasing it on a contour shows the info attached to it.
 *
 */

public class GroundMotionInfoContourLayer extends PlugInLayer implements QuakeEventListener {

	private static final long serialVersionUID = 1L;
	protected boolean showingInfoLine = false;

	private GroundMotionInfoContourLoader groundMotionInfoContourLoader;

	private QuakeEvent currentEvent = null;
	
	public GroundMotionInfoContourLayer() {
		groundMotionInfoContourLoader = new GroundMotionInfoContourLoader();
		GraphicLoaderPlugIn gp = new GraphicLoaderPlugIn();
        gp.setGraphicLoader(groundMotionInfoContourLoader);
		setPlugIn(gp);
	}
	
	public void eventCancel(QuakeEvent e) {
		currentEvent = null;
		groundMotionInfoContourLoader.manageGraphics();
	}

	public void eventNew(QuakeEvent e) {
		currentEvent = e;
		groundMotionInfoContourLoader.manageGraphics();
	}

	/**
	 * currentEvent is left unchanged, so its contours stay drawn after a timeout, unlike a cancel.
	 */
	public void eventTimeOut(QuakeEvent e) {
        groundMotionInfoContourLoader.manageGraphics();
	}

	public void eventUpdate(QuakeEvent e) {
		currentEvent = e;
		groundMotionInfoContourLoader.manageGraphics();
	}
	
	public void eventFollowUp(QuakeEvent e) {
		currentEvent = e;
		groundMotionInfoContourLoader.manageGraphics();
	}	
	
	private class GroundMotionInfoContourLoader extends AbstractGraphicLoader implements MapMouseListener {

		private OMGraphicList nodes = new OMGraphicList();

		public GroundMotionInfoContourLoader() {

		}
		
		public void manageGraphics() {
			if (nodes.size() != 0) {
				nodes.clear();
			}
			// If building the contours throws, nothing is added and the layer shows an empty list.
			if (currentEvent != null && currentEvent.hasContour() ) {
				try {
				    nodes.add(getGroundMotionInfoContourGraphicList(currentEvent));
				} catch (Exception e) { System.out.println("GroundMotionInfoContourLayer.GroundMotionInfoContourLoader.manageGraphics " +
						"Error adding contour elements: " + e.toString());
				}
			}
			OMGraphicHandler graphicHandler = (OMGraphicHandler) getReceiver();
			if (graphicHandler != null) {
				graphicHandler.setList(nodes);
			}
		}

		private OMGraphicList getGroundMotionInfoContourGraphicList(QuakeEvent e) {
			OMGraphicList l = new OMGraphicList();
			if (isVisible()) {
				// Contours from intensity 9 down to 2
				for (int intensity = 9; intensity > 1; intensity--) {
				  double[] verts = e.getContourPolygonVertsFloat(intensity);
				  if (verts != null) {
					  l.add(EEWSymbol.IntensityContour(verts, intensity));
				  }
				}
			}
			return l;
		}

		// Mouse Routines /////////////////////////////////////////////////////////
		/**
		 * Method to identify an object if there is one under the
		 * mouse event location within a few pixels.  
		 * 
		 * @param e MouseEvent
		 * @return String information about the selected node
		 */
		public String findInfoFromMouseEvent(MouseEvent e) {
			OMGraphicList omgl = getList(); //should be the full list
			if (omgl != null) {
				// Graphics within 4 pixels of the pointer count as under it.
				OMGraphic closest = (OMGraphic) omgl.findClosest(e.getX(), e
						.getY(), 4.0f);
				if (closest != null) { // it's an object on a list
					String info;
					try {
						info = (String) closest.getAppObject();
					} catch (NullPointerException ex) { 
						System.out.println("GroundMotionInfoContourLayer.findInfoFromMouseEvent failed(): " + e);
						return null;
					}
					return info;
				}
			}
			return null;
		}

		/**
		 * Mouse events reach this listener only in the "Gestures" mode.
		 */
		public String[] getMouseModeServiceList() {
			String[] ret = new String[1];
			ret[0] = "Gestures";
			return ret;
		}

		public boolean mousePressed(MouseEvent e) {
			return false;
		}
		
		/**
		 * Shows the contour info when over one. On leaving, it clears the line and tooltip once;
		 * showingInfoLine prevents repeated clears. Returning true consumes the event.
		 */
		public boolean mouseReleased(MouseEvent e) {
			String info = null;
			if ((info = findInfoFromMouseEvent(e)) != null) {
				fireRequestInfoLine(info);
				fireRequestToolTip(info);
				showingInfoLine = true;
				return true;
			} else if (showingInfoLine) {
				showingInfoLine = false;
				fireRequestInfoLine("");
				fireRequestToolTip("");
				fireHideToolTip();
				return true;
			}
			return false;
		}

		public boolean mouseClicked(MouseEvent e) {
			return false;
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public boolean mouseDragged(MouseEvent e) {
			return false;
		}

		/**
		 * Look to see if the right objects are near
		 * the mouse, and ask the MapMouseListener to pass the info to the
		 * right place.
		 */
		public boolean mouseMoved(MouseEvent e) {
			String info = null;
			if ((info = findInfoFromMouseEvent(e)) != null) {
				fireRequestInfoLine(info);
				fireRequestToolTip(info);
				showingInfoLine = true;
				return true;
			} else if (showingInfoLine) {
				showingInfoLine = false;
				fireRequestInfoLine("");
				fireRequestToolTip("");
				fireHideToolTip();
				return true;
			}
			return false;
		}

		public void mouseMoved() {
			return;
		}
	}

}
