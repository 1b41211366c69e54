// Stand-in for OpenMap's com.bbn.openmap.layer.shape.SpatialIndex: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.shape;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The spatial index (.ssx) of a shape file: the 100-byte header of the .shp, then per record
 * 40 bytes: its offset and content length (big-endian ints, in 16-bit words) and its bounding
 * box xmin, ymin, xmax, ymax (little-endian doubles).
 */
public class SpatialIndex {

    private SpatialIndex() {
    }

    /** The little-endian double at the offset. */
    public static double readLEDouble(byte[] b, int off) {
        return ByteBuffer.wrap(b, off, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    /** The .ssx name of a .shp file name. */
    public static String ssxFileName(String shpFile) {
        int dot = shpFile.lastIndexOf('.');
        return (dot > shpFile.lastIndexOf('/') ? shpFile.substring(0, dot) : shpFile) + ".ssx";
    }

    /** Byte offsets [0][i] and content lengths [1][i] of the records of .shp bytes. */
    public static int[][] recordIndex(byte[] shp) {
        ByteBuffer b = ByteBuffer.wrap(shp);
        List<int[]> recs = new ArrayList<int[]>();
        for (int pos = 100; pos + 8 <= shp.length; ) {
            int len = b.getInt(pos + 4) * 2;
            recs.add(new int[] {pos, len});
            pos += 8 + len;
        }
        int[][] index = new int[2][recs.size()];
        for (int i = 0; i < recs.size(); i++) {
            index[0][i] = recs.get(i)[0];
            index[1][i] = recs.get(i)[1];
        }
        return index;
    }

    /** Writes the spatial index of the shape file beside it (same name, ".ssx"). */
    public static void locateAndSetShapeData(String shpFile) {
        try {
            byte[] shp = Files.readAllBytes(Paths.get(shpFile));
            int[][] index = recordIndex(shp);
            ByteBuffer in = ByteBuffer.wrap(shp).order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer out = ByteBuffer.allocate(100 + 40 * index[0].length);
            out.put(shp, 0, 100);
            for (int i = 0; i < index[0].length; i++) {
                int pos = index[0][i];
                out.order(ByteOrder.BIG_ENDIAN).putInt(pos / 2).putInt(index[1][i] / 2);
                out.order(ByteOrder.LITTLE_ENDIAN);
                int type = index[1][i] >= 4 ? in.getInt(pos + 8) : 0;
                if (type == 1) {
                    double x = in.getDouble(pos + 12), y = in.getDouble(pos + 20);
                    out.putDouble(x).putDouble(y).putDouble(x).putDouble(y);
                } else if (type != 0) {
                    for (int k = 0; k < 4; k++) {
                        out.putDouble(in.getDouble(pos + 12 + 8 * k));
                    }
                } else {
                    out.putDouble(0).putDouble(0).putDouble(0).putDouble(0);
                }
            }
            Files.write(Paths.get(ssxFileName(shpFile)), out.array());
        } catch (IOException | RuntimeException e) {
            System.err.println("SpatialIndex: cannot index " + shpFile + ": " + e);
        }
    }
}
