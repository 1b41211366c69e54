// Stand-in for OpenMap's com.bbn.openmap.io.BinaryBufferedFile: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/** A file read at any position. */
public class BinaryBufferedFile {

    private final RandomAccessFile file;

    public BinaryBufferedFile(String name) throws IOException {
        // Opens only a local file path, while OpenMap's BinaryBufferedFile can also find
        // class-path resources and URLs.
        file = new RandomAccessFile(name, "r");
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    /** Reads up to len bytes; the number read, or -1 at the end. */
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public long length() throws IOException {
        return file.length();
    }

    public void close() throws IOException {
        file.close();
    }
}
