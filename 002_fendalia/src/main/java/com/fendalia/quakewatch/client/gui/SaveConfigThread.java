package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.UtilFns;

/**
 * Class SaveConfigThread saves the configuration, repeating while
 * new save requests arrive.
 * This class is package-access for QWClient.
 */
class SaveConfigThread extends Thread
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;


	/**
	  * Creates a 'SaveConfigThread' instance.
	  * @param client QWClient this object is a part of.
	  */
	SaveConfigThread(QWClient client)
	{
		qwClient = client;
	}


	/**
	 * Executes the thread.
	 */
	public void run()
	{
		boolean requestFlag;
		boolean forceFlag;
		boolean popupFlag;
		do
		{
			try
			{
				//wait a few moments to allow rapid configuration changes to be
				// grouped into a single save-request:
				try { Thread.sleep(250); }              //sleep delay time
				catch(InterruptedException ex) {}  //just continue if interrupted
				//save argument flag values and clear request flags:
				synchronized(qwClient.saveConfigSyncObj)
				{
					// Flags are copied and cleared under the lock. A request that arrives during
					// doSaveConfig sets them again and causes another pass instead of being lost.
					forceFlag = qwClient.saveConfigForceFlag;
					popupFlag = qwClient.saveConfigPopupFlag;
					qwClient.saveConfigRequestFlag = false;
					qwClient.saveConfigPopupFlag = false;
					qwClient.saveConfigForceFlag = false;
				}
				// An exception here is only logged, so the loop still checks for pending requests.
				qwClient.doSaveConfig(forceFlag, popupFlag);
			}
			catch(Exception ex)
			{
				qwClient.logObj.warning("Unexpected error while saving configuration:  " +
				                                                                   ex);
				qwClient.logObj.warning(UtilFns.getStackTraceString(ex));
			}
			synchronized(qwClient.saveConfigSyncObj)
			{
				// The running flag is cleared under the same lock as this check, so a request made
				// after it sees the thread as stopped.
				requestFlag = qwClient.saveConfigRequestFlag;
				if(!requestFlag)     //if no more requests then
				{                    //clear running flag
					qwClient.saveConfigRunningFlag = false;
				}
			}
		}
		while(requestFlag);
	}
}
