package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.UtilFns;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Class EventListMouseListener handles mouse clicks on the event list.
 * This class is package-access for QWClient.
 */
class EventListMouseListener extends MouseAdapter
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;

	/**
	  * Creates a 'MouseListener' instance.
	  * @param client QWClient this object is a part of.
	  */
	EventListMouseListener(QWClient client)
	{
		qwClient = client;
	}


	/**
	 * Called when a mouse-button click occurs.
	 * @param evtObj event information.
	 */
	public void mouseClicked(MouseEvent evtObj)
	{
		try
		{
		    // A right click opens the popup menu at the pointer over the quake list, but only when
		    // both the layer and the menu exist.
		    if (qwClient.eqLayerObj != null && qwClient.eventPopupMenu != null &&
          		SwingUtilities.isRightMouseButton(evtObj))
          		qwClient.eventPopupMenu.show(qwClient.eventListManagerObj.getQuakeListObj(),
                		                evtObj.getX(), evtObj.getY());

  			Object obj;
  		    // A double click centers the map on the list entry under the pointer. Nothing happens
  		    // if no entry is there or there is no map.
  		    if (evtObj.getClickCount() >= 2 && (obj =
                  qwClient.eventListManagerObj.quakeListlocationToValue(
                                                            evtObj.getPoint())) != null &&
                  qwClient.mapBeanObj != null)
                  qwClient.mapBeanObj.centerQuakeLocationSymbol(obj);
		}				
		catch(Exception ex)
		{
			// Errors are logged with a stack trace and not rethrown, so they stay inside this
			// handler.
			qwClient.logObj.warning("Error processing mouse-click on event list:  " + ex);
			qwClient.logObj.warning(UtilFns.getStackTraceString(ex));        	
		}			
	}
}
