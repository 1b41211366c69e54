import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Handles all quake event messages. Messages go through this manager. Singleton pattern is used.
 *
 */
public class QuakeEventManager implements Runnable
{
	/**
	 * A default Timer runs on a non-daemon thread, so once this manager exists its thread keeps
	 * the JVM alive.
	 */
	private final Timer cleanup = new Timer();
	private CleanupTask cleanuptimer_task = null;

	private Vector<QuakeEventListener> filteredQuakeEventListeners = new Vector<QuakeEventListener>();
	private Vector<QuakeEventListener> unfilteredQuakeEventListeners = new Vector<QuakeEventListener>();
	private Thread thread = null;
	private Queue<QuakeEvent> event_queue = new LinkedList<QuakeEvent>();	//holds a list of incoming event	
	private HashMap<String, Long> cancelled_events = new HashMap<String, Long>();
	private HashMap<String, Long> received_events = new HashMap<String, Long>();	
	private LinkedList<QuakeInfo> played_events = new LinkedList<QuakeInfo>();


	// Cache holding quake events, keyed by event ID
	public class EventCache extends LinkedHashMap<String, QuakeInfo>
	{
		private static final long serialVersionUID = 1L;

		private EventCache()
		{
		}

		private void add(QuakeInfo qinfo)
		{
			put(qinfo.getID(), qinfo);
		}
	}

	/**
	 * EventCache is an inner class and needs an enclosing instance, so building it calls
	 * getInstance() first. Loading this class therefore constructs the singleton, which starts the
	 * event thread and the cleanup timer.
	 */
	private static EventCache event_cache = QuakeEventManager.getInstance().new EventCache();


	public synchronized EventCache getCache()
	{
		return event_cache;
	}

    public synchronized void addEventToCache(QuakeInfo qinfo) 
	{
        System.out.println("QEM.addEventToCache: Adding event " + qinfo.getID());        
		qinfo.setLoadTime(NTP.getCalendar().getTime());
        event_cache.add(qinfo);
    }

    public synchronized void removeEventFromCache(String id) {
        QuakeInfo qinfo = event_cache.remove(id);
        if (qinfo == null)
            System.out.println("QEM.removeEventFromCache: Unable to remove quake event ID: " + id);
        else
            System.out.println("QEM.removeEventFromCache: Removed quake event ID: " + id);
    }


    /**
     * We have 2 choices for sorting QuakeInfo values
     * either using the origin time
     * or using the time the event was loaded into the cache
     */
	public static Comparator<QuakeInfo> qiOriginTimeComparator = new Comparator<QuakeInfo>()
	{
		public int compare(QuakeInfo qi1, QuakeInfo qi2) {
            Date d1 = qi1.getOriginTime();
            Date d2 = qi2.getOriginTime();
            return d1.compareTo(d2);
        }
	};

	public static Comparator<QuakeInfo> qiLoadTimeComparator = new Comparator<QuakeInfo>()
	{
		public int compare(QuakeInfo qi1, QuakeInfo qi2) {
            Date d1 = qi1.getLoadTime();
            Date d2 = qi2.getLoadTime();
            // Equal load times fall back to origin time, so events loaded together keep a stable
            // order.
            int rc = d1.compareTo(d2);
            // Sort by originTime if LoadTime is the same
            if (rc != 0)
                return rc;
            d1 = qi1.getOriginTime();
            d2 = qi2.getOriginTime();
            return d1.compareTo(d2);
        }
	};

    /**
     * Save only the most recent numberToKeep events.
     */
	public synchronized void clearHistory(int numberToKeep)
    {
        // A negative count is treated as 0, which removes every HISTORY event.
        if (numberToKeep < 0)
            numberToKeep = 0;

        // Sort the History events, oldest first
		List<String> RealEvents = event_cache.values().stream()
			.filter(ev -> (ev.getSource() == EventSource.HISTORY))
			.sorted(qiLoadTimeComparator)
			.map(ev -> ev.getID())
			.collect(Collectors.toList());

        // Only HISTORY events are counted or removed, and EXAMPLE events are left in place. For
        // example, 12 HISTORY events with numberToKeep 10 removes the 2 loaded earliest.
        if (RealEvents.size() > numberToKeep)
        {
           int expiredCount = RealEvents.size() - numberToKeep;
           System.out.println("QEM.clearHistory: Keep " + numberToKeep + " events and clear oldest " + expiredCount + " events from cache ");
           // The sorted list is oldest first, so the first expiredCount IDs are the ones to drop.
           for (String id : RealEvents.subList(0, expiredCount))
            {
                removeEventFromCache(id);
            }  
        }
        EventHistoryLayer ehl = EventHistoryLayer.getInstance();
        // The history layer is reloaded after every cache purge so it shows the pruned cache.
        ehl.reload();
	}

