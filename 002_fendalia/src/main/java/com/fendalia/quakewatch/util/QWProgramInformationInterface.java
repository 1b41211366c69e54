package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.gui.ViewHTMLPanelHandler;

import java.util.List;

import javax.swing.JFrame;

/**
 * Interface QWProgramInformationInterface gives the parts of a program
 * (alert recipients, settings dialogs) access to the program's objects
 * and settings.
 */
public interface QWProgramInformationInterface
{
  /**
   * Returns the list of alert recipients.
   * @return The list of AlertRecipient objects.
   */
  List getAlertRecipientsList();

  /**
   * Returns the program's alert sender that is an instance of the given
   * class or interface.
   * @param alertSenderClassObj the class or interface wanted.
   * @return The alert sender, or null if the program has none of that
   * type.
   */
  AlertSenderInterface getAlertSender(Class alertSenderClassObj);

  /**
   * Returns the global alarm properties.
   * @return The global alarm properties, or null if the program has no
   * global alarms.
   */
  QWAlarmProperties getGlobalAlarmProperties();

  /**
   * Returns the dialog-utility object for the program.
   * @return The IstiDialogUtil object.
   */
  IstiDialogUtil getIstiDialogUtil();

  /**
   * Returns the program's configuration items.
   * @return The CfgProperties object.
   */
  CfgProperties getProgramCfgProperties();

  /**
   * Returns the program's frame.
   * @return The JFrame object.
   */
  JFrame getProgramFrameObj();

  /**
   * Returns the program's log object.
   * @return The LogFile object.
   */
  LogFile getProgramLogFileObj();

  /**
   * Returns the program name.
   * @return The program name.
   */
  String getProgramName();

  /**
   * Returns the program revision string.
   * @return The program revision string.
   */
  String getProgramRevision();

  /**
   * Returns the program version string.
   * @return The program version string.
   */
  String getProgramVersion();

  /**
   * Returns the name of the settings configuration group.
   * @return The name of the settings configuration group.
   */
  String getSettingsConfigGroupName();

  /**
   * Returns the file name of the settings manual.
   * @return The file name of the settings manual.
   */
  String getSettingsManualFilename();

  /**
   * Returns the title for the settings manual.
   * @return The title for the settings manual.
   */
  String getSettingsManualTitleString();

  /**
   * Returns the handler for viewing HTML files.
   * @return The ViewHTMLPanelHandler object.
   */
  ViewHTMLPanelHandler getViewHTMLPanelHandler();

  /**
   * Checks if the given functionality is supported by the program.
   * @param functionalityValue the functionality value.
   * @return true if supported; false if not.
   */
  boolean isFunctionalitySupported(int functionalityValue);

  /**
   * Checks if saving the configuration is allowed.
   * @return true if saving the configuration is allowed.
   */
  boolean isSaveConfigAllowed();

  /**
   * Saves the program configuration.
   * @param forceFlag true to save immediately; false to request a save.
   * @param popupFlag true to show a popup when done (may be ignored).
   */
  void saveConfiguration(boolean forceFlag,boolean popupFlag);
}
