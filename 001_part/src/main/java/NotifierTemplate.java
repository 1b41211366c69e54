/*
 * Generic observer list: register adds a listener, unregister removes one, and notifyListeners
 * passes a timestamp, code and message to each registered listener in order.
 */
import java.util.Date;
import java.util.Vector;

public abstract class NotifierTemplate<T> {

    private Vector<Listener<T>> listeners=new Vector<>();

    public Listener<T> register(Listener<T> listener){
        listeners.add(listener);
        return listener;
    }

    /**
     * register accepts duplicates, so a listener added twice is notified twice, and one unregister
     * removes only one copy.
     */
    public Listener<T> unregister(Listener<T> listener){
        listeners.remove(listener);
        return listener;
    }

    public void notifyListeners(Date timeStamp, T code, String message)
    {
        // Vector.forEach holds the vector's lock and throws ConcurrentModificationException if a
        // listener changes the list during the loop.
        listeners.forEach(l -> l.onNotify(timeStamp, code, message));
    }

    public interface Listener<T> {
        void onNotify(Date TimeStamp, T code, String Message);
    }

    /**
     * Interface that provides the "Register" and "unregister" methods
     */
    public interface Adviser<T>{
        Listener<T> register(Listener<T> l);
        Listener<T> unregister(Listener<T> l);
        void notifyListeners(Date timeStamp, T code, String message);
    }

}
