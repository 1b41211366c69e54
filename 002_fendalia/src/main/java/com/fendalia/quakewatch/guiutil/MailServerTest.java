/*
 * Runs the two mail-server menu actions and the optional start-up SMTP check against the
 * AlertEmailSender taken from the settings dialog. Each action first gets the sender and checks
 * that the email settings are filled in, then does the network work on a new thread so the GUI is
 * not blocked. Results come back through showMessage, which posts the dialog to the Swing event
 * thread. When there is no settings dialog, getSender returns null and every action returns early,
 * which is also why later uses of settingsDialogObj need no null check.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.alertemail.AlertEmailSender;
import com.fendalia.quakewatch.util.JavaMailUtil;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.menu.IstiMenuLoader;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class MailServerTest handles the mail-server test menu items:
 * "CheckMailServer" connects to the SMTP server of the settings and
 * reports the result; "SendTestEmail" asks for an address and sends a
 * test message to it.  Unless the "dontCheckSMTPFlag" setting is set, the
 * SMTP server is also checked once at start-up (when the email settings
 * are filled in), and a failure is reported.
 */
public class MailServerTest
{
    /** Name of the "check mail server" menu item. */
  public static final String CHECK_MENU_NAME = "CheckMailServer";
    /** Name of the "send test email" menu item. */
  public static final String SEND_MENU_NAME = "SendTestEmail";

  /**
   * May be null; every path that uses it has first had getSender return a non-null sender, which
   * needs this field to be non-null.
   */
  private final QWCfgSettingsDialog settingsDialogObj;
  /**
   * May be null, in which case dialogs have no parent component.
   */
  private final IstiMenuLoader menuLoaderObj;

  /**
   * Creates the mail-server test handler.
   * @param settingsDialogObj the settings dialog (for the program and its
   * email sender), or null if not available (the items then do nothing).
   * @param menuLoaderObj the loader of the program's menus (its menu bar
   * is the parent of the dialogs).
   */
  public MailServerTest(QWCfgSettingsDialog settingsDialogObj,
                                                  IstiMenuLoader menuLoaderObj)
  {
    this.settingsDialogObj = settingsDialogObj;
    this.menuLoaderObj = menuLoaderObj;
    final AlertEmailSender senderObj = getSender();
    // The start-up check runs only when a sender exists, its dontCheckSMTPFlag setting is off and
    // the settings are filled in; passing false to startCheck keeps it quiet on success and also
    // skips the "must be entered" message.
    if(senderObj != null && !senderObj.dontCheckSMTPFlagProp.booleanValue() &&
                                                       senderObj.areEmailPropsReady())
    {  //check SMTP server at start-up
      startCheck(false);
    }
  }

  /**
   * Processes a menu item.
   * @param nameStr the name of the menu item.
   * @return true if the item is a mail-server test item; false if not.
   */
  public boolean processMenuItemEvent(String nameStr)
  {
    // Any other name returns false, so the caller can pass the item on to other handlers.
    if(nameStr.equals(CHECK_MENU_NAME))
      startCheck(true);
    else if(nameStr.equals(SEND_MENU_NAME))
      sendTestEmail();
    else
      return false;
    return true;
  }

  /**
   * Checks the SMTP server (in a separate thread) and shows the result.
   * @param showOkFlag true to also show a message if the check succeeds.
   */
  protected void startCheck(final boolean showOkFlag)
  {
    final AlertEmailSender senderObj = getSender();
    // checkSettings gets showOkFlag as its show flag, so a manual check (true) explains missing
    // settings while the start-up check (false) stays silent.
    if(senderObj == null || !checkSettings(senderObj,showOkFlag))
      return;
    // A new thread is started on every call, so repeated menu picks can run checks at the same
    // time.
    new Thread("MailServerTest")
    {
      public void run()
      {
        final JavaMailUtil mailUtilObj = senderObj.getJavaMailUtilObj();
        if(mailUtilObj.checkMailServer())
        {
          if(showOkFlag)
          {
            showMessage("Connected to SMTP server \"" +
                        mailUtilObj.smtpServerAddressProp.stringValue() + "\"",false);
          }
        }
        else
          showMessage(mailUtilObj.getErrorMessageString(),true);
      }
    }.start();
  }

