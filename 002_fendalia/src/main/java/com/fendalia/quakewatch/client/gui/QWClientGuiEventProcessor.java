package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.ShakeMapConfig;
import com.fendalia.quakewatch.message.QWDelEventMsgRecord;
import com.fendalia.quakewatch.message.QWDelProductMsgRecord;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWIdentDataMsgRecord;
import com.fendalia.quakewatch.message.QWMsgObjsListener;
import com.fendalia.quakewatch.message.QWProductMsgRecord;
import com.fendalia.util.UtilFns;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Class QWClientGuiEventProcessor - Holds new messages to be processed
 * and waits to update map.
 */
public class QWClientGuiEventProcessor extends Thread
    implements QWMsgObjsListener
{
    /**
     * The earthquake layer is fetched once here, so every later call in this class works on that
     * same layer object.
     */
    final QWClient clientObj; // Reference to client
    private final QWEarthquakeLayer eqLayerObj; // Reference to earthquake layer of client
    private boolean displayEnabledFlag = false;
    private boolean updateDisplayFlag = false;
    /**
     * Guards only updateDisplayFlag; the Vector below makes each of its own calls synchronized.
     */
    private final Object updateEventsSyncObj = new Object();
    private final Vector newMsgRecordsVec = new Vector();
    /**
     * Monitor used only to wait for the Swing event queue to reach a posted task.
     */
    private final Object updateEventsWaitObj = new Object();


    public QWClientGuiEventProcessor(QWClient client)
    {
      super("QW Event Processor");
      clientObj = client;
      eqLayerObj = client.getEarthquakeLayer();
    }


    /**
     * Tells display update thread to update.
     * 
     */
    public void fireDisplayUpdate()
    {
      // Only raises the flag, so several calls between passes collapse into a single update pass.
      synchronized (updateEventsSyncObj)
      {
        updateDisplayFlag = true;
      }
    }
    
    
    /**
     * Adds updated message to array.
     * 
     * @param recObj QWIdentDataMsgRecord record object
     */
    private synchronized void setProductUpdated(QWIdentDataMsgRecord recObj)
    {
      //Adds update to array
      newMsgRecordsVec.add(recObj);
      // The record is queued before the flag is raised, so the pass that sees the flag also finds
      // the record.
      fireDisplayUpdate();
    }
    
    /**
     * Updates events on map and information graphics. 
     */
    private void updateEvents()
    {
      //Invoke an empty inner class from within the Swing
      // thread, then notify the wait object.
      synchronized (updateEventsWaitObj) {
        // The task is posted while this thread holds the lock, and it cannot notify until wait()
        // below releases it, so the notify cannot come before the wait.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            //If ever gets to this statement, we can
            // assume the Swing thread is idle.
            synchronized (updateEventsWaitObj) {
              //Notify this thread that the swing thread
              // is idle.
              updateEventsWaitObj.notifyAll();
            }
          }
        });
        // The task runs only after the Swing events queued ahead of it. After 5000 ms the pass
        // goes ahead anyway.
        try {
          //Wait until the swing thread is idle,
          // but don't wait more than 5 sec.
          updateEventsWaitObj.wait(5*1000);
        }
        catch(InterruptedException ex) {
          // An interrupt here ends this pass without touching the layer.
          return;
        }
      }
      try
      {
        if (!eqLayerObj.isDisplayUpdateEnabled())
        {
          // The flag and the queued records are left as they are, so they are handled on a later
          // pass once display update is enabled.
          return; // if display update not enabled
        }
        boolean localUpdateDisplayFlag;
        // The flag is read and cleared under one lock, so a fire that arrives after the clear
        // starts another pass instead of being lost.
        synchronized(updateEventsSyncObj)
        {
          //Saves display update status and sets the update flag off
          localUpdateDisplayFlag = updateDisplayFlag;
          updateDisplayFlag = false;
        }
        if(localUpdateDisplayFlag)
        {
          //Locks layer object to prevent other threads from updating then
          synchronized(eqLayerObj)
          {
            //Loops and updates as long as there are messages
            while(!newMsgRecordsVec.isEmpty())
            {
              //Removes next message and checks its type
              Object obj;
              // Records are taken oldest first. A record of any other type is removed and dropped.
              if((obj = newMsgRecordsVec.remove(0)) instanceof
                              QWEventMsgRecord)
              {
                //If this is a new event, then call to handle it
                eqLayerObj.addNewEventMsgRecord((QWEventMsgRecord)obj,
                                    clientObj.getGlobalAlarmRegionObjs());
              }
              else if(obj instanceof QWProductMsgRecord ||
                      obj instanceof QWDelProductMsgRecord)
              {
                // Both product record types share this call through their common
                // QWIdentDataMsgRecord type.
                eqLayerObj.updateProducts((QWIdentDataMsgRecord)obj);
              }
            }
          }
        }
        //Updates displayed layer events
        eqLayerObj.updateLayerEvents(localUpdateDisplayFlag);
        //Decides whether to clean up old events
        if(!localUpdateDisplayFlag)
        {
          // The age check runs only on passes that had no new messages.
          eqLayerObj.checkEventAge();
        }
      }
      //Ignores a NullPointerException
      catch(NullPointerException e)
      {
      }
    }
    

    /**
     * Interrupts thread to end it.
     */
    public synchronized void terminate()
    {
      // Waits at most 100 ms for run() to end, then returns even if the thread is still alive.
      interrupt();
      try
      {
        join(100);
      }
      catch(InterruptedException ex)
      {
      }
    }

    /**
     * New earthquake data sent by server.
     * @param evtRecObj New QWEventMsgRecord object.
     */
    public void newEventMsgRecord(QWEventMsgRecord evtRecObj)
    {
      // displayEnabledFlag latches once the layer first reports display update enabled, and it is
      // never cleared. After that, the layer is not asked again.
      if(!displayEnabledFlag)
      {
        if(!eqLayerObj.isDisplayUpdateEnabled())
        { // first event and display not updated yet; handle now
          // Until then, events go straight to the layer on the caller's thread and are not queued.
          eqLayerObj.addNewEventMsgRecord(evtRecObj,
                                  clientObj.getGlobalAlarmRegionObjs());
          return;
        }
        displayEnabledFlag = true;
      }
      //Adds event to message array
      newMsgRecordsVec.add(evtRecObj);
      fireDisplayUpdate();
    }
    /**
    * Delete Earthquake information sent by server.
    * @param delEventRecObj QWDelEventMsgRecord new record object
    * or null if product set was completely deleted.
    * @param evtRecObj event record for event deleted
    */
   public void newDelEventMsgRecord(QWDelEventMsgRecord delEventRecObj,
                                    QWEventMsgRecord evtRecObj)
   {
     // With a null record, only a display update is requested.
     if(delEventRecObj != null)
     {
       //Closes the quake event's dialog window
       QuakeEventDialogPanel.closeQuakeEventDialog(delEventRecObj.getEventIDKey());
       //Gets ShakeMap product record
       final QWProductMsgRecord prodRecObj;
       //Deletes ShakeMap layers
       if((prodRecObj = delEventRecObj.getProductMsgRecord("ShakeMapURL")) != null)
       {
         delShakeMapProduct(prodRecObj.value,evtRecObj,"del-event");
       }
     }
     // No record is queued here, so the pass this triggers drains only what other calls queued.
     fireDisplayUpdate();
   }
   /**
    * New product received.
    * @param prodRecObj QWProductMsgRecord
    * @param evtRecObj event record for event
    */
   public void newProductMsgRecord(QWProductMsgRecord prodRecObj,
                                   QWEventMsgRecord evtRecObj)
   {
     // Unlike events, products that arrive before display update is enabled are dropped, not
     // queued.
     if(!displayEnabledFlag)
     {
       if(!eqLayerObj.isDisplayUpdateEnabled())
         return;
       displayEnabledFlag = true;
     }
     //If ShakeMapURL product then download product
     if(prodRecObj.type.equalsIgnoreCase("ShakeMapURL"))
     {
       //Creates and starts thread to process ShakeMap product
       Thread th = new Thread("newProdMsgRecWorkerThread")
       {
         // ShakeMap work runs on its own thread, so this method returns without waiting for it.
         // setProductUpdated below queues the record whether or not the worker has finished.
         public void run()
         {
           try
           {
             //get ShakeMap configuration
             final ShakeMapConfig shakeMapConfig =
                         clientObj.getClientConfigManager().shakeMapConfig;
             //get ShakeMap link string
             final String linkStr = prodRecObj.value;
             //launching of browser is enabled for ShakeMaps
             if(shakeMapConfig.launchBrowser(prodRecObj,evtRecObj))
             {
               //create debug message for launching web browser
               clientObj.logObj.debug("QWClientGuiEventProcessor:  "+
                     "Launching browser in response to product msg "+
                     "with ShakeMap link \""+linkStr+'\"');
               //launch web browser with ShakeMap link
               clientObj.launchBrowserObj.showURL(linkStr);
             }
             //display ShakeMap layers according to configuration
             final int displayValue =
                       shakeMapConfig.displayLayer(clientObj, prodRecObj, evtRecObj);
             //if configured to create ShakeMap layer
             if(displayValue != 0)
             {
               //if layer is to be shown and map is active
               if(displayValue > 0 && clientObj.getMapBeanObj() != null &&
                 (clientObj.getMapBeanObj().drillDownZoomScale() ||
                                shakeMapConfig.isAutoCenterEnabled()))
               {
                 // Centering happens only when displayValue is positive, a map bean exists, and
                 // either drill-down zoom or auto-center applies.
                 clientObj.getMapBeanObj().centerQuakeLocationSymbol(
                                                                 evtRecObj);
                 // evtRecObj may be null here; the list selection is skipped in that case.
                 if(evtRecObj != null &&
                                clientObj.getEventListManagerObj() != null)
                 {  //set event as selected in quake events list
                   clientObj.getEventListManagerObj().
                                 setSelectedEventKeyStr(evtRecObj.getEventIDKey());
                 }
               }
               //create debug message for creating ShakeMap layer
               clientObj.logObj.debug("QWClientGuiEventProcessor:  "+
                            "Creating ShakeMap in response to product msg "+
                                        "with ShakeMap link \""+linkStr+'\"');
               //create earthquake layer with ShakeMap data
               ShakeMapLayer.createShakeMapLayer(clientObj,
                          linkStr, evtRecObj, false, (displayValue > 0));
             }
             //if enabled then submit HAZUS product request
             if(shakeMapConfig.shouldDownloadHazusFile(prodRecObj,evtRecObj))
             {
               (new ShakeMapDownloadThread(
                 clientObj,                                  //clientRef
                 linkStr,                                    //linkStr
                 evtRecObj,                                  //qwEvtRecRef
                 null,                                       //shakeMapDataRef
                 false,                                      //isPlayBackFlag
                 null,                                       //errHndlRef
                 1
                )).start();
             }
           }
           catch(Exception ex)
           {
             // Any exception ends only this worker thread; the record is still queued by the
             // caller.
             clientObj.logObj.warning(
                     "Error in 'newProductMsgRecord' thread:  "+ex);
             clientObj.logObj.warning(UtilFns.getStackTraceString(ex));
           }
         }
       };
       //start worker thread
       th.start();
     }
     //update list of products
     setProductUpdated(prodRecObj);
   }
   /**
    * Delete Product.
    * @param delProductRecObj Deleted QWProductMsgRecord
    * @param evtRecObj event record for event
    */
   public void newDelProductMsgRecord(QWDelProductMsgRecord delProductRecObj,
                                      QWEventMsgRecord evtRecObj)
   {
     // Product deletions that arrive before display update is enabled are dropped.
     if(!displayEnabledFlag)
     {
       if(!eqLayerObj.isDisplayUpdateEnabled())
         return;
       displayEnabledFlag = true;
     }
     //Is this product is a ShakeMapURL product?
     if (delProductRecObj.type.equalsIgnoreCase("ShakeMapURL"))
     {
       // The layer removal runs on its own thread, and the record is still queued for
       // updateProducts.
       delShakeMapProduct(delProductRecObj.value,evtRecObj,"del-product");
     }
     //Updates message received
     setProductUpdated(delProductRecObj);
   }
   
   /**
    * Deletes all ShakeMap layers associated with URL.
    * @param linkStr link URL string
    * @param msgRecObj message-source record
    * @param msgStr message string to include in debug message
    */
   private void delShakeMapProduct(final String linkStr,
                                   final QWEventMsgRecord msgRecObj,
                                   final String msgStr)
   {
     //create thread to process delete of layers for ShakeMap
     Thread th = new Thread("delShakeMapProdWorkerThread")
     {
       // Each call starts a new thread, so a removal does not hold up message handling.
       public void run()
       {
         try
         {
           //create debug message for removing ShakeMap layer
           clientObj.logObj.debug("QWClientGuiEventProcessor:  "+
                     "Removing ShakeMap in response to "+msgStr+
                             " msg with ShakeMap link \""+linkStr+'\"');
           //remove all layer objects containing the link URL string
           ShakeMapLayer.removeLayer(clientObj,linkStr,msgRecObj,false);
         }
         catch(Exception ex)
         {
           clientObj.logObj.warning(
                   "Error in 'delShakeMapProduct' thread:  "+ex);
           clientObj.logObj.warning(UtilFns.getStackTraceString(ex));
         }
       }
     };
     //start worker thread
     th.start();
   }

    /**
     * This runs as its own thread that checks for updating the map and
     * information graphics, if necessary.
     */
    public void run()
    {
        // The loop ends only when sleep() or the wait in updateEvents is interrupted.
        try
        {
            while (true)
            {
              // The delay is read from the config on every pass, so a changed value applies from
              // the next sleep. Queued records wait at least this long.
              Thread.sleep(clientObj.cfgObj.minUpdateDelayMSProp.intValue());
              //Updates events on map and information graphics.
              updateEvents();
            }
        }
        catch(InterruptedException ex)
        {
        }
    } 

}
