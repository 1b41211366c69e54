// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

/** Something that takes a list of graphics to show. */
public interface OMGraphicHandler {

    /**
     * Only setList and getList here; OpenMap's interface also declares filter methods.
     */
    void setList(OMGraphicList list);

    OMGraphicList getList();
}
