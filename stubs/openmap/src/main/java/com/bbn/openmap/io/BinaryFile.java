// Stand-in for OpenMap's com.bbn.openmap.io.BinaryFile: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.io;

import java.io.File;

/** File helpers. */
public class BinaryFile {

    private BinaryFile() {
    }

    /** Whether the file, or else a class-path resource of that name, exists. */
    public static boolean exists(String name) {
        return name != null && (new File(name).exists() || BinaryFile.class.getClassLoader().getResource(name) != null);
    }
}
