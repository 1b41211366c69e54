/**
 * Origins an event can be tagged with: history or example.
 */
public enum EventSource{
	HISTORY, EXAMPLE
}