    public synchronized void clearAllExamples()
    {
        System.out.println("QEM.clearAllExamples");
		List<String> examples = event_cache.values().stream()
			.filter(ev -> (ev.getSource() == EventSource.EXAMPLE))
			.map(ev -> ev.getID())
			.collect(Collectors.toList());

        for (String id : examples)
        {
            removeEventFromCache(id);
        }  
        EventHistoryLayer ehl = EventHistoryLayer.getInstance(); 
        ehl.reload();
    }

    // Remove all cached events loaded more than maxAgeSecs seconds ago
    public synchronized void clearCache(long maxAgeSecs)
    {
        // Both sides are whole seconds. With now = 1,000,000 s and maxAgeSecs = 86,400, the cutoff
        // is 913,600, and an event loaded at 913,599 s is removed.
        double ageCutoff = (NTP.getCalendar().getTimeInMillis() / 1000L) - maxAgeSecs;

		List<String> expired = event_cache.values().stream()
			.filter(ev -> (ev.getLoadTime().getTime() / 1000L) < ageCutoff)
			.map(ev -> ev.getID())
			.collect(Collectors.toList());

        for (String id : expired)
        {
            removeEventFromCache(id);
        }  
        EventHistoryLayer ehl = EventHistoryLayer.getInstance();
        ehl.reload();
    }

    /**
     * SavePlayedEvent saves the displayed event at the tail of the played events,
     * keeping at most the configured replay count
     */
    private synchronized void savePlayedEvent(String id)
    {
        System.out.println("QEM.savePlayedEvent: Saving event using ID " + id);        
        // Looking up the cache by ID means the saved entry is the latest cached version of the
        // event.
        QuakeInfo saveEvent = event_cache.get(id);
        if (saveEvent == null)
        {
            System.out.println("QEM.savePlayedEvent: Warning: Save failed. Unable to locate QuakeInfo in event cache for id: " + id);
            return;
        }

        // Remove matching qi and add new one at tail.
        QuakeInfo qi = null;
        for (int ix = 0; ix < played_events.size(); ix++)
        {
            qi = played_events.get(ix);
            if (qi.getID().equals(saveEvent.getID()))
            {
                System.out.println("QEM.savePlayedEvent: matches a saved event. Replacing it.");
                break;
            }
            qi = null;
        }
        if (qi != null)
        {
            played_events.remove(qi);
        }
        // Removing the old entry and appending the new one moves a replayed ID to the tail, so
        // each ID appears at most once.
        played_events.add(saveEvent);

        int qiCnt = played_events.size();
        int maxEvents = EEWProperties.getMaxReplayCount();
        // The oldest entries are dropped from the head. For example, 5 entries with a max of 3
        // removes 2. With a max of 0 the entry just added is removed too.
        int remCount = qiCnt - maxEvents;
        int ix = 0;
        while (ix < remCount)
        {
            QuakeInfo qinfo = played_events.remove();
            System.out.println("QEM.savePlayedEvent: Exceeded max number. Removed older event " + qinfo);
            ix++;
        }
    }
    public synchronized LinkedList<QuakeInfo> getPlayedEvents()
    {
        return new LinkedList<QuakeInfo>(played_events);
    }
    public QuakeInfo getLastPlayedEvent()
        throws NoSuchElementException
    {
        // This throws NoSuchElementException when nothing has been played yet.
        return played_events.getLast();
    }

	/**
	 * Private Constructor in order to create a singleton
	 */
	private QuakeEventManager() // constructor
	{
		thread = new Thread(this);
		thread.start();

        cleanuptimer_task = new CleanupTask();
		// The first cleanup runs at once (delay 0) and then every 600,000 ms, which is 10 minutes.
		cleanup.schedule(cleanuptimer_task, 0, TimeUnit.MINUTES.toMillis(10));
	}

	private static class InstanceHolder // Initialization-on-demand holder singleton
	{
		static final QuakeEventManager INSTANCE = new QuakeEventManager();
	}

