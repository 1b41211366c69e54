package com.fendalia.quakewatch.client.gui;

/**
 * Class DelayedInitThread runs the delayed remainder of the
 * client initialization in a separate thread.
 * This class is package-access for QWClient.
 */
class DelayedInitThread extends Thread
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;
	/** array of runtime command line args */
	private final String[] programArgs;


	/**
	  * Creates a 'DelayedInitThread' instance.
	  * @param client QWClient this object is a part of.
	  * @param threadName name for the thread.
	  * @param argsArg array of runtime command line args.
	  */
	DelayedInitThread(QWClient client, String threadName, String[] argsArg)
	{
		// The rest of initialization runs on this named thread, with the command-line args passed
		// unchanged to delayAndContinueInit.
		super(threadName);
		qwClient = client;
		programArgs = argsArg;
	}



	/**
	 * Executes the thread.
	 */
	public void run()
	{
		//call the initialization method
		qwClient.delayAndContinueInit(programArgs);
	}
}
