/**
 * Kinds of event message the warning display distinguishes.
 */
public enum EventType{
	NEW, UPDATE, CANCEL, TIMEOUT, OLD, FOLLOWUP
}
