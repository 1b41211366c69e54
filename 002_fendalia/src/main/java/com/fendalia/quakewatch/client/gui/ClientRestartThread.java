package com.fendalia.quakewatch.client.gui;

/**
 * Class ClientRestartThread starts client processing for a restart
 * of the QWClient program in a separate thread.
 * This class is package-access for QWClient.
 */
class ClientRestartThread extends Thread
{
	/** array of runtime command line args */
	private final String[] args;
	/** property configuration file name */
	private final String configFileName;
	/** old QWClient object */
	private final QWClient oldClientObj;


	/**
	  * Creates a 'ClientRestartThread' instance.
	  * @param threadName name for the thread.
	  * @param argsArg array of runtime command line args.
	  * @param configFileNameArg property configuration file name.
	  * @param client old QWClient object.
	  */
	ClientRestartThread(String threadName, String[] argsArg,
	                            String configFileNameArg, QWClient client)
	{
		super(threadName);
		args = argsArg;
		configFileName = configFileNameArg;
		oldClientObj = client;
	}



	/**
	 * Executes the thread.
	 */
	public void run ()
	{
		// Runs on this named thread with the original arguments and configuration file. The old
		// client is passed so the restart can refer to it.
		QWClient.startClientProcessing(args, configFileName, oldClientObj);
	}
}
