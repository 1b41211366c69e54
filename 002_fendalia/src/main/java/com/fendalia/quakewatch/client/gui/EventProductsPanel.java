/*
 * Panel with one grid row for each product of an event, optionally limited to one product type.
 * Each row has the product type, then the value, and then the comment when there is one. A value
 * that is a URL becomes a link-styled button that opens the browser, but only when a browser
 * launcher is given. The panel can show itself in a dialog titled after the product type and the
 * event ID.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWProductMsgRecord;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class EventProductsPanel is a panel listing the products of an event
 * (all of them, or those of one product type):  one row per product with
 * its type, its value (a button that opens the browser when the value is
 * a link) and its comment.
 */
public class EventProductsPanel extends JPanel
{
  /** The event record. */
  private final QWEventMsgRecord eventRecObj;
  /** The product type shown, or null for all products. */
  private final String productTypeStr;
  /** Number of products shown. */
  private int numProducts = 0;

  /**
   * Creates the panel.
   * @param eventRecObj the event record.
   * @param launchBrowserObj the browser launcher for links (null if none).
   * @param clientObj the client (may be null).
   * @param productTypeStr the product type to show (matched as in
   * 'QWProductMsgRecord.isMatchingProductType()'), or null for all.
   */
  public EventProductsPanel(QWEventMsgRecord eventRecObj,
                            final LaunchBrowser launchBrowserObj,
                            QWClient clientObj, String productTypeStr)
  {
    super(new GridBagLayout());
    this.eventRecObj = eventRecObj;
    this.productTypeStr = productTypeStr;
    setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    final FifoHashtable tableObj;
    // With a null record or a null product table the panel stays empty and getNumProducts returns
    // 0.
    if(eventRecObj == null || (tableObj=eventRecObj.getProductRecTable()) == null)
      return;
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2,4,2,4);
    c.anchor = GridBagConstraints.WEST;
    // Rows are added in the order the product table's values iterate.
    final Iterator iterObj = tableObj.values().iterator();
    Object obj;
    while(iterObj.hasNext())
    {
      // Values that are not product records are skipped and get no row.
      if(!((obj=iterObj.next()) instanceof QWProductMsgRecord))
        continue;
      final QWProductMsgRecord prodRecObj = (QWProductMsgRecord)obj;
      // A null product type shows every product. Otherwise only products that pass
      // isMatchingProductType are listed.
      if(productTypeStr != null &&
                        !prodRecObj.isMatchingProductType(productTypeStr))
      {
        continue;
      }
      // The row index is the number of rows added so far, so shown products fill rows 0, 1, 2 and
      // so on with no gaps. The same counter later gives the result of getNumProducts.
      c.gridy = numProducts++;
      c.gridx = 0;
      add(new JLabel(prodRecObj.type + ":"),c);
      c.gridx = 1;
      // A null value is shown as an empty label.
      final String valueStr = (prodRecObj.value != null) ? prodRecObj.value : "";
      // The link button needs both a launcher and a value recognised as a URL. Without a launcher,
      // a URL is shown as plain text.
      if(launchBrowserObj != null && UtilFns.isURLAddress(valueStr))
      {  //value is a link; button opens it in the browser
        final HandJButton buttonObj = new HandJButton(valueStr,null);
        buttonObj.setBorderPainted(false);
        buttonObj.setContentAreaFilled(false);
        buttonObj.setForeground(Color.blue);
        buttonObj.setToolTipText("Show in browser");
        buttonObj.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent evtObj)
              {
                // The click opens the value captured for this row, not a value read again later.
                launchBrowserObj.showURL(valueStr);
              }
            });
        add(buttonObj,c);
      }
      else
        add(new JLabel(valueStr),c);
      // A null comment leaves the third column of that row empty.
      if(prodRecObj.comment != null)
      {
        c.gridx = 2;
        add(new JLabel(prodRecObj.comment),c);
      }
    }
  }

  /**
   * Returns the number of products shown in this panel.
   * @return The number of products.
   */
  public int getNumProducts()
  {
    return numProducts;
  }

  /**
   * Shows this panel in a dialog.
   * @param parentComp the component to show the dialog over.
   * @param modalFlag true for a modal dialog.
   */
  public void show(Component parentComp, boolean modalFlag)
  {
    // The title names the product type when there is one. For a type "X" the title is "X products
    // for event " followed by the event ID. A null record leaves the ID off.
    final String titleStr = ((productTypeStr != null) ?
                   (productTypeStr + " products") : "Products") + " for event " +
              ((eventRecObj != null) ? eventRecObj.getEventIDKey() : "");
    final IstiDialogPopup dialogObj = new IstiDialogPopup(parentComp,this,
                                                  titleStr,"Close",modalFlag);
    // The dialog is disposed when it closes, so each call to show makes and frees its own dialog.
    dialogObj.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialogObj.show();
  }
}