	public static QuakeEventManager getInstance() // Initialization-on-demand holder singleton
	{
		// Return singleton instance.
		return InstanceHolder.INSTANCE;
	}

	/**
	 * This is set from outside the event thread and is only read and cleared by run().
	 */
	private boolean cancel_pending_events = false;
	public void cancelPendingEvents()
	{
	    cancel_pending_events = true;
	}

	@Override
	public void run()
	{
		QuakeEvent qe = null; // latest accepted event - not cancelled, timed out or rejected
		QuakeEvent newerExternalEvent = null;
		int loop_count = 0;
		int event_queue_size = 0;
		while (true)
		{
		    try
		    {
    			Thread.sleep(100); // small pause to allow external events to timeout/cancel properly
    			if (qe == null)
    			{
    			    // A cancel request made while no event is current is dropped, so it cannot
    			    // cancel a later event.
    			    cancel_pending_events = false;
    			    newerExternalEvent = null;
    			}
    			else
    			{
    				int warning_time = SeismicUtils.calculateWarningTime(qe);
    				// An expired event stays current while its warning time is still zero or
    				// positive. Only a user cancel, or expiry together with a negative warning
    				// time, ends it here.
    				if (cancel_pending_events || (qe.isExpired() && warning_time < 0))
    				{
    				    String msg = "";
    					if (cancel_pending_events)
    					{
    					    msg = "Event ID: " + qe.ID + " cancelled by user, warning time=" + warning_time + " seconds";
       						cancelled_events.put(qe.ID, System.nanoTime());
    					}
    					else
    					{
    					    msg = "Event ID: " + qe.ID + " timed out, warning time=" + warning_time + " seconds";
    					}
    					// Setting the type to TIMEOUT makes notifyQuakeEvent call eventTimeOut on
    					// every listener.
    					qe.type = EventType.TIMEOUT;
    					EEWDisplay log = EEWDisplay.getInstance();
    					log.writeLog(msg);
    					System.out.println("QEM.run: Event ID: " + qe.ID + " version: " + qe.version + " Sending event to all EventListeners");
    					
    					//the timer timed out. No more waiting for new input
    					//time to send the notification to QuakeEventListeners
    					notifyQuakeEvent(filteredQuakeEventListeners, qe);
    					notifyQuakeEvent(unfilteredQuakeEventListeners, qe);
    					
    					qe = null;
    					newerExternalEvent = null;
    				    loop_count = 0;
    				    cancel_pending_events = false;
    					// After a timeout or cancel, this loop pass takes nothing from the queue.
    					// The next event is handled after another 100 ms pause.
    					continue;	
    				} 
    			}
		    }
		    catch (Exception ex) { }
			
			//deque the head of event_queue and process it
			synchronized(event_queue)
			{
				if (event_queue.isEmpty())
					continue;
			
				newerExternalEvent = event_queue.poll();
				event_queue.remove(newerExternalEvent);
				event_queue_size = event_queue.size();
				System.out.println("QEM.run: Event " + newerExternalEvent.ID + " version:" + newerExternalEvent.version + " dequeued event from the queue, size=" + event_queue_size );
			}	
			
			if (newerExternalEvent == null)
			{
				System.out.println("QEM.run: Error: Can't process the dequeued event. Reason: It is NULL");
				continue;
			}
			
			if (newerExternalEvent.type == EventType.NEW)
			{ //if we get a new event that has the same id as a previously cancelled event we need to allow updates again
			    System.out.println("QEM.run: Received a new event. Clear it from the cancelled event list if present");
				// A NEW message for a cancelled ID lifts the block, so that ID can be shown again.
				cancelled_events.remove(newerExternalEvent.ID);
			} 

			//processing the event
			int newerExternalEvent_warning_time = SeismicUtils.calculateWarningTime(newerExternalEvent);
			float newerExternalEvent_I = newerExternalEvent.getIntensity();

			//Reject the event that has been cancelled by user
			if (cancelled_events.get(newerExternalEvent.ID) != null)
			{
			    System.out.println("QEM.run: Event cancelled by user. Ignore updates");
				newerExternalEvent = null;
			    loop_count = 0;
				continue;
			}

			//event with a false alert flag on we won't accept
			if (newerExternalEvent.isFalseAlert())
			{
				// IDs are compared ignoring case, here and in the acceptance checks below.
				if (qe != null && ((newerExternalEvent.ID).compareToIgnoreCase(qe.ID) == 0))
				{	
				    System.out.println("QEM.run: Event " + newerExternalEvent.ID + " version:" + newerExternalEvent.version + " Cancelling.");
					//The QuakeEvent object is now replaced with a cancel QuakeEvent. Send the cancel QuakeEvent to Display.
					notifyQuakeEvent(filteredQuakeEventListeners, newerExternalEvent);
					cancelled_events.put(newerExternalEvent.ID, System.nanoTime());
			
					// Remove the event from the cache
					System.out.println("QEM.run: Remove cancelled event from event_cache");
					removeEventFromCache(newerExternalEvent.ID);
                    EventHistoryLayer ehl = EventHistoryLayer.getInstance();
                    ehl.reload();

					qe = null;
					newerExternalEvent = null;
				    loop_count = 0;
				}
				//If Cancel event doesn't match the current event do nothing
				newerExternalEvent = null;
			    loop_count = 0;
				continue;
			}

			//Display and send out the event as selected by user filters 
			if (!newerExternalEvent.isExpired() && 
					(newerExternalEvent.type == EventType.NEW ||
					 newerExternalEvent.type == EventType.UPDATE || 
					 newerExternalEvent.type == EventType.FOLLOWUP))
			{
				if (qe != null)
				{
					int current_warning_time = SeismicUtils.calculateWarningTime(qe);
					float current_I = qe.getIntensity();
					System.out.println("QEM.run: version:" + newerExternalEvent.version +
					       " cur_event_I:" + current_I + " event_I:" + newerExternalEvent_I +
					       " cur_event_wtime:" + current_warning_time + " event_wtime:" + newerExternalEvent_warning_time);
					//accepting incoming event when
					/*  
					    * new incoming event is live and 
					    *    current event is playback
					    * current event warning_time < 0 and incoming event warning_time > 0
					    * incoming event has greater intensity 
					    *     and current event warning_time > 0 
					    *     and incoming event warning_time > 0
					    * incoming event has same intensity 
					    *     and current event warning_time > 0 
					    *     and incoming event warning_time > 0 
					    *     and has greater likelihood of occurrence
					    */
					if ((newerExternalEvent.ID).compareToIgnoreCase(qe.ID) != 0) 
					{ // different event_ID.
						// Only a different ID must win against the current event. A message with
						// the same ID skips these checks and replaces qe directly.
						if (qe.category == EventCategory.PLAYBACK && newerExternalEvent.category != EventCategory.PLAYBACK)
						{ // 1st case
						    EventFilePlayer fplyr = EventFilePlayer.getInstance();
						    fplyr.stopPlayback();
							System.out.println("QEM.run: Event " + newerExternalEvent.ID + " version:" + newerExternalEvent.version +
							       " Accepted. Reason: new event is live/test, current event is playback");
						}
						else if ((current_warning_time < 0 && newerExternalEvent_warning_time > 0)) 
						{ // 2nd case
							System.out.println("QEM.run: Event " + newerExternalEvent.ID + " version:" + newerExternalEvent.version +
							       " Accepted. Reason: new event warning time is positive and current event warning time is negative");
						}
						else if ((current_warning_time > 0) && (newerExternalEvent_warning_time > 0) &&
								((newerExternalEvent_I > current_I) || ((newerExternalEvent_I == current_I) && (newerExternalEvent.likelihood > qe.likelihood))))
						{ // 3rd and 4th case
							System.out.println("QEM.run: Event " + newerExternalEvent.ID + " version:" + newerExternalEvent.version +
							       " Accepted. Reason: new event is stronger than current event");
						}
						else
						{ // not any of the above cases, rejecting the event 
						    System.out.println("QEM.run: Event " + newerExternalEvent.ID + " version:" + newerExternalEvent.version +
						           " Rejected. Reason: current event is stronger than new event");
							newerExternalEvent = null;
						    loop_count = 0;
							continue;
						}

						System.out.println("QEM.run: Event " + qe.ID + " version:" + qe.version +
						       " cancelling current event via filteredQuakeEventListeners");

						//Change QuakeEvent to a TIMEOUT event in order to timeout the current event and send it to Display  
						qe.type = EventType.TIMEOUT;
						notifyQuakeEvent(filteredQuakeEventListeners,qe);
					}
				}
				
				//Now we know that qe is null, has the same ID, or has been timed out.
				//The newerExternalEvent can now become the current The QuakeEvent object qe
				qe = new QuakeEvent(newerExternalEvent);
				newerExternalEvent = null;
			    loop_count = 0;
				System.out.println("QEM.run: Event " + qe.ID + " version:" + qe.version + " Displaying");

				//Send the current event to Display
				notifyQuakeEvent(filteredQuakeEventListeners, qe);

                // Add the played event to our lastEvent Queue
                savePlayedEvent(qe.ID);
			}
			//suppress other events that are not meeting with the above criteria
		}//while
	}//run
	
