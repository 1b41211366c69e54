package com.fendalia.quakewatch.util;

/**
 * Class QWAlarmProperties holds a program's global alarm settings.  A
 * program without global alarms (the emailer) returns null in place of
 * this object (see QWProgramInformationInterface), and its recipients
 * then have no "global alarm" item.
 */
public class QWAlarmProperties
{
  /**
   * Creates a global-alarm settings object.
   */
  public QWAlarmProperties()
  {
  }
}
