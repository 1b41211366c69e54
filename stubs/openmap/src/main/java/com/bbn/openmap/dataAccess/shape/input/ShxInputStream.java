// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.input.ShxInputStream: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape.input;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads a shape index (.shx): a 100-byte header, then per record its offset and length (big-endian 16-bit words). */
public class ShxInputStream {

    private final InputStream in;

    public ShxInputStream(InputStream in) {
        this.in = in;
    }

    /** [0][i] = byte offset of record i in the .shp file, [1][i] = its content length in bytes. */
    public int[][] getIndex() throws IOException {
        DataInputStream d = new DataInputStream(in);
        d.readFully(new byte[100]);
        List<int[]> recs = new ArrayList<int[]>();
        while (true) {
            int off;
            try {
                off = d.readInt();
            } catch (EOFException e) {
                break;
            }
            recs.add(new int[] {off * 2, d.readInt() * 2});
        }
        int[][] index = new int[2][recs.size()];
        for (int i = 0; i < recs.size(); i++) {
            index[0][i] = recs.get(i)[0];
            index[1][i] = recs.get(i)[1];
        }
        return index;
    }
}
