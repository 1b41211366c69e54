/**
 * Each stage of an event's lifecycle arrives through one of these calls.
 */
public interface QuakeEventListener  {
	//
	// Calls that must be supported by listening classes.
	//
	
	public void eventNew(QuakeEvent newEvent);
	public void eventUpdate(QuakeEvent updatedEvent);
	public void eventCancel(QuakeEvent cancelEvent);
	public void eventTimeOut(QuakeEvent noWarningOrOutOfRangeEvent);
	public void eventFollowUp(QuakeEvent followupEvent);

}
