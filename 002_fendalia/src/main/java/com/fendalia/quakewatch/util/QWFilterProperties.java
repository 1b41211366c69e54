/*
 * Keeps a minimum-magnitude setting and a maximum-age setting as validated items inside a caller's
 * CfgProperties set, and checks event records against them. The constructor creates and registers
 * both items. After that, addDataChangedListener hooks one listener to both items, and
 * passesFilter reads their current values on every call, so a changed setting applies to the next
 * check without rebuilding this object.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;

import java.util.Date;

/**
 * Class QWFilterProperties holds the event-display filter settings (minimum
 * magnitude, maximum age) as items of a CfgProperties set, and tells whether
 * an event record passes them.
 */
public class QWFilterProperties
{
  /** Filter: minimum magnitude of displayed events. */
  public final CfgPropItem dispMinMagnitudeProp;
  /** Filter: maximum age of displayed events (days; 0 = no limit). */
  public final CfgPropItem dispMaxAgeDaysProp;

  /**
   * Creates the filter items and adds them to the given properties set.
   * @param cfgPropsObj the properties set to add the items to.
   * @param groupSelObj the group-selection object for the items (such as a
   * group-name string), or null.
   * @param namePrefixStr prefix for the item names, or null for none.
   */
  public QWFilterProperties(CfgProperties cfgPropsObj,Object groupSelObj,
                                                         String namePrefixStr)
  {
    // A null prefix becomes empty, so the item names are then plain "dispMinMagnitude" and
    // "dispMaxAgeDays"; a prefix keeps the names distinct when several filter sets share one
    // properties set.
    final String prefixStr = (namePrefixStr != null) ? namePrefixStr : "";
    dispMinMagnitudeProp = cfgPropsObj.add(prefixStr + "dispMinMagnitude",
              Double.valueOf(0.0),null,"Minimum magnitude of displayed events").
                            setValidator(0.0,10.0).setGroupSelObj(groupSelObj);
    dispMaxAgeDaysProp = cfgPropsObj.add(prefixStr + "dispMaxAgeDays",
                  Double.valueOf(0.0),null,"Maximum age of displayed events " +
                                              "(days, 0 = no limit)").
                       setValidator(0.0,999999.0).setGroupSelObj(groupSelObj);
  }

  /**
   * Adds a listener that is called when any filter setting changes.
   * @param listenerObj the listener.
   */
  public void addDataChangedListener(DataChangedListener listenerObj)
  {
    dispMinMagnitudeProp.addDataChangedListener(listenerObj);
    dispMaxAgeDaysProp.addDataChangedListener(listenerObj);
  }

  /**
   * Checks whether the given record passes the filter.  A record without a
   * magnitude (such as a station amplitude) passes the magnitude test; one
   * without a time passes the age test.
   * @param recObj the event-message record to check.
   * @return true if the record passes; false if not.
   */
  public boolean passesFilter(QWEventMsgRecord recObj)
  {
    final Double magObj;
    // A magnitude equal to the minimum passes; only a strictly smaller one rejects the record.
    if((magObj=recObj.getMagnitudeObj()) != null &&
                 magObj.doubleValue() < dispMinMagnitudeProp.doubleValue())
    {
      return false;
    }
    // The age limit is ignored when it is 0 or less. With a limit of 2 days a record passes while
    // it is at most 172,800,000 ms old, so one 3 days old fails; a time in the future gives a
    // negative age and always passes.
    final double maxAgeDays;
    final Date timeObj;
    //8.64E07 is the number of ms in a day:
    return ((maxAgeDays=dispMaxAgeDaysProp.doubleValue()) <= 0.0 ||
        (timeObj=recObj.getTime()) == null ||
          System.currentTimeMillis() - timeObj.getTime() <= maxAgeDays * 8.64E07);
  }
}