	/**
	 * Handles new and updated event messages and queues accepted events
	 * for the run() method.
	 * @param eventStr - new message sent to system
	 */
	public void handleMessage(String eventStr) //Main processing
	{
		EEWDisplay log = EEWDisplay.getInstance();

		QuakeEventXMLHandler handler = new QuakeEventXMLHandler();
		QuakeEvent new_qe = null;
		//created a QuakeEvent object based on the xml version 
		try
		{
			new_qe = handler.createQuakeEvent(eventStr);
		}
		catch(Exception e)
		{
			log.writeLog("QEM.handleMessage: Error occurred when creating the QuakeEvent from xml. "+ e.toString());
			return;
		}
		
		try
		{
			// Messages with an invalid send or origin time are dropped before any file, listener
			// or cache sees them.
			if (!new_qe.hasValidSendTime() || !new_qe.hasValidOriginTime())
			{
			    return;
			}

			//Write xml message to file with the encoding declaration changed to UTF-8
			eventStr = eventStr.replace("UTF-16", "UTF-8");
			// The event file is written before filtering, so filtered events are also kept on
			// disk.
			String evtFile = EventFilePlayer.WriteEventToFile(eventStr, new_qe);

			System.out.println("QEM.handleMessage: Event " + new_qe.ID + " version:" + new_qe.version + " Sending event to unfilteredQuakeEventListeners");

			//Send the QuakeEvent object to the Unfiltered QuakeEventListeners right away
			notifyQuakeEvent(unfilteredQuakeEventListeners, new_qe);

			//return the current incoming event without further processing and send it to the Display if the filters are applied
			if (isFiltered(new_qe) && (new_qe.type != EventType.CANCEL)) // filter alerts except if they cause cancel of History.
				return;

            /*
            * Add quake to collection if it is not event followup.
            * That way we only added the latest version of followup event.
            */
            if (new_qe.type != EventType.FOLLOWUP || ! event_cache.containsKey(new_qe.ID))
            {
    			// Create a QuakeInfo from the QuakeEvent and add to the cache.
    			QuakeInfo qinfo = handler.createQuakeInfo(new_qe, EventSource.HISTORY, evtFile, 0);
    			addEventToCache(qinfo);
            }
			
			//new and non-filtered events go here 
			System.out.println("QEM.handleMessage: Event " + new_qe.ID + " version:" + new_qe.version + " Waiting for the queue lock");
			synchronized(event_queue)
			{	 
				System.out.print("QEM.handleMessage: Event " + new_qe.ID + " version:" + new_qe.version + " adding to the queue...");
				// run() takes messages from this queue in arrival order.
				event_queue.add(new_qe);  //enqueue new qe event to the event_queue for the run() method  
				System.out.println("QEM.handleMessage: Done, event_queue size=" + event_queue.size());
			}
			Thread.State st = thread.getState();
			System.out.println("QEM.handleMessage: Event Thread State: " + st.toString());
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}	
	}	

