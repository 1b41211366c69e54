package com.fendalia.quakewatch.alert;

import com.fendalia.quakewatch.alertemail.AlertEmailRecipient;
import com.fendalia.quakewatch.alertgui.AlarmRegionConfigDialog;
import com.fendalia.quakewatch.alertgui.AlertRecipientConfigDialog;
import com.fendalia.quakewatch.guiutil.ConnectionStatusPanel;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.util.LogFile;
import com.fendalia.util.ModIterator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.IstiRegionMgrIntf;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Class AlertRecipientsList provides a list manager for the recipients
 * of alert messages.  It provides a JPanel with buttons for adding,
 * editing, and removing recipients, as well as for modifying the alarm
 * regions of an individual recipient.
 */
public class AlertRecipientsList
                                             implements List
{
  /** The possible alert-recipient objects. */
  protected final List recipientsListObj = new Vector();

  /** The JList displaying the recipients (AlertRecipient objects). */
  protected final JList recipientsJListObj = new JList();

  /** The program information interface object.
   */
  final QWProgramInformationInterface progInfo;

  /**
   * The CfgSettingsDialog object to use for modification of configuration
   * parameters, or null if none.
   */
  private final CfgSettingsDialog cfgSettingsDialog;

  /** The tear-off regions dialog flag. */
  private final boolean tearOffRegionsDlgFlag;

  /**
   * The ISTIRegionMgr interface object, or null if not used.
   */
  private final IstiRegionMgrIntf istiRegionMgrObj;

  /** The GUI panel. */
  protected JPanel recipientGUIPanel = null;

  /** Flag set to true while in the "doRemoveSelectedRecipients" method. */
  protected boolean inRemoveSelRecipsMethodFlag = false;

  /** Flag set to true if mouse clicks will edit recipient information. */
  protected boolean mouseClickEditFlag = true;

  /** The action object to handle "Add" button clicks. */
  public final AbstractAction addButtonActionObj = new AbstractAction(
                                                                 "Add")
      {
        public void actionPerformed(ActionEvent evtObj)
        {  //here when "Add" button clicked
          doAddNewRecipient();
        }
      };

  /** The "Add" button object. */
  protected JButton addButtonObj = null;

  /** The action object to handle "Edit" button clicks. */
  public final AbstractAction editButtonActionObj = new AbstractAction(
                                                                 "Edit")
      {
        public void actionPerformed(ActionEvent evtObj)
        {  //here when "Edit" button clicked
          doEditSelectedRecipient();
        }
      };

  /** The "Edit" button object. */
  protected JButton editButtonObj = null;


  /** The action object to handle "Regions" button clicks. */
  public final AbstractAction regionsButtonActionObj = new AbstractAction(
                                                                 "Regions")
      {
        public void actionPerformed(ActionEvent evtObj)
        {  //here when "Regions" button clicked
          doAlarmRegionsForRecipient();
        }
      };

  /** The "Regions" button object. */
  protected JButton regionsButtonObj = null;

  /** The action object to handle "Remove" button clicks. */
  public final AbstractAction removeButtonActionObj =
      new AbstractAction("Remove")
      {
        public void actionPerformed(ActionEvent evtObj)
        {  //here when "Remove" button clicked
          doRemoveSelectedRecipients();
        }
      };

  /** The "Remove" button object. */
  protected JButton removeButtonObj = null;


  /**
   * Creates the recipients list.
   *
   * @param progInfo Configuration parameters for the program.
   * @param cfgSettingsDialog The CfgSettingsDialog object to use for
   * modification of configuration parameters, or null if none.
   * @param tearOffRegionsDlgFlag true "Open as Separate Window" is
   * selected in the preferences editor, false if not.
   * @param istiRegionMgrObj the ISTIRegionMgr interface object, or
   * null if not used.
   */
  public AlertRecipientsList(QWProgramInformationInterface progInfo,
                             CfgSettingsDialog cfgSettingsDialog,
                             boolean tearOffRegionsDlgFlag,
                             IstiRegionMgrIntf istiRegionMgrObj)
  {
    this.progInfo = progInfo;
    this.cfgSettingsDialog = cfgSettingsDialog;
    this.tearOffRegionsDlgFlag = tearOffRegionsDlgFlag;
    this.istiRegionMgrObj = istiRegionMgrObj;
    // The backing list is still empty here, so the JList starts empty.
    recipientsJListObj.setListData(recipientsListObj.toArray());
    recipientsJListObj.addMouseListener(
        new MouseAdapter()
        {
          public void mouseClicked(MouseEvent evtObj)
          {  //here when mouse clicked
            try
            {
              // Only double-clicks edit, and only while mouseClickEditFlag is set.
              // setButtonsEnabled(false) clears the flag while a dialog is shown, so a
              // double-click then cannot open a second dialog.
              if (mouseClickEditFlag && evtObj.getClickCount() >= 2)
              {  //double-click
                  //get index of item at mouse position:
                final int idx = recipientsJListObj.locationToIndex(evtObj.getPoint());
                  //if selected value exists then determine class:
                final Object obj;
                // locationToIndex gives -1 for an empty list, and otherwise the nearest cell. A
                // double-click below the last entry therefore edits that last entry.
                if(idx >= 0 && ((obj = recipientsJListObj.getModel().getElementAt(
                                  idx)) instanceof AlertRecipient))
                showConfigDialog((AlertRecipient)obj);;
              }
            }
            catch(Exception ex)
            {
              // Errors are logged only when a program log file exists. Otherwise they are silently
              // dropped.
              final LogFile logObj = progInfo.getProgramLogFileObj();
              if(logObj != null)
              {
                logObj.warning("Error processing mouse click on " +
                               "recipients list:  " + ex);
                logObj.warning(UtilFns.getStackTraceString(ex));
              }
            }
          }
        });
  }

  /**
   * Creates the recipients list, with no ISTIRegionMgr interface object.
   * @param progInfo Configuration parameters for the program.
   * @param cfgSettingsDialog The CfgSettingsDialog object to use for
   * modification of configuration parameters, or null if none.
   * @param tearOffRegionsDlgFlag true "Open as Separate Window" is
   * selected in the preferences editor, false if not.
   */
  public AlertRecipientsList(QWProgramInformationInterface progInfo,
                             CfgSettingsDialog cfgSettingsDialog,
                             boolean tearOffRegionsDlgFlag)
  {
    this(progInfo,cfgSettingsDialog,tearOffRegionsDlgFlag,null);
  }

  /**
   * Creates the recipients list, with no ISTIRegionMgr interface object.
   * @param progInfo Configuration parameters for the program.
   * @param cfgSettingsDialog The CfgSettingsDialog object to use for
   * modification of configuration parameters, or null if none.
   */
  public AlertRecipientsList(QWProgramInformationInterface progInfo,
                             CfgSettingsDialog cfgSettingsDialog)
  {
    this(progInfo,cfgSettingsDialog,false,null);
  }

  /**
   * Commits the specified added/edited recipient.
   * @param recipObj the recipient
   */
  public void commitRecipient(final AlertRecipient recipObj)
  {
    // Callers may be on any thread. List and JList changes always run on the Swing thread, either
    // immediately or queued through invokeLater.
    if(SwingUtilities.isEventDispatchThread())     //if on Swing thread then
      doCommitRecipient(recipObj);      //execute code for this thread
    else              //if not on Swing thread then
    {        //invoke code on Swing thread
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            doCommitRecipient(recipObj);
          }
        });
    }
  }

  /**
   * Commits the specified added/edited recipient.  This method is
   * executed on the Swing thread.
   * @param recipObj the recipient
   */
  private void doCommitRecipient(final AlertRecipient recipObj)
  {
    // The contains check keeps an edited recipient that is already listed from being added a
    // second time. Only a new recipient is appended.
    if(!contains(recipObj))   //new recipient
      recipientsListObj.add(recipObj);     //add new recipient
    doUpdateListModel();      //update listing and select recipient
    // indexOf must run after the model is rebuilt so the committed recipient is the one selected
    // and scrolled into view.
    doSelectAndShowListRecipient(indexOf(recipObj));
    doUpdateAlertRecipients();     //refresh list display
    progInfo.saveConfiguration(true,false);    //save active configuration
  }

  /**
   * Processes the event for a menu item.
   * @param nameStr name of the menu item.
   * @return true if the menu item was processed, false if not.
   */
  public boolean processMenuItemEvent(final String nameStr)
  {
    // nameStr must not be null. Each action is fired with a null event, which the handlers never
    // read.
    if(nameStr.equals("AddRecip"))           //if "Add Recipient" then
      addButtonActionObj.actionPerformed(null);    //do "Add" button action
    else if(nameStr.equals("EditRecip"))     //if "Edit Recipient" then
      editButtonActionObj.actionPerformed(null);   //do "Edit" button action
    else if(nameStr.equals("RegionsRecip"))         //if "Regions" then
      regionsButtonActionObj.actionPerformed(null);  //do "Regions" btn act
    else if(nameStr.equals("RemoveRecip"))   //if "Remove Recipient" then
      removeButtonActionObj.actionPerformed(null); //do "Remove" button action
    else                     //name not recognized
      return false;          //return "not processed" flag

    // Reached only when one of the four known names matched.
    return true;             //return "processed" flag
  }

  /**
   * Send global email notification for the given EventRecord object (in
   * QuakeMessages format) to all enabled 'global' recipients in this list.
   * For each recipient, if no recipient-alarm regions exist for which the
   * given event is within the region, then email is sent.
   * @param eventRecObj the event record (in QuakeMessages format) to be
   * sent.
   */
  public void sendGlobalAlarmAlerts(final QWEventMsgRecord eventRecObj)
  {
    // Walks this list through ModIterator rather than the plain iterator of the backing list.
    final ModIterator iterObj = new ModIterator(this);
    while ( iterObj.hasNext() )
    {
      final AlertRecipient recipObj = (AlertRecipient)iterObj.next();
      // The null and enable checks come first, so checkAlarmEventRec is only evaluated for enabled
      // global recipients. Mail goes out only when that check returns false.
      if(recipObj != null && recipObj.isSendEnabled() &&
                                        recipObj.isGlobalAlarmEnabled() &&
                                      !recipObj.checkAlarmEventRec(eventRecObj))
      {       //enabled recipient with global notification and event
              //  not within any of recipient's regions for notification
        recipObj.sendNewAlertMessage(eventRecObj);
      }
    }
  }

  /**
   * Creates the GUI components with a list of recipients, buttons for adding,
   * editing, and removing recipients, and a button to modify the regions for
   * an individual recipient.
   * @param connStatusPanel the ConnectionStatusPanel to use, or null if a
   * "real time" GUI is not required.
   * @return the panel that was created.
   */
  public JPanel setupGUI(final ConnectionStatusPanel connStatusPanel)
  {
    final JLabel recipientsLabelObj = new JLabel("Email Alert Recipients:");
    final Font fontObj = recipientsLabelObj.getFont();
    recipientsLabelObj.setFont(
                 fontObj.deriveFont(Font.PLAIN,(float)fontObj.getSize2D()+1));
    recipientsLabelObj.setBorder(BorderFactory.createEmptyBorder(5,10,2,5));
    final JScrollPane listScrollPane = new JScrollPane(recipientsJListObj,
                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    final JPanel scrollPanePanel = new JPanel(new BorderLayout());
     //add list scroll-pane to panel:
    scrollPanePanel.add(listScrollPane,BorderLayout.CENTER);
    scrollPanePanel.setBorder(BorderFactory.createEmptyBorder(2,10,15,5));
    (recipientGUIPanel = new JPanel(new BorderLayout())).add(
                           recipientsLabelObj,BorderLayout.NORTH);
    recipientGUIPanel.add(scrollPanePanel,BorderLayout.CENTER);
    recipientGUIPanel.add(createButtonPanel(),BorderLayout.EAST);
    // A null status panel means no status bar is added, and the SOUTH slot stays empty.
    if(connStatusPanel != null)
    {     //"real time" connection/status GUI is being used
      JPanel statusPanel = new JPanel();
      statusPanel.setLayout(new BorderLayout(5,0));
      statusPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      statusPanel.add(connStatusPanel,BorderLayout.EAST);
                                                           //add panel to GUI:
      recipientGUIPanel.add(statusPanel,BorderLayout.SOUTH);
    }
    return recipientGUIPanel;
  }

  /**
   * Returns the panel created by the method setupGUI.
   *
   * @return the recipient GUI panel.
   */
  public JPanel getRecipientGUIPanel()
  {
    return recipientGUIPanel;
  }

  /**
   * Creates/initializes the panel with the column of user-interaction buttons.
   * @return  the panel that was created.
   */
  protected JPanel createButtonPanel()
  {
      //create buttons:
    addButtonObj = new JButton(addButtonActionObj);
    addButtonObj.setToolTipText("Add new recipient");
    editButtonObj = new JButton(editButtonActionObj);
    editButtonObj.setToolTipText("Edit selected recipient");
    regionsButtonObj = new JButton(regionsButtonActionObj);
    regionsButtonObj.setToolTipText(
                        "Modify email alarm regions for selected recipient");
    removeButtonObj = new JButton(removeButtonActionObj);
    removeButtonObj.setToolTipText("Remove selected recipient(s)");

      //create panel for buttons:
    final JPanel buttonsPanel = new JPanel(new GridBagLayout());
      //create GridBagConstraints object for component layout:
    final GridBagConstraints constraintsObj = new GridBagConstraints();
      //add "Add" button to panel:
    constraintsObj.gridy = 0;
    constraintsObj.gridx = 0;
    constraintsObj.gridheight = 1;
    constraintsObj.gridwidth = 1;
    constraintsObj.weightx = 1.0;
    // Each of the four button rows takes 0.25 of the extra vertical space and the filler row takes
    // 0.75. With 175 spare pixels, each button row gets 25 and the filler 75.
    constraintsObj.weighty = 0.25;
    constraintsObj.anchor = GridBagConstraints.CENTER;
    // Fill is horizontal only, so buttons keep their natural height and share a common width.
    constraintsObj.fill = GridBagConstraints.HORIZONTAL;
    constraintsObj.insets = new Insets(2,0,2,0);
    buttonsPanel.add(addButtonObj,constraintsObj);
      //add "Edit" button to panel:
    ++constraintsObj.gridy;
    buttonsPanel.add(editButtonObj,constraintsObj);
      //add "Regions" button to panel:
    ++constraintsObj.gridy;
    buttonsPanel.add(regionsButtonObj,constraintsObj);
      //add "Remove" button to panel:
    ++constraintsObj.gridy;
    buttonsPanel.add(removeButtonObj,constraintsObj);
      //add filler/padding component to panel:
    ++constraintsObj.gridy;
    // The larger weight on the filler row pushes the button column toward the top of the panel.
    constraintsObj.weighty = 0.75;
    constraintsObj.insets = new Insets(2,0,2,0);
    buttonsPanel.add(Box.createVerticalStrut(1),constraintsObj);
      //append empty area inset around buttons:
    buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,10));
    return buttonsPanel;
  }

  /**
   * Refreshes the display of the recipients list.  This method should
   * be called whenever one or more AlarmRegion objects have been added
   * or removed from any of the recipients in this list.
   */
  public void updateAlertRecipients()
  {
    if(SwingUtilities.isEventDispatchThread())     //if on Swing thread then
      doUpdateAlertRecipients();      //execute code for this thread
    else              //if not on Swing thread then
    {        //invoke code on Swing thread
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            doUpdateAlertRecipients();
          }
        });
    }
  }

  /**
   * Refreshes the display of the recipients list.  This method is
   * executed on the Swing thread.
   */
  private void doUpdateAlertRecipients()
  {
    try
    {
      // Repaint only. Entries added or removed still need updateListModel to appear.
      recipientsJListObj.repaint();
    }
    catch(Exception ex)
    {    //some sort of error
      System.err.println("Error with list repaint:  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Initiates a dialog to allow the user to add a new recipient.
   */
  final void doAddNewRecipient()
  {
    try
    {    //action to be performed when new recipient is added
      // The new recipient is not put into the list here. Only doCommitRecipient adds it, so
      // abandoning the dialog leaves the list unchanged.
      final AlertRecipient recipObj = new AlertEmailRecipient(progInfo);
      // The region manager is passed through as is and may be null when none is used.
      recipObj.setIstiRegionMgrObj(istiRegionMgrObj);
      showConfigDialog(recipObj);
    }
    catch(Exception ex)
    {
      final LogFile logObj = progInfo.getProgramLogFileObj();
      if(logObj != null)
        logObj.warning("Error adding new recipient:  " + ex);
    }
  }

  /**
   * Initiates a dialog to allow the user to edit the selected recipient.
   */
  final void doEditSelectedRecipient()
  {
    final Object obj;     //if selected value exists then determine class:
    // getSelectedValue is null when nothing is selected, so the instanceof test fails and no
    // dialog opens.
    if((obj = recipientsJListObj.getSelectedValue()) instanceof AlertRecipient)
      showConfigDialog((AlertRecipient)obj);     //show alert-recip dialog
  }

  /**
   * Initiates a dialog to allow the user to modify alarm regions for
   * the selected recipient.
   */
  final void doAlarmRegionsForRecipient()
  {
    final Object obj;     //if selected value exists then determine class:
    // getSelectedValue is null when nothing is selected, so the instanceof test fails and no
    // regions dialog opens.
    if((obj = recipientsJListObj.getSelectedValue()) instanceof AlertRecipient)
      showRegionsConfigDialog((AlertRecipient)obj);   //show recip-regions dialog
  }

  /**
   * Removes all recipients selected in the list.
   */
  final void doRemoveSelectedRecipients()
  {
    // Re-entry guard: a second call while a removal is already running returns at once. Every exit
    // path below must clear this flag, including the early returns, or Remove stays dead for good.
    if(inRemoveSelRecipsMethodFlag)
      return;       //in method; return
    inRemoveSelRecipsMethodFlag = true;

    final String confirmRemovalStr = "Confirm Removal";
    final Object [] selObjsArr;  //array of "selected" objects
    final int numSel;            //number of "selected" objects
    // getSelectedValues yields an empty array when nothing is selected. In that case the method
    // does nothing, and the flag is cleared at the end.
    if((numSel=(selObjsArr=recipientsJListObj.getSelectedValues()).length) > 0)
    {     //one or more objects selected
      final IstiDialogUtil dialogUtilObj =
                new IstiDialogUtil(getWindowForComponent(recipientsJListObj));
      if(numSel > 1)       //more than one object selected
        if(dialogUtilObj == null ||      //request confirmation
               dialogUtilObj.popupYesNoConfirmMessage(        //from user:
                                       "Remove the " + numSel +
                                       " selected recipients?",
                    confirmRemovalStr,false) == JOptionPane.YES_OPTION)
          for(int idx = 0; idx < numSel; ++idx)
          {        //for each object selected; set deleted flag:
            final Object obj;
            // Entries that are not AlertRecipient objects are skipped here. In the
            // single-selection branch, such an entry ends the method with nothing removed.
            if((obj=selObjsArr[idx]) instanceof AlertRecipient)
            {
              // Removes from the backing list directly rather than through remove(Object), so no
              // refresh is queued per item. The single doUpdateListModel call after the loop
              // refreshes the display once.
              recipientsListObj.remove(obj);
              ((AlertRecipient)obj).setRecipDeletedFlag();
            }
          }
        else
        {
          // User declined the multi-item removal, so nothing changed. Clear the guard flag before
          // leaving.
          inRemoveSelRecipsMethodFlag = false;
          return;
        }
      else
      {         //only one object selected
        Object obj;
        if(!((obj=selObjsArr[0]) instanceof AlertRecipient))
        {
          inRemoveSelRecipsMethodFlag = false;
          return;
        }
        final AlertRecipient recipObj = (AlertRecipient)obj;
        if(dialogUtilObj == null ||      //request confirmation
                   dialogUtilObj.popupYesNoConfirmMessage(      //from user:
                                "Remove recipient " + recipObj + "?",
                          confirmRemovalStr,false) == JOptionPane.YES_OPTION)
        {
          recipientsListObj.remove(recipObj);
          recipObj.setRecipDeletedFlag();
        }
        else
        {
          inRemoveSelRecipsMethodFlag = false;
          return;
        }
      }

      doUpdateListModel();
      doUpdateAlertRecipients();
      // After a removal the first entry is selected. With an empty list, any error from that call
      // is caught and printed by doSelectAndShowListRecipient.
      doSelectAndShowListRecipient(0);

      // Configuration is saved only when at least one recipient was actually removed. Declined and
      // empty removals return or skip before this point.
      progInfo.saveConfiguration(true,false);        //save active configuration
    }
    inRemoveSelRecipsMethodFlag = false;
  }

  /**
   * Selects and shows the specified list item.  This method should
   * only be called from code executed on the Swing thread.
   * @param idx the index of the item to be selected.
   */
  private void doSelectAndShowListRecipient(int idx)
  {
    try
    {
      // Must only be called on the Swing thread. Errors are printed rather than thrown, so the
      // callers go on.
      recipientsJListObj.setSelectedIndex(idx);
      recipientsJListObj.ensureIndexIsVisible(idx);
      recipientsJListObj.repaint();
    }
    catch(Exception ex)
    {    //some sort of error
      System.err.println("Error selecting list entry:  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Causes the contents of the internal recipients list to be output
   * to the recipients JList object.
   */
  protected void updateListModel()
  {
    if(SwingUtilities.isEventDispatchThread())     //if on Swing thread then
      doUpdateListModel();      //execute code for this thread
    else              //if not on Swing thread then
    {        //invoke code on Swing thread
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            doUpdateListModel();
          }
        });
    }
  }

  /**
   * Causes the contents of the internal recipients list to be output
   * to the recipients JList object, and ensures that a list item is
   * selected.  This method should only be called from code executed
   * on the Swing thread.
   */
  private void doUpdateListModel()
  {
    try
    {
      // The JList gets an array copy of the backing list. Later changes to the backing list do not
      // show until this method runs again.
      recipientsJListObj.setListData(recipientsListObj.toArray());
      // Whenever the list is non-empty and nothing is selected, the first entry is selected. This
      // gives Edit, Regions and Remove a target.
      if(!isEmpty() && recipientsJListObj.getSelectedIndex() < 0)
      {
        recipientsJListObj.setSelectedIndex(0);
        recipientsJListObj.ensureIndexIsVisible(0);
      }
      recipientsJListObj.repaint();
    }
    catch(Exception ex)
    {    //some sort of error
      System.err.println("Error with update list model:  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Shows the dialog for the specified recipient.
   * @param recipObj the recipient object.
   */
  public void showConfigDialog(final AlertRecipient recipObj)
  {
    final AlertRecipientConfigDialog dialogObj =
             new AlertRecipientConfigDialog(cfgSettingsDialog,this,recipObj);
    try
    {
      // Buttons and double-click editing stay disabled while showDialog runs. The finally block
      // always re-enables them.
      setButtonsEnabled(false);
      dialogObj.showDialog(getWindowForComponent(recipientsJListObj),true);
    }
    finally
    {
      setButtonsEnabled(true);
    }
  }

  /**
   * Shows the regions configuration dialog for the specified recipient.
   * @param recipObj the recipient object.
   */
  public void showRegionsConfigDialog(final AlertRecipient recipObj)
  {
    final AlarmRegionConfigDialog dialogObj =
                new AlarmRegionConfigDialog(cfgSettingsDialog,this,recipObj);
               //set up reference to properties inspector (null if not avaiable):
    CfgPropertyInspector propInspObj = null;
    String propInspTabStr = null;
    try
    {
      setButtonsEnabled(false);
      // Tear-off mode first closes the configuration properties dialog and remembers its current
      // tab. The regions dialog is then shown against the program frame instead of the window
      // holding the list.
      if(tearOffRegionsDlgFlag)
      {  //tear-off regions dialog
        if(cfgSettingsDialog != null &&
                 (propInspObj=cfgSettingsDialog.getCfgPropertyInspector()) != null)
        {       //access to "Configuration Settings" dialog available
          propInspTabStr = propInspObj.getCurrentTabName();
                             //close properties dialog:
          propInspObj.closeDialog(true);
        }
                 //show "Regions" dialog:
        dialogObj.showDialog(null,progInfo.getProgramFrameObj(),true);
      }
      else    //normal regions dialog
        dialogObj.showDialog(getWindowForComponent(recipientsJListObj),true);
    }
    finally
    {
      // The finally block restores the buttons and double-click editing even if showing the dialog
      // throws.
      setButtonsEnabled(true);
      // propInspObj is only set in the tear-off branch, when a property inspector is available.
      // Only then is the properties dialog reopened, on the tab it had before.
      if(propInspObj != null)
      {  //access to "Configuration Settings" dialog available
        if(propInspTabStr != null)
          propInspObj.setSelectedTabName(propInspTabStr);
        propInspObj.showDialog();           //show tab panel dialog
      }
    }
  }

  /**
   * Returns the closest Frame or Dialog owning the given component.  If the
   * given component object does not have such a parent object then the
   * component object itself is returned.
   * @param compObj the component object.
   * @return The parent Window object, or the given component if not
   * window parent.
   */
  public static Component getWindowForComponent(Component compObj)
  {
    final Component parentObj;
    // Falls back to the component itself when it has no Frame or Dialog ancestor, for example
    // before it is placed in a window.
    return ((parentObj=doGetWindowForComponent(compObj)) != null) ?
           parentObj : compObj;
  }

  /**
   * Gets the Window object which owns the given component object.
   * @param compObj the component for which a parent Window is to be
   * found.
   * @return the Window object which owns the component, or null if
   * none was found.
   */
  private static Window doGetWindowForComponent(Component compObj)
  {
    if(compObj == null)
      return null;
    if(compObj instanceof Frame || compObj instanceof Dialog)
      return (Window)compObj;
    // Walks up the parent chain. The recursion ends at the first Frame or Dialog, or at null when
    // there is none.
    return doGetWindowForComponent(compObj.getParent());
  }

  /**
   * Sets the enable state for all of the buttons in the panel.
   * @param flgVal true to enable buttons, false to disable them.
   */
  protected void setButtonsEnabled(boolean flgVal)
  {
    // Buttons exist only after createButtonPanel has run, so each may still be null here.
    if(addButtonObj != null)
      addButtonObj.setEnabled(flgVal);
    if(editButtonObj != null)
      editButtonObj.setEnabled(flgVal);
    if(removeButtonObj != null)
      removeButtonObj.setEnabled(flgVal);
    if(regionsButtonObj != null)
      regionsButtonObj.setEnabled(flgVal);
    // Also gates double-click editing in the JList mouse listener, not just the buttons.
    mouseClickEditFlag = flgVal;
  }

  /**
   * Checks if any recipient in this list is enabled to receive alerts.
   * @return true if a recipient in the list is enabled, false if not.
   */
  public boolean getAnyEnabledRecipsFlag()
  {
    // Stops at the first enabled recipient. An empty list returns false.
    final ModIterator iterObj = new ModIterator(this);
    while ( iterObj.hasNext() )
    {
      final Object obj;
      if((obj=iterObj.next()) instanceof AlertRecipient &&
                                        ((AlertRecipient)obj).isSendEnabled())
        return true;
    }
    return false;
  }

  /**
   * Gets the ISTIRegionMgrIntf interface object.
   * @return the ISTIRegionMgrIntf interface object, or null if not used.
   */
  public IstiRegionMgrIntf getIstiRegionMgrObj()
  {
    return istiRegionMgrObj;
  }

  /*
   * The following methods implement the "List" interface.
   */

  public int size()
  {
    return recipientsListObj.size();
  }

  public boolean isEmpty()
  {
    return recipientsListObj.isEmpty();
  }

  public boolean contains(Object o)
  {
    return recipientsListObj.contains(o);
  }

  /**
   * The returned iterator works on the backing list, so removals made through it do not refresh
   * the display.
   */
  public Iterator iterator()
  {
    return recipientsListObj.iterator();
  }

  public Object[] toArray()
  {
    return recipientsListObj.toArray();
  }

  public Object[] toArray(Object [] arr)
  {
    return recipientsListObj.toArray(arr);
  }

  /**
   * Mutating List methods refresh the display through updateListModel after changing the backing
   * list. Read-only methods do not.
   */
  public boolean add(Object o)
  {
    final boolean retVal = recipientsListObj.add(o);
    updateListModel();
    return retVal;
  }

  public boolean remove(Object o)
  {
    final boolean retFlag = recipientsListObj.remove(o);
    updateListModel();
    return retFlag;
  }

  public boolean containsAll(Collection c)
  {
    return recipientsListObj.containsAll(c);
  }

  public boolean addAll(Collection c)
  {
    final boolean retFlag = recipientsListObj.addAll(c);
    updateListModel();
    return retFlag;
  }

  public boolean addAll(int index, Collection c)
  {
    final boolean retFlag = recipientsListObj.addAll(index,c);
    updateListModel();
    return retFlag;
  }

  public boolean removeAll(Collection c)
  {
    final boolean retFlag = recipientsListObj.removeAll(c);
    updateListModel();
    return retFlag;
  }

  public boolean retainAll(Collection c)
  {
    final boolean retFlag = recipientsListObj.retainAll(c);
    updateListModel();
    return retFlag;
  }

  public void clear()
  {
    recipientsListObj.clear();
    updateListModel();
  }

  public boolean equals(Object o)
  {
    return recipientsListObj.equals(o);
  }

  public int hashCode()
  {
    return recipientsListObj.hashCode();
  }

  public Object get(int index)
  {
    return recipientsListObj.get(index);
  }

  public Object set(int index, Object element)
  {
    final Object retVal = recipientsListObj.set(index, element);
    updateListModel();
    return retVal;
  }

  public void add(int index, Object element)
  {
    recipientsListObj.add(index,element);
    updateListModel();
  }

  public Object remove(int index)
  {
    final Object retVal = recipientsListObj.remove(index);
    updateListModel();
    return retVal;
  }

  public int indexOf(Object o)
  {
    return recipientsListObj.indexOf(o);
  }

  public int lastIndexOf(Object o)
  {
    return recipientsListObj.lastIndexOf(o);
  }

  /**
   * Changes made through the returned list iterator bypass the display refresh.
   */
  public ListIterator listIterator()
  {
    return recipientsListObj.listIterator();
  }

  public ListIterator listIterator(int index)
  {
    return recipientsListObj.listIterator(index);
  }

  /**
   * The sub-list is a view of the backing list, so changes made through it do not refresh the
   * display.
   */
  public List subList(int fromIndex, int toIndex)
  {
    return recipientsListObj.subList(fromIndex, toIndex);
  }
}
