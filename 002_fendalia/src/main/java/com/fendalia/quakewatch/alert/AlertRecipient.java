/*
 * Holds the shared settings and alarm test for alert recipients. Each recipient keeps a
 * CfgProperties set whose items are created as fields; the global-alarm item exists only when the
 * program has global alarm properties. A change listener keeps the parsed IstiRegion array in step
 * with the alarm-regions text and enters it in an optional region manager. checkAlarmEventRec
 * tests the magnitude first and then the regions. A static table keyed by event ID collects the
 * recipients alarmed for each event: addToEventRecAlarmRecipList fills it and
 * popFirstEventRecAlarmRecip drains it. loadRecipients and saveRecipients convert between
 * "Recipient" elements and recipient objects, and loading always creates AlertEmailRecipient
 * objects.
 */
package com.fendalia.quakewatch.alert;

import com.fendalia.quakewatch.alertemail.AlertEmailRecipient;
import com.fendalia.quakewatch.alertemail.RecipientSetupException;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gis.IstiRegionMgrIntf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * Class AlertRecipient is the base of the recipients of alert messages.
 * A recipient has a set of settings items (name, alarm minimum magnitude,
 * alarm regions, plus those of the subclass), and it is alarmed by an
 * event of at least its minimum magnitude inside one of its alarm regions.
 * In the program's configuration file each recipient is an element
 * "Recipient" whose text holds its settings as "name = value" lines.
 */
public abstract class AlertRecipient
{
    /** Name of the configuration-file element for a recipient. */
  public static final String RECIPIENT_ELEMENT_NAME = "Recipient";
    /** Settings group shown in the recipient dialog. */
  public static final String GENERAL_GROUP_STR = "General";

    /** Table of the recipients alarmed for each event, by event key. */
  private static final Hashtable eventAlarmRecipsTable = new Hashtable();

    /** Program-information object. */
  protected final QWProgramInformationInterface progInfoObj;
    /** Log object. */
  protected final LogFile logObj;
    /** The settings items of this recipient. */
  protected final CfgProperties cfgProps = new CfgProperties();
    /** Name of the recipient. */
  protected final CfgPropItem recipientNameProp = cfgProps.add(
                     "recipientName","",null,"Recipient name").
                                                   setGroupSelObj(GENERAL_GROUP_STR);
    /** Minimum magnitude of the events that alarm the recipient. */
  protected final CfgPropItem alarmMinMagnitudeProp = cfgProps.add(
                     "alarmMinMagnitude",Double.valueOf(3.0),null,
                     "Minimum magnitude for alerts").setValidator(-10.0,20.0).
                                                   setGroupSelObj(GENERAL_GROUP_STR);
    /** Alarm regions (IstiRegion text; edited in the regions dialog). */
  protected final CfgPropItem alarmRegionsProp = cfgProps.add(
                     "alarmRegions","",null,"Alarm regions");
    /** "Global alarm" flag, or null if the program has no global alarms. */
  protected final CfgPropItem globalAlarmEnabledFlagProp;
    /** True after the recipient has been removed from its list. */
  protected boolean recipDeletedFlag = false;
    /** Parsed alarm regions. */
  protected IstiRegion[] alarmRegionsArr = new IstiRegion[0];
    /** Region manager the regions are entered in, or null. */
  protected IstiRegionMgrIntf istiRegionMgrObj = null;

  /**
   * Creates a recipient.  The settings from the element are loaded by the
   * subclass (with 'loadFromElement()') once its own items exist.
   * @param progInfoObj the program-information object.
   * @param recipientElementObj the recipient element (may be null).
   */
  public AlertRecipient(QWProgramInformationInterface progInfoObj,
                                                 Element recipientElementObj)
  {
    // The element is not read here. Delegating means every constructor gets the same items and
    // regions listener.
    this(progInfoObj);
  }

