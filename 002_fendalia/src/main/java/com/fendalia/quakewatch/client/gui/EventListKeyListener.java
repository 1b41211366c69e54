package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.UtilFns;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Class EventListKeyListener handles key presses on the event list.
 * This class is package-access for QWClient.
 */
class EventListKeyListener extends KeyAdapter
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;

	/**
	  * Creates a 'KeyListener' instance.
	  * @param client QWClient this object is a part of.
	  */
	EventListKeyListener(QWClient client)
	{
		qwClient = client;
	}


	/**
	 * Called when a key is pressed.
	 * @param evtObj event information.
	 */
	public void keyPressed (KeyEvent evtObj)
	{
		try
		{
  			// Enter centers the map on the record currently selected in the list. Without a map it
  			// does nothing.
  			if (evtObj.getKeyCode() == KeyEvent.VK_ENTER &&
  			    qwClient.mapBeanObj != null)
  			    qwClient.mapBeanObj.centerQuakeLocationSymbol(
                    qwClient.eventListManagerObj.getSelectedRecordObj());
		}
		catch(Exception ex)
		{
			// Errors are logged with a stack trace and swallowed, so one bad key press does not
			// escape this handler.
			qwClient.logObj.warning("Error processing key-click on event list:  " + ex);
			qwClient.logObj.warning(UtilFns.getStackTraceString(ex));        	
		}	  
	}
}
