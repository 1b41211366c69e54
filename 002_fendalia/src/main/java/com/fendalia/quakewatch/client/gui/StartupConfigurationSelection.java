package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.propertyeditor.CfgPropertyInspector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
  *Small pop up configuration window.
  */
public class StartupConfigurationSelection extends CfgPropertyInspector
{
  /**
    * Construct configuration modifications panel.
    * @param clientObj QWClient object
    */
  public StartupConfigurationSelection(final QWClient clientObj)
  {
    // Edits the live client settings directly; there is no cancel or reset, and each change is
    // saved at once.
    super(clientObj.cfgObj.settingsProps, true);

    getCancelButton().setVisible(false);
    getResetButton().setVisible(false);
    getDefaultsButton().setVisible(false);
    
    // Startup configuration defaults are loaded before the dialog is shown.
    loadDefaultConfigSettings(true);	//load startup configs
    
    //add listener for GUI entries
    addPropertyChangeListener(new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent evt)
          {
            clientObj.saveConfig(true, true);
          }
        });
    
    //show the GUI dialog
    showDialog(QWClient.programFrameObj, "startupConfig",
    		"Select Color Configuration", true);
  }

}
