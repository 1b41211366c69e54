package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.gui.HandJButton;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class ProductButtonsPanel creates a vertical panel of buttons
 * that display event product information.
 */
public class ProductButtonsPanel extends JPanel
{
  /** Flag for using a border on click buttons. */
  protected final boolean useBorderOnClickButtonsFlag = true;
  /** Flag for using a background color on click buttons. */
  protected final boolean useBackGroundColorOnClickButtonsFlag = false;

  /** ShakeMap button used to handle ShakeMap selections. */
  protected final ShakeMapButton shakeMapButtonObj;

  /** Text for button that shows nothing (button is hidden). */
  public static final String NONE_BUTTON_TEXT = "<none>";

  /** Text for button that provides event-information panel. */
  public static final String INFO_BUTTON_TEXT = "Info";

  /** Text for button that provides event-products panel. */
  public static final String PRODUCTS_BUTTON_TEXT = "Products";

  /** Text for button that provides ShakeMap product.*/
  public static final String SHAKEMAP_BUTTON_TEXT = "ShakeMap";

  /** Text for button that provides Tsunami product.*/
  public static final String TSUNAMI_BUTTON_TEXT = "Tsunami";

  /** Number of buttons in button array. */
  protected final int NUM_PRODUCT_BUTTONS;

  /** Array of buttons. */
  protected final ProductButton productButtons[];

  /** QWClient this is a part of. */
  protected final QWClient clientObj;

  /** List of panel buttons for the map panels. */
  protected final Vector panelButtonsColorList;

  /** List of background-color components for map panels. */
  protected final Vector backGroundColorList;

  /** Font for information name. */
  protected final Font infoFont;

  /** EarthquakeLayer for this component. */
  protected final QWEarthquakeLayer eqLayerObj;

  /** Currently selected event record. */
  protected QWEventMsgRecord selectedEvtRecObj = null;


