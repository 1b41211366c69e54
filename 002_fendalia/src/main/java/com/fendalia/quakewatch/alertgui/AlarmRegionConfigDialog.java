/*
 * Dialog that edits one recipient's alarm-region text. It keeps asking until every entry parses or
 * the user cancels. Valid text is stored on the recipient, and the recipient is then committed to
 * the recipients list. The settings dialog passed to the constructor is not kept.
 */
package com.fendalia.quakewatch.alertgui;

import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.gui.IstiRegionEditPanel;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Class AlarmRegionConfigDialog is the dialog for editing the alarm
 * regions of an alert recipient (one region a line, in IstiRegion text:
 * "name:polygon(lat,lon,lat,lon,lat,lon,...)" or
 * "name:circle(lat,lon,radiusKm)").  "OK" stores the regions and commits
 * the recipient (saving the configuration).
 */
public class AlarmRegionConfigDialog
{
  private final AlertRecipientsList recipsListObj;
  private final AlertRecipient recipObj;

  /**
   * Creates the regions dialog for a recipient.
   * @param cfgSettingsDialog the program's settings dialog, or null (not
   * used by this dialog).
   * @param recipsListObj the recipients list.
   * @param recipObj the recipient whose regions are edited.
   */
  public AlarmRegionConfigDialog(CfgSettingsDialog cfgSettingsDialog,
                    AlertRecipientsList recipsListObj,AlertRecipient recipObj)
  {
    this.recipsListObj = recipsListObj;
    this.recipObj = recipObj;
  }

  /**
   * Shows the dialog.
   * @param parentComp the parent component, or null.
   * @param modalFlag true to show a modal dialog.
   */
  public void showDialog(Component parentComp,boolean modalFlag)
  {
    // The edit panel starts with the recipient's current region string. The same panel is reused
    // on every pass of the loop below, so what the user typed is still there after an error.
    final IstiRegionEditPanel editPanel =
                              new IstiRegionEditPanel(recipObj.getAlarmRegionsStr());
    final JPanel panelObj = new JPanel(new BorderLayout(0,5));
    panelObj.add(new JLabel("<html>Alarm regions for " + recipObj.getRecipID() +
           ", one a line:<br>name:polygon(lat,lon,lat,lon,lat,lon,...) or " +
                               "name:circle(lat,lon,radiusKm)</html>"),BorderLayout.NORTH);
    panelObj.add(editPanel,BorderLayout.CENTER);
    final Object[] optionsArr = { "OK", "Cancel" };
    // Each pass shows a new popup around the same panel. The loop ends only on cancel, close or
    // valid input.
    while(true)
    {
      final IstiDialogPopup popupObj = new IstiDialogPopup(parentComp,panelObj,
                  "Alarm Regions",JOptionPane.DEFAULT_OPTION,optionsArr,0,false,
                                         modalFlag,JOptionPane.PLAIN_MESSAGE);
      // Any result other than index 0 ("OK") leaves the recipient unchanged.
      if(popupObj.showAndReturnIndex() != 0)
        return;                        //"Cancel" or closed
      final String regionsStr = editPanel.getRegionsStr();
      // Entries are counted by splitting on ";". An empty string counts as 0 entries, so clearing
      // every region is accepted.
      final int numEntries = (regionsStr.length() > 0) ?
                                                   regionsStr.split(";").length : 0;
      // When parseRegions returns fewer regions than there are entries, at least one entry failed
      // to parse. For example, "a;b" with one bad entry gives 1 against 2 and is rejected.
      if(IstiRegion.parseRegions(regionsStr).length == numEntries)
      {  //all entries valid
        // The region string is stored before the commit, so the commit adds or updates the
        // recipient with the new regions.
        recipObj.setAlarmRegionsStr(regionsStr);
        recipsListObj.commitRecipient(recipObj);
        return;
      }
      // After the error popup the loop shows the dialog again with the text the user entered.
      new IstiDialogUtil(parentComp).popupErrorMessage(
             "One or more regions are not valid; each line must be " +
             "\"name:polygon(lat,lon,lat,lon,lat,lon,...)\" or " +
             "\"name:circle(lat,lon,radiusKm)\"","Alarm Regions",true);
    }
  }

  /**
   * Shows the dialog as a separate window.
   * @param parentComp the parent component, or null to use the frame.
   * @param frameObj the program's frame.
   * @param modalFlag true to show a modal dialog.
   */
  public void showDialog(Component parentComp,JFrame frameObj,boolean modalFlag)
  {
    // When no parent component is given, the program frame is used as the parent.
    showDialog((parentComp != null) ? parentComp : frameObj,modalFlag);
  }
}