	/**
	 * Handles a replay event: notifies the unfiltered listeners and queues
	 * the event for the run() method.
	 * @param qe QuakeEvent containing our replay message
	 */
	public void handleReplay(QuakeEvent qe) //Main processing
	{
		System.out.println("QEM.handleReplay: " + qe.ID );

		//Send the QuakeEvent object to the Unfiltered QuakeEventListeners right away
		notifyQuakeEvent(unfilteredQuakeEventListeners, qe);
		
		//new and non-filtered events go here 
		synchronized(event_queue)
		{	 
			event_queue.add(qe);  //enqueue new qe event to the event_queue for the run() method  
			System.out.println("QEM.handleReplay: replay, event_queue size=" + event_queue.size());
		}
	}

	/**
	 * Adds a QuakeEventListener to the list
	 * @param qel QuakeEventListener object to be added
	 */
	public void registerQuakeEventListener(QuakeEventListener qel, boolean filtered)
	{
		// Filtered listeners only get events that run() accepted, plus their timeouts and cancels.
		// Unfiltered listeners get every message on arrival.
		if (filtered)
			filteredQuakeEventListeners.add(qel);
		else
			unfilteredQuakeEventListeners.add(qel);
	}

	public void notifyQuakeEvent(Vector<QuakeEventListener> qelist, QuakeEvent qe)
	{
		System.out.println("QEM.notifyQuakeEvent: Event " + qe.ID + " version:" + qe.version);
		for (int i = 0; i < qelist.size(); i++)
		{
			QuakeEventListener qel = qelist.elementAt(i);
			if (qe.type == EventType.NEW)
				qel.eventNew(qe);
			else if (qe.type == EventType.UPDATE)
				qel.eventUpdate(qe);
			else if (qe.type == EventType.CANCEL)
				qel.eventCancel(qe);
			else if (qe.type == EventType.TIMEOUT)
				qel.eventTimeOut(qe);
			else if (qe.type == EventType.FOLLOWUP) {
				// A false-alert FOLLOWUP is delivered as a cancel, not as a follow-up.
				if (qe.isFalseAlert())
					qel.eventCancel(qe);
				else
					qel.eventFollowUp(qe);
			} else {
				System.err.println("QEM.notifyQuakeEvent: Error: Unknown event type received.");
				// An unknown type ends the loop, so the remaining listeners get nothing.
				break;
			}
		}
		System.out.println("QEM.notifyQuakeEvent: done ");
	}

