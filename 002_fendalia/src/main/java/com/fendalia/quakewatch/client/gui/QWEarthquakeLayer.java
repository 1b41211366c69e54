/*
 * Turns the client's event list into map symbols and raises alarms for new events.
 * updateLayerEvents copies the records to show while holding the list's sync object, sorts them
 * newest first and builds one GeneralLocation per event, sized by magnitude and filled by age. It
 * then swaps in the new volatile list, which paint, checkEventAge and the mouse handlers read.
 * Nothing works until setClientObj supplies the client; from then on, config changes rebuild the
 * symbols and list-selection changes repaint. addNewEventMsgRecord decides on alarms, and
 * triggerAlarm and stopAlarm share the beep thread, flash timer and popup under alarmSyncObj.
 */
package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.NavMouseMode;
import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.client.utils.QWEventJListManager;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWIdentDataMsgRecord;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.LogFile;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.ToolTipInformation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class QWEarthquakeLayer is the map layer that shows the events of the
 * client's event list: one circle per event, sized by magnitude and
 * colored by age.  It also raises the alarms for new events inside the
 * alarm regions and opens the event-information and products dialogs.
 * It is created from the layer properties (no-argument constructor) and
 * is given its client through 'setClientObj()'.
 */
public class QWEarthquakeLayer extends Layer
                         implements MapMouseListener, ToolTipInformation
{
  /** Symbol size used when the client is not yet set. */
  private static final int DEF_PIXELS_PER_MAG = 3;
  /** Largest symbol magnitude used when the client is not yet set. */
  private static final int DEF_MAX_SYMBOL_MAG = 9;
  /** Smallest symbol size, in pixels. */
  private static final int MIN_SYMBOL_SIZE = 4;
  /** Distance limit (pixels) for selecting an event with the mouse. */
  private static final float SELECT_LIMIT_PIXELS = 10.0f;
  /** Number of beeps an audible alarm sounds (unless stopped before). */
  private static final int ALARM_BEEP_COUNT = 20;
  /** Delay between alarm beeps and symbol flashes, in milliseconds. */
  private static final int ALARM_INTERVAL_MS = 500;
  /**
   * 3,600,000 ms per hour and 86,400,000 ms per day; getAgeColor uses them to put an event's age
   * into the hour range or a day bucket.
   */
  private static final long MS_PER_HOUR = 3600000L;
  private static final long MS_PER_DAY = 24L*MS_PER_HOUR;

  /** The client (null until 'setClientObj()' is called). */
  private QWClient clientObj = null;
  /**
   * The global log is used until setClientObj replaces it with the client's log file.
   */
  private LogFile logObj = LogFile.getGlobalLogObj(false);
  /** Symbols of the events now shown; newest first (painted on top). */
  private volatile OMGraphicList symbolsListObj = new OMGraphicList();
  /**
   * Set to true only in setClientObj; no shown code clears it.
   */
  private boolean displayUpdateEnabledFlag = false;
  /**
   * Off by default, so mouseMoved shows no tool-tips until setToolTipEnabled(true) is called.
   */
  private boolean toolTipEnabledFlag = false;
  /** Record of the event that raised the current alarm (or null). */
  private QWEventMsgRecord alarmRecObj = null;
  /**
   * Written only while holding alarmSyncObj; stopAlarm returns early when it is false, so a second
   * stop does nothing.
   */
  private boolean alarmActiveFlag = false;
  /**
   * The beep thread, flash timer, flash toggle and popup belong to one alarm: triggerAlarm creates
   * them and stopAlarm releases them and sets them back to null.
   */
  private Thread alarmBeepThreadObj = null;
  private Timer alarmFlashTimerObj = null;
  private boolean alarmFlashOnFlag = false;
  private IstiDialogPopup alarmPopupObj = null;
  /**
   * Lock shared by the caller of triggerAlarm, the Swing event thread that sets up the flash
   * timer, and the popup's close listener.
   */
  private final Object alarmSyncObj = new Object();

  /**
   * Creates the earthquake layer (done by the layer handler from the
   * layer properties).
   */
  public QWEarthquakeLayer()
  {
    setName("Earthquakes");
  }

  /**
   * Gives the layer its client; from then on it shows the client's
   * event list and display updates are enabled.
   * @param clientObj the client.
   */
  public void setClientObj(QWClient clientObj)
  {
    // The client is stored before the listeners are added and before the first rebuild, because
    // updateLayerEvents returns at once while clientObj is null.
    this.clientObj = clientObj;
    logObj = clientObj.getClientLogFileObj();
    final ClientConfigManager cfgObj = clientObj.getClientConfigManager();
    // Symbol size and fill color are fixed when a symbol is built, so one listener rebuilds every
    // symbol when any of these properties changes.
    final DataChangedListener rebuildListener = new DataChangedListener()
        {
          public void dataChanged(Object sourceObj)
          {
            updateLayerEvents(true);
          }
        };
    cfgObj.pixelsPerMagnitudeProp.addDataChangedListener(rebuildListener);
    cfgObj.maxSymbolMagnitudeProp.addDataChangedListener(rebuildListener);
    // There is one age color property per day bucket, as indexed in getAgeColor.
    for(int i=0; i<cfgObj.colorConfig.eventAgeColorProps.length; ++i)
      cfgObj.colorConfig.eventAgeColorProps[i].addDataChangedListener(rebuildListener);
    cfgObj.colorConfig.eventAgeHourColorProp.addDataChangedListener(rebuildListener);
    final QWEventJListManager listMgrObj = clientObj.getEventListManagerObj();
    // Without a list manager, the selection ring only changes on the next repaint from some other
    // cause.
    if(listMgrObj != null)
    {  //repaint when the list selection changes (selected symbol marked)
      listMgrObj.getQuakeListObj().addListSelectionListener(
          new ListSelectionListener()
          {
            public void valueChanged(ListSelectionEvent evtObj)
            {
              repaint();
            }
          });
    }
    // The flag is set before the first build. Passing true makes the build happen even though the
    // symbol list is still empty.
    displayUpdateEnabledFlag = true;
    updateLayerEvents(true);
  }

  /**
   * Returns the map location object for the given object.
   * @param obj a QWEventMsgRecord, or a GeneralLocation.
   * @return The GeneralLocation object for the event (the layer's
   * symbol if the event is shown), or null if none.
   */
  public static GeneralLocation getGeneralLocation(Object obj)
  {
    if(obj instanceof GeneralLocation)
      return (GeneralLocation)obj;
    // Anything that is neither a location nor an event record yields null.
    if(!(obj instanceof QWEventMsgRecord))
      return null;
    final QWEventMsgRecord recObj = (QWEventMsgRecord)obj;
    final Object dispObj = recObj.getDisplayObject();
    // The layer's symbol is reused only when its app object is this very record instance, as set
    // by updateLayerEvents.
    if(dispObj instanceof GeneralLocation &&
                        ((GeneralLocation)dispObj).getAppObject() == recObj)
    {  //symbol of this record version
      return (GeneralLocation)dispObj;
    }
    // Otherwise a fresh location with an empty name and no marker is built; it is not added to
    // symbolsListObj.
    final GeneralLocation locObj = new GeneralLocation(
                 (float)recObj.getLatitude(),(float)recObj.getLongitude(),
                                 "",null,GeneralLocation.HORIZ_LEFT,
                                                GeneralLocation.VERT_MIDDLE);
    locObj.setAppObject(recObj);
    return locObj;
  }

  /**
   * Returns true if display updates are enabled (the layer has its
   * client).
   * @return true if display updates are enabled.
   */
  public boolean isDisplayUpdateEnabled()
  {
    return displayUpdateEnabledFlag;
  }

  /**
   * Handles a new (or updated) event:  raises the alarm if it is inside
   * an alarm region and at least the alarm magnitude, beeps and selects
   * it as configured.  Requested (initially loaded) events raise no
   * alarm, and an event that raised one does not raise another when
   * updated.  The symbols are
   * refreshed by 'updateLayerEvents()'.
   * @param recObj the event record.
   * @param regionsArr the alarm regions (null or empty for none).
   */
  public void addNewEventMsgRecord(QWEventMsgRecord recObj,
                                                   IstiRegion[] regionsArr)
  {
    // Without a client, the config that holds the beep, select and alarm settings can't be read,
    // so nothing is done.
    if(recObj == null || clientObj == null)
      return;
    // Requested records return before the beep, the selection and the alarm check.
    if(recObj.getRequestedFlag())
      return;      //initially loaded (not newly issued) event
    final ClientConfigManager cfgObj = clientObj.getClientConfigManager();
    // Beeping and auto-selecting happen only on an event's first arrival; updates go straight to
    // the alarm check.
    if(!recObj.getUpdateFlag())
    {  //new event (not an update of one in the list)
      if(cfgObj.beepOnNewEventsFlagProp.booleanValue())
        Toolkit.getDefaultToolkit().beep();
      if(cfgObj.autoSelNewEventsFlagProp.booleanValue() &&
                                clientObj.getEventListManagerObj() != null)
      {
        clientObj.getEventListManagerObj().setSelectedEventKeyStr(
                                                     recObj.getEventIDKey());
      }
    }
    // The record is flagged before triggerAlarm is called, so this record never raises a second
    // alarm.
    if(!recObj.getAlarmTriggeredFlag() &&
                                      isAlarmEvent(recObj,regionsArr))
    {
      recObj.setAlarmTriggeredFlag(true);
      triggerAlarm("Alarm:  magnitude " + recObj.getMagnitudeValueString() +
                   " event at " + recObj.getDateTimeString() + " (" +
                   recObj.getLatitudeString() + ", " +
                   recObj.getLongitudeString() + ")",recObj);
    }
  }

  /**
   * Determines if the given event should raise an alarm:  magnitude at
   * least the alarm magnitude and location inside an alarm region.
   * @param recObj the event record.
   * @param regionsArr the alarm regions (null or empty for none).
   * @return true if the event should raise an alarm.
   */
  private boolean isAlarmEvent(QWEventMsgRecord recObj,IstiRegion[] regionsArr)
  {
    // A null region array, or a magnitude below the threshold, rejects the event before any region
    // is checked. For example, with an alarm magnitude of 5.0, a 4.9 event returns false here,
    // while a 5.0 event goes on to the region test. An empty array falls through the loop to
    // false.
    if(regionsArr == null || recObj.getMagnitude() <
           clientObj.getClientConfigManager().alarmConfig.
                                          alarmMagnitudeProp.doubleValue())
    {
      return false;
    }
    for(int i=0; i<regionsArr.length; ++i)
    {
      // Null entries are skipped, and the first region that contains the event decides.
      if(regionsArr[i] != null &&
          regionsArr[i].contains(recObj.getLatitude(),recObj.getLongitude()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Called when products of an event were added or deleted:  updates any
   * open products view through a repaint of the symbols.
   * @param recObj the product or delete-product record.
   */
  public void updateProducts(QWIdentDataMsgRecord recObj)
  {
    // Only writes a debug3 log line; nothing else is done with the record here.
    if(logObj != null && recObj != null)
    {
      logObj.debug3("QWEarthquakeLayer:  Products updated for event \"" +
                                             recObj.getEventIDKey() + "\"");
    }
  }

  /**
   * Brings the symbols in step with the client's event list.
   * @param newMsgsFlag true if new messages were processed (the symbols
   * are rebuilt); false to rebuild only if none are shown yet.
   */
  public void updateLayerEvents(boolean newMsgsFlag)
  {
    // Example: a call with false while symbols are shown returns here; a call with false while
    // none are shown does the first fill.
    if(clientObj == null || (!newMsgsFlag && symbolsListObj.size() > 0))
      return;
    final QWEventJListManager listMgrObj = clientObj.getEventListManagerObj();
    if(listMgrObj == null)
      return;
    final List<QWEventMsgRecord> recsList = new ArrayList<QWEventMsgRecord>();
    // The list's lock is held only while copying, so the sort and the symbol build don't block
    // others working on the list.
    synchronized(listMgrObj.getEventsListSyncObj())
    {
      final Iterator iterObj = listMgrObj.getEventsListIterator();
      Object obj;
      while(iterObj.hasNext())
      {
        // Records whose show-map-symbol flag is false get no symbol, and their display object is
        // not replaced.
        if((obj=iterObj.next()) instanceof QWEventMsgRecord &&
                             ((QWEventMsgRecord)obj).getShowMapSymbolFlag())
        {
          recsList.add((QWEventMsgRecord)obj);
        }
      }
    }
    Collections.sort(recsList,new Comparator<QWEventMsgRecord>()
        {       //newest first, so that newest symbols are on top
          public int compare(QWEventMsgRecord r1,QWEventMsgRecord r2)
          {
            // The compareTo result is negated so that the order runs newest first: an event at
            // 12:00 sorts before one at 11:00.
            return -r1.getTime().compareTo(r2.getTime());
          }
        });
    final long nowMs = System.currentTimeMillis();
    final OMGraphicList newListObj = new OMGraphicList();
    for(QWEventMsgRecord recObj : recsList)
    {
      // The magnitude is truncated to a whole number: 5.8 becomes 5, which gives 15 pixels at 3
      // pixels per magnitude.
      final int size = getSymbolSize((int)recObj.getMagnitude());
      final OMCircle markerObj = new OMCircle(recObj.getLatitude(),
                                        recObj.getLongitude(),size,size);
      final GeneralLocation locObj = new GeneralLocation(
                 (float)recObj.getLatitude(),(float)recObj.getLongitude(),
                              recObj.getMagnitudeValueString(),markerObj,
                 GeneralLocation.HORIZ_LEFT,GeneralLocation.VERT_MIDDLE);
      // The magnitude string is passed as the location's name but is hidden, so only the circle
      // shows.
      locObj.setShowName(false);
      locObj.setAppObject(recObj);
      locObj.setLocationPaint(Color.black);
      locObj.setLocationFillPaint(getAgeColor(recObj,nowMs));
      // The record now points at its new symbol, which getGeneralLocation returns while this
      // record instance is current.
      recObj.setDisplayObject(locObj);
      newListObj.add(locObj);
    }
    final Projection projObj;
    // The list is projected now when a projection exists; otherwise paint generates it when it
    // draws.
    if((projObj=getProjection()) != null)
      newListObj.generate(projObj);
    // The whole reference is swapped, so readers of the volatile field see either the old list or
    // the fully built new one.
    symbolsListObj = newListObj;
    repaint();
  }

  /**
   * Updates the symbol colors for the current ages of the events.
   */
  public void checkEventAge()
  {
    if(clientObj == null)
      return;
    final long nowMs = System.currentTimeMillis();
    // A local copy of the reference keeps the loop on one list even if a rebuild swaps
    // symbolsListObj meanwhile.
    final OMGraphicList listObj = symbolsListObj;
    boolean changedFlag = false;
    for(int i=0; i<listObj.size(); ++i)
    {
      final OMGraphic graphObj = listObj.get(i);
      if(graphObj instanceof GeneralLocation &&
            graphObj.getAppObject() instanceof QWEventMsgRecord)
      {
        final GeneralLocation locObj = (GeneralLocation)graphObj;
        final Color colorObj = getAgeColor(
                             (QWEventMsgRecord)locObj.getAppObject(),nowMs);
        // Only a changed color marks the list for repainting, as when an event passes the one-hour
        // or one-day mark.
        if(!colorObj.equals(locObj.getLocationMarker().getFillPaint()))
        {
          locObj.setLocationFillPaint(colorObj);
          changedFlag = true;
        }
      }
    }
    if(changedFlag)
      repaint();
  }

  /**
   * Returns the color for the age of the given event, as the legend names
   * them:  the day-0 color for events less than an hour old, the 'hour'
   * color (if not transparent) for events from an hour to a day old, else
   * the age color for the number of days (the last one for all older events).
   * @param recObj the event record.
   * @param nowMs the current time, in ms.
   * @return The color to use.
   */
  private Color getAgeColor(QWEventMsgRecord recObj,long nowMs)
  {
    // An event time in the future gives a negative age, which the index clamp below maps to the
    // first color.
    final long ageMs = nowMs - recObj.getTime().getTime();
    final Color hourColorObj = clientObj.getClientConfigManager().
                         colorConfig.eventAgeHourColorProp.colorValue();
    // Example: an event 3 hours old gets the hour color when its alpha is above 0. If the hour
    // color is fully transparent, the event falls through to day index 0. Ages under one hour
    // always fall through to index 0.
    if(ageMs >= MS_PER_HOUR && ageMs < MS_PER_DAY && hourColorObj.getAlpha() > 0)
      return hourColorObj;
    final CfgPropItem[] propsArr =
         clientObj.getClientConfigManager().colorConfig.eventAgeColorProps;
    // Whole days of age pick the color: 50 hours gives index 2, the third color. With three
    // colors, an age of 10 days is clamped to index 2. The method relies on at least one age color
    // being configured.
    int idx = (int)(ageMs / MS_PER_DAY);
    if(idx >= propsArr.length)
      idx = propsArr.length - 1;
    if(idx < 0)
      idx = 0;
    return propsArr[idx].colorValue();
  }

  /**
   * Returns the symbol size (diameter, in pixels) for the given magnitude:
   * the configured pixels per magnitude times the magnitude (limited to
   * the configured maximum symbol magnitude), at least 4 pixels.
   * @param magnitude the (whole) magnitude value.
   * @return The symbol size, in pixels.
   */
  public int getSymbolSize(int magnitude)
  {
    final int pixelsPerMag, maxMag;
    if(clientObj != null)
    {
      pixelsPerMag = clientObj.getClientConfigManager().
                                        pixelsPerMagnitudeProp.intValue();
      maxMag = clientObj.getClientConfigManager().
                                        maxSymbolMagnitudeProp.intValue();
    }
    else
    {
      pixelsPerMag = DEF_PIXELS_PER_MAG;
      maxMag = DEF_MAX_SYMBOL_MAG;
    }
    // Example with 3 pixels per magnitude and a maximum of 9: magnitude 7 gives 21; magnitude 12
    // is cut to 9 and gives 27; magnitude 1 gives 3, raised to 4; zero or negative magnitudes give
    // 4.
    if(magnitude > maxMag)
      magnitude = maxMag;
    return Math.max(magnitude*pixelsPerMag,MIN_SYMBOL_SIZE);
  }

  /**
   * Returns the given record, or the selected one if null.
   * @param recObj the event record, or null.
   * @return The event record, or null if none.
   */
  private QWEventMsgRecord getRecOrSelected(QWEventMsgRecord recObj)
  {
    // A null record stays null when there is no client or no list manager.
    if(recObj == null && clientObj != null &&
                                clientObj.getEventListManagerObj() != null)
    {
      return clientObj.getEventListManagerObj().getSelectedRecordObj();
    }
    return recObj;
  }

  /**
   * Shows the information dialog for the given event.
   * @param recObj the event record, or null for the selected event.
   */
  public void showEventInformation(QWEventMsgRecord recObj)
  {
    // getRecOrSelected turns null into the list's selected event; the dialog needs the client's
    // browser launcher.
    if((recObj=getRecOrSelected(recObj)) == null || clientObj == null)
      return;
    final IstiDialogPopup dialogObj =
                   QuakeEventDialogPanel.createQuakeEventDialog(
                          QWClient.programFrameObj,recObj,
                                           clientObj.getLaunchBrowserObj());
    // The dialog factory may return null, in which case nothing is shown.
    if(dialogObj != null)
      dialogObj.show();
  }

  /**
   * Shows the products dialog for the given event.
   * @param recObj the event record, or null for the selected event.
   * @param invokerObj the component to show the dialog over, or null.
   */
  public void showEventProducts(QWEventMsgRecord recObj,Component invokerObj)
  {
    if((recObj=getRecOrSelected(recObj)) == null || clientObj == null)
      return;
    final EventProductsPanel panelObj = new EventProductsPanel(recObj,
                              clientObj.getLaunchBrowserObj(),clientObj,null);
    // The panel is shown only when the event has at least one product. Otherwise a message appears
    // over the program frame, whatever invoker was given.
    if(panelObj.getNumProducts() > 0)
      panelObj.show((invokerObj != null) ? invokerObj :
                                               QWClient.programFrameObj,false);
    else
    {
      IstiDialogPopup.showMessageDialog(QWClient.programFrameObj,
              "No products for event " + recObj.getEventIDKey(),"Products",
                                                              false,false);
    }
  }

  /**
   * Centers the map on the given event and selects it in the list.
   * @param recObj the event record, or null for the selected event.
   */
  public void centerMapOnEvent(QWEventMsgRecord recObj)
  {
    if((recObj=getRecOrSelected(recObj)) == null || clientObj == null ||
                                           clientObj.getMapBeanObj() == null)
    {
      return;
    }
    // The event is selected first, so the white selection ring is drawn at the symbol the map is
    // centered on.
    selectEvent(recObj);
    clientObj.getMapBeanObj().centerQuakeLocationSymbol(recObj);
  }

  /**
   * Selects the given event, centers and zooms the map on it (to the
   * drill-down scale) and shows its information dialog.
   * @param recObj the event record, or null for the selected event.
   */
  public void drillDownToEventOrSel(QWEventMsgRecord recObj)
  {
    if((recObj=getRecOrSelected(recObj)) == null || clientObj == null ||
                                           clientObj.getMapBeanObj() == null)
    {
      return;
    }
    // The order is select, then zoom, then the dialog, so the dialog opens over the map already
    // zoomed to the event.
    selectEvent(recObj);
    clientObj.getMapBeanObj().drillDownToEventSymbol(recObj);
    showEventInformation(recObj);
  }

  /**
   * Selects the given event in the client's event list.
   * @param recObj the event record.
   */
  private void selectEvent(QWEventMsgRecord recObj)
  {
    // With no list manager, nothing gets selected.
    if(clientObj.getEventListManagerObj() != null)
    {
      clientObj.getEventListManagerObj().setSelectedEventKeyStr(
                                                   recObj.getEventIDKey());
    }
  }

  /**
   * Raises an alarm:  beeps (if audible alarms are enabled) and flashes
   * the event's symbol and shows a message (if visual alarms are
   * enabled), until 'stopAlarm()' is called or the message is closed.
   * @param msgStr the alarm message.
   * @param recObj the event that raised the alarm, or null.
   */
  public void triggerAlarm(String msgStr,QWEventMsgRecord recObj)
  {
    if(logObj != null)
      logObj.info("QWEarthquakeLayer:  " + msgStr);
    // Stopping first means a new alarm replaces the current one, ending its beeps, flashing and
    // popup.
    stopAlarm();
    final boolean audibleFlag, visualFlag;
    if(clientObj != null)
    {
      audibleFlag = clientObj.getClientConfigManager().alarmConfig.
                                      audibleAlarmsFlagProp.booleanValue();
      visualFlag = clientObj.getClientConfigManager().alarmConfig.
                                       visualAlarmsFlagProp.booleanValue();
    }
    else
      audibleFlag = visualFlag = true;
    synchronized(alarmSyncObj)
    {
      alarmActiveFlag = true;
      alarmRecObj = recObj;
      if(audibleFlag)
      {
        alarmBeepThreadObj = new Thread("QWEarthquakeLayer-alarmBeep")
            {
              public void run()
              {
                try
                {
                  for(int i=0; i<ALARM_BEEP_COUNT; ++i)
                  {
                    Toolkit.getDefaultToolkit().beep();
                    // The loop sleeps twice ALARM_INTERVAL_MS, which is 1000 ms, so 20 beeps take
                    // about 20 seconds. An interrupt from stopAlarm ends the sleep and the loop.
                    Thread.sleep(ALARM_INTERVAL_MS*2);
                  }
                }
                catch(InterruptedException ex)
                {  //alarm stopped
                }
              }
            };
        // As a daemon thread, the beeper does not keep the JVM running.
        alarmBeepThreadObj.setDaemon(true);
        alarmBeepThreadObj.start();
      }
      if(visualFlag)
      {
        alarmPopupObj = new IstiDialogPopup(QWClient.programFrameObj,
                  msgStr,"Alarm",JOptionPane.WARNING_MESSAGE,"Stop Alarm",false);
        // Closing the popup stops the alarm. When stopAlarm itself closes the popup, this
        // listener's call finds alarmActiveFlag already false and returns.
        alarmPopupObj.addCloseListener(new IstiDialogPopup.CloseListener()
            {
              public void dialogClosed(Object evtObj)
              {
                stopAlarm();
              }
            });
        alarmPopupObj.show();
        if(recObj != null)
        {
          // The flash timer is created on the Swing event thread. It checks the flag because the
          // alarm may already be stopped when this runs, and it checks for an existing timer so
          // that only one is ever started.
          SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  synchronized(alarmSyncObj)
                  {
                    if(!alarmActiveFlag || alarmFlashTimerObj != null)
                      return;
                    alarmFlashTimerObj = new Timer(ALARM_INTERVAL_MS,
                        new ActionListener()
                        {
                          public void actionPerformed(ActionEvent evtObj)
                          {
                            // The flag toggles every 500 ms, so the red mark shows for 500 ms and
                            // hides for 500 ms; paint reads the flag.
                            alarmFlashOnFlag = !alarmFlashOnFlag;
                            repaint();
                          }
                        });
                    alarmFlashTimerObj.start();
                  }
                }
              });
        }
      }
    }
  }

  /**
   * Stops the current alarm (beeping, flashing and message).
   */
  public void stopAlarm()
  {
    final IstiDialogPopup popupObj;
    synchronized(alarmSyncObj)
    {
      // Called with no active alarm, for example from the close listener after an earlier stop,
      // this returns at once.
      if(!alarmActiveFlag)
        return;
      alarmActiveFlag = false;
      alarmRecObj = null;
      if(alarmBeepThreadObj != null)
      {
        alarmBeepThreadObj.interrupt();
        alarmBeepThreadObj = null;
      }
      if(alarmFlashTimerObj != null)
      {
        alarmFlashTimerObj.stop();
        alarmFlashTimerObj = null;
      }
      alarmFlashOnFlag = false;
      // The popup is taken under the lock but closed after the lock is released. Its close
      // listener calls stopAlarm again, and that call finds the flag cleared and returns.
      popupObj = alarmPopupObj;
      alarmPopupObj = null;
    }
    if(popupObj != null)
      popupObj.close();
    // The repaint removes any red flash mark left on the map.
    repaint();
  }

  /**
   * Returns true while an alarm is active (between 'triggerAlarm()' and
   * 'stopAlarm()').
   * @return true while an alarm is active.
   */
  public boolean isAlarmActive()
  {
    return alarmActiveFlag;
  }

  /**
   * Paints the event symbols, the mark around the selected event and the
   * flashing alarm event.
   * @param g the graphics context.
   */
  public void paint(Graphics g)
  {
    final Projection projObj;
    if((projObj=getProjection()) == null)
      return;
    final OMGraphicList listObj = symbolsListObj;
    // The list is generated with the current projection on every paint, so the symbols follow pans
    // and zooms.
    listObj.generate(projObj);
    listObj.render(g);
    final QWEventMsgRecord selRecObj =
                       (clientObj != null && clientObj.getEventListManagerObj() != null) ?
                    clientObj.getEventListManagerObj().getSelectedRecordObj() : null;
    if(selRecObj != null)
      drawMark(g,projObj,selRecObj,Color.white,null);
    final QWEventMsgRecord alarmObj = alarmRecObj;
    // The flashing alarm mark is drawn last, as a filled red circle the size of the symbol, on top
    // of the symbol and any selection ring.
    if(alarmObj != null && alarmFlashOnFlag)
      drawMark(g,projObj,alarmObj,Color.red,Color.red);
  }

  /**
   * Draws a circle around (or over) the symbol of the given event.
   * @param g the graphics context.
   * @param projObj the projection.
   * @param recObj the event record.
   * @param lineColor the line color.
   * @param fillColor the fill color, or null for none.
   */
  private void drawMark(Graphics g,Projection projObj,QWEventMsgRecord recObj,
                                              Color lineColor,Color fillColor)
  {
    // Example: magnitude 5 at 3 pixels per magnitude gives 15; an unfilled ring is 21 pixels wide,
    // so it surrounds the symbol, while a filled mark is 15 pixels and covers it.
    final int size = getSymbolSize((int)recObj.getMagnitude()) +
                                                 ((fillColor == null) ? 6 : 0);
    final OMCircle circleObj = new OMCircle(recObj.getLatitude(),
                                           recObj.getLongitude(),size,size);
    circleObj.setLinePaint(lineColor);
    circleObj.setFillPaint(fillColor);
    circleObj.setStroke(new BasicStroke(2));
    circleObj.generate(projObj);
    circleObj.render(g);
  }

  /**
   * Returns the record of the event whose symbol is closest to the given
   * mouse position (within the select limit).
   * @param evtObj the mouse event.
   * @return The event record, or null if none.
   */
  private QWEventMsgRecord findEventForMouse(MouseEvent evtObj)
  {
    // Returns null when no symbol lies within 10 pixels of the pointer.
    final OMGraphic graphObj = symbolsListObj.findClosest(
                             evtObj.getX(),evtObj.getY(),SELECT_LIMIT_PIXELS);
    return (graphObj != null && graphObj.getAppObject() instanceof
               QWEventMsgRecord) ? (QWEventMsgRecord)graphObj.getAppObject() : null;
  }

  /**
   * Returns this layer as its map mouse listener.
   * @return this layer.
   */
  public MapMouseListener getMapMouseListener()
  {
    return this;
  }

  // MapMouseListener interface methods

  public String[] getMouseModeServiceList()
  {
    // The listener takes part in both the navigation mouse mode and the select mouse mode.
    return new String[] { NavMouseMode.modeID, SelectMouseMode.modeID };
  }

  public boolean mousePressed(MouseEvent evtObj)
  {
    // Returning false leaves presses unconsumed for the other listeners of the mouse mode.
    return false;
  }

  public boolean mouseReleased(MouseEvent evtObj)
  {
    // Releases are likewise left unconsumed.
    return false;
  }

  /**
   * A click on a symbol selects its event; a double-click also shows its
   * information dialog.
   */
  public boolean mouseClicked(MouseEvent evtObj)
  {
    final QWEventMsgRecord recObj;
    // A click is consumed only when it lands on a symbol; clicks elsewhere stay with the mouse
    // mode.
    if(clientObj == null || (recObj=findEventForMouse(evtObj)) == null)
      return false;
    selectEvent(recObj);
    // The first click of a double-click has already selected the event, so the second click only
    // adds the dialog.
    if(evtObj.getClickCount() > 1)
      showEventInformation(recObj);
    return true;
  }

  public void mouseEntered(MouseEvent evtObj)
  {
  }

  public void mouseExited(MouseEvent evtObj)
  {
    // Leaving the map hides any tool-tip that is still shown.
    fireHideToolTip();
  }

  public boolean mouseDragged(MouseEvent evtObj)
  {
    // Drags stay unconsumed, so the mouse mode keeps them.
    return false;
  }

  /**
   * Shows the tool-tip of the event under the mouse (if enabled).
   */
  public boolean mouseMoved(MouseEvent evtObj)
  {
    // Returning false while tool-tips are disabled leaves the move unconsumed.
    if(!toolTipEnabledFlag)
      return false;
    final QWEventMsgRecord recObj;
    if((recObj=findEventForMouse(evtObj)) == null)
    {
      fireHideToolTip();
      return false;
    }
    fireRequestToolTip(recObj.getToolTipString());
    return true;
  }

  public void mouseMoved()
  {
    // This form gets no position, so it can only hide the tool-tip.
    fireHideToolTip();
  }

  // ToolTipInformation interface methods

  public boolean isToolTipEnabled()
  {
    return toolTipEnabledFlag;
  }

  public void setToolTipEnabled(boolean flag)
  {
    toolTipEnabledFlag = flag;
    // Disabling tool-tips hides any tool-tip that is showing right away, instead of waiting for
    // the next mouse move.
    if(!flag)
      fireHideToolTip();
  }
}
