// Stand-in for OpenMap's com.bbn.openmap.gui.LayerPane: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One row of the Layers panel: a check box that shows or hides the layer and a selectable
 * button with the layer's name (one pane of the panel is the selected one).
 */
public class LayerPane extends JPanel {

    private static final long serialVersionUID = 1L;

    protected final Layer layer;
    protected final LayerHandler layerHandler;
    protected final JCheckBox onOffButton;
    protected final JRadioButton selectButton;

    public LayerPane(Layer layer, LayerHandler layerHandler, ButtonGroup bg) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        this.layer = layer;
        this.layerHandler = layerHandler;
        onOffButton = new JCheckBox("", layer.isVisible());
        onOffButton.setToolTipText("Show or hide the layer");
        onOffButton.setOpaque(false);
        onOffButton.addActionListener(e -> {
            if (layerHandler != null) {
                layerHandler.turnLayerOn(onOffButton.isSelected(), layer);
            } else {
                layer.setVisible(onOffButton.isSelected());
            }
        });
        selectButton = new JRadioButton(layer.getName());
        selectButton.setOpaque(false);
        if (bg != null) {
            bg.add(selectButton);
        }
        add(onOffButton);
        add(selectButton);
    }

    public Layer getLayer() {
        return layer;
    }

    public boolean isSelected() {
        return selectButton.isSelected();
    }

    public void setSelected(boolean selected) {
        selectButton.setSelected(selected);
    }

    /** Called when the pane leaves the panel. */
    public void cleanup() {
    }
}
