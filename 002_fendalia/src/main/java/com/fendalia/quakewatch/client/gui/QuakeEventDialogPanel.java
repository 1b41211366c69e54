package com.fendalia.quakewatch.client.gui;

import com.fendalia.omutil.GeneralLocation;
import com.fendalia.quakewatch.guiutil.EventTreeTable;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;

/**
 * Class QuakeEventDialogPanel creates a dialog panel object containing
 * selected earthquake event information.
 */
public class QuakeEventDialogPanel extends JPanel
{
  /** Event ID key table for active dialogs (values are "IstiDialogPopup").  */
  private static FifoHashtable eventIDKeyTable =
                                                         new FifoHashtable();
  /** Quake event message record. */
  protected final QWEventMsgRecord eventMsgRecord;
  /**A reference to the TreeObj component in the dialog.*/
  private JTree tree = null;

  /**
   * Constructor for QuakeEventDialogPanel.
   * @param eventMsgRecord quake event message record.
   * @param launchBrowserObj the LaunchBrowser object to use for 
   * launching the web browser from this frame, or null if browser
   * is not to be supported.
   */
  private QuakeEventDialogPanel(
                     final QWEventMsgRecord eventMsgRecord,
                     final LaunchBrowser launchBrowserObj)
  {
    this.eventMsgRecord = eventMsgRecord;
    // With a null record the panel is left empty, with no layout, name or table.
    if(this.eventMsgRecord == null)
      return;
    if(eventMsgRecord == null)
      return;
    setLayout(new BorderLayout());
    // The name is reused as the dialog title when the popup is created.
    setName("Event " + eventMsgRecord.getEventIDKey());
    final EventTreeTable treeTable
        = new EventTreeTable(eventMsgRecord);
    treeTable.setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);
    tree = treeTable.getTree();
    tree.setEditable(false);
    //expand top two rows of the tree table
    for (int i = 0; i < 2 && i < tree.getRowCount(); i++)
    	tree.expandRow(i);
    //add scroll pane to show tree table
    final JScrollPane paneObj =
        new JScrollPane(treeTable);
    // Matches the viewport to the table so the area below the last row has the same background.
    paneObj.getViewport().setBackground(
    		treeTable.getBackground());
    //if browser launcher was provided then
    // add listener for mouse-clicks in table
    if(launchBrowserObj != null)
    {
      // Cell clicks open URLs only when a browser launcher was given.
      treeTable.addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
        	// Uses the table's selected cell rather than the point under the mouse.
        	final int row = treeTable.getSelectedRow();
        	final int col = treeTable.getSelectedColumn();
          // Column 0 is skipped; only cells from column 1 onward are checked for a URL.
          if(row >= 0 && col >= 1)
          {
        	String valStr;
        	Object obj;
          //if value is a URL string then launch
          // browser with value
            if((obj = treeTable.getValueAt(row,col)) != null &&
            		(valStr = obj.toString()) != null &&
                    	UtilFns.isURLAddress(valStr))
            {
              launchBrowserObj.showURL(valStr,"Browser");
            }
          }
        }
      });
    }
    add(paneObj,BorderLayout.CENTER);
  }

  /**
   * Creates and returns a dialog panel object for an earthquake item.
   * @param parent frame or dialog to be used as parent of dialog.
   * @param locationObj location object to use.
   * @param launchBrowserObj the LaunchBrowser object to use for 
   * launching the web browser from this frame, or null if browser
   * is not to be supported.
   * @return An "IstiDialogPopup" object, or null if none could be
   * created.
   */
  public static synchronized IstiDialogPopup createQuakeEventDialog(
                       Component parent,GeneralLocation locationObj,
                       LaunchBrowser launchBrowserObj)
  {
    if(locationObj == null)
      return null;
    Object appObj;
    // A location whose app object is not an event record yields no dialog.
    if(!((appObj=locationObj.getAppObject()) instanceof 
    									QWEventMsgRecord))
      return null;
    return createQuakeEventDialog(parent,(QWEventMsgRecord)appObj,
                                                launchBrowserObj);
  }

  /**
   * Creates and returns a dialog panel object for an earthquake event.
   * @param parent frame or dialog to be used as parent of dialog.
   * @param eventMsgRecord quake event message record.
   * @param launchBrowserObj the LaunchBrowser object to use for 
   * launching the web browser from this frame, or null if browser
   * is not to be supported.
   * @return An IstiDialogPopup object or null if none could be created.
   */
  public static synchronized IstiDialogPopup createQuakeEventDialog(
             Component parent,final QWEventMsgRecord eventMsgRecord,
                                         LaunchBrowser launchBrowserObj)
  {
    // The key comes from the record, so a null record cannot be looked up or stored.
    if(eventMsgRecord == null)
      return null;
    //see if dialog for this event has already been created
    final String key = eventMsgRecord.getEventIDKey();
    Object obj;
    // An open dialog for the same event ID key is returned as is, so one key never gets two
    // dialogs while its entry is in the table.
    if((obj=eventIDKeyTable.get(key)) instanceof IstiDialogPopup)
      return (IstiDialogPopup)obj;           //return existing dialog
    //create dialog panel for this event
    final QuakeEventDialogPanel quakeEventDialogPanel =
                    new QuakeEventDialogPanel(eventMsgRecord,
                                                  launchBrowserObj);
    //create dialog for this event
    final IstiDialogPopup dialogObj = new IstiDialogPopup(
               parent,quakeEventDialogPanel,
               quakeEventDialogPanel.getName(),"Close",false);
        //dispose of dialog on close
    dialogObj.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    
    // The dialog must be stored before the indexOf lookup below, since its offset comes from its
    // position in the table.
    eventIDKeyTable.put(key,dialogObj);     //store dialog in table
    //offset the dialog location based on table position 
    int pos;
    // A negative index falls back to the top-left corner.
    if((pos=eventIDKeyTable.indexOf(dialogObj)) >= 0)
    {
      // Cascade offset from the table position, wrapping every 10 dialogs: index 13 gives (13 %
      // 10) * 25 = 75 pixels, so offsets run from 0 to 225.
      pos = (pos%10) * 25;
    }
    else
      pos = 0;
    dialogObj.setLocation(pos,pos);
    dialogObj.addCloseListener(new IstiDialogPopup.CloseListener()
    {
      public void dialogClosed(Object evtObj)
      {
        // Removing the entry on close lets the next request for this key build a fresh dialog
        // instead of returning the closed one.
        eventIDKeyTable.remove(key);
      }
    });
    return dialogObj;
  }

  /**
   * Closes dialog corresponding with given earthquake item.
   * @param locationObj location object to use.
   */
  public static synchronized void closeQuakeEventDialog(
                                             GeneralLocation locationObj)
  {
    if(locationObj == null)
      return;
    Object appObj;
    if((appObj=locationObj.getAppObject()) instanceof 
    									QWEventMsgRecord)
    {
      closeQuakeEventDialog(
          ((QWEventMsgRecord)appObj).getEventIDKey());
    }
  }

  /**
   * Closes dialog corresponding with given event ID key.
   * @param iDKey event ID key string.
   */
  public static synchronized void closeQuakeEventDialog(String iDKey)
  {
    // A null key is ignored, and an unknown key leaves every dialog untouched.
    if(iDKey == null)
      return;
    Object obj;
    if((obj=eventIDKeyTable.get(iDKey)) instanceof IstiDialogPopup)
    {
      final IstiDialogPopup dialogObj = (IstiDialogPopup)obj;
      dialogObj.setVisible(false);      //make dialog invisible
      dialogObj.dispose();              //dispose of dialog
    }
  }

  /**
   * Closes all quake event dialogs.
   */
  public static synchronized void closeAllQuakeEventDialogs()
  {
    Object obj;
    // The table is static, so this reaches every dialog created by this class, whichever panel
    // made it.
    for(Enumeration enumx=eventIDKeyTable.elements();
          enumx.hasMoreElements(); )     //for each event in the table
    {
      if((obj=enumx.nextElement()) instanceof IstiDialogPopup)
      {
        final IstiDialogPopup dialogObj = (IstiDialogPopup)obj;
        dialogObj.setVisible(false);      //make dialog invisible
        dialogObj.dispose();              //dispose of dialog
      }
    }
  }

  /**
   * Sets the visibilities of all quake event dialogs.
   * @param visibleFlag true to show; false to hide
   */
  public static synchronized void setVisibleForAllQuakeEventDialogs(
                                                 boolean visibleFlag)
  {
    Object obj;
    for(Enumeration enumx=eventIDKeyTable.elements();
          enumx.hasMoreElements(); )     //for each event in the table
    {
      if((obj=enumx.nextElement()) instanceof IstiDialogPopup)
      {
        ((IstiDialogPopup)obj).setVisible(visibleFlag);
      }
    }
  }
}
