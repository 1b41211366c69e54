import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This class provides utility methods to load and resize image files
 * for use in Java applications. The load method preserves the aspect
 * ratio of the image being resized, and the resize method can
 * apply a background border around the scaled image.
 *
 */
public class ImageUtilities {

	/**
	 * This utility method re-sizes an image to fit a box, leaving
	 * the requested padding around the scaled image.
	 * @param image - Java BufferedImage to be resized
	 * @param boxWidth - width of area to contain the resized image
	 * @param boxHeight - height of area to contain the resized image
	 * @param padding - width of space around the scaled image
	 * @param bgColor - color of background used around scaled image
	 * @return BufferedImage with new size and background.
	 */
	public static BufferedImage resizeImage(BufferedImage image,
								int boxWidth, int boxHeight,
								int padding, Color bgColor)
	{
		// Scale the image to fit within the size box
		Image img = image.getScaledInstance(
				boxWidth-(padding*2),
				boxHeight-(padding*2),
				Image.SCALE_SMOOTH);

		// Create a new image with the specified background color
		// and the scaled image placed with the requested padding
		BufferedImage newimg = new BufferedImage(
				boxWidth, boxHeight,
				BufferedImage.TYPE_INT_ARGB);

		// Fill the new image with the specified background
		// and copy the scaled image into place on the background
		Graphics2D g2d = newimg.createGraphics();
		// The background is painted only with a colour and positive padding. Otherwise the
		// surrounding ARGB pixels stay transparent.
		if (bgColor != null && padding > 0) {
			g2d.setColor(bgColor);
			g2d.fillRect(0, 0, boxWidth, boxHeight);
		}

		// The image was scaled to the box minus padding on each side without keeping its aspect
		// ratio, e.g. a 100x40 box with padding 1 holds a 98x38 image. Drawing at (padding,
		// padding) leaves an even border.
		g2d.drawImage(img, padding, padding, null);
		g2d.dispose();

		return newimg;
	}

	/**
	 * This routine has the following functions:
	 * <ol>
	 * <li>find the icon image file for file name
	 * <li>resize the icon image to a percentage and preserve the original aspect ratio
	 * <li>constrain icon image to a minimum width
	 * <li>surround scaled image with a border of the given padding
	 * </ol>
	 * @param fileName - relative file reference to an image file
	 * @param fullWidth - full size width of the image source
	 * @param percentage - percentage of full ratio (0-100)
	 * @param minWidth - smallest width allowed for the resized image
	 * @param padding - width of the border around the scaled image
	 * @return BufferedImage suitable for loading into an OMRaster layer
	 * @throws IOException pass up exception thrown for missing images
	 */
	public static BufferedImage
	loadAndResizeImage(String fileName, int fullWidth, int percentage, int minWidth, int padding) throws IOException
	{
		// ImageIO.read returns null when no reader handles the file, which then throws at
		// getHeight.
		File resolvedIconFileName =	new File(FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, fileName));
		BufferedImage iconImage = ImageIO.read(resolvedIconFileName);
		// Integer arithmetic multiplies before dividing. For example, 1000 px at 12% gives 120,
		// while 500 px at 12% gives 60, which is raised to a minWidth of 90.
		int iconwidth = fullWidth * percentage/100;
		iconwidth = iconwidth > minWidth ? iconwidth : minWidth;
		// The height keeps the source aspect ratio, e.g. a 400x100 source at width 120 gives 30.
		// The padding comes out of this box.
		int iconheight = iconwidth * iconImage.getHeight()/iconImage.getWidth();
		return ImageUtilities.resizeImage(iconImage, iconwidth, iconheight, padding, Color.black);
	}

} // ImageUtilities class
