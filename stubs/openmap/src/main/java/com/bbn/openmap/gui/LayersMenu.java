// Stand-in for OpenMap's com.bbn.openmap.gui.LayersMenu: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * A "Layers" menu: one check box item per layer of the LayerHandler (text = layer name) that
 * shows or hides it, then a separator, "Edit Layers..." (opens the LayersPanel) and
 * "Add Layer..." (shows the LayerAddPanel) when set up. It follows the handler's changes.
 */
public class LayersMenu extends JMenu implements LayerListener {

    private static final long serialVersionUID = 1L;

    private LayerHandler layerHandler;
    private JMenuItem edit;
    private JMenuItem addItem;
    private Layer[] layers = new Layer[0];

    public LayersMenu() {
        super("Layers");
    }

    public void setLayerHandler(LayerHandler lh) {
        if (layerHandler != null) {
            layerHandler.removeLayerListener(this);
        }
        layerHandler = lh;
        if (lh != null) {
            lh.addLayerListener(this);
        }
    }

    public LayerHandler getLayerHandler() {
        return layerHandler;
    }

    /** Adds the "Edit Layers..." item, which runs the panel's action listener. */
    public void setupEditLayersButton(LayersPanel panel) {
        edit = new JMenuItem("Edit Layers...");
        edit.addActionListener(panel.getActionListener());
        rebuild();
    }

    /** Adds the "Add Layer..." item, which shows the panel. */
    public void setupLayerAddButton(LayerAddPanel panel) {
        addItem = new JMenuItem("Add Layer...");
        addItem.addActionListener(e -> panel.showPanel());
        rebuild();
    }

    public JMenuItem getEdit() {
        return edit;
    }

    public JMenuItem getAdd() {
        return addItem;
    }

    /** Rebuilds the items on every LayerEvent.ALL. */
    public void setLayers(LayerEvent evt) {
        if (evt.getType() == LayerEvent.ALL) {
            layers = evt.getLayers();
            if (SwingUtilities.isEventDispatchThread()) {
                rebuild();
            } else {
                SwingUtilities.invokeLater(this::rebuild);
            }
        }
    }

    private void rebuild() {
        removeAll();
        for (final Layer layer : layers) {
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(layer.getName(), layer.isVisible());
            item.addActionListener(e -> {
                if (layerHandler != null) {
                    layerHandler.turnLayerOn(item.isSelected(), layer);
                } else {
                    layer.setVisible(item.isSelected());
                }
            });
            add(item);
        }
        if (edit != null || addItem != null) {
            addSeparator();
        }
        if (edit != null) {
            add(edit);
        }
        if (addItem != null) {
            add(addItem);
        }
    }
}
