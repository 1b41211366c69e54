// Stand-in for OpenMap's com.bbn.openmap.gui.LayersPanel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Lists the LayerHandler's layers (top first) with an on/off check box each. Its action
 * listener opens the list in a "Layers" window.
 */
public class LayersPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private LayerHandler layerHandler;
    private final Box layerBox = Box.createVerticalBox();
    private JFrame layersWindow;
    private ActionListener actionListener;

    public LayersPanel() {
        super(new BorderLayout());
        layerBox.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(new JScrollPane(layerBox), BorderLayout.CENTER);
    }

    public void setLayerHandler(LayerHandler lh) {
        layerHandler = lh;
    }

    public LayerHandler getLayerHandler() {
        return layerHandler;
    }

    /** Rebuilds the list of check boxes for the layers. */
    public void createPanel(Layer[] layers) {
        layerBox.removeAll();
        if (layers != null) {
            for (final Layer layer : layers) {
                final JCheckBox cb = new JCheckBox(layer.getName(), layer.isVisible());
                cb.addActionListener(e -> layer.setVisible(cb.isSelected()));
                layerBox.add(cb);
            }
        }
        layerBox.revalidate();
        layerBox.repaint();
    }

    /** An action listener that shows the "Layers" window, refreshed from the LayerHandler. */
    public ActionListener getActionListener() {
        if (actionListener == null) {
            actionListener = e -> {
                createPanel(layerHandler == null ? null : layerHandler.getLayers());
                if (layersWindow == null) {
                    layersWindow = new JFrame("Layers");
                    layersWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                    layersWindow.getContentPane().add(this, BorderLayout.CENTER);
                    layersWindow.pack();
                    Object src = e.getSource();
                    layersWindow.setLocationRelativeTo(src instanceof Component
                            ? SwingUtilities.getWindowAncestor((Component) src) : null);
                } else {
                    layersWindow.pack();
                }
                layersWindow.setVisible(true);
                layersWindow.toFront();
            };
        }
        return actionListener;
    }
}
