/*
 * Keeps a Swing JList in step with the event records held in the base manager's table. Changes
 * made through addEventToList or removeEventFromList call fireQuakeListContentsChanged. That
 * method takes a snapshot of the table under the table's lock and posts one coalesced update to
 * the event-dispatch thread, and it posts nothing until fillAndEnableQuakeList has set
 * quakeListEnabledFlag. The inner SortedEventJList copies and sorts each snapshot, gives it to the
 * private RecordsListModel, and puts the selection back on the event with the same event-ID key.
 * Selection requests also run on the event-dispatch thread, and pendingSelKeyStr covers the gap
 * until they do.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.message.EventListManager;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.ExtendedComparable;
import com.fendalia.util.LogFile;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Class SortedEventJListMgr is an event-list manager whose events are shown
 * in a sorted JList.  The records are held (oldest first) by the
 * 'EventListManager' base; the list shows them sorted by date/time or by
 * magnitude, ascending or descending, and follows every addition, update
 * and removal.
 */
public class SortedEventJListMgr extends EventListManager
{
    /** Sort type for an unsorted list (records in the order held). */
    public static final int UNSORTED_TYPE = 0;
    /** Sort type for sorting by date/time. */
    public static final int DATETIME_SORT_TYPE = 1;
    /** Sort type for sorting by magnitude. */
    public static final int MAGNITUDE_SORT_TYPE = 2;
    /** Prefix of the "Select..." menu-item names. */
    public static final String SELECT_PREFIX_STR = "Select";

    /** The list of events shown. */
    protected final SortedEventJList quakeListObj;
    /** False while the list's updates are held back (see
        'setQuakeListListenersEnabled()'). */
    protected boolean quakeListListenersEnabledFlag = true;
    /** False until 'fillAndEnableQuakeList()' is called. */
    protected boolean quakeListEnabledFlag = false;
    /** True while an update of the shown list is waiting to run. */
    private boolean updatePendingFlag = false;
    /** Key of the event given to 'setSelectedEventKeyStr()' until the list
        selects it, or null. */
    private volatile String pendingSelKeyStr = null;

    /**
     * Creates an event-list manager.
     * @param cellRendererObj the renderer for the list cells (null for the
     * default).
     * @param logObj the log object to use (may be null).
     * @param sortDirFlag true for an ascending sort; false for descending.
     * @param sortType the sort type: DATETIME_SORT_TYPE,
     * MAGNITUDE_SORT_TYPE or UNSORTED_TYPE.
     */
    public SortedEventJListMgr(ListCellRenderer cellRendererObj, LogFile logObj,
                                              boolean sortDirFlag, int sortType)
    {
        super(logObj);
        // The list is built with the chosen sort at once; its model stays empty until the first
        // posted update runs.
        quakeListObj = new SortedEventJList(sortDirFlag,sortType);
        if(cellRendererObj != null)
            quakeListObj.setCellRenderer(cellRendererObj);
        quakeListObj.setEnabled(false);      //enabled by 'fillAndEnableQuakeList()'
    }

    /**
     * Creates an event-list manager sorted by date/time.
     * @param cellRendererObj the renderer for the list cells (null for the
     * default).
     * @param logObj the log object to use (may be null).
     * @param sortDirFlag true for an ascending sort; false for descending.
     */
    public SortedEventJListMgr(ListCellRenderer cellRendererObj, LogFile logObj,
                                                            boolean sortDirFlag)
    {
        this(cellRendererObj,logObj,sortDirFlag,DATETIME_SORT_TYPE);
    }

    /**
     * Creates an event-list manager with the default renderer, the global
     * log object and an ascending date/time sort.
     */
    public SortedEventJListMgr()
    {
        this(null,LogFile.getGlobalLogObj(),true,DATETIME_SORT_TYPE);
    }

    /**
     * Adds the given record to the list (replacing a record with the same
     * event-ID key) and updates the shown list.
     * @param recObj the event-message record to add.
     */
    public void addEventToList(QWEventMsgRecord recObj)
    {
        // The base call stores the record under the table lock first, so the snapshot taken by the
        // posted update already includes it.
        super.addEventToList(recObj);
        // While listeners are disabled the change stays only in the table; the caller must call
        // fireQuakeListContentsChanged afterwards for the list to show it, for example after a
        // batch of additions.
        if(quakeListListenersEnabledFlag)
            fireQuakeListContentsChanged();
    }

    /**
     * Removes the record with the given event-ID key from the list and
     * updates the shown list.
     * @param keyStr the event-ID key.
     */
    public void removeEventFromList(String keyStr)
    {
        // The same order as for additions applies: the table loses the record before the update is
        // posted, so the snapshot no longer holds it.
        super.removeEventFromList(keyStr);
        if(quakeListListenersEnabledFlag)
            fireQuakeListContentsChanged();
    }

