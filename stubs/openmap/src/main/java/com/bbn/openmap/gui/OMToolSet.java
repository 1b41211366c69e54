// Stand-in for OpenMap's com.bbn.openmap.gui.OMToolSet: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;

import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The pan and zoom tools for a MapBean; a scale read-out too unless the property "addScale"
 * is "false".
 */
public class OMToolSet extends JPanel {

    private static final long serialVersionUID = 1L;

    private final NavigatePanel navigatePanel = new NavigatePanel();
    private final ZoomPanel zoomPanel = new ZoomPanel();
    private final JLabel scaleLabel = new JLabel();

    public OMToolSet() {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        add(navigatePanel);
        add(zoomPanel);
        add(scaleLabel);
    }

    public void setProperties(Properties props) {
        scaleLabel.setVisible(!"false".equalsIgnoreCase(props.getProperty("addScale", "true").trim()));
    }

    /** Connects the tools to the map. */
    public void setupListeners(MapBean map) {
        navigatePanel.setMapBean(map);
        zoomPanel.setMapBean(map);
        map.addProjectionListener(e -> scaleLabel.setText("1:" + Math.round(map.getScale())));
    }

    public NavigatePanel getNavigatePanel() {
        return navigatePanel;
    }

    public ZoomPanel getZoomPanel() {
        return zoomPanel;
    }
}
