package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.gui.LayerAddPanel;
import com.bbn.openmap.gui.LayersPanel;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiPopupMenu;
import com.fendalia.util.menu.IstiMenuPopper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Class IstiLayersPanel implements the LayersPanel function for
 * displaying and controlling the Layers that are available to the map
 * in an OpenMap application.
 */
public class IstiLayersPanel extends LayersPanel
{
  /** Bounds for layers panel window. */
  public static final Rectangle panelBounds =
      new Rectangle(2,2,375,615);

  /** A panel for buttons that run at the bottom. */
  protected final JPanel bottomPanel;

  /** Defaults menu button. */
  protected final JButton defaultsButton;

  /** Close menu button. */
  protected final JButton closeButton;

  /** Layer popup menu. */
  protected IstiPopupMenu layerPopupMenu;

  /** Layer menu popper. */
  protected IstiMenuPopper layerMenuPopper;

  /**
   * Create the Layers panel with the layer buttons on the left and the
   * "Defaults" and "Close" buttons at the bottom.
   */
  public IstiLayersPanel()
  {
    // Builds the layer panes in the centre, the layer buttons on the west edge and Defaults and
    // Close along the bottom.
    setBorder(BorderFactory.createEmptyBorder(2,3,2,10));
    bottomPanel = new JPanel();

    defaultsButton = new JButton("Defaults");
    defaultsButton.setToolTipText("Restore defaults for all layers");
    defaultsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        if (IstiDialogPopup.showOptionDialog(IstiLayersPanel.this,
              "This will remove all layer changes and restore the defaults. Are you sure?",
              "Confirm Defaults Restore", JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
        {
          // Runs only after a Yes answer; No, or closing the dialog, leaves every layer unchanged.
          layerHandler.setLayers(null);
        }
      }
    });