	private boolean isFiltered(QuakeEvent event) {
	    String filterReason = "";
		boolean filtered = false;
        // Magnitude and intensity are checked separately, and failing either one filters the
        // event.
        if (event.mag < EEWProperties.getMinMagnitude())
        {
            filterReason += " IGNORED [Low Magnitude]";
            filtered = true;
        }

        int warnTime = SeismicUtils.calculateWarningTime(event);
        // Ignore intensity lower than that in the config file.
        // Zero or negative warnTime is accepted since the arrival time may have passed.
        if (event.getIntensity() < EEWProperties.getMinIntensity())
        {
            filterReason += " IGNORED [Low Intensity]";
            filtered = true;
        }
        // A zero or negative warning time never filters. It is only noted when the event passes
        // the other checks.
        if (!filtered && warnTime <= 0)
        {
           filterReason += " ACCEPTING [Zero or Negative Warning Time]";
        }
        if (!filterReason.isEmpty())
        {
            // Reasons are logged for NEW messages and for the first message seen with an ID. Later
            // versions are only printed until the entry is 300 seconds old.
            if (event.type == EventType.NEW || received_events.get(event.ID) == null) {
			    EEWDisplay log = EEWDisplay.getInstance();
			    log.writeLog("QEM.isFiltered: Event: " + event.ID + filterReason);
				// record received event so later versions are only printed, not logged
				received_events.put(event.ID, System.nanoTime());
            } else {
			    System.out.println("QEM.isFiltered: Event: " + event.ID + filterReason);
	        }
        }
        return filtered;
    }

	//every 10 minutes: purge the cache and drop cancelled/received entries older than 300 seconds
	public class CleanupTask extends TimerTask
	{
		@Override
		public void run()
		{
			QuakeEventManager qem = QuakeEventManager.getInstance();
			// Age-based clearing runs before the count limit, so clearHistory only counts events
			// that survived the age cut.
			qem.clearCache(TimeUnit.DAYS.toSeconds(EEWProperties.getMaxEventAgeDays()));
			qem.clearHistory(EEWProperties.getMaxEventCount());

			//clean the cancelled events
			for (Iterator<Map.Entry<String, Long>> it = cancelled_events.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, Long> entry = it.next();
				long ts = entry.getValue();
				// nanoTime differences are valid only within one JVM run. Dividing by 1e9
				// truncates to whole seconds, so an entry goes once it is more than 300 seconds
				// old.
				long delta = (System.nanoTime() - ts) / 1000000000L;
				if (delta >  300) {
					it.remove();
				}
			} 

			//clean the received events
			for (Iterator<Map.Entry<String, Long>> it = received_events.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, Long> entry = it.next();
				long ts = entry.getValue();
				long delta = (System.nanoTime() - ts) / 1000000000L;
				if (delta >  300) {
					it.remove();
				}
			} 
		}
	}
}
