import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * InfoLayer is an OpenMap Layer object that provides information intended
 * to appear on top of the OpenMap. This specifically provides a home to
 * display ShakeAlert information such as the intensity scale, disclaimer,
 * logo and home location. The graphics are supplied through a
 * graphic loader plug-in.
 *
 */
public class InfoLayer extends PlugInLayer {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	static InfoLayer handle = null;
	private InfoLayerGraphicLoader loader = null;

	// Singleton Pattern instance constructor
	private InfoLayer(){
		// Create plug-in and load graphics
		GraphicLoaderPlugIn plugin = new GraphicLoaderPlugIn();
		loader = new InfoLayerGraphicLoader();
		plugin.setGraphicLoader(loader);
		this.setPlugIn(plugin);
	}

	/**
	 * Singleton Factory method. This method provides access to the sole
	 * active instance of the InfoLayer. All components connected to
	 * the InfoLayer plug-in will manipulate the same instance.
	 */
	public static InfoLayer getInstance() {
		if (handle == null)
			handle = new InfoLayer();
		return handle;
	}

	/**
	 * Static method to provide a convenient way to force the
	 * info layer graphics to be rebuilt.
	 */
	public static void forceRedraw() {
		// Builds the layer first if no instance exists yet.
		InfoLayer.getInstance().loader.manageGraphics();
	}

	/**
     *   The graphic loader to draw the home icon, intensity scale,
     *   disclaimer and logo
     */
	private class InfoLayerGraphicLoader extends AbstractGraphicLoader
	{

		@Override
		public void manageGraphics() {

			// A new list is built on every call and replaces the receiver's previous one.
			OMGraphicList graphicList = new OMGraphicList();

			float homeLatitude = (float) EEWProperties.getUserLatitude();
			float homeLongitude = (float) EEWProperties.getUserLongitude();
			int mapHeight = getProjection().getHeight();
			int mapWidth = getProjection().getWidth();
			int border = 5;

			// IMAGE FOR  HOME LOCATION
			String iconFile = "data/images/home-ico.png";
			String extraTooltip = "";

			try {
				// Each image is loaded in its own try, so one failure skips only that image.
				File resolvedIconFileName =	new File(FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, iconFile));
				BufferedImage iconImage = ImageIO.read(resolvedIconFileName);
				// Negative half-size offsets centre the icon on the home location.
				int offsetX = iconImage.getWidth()/2;
				int offsetY = iconImage.getHeight()/2;
				graphicList.add (new OMRaster(homeLatitude, homeLongitude,
								-offsetX, -offsetY,
								iconImage));
			} catch (Exception ie) {
				System.out.println("WARNING: Unable to display home icon. " + ie.toString());
			}

			// COMPUTE A REASONABLE SIZE FOR IMAGES
			int scaleWidth = Math.min(mapWidth, (int)((double)mapHeight*1.75d));

			// IMAGE FOR INTENSITY SCALE
			try {
				// Sized to 50% of scaleWidth with a 300 px minimum and no padding, e.g. 525 px for
				// a scaleWidth of 1050.
				BufferedImage iconImage = ImageUtilities.
						loadAndResizeImage("data/images/intensity-scale.png",
								scaleWidth, 50, 300, 0);
				int offsetX = border;
				// Placed in the bottom-left corner, inset by the 5 px border.
				int offsetY = mapHeight-border-iconImage.getHeight();
				graphicList.add (new OMRaster( offsetX, offsetY, iconImage) );
			} catch (Exception ie) {
				System.out.println("WARNING: Unable to display intensity scale. " + ie.toString());
			}

			// IMAGE FOR  DISCLAIMER TEXT
			int express_y = 0;  // GUARANTEE 0 WHEN EXCEPTION HAPPENS

			try {
				BufferedImage iconImage = ImageUtilities.
						loadAndResizeImage("data/images/disclaimer.png",
								scaleWidth, 30, 200, 1);
				int offsetX = mapWidth-border-iconImage.getWidth();
				int offsetY = mapHeight-border-iconImage.getHeight();
				graphicList.add (new OMRaster(offsetX, offsetY, iconImage));
				express_y = iconImage.getHeight();
			} catch (Exception ie) {
				System.out.println("WARNING: Unable to display Disclaimer text." + ie.toString());
			}

			// IMAGE FOR ShakeAlert LOGO
			try {
					BufferedImage iconImage = ImageUtilities.
									loadAndResizeImage("data/images/shakealert.png",
											scaleWidth, 12, 90, 1);
					int offsetX = mapWidth-border-iconImage.getWidth();
					// The logo sits 2 px above the disclaimer. If the disclaimer failed, express_y
					// stays 0 and the logo drops to the bottom-right corner.
					int offsetY = mapHeight-border-iconImage.getHeight()-express_y-2;
					graphicList.add (new OMRaster(offsetX, offsetY, iconImage));
			} catch (Exception ie) {
				System.out.println("WARNING: Unable to display ShakeAlert logo." + ie.toString());
			}

			OMGraphicHandler omgrh = this.getReceiver();
			if (omgrh != null) {
				omgrh.setList(graphicList);
			}
		}

	}

}
