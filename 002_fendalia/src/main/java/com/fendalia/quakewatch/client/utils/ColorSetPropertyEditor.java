/*
 * Keeps a radio button in step with whether a color set is currently selected. It reads and
 * changes that state through ClientColorConfig, using the stored settings object and properties
 * table. The constructor syncs the button once, then attaches a listener that selects the color
 * set when the button ends up selected. The listener re-syncs afterwards, so the shown state
 * always comes back from ClientColorConfig rather than from the click itself.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.util.CfgProperties;
import com.fendalia.util.propertyeditor.BooleanPropertyEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * Class ColorSetPropertyEditor manages the radio button for selecting
 * between color-sets (i.e. Dark, Light, etc.).
 */
class ColorSetPropertyEditor extends BooleanPropertyEditor
                                        implements ActionListener {
  /**
   * Passed as the aux flag to every ClientColorConfig call; being a final true, the query and the
   * selection always use the same value.
   */
  private final boolean useAuxFlag = true;
  private final CfgProperties settingsProps;
  private final Hashtable propertiesTable;
  private final String descStr;


  /**
   * Creates a ColorSetPropertyEditor.
   * @param settingsProps the CfgProperties object or null.
   * @param propertiesTable the properties table or null.
   * @param descStr the description string for this property value.
   */
  public ColorSetPropertyEditor(CfgProperties settingsProps,
                                Hashtable propertiesTable,String descStr)
  {
    super(BooleanPropertyEditor.RADIO_BUTTON);
    this.settingsProps = settingsProps;
    this.propertiesTable = propertiesTable;
    this.descStr = descStr;
    // Runs before the listener is attached, so the initial state is read without triggering a
    // selection.
    updateActionComponent();
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(isSelected())
        {      //if selected then select this color set
          ClientColorConfig.selectColorSet(settingsProps,propertiesTable,
                                                                  useAuxFlag);
        }
        // Re-read after selecting, so the button shows what ClientColorConfig now reports.
        updateActionComponent();
      }
    });
  }

  /**
   * Updates this property editor's action component from the values in the
   * settings properties object.
   */
  protected final void updateActionComponent()
  {
    final boolean selected = ClientColorConfig.isColorSetSelected(
                    settingsProps,propertiesTable,useAuxFlag);
    setSelected(selected);
  }

  /**
   * Handles action events from the radio button.
   * @param e the action event.
   */
  public void actionPerformed(ActionEvent e)
  {
    updateActionComponent();
  }

  public Object getValue()
  {
    return super.getValue();
  }

  public void setValue(Object someObj)
  {
    super.setValue(someObj);
    // Re-syncing here means the shown selection follows ClientColorConfig rather than the value
    // passed in.
    updateActionComponent();
  }
}
