/*
 * Connects this program as a structured-event consumer to a CORBA notification event channel. The
 * calls must come in order. openViaLocatorString resolves the channel and creates a consumer admin
 * on it. setupConsumerFilter may then add an event-type filter to that admin. connectConsumer gets
 * a structured push supplier from the admin and registers a PushConsumerImpl servant through the
 * ORB manager's POA, which passes each event's remainder_of_body text to a MessageProcessor.
 * disconnectConsumer and closeChannel undo these steps. Failures return false and leave a message
 * for getErrorMessage.
 */
package com.fendalia.openorbutil;

import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.TCKind;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotifyChannelAdmin.ClientType;
import org.omg.CosNotifyChannelAdmin.ConsumerAdmin;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelHelper;
import org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushSupplier;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushSupplierHelper;
import org.omg.CosNotifyComm.StructuredPushConsumerHelper;
import org.omg.CosNotifyComm.StructuredPushConsumerPOA;
import org.omg.CosNotifyFilter.ConstraintExp;
import org.omg.CosNotifyFilter.Filter;

/**
 * Class EvtChManager manages a connection to a CORBA notification event
 * channel:  it opens the channel from its locator string, sets up a filter
 * on event types, and connects a structured push consumer that hands the
 * text of each event (its "remainder_of_body", a string) to a
 * MessageProcessor.
 */
public class EvtChManager
{
    /** The ORB manager in use (its ORB and POA are fetched on each use). */
    protected final OrbManager orbManagerObj;
    /** The log object. */
    protected final LogFile logObj;
    /** True to use the locator string as given (no name-service lookup). */
    protected final boolean noNameResolveFlag;
    /** The event channel, or null if not open. */
    protected EventChannel eventChannelObj = null;
    /** This consumer's admin object on the channel, or null. */
    protected ConsumerAdmin consumerAdminObj = null;
    /** The proxy supplier that pushes events to the consumer, or null. */
    protected StructuredProxyPushSupplier proxySupplierObj = null;
    /** The consumer servant, or null if not connected. */
    protected PushConsumerImpl pushConsumerObj = null;
    /** True while the consumer is connected. */
    protected volatile boolean consumerConnectedFlag = false;
    /** Error message, or null if none. */
    protected String errorMessage = null;

    /**
     * Creates an event-channel manager.
     * @param orbManagerObj the ORB manager (its ORB must be initialized
     * before the channel is opened).
     * @param logObj the log object, or null for the global one.
     * @param noNameResolveFlag true to use locator strings as given; false
     * to look up a locator that is not an "IOR:"/"corbaloc:"/"corbaname:"
     * string as a name in the ORB's name service.
     */
    public EvtChManager(OrbManager orbManagerObj, LogFile logObj, boolean noNameResolveFlag)
    {
        this.orbManagerObj = orbManagerObj;
        // A null log object falls back to the global log.
        this.logObj = (logObj != null) ? logObj : LogFile.getGlobalLogObj();
        this.noNameResolveFlag = noNameResolveFlag;
    }

    /**
     * Opens the event channel given by a locator string (IOR or corbaloc)
     * and creates this consumer's admin object on it.
     * @param locStr the locator string.
     * @return true if successful; false if not (see 'getErrorMessage()').
     */
    public synchronized boolean openViaLocatorString(String locStr)
    {
        try
        {
            // Example: with name lookup enabled, "MyChannel" becomes "corbaname:rir:#MyChannel",
            // which the ORB resolves through its NameService initial reference. With lookup
            // enabled, a null locator throws here; the catch below turns that into a false return.
            if(!noNameResolveFlag && !locStr.startsWith("IOR:") &&
                      !locStr.startsWith("corbaloc:") && !locStr.startsWith("corbaname:"))
            {  //look up name in the name service
                locStr = "corbaname:rir:#" + locStr;
            }
            // orbObj must be initialized first; narrow throws if the resolved object is not an
            // EventChannel.
            eventChannelObj = EventChannelHelper.narrow(
                                       orbManagerObj.orbObj.string_to_object(locStr));
            // AND_OP means the admin's filters and its proxies' filters must both pass. The
            // IntHolder receives the admin ID, which is not kept.
            consumerAdminObj = eventChannelObj.new_for_consumers(
                                       InterFilterGroupOperator.AND_OP,new IntHolder());
            logObj.debug2("EvtChManager:  Opened event channel");
            return true;
        }
        catch(Exception ex)
        {
            // Both fields are reset so that isOpen returns false and the later setup calls report
            // "not open".
            eventChannelObj = null;
            consumerAdminObj = null;
            errorMessage = "Error opening event channel:  " + ex;
            return false;
        }
    }