  /**
   * Create the product buttons panel.
   * @param clientObj QWClient that this panel is displayed for.
   * @param panelButtonsColorList list of buttons for this product-info panel.
   * @param backGroundColorList list of background-color components.
   * @param infoFont font for information name.
   * @param eqLayerObj EarthquakeLayer for this panel.
   */
  public ProductButtonsPanel(QWClient clientObj,
                             Vector panelButtonsColorList, Vector backGroundColorList, Font infoFont,
                             QWEarthquakeLayer eqLayerObj)
  {
    // These fields are set before any ProductButton is built, because each button's constructor
    // reads the color list and font through this panel.
    this.clientObj = clientObj;
    this.panelButtonsColorList = panelButtonsColorList;
    this.backGroundColorList = backGroundColorList;
    this.infoFont = infoFont;
    this.eqLayerObj = eqLayerObj;

    //create ShakeMap button object
    shakeMapButtonObj = new ShakeMapButton(clientObj,this);

    //size of a button, based on ShakeMap button
    final Dimension maxButtonSize =
            new Dimension(shakeMapButtonObj.getPreferredSize());

    // There is one button per configured product-type property, and the array order sets the row
    // order from top to bottom.
    final CfgPropItem[] productButtonProductTypeProps =
            clientObj.getClientConfigManager().productButtonProductTypeProps;

    NUM_PRODUCT_BUTTONS = productButtonProductTypeProps.length;
    productButtons = new ProductButton[NUM_PRODUCT_BUTTONS];

    for (int i = 0; i < NUM_PRODUCT_BUTTONS; i++)
    {
      // Each button's constructor runs update(), which may use shakeMapButtonObj, so that must
      // exist first. With no record selected yet, every button except Info starts hidden.
      productButtons[i] =
              new ProductButton(this, productButtonProductTypeProps[i]);
    }

    // The width is widened by 21/16 with integer division, so 80 becomes 105 (1680 / 16). The
    // height is reduced by one pixel.
    maxButtonSize.width = (maxButtonSize.width * 21) / 16;
    maxButtonSize.height--;

    setLayout(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();

    final int rightButtonInsetSize = 2;
    // Insets are 2 on top, left and bottom, and 5 on the right.
    c.insets = new Insets(2, 2, 2, 5);

    // The panel itself is registered so its background follows the map panels' background color.
    backGroundColorList.add(this);

    for (int i = 0; i < NUM_PRODUCT_BUTTONS; i++)
    {
      final ProductButton productButton = productButtons[i];

      c.gridx = 0;
      c.gridy = i;
      // The padding is taken from the button's own preferred height before sizeAndAddComponent
      // replaces that preferred size with maxButtonSize.
      c.ipady = maxButtonSize.height - productButton.getPreferredSize().height;
      sizeAndAddComponent(this, productButton, c, maxButtonSize);

      c.gridx = 1;
      // This strut is always visible, so each row keeps its full height even when the button in
      // column 0 is hidden.
      add(Box.createVerticalStrut(maxButtonSize.height), c);
    }
  }// end of 'ProductButtonsPanel' constructor


  /**
   * Updates this panel.
   * @param selectedEvtRecObj updated event record.
   */
  public void update(QWEventMsgRecord selectedEvtRecObj)
  {
    // The record is stored before the buttons update, because update() reads it back through
    // panelObj.
    this.selectedEvtRecObj = selectedEvtRecObj;

    for (int i = 0; i < NUM_PRODUCT_BUTTONS; i++)
    {
      final ProductButton productButton = productButtons[i];
      productButton.update();
    }
  }

  /**
   * Sizes a component so that the preferred size, maximum size, and minimum
   * size are all the same.
   * @param comp component to size.
   * @param d dimension to use.
   */
  protected static void sizeComponent(final JComponent comp, final Dimension d)
  {
    // Setting all three sizes keeps layout managers from stretching or shrinking the component.
    comp.setMaximumSize(d);
    comp.setMinimumSize(d);
    comp.setPreferredSize(d);
  }

  /**
   * Sizes a component so that the preferred size, maximum size, and minimum
   * size are all the same, and adds the component to the given container.
   * @param cont container to add the object to.
   * @param comp component to size.
   * @param constraints constraints object.
   * @param d dimension to use.
   */
  protected static void sizeAndAddComponent(final Container cont,
                                            final JComponent comp, final Object constraints, final Dimension d)
  {
    sizeComponent(comp, d);
    cont.add(comp, constraints);
  }


  /**
   * Class ProductButton is a class for a button that displays product
   * information for an event.  This button appears in the 'ProductButtonsPanel'.
   */
  protected static class ProductButton extends HandJButton
          implements ActionListener, DataChangedListener
  {
    /** CfgPropItem configuration property object **/
    private final CfgPropItem cfgPropItem;

    /** Event product panel object. */
    private EventProductsPanel eventProductsPanelObj;

    /** Product button panel. */
    private final ProductButtonsPanel panelObj;

    /**
     * Creates a button whose text is taken from the given property.
     * @param panel the panel containing this button.
     * @param cfgPropItem configuration property holding the button text.
     */
    ProductButton(final ProductButtonsPanel panel, final CfgPropItem cfgPropItem)
    {
      panelObj = panel;
      eventProductsPanelObj = null;

      this.cfgPropItem = cfgPropItem;
      addActionListener(this);
      // Any later change to the property re-runs dataChanged, so the button can switch product
      // type at run time.
      cfgPropItem.addDataChangedListener(this);

      panel.panelButtonsColorList.add(this);
      setFont(panel.infoFont);

      setBorderPainted(true);

      setFocusPainted(false);

      // Takes the initial text from the property and sets visibility to match it.
      dataChanged(this);
    }

    /**
     * Called when tied data value has changed; updates button text and
     * tool-tip display, and calls update() and repaint().
     * @param sourceObj object requesting update (unused).
     */
    public void dataChanged(Object sourceObj)
    {
      final String text = cfgPropItem.stringValue();
      setText(text);
      updateToolTipText();
      update();
      repaint();
    }

    /**
     * Update the tool-tip display based on the button text.
     */
    protected void updateToolTipText()
    {
      // Matches are exact and case-sensitive. Any other text is shown as a product name.
      if (getText().equals(INFO_BUTTON_TEXT))
        setToolTipText("Show more event information");
      else if (getText().equals(PRODUCTS_BUTTON_TEXT))
        setToolTipText("Show products for event");
      else if (getText().equals(SHAKEMAP_BUTTON_TEXT))
        setToolTipText("Show ShakeMap selections for event");
      else
        setToolTipText("Show the " + getText() + " product for event");
    }

    /** Try to display the event information or product.
     * @param evtObj an action event.
     */
    public void actionPerformed(final ActionEvent evtObj)
    {
      // The click is dispatched on the current text, which comes from the configuration property.
      if (getText().equals(INFO_BUTTON_TEXT))
      {
        if (panelObj.eqLayerObj != null)
          panelObj.eqLayerObj.showEventInformation(null);
      }
      else if (getText().equals(PRODUCTS_BUTTON_TEXT))
      {
        if (panelObj.eqLayerObj != null)
          panelObj.eqLayerObj.showEventProducts(null, this);
      }
      else if (getText().equals(SHAKEMAP_BUTTON_TEXT))
      {
        // Delegates to the shared ShakeMap button, which update() keeps set to the selected
        // record.
        panelObj.shakeMapButtonObj.actionPerformed(evtObj);
      }
      else
        showProduct();
    }

    /** Find the product record for this button and if found set the button
     * visible (or not, if not). */
    public void update()
    {
      // Info stays visible even when no event is selected.
      if (getText().equals(INFO_BUTTON_TEXT))
        setVisible(true);
      else if (getText().equals(PRODUCTS_BUTTON_TEXT))
      {
        // Visible only when a record is selected and it has at least one product.
        final boolean productsAvailable =
                (panelObj.selectedEvtRecObj != null) &&
                        (panelObj.selectedEvtRecObj.getProductCount() > 0);

        setVisible(productsAvailable);
      }
      else if (getText().equals(SHAKEMAP_BUTTON_TEXT))
      {
        if (panelObj.selectedEvtRecObj != null &&
                panelObj.selectedEvtRecObj.containsShakeMapProduct())
        {
          setVisible(true);
          //have ShakeMap button update its information
          panelObj.shakeMapButtonObj.setEvtRec(panelObj.selectedEvtRecObj);
        }
        else
        { //ShakeMap button should not be visible:
          //hide ShakeMap button
          setVisible(false);
          //have ShakeMap button update its information (incl. empty tool-tip)
          panelObj.shakeMapButtonObj.setEvtRec(null);
          panelObj.shakeMapButtonObj.setToolTipText(null);
        }
      }
      else if (getText().equals(TSUNAMI_BUTTON_TEXT))
      { // Tsunami product button
        // Shown only when the record reports a tsunami product and findProduct also finds products
        // of that type.
        if (panelObj.selectedEvtRecObj != null && panelObj.selectedEvtRecObj.containsTsunamiProduct())
        { //have Tsunami product for this event
          final boolean productFoundFlag = findProduct();
          setVisible(productFoundFlag);
        }
        else
        { //no Tsunami product for this event
          setVisible(false);
        }
      }
      else if (getText().equals(NONE_BUTTON_TEXT))
      { // <none> button
        // Dropping the panel makes a click on this hidden button do nothing.
        eventProductsPanelObj = null;
        setVisible(false);
      }
      else
      {
        // Any other text is treated as a product type name, and a new products panel is built on
        // every update.
        final boolean productFoundFlag = findProduct();
        setVisible(productFoundFlag);
      }
    }

    /** Find the products for this button's product type in the
     * selected event record.
     * @return 'true' if the product was found, 'false' if not.
     */
    private boolean findProduct()
    {
      if (panelObj.selectedEvtRecObj == null)
        return false;
      // The button text is passed as the product type. The panel is kept only if it holds at least
      // one product.
      eventProductsPanelObj = new EventProductsPanel(
              panelObj.selectedEvtRecObj, panelObj.clientObj.getLaunchBrowserObj(),
              panelObj.clientObj, getText());

      if (eventProductsPanelObj.getNumProducts() > 0)
        return true;
      // Cleared so that showProduct does nothing when there are no products.
      eventProductsPanelObj = null;
      return false;
    }

    /** Show the product if found. */
    private void showProduct()
    {
      // The click is ignored when no product panel was found.
      if (eventProductsPanelObj != null)
        eventProductsPanelObj.show(this,true);
    }
  }
}
