/*
 * Dialog that adds or edits an alert recipient through a property inspector over the recipient's
 * settings items. When all changes are accepted, a listener starts an email recipient's message
 * queue if it is not already running, and then commits the recipient to the list. The help button
 * opens the settings manual at this dialog's anchor, but only when the settings dialog supports
 * it.
 */
package com.fendalia.quakewatch.alertgui;

import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.quakewatch.alertemail.AlertEmailRecipientInterface;
import com.fendalia.quakewatch.guiutil.QWCfgSettingsDialog;
import com.fendalia.util.propertyeditor.BasePropertyInspector;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class AlertRecipientConfigDialog is the dialog for adding or editing an
 * alert recipient:  a property inspector for the recipient's settings
 * items (name, email addresses, minimum magnitude, formats...).  "OK"
 * stores the values, starts the message queue of a new recipient and
 * commits the recipient to the recipients list (adding it if new, and
 * saving the configuration).
 */
public class AlertRecipientConfigDialog
{
    /** Anchor of the recipient section in the settings manual. */
  public static final String MANUAL_ANCHOR_STR = "Recipient";

  private final CfgSettingsDialog cfgSettingsDialog;
  private final AlertRecipientsList recipsListObj;
  private final AlertRecipient recipObj;

  /**
   * Creates the dialog for a recipient.
   * @param cfgSettingsDialog the program's settings dialog (for the
   * settings manual), or null.
   * @param recipsListObj the recipients list.
   * @param recipObj the recipient to edit (a new one is added to the
   * list on "OK").
   */
  public AlertRecipientConfigDialog(CfgSettingsDialog cfgSettingsDialog,
                    AlertRecipientsList recipsListObj,AlertRecipient recipObj)
  {
    this.cfgSettingsDialog = cfgSettingsDialog;
    this.recipsListObj = recipsListObj;
    this.recipObj = recipObj;
  }

  /**
   * Shows the dialog.
   * @param parentComp the parent component, or null.
   * @param modalFlag true to show a modal dialog (this method then
   * returns when it is closed).
   */
  public void showDialog(Component parentComp,boolean modalFlag)
  {
    // The inspector edits the recipient's own settings properties, so accepted values are already
    // on the recipient when the listener runs.
    final CfgPropertyInspector inspObj =
                                   new CfgPropertyInspector(recipObj.getCfgProperties());
    // The listener reacts only to CHANGE_ALL_PROPNAME, not to changes of single properties, so the
    // commit happens once for each acceptance.
    inspObj.addPropertyChangeListener(BasePropertyInspector.CHANGE_ALL_PROPNAME,
                                                         new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evtObj)
      {  //"OK" pressed; start a new recipient's message queue, add/update it
        // The queue is started only if it is not already running, so pressing "OK" again on an
        // existing recipient does not start a second queue thread. Recipients that are not email
        // recipients skip this step.
        if(recipObj instanceof AlertEmailRecipientInterface &&
              !((AlertEmailRecipientInterface)recipObj).getAlertMessageQueue().isRunning())
        {
          ((AlertEmailRecipientInterface)recipObj).getAlertMessageQueue().startThread();
        }
        // The commit runs every time, for new and existing recipients alike, after the queue
        // check.
        recipsListObj.commitRecipient(recipObj);
      }
    });
    // A null settings dialog, or one that is not a QWCfgSettingsDialog, fails this test, and then
    // no help listener is added.
    if(cfgSettingsDialog instanceof QWCfgSettingsDialog)
    {
      inspObj.addHelpActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          ((QWCfgSettingsDialog)cfgSettingsDialog).showSettingsManualDialog(
                                                          inspObj,MANUAL_ANCHOR_STR);
        }
      });
    }
    // The title depends on whether the list already holds the recipient. A recipient not yet in
    // the list is shown as "Add Recipient".
    inspObj.showDialog(parentComp,"Recipient",(recipsListObj.contains(recipObj) ?
                    "Edit Recipient" : "Add Recipient"),modalFlag,modalFlag);
  }
}
