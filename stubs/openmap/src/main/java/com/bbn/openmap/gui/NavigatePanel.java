// Stand-in for OpenMap's com.bbn.openmap.gui.NavigatePanel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.PanEvent;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Pan arrows (N, E, S, W) and a centre button that goes back to the default centre. */
public class NavigatePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private MapBean map;
    private float defaultLat;
    private float defaultLon;

    public NavigatePanel() {
        super(new GridLayout(3, 3));
        // The corner cells stay empty panels in this stub, unlike OpenMap's NavigatePanel, which
        // puts diagonal pan buttons there.
        add(new JPanel());
        add(panButton("\u2191", "Pan north", 0f));
        add(new JPanel());
        add(panButton("\u2190", "Pan west", -90f));
        JButton center = new JButton("\u2022");
        center.setToolTipText("Center the map");
        center.addActionListener(e -> {
            if (map != null) {
                map.setCenter(defaultLat, defaultLon);
            }
        });
        add(center);
        add(panButton("\u2192", "Pan east", 90f));
        add(new JPanel());
        add(panButton("\u2193", "Pan south", 180f));
        add(new JPanel());
    }

    private JButton panButton(String text, String tip, final float azimuth) {
        JButton b = new JButton(text);
        b.setToolTipText(tip);
        b.setMargin(new java.awt.Insets(0, 2, 0, 2));
        b.addActionListener(e -> {
            if (map != null) {
                map.pan(new PanEvent(NavigatePanel.this, azimuth));
            }
        });
        return b;
    }

    public void setMapBean(MapBean map) {
        this.map = map;
    }

    public void setDefaultCenter(float lat, float lon) {
        defaultLat = lat;
        defaultLon = lon;
    }
}
