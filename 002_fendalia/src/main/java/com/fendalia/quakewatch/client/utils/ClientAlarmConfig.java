/*
 * Registers the four alarm settings items in a shared CfgProperties and keeps an optional region
 * manager in step with the alarm-regions item. The constructor adds the items and hooks a listener
 * on the regions item. setRegionMgrObj stores the manager and pushes the current region text at
 * once, and every later change of the item pushes it again through updateRegionMgr. This lets the
 * manager be set either before or after the settings are loaded.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.gis.IstiRegionMgrIntf;

/**
 * Class ClientAlarmConfig holds the alarm settings of the map client:  the
 * alarm magnitude, audible and visual alarms, and the alarm regions (shown
 * by the region manager given to 'setRegionMgrObj()').
 */
public class ClientAlarmConfig
{
  /** Group name for the alarm settings. */
  public static final String ALARMS_GROUP = "Alarms";

  /** Minimum magnitude of events that raise an alarm. */
  public final CfgPropItem alarmMagnitudeProp;
  /** True for audible alarms. */
  public final CfgPropItem audibleAlarmsFlagProp;
  /** True for visual alarms. */
  public final CfgPropItem visualAlarmsFlagProp;
  /** Alarm regions (region text, see 'IstiRegion'). */
  public final CfgPropItem alarmRegionsProp;

  /** Region manager showing the alarm regions, or null. */
  private IstiRegionMgrIntf regionMgrObj = null;

  /**
   * Creates the alarm items and adds them to the given settings.
   * @param settingsProps the settings to add the items to.
   */
  public ClientAlarmConfig(CfgProperties settingsProps)
  {
    // Each add call returns the new item, so the validator range and the group are chained onto it
    // before it is stored in the final field.
    alarmMagnitudeProp = settingsProps.add("alarmMagnitude",Double.valueOf(5.0),
                                         null,"Alarm minimum magnitude").
                           setValidator(0.0,10.0).setGroupSelObj(ALARMS_GROUP);
    audibleAlarmsFlagProp = settingsProps.add("audibleAlarmsFlag",Boolean.TRUE,
                     null,"Audible alarms").setGroupSelObj(ALARMS_GROUP);
    visualAlarmsFlagProp = settingsProps.add("visualAlarmsFlag",Boolean.TRUE,
                     null,"Visual alarms").setGroupSelObj(ALARMS_GROUP);
    alarmRegionsProp = settingsProps.add("alarmRegions","",null,
                        "Alarm regions").setGroupSelObj(ALARMS_GROUP);
    // Any later setValue on the regions item, such as one made while the settings are loaded,
    // reaches the region manager through this listener; until setRegionMgrObj is called the push
    // is skipped.
    alarmRegionsProp.addDataChangedListener(new DataChangedListener()
        {
          public void dataChanged(Object sourceObj)
          {
            updateRegionMgr();
          }
        });
  }

  /**
   * Sets the region manager that shows (and holds the objects of) the
   * alarm regions, and gives it the current alarm regions.
   * @param regionMgrObj the region manager.
   */
  public void setRegionMgrObj(IstiRegionMgrIntf regionMgrObj)
  {
    this.regionMgrObj = regionMgrObj;
    updateRegionMgr();
  }

  /**
   * Gives the current alarm regions to the region manager (if any).
   */
  private void updateRegionMgr()
  {
    // The field is read once into a local, so the null test and the call use the same object even
    // if the manager is replaced meanwhile.
    final IstiRegionMgrIntf mgrObj = regionMgrObj;
    if(mgrObj != null)
      mgrObj.setMainRegionsStr(alarmRegionsProp.stringValue());
  }
}
