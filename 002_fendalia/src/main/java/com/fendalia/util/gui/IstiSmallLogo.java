/*
 * Draws a 16x16 ARGB image in memory once, when the class is first loaded. Its PNG encoding is
 * kept in a public byte array for callers that need the logo's bytes.
 */
package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Data for a small logo image.
 */
public class IstiSmallLogo
{
    /** Bytes of the logo image (a 16x16 PNG). */
    public static final byte[] dataArray = createData();

    /**
     * Creates the bytes of the logo image: a blue disk with a white ring.
     * @return the PNG bytes.
     */
    private static byte[] createData()
    {
        final int size = 16;
        final BufferedImage imgObj =
                           new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = imgObj.createGraphics();
        // Antialiasing softens the edges of the disk and ring, which are only a few pixels across
        // at this size.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                             RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0,70,160));
        // The disk spans pixels 0 to 15; the ring below starts at 4 and is 16-9=7 wide, reaching
        // 11, so both share the centre 7.5.
        g.fillOval(0,0,size-1,size-1);
        g.setColor(Color.white);
        g.drawOval(4,4,size-9,size-9);
        g.dispose();
        final ByteArrayOutputStream outStm = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(imgObj,"png",outStm);
        }
        catch(IOException ex)
        {   //not expected for an in-memory stream
        }
        return outStm.toByteArray();
    }
}
