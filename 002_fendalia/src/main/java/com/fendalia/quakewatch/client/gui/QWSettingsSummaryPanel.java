/*
 * Builds a horizontal strip that summarises the client's settings: a fixed list of twelve
 * configuration items is laid out in titled group boxes, each item shown as a short prompt
 * followed by its live value. Items are grouped by runs of equal group selector text, so a new box
 * starts whenever that text changes from the previous item. Each value field listens to its item
 * and rewrites its text on change, while listeners on the colour config repaint backgrounds,
 * prompts and values on the Swing event thread. Clicking a group box or any label inside it asks
 * the client to open its configuration dialog with that group's title.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.ClientAlarmConfig;
import com.fendalia.quakewatch.client.utils.ClientColorConfig;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.client.utils.ShakeMapConfig;
import com.fendalia.quakewatch.util.QWConnProperties;
import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgPropValidator;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Class QWSettingsSummaryPanel creates a panel that displays a summary of
 * client configuration settings.
 */
public class QWSettingsSummaryPanel extends JPanel
{
  private static final Font titleFont = new Font("Dialog", Font.BOLD, 14);
  /**
   * Prompts, values and group titles all share the same bold 14-point Dialog font.
   */
  private static final Font textFont = titleFont; 

  private static final void addEntryToLookupTable(String name)
  {
    addEntryToLookupTable(name, name);
  }

  /**
   * Keeps only the first numChars characters as the prompt, e.g. ("Magnitude", 1) maps key
   * "magnitude" to the prompt "M".
   */
  private static final void addEntryToLookupTable(String name, int numChars)
  {
    addEntryToLookupTable(name, name.substring(0, numChars));
  }

  /**
   * Keys are lowercased because getLabelName matches them against lowercased item text.
   */
  private static final void addEntryToLookupTable(String key, String value)
  {
    labelLookupTable.put(key.toLowerCase(), value);
  }

  /**
   * Declared after the helper methods, but static initializers run in textual order, so the table
   * exists before the static block below fills it.
   */
  private static final FifoHashtable labelLookupTable = new FifoHashtable();

  /**
   * Maps words that may appear in an item's description to the prompt shown for it; only
   * "Magnitude" is shortened, the rest show as written.
   */
  static
  {
    addEntryToLookupTable("Magnitude", 1);
    addEntryToLookupTable("Beep");
    addEntryToLookupTable("Audible");
    addEntryToLookupTable("Visual");
    addEntryToLookupTable("Popup");
    addEntryToLookupTable("Center");
    addEntryToLookupTable("HAZUS");
    addEntryToLookupTable("Select");
    addEntryToLookupTable("Fail-over");
    addEntryToLookupTable("Days");
    addEntryToLookupTable("Display");
  }

  protected static class ValueLabel extends JLabel
  {
    public ValueLabel(CfgPropItem item)
    {
      // The prompt comes from the lookup table, falling back to the item name, and the separator
      // reflects minimum or maximum wording, e.g. a description containing "minimum magnitude"
      // yields " M>=".
      this(getLabelName(item, item.getName()), getSeparator(item));

      setBorder(null);
      setFont(textFont);
    }

    protected ValueLabel(String labelName, String separator)
    {
      // The leading space sets the prompt apart from whatever precedes it in the row.
      super(" " + labelName + separator);
    }

    protected static String getItemText(CfgPropItem item)
    {
      String itemText;

      // The description is preferred over the name; lowercasing makes matching against the
      // lowercased table keys case-insensitive.
      if (item.getDescriptionStr() != null)
        itemText = item.getDescriptionStr();
      else
        itemText = item.getName();

      return itemText.toLowerCase();
    }

    protected static String getLabelName(CfgPropItem item,
                                         String defaultLabelName)
    {
      String itemText = getItemText(item);

      // The first key found as a substring wins, so when the text holds several keys the result
      // depends on the order in which the table enumerates them.
      Enumeration keys = labelLookupTable.keys();

      while (keys.hasMoreElements())
      {
        String key = keys.nextElement().toString();
        if (itemText.indexOf(key) >= 0)
          return labelLookupTable.get(key).toString();
      }

      return defaultLabelName;
    }

