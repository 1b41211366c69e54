/*
 * Ties a CfgSettingsDialog to a program through its program-information object and keeps the
 * program's alert email sender for other classes. The property inspector over the program's
 * configuration properties is built lazily the first time getCfgPropertyInspector is called,
 * normally from showSettingsDialog, and the same instance is reused after that. The inspector's
 * change-all event saves the configuration, and its Help action opens the settings manual at the
 * current tab through showSettingsManualDialog.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.alertemail.AlertEmailSender;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.util.propertyeditor.BasePropertyInspector;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class QWCfgSettingsDialog is a program's "Settings" dialog:  a property
 * inspector for the program's configuration items (those with a group,
 * one tab per group).  "OK" stores the values and saves the configuration;
 * "Help" shows the settings manual at the current tab.  The inspector is
 * made when the dialog is first shown, so that it holds every item added
 * while the program loads its configuration.
 */
public class QWCfgSettingsDialog extends CfgSettingsDialog
{
    /** Program-information object. */
  protected final QWProgramInformationInterface progInfoObj;
    /** The program's alert email sender (for the mail-server tests). */
  protected final AlertEmailSender alertEmailSenderObj;

  /**
   * Creates the settings dialog for a program.
   * @param progInfoObj the program-information object.
   * @param alertEmailSenderObj the program's alert email sender.
   */
  public QWCfgSettingsDialog(QWProgramInformationInterface progInfoObj,
                                         AlertEmailSender alertEmailSenderObj)
  {
    // Both are stored as given; MailServerTest reads them through the getters below.
    this.progInfoObj = progInfoObj;
    this.alertEmailSenderObj = alertEmailSenderObj;
  }

  /**
   * Returns the program's alert email sender.
   * @return The AlertEmailSender object.
   */
  public AlertEmailSender getAlertEmailSender()
  {
    return alertEmailSenderObj;
  }

  /**
   * Returns the program-information object.
   * @return The program-information object.
   */
  public QWProgramInformationInterface getProgInfoObj()
  {
    return progInfoObj;
  }

  /**
   * Returns the property inspector shown in the dialog (made on first
   * use).
   * @return The CfgPropertyInspector object.
   */
  public CfgPropertyInspector getCfgPropertyInspector()
  {
    // Built only once; every later call returns the same inspector with its listeners already
    // attached.
    if(cfgPropertyInspectorObj == null)
    {
      final CfgPropertyInspector inspObj =
                   new CfgPropertyInspector(progInfoObj.getProgramCfgProperties());
      // Listens only for the CHANGE_ALL_PROPNAME event, which the inline comment ties to pressing
      // "OK".
      inspObj.addPropertyChangeListener(BasePropertyInspector.CHANGE_ALL_PROPNAME,
                                                         new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evtObj)
        {  //"OK" pressed; save configuration
          progInfoObj.saveConfiguration(true,false);
        }
      });
      // The current tab name is passed as the manual anchor, and the inspector itself is the
      // dialog parent.
      inspObj.addHelpActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          showSettingsManualDialog(inspObj,inspObj.getCurrentTabName());
        }
      });
      // Assigned only after both listeners are attached, so the stored inspector always has them.
      cfgPropertyInspectorObj = inspObj;
    }
    return cfgPropertyInspectorObj;
  }

  /**
   * Shows the settings dialog.
   */
  public void showSettingsDialog()
  {
    // The dialog's parent is the program's frame, and its title is the program name followed by "
    // Settings".
    getCfgPropertyInspector().showDialog(progInfoObj.getProgramFrameObj(),
                   "Settings",progInfoObj.getProgramName() + " Settings",false);
  }

  /**
   * Shows the settings manual.
   * @param parentComponent the parent component for the dialog, or null.
   * @param tabStr the tab name to show the manual at (an anchor of the
   * manual), or null for its top.
   */
  public void showSettingsManualDialog(Component parentComponent,String tabStr)
  {
    // The file name and title come from the program-information object, and tabStr is passed on
    // unchanged as the anchor.
    progInfoObj.getViewHTMLPanelHandler().showFileDialog(
            progInfoObj.getSettingsManualFilename(),
            progInfoObj.getSettingsManualTitleString(),parentComponent,tabStr);
  }
}
