// Stand-in for OpenMap's com.bbn.openmap.gui.LayersPanel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Lists the LayerHandler's layers (top first), a LayerPane each with an on/off check box; it
 * follows the handler's changes. createButtonPanel() makes buttons that move or remove the
 * selected layer (commands LayerTopCmd, LayerUpCmd, LayerDownCmd, LayerBottomCmd,
 * LayerRemoveCmd; LayerAddCmd shows the LayerAddPanel). getActionListener() gives a listener
 * that opens the panel in a "Layers" window (layersWindowFrame; layersWindow, a dialog, is not
 * used by this stand-in).
 */
public class LayersPanel extends JPanel implements ActionListener, LayerListener {

    private static final long serialVersionUID = 1L;

    protected LayerHandler layerHandler;
    protected JDialog layersWindow;
    protected JFrame layersWindowFrame;
    protected JPanel buttonPanel;
    protected JPanel panesPanel;
    protected JScrollPane scrollPane;
    protected ButtonGroup bg = new ButtonGroup();
    protected JButton add;
    protected ActionListener actionListener;
    protected LayerAddPanel layerAddPanel;
    private LayerPane[] panes = new LayerPane[0];

    public LayersPanel() {
        super(new BorderLayout());
    }

    /** Lists the handler's layers from now on. */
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

    /** Rebuilds the list on every LayerEvent.ALL. */
    public void setLayers(LayerEvent evt) {
        if (evt.getType() == LayerEvent.ALL) {
            final Layer[] layers = evt.getLayers();
            if (SwingUtilities.isEventDispatchThread()) {
                createPanel(layers);
            } else {
                SwingUtilities.invokeLater(() -> createPanel(layers));
            }
        }
    }

    /** Rebuilds the list of panes for the layers (top first). */
    public void createPanel(Layer[] layers) {
        if (panesPanel == null) {
            panesPanel = new JPanel();
            panesPanel.setLayout(new BoxLayout(panesPanel, BoxLayout.Y_AXIS));
            panesPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            scrollPane = new JScrollPane(panesPanel);
            add(scrollPane, BorderLayout.CENTER);
        }
        panesPanel.removeAll();
        deletePanes(getPanes());
        ButtonGroup group = new ButtonGroup();
        LayerPane[] newPanes = new LayerPane[layers == null ? 0 : layers.length];
        for (int i = 0; i < newPanes.length; i++) {
            newPanes[i] = new LayerPane(layers[i], layerHandler, group);
            newPanes[i].setAlignmentX(Component.LEFT_ALIGNMENT);
            panesPanel.add(newPanes[i]);
        }
        setPanes(newPanes);
        bg = group;
        panesPanel.revalidate();
        panesPanel.repaint();
    }

    public LayerPane[] getPanes() {
        return panes.clone();
    }

    public void setPanes(LayerPane[] panes) {
        this.panes = panes == null ? new LayerPane[0] : panes.clone();
    }

    /** Lets go of panes that leave the panel. */
    protected void deletePanes(LayerPane[] old) {
        if (old != null) {
            for (LayerPane p : old) {
                if (p != null) {
                    p.cleanup();
                }
            }
        }
    }

    /** The buttons that move and remove the selected layer. */
    protected JPanel createButtonPanel() {
        JPanel bp = new JPanel(new GridLayout(0, 1, 0, 2));
        bp.add(button("Top", "Move selected layer to top", "LayerTopCmd"));
        bp.add(button("Up", "Move selected layer up", "LayerUpCmd"));
        bp.add(button("Down", "Move selected layer down", "LayerDownCmd"));
        bp.add(button("Bottom", "Move selected layer to bottom", "LayerBottomCmd"));
        bp.add(button("Remove", "Remove selected layer", "LayerRemoveCmd"));
        return bp;
    }

    private JButton button(String text, String tip, String cmd) {
        JButton b = new JButton(text);
        b.setToolTipText(tip);
        b.setActionCommand(cmd);
        b.addActionListener(this);
        return b;
    }

    /** Adds an "Add" button (to the button panel, when there is one) that shows the panel. */
    public void setLayerAddPanel(LayerAddPanel lap) {
        layerAddPanel = lap;
        if (add == null && lap != null) {
            add = button("Add", "Add a layer", "LayerAddCmd");
            if (buttonPanel != null) {
                buttonPanel.add(add, 0);
            }
        }
    }

    /** A listener that shows the panel, refreshed from the LayerHandler, in the "Layers" window. */
    public ActionListener getActionListener() {
        if (actionListener == null) {
            layersWindowFrame = new JFrame("Layers");
            layersWindowFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            layersWindowFrame.getContentPane().add(this, BorderLayout.CENTER);
            actionListener = e -> {
                createPanel(layerHandler == null ? null : layerHandler.getLayers());
                if (layersWindowFrame.getWidth() == 0) {
                    layersWindowFrame.pack();
                    Object src = e.getSource();
                    layersWindowFrame.setLocationRelativeTo(src instanceof Component
                            ? SwingUtilities.getWindowAncestor((Component) src) : null);
                } else {
                    layersWindowFrame.validate();
                }
                layersWindowFrame.setVisible(true);
                layersWindowFrame.toFront();
            };
        }
        return actionListener;
    }

    /** Carries out the button commands on the selected layer. */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("LayerAddCmd".equals(cmd)) {
            if (layerAddPanel != null) {
                layerAddPanel.showPanel();
            }
            return;
        }
        Layer selected = null;
        for (LayerPane p : panes) {
            if (p != null && p.isSelected()) {
                selected = p.getLayer();
            }
        }
        if (selected == null || layerHandler == null) {
            return;
        }
        int index = Arrays.asList(layerHandler.getLayers()).indexOf(selected);
        if ("LayerRemoveCmd".equals(cmd)) {
            layerHandler.removeLayer(selected);
        } else if ("LayerTopCmd".equals(cmd)) {
            layerHandler.moveLayer(selected, 0);
        } else if ("LayerUpCmd".equals(cmd)) {
            layerHandler.moveLayer(selected, Math.max(0, index - 1));
        } else if ("LayerDownCmd".equals(cmd)) {
            layerHandler.moveLayer(selected, index + 1);
        } else if ("LayerBottomCmd".equals(cmd)) {
            layerHandler.moveLayer(selected, Integer.MAX_VALUE);
        }
    }
}