    protected static String getSeparator(CfgPropItem item)
    {
      String itemText = getItemText(item);

      // "minimum" is tested first, so text containing both words gets ">=".
      if (itemText.indexOf("minimum") >= 0)
        return ">=";
      if (itemText.indexOf("maximum") >= 0)
        return "<=";

      return "=";
    }
  }

  protected abstract static class ValueDisplayField extends JLabel
    implements DataChangedListener
  {
    protected final CfgPropItem item;

    public ValueDisplayField(CfgPropItem item, int columns)
    {
      this(item, columns, false);
    }

    /**
     * The width is measured rather than taken from the text: for floats it is (columns - 1) zero
     * widths plus one decimal-point width, otherwise columns widths of 'M'; the height stays that
     * of the current text.
     */
    public ValueDisplayField(CfgPropItem item, int columns, boolean floatFlag)
    {
      this.item = item;

      setBorder(null);

      // Registers before the first update so later item changes keep the text current.
      item.addDataChangedListener(this);
      // Calls the subclass override from this constructor; subclasses must not rely on their own
      // fields here, because those are not yet initialised.
      dataChanged(this);

      setFont(textFont);

      Dimension dimension = super.getPreferredSize();
      FontMetrics metrics = getFontMetrics(getFont());

      if (floatFlag)
        dimension.width = (columns - 1)*metrics.charWidth('0') +
                           metrics.charWidth('.');
      else
        dimension.width = columns*metrics.charWidth('M');

      setPreferredSize(dimension);
    }

    /**
     * Picks the field type from the item's current value: Double or Float gives a numeric field,
     * Boolean a Y/N field, anything else the item's string form.
     */
    public static ValueDisplayField create(CfgPropItem item)
    {
      Object value = item.getValue();

      if (value instanceof Double || value instanceof Float)
      {
        int digits = 1;

        CfgPropValidator validator;

        // size the field from the number of integer digits
        // needed for the validator's maximum value
        if ((validator = item.getValidator()) != null &&
             validator.maxValueCompObj != null)
        {
          // Finds the fewest integer digits, from 1 to 10, whose largest one-decimal value reaches
          // the validator's maximum, e.g. a maximum of 9.9 stops at 1 digit and a maximum of 50 at
          // 2 (99.9); past 10 the loop leaves digits at 11.
          for (; digits <= 10; digits++)
          {
            Double maxValue = new Double(Math.pow(10.0, digits) - 0.1);

            if (validator.maxValueCompObj.compareTo(maxValue) <= 0)
              break;
          }
        }

        // The two extra columns leave room for the decimal point and one fractional digit, e.g. 2
        // digits gives 4 columns, so three zero widths plus a point.
        return new FloatDisplayField(item, digits + 2);
      }
      else if (value instanceof Boolean)
      {
        return new BooleanDisplayField(item);
      }

      return new StringDisplayField(item);
    }

    public abstract void dataChanged(Object sourceObj);
  }

  protected static class StringDisplayField extends ValueDisplayField
  {
    public StringDisplayField(CfgPropItem item)
    {
      super(item, 0);
    }

    public void dataChanged(Object sourceObj)
    {
      setText(item.stringValue());
    }
  }

  protected static class BooleanDisplayField extends ValueDisplayField
  {
    public BooleanDisplayField(CfgPropItem item)
    {
      // One 'M' width fits the single Y or N character.
      super(item, 1);
    }

    public void dataChanged(Object sourceObj)
    {
      setText(item.booleanValue() ? "Y" : "N");
    }
  }

  protected static class FloatDisplayField extends ValueDisplayField
  {
    public FloatDisplayField(CfgPropItem item, int digits)
    {
      super(item, digits, true);
    }

    public void dataChanged(Object sourceObj)
    {
      setText(UtilFns.floatNumberToString(item.doubleValue()));
    }
  }

  protected static class ValuePanel extends JPanel
  {
    private final ValueLabel valueLabel;
    private final ValueDisplayField valueDisplayField;

    private final QWSettingsSummaryPanel summaryPanel;

