package com.fendalia.openorbutil;

/**
 * Interface MessageProcessor identifies an object that receives the
 * messages delivered by an event channel (see 'EvtChManager').
 */
public interface MessageProcessor
{
    /**
     * Called for each message received from the event channel.
     * @param messageStr the message text.
     */
    void processMessage(String messageStr);
}
