/*
 * Keeps the latest quake event from the listener callbacks and redraws it through an inner graphic
 * loader plugged into this layer. Each callback stores the event, or null on cancel, and then
 * calls manageGraphics. That method clears the shared list and adds the rupture, the slip, and a
 * slip legend image with its caption when the event has them and the layer is visible. It then
 * hands the list to the loader's receiver. The loader reads this layer's currentEvent, so the
 * field must be set before manageGraphics runs.
 */
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The FiniteFaultLayer draws the rupture of the current event and its
 * GPS slip, together with a slip legend.
 */
public class FiniteFaultLayer extends PlugInLayer implements QuakeEventListener{
   
	private static final long serialVersionUID = 1L;
	/**
	 * Created in the constructor and wrapped in a GraphicLoaderPlugIn so that its list becomes
	 * this layer's graphics.
	 */
	private FiniteFaultLoader ffLoader;
	
	/**
	 * Shared with the inner loader; null means there is nothing to draw.
	 */
	private QuakeEvent currentEvent = null;

    public FiniteFaultLayer() {
    	ffLoader = new FiniteFaultLoader();
    	GraphicLoaderPlugIn gp = new GraphicLoaderPlugIn();
        gp.setGraphicLoader(ffLoader);
        setPlugIn(gp);

    };
    
	public void eventCancel(QuakeEvent e) {
		// Clearing the event makes the rebuild publish an empty list, which removes the earlier
		// graphics.
		currentEvent = null;
		ffLoader.manageGraphics();
	}

	public void eventNew(QuakeEvent e) {
		currentEvent = e;
		ffLoader.manageGraphics();
	}

	public void eventTimeOut(QuakeEvent e) {
		// Unlike cancel, a time-out keeps the event, so its graphics stay drawn.
		currentEvent = e;
		ffLoader.manageGraphics();
	}

	public void eventUpdate(QuakeEvent e) {
		currentEvent = e;
		ffLoader.manageGraphics();
	}
	
	public void eventFollowUp(QuakeEvent e) {
		currentEvent = e;
		ffLoader.manageGraphics();
	}
	
	
	private class FiniteFaultLoader extends AbstractGraphicLoader {

		/**
		 * One list is reused across rebuilds: it is cleared and then refilled each time.
		 */
		private OMGraphicList nodes = new OMGraphicList();

		public FiniteFaultLoader() {
			
		}
		
		public void manageGraphics() {
			if (nodes.size() != 0) {
				nodes.clear();
			}
			// With no event or a hidden layer, the list stays empty and the receiver still gets
			// it, which hides the old graphics.
			if (currentEvent != null && isVisible()) {
				if (currentEvent.hasRupture()) {
					nodes.add(EEWSymbol.Rupture(currentEvent.getRupturePoints()));
				}
				if (currentEvent.hasSlip()) {
					nodes.add(EEWSymbol.Slip(currentEvent.slipList));
			        String icon = "data/images/slip_legend.png";
		     		// A missing legend file or an unreadable image is caught and logged; the slip
		     		// graphic added above stays.
		     		try {
		     			String imagePath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, icon);
						Projection p       = getProjection();
						int mapHeight      = p.getHeight();
						int mapWidth       = p.getWidth();
						int mapMainTextFontSize = (int)(EventInfoLayer.GetIntensityFontSize(p) * 1.3);
						// The legend is 140 pixels left of the right edge and placed below the
						// scaled font size; a font size of 20 gives 26, so the image sits at y 60
						// and the caption at y 61.
						int lineStartX = mapWidth - 140;
						BufferedImage img = ImageIO.read(new File(imagePath));
						OMRaster omlink = new OMRaster(lineStartX,mapMainTextFontSize + 34,img);
						nodes.add(omlink);
						
						OMText slipText = new OMText(lineStartX, mapMainTextFontSize + 35,
									"GPS Slip Legend ",
									new Font("SansSerif", Font.PLAIN, 15), OMText.JUSTIFY_LEFT);
							slipText.setLinePaint(Color.orange);
							slipText.setFillPaint(new Color(22,55,94));
							nodes.add(slipText);
		     		} catch (Exception e) {
		     			System.out.println("FiniteFaultLayer.FiniteFaultLoader. Error adding nodes for gps slip: " + 
							e.toString());
		     		}
					
				}
			}

			// Before the plug-in has a receiver, the list is built but not published.
			OMGraphicHandler graphicHandler = (OMGraphicHandler) getReceiver();
			if (graphicHandler != null) {
				graphicHandler.setList(nodes);
			}
		}
	}
	
}
