// Stand-in for OpenMap's com.bbn.openmap.BufferedMapBean: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

/** The MapBean that BasicMapPanel uses; Swing's own double buffering does the buffering here. */
public class BufferedMapBean extends MapBean {

    private static final long serialVersionUID = 1L;

    public BufferedMapBean() {
        super();
    }
}
