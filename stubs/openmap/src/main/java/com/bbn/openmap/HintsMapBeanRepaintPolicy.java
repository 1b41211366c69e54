// Stand-in for OpenMap's com.bbn.openmap.HintsMapBeanRepaintPolicy: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import com.bbn.openmap.layer.policy.RenderingHintsRenderPolicy;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** Makes the MapBean paint with the rendering hints of a RenderingHintsRenderPolicy. */
public class HintsMapBeanRepaintPolicy {

    private MapBean map;
    private RenderingHintsRenderPolicy hints;

    public void setMap(MapBean map) {
        this.map = map;
    }

    public void setHints(RenderingHintsRenderPolicy hints) {
        this.hints = hints;
        if (map != null) {
            map.repaint();
        }
    }

    public RenderingHintsRenderPolicy getHints() {
        return hints;
    }

    /** Applies the hints (if any) to the graphics the map paints with. */
    public void setRenderingHints(Graphics g) {
        RenderingHints rh = hints == null ? null : hints.getRenderingHints();
        if (rh != null && g instanceof Graphics2D) {
            ((Graphics2D) g).addRenderingHints(rh);
        }
    }
}