    /**
     * Enables or disables the updating of the shown list on each change
     * (while disabled, 'fireQuakeListContentsChanged()' updates it).
     * @param flgVal true to enable; false to disable.
     */
    public void setQuakeListListenersEnabled(boolean flgVal)
    {
        // Only addEventToList and removeEventFromList read this flag; fireQuakeListContentsChanged
        // itself ignores it, so a direct call always updates.
        quakeListListenersEnabledFlag = flgVal;
    }

    /**
     * Updates the shown list from the records (in the event-dispatch
     * thread; several calls before it runs make one update).
     */
    public void fireQuakeListContentsChanged()
    {
        // The check and the setting of updatePendingFlag happen together under this object's lock.
        // Of many calls made before the posted task runs, only the first posts a task and the
        // others return. Before fillAndEnableQuakeList is called, no update is posted at all.
        synchronized(this)
        {
            if(!quakeListEnabledFlag || updatePendingFlag)
                return;
            updatePendingFlag = true;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                synchronized(SortedEventJListMgr.this)
                {
                    // The flag is cleared before the snapshot is taken, so a change that arrives
                    // while this task copies the table posts a fresh update and is not lost.
                    updatePendingFlag = false;
                }
                final Object [] recsArr;
                // The table is its own lock, as getEventsListSyncObj returns it, so the copy
                // cannot see a half-done add or remove.
                synchronized(eventsListTable)
                {
                    recsArr = eventsListTable.getValuesVector().toArray();
                }
                // This runs on the event-dispatch thread, as setRecords requires; the array is in
                // the table's order and is sorted inside setRecords.
                quakeListObj.setRecords(recsArr);
            }
        });
    }

    /**
     * Fills the shown list with the records held and enables it.
     */
    public void fillAndEnableQuakeList()
    {
        synchronized(this)
        {
            // This must be set before the call below, since fireQuakeListContentsChanged returns
            // at once while the flag is false.
            quakeListEnabledFlag = true;
        }
        fireQuakeListContentsChanged();
        // This task is posted after the update task, and the event-dispatch thread runs posted
        // tasks in order, so the list is enabled only once it holds the first snapshot.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                quakeListObj.setEnabled(true);
            }
        });
    }

    /**
     * Scrolls the shown list so its selected event is visible.
     */
    public void ensureQuakeListSelectionVisible()
    {
        // The task is posted so it runs after any update already queued, by which time the
        // selection has been put back on its event.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final int idx;
                if((idx=quakeListObj.getSelectedIndex()) >= 0)
                    quakeListObj.ensureIndexIsVisible(idx);
            }
        });
    }

    /**
     * Returns the list of events shown.
     * @return The 'SortedEventJList' object.
     */
    public SortedEventJList getQuakeListObj()
    {
        return quakeListObj;
    }

    /**
     * Returns the component showing the events (the list itself; a
     * subclass may return a panel holding it).
     * @return The component.
     */
    public Component getQuakeListComponent()
    {
        return quakeListObj;
    }

    /**
     * Returns the record shown at the given point of the list.
     * @param pointObj the point, in the list's coordinates.
     * @return The record, or null if no record is shown there.
     */
    public Object quakeListlocationToValue(Point pointObj)
    {
        // locationToIndex returns the nearest cell even for a point below the last row, so the
        // index alone does not prove that a cell was hit.
        final int idx = quakeListObj.locationToIndex(pointObj);
        final Rectangle rectObj;
        // The bounds check rejects points in the empty area past the last cell; a null bounds
        // rectangle also gives null.
        if(idx < 0 || (rectObj=quakeListObj.getCellBounds(idx,idx)) == null ||
                                                      !rectObj.contains(pointObj))
        {
            return null;
        }
        return quakeListObj.getModel().getElementAt(idx);
    }

    /**
     * Returns the current record of the selected event (the one last given
     * to 'setSelectedEventKeyStr()' while the list has yet to select it).
     * @return The record, or null if no event is selected.
     */
    public QWEventMsgRecord getSelectedRecordObj()
    {
        final String keyStr = pendingSelKeyStr;
        // While a selection is still queued, the list's selected value may still be the old event,
        // so the pending key takes precedence.
        if(keyStr != null)
            return getRecordObjForKeyStr(keyStr);
        // The list holds snapshot objects. Looking the key up again returns the table's current
        // record, which may be a newer version added under the same key, or null if the event was
        // removed since.
        final Object obj = quakeListObj.getSelectedValue();
        return (obj instanceof QWEventMsgRecord) ? getRecordObjForKeyStr(
                                 ((QWEventMsgRecord)obj).getEventIDKey()) : null;
    }

    /**
     * Selects the event with the given event-ID key in the shown list and
     * scrolls to it.
     * @param keyStr the event-ID key.
     */
    public void setSelectedEventKeyStr(final String keyStr)
    {
        // The key is set at once so getSelectedRecordObj returns the requested event before the
        // list has caught up.
        pendingSelKeyStr = keyStr;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final int idx;
                // The search uses the shown, sorted order. If the event is not in the list yet,
                // nothing is selected, but the pending key is still cleared below.
                if((idx=quakeListObj.indexOfKey(keyStr)) >= 0)
                {
                    quakeListObj.setSelectedIndex(idx);
                    quakeListObj.ensureIndexIsVisible(idx);
                }
                if(pendingSelKeyStr == keyStr)    //cleared once selected; a later call's key stays
                    pendingSelKeyStr = null;
            }
        });
    }

    /**
     * Returns the position of the event with the given event-ID key in the
     * list of records (the order used by 'getRecordObjForIndex()').
     * @param keyStr the event-ID key.
     * @return The position, or -1 if not found.
     */
    public int getIndexOfEventKey(String keyStr)
    {
        // This is the position in the table's own order, which differs from the shown position
        // whenever the list is sorted; indexOfKey on the list gives the shown position.
        synchronized(eventsListTable)
        {
            return eventsListTable.getKeysVector().indexOf(keyStr);
        }
    }

    /**
     * Processes a "Select..." menu item:  selects the next event in the
     * shown list (after the selected one, wrapping around) that has a
     * product of the type named after the "Select" prefix.
     * @param nameStr the menu-item name, such as "SelectShakeMap".
     */
    public void selectProductsFromList(String nameStr)
    {
        // For "SelectShakeMap" the type becomes "ShakeMap"; a name without the prefix is used
        // whole. The product lookup lower-cases the type, so its case does not matter.
        final String typeStr = nameStr.startsWith(SELECT_PREFIX_STR) ?
                                 nameStr.substring(SELECT_PREFIX_STR.length()) : nameStr;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final int count = quakeListObj.getModel().getSize();
                // With no selection getSelectedIndex returns -1, so the search starts at the top
                // row.
                final int startIdx = quakeListObj.getSelectedIndex() + 1;
                Object obj;
                for(int i=0; i<count; ++i)
                {
                    // For example, with 5 rows and row 3 selected, startIdx is 4 and the rows
                    // tried are 4, 0, 1, 2, 3. The selected row is tried last, so it is chosen
                    // again only if it is the only match. With an empty list the loop does not
                    // run.
                    final int idx = (startIdx + i) % count;
                    if((obj=quakeListObj.getModel().getElementAt(idx)) instanceof
                                                                  QWEventMsgRecord &&
                      ((QWEventMsgRecord)obj).getProductMsgRecord(typeStr) != null)
                    {
                        quakeListObj.setSelectedIndex(idx);
                        quakeListObj.ensureIndexIsVisible(idx);
                        return;
                    }
                }
                // This is reached only when no row matches; the selection is left as it was.
                if(logObj != null)
                    logObj.debug("No event in list with product \"" + typeStr + "\"");
            }
        });
    }


    /**
     * Class SortedEventJList is a JList showing event records sorted by
     * date/time or by magnitude; the selection stays on the same event
     * (event-ID key) when the records change.
     */
    public static class SortedEventJList extends JList
    {
        /**
         * The model is created with the list, and only its own setRecords changes it; the list
         * never swaps models.
         */
        private final RecordsListModel listModelObj = new RecordsListModel();
        /**
         * This keeps the last array given to setRecords, in held order, so reSortList can sort it
         * again without a new snapshot from the manager.
         */
        private Object [] unsortedArr = new Object[0];
        private boolean sortDirFlag;
        private int sortType;

        /**
         * Creates the list.
         * @param sortDirFlag true for an ascending sort; false for
         * descending.
         * @param sortType the sort type: DATETIME_SORT_TYPE,
         * MAGNITUDE_SORT_TYPE or UNSORTED_TYPE.
         */
        public SortedEventJList(boolean sortDirFlag, int sortType)
        {
            this.sortDirFlag = sortDirFlag;
            this.sortType = sortType;
            setModel(listModelObj);
            // Single selection matches setRecords, which restores one selected event by key.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /**
         * Sorts the list again with the given options.
         * @param sortDirFlag true for an ascending sort; false for
         * descending.
         * @param sortType the sort type: DATETIME_SORT_TYPE,
         * MAGNITUDE_SORT_TYPE or UNSORTED_TYPE.
         */
        public void reSortList(boolean sortDirFlag, int sortType)
        {
            this.sortDirFlag = sortDirFlag;
            this.sortType = sortType;
            // The stored unsorted records are reused, so the selection is kept just as on a normal
            // update.
            setRecords(unsortedArr);
        }

        /**
         * Sets the records shown (to be called in the event-dispatch
         * thread).
         * @param recsArr the records, in the order held.
         */
        public void setRecords(Object [] recsArr)
        {
            // The selected value is taken before the model changes, while it still names the event
            // the user had selected.
            final Object selObj = getSelectedValue();
            unsortedArr = recsArr;
            // The sort works on a copy so that unsortedArr keeps the held order for a later
            // re-sort.
            final Object [] arr = (Object [])recsArr.clone();
            if(sortType == DATETIME_SORT_TYPE || sortType == MAGNITUDE_SORT_TYPE)
            {
                // MAGNITUDE_SORT_TYPE maps to the records' value sort (rank, then magnitude, with
                // ties decided by time), and DATETIME_SORT_TYPE maps to the date sort. Any other
                // sortType, UNSORTED_TYPE included, leaves the copy in held order.
                final int recSortType = (sortType == MAGNITUDE_SORT_TYPE) ?
                                         QWEventMsgRecord.VALUE_SORT_TYPE :
                                                 QWEventMsgRecord.DATE_SORT_TYPE;
                Comparator compObj = new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        // Records that do not implement ExtendedComparable fall back to their
                        // natural order and ignore the sort type.
                        return (obj1 instanceof ExtendedComparable) ?
                                  ((ExtendedComparable)obj1).compareTo(obj2,recSortType) :
                                              ((Comparable)obj1).compareTo(obj2);
                    }
                };
                // A descending sort reverses the whole comparison, including the time tie-breaks.
                if(!sortDirFlag)
                    compObj = compObj.reversed();
                // Arrays.sort on objects is stable, so records that compare equal keep their held
                // order.
                Arrays.sort(arr,compObj);
            }
            listModelObj.setRecords(arr);
            final int idx;
            // The selection is looked up by event-ID key in the new order, so it follows an event
            // that moved or was replaced by a newer version; if the event is gone, the selection
            // is cleared.
            if(selObj instanceof QWEventMsgRecord && (idx=indexOfKey(
                                  ((QWEventMsgRecord)selObj).getEventIDKey())) >= 0)
            {
                setSelectedIndex(idx);
            }
            else
                clearSelection();
        }

        /**
         * Returns the position in the shown list of the event with the
         * given event-ID key.
         * @param keyStr the event-ID key.
         * @return The position, or -1 if not found.
         */
        public int indexOfKey(String keyStr)
        {
            // A linear scan of the shown order, so the index returned is the displayed position;
            // elements that are not QWEventMsgRecord objects are skipped.
            final int count = listModelObj.getSize();
            Object obj;
            for(int i=0; i<count; ++i)
            {
                if((obj=listModelObj.getElementAt(i)) instanceof QWEventMsgRecord &&
                           ((QWEventMsgRecord)obj).getEventIDKey().equals(keyStr))
                {
                    return i;
                }
            }
            return -1;
        }
    }


    /**
     * List model holding an array of records.
     */
    private static class RecordsListModel extends AbstractListModel
    {
        private Object [] recsArr = new Object[0];

        /**
         * Sets the records and tells the list.
         * @param arr the records.
         */
        public void setRecords(Object [] arr)
        {
            // A size change is reported as one removed or added range at the end, and then every
            // remaining row is reported as changed, since a new sort can move any record. For
            // example, going from 5 records to 3 fires a removal of 3..4 and then a change of
            // 0..2; going from 3 to 5 fires an add of 3..4 and then a change of 0..4.
            final int oldSize = recsArr.length;
            recsArr = arr;
            if(oldSize > arr.length)
                fireIntervalRemoved(this,arr.length,oldSize-1);
            else if(arr.length > oldSize)
                fireIntervalAdded(this,oldSize,arr.length-1);
            // An empty array fires no change event, since the range 0..-1 would be invalid; the
            // removal above already covered the old rows.
            if(arr.length > 0)
                fireContentsChanged(this,0,arr.length-1);
        }

        public int getSize()
        {
            return recsArr.length;
        }

        public Object getElementAt(int idx)
        {
            // An out-of-range index gives null rather than an exception; the callers in this file
            // cast only after an instanceof test, so a null is skipped.
            return (idx >= 0 && idx < recsArr.length) ? recsArr[idx] : null;
        }
    }
}
