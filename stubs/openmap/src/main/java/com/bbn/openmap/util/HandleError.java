// Stand-in for OpenMap's com.bbn.openmap.util.HandleError: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util;

/** Reports an exception on stderr. */
public class HandleError {

    public HandleError(Exception e) {
        System.err.println("Error: " + e);
    }
}