    closeButton = new JButton("Close");
    closeButton.setToolTipText("Close the Layers panel");
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // Either window may be null, so both are hidden and whichever one hosts this panel closes.
        if (layersWindow != null)
        {
          layersWindow.setVisible(false);
        }
        if (layersWindowFrame != null)
        {
          layersWindowFrame.setVisible(false);
        }
      }
    });

    bottomPanel.add(defaultsButton);
    bottomPanel.add(closeButton);

    // Either way buttonPanel ends up added once, at WEST; removing it first takes it out of its
    // earlier position in this panel.
    if (buttonPanel != null)
    {
      // button panel was already created, just remove it
      remove(buttonPanel);
    }
    else
    {
      buttonPanel = createButtonPanel();
    }

    setLayout(new BorderLayout());
    add(buttonPanel, BorderLayout.WEST);
    add(bottomPanel, BorderLayout.SOUTH);
  }

  /**
   * Create the panel that will hold the layer add/up/down/remove buttons.
   * @return a JPanel to put these buttons on.
   */
  protected final JPanel createButtonPanel()
  {
    // Every JButton on the panel gets a matching popup menu item with the same action command;
    // components that are not buttons get no item.
    JPanel bp = super.createButtonPanel();

    Component comps[] = bp.getComponents();
    for (int i = 0; i < comps.length; i++)
    {
      if (comps[i] instanceof JButton)
      {
        createLayerMenuItem((JButton)comps[i]);
      }
    }

    return bp;
  }

  protected void createLayerMenu()
  {
    layerPopupMenu = new IstiPopupMenu();
    // Right-click opens the layer menu and a double-click opens the layer inspector. Events on a
    // component whose parent is not an IstiLayerPane are ignored.
    layerMenuPopper = new IstiMenuPopper(layerPopupMenu)
    {
      protected void processMouseEvent(MouseEvent e)
      {
        // The popup trigger is tested first, so a press that is also a trigger never reaches the
        // double-click branch.
        if (e.isPopupTrigger())
        {
          Component comp = e.getComponent().getParent();

          if (!(comp instanceof IstiLayerPane))
          {
            return;
          }
          IstiLayerPane pane = (IstiLayerPane)comp;

          // Sets the layer pane selected
          pane.setSelected(true);

          // show the menu while the layer pane is selected
          layerPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
        else if (e.getID() == MouseEvent.MOUSE_PRESSED &&
                 e.getClickCount() >= 2)
        {
          // Click counts of 2 or more, counted on the press, all open the inspector.
          Component comp = e.getComponent().getParent();
          if (!(comp instanceof IstiLayerPane))
          {
            return;
          }
          IstiLayerPane pane = (IstiLayerPane)comp;
          pane.showLayerInspector();
        }

      }
    };
  }

  public void setLayerAddPanel(LayerAddPanel lap)
  {
    super.setLayerAddPanel(lap);
    // add may still be null after the superclass call; only an existing add button gets a menu
    // item.
    if (add != null)
    {
      createLayerMenuItem(add);
    }
  }

  protected void createLayerMenuItem(JButton button)
  {
    // The button must have a tooltip, because a null tooltip makes indexOf throw. The first
    // "selected " is cut out, so a tip such as "Remove selected layer" becomes the menu label
    // "Remove layer".
    String text = button.getToolTipText();

    String skipText = "selected ";
    int skipIndex = text.indexOf(skipText);
    if (skipIndex >= 0)
    {
      text = text.substring(0, skipIndex) + text.substring(skipIndex + skipText.length(), text.length());
    }
    JMenuItem mi = new JMenuItem(text, button.getIcon());
    mi.setActionCommand(button.getActionCommand());
    // Menu items report to this panel's actionPerformed, so removal from the menu gets the same
    // confirmation as the button.
    mi.addActionListener(this);
    // The menu is created by the first item added, whether that item comes from the button panel
    // or from the add button.
    if (layerPopupMenu == null)
    {
      createLayerMenu();
    }
    layerPopupMenu.add(mi);
  }

  /**
   * Set the layers that are associated with this LayersPanel.
   * Regenerates all layer controls in the palette.
   *
   * @param inLayers the layer array that reflects current
   * layer state, or new state as defined by the user.
   */
  public void createPanel(Layer[] inLayers)
  {
    // The scroll pane and all panes are rebuilt on every call.
    if (scrollPane != null)
    {
      remove(scrollPane);
    }

    // A null array gives an empty panel.
    Layer[] layers = inLayers;

    if (layers == null)
    {
      layers = new Layer[0];
    }

    if (panesPanel == null)
    {
      panesPanel = new JPanel();
      panesPanel.setBackground(Color.white);

      // Try a BoxLayout for a one-column vertical
      panesPanel.setLayout(new BoxLayout(panesPanel, BoxLayout.Y_AXIS));

      panesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      panesPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
    }
    else
    {
      ((BoxLayout) panesPanel.getLayout()).invalidateLayout(panesPanel);
      // A reused panesPanel is emptied and its layout reset, so new panes do not follow the old
      // ones.
      panesPanel.removeAll();
    }

    // Old panes go to deletePanes before new ones replace them through setPanes.
    deletePanes(getPanes());

    // A new group shared by every new pane; it becomes bg only after all panes exist.
    ButtonGroup tmpbg = new ButtonGroup();
    IstiLayerPane[] panes = new IstiLayerPane[layers.length];
    for (int i = 0; i < layers.length; i++)
    {
      if (layers[i] != null)
      {
        panes[i] = new IstiLayerPane(layers[i], layerHandler, tmpbg, this);
        // A null background makes the pane show its parent's white background.
        panes[i].setBackground(null);

        panesPanel.add(panes[i]);
      }
    }

    // A null entry in layers leaves a null slot at the same index in panes.
    setPanes(panes);
    bg = tmpbg;

    if (scrollPane != null)
    {
      remove(scrollPane);
      scrollPane.removeAll();
      scrollPane = null;
    }

    scrollPane = new JScrollPane(panesPanel,
                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    add(scrollPane, BorderLayout.CENTER);
    revalidate();
    FocusUtils.disableFocusComponents(this, closeButton);
  }

  public ActionListener getActionListener()
  {
    // Only the first call, while actionListener is still null, sets the window bounds and returns
    // a listener that also shows the panel. Later calls return the superclass listener unwrapped.
    if (actionListener == null)
    {
      // Ask our super for the default...
      final ActionListener al = super.getActionListener();
      // panelBounds puts the window at (2,2), 375 pixels wide and 615 high.
      if (layersWindow != null)
      {
        layersWindow.setBounds(panelBounds);
      }
      if (layersWindowFrame != null)
      {
        layersWindowFrame.setBounds(panelBounds);
      }
      return new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            al.actionPerformed(evt);
            showPanel();
        }
      };
    }
    else
    {
      return super.getActionListener();
    }
  }

  /** Show the Layers panel. **/
  private void showPanel()
  {
    // Deferred to the event-dispatch thread, so it runs after the current event, including the
    // wrapped listener's work, finishes. Any window still null at that point stays hidden.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (layersWindow != null)
        {
          layersWindow.setVisible(true);
        }
        if (layersWindowFrame != null)
        {
          layersWindowFrame.setVisible(true);
        }
      }
    });
  }

  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();

    // The action command must not be null. Only removal asks for confirmation; any answer other
    // than Yes drops the command without passing it to the superclass.
    if (command.equals("LayerRemoveCmd") &&
        IstiDialogPopup.showOptionDialog(this,
            "This will remove the selected layer. Are you sure?",
            "Remove selected layer", JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
    {
      return;
    }

    super.actionPerformed(e);
  }

}