    /**
     * Sets up a filter so that only events of the given types reach the
     * consumer.
     * @param eventTypeArr the event types, as "domain/type" strings
     * ("*" may be used for either part), or null or empty for no filter.
     * @return true if successful; false if not (see 'getErrorMessage()').
     */
    public synchronized boolean setupConsumerFilter(String [] eventTypeArr)
    {
        // No types means no filter is wanted, so this succeeds even when the channel is not open.
        if(eventTypeArr == null || eventTypeArr.length <= 0)
            return true;
        if(consumerAdminObj == null)
        {
            errorMessage = "Unable to set up event filter:  Event channel not open";
            return false;
        }
        try
        {
            final EventType [] typesArr = new EventType[eventTypeArr.length];
            int p;
            for(int i=0; i<eventTypeArr.length; ++i)
            {
                // Only the first slash splits. For example, "Seismic/Quake" gives domain "Seismic"
                // and type "Quake", "a/b/c" gives "a" and "b/c", and "Seismic" gives "Seismic" and
                // "*".
                p = eventTypeArr[i].indexOf('/');
                typesArr[i] = (p >= 0) ? new EventType(eventTypeArr[i].substring(0,p),
                                                     eventTypeArr[i].substring(p+1)) :
                                                 new EventType(eventTypeArr[i],"*");
            }
            final Filter filterObj =
                      eventChannelObj.default_filter_factory().create_filter("EXTENDED_TCL");
            // A single constraint lists all the types with the expression "TRUE", so an event
            // passes when it matches any of the listed types.
            filterObj.add_constraints(
                                 new ConstraintExp[] { new ConstraintExp(typesArr,"TRUE") });
            // The filter is added to the admin, so it applies to the proxy suppliers obtained from
            // that admin.
            consumerAdminObj.add_filter(filterObj);
            return true;
        }
        catch(Exception ex)
        {
            errorMessage = "Error setting up event filter:  " + ex;
            return false;
        }
    }

    /**
     * Connects a push consumer to the channel; each event's text is given
     * to the message processor.
     * @param msgProcessorObj the message processor.
     * @return true if successful; false if not (see 'getErrorMessage()').
     */
    public synchronized boolean connectConsumer(MessageProcessor msgProcessorObj)
    {
        if(consumerAdminObj == null)
        {
            errorMessage = "Unable to connect consumer:  Event channel not open";
            return false;
        }
        try
        {
            // STRUCTURED_EVENT makes the proxy deliver StructuredEvent objects to
            // push_structured_event. The proxy ID returned in the IntHolder is not kept.
            proxySupplierObj = StructuredProxyPushSupplierHelper.narrow(
                     consumerAdminObj.obtain_notification_push_supplier(
                                        ClientType.STRUCTURED_EVENT,new IntHolder()));
            pushConsumerObj = new PushConsumerImpl(msgProcessorObj);
            // The flag is set before the remote connect call; the catch clears it again if any
            // step fails.
            consumerConnectedFlag = true;
            proxySupplierObj.connect_structured_push_consumer(
                     StructuredPushConsumerHelper.narrow(
                     orbManagerObj.poaObj.servant_to_reference(pushConsumerObj)));
            logObj.debug2("EvtChManager:  Consumer connected to event channel");
            return true;
        }
        catch(Exception ex)
        {
            consumerConnectedFlag = false;
            errorMessage = "Error connecting consumer to event channel:  " + ex;
            return false;
        }
    }

    /**
     * Returns true while the consumer is connected to the channel.
     * @return true if connected.
     */
    public boolean isConsumerConnected()
    {
        // The flag is volatile and read without the lock. The servant also clears it when the
        // channel disconnects the consumer.
        return consumerConnectedFlag;
    }

