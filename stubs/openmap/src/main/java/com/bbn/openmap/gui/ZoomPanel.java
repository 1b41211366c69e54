// Stand-in for OpenMap's com.bbn.openmap.gui.ZoomPanel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ZoomEvent;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Zoom-in and zoom-out buttons: relative zooms by the set factors (0.5 and 2 at first). */
public class ZoomPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private MapBean map;
    private float zoomInFactor = 0.5f;
    private float zoomOutFactor = 2.0f;

    public ZoomPanel() {
        super(new GridLayout(2, 1));
        JButton in = new JButton("+");
        in.setToolTipText("Zoom in");
        in.addActionListener(e -> zoom(zoomInFactor));
        JButton out = new JButton("\u2212");
        out.setToolTipText("Zoom out");
        out.addActionListener(e -> zoom(zoomOutFactor));
        add(in);
        add(out);
    }

    private void zoom(float factor) {
        if (map != null) {
            map.zoom(new ZoomEvent(this, ZoomEvent.RELATIVE, factor));
        }
    }

    public void setMapBean(MapBean map) {
        this.map = map;
    }

    public void setZoomInFactor(float f) {
        zoomInFactor = f;
    }

    public void setZoomOutFactor(float f) {
        zoomOutFactor = f;
    }
}