  /**
   * Creates a recipient with default settings.
   * @param progInfoObj the program-information object.
   */
  public AlertRecipient(QWProgramInformationInterface progInfoObj)
  {
    this.progInfoObj = progInfoObj;
    // progInfoObj must not be null; it is dereferenced at once.
    logObj = progInfoObj.getProgramLogFileObj();
    // Without global alarm properties the item is never added, so the field stays null,
    // isGlobalAlarmEnabled returns false and loaded text has no item to set.
    globalAlarmEnabledFlagProp = (progInfoObj.getGlobalAlarmProperties() != null) ?
              cfgProps.add("globalAlarmEnabledFlag",Boolean.FALSE,null,
                  "Alert for events outside the alarm regions").
                                        setGroupSelObj(GENERAL_GROUP_STR) : null;
    // Whenever the regions item's value changes, the listener reparses it, so alarmRegionsArr
    // follows setAlarmRegionsStr and copied values.
    alarmRegionsProp.addDataChangedListener(
                                    new com.fendalia.util.DataChangedListener()
    {
      public void dataChanged(Object sourceObj)
      {
        updateAlarmRegions();
      }
    });
  }

  /**
   * Creates a copy of the given recipient (its base settings).
   * @param sourceRecipientObj the recipient to copy.
   */
  public AlertRecipient(AlertRecipient sourceRecipientObj)
  {
    this(sourceRecipientObj.progInfoObj);
    // Only items found by name in this object are copied. Subclass field initializers run after
    // this constructor, so at this point only the base items exist, and the source's subclass
    // items are skipped here.
    final Iterator iterObj = sourceRecipientObj.cfgProps.getValuesVector().iterator();
    CfgPropItem srcItemObj, itemObj;
    while(iterObj.hasNext())
    {
      srcItemObj = (CfgPropItem)iterObj.next();
      if((itemObj=(CfgPropItem)cfgProps.get(srcItemObj.getName())) != null)
        itemObj.setValue(srcItemObj.getValue());
    }
    // The copy's regions are entered in the same manager under the new object, so the source's
    // entry stays.
    setIstiRegionMgrObj(sourceRecipientObj.istiRegionMgrObj);
  }

  /**
   * Returns the recipient ID string for this recipient object.
   * @return The recipient ID string.
   */
  public abstract String getRecipID();

  /**
   * Checks if sending messages is enabled for this recipient.
   * @return true if sending messages is enabled; false if not.
   */
  public abstract boolean isSendEnabled();

  /**
   * Sends an alert message.
   * @param recObj the event data used to create the message.
   * @param messageType 0 for a new event, 1 for an update, 2 for a
   * cancel.
   */
  public abstract void sendAlertMessage(QWEventMsgRecord recObj,int messageType);