    /**
     * Disconnects the consumer from the channel.
     */
    public void disconnectConsumer()
    {
        // The fields are taken and cleared under the lock, and the remote calls run outside it. A
        // second, concurrent call therefore finds null fields and does nothing remote.
        final StructuredProxyPushSupplier proxyObj;
        final PushConsumerImpl consumerObj;
        synchronized(this)
        {
            proxyObj = proxySupplierObj;
            consumerObj = pushConsumerObj;
            proxySupplierObj = null;
            pushConsumerObj = null;
        }
        try
        {
            // A failed proxy disconnect is only logged, and the servant is still deactivated
            // below.
            if(proxyObj != null)
                proxyObj.disconnect_structured_push_supplier();
        }
        catch(Exception ex)
        {
            logObj.debug("EvtChManager:  Error disconnecting consumer:  " + ex);
        }
        try
        {
            if(consumerObj != null)
            {
                // Deactivating the servant stops the POA from dispatching further events to it.
                orbManagerObj.poaObj.deactivate_object(
                                      orbManagerObj.poaObj.servant_to_id(consumerObj));
            }
        }
        catch(Exception ex)
        {     //already deactivated
        }
        // The flag is cleared whether or not the remote calls succeeded.
        consumerConnectedFlag = false;
    }

    /**
     * Returns true if the channel is open.
     * @return true if open.
     */
    public boolean isOpen()
    {
        // Not synchronized; it reflects the last assignment made by open or close.
        return (eventChannelObj != null);
    }

    /**
     * Closes the channel (removes this consumer's admin object).
     */
    public synchronized void closeChannel()
    {
        try
        {
            // Only this consumer's admin is destroyed, not the channel itself.
            if(consumerAdminObj != null)
                consumerAdminObj.destroy();
        }
        catch(Exception ex)
        {
            logObj.debug("EvtChManager:  Error closing event channel:  " + ex);
        }
        // The fields are cleared even if destroy failed. proxySupplierObj and pushConsumerObj are
        // left alone; only disconnectConsumer releases them.
        consumerAdminObj = null;
        eventChannelObj = null;
    }

    /**
     * Returns the last error message and clears it.
     * @return the error message, or "No error" if none.
     */
    public String getErrorMessage()
    {
        // Reading clears the message, so a second call returns "No error" until another failure
        // occurs.
        final String str = (errorMessage != null) ? errorMessage : "No error";
        errorMessage = null;
        return str;
    }

    /**
     * The push consumer:  hands the text of each event to the message
     * processor.
     */
    protected class PushConsumerImpl extends StructuredPushConsumerPOA
    {
        /**
         * The processor is fixed when the consumer is connected; a null processor means events are
         * read and dropped.
         */
        private final MessageProcessor msgProcessorObj;

        PushConsumerImpl(MessageProcessor msgProcessorObj)
        {
            this.msgProcessorObj = msgProcessorObj;
        }

        public void push_structured_event(StructuredEvent evtObj)
        {
            try
            {
                // A wide-string body is read with extract_wstring and any other kind with
                // extract_string. A body of another type makes the extraction throw; the catch
                // below logs this and drops the event.
                final String msgStr = (evtObj.remainder_of_body.type().kind() ==
                                                               TCKind.tk_wstring) ?
                                       evtObj.remainder_of_body.extract_wstring() :
                                       evtObj.remainder_of_body.extract_string();
                if(msgProcessorObj != null)
                    msgProcessorObj.processMessage(msgStr);
            }
            catch(Exception ex)
            {
                // Exceptions are logged here instead of propagating back into the ORB dispatch of
                // the push.
                logObj.warning("EvtChManager:  Error processing event:  " + ex);
                logObj.debug(UtilFns.getStackTraceString(ex));
            }
        }

        public void disconnect_structured_push_consumer()
        {
            logObj.debug("EvtChManager:  Consumer disconnected by event channel");
            // On a disconnect started by the channel, only the flag is cleared; the proxy and
            // servant fields stay set until disconnectConsumer runs.
            consumerConnectedFlag = false;
        }

        /**
         * Offers of changed event types are ignored.
         */
        public void offer_change(EventType [] added, EventType [] removed)
        {
        }
    }
}
