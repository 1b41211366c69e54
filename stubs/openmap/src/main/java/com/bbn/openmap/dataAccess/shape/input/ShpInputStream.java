// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.input.ShpInputStream: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape.input;

import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPointList;
import com.bbn.openmap.dataAccess.shape.EsriPoly;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.dataAccess.shape.EsriPolylineList;
import com.bbn.openmap.dataAccess.shape.ShapeConstants;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMRect;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the geometry of a shape file (.shp): points (types 1, 8), polylines (3) and polygons
 * (5); x is the longitude, y the latitude. A record of another type (or a null shape) gets an
 * empty polyline so the graphics stay in step with the records.
 */
public class ShpInputStream implements ShapeConstants {

    private final InputStream in;

    public ShpInputStream(InputStream in) {
        this.in = in;
    }

    /** One graphic per record of the index, in file order, in a list of the file's shape type. */
    public EsriGraphicList getGeometry(int[][] index) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        int type = b.getInt(32);
        EsriGraphicList list;
        if (type == SHAPE_TYPE_POINT || type == SHAPE_TYPE_MULTIPOINT) {
            list = new EsriPointList();
        } else if (type == SHAPE_TYPE_POLYGON) {
            list = new EsriPolygonList();
        } else {
            list = new EsriPolylineList();
        }
        for (int i = 0; i < index[0].length; i++) {
            list.add(readRecord(b, index[0][i] + 8));
        }
        return list;
    }

    private static OMGraphic readRecord(ByteBuffer b, int pos) {
        int type = b.getInt(pos);
        if (type == SHAPE_TYPE_POINT) {
            return new OMRect((float) b.getDouble(pos + 12), (float) b.getDouble(pos + 4), -2, -2, 2, 2);
        }
        if (type == SHAPE_TYPE_POLYLINE || type == SHAPE_TYPE_POLYGON) {
            int numParts = b.getInt(pos + 36);
            int numPoints = b.getInt(pos + 40);
            int pts = pos + 44 + 4 * numParts;
            double[][] parts = new double[numParts][];
            for (int p = 0; p < numParts; p++) {
                int start = b.getInt(pos + 44 + 4 * p);
                int end = p + 1 < numParts ? b.getInt(pos + 44 + 4 * (p + 1)) : numPoints;
                double[] ll = new double[2 * (end - start)];
                for (int k = start; k < end; k++) {
                    ll[2 * (k - start)] = b.getDouble(pts + 16 * k + 8);
                    ll[2 * (k - start) + 1] = b.getDouble(pts + 16 * k);
                }
                parts[p] = ll;
            }
            return new EsriPoly(parts, type == SHAPE_TYPE_POLYGON);
        }
        if (type == SHAPE_TYPE_MULTIPOINT && b.getInt(pos + 36) > 0) {
            return new OMRect((float) b.getDouble(pos + 48), (float) b.getDouble(pos + 40), -2, -2, 2, 2);
        }
        return new EsriPoly(new double[0][], false);
    }
}