  /**
   * Returns the settings items of this recipient.
   * @return The CfgProperties object.
   */
  public CfgProperties getCfgProperties()
  {
    return cfgProps;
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
   * Returns the text prefix for log messages about this recipient.
   * @return The text prefix.
   */
  protected String getLogPrefixText()
  {
    // getRecipID is abstract, so the prefix uses the subclass's ID.
    return "Recipient \"" + getRecipID() + "\":  ";
  }

  /**
   * Loads the settings of this recipient from its element.
   * @param recipientElementObj the recipient element, or null for none.
   * @throws RecipientSetupException if the settings cannot be read.
   */
  protected void loadFromElement(Element recipientElementObj)
                                                   throws RecipientSetupException
  {
    // A null element keeps the default settings and leaves the regions as they are.
    if(recipientElementObj == null)
      return;
    try
    {
      // The element text is read as "name = value" lines; an IOException becomes a
      // RecipientSetupException carrying the log object.
      cfgProps.load(new StringReader(recipientElementObj.getText()));
    }
    catch(IOException ex)
    {
      throw new RecipientSetupException("Error loading recipient settings:  " +
                                                       ex.getMessage(),logObj);
    }
    // The regions are reparsed explicitly, so the array matches the loaded text even if loading
    // did not fire the item's listener.
    updateAlarmRegions();
  }

  /**
   * Creates the configuration-file element for this recipient.
   * @return The element.
   * @throws IOException if the settings cannot be written.
   */
  public Element createElement() throws IOException
  {
    final ByteArrayOutputStream stmObj = new ByteArrayOutputStream();
    cfgProps.store(stmObj,null,false,false,false);
    final Element elemObj = new Element(RECIPIENT_ELEMENT_NAME);
    // The leading newline puts the first settings line on its own line inside the element; the
    // stored bytes are decoded as ISO-8859-1.
    elemObj.setText(UtilFns.newline + stmObj.toString("ISO-8859-1"));
    return elemObj;
  }

  /**
   * Returns the alarm regions text (IstiRegion text).
   * @return The alarm regions text.
   */
  public String getAlarmRegionsStr()
  {
    return alarmRegionsProp.stringValue();
  }

  /**
   * Sets the alarm regions text (IstiRegion text).
   * @param regionsStr the alarm regions text.
   */
  public void setAlarmRegionsStr(String regionsStr)
  {
    // Null becomes an empty string, and surrounding whitespace is trimmed before the listener
    // reparses the text.
    alarmRegionsProp.setValue((regionsStr != null) ? regionsStr.trim() : "");
  }

  /**
   * Returns the number of alarm regions.
   * @return The number of alarm regions.
   */
  protected int getNumRegions()
  {
    return alarmRegionsArr.length;
  }

  /**
   * Parses the alarm regions text and enters the regions in the region
   * manager (if any).
   */
  protected void updateAlarmRegions()
  {
    // A new array replaces the old one as a whole, so a reader holding the old reference never
    // sees a half-updated array.
    final IstiRegion[] regionsArr = IstiRegion.parseRegions(alarmRegionsProp.stringValue());
    alarmRegionsArr = regionsArr;
    // The entry is keyed by this recipient; a deleted recipient passes null so that the manager
    // drops its regions.
    if(istiRegionMgrObj != null)
      istiRegionMgrObj.updateAuxRegionsEntry(this,recipDeletedFlag ? null : regionsArr);
  }

  /**
   * Sets the region manager the alarm regions are entered in.
   * @param istiRegionMgrObj the region manager, or null for none.
   */
  public void setIstiRegionMgrObj(IstiRegionMgrIntf istiRegionMgrObj)
  {
    this.istiRegionMgrObj = istiRegionMgrObj;
    updateAlarmRegions();
  }

  /**
   * Marks this recipient as removed (it is then never send-enabled) and
   * takes its regions out of the region manager.
   */
  public void setRecipDeletedFlag()
  {
    // The flag is never cleared, so every later region update also passes null to the manager.
    recipDeletedFlag = true;
    updateAlarmRegions();
  }

  /**
   * Checks if the "global alarm" is enabled for this recipient.
   * @return true if the global alarm is enabled; false if not.
   */
  public boolean isGlobalAlarmEnabled()
  {
    // Always false when the program has no global alarms, because the item then does not exist.
    return globalAlarmEnabledFlagProp != null &&
                                         globalAlarmEnabledFlagProp.booleanValue();
  }

  /**
   * Checks if the given event alarms this recipient:  it has a magnitude
   * of at least the minimum and lies inside one of the alarm regions.
   * @param recObj the event record.
   * @return true if the event alarms this recipient; false if not.
   */
  public boolean checkAlarmEventRec(QWEventMsgRecord recObj)
  {
    final Double magObj;
    // A missing magnitude never alarms. Example: with a minimum of 3.0, a magnitude of 2.9 returns
    // false and 3.0 goes on to the region test.
    if((magObj=recObj.getMagnitudeObj()) == null ||
                            magObj.doubleValue() < alarmMinMagnitudeProp.doubleValue())
    {
      return false;
    }
    // A local copy is used so that a concurrent updateAlarmRegions cannot swap the array during
    // the loop. With no regions, nothing ever alarms, whatever the magnitude.
    final IstiRegion[] regionsArr = alarmRegionsArr;
    for(int i=0; i<regionsArr.length; ++i)
    {
      if(regionsArr[i].contains(recObj.getLatitude(),recObj.getLongitude()))
        return true;
    }
    return false;
  }

  /**
   * Sends a "new event" alert message.
   * @param recObj the event record.
   */
  public void sendNewAlertMessage(QWEventMsgRecord recObj)
  {
    // The type codes 0, 1 and 2 passed by these three helpers are the ones documented on
    // sendAlertMessage.
    sendAlertMessage(recObj,0);
  }

  /**
   * Sends an "update" alert message.
   * @param recObj the event record.
   */
  public void sendUpdateAlertMessage(QWEventMsgRecord recObj)
  {
    sendAlertMessage(recObj,1);
  }

  /**
   * Sends a "cancel" alert message.
   * @param recObj the event record.
   */
  public void sendCancelAlertMessage(QWEventMsgRecord recObj)
  {
    sendAlertMessage(recObj,2);
  }

  /**
   * Enters this recipient in the list of recipients alarmed for the event.
   * @param recObj the event record.
   */
  public void addToEventRecAlarmRecipList(QWEventMsgRecord recObj)
  {
    // The table is shared by all recipients; the lock makes the lookup, the put and the contains
    // check one step.
    synchronized(eventAlarmRecipsTable)
    {
      List listObj = (List)eventAlarmRecipsTable.get(recObj.getEventIDKey());
      if(listObj == null)
        eventAlarmRecipsTable.put(recObj.getEventIDKey(),(listObj=new Vector()));
      // A second add of the same recipient for an event is ignored, so each recipient appears at
      // most once per event.
      if(!listObj.contains(this))
        listObj.add(this);
    }
  }

  /**
   * Returns the list of recipients alarmed for the event.
   * @param recObj the event record.
   * @return The list of AlertRecipient objects, or null if none.
   */
  public static List getEventRecAlarmRecipList(QWEventMsgRecord recObj)
  {
    // Not synchronized; the caller gets the live list, which popFirstEventRecAlarmRecip later
    // changes, or null once the list has been drained.
    return (List)eventAlarmRecipsTable.get(recObj.getEventIDKey());
  }

  /**
   * Removes and returns the first recipient alarmed for the event.
   * @param recObj the event record.
   * @return The recipient, or null if no recipient is alarmed for it.
   */
  public static AlertRecipient popFirstEventRecAlarmRecip(QWEventMsgRecord recObj)
  {
    synchronized(eventAlarmRecipsTable)
    {
      final List listObj = (List)eventAlarmRecipsTable.get(recObj.getEventIDKey());
      if(listObj == null)
        return null;
      // Recipients come out in the order they were added; an empty list yields null.
      final AlertRecipient recipObj = listObj.isEmpty() ? null :
                                                  (AlertRecipient)listObj.remove(0);
      // The key is dropped once its list is empty, so later lookups for the event return null.
      if(listObj.isEmpty())
        eventAlarmRecipsTable.remove(recObj.getEventIDKey());
      return recipObj;
    }
  }

  /**
   * Loads the recipients from the "Recipient" elements of the
   * configuration root element and adds them to the list.
   * @param progInfoObj the program-information object.
   * @param rootElementObj the configuration root element.
   * @param recipsListObj the list to add the recipients to.
   * @param regionMgrObj the region manager for the alarm regions, or null.
   * @return null if successful; otherwise an error message.
   */
  public static String loadRecipients(QWProgramInformationInterface progInfoObj,
                  Element rootElementObj,AlertRecipientsList recipsListObj,
                                               IstiRegionMgrIntf regionMgrObj)
  {
    String errStr = null;
    // Only direct child elements named "Recipient" are read.
    final Iterator iterObj = rootElementObj.getChildren(RECIPIENT_ELEMENT_NAME).iterator();
    while(iterObj.hasNext())
    {
      try
      {
        // Every element becomes an AlertEmailRecipient; if its constructor throws
        // RecipientSetupException, that element is skipped and loading goes on.
        final AlertRecipient recipObj =
                   new AlertEmailRecipient(progInfoObj,(Element)iterObj.next());
        recipObj.setIstiRegionMgrObj(regionMgrObj);
        recipsListObj.add(recipObj);
      }
      catch(RecipientSetupException ex)
      {
        // Only the first error is reported. Example: of three elements where the second fails, two
        // recipients are added and the second's message is returned.
        if(errStr == null)
          errStr = "Error loading alert recipient:  " + ex.getMessage();
      }
    }
    return errStr;
  }

  /**
   * Adds a "Recipient" element for each recipient of the list to the
   * configuration root element.
   * @param progInfoObj the program-information object.
   * @param rootElementObj the configuration root element.
   * @param recipsListObj the list of recipients.
   * @throws IOException if the settings of a recipient cannot be written.
   */
  public static void saveRecipients(QWProgramInformationInterface progInfoObj,
                  Element rootElementObj,AlertRecipientsList recipsListObj)
                                                              throws IOException
  {
    // With a null list, no elements are added.
    if(recipsListObj == null)
      return;
    // Entries are taken from an array copy of the list, and entries that are not AlertRecipient
    // objects are skipped. An IOException stops the loop, and the elements already added stay in
    // the root element.
    final Object[] recipsArr = recipsListObj.toArray();
    for(int i=0; i<recipsArr.length; ++i)
    {
      if(recipsArr[i] instanceof AlertRecipient)
        rootElementObj.addContent(((AlertRecipient)recipsArr[i]).createElement());
    }
  }
}
