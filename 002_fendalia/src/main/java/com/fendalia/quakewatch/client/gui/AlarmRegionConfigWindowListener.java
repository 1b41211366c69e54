package com.fendalia.quakewatch.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class AlarmRegionConfigWindowListener clears the alarm-region
 * configuration dialog reference when that dialog is closed.
 * This class is package-access for QWClient.
 */
class AlarmRegionConfigWindowListener extends WindowAdapter
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;

	/**
	  * Creates a 'WindowListener' instance.
	  * @param client QWClient this object is a part of.
	  */
	AlarmRegionConfigWindowListener(QWClient client)
	{
		qwClient = client;
	}


    /**
     * Called when the window has been closed.
     * @param we 'WindowEvent' object.
     */
    public void windowClosed(WindowEvent we) 
	{
		// Focus returns to the main frame, then the reference is cleared so QWClient holds no
		// closed dialog.
		QWClient.programFrameObj.requestFocus();
		qwClient.alarmRegionConfigDialog = null;
    }
}
