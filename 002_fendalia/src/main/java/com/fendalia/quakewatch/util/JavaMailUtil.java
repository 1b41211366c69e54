/*
 * Sends plain-text email and probes an SMTP server through JavaMail. Each call builds a new
 * Session from the current value of the server settings item through createSession(), so a changed
 * address takes effect on the next send or check without recreating this object. Both public
 * operations clear errorMessageString first. They report failure by returning false and leaving
 * the text in that field, which getErrorMessageString() then reads. The field only ever describes
 * the most recent call.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Class JavaMailUtil sends email messages through an SMTP server, using
 * JavaMail.  The server is given by a settings item holding its address,
 * "host" or "host:port" (port 25 if none).
 */
public class JavaMailUtil
{
    /** Connect and read timeout for the SMTP server, in milliseconds. */
  public static final int SMTP_TIMEOUT_MS = 10000;

    /** Settings item holding the address of the SMTP server. */
  public final CfgPropItem smtpServerAddressProp;
    /** The settings the SMTP server item belongs to. */
  protected final CfgProperties settingsProps;
    /** Log object, or null for the global log object. */
  protected final LogFile logObj;
    /** Text for the "X-Mailer" header, or null for none. */
  protected String xMailerHeaderString = null;
    /** Message for the last error, or null if none. */
  protected String errorMessageString = null;

  /**
   * Creates a mail-sending object.
   * @param settingsProps the settings the SMTP server item belongs to.
   * @param smtpServerAddressProp the settings item holding the address of
   * the SMTP server ("host" or "host:port").
   * @param logObj the log object to use, or null for the global log
   * object.
   */
  public JavaMailUtil(CfgProperties settingsProps,CfgPropItem smtpServerAddressProp,
                                                                  LogFile logObj)
  {
    this.settingsProps = settingsProps;
    this.smtpServerAddressProp = smtpServerAddressProp;
    this.logObj = logObj;
  }

  /**
   * Sets the text for the "X-Mailer" header of the messages sent.
   * @param str the header text, or null for none.
   */
  public void setXMailerHeaderString(String str)
  {
    xMailerHeaderString = str;
  }

  /**
   * Sends an email message.
   * @param fromAddrStr the "From" email address.
   * @param fromNameStr the "From" real name, or null or empty for none.
   * @param toListStr the recipient addresses, separated by commas,
   * semicolons or spaces.
   * @param subjectStr the subject text.
   * @param msgStr the message text.
   * @return true if the message was sent; false if not (see
   * 'getErrorMessageString()').
   */
  public boolean sendEmailMessage(String fromAddrStr,String fromNameStr,
                              String toListStr,String subjectStr,String msgStr)
  {
    // Cleared first so that a successful send leaves null, which lets callers tell success apart
    // from an earlier error.
    errorMessageString = null;
    try
    {
      final MimeMessage msgObj = new MimeMessage(createSession());
      // A null, empty or whitespace-only name falls back to the bare address. fromAddrStr is
      // trimmed in both branches, so a null address ends up in the catch below as a failed send.
      msgObj.setFrom((fromNameStr != null && fromNameStr.trim().length() > 0) ?
                       new InternetAddress(fromAddrStr.trim(),fromNameStr.trim()) :
                                           new InternetAddress(fromAddrStr.trim()));
      final InternetAddress[] toArr = InternetAddress.parse(
                   toListStr.trim().replaceAll("[,;\\s]+",","));
      // If parsing yields no addresses, as for an empty list, this is reported as its own error
      // before any connection is tried.
      if(toArr.length <= 0)
      {
        errorMessageString = "No recipient email address";
        return false;
      }
      msgObj.setRecipients(Message.RecipientType.TO,toArr);
      msgObj.setSubject(subjectStr);
      msgObj.setText(msgStr);
      msgObj.setSentDate(new Date());
      if(xMailerHeaderString != null)
        msgObj.setHeader("X-Mailer",xMailerHeaderString);
      // Transport.send connects using the session's host, port and timeouts, sends the message and
      // closes; any messaging or network failure lands in the catch below.
      Transport.send(msgObj);
      getLogObj().debug("Sent email \"" + subjectStr + "\" to " + toListStr);
      return true;
    }
    catch(Exception ex)
    {
      // The message names the configured server address so the user can see which setting to
      // check, and the exception text carries the JavaMail cause.
      errorMessageString = "Error sending email via SMTP server \"" +
                               smtpServerAddressProp.stringValue() + "\":  " + ex;
      return false;
    }
  }

  /**
   * Checks the SMTP server by connecting to it (and disconnecting).
   * @return true if the server accepted the connection; false if not (see
   * 'getErrorMessageString()').
   */
  public boolean checkMailServer()
  {
    // Cleared first for the same reason as in sendEmailMessage().
    errorMessageString = null;
    try
    {
      // connect() with no arguments uses the host and port from the session properties, so this
      // tests the same server that sendEmailMessage() would use, with no user name or password
      // given.
      final Transport transportObj = createSession().getTransport("smtp");
      transportObj.connect();
      transportObj.close();
      return true;
    }
    catch(Exception ex)
    {
      errorMessageString = "Unable to connect to SMTP server \"" +
                               smtpServerAddressProp.stringValue() + "\":  " + ex;
      return false;
    }
  }

  /**
   * Returns the message for the last error.
   * @return The error message, or null if the last operation succeeded.
   */
  public String getErrorMessageString()
  {
    return errorMessageString;
  }

  /**
   * Creates a mail session for the SMTP server of the settings item.
   * @return A new Session object.
   */
  protected Session createSession()
  {
    // The last colon splits host from port, and only when it comes after the first character.
    // "smtphost:587" gives host "smtphost" and port "587", while "smtphost" or ":587" keep the
    // whole string as host with port 25.
    String hostStr = smtpServerAddressProp.stringValue().trim();
    String portStr = "25";
    final int pos;
    if((pos=hostStr.lastIndexOf(':')) > 0)
    {  //"host:port"
      // The port text is not checked here; it is handed to JavaMail as it stands.
      portStr = hostStr.substring(pos+1).trim();
      hostStr = hostStr.substring(0,pos).trim();
    }
    final Properties propsObj = new Properties();
    propsObj.setProperty("mail.transport.protocol","smtp");
    propsObj.setProperty("mail.smtp.host",hostStr);
    propsObj.setProperty("mail.smtp.port",portStr);
    // Both the connect and read timeouts are set to SMTP_TIMEOUT_MS, so an unreachable or stalled
    // server fails the call after about ten seconds instead of blocking the caller.
    propsObj.setProperty("mail.smtp.connectiontimeout",Integer.toString(SMTP_TIMEOUT_MS));
    propsObj.setProperty("mail.smtp.timeout",Integer.toString(SMTP_TIMEOUT_MS));
    // Session.getInstance is used rather than the shared default session, so each call gets a
    // session built from these properties and a new server address is honoured.
    return Session.getInstance(propsObj);
  }

  /**
   * Returns the log object to use.
   * @return The log object.
   */
  protected LogFile getLogObj()
  {
    // Falls back to the global log object on each call when none was given at construction.
    return (logObj != null) ? logObj : LogFile.getGlobalLogObj();
  }
}
