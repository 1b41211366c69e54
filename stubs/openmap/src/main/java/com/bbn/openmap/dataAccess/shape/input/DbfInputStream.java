// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.input.DbfInputStream: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape.input;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a dBase table (.dbf) of a shape file at once: column names and rows. Numeric (N, F)
 * fields become Doubles (null when blank), others trimmed Strings; deleted rows are kept so rows
 * stay in step with the shapes.
 */
public class DbfInputStream {

    private final String[] columnNames;
    private final List<List<Object>> records = new ArrayList<List<Object>>();

    public DbfInputStream(InputStream in) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        int numRecords = b.getInt(4);
        int headerLength = b.getShort(8) & 0xFFFF;
        int recordLength = b.getShort(10) & 0xFFFF;
        List<String> names = new ArrayList<String>();
        List<int[]> fields = new ArrayList<int[]>();
        for (int pos = 32; pos + 32 <= headerLength && b.get(pos) != 0x0D; pos += 32) {
            int n = 0;
            while (n < 11 && b.get(pos + n) != 0) {
                n++;
            }
            names.add(new String(b.array(), pos, n, StandardCharsets.ISO_8859_1));
            fields.add(new int[] {b.get(pos + 11), b.get(pos + 16) & 0xFF});
        }
        columnNames = names.toArray(new String[0]);
        for (int r = 0; r < numRecords; r++) {
            int pos = headerLength + r * recordLength + 1;
            if (pos + recordLength - 1 > b.limit()) {
                break;
            }
            List<Object> row = new ArrayList<Object>();
            for (int[] f : fields) {
                String s = new String(b.array(), pos, f[1], StandardCharsets.ISO_8859_1).trim();
                pos += f[1];
                if (f[0] == 'N' || f[0] == 'F') {
                    row.add(number(s));
                } else {
                    row.add(s);
                }
            }
            records.add(row);
        }
    }

    private static Object number(String s) {
        try {
            return s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    public String[] getColumnNames() {
        return columnNames.clone();
    }

    public List<List<Object>> getRecords() {
        return records;
    }
}
