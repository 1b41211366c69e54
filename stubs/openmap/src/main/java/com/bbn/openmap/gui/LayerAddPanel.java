// Stand-in for OpenMap's com.bbn.openmap.gui.LayerAddPanel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.PropertyHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The base of a panel that adds new layers to a LayerHandler, shown in its own window. The
 * fields are for the subclass that builds the form: the layer type list, the name field, the
 * layer being made and the known layer classes.
 */
public class LayerAddPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    protected PropertyHandler propertyHandler;
    protected LayerHandler layerHandler;
    protected JFrame window;
    protected JComboBox list;
    protected JTextField prefixTextField;
    protected Object layer;
    protected Hashtable layerClasses;

    public LayerAddPanel(PropertyHandler p, LayerHandler l) {
        propertyHandler = p;
        layerHandler = l;
    }

    /** The panel lists no layers; subclasses may. */
    public void createPanel(Layer[] layers) {
    }

    /** Makes the window holding this panel. */
    public void createPanel() {
        window = new JFrame("Add Layer");
        window.getContentPane().add(this);
        window.pack();
    }

    public void showPanel() {
        if (window == null) {
            createPanel();
        }
        window.setVisible(true);
    }

    public void hidePanel() {
        if (window != null) {
            window.setVisible(false);
        }
    }

    /** Commands of the form; none in the base. */
    public void actionPerformed(ActionEvent e) {
    }
}
