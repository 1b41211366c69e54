/*
 * Builds two fixed color tables, "Dark" and "Light", keyed by settings-item name, and registers
 * one color item per key, taking its default from the Dark table. It also adds two boolean items
 * whose property editors apply a whole table. selectColorSet copies a table into the settings by
 * item name, and isColorSetSelected reports whether every item currently matches a table. A
 * listener on all the color items makes both set editors recheck after any color change, so the
 * radio buttons follow which set, if any, the current colors equal. The static block fills the
 * tables before any instance is built, which addColorItem depends on.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Class ClientColorConfig holds the color settings of the map client
 * (event symbols by age, legend, map background and settings summary),
 * and the color-set items ("Dark", "Light") whose radio buttons on the
 * "startupConfig" tab set all the colors of a set.
 */
public class ClientColorConfig
{
  /** Group name for the color settings. */
  public static final String COLORS_GROUP = "Colors";
  /** Group name for the items of the first-run dialog. */
  public static final String STARTUP_CONFIG_GROUP = "startupConfig";
  /** Number of event-age colors (days 0 to 6, then 7 or more days). */
  public static final int NUM_EVENT_AGE_COLORS = 8;

  /** "Dark" color set:  item names to color values. */
  public static final Hashtable DARK_COLOR_SET = new Hashtable();
  /** "Light" color set:  item names to color values. */
  public static final Hashtable LIGHT_COLOR_SET = new Hashtable();

  /** Colors of event symbols by age in days (index 7 for 7 or more days). */
  public final CfgPropItem [] eventAgeColorProps =
                                         new CfgPropItem[NUM_EVENT_AGE_COLORS];
  /** Color of event symbols from an hour to a day old. */
  public final CfgPropItem eventAgeHourColorProp;
  /** Legend background color. */
  public final CfgPropItem legendBackgroundColorProp;
  /** Legend foreground color. */
  public final CfgPropItem legendForegroundColorProp;
  /** Map background color. */
  public final CfgPropItem mapBackgroundColorProp;
  /** Settings-summary background color. */
  public final CfgPropItem settingsSummaryBackgroundColorProp;
  /** Settings-summary prompt-text color. */
  public final CfgPropItem settingsSummaryPromptColorProp;
  /** Settings-summary data-text color. */
  public final CfgPropItem settingsSummaryDataColorProp;
  /** "Dark" color set selected (its editor is a radio button). */
  public final CfgPropItem darkColorSetProp;
  /** "Light" color set selected (its editor is a radio button). */
  public final CfgPropItem lightColorSetProp;

  /** The color items. */
  private final Vector colorPropsVec = new Vector();

  /**
   * Runs once at class load, before any constructor, so addColorItem always finds the tables
   * filled; every key here must match a name passed to addColorItem, or that item gets a null
   * default.
   */
  static
  {
    // The index is the event age in days, and the last entry is used for 7 or more days.
    final Color [] ageColorsArr = { new Color(0xFF8000), Color.yellow,
                Color.yellow, Color.yellow, Color.yellow, Color.yellow,
                                      Color.yellow, new Color(0xC0C0C0) };
    // The keys made here are eventAgeColor0 through eventAgeColor7, the same names the constructor
    // builds.
    for(int i=0; i<NUM_EVENT_AGE_COLORS; ++i)
    {
      DARK_COLOR_SET.put("eventAgeColor" + i,ageColorsArr[i]);
      // The Light set shares entries 0 to 6 with the Dark set and differs only at index 7.
      LIGHT_COLOR_SET.put("eventAgeColor" + i,(i < 7) ? ageColorsArr[i] :
                                                             Color.gray);
    }
    DARK_COLOR_SET.put("eventAgeHourColor",Color.red);
    LIGHT_COLOR_SET.put("eventAgeHourColor",Color.red);
    DARK_COLOR_SET.put("legendBackgroundColor",Color.black);
    LIGHT_COLOR_SET.put("legendBackgroundColor",Color.white);
    DARK_COLOR_SET.put("legendForegroundColor",Color.white);
    LIGHT_COLOR_SET.put("legendForegroundColor",Color.black);
    DARK_COLOR_SET.put("mapBackgroundColor",new Color(0x203050));
    LIGHT_COLOR_SET.put("mapBackgroundColor",new Color(0xC0E0F0));
    DARK_COLOR_SET.put("settingsSummaryBackgroundColor",Color.black);
    LIGHT_COLOR_SET.put("settingsSummaryBackgroundColor",new Color(0xEEEEEE));
    DARK_COLOR_SET.put("settingsSummaryPromptColor",new Color(0xA0C0FF));
    LIGHT_COLOR_SET.put("settingsSummaryPromptColor",Color.blue);
    DARK_COLOR_SET.put("settingsSummaryDataColor",Color.white);
    LIGHT_COLOR_SET.put("settingsSummaryDataColor",Color.black);
  }

