package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.UtilFns;

/**
 * Class ShutdownThread closes the connection and finishes terminating
 * the program in a separate thread.
 * This class is package-access for QWClient.
 */
class ShutdownThread extends Thread
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;
	/** The program exit code */
	private final int exitCode;

	/**
	  * Creates a 'ShutdownThread' instance.
	  * @param client QWClient this object is a part of.
	  * @param threadName name for the thread.
	  * @param exitCodeArg the program exit code.
	  */
	ShutdownThread(QWClient client, String threadName, int exitCodeArg)
	{
		super(threadName);
		qwClient = client;
		exitCode = exitCodeArg;
	}


	/**
	 * Executes the thread.
	 */
	public void run()
	{
		qwClient.logObj.debug3("Shutdown-finish thread started");
		// Short pauses around the close. The program is finished only after closeConnection
		// returns, using the stored exit code.
		UtilFns.sleep(100);             //short delay before closing connection
		qwClient.connectionMgrObj.closeConnection(true, true);
		UtilFns.sleep(100);             //short delay after closing connection
		// Runs on this thread, so the caller does not wait for the close and the termination.
		qwClient.finishTerminateProgram(exitCode);
	}
}
