package com.fendalia.quakewatch.client.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Class KioskModeKeyListener turns off kiosk mode when a key is typed.
 * This class is package-access for QWClient.
 */
class KioskModeKeyListener extends KeyAdapter
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;

	/**
	  * Creates a 'KeyListener' instance.
	  * @param client QWClient this object is a part of.
	  */
	KioskModeKeyListener(QWClient client)
	{
		qwClient = client;
	}


    /**
     * Called when a key is typed.
     * @param evtObj event information.
     */
    public void keyTyped (KeyEvent evtObj)
	{
		// Any typed character ends kiosk mode by clearing its configuration property.
		qwClient.cfgObj.kioskModeActiveFlagProp.setValue(false);
	}
}
