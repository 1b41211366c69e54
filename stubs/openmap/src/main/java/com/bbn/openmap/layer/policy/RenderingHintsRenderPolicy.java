// Stand-in for OpenMap's com.bbn.openmap.layer.policy.RenderingHintsRenderPolicy: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.policy;

import java.awt.RenderingHints;

/** Holds the rendering hints (antialiasing, quality ...) the map is painted with. */
public class RenderingHintsRenderPolicy {

    private RenderingHints renderingHints;

    /**
     * Only stored here; OpenMap's policy sets these hints on the Graphics it paints the map with.
     */
    public void setRenderingHints(RenderingHints rh) {
        renderingHints = rh;
    }

    public RenderingHints getRenderingHints() {
        return renderingHints;
    }
}