    /**
     * Lays out one prompt and value pair; a non-null groupPanel also gets clicks on either label,
     * so those open the group's dialog too.
     */
    ValuePanel(QWSettingsSummaryPanel summaryPanel, CfgPropItem item,
               ConfigGroupPanel groupPanel)
    {
      this.summaryPanel = summaryPanel;

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setToolTipText(item.getDescriptionStr());

      valueLabel = new ValueLabel(item);

      if (groupPanel != null)
        valueLabel.addMouseListener(groupPanel);
      // The children are given the panel's tooltip so hovering over either label shows the item
      // description.
      valueLabel.setToolTipText(getToolTipText());

      valueDisplayField = ValueDisplayField.create(item);

      if (groupPanel != null)
        valueDisplayField.addMouseListener(groupPanel);
      valueDisplayField.setToolTipText(getToolTipText());

      // Each colour listener queues its update with invokeLater, so the Swing components are
      // changed on the event thread rather than in the notifier's thread.
      summaryPanel.colorConfig.settingsSummaryBackgroundColorProp.
        addDataChangedListener(
          new DataChangedListener()
          {
            public void dataChanged(Object sourceObj)
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  setBackgroundColor();
                }
              });
            }
          });

      summaryPanel.colorConfig.settingsSummaryPromptColorProp.
        addDataChangedListener(
          new DataChangedListener()
          {
            public void dataChanged(Object sourceObj)
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  setLabelForegroundColor();
                }
              });
            }
          });

      summaryPanel.colorConfig.settingsSummaryDataColorProp.
        addDataChangedListener(
          new DataChangedListener()
          {
            public void dataChanged(Object sourceObj)
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  setValueForegroundColor();
                }
              });
            }
          });

      // Applies the current colours once now, since the listeners react only to later changes.
      setBackgroundColor();
      setLabelForegroundColor();
      setValueForegroundColor();

      add(valueLabel);
      add(valueDisplayField);
    }

    /**
     * The same background goes on the panel and both labels so the row looks uniform.
     */
    protected final void setBackgroundColor()
    {
      Color color = summaryPanel.colorConfig.
        settingsSummaryBackgroundColorProp.colorValue();

      setBackground(color);

      valueLabel.setBackground(color);
      valueDisplayField.setBackground(color);
    }

    protected final void setLabelForegroundColor()
    {
      Color color = summaryPanel.colorConfig.
        settingsSummaryPromptColorProp.colorValue();

      valueLabel.setForeground(color);
    }

    protected final void setValueForegroundColor()
    {
      Color color = summaryPanel.colorConfig.
        settingsSummaryDataColorProp.colorValue();

      valueDisplayField.setForeground(color);
    }
  }

  /**
   * The title is both shown in the border and passed to the client when the box is clicked.
   */
  protected static class ConfigGroupPanel extends JPanel
    implements MouseListener
  {
    private final String title;

    private final TitledBorder border;
    private final QWSettingsSummaryPanel summaryPanel;

    public ConfigGroupPanel(QWSettingsSummaryPanel summaryPanel, String title)
    {
      this.summaryPanel = summaryPanel;
      this.title = title;

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      border = BorderFactory.createTitledBorder(title);
      setBorder(border);

      border.setTitleFont(textFont);

      summaryPanel.colorConfig.settingsSummaryBackgroundColorProp.
        addDataChangedListener(
          new DataChangedListener()
          {
            public void dataChanged(Object sourceObj)
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  setBackgroundColor();
                }
              });
            }
          });

      summaryPanel.colorConfig.settingsSummaryPromptColorProp.
        addDataChangedListener(
          new DataChangedListener()
          {
            public void dataChanged(Object sourceObj)
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  setTitleColor();
                }
              });
            }
          });

      setBackgroundColor();
      setTitleColor();

      // Listening to its own clicks makes the border area clickable, and the hand cursor signals
      // that.
      addMouseListener(this);
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Wraps each item in a ValuePanel that uses this box as its click listener.
     */
    public void add(CfgPropItem item)
    {
      add(new ValuePanel(summaryPanel, item, this));
    }

    public void mouseClicked(MouseEvent event)
    {
      summaryPanel.clientObj.showClientConfigDialog(title);
    }

    public void mousePressed(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent event)
    {
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }

    protected final void setBackgroundColor()
    {
      Color color = summaryPanel.colorConfig.
        settingsSummaryBackgroundColorProp.colorValue();

      setBackground(color);
    }

    protected final void setTitleColor()
    {
      Color color = summaryPanel.colorConfig.
        settingsSummaryPromptColorProp.colorValue();

      // Changing the border's title colour does not redraw the panel, hence the explicit repaint.
      border.setTitleColor(color);

      repaint();
    }
  }

  private final QWClient clientObj;

  private ClientConfigManager cfgObj;
  private ClientAlarmConfig alarmConfig;
  private ShakeMapConfig shakeMapConfig;
  private QWFilterProperties filterConfig;
  private QWConnProperties connPropsObj;
  private ClientColorConfig colorConfig;

  private CfgPropItem[] cfgPropItems;

  /**
   * The strip is built only when the client and all six config objects are present; the chained
   * assignments stop at the first null, leaving later fields null and the panel holding only
   * leading glue.
   */
  public QWSettingsSummaryPanel(QWClient clientObj)
  {
    super();
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    this.clientObj = clientObj;

    // Glue on both sides centres the group boxes horizontally.
    add(Box.createHorizontalGlue());

    if (clientObj != null &&
          (cfgObj = clientObj.cfgObj) != null &&
            (alarmConfig = cfgObj.alarmConfig) != null &&
              (shakeMapConfig = cfgObj.shakeMapConfig) != null &&
                (filterConfig = cfgObj.filterConfig) != null &&
                  (connPropsObj = cfgObj.connPropsObj) != null &&
                    (colorConfig = cfgObj.colorConfig) != null)
    {
      // Order matters because only adjacent items with equal group text share a box; two items of
      // one group split by another would get two boxes with the same title.
      cfgPropItems = new CfgPropItem[]
        {
          alarmConfig.alarmMagnitudeProp,
          alarmConfig.audibleAlarmsFlagProp,
          alarmConfig.visualAlarmsFlagProp,
          shakeMapConfig.shakeMapPopupFlagProp,
          shakeMapConfig.shakeMapDisplayFlagProp,
          shakeMapConfig.shakeMapAutoCenterFlagProp,
          shakeMapConfig.autodownloadHazusFilesFlagProp,
          cfgObj.beepOnNewEventsFlagProp,
          cfgObj.autoSelNewEventsFlagProp,
          filterConfig.dispMinMagnitudeProp,
          filterConfig.dispMaxAgeDaysProp,
          connPropsObj.altServersEnabledFlagProp
        };

      int numCfgPropItems = cfgPropItems.length;

      ConfigGroupPanel groupPanel = null;

      String currentGroupText = null;

      for (int i = 0; i < numCfgPropItems; i++)
      {
        CfgPropItem item = cfgPropItems[i];

        String itemGroupText = null;

        if (item.getGroupSelObj() != null)
          itemGroupText = item.getGroupSelObj().toString();

        // Starts a new group box whenever the group text differs from the previous item's,
        // including the first item, where currentGroupText is still null.
        if (!itemGroupText.equals(currentGroupText))
        {
          currentGroupText = itemGroupText;
          groupPanel = new ConfigGroupPanel(this, itemGroupText);
          add(groupPanel);
        }

        groupPanel.add(item);
      }

      add(Box.createHorizontalGlue());

      // The strip's own background follows the colour setting the same way its rows and boxes do.
      colorConfig.settingsSummaryBackgroundColorProp.addDataChangedListener(
        new DataChangedListener()
        {
          public void dataChanged(Object sourceObj)
          {
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                setBackgroundColor();              }
            });
          }
        });

      setBackgroundColor();
    }
  }

  protected final void setBackgroundColor()
  {
    // colorConfig is non-null here because this is called only from inside the constructor's fully
    // checked branch and from the listener registered there.
    Color color = colorConfig.settingsSummaryBackgroundColorProp.colorValue();
    setBackground(color);
  }
}
