/*
 * Builds the OpenMap layer pane for one layer and ties it to the layers panel that shows it. The
 * constructor hands mouse events on the pane's parts to the panel's menu popper.
 * showLayerInspector creates one property inspector for the pane and pushes edited properties back
 * into the layer. cleanup closes that inspector, but only once it has been shown.
 */
package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.gui.LayerPane;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.ButtonGroup;

/**
 * Class IstiLayerPane is the pane for one layer in the IstiLayersPanel.
 * The layers panel's menu popper is installed on the pane's components
 * (right-click menu, double-click inspector), and the layer's properties
 * can be edited in an OMPropertyInspector.
 */
public class IstiLayerPane extends LayerPane
{
  /** The layers panel showing this pane. */
  private final IstiLayersPanel layersPanel;
  /** Property inspector for the layer (created when first shown). */
  private OMPropertyInspector inspectorObj = null;

  /**
   * Creates a pane for the given layer.
   * @param layer the layer.
   * @param layerHandler the layer handler holding the layer.
   * @param bg the button group of the panes (one selected pane).
   * @param layersPanel the layers panel showing this pane.
   */
  public IstiLayerPane(Layer layer, LayerHandler layerHandler, ButtonGroup bg,
                       IstiLayersPanel layersPanel)
  {
    // The superclass constructor builds the pane's child components, so getComponents below sees
    // them.
    super(layer, layerHandler, bg);
    this.layersPanel = layersPanel;
    // With no panel or no menu popper, no listeners are added and the pane still works without the
    // right-click menu.
    if (layersPanel != null && layersPanel.layerMenuPopper != null)
    {  //mouse events on the pane's components go to the menu popper
      final Component[] comps = getComponents();
      for (int i = 0; i < comps.length; i++)
      {
        comps[i].addMouseListener(layersPanel.layerMenuPopper);
      }
    }
  }

  /**
   * Shows the property inspector for the layer; changed properties are
   * given to the layer.
   */
  public void showLayerInspector()
  {
    // The inspector is built once and then reused, so its listener is added only once, however
    // often the dialog is shown.
    if (inspectorObj == null)
    {
      inspectorObj = new OMPropertyInspector(layer);
      inspectorObj.addPropertyChangeListener(new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          // Every change event reads the full property set back from the inspector, not just the
          // changed item; a result that is not a Properties object is ignored.
          final Object obj = inspectorObj.getProperties();
          if (obj instanceof Properties)
          {
            // The layer's own prefix is passed so that the keys match the way the layer reads its
            // properties; the repaint shows the change at once.
            layer.setProperties(layer.getPropertyPrefix(), (Properties)obj);
            layer.repaint();
          }
        }
      });
    }
    inspectorObj.showDialog(layersPanel, layer.getName(),
                            "Edit " + layer.getName() + " Layer", false);
  }

  /** Closes the inspector when the pane leaves the panel. */
  public void cleanup()
  {
    // Nothing to close if the inspector was never shown.
    if (inspectorObj != null)
    {
      inspectorObj.closeDialog(false);
    }
  }
}
