package com.fendalia.quakewatch.client.gui;

/**
 * Class GarbageCollectThread performs a user-requested memory
 * garbage collection.
 * This class is package-access for QWClient.
 */
class GarbageCollectThread extends Thread
{
	/** QWClient this object is a part of */
	private final QWClient qwClient;


	/**
	  * Creates a 'GarbageCollectThread' instance.
	  * @param client QWClient this object is a part of.
	  */
	GarbageCollectThread(QWClient client)
	{
		qwClient = client;
	}


	/**
	 * Executes the thread.
	 */
	public void run()
	{
		qwClient.logObj.debug2("Starting user-requested memory garbage collection");
		// Finalization runs before collection so that objects released by finalizers can be
		// reclaimed in the same pass.
		System.runFinalization();
		System.gc();
		qwClient.logObj.debug2("Finished user-requested memory garbage collection");
	}
}