  /**
   * Asks for an email address and sends a test message to it (in a
   * separate thread), then shows the result.
   */
  protected void sendTestEmail()
  {
    final AlertEmailSender senderObj = getSender();
    if(senderObj == null || !checkSettings(senderObj,true))
      return;
    // The input box starts filled with the configured 'From' address; a cancel (null) or a blank
    // entry stops here without sending.
    final String toStr = JOptionPane.showInputDialog(getParentComponent(),
                  "Send a test email to:",senderObj.emailFromAddressProp.stringValue());
    if(toStr == null || toStr.trim().length() <= 0)
      return;
    new Thread("MailServerTest")
    {
      public void run()
      {
        final JavaMailUtil mailUtilObj = senderObj.getJavaMailUtilObj();
        // The subject is the program name followed by " test message", and the body names the
        // program revision.
        final String progStr = settingsDialogObj.getProgInfoObj().getProgramName();
        if(mailUtilObj.sendEmailMessage(senderObj.emailFromAddressProp.stringValue(),
                  senderObj.emailFromNameProp.stringValue(),toStr,
                  progStr + " test message",
                  "This is a test message from " +
                        settingsDialogObj.getProgInfoObj().getProgramRevision() + "."))
        {
          // The address is trimmed only in this message; toStr is passed to sendEmailMessage as
          // typed.
          showMessage("Test email sent to " + toStr.trim(),false);
        }
        else
          showMessage(mailUtilObj.getErrorMessageString(),true);
      }
    }.start();
  }

  /**
   * Checks that the email settings are filled in.
   * @param senderObj the email sender.
   * @param showFlag true to show a message if they are not.
   * @return true if the settings are filled in.
   */
  protected boolean checkSettings(AlertEmailSender senderObj,boolean showFlag)
  {
    // Returns false when the sender reports its email settings are not ready; the message is shown
    // only when showFlag is true.
    if(senderObj.areEmailPropsReady())
      return true;
    if(showFlag)
    {
      showMessage("The SMTP server address and the 'From' email address " +
                                      "must be entered in the Settings",true);
    }
    return false;
  }

  /**
   * Shows a message (on the Swing thread).
   * @param msgStr the message.
   * @param errorFlag true for an error message.
   */
  protected void showMessage(final String msgStr,final boolean errorFlag)
  {
    // Callers may run on the worker threads above, so the dialog is posted to the Swing event
    // thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if(errorFlag)
        {
          // Error messages go through IstiDialogUtil together with the program's log file object
          // from the settings dialog.
          new IstiDialogUtil(getParentComponent()).popupErrorMessage(
              settingsDialogObj.getProgInfoObj().getProgramLogFileObj(),msgStr,false);
        }
        else
        {
          JOptionPane.showMessageDialog(getParentComponent(),msgStr,
                                "Mail Server Test",JOptionPane.INFORMATION_MESSAGE);
        }
      }
    });
  }

  /**
   * Returns the email sender.
   * @return The AlertEmailSender object, or null if not available.
   */
  protected AlertEmailSender getSender()
  {
    return (settingsDialogObj != null) ? settingsDialogObj.getAlertEmailSender() : null;
  }

  /**
   * Returns the parent component for dialogs (the program's menu bar).
   * @return The parent component, or null if none.
   */
  protected Component getParentComponent()
  {
    // The top menu bar object is used as the dialog parent only when it is an AWT Component;
    // anything else gives null.
    final Object obj = (menuLoaderObj != null) ? menuLoaderObj.getTopMenuBarObject() : null;
    return (obj instanceof Component) ? (Component)obj : null;
  }
}