  /**
   * Creates the color items (defaults from the "Dark" color set) and adds
   * them to the given settings.
   * @param settingsProps the settings to add the items to.
   */
  public ClientColorConfig(CfgProperties settingsProps)
  {
    // For i = 3 this makes item "eventAgeColor3", described as 3 days old; i = 7 uses the
    // open-ended description instead.
    for(int i=0; i<NUM_EVENT_AGE_COLORS; ++i)
    {
      eventAgeColorProps[i] = addColorItem(settingsProps,"eventAgeColor" + i,
                               ((i < 7) ? ("Event color, " + i + " days old") :
                                             "Event color, 7 or more days old"));
    }
    eventAgeHourColorProp = addColorItem(settingsProps,"eventAgeHourColor",
                                                "Event color, 1 hour to 1 day old");
    legendBackgroundColorProp = addColorItem(settingsProps,
                         "legendBackgroundColor","Legend background color");
    legendForegroundColorProp = addColorItem(settingsProps,
                         "legendForegroundColor","Legend foreground color");
    mapBackgroundColorProp = addColorItem(settingsProps,
                               "mapBackgroundColor","Map background color");
    settingsSummaryBackgroundColorProp = addColorItem(settingsProps,
       "settingsSummaryBackgroundColor","Settings summary background color");
    settingsSummaryPromptColorProp = addColorItem(settingsProps,
               "settingsSummaryPromptColor","Settings summary prompt color");
    settingsSummaryDataColorProp = addColorItem(settingsProps,
                   "settingsSummaryDataColor","Settings summary data color");
    // The editors are held in final locals so that the listener added below can call them.
    final ColorSetPropertyEditor darkEditorObj =
             new ColorSetPropertyEditor(settingsProps,DARK_COLOR_SET,"Dark");
    final ColorSetPropertyEditor lightEditorObj =
           new ColorSetPropertyEditor(settingsProps,LIGHT_COLOR_SET,"Light");
    // Dark starts true and Light false, which matches the defaults that addColorItem takes from
    // the Dark table.
    darkColorSetProp = settingsProps.add("colorSetDark",Boolean.TRUE,null,
                                  "Dark colors").setGroupSelObj(
                    STARTUP_CONFIG_GROUP).setPropertyEditor(darkEditorObj);
    lightColorSetProp = settingsProps.add("colorSetLight",Boolean.FALSE,null,
                                  "Light colors").setGroupSelObj(
                   STARTUP_CONFIG_GROUP).setPropertyEditor(lightEditorObj);
    // Registered only after all the color items exist, since addColorsChangedListener reaches only
    // the items already in colorPropsVec.
    addColorsChangedListener(new DataChangedListener()
        {     //radio buttons follow the colors (once all are set)
          public void dataChanged(Object sourceObj)
          {
            // Deferred to the Swing event thread. When a whole set is applied, each of its items
            // fires this listener, and deferring lets the check run after the remaining items are
            // set rather than against a half-applied set.
            SwingUtilities.invokeLater(new Runnable()
                {
                  public void run()
                  {
                    // Both editors are refreshed, because one color change can deselect one set
                    // and make the other match.
                    darkEditorObj.actionPerformed(null);
                    lightEditorObj.actionPerformed(null);
                  }
                });
          }
        });
  }

  /**
   * Adds a listener that is called after a change of any color item.
   * @param listenerObj the listener.
   */
  public void addColorsChangedListener(DataChangedListener listenerObj)
  {
    // Only items already added through addColorItem receive the listener; an item added afterwards
    // would not.
    final Iterator iterObj = colorPropsVec.iterator();
    while(iterObj.hasNext())
      ((CfgPropItem)iterObj.next()).addDataChangedListener(listenerObj);
  }

  /**
   * Adds one color item with its default from the "Dark" color set.
   * @param settingsProps the settings to add the item to.
   * @param nameStr the item name.
   * @param descStr the item description.
   * @return the new item.
   */
  private CfgPropItem addColorItem(CfgProperties settingsProps,
                                              String nameStr, String descStr)
  {
    // The default is looked up in the Dark table by name, so the name must be a key of that table.
    final CfgPropItem itemObj = settingsProps.add(nameStr,
          DARK_COLOR_SET.get(nameStr),null,descStr).setGroupSelObj(COLORS_GROUP);
    // Recorded so that addColorsChangedListener can reach every color item.
    colorPropsVec.add(itemObj);
    return itemObj;
  }

  /**
   * Sets the items of a color set into the settings.
   * @param settingsProps the settings.
   * @param propertiesTable the color set (item names to values).
   * @param useAuxFlag unused (kept for the property editor's calls).
   */
  public static void selectColorSet(CfgProperties settingsProps,
                             Hashtable propertiesTable, boolean useAuxFlag)
  {
    // Null arguments make this a no-op.
    if(settingsProps == null || propertiesTable == null)
      return;
    final Iterator iterObj = propertiesTable.entrySet().iterator();
    Map.Entry entryObj;
    Object obj;
    while(iterObj.hasNext())
    {
      entryObj = (Map.Entry)iterObj.next();
      // Keys with no matching CfgPropItem are skipped without error. Each setValue may fire that
      // item's listeners, including the one the constructor installs.
      if((obj=settingsProps.get(entryObj.getKey())) instanceof CfgPropItem)
        ((CfgPropItem)obj).setValue(entryObj.getValue());
    }
  }

  /**
   * Tells whether the settings hold the values of a color set.
   * @param settingsProps the settings.
   * @param propertiesTable the color set (item names to values).
   * @param useAuxFlag unused (kept for the property editor's calls).
   * @return true if every item of the set has the set's value.
   */
  public static boolean isColorSetSelected(CfgProperties settingsProps,
                             Hashtable propertiesTable, boolean useAuxFlag)
  {
    // Null arguments count as not selected.
    if(settingsProps == null || propertiesTable == null)
      return false;
    final Iterator iterObj = propertiesTable.entrySet().iterator();
    Map.Entry entryObj;
    Object obj;
    while(iterObj.hasNext())
    {
      entryObj = (Map.Entry)iterObj.next();
      // Fails on the first key that has no item or whose value differs. equals is called on the
      // table's value, so a null item value gives false rather than an exception.
      if(!((obj=settingsProps.get(entryObj.getKey())) instanceof CfgPropItem) ||
                 !entryObj.getValue().equals(((CfgPropItem)obj).getValue()))
      {
        return false;
      }
    }
    // Every key matched; an empty table also ends here and returns true.
    return true;
  }
}
