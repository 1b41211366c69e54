/*
 * Wraps a JOptionPane in a reusable JDialog that can be shown, waited on, hidden and closed from
 * any thread. Three listeners connect the parts: a change in the pane's value closes the dialog,
 * window events call the close listeners once per showing, and every hide sets closedFlag, which
 * wakes threads blocked in waitForClose. closedFlag and closeFiredFlag are shared between threads
 * under closeSyncObj, and doShow resets both, so each showing can fire the listeners once. Two
 * static flags affect all instances: one routes calls through the event-dispatch thread, the other
 * caps the packed height at the owner window's height.
 */
package com.fendalia.util.gui;

import com.fendalia.util.IstiDialogInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Class IstiDialogPopup shows a 'JOptionPane' in a 'JDialog' that may be
 * modal or non-modal, may be shown again after it was closed, and may be
 * used from any thread.  Choosing one of the option buttons closes the
 * dialog.  When the static "enforce dispatch thread" flag is set, the
 * operations that change the dialog are run on the AWT event-dispatch
 * thread when called from another thread (modal shows wait there for the
 * dialog to close; the other operations are queued).
 */
public class IstiDialogPopup implements IstiDialogInterface
{
    /** Option type value meaning "no buttons". */
    private static final int NO_BUTTONS_OPTION = -99;
    /**
     * Static, so a single setting applies to every instance; read by runOnDispatch and show.
     */
    private static boolean staticEnforceDispatchThreadFlag = false;
    /**
     * Static and read only in doPack, so a change takes effect at the next pack.
     */
    private static boolean staticParentHeightLimitFlag = false;

    private final JOptionPane paneObj;
    private final JDialog dialogObj;
    private final Component parentComp;
    /**
     * Iterated only through a toArray snapshot in fireDialogClosed, so adding a listener while
     * others are being called does not disturb that call.
     */
    private final Vector closeListenersVec = new Vector();
    /**
     * Guards closedFlag and closeFiredFlag, and is also the monitor that waitForClose waits on and
     * setClosedFlag notifies.
     */
    private final Object closeSyncObj = new Object();
    /**
     * Cleared by doShow and showAndReturnIndex and set by setClosedFlag, always while holding
     * closeSyncObj.
     */
    private boolean closedFlag = true;      //true when not showing
    /**
     * Cleared at each doShow and set by the first fireDialogClosed, so the several close paths
     * (option button, window frame, close, dispose) call the listeners only once per showing.
     */
    private boolean closeFiredFlag = true;  //true after listeners called
    /**
     * Once true, doShow stops centring the dialog on the parent, so a position from setLocation or
     * from an earlier showing is kept.
     */
    private boolean locationSetFlag = false;
    /**
     * Read and cleared only in doShow, so a requested repack happens just before the next
     * hidden-to-shown change.
     */
    private boolean repackNeededFlag = false;

    /**
     * Creates a dialog with a single option button (or component).
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component).
     * @param titleStr the dialog title.
     * @param optionObj the text of the button, a component to show as the
     * button, or null for no button.
     * @param modalFlag true for a modal dialog.
     */
    public IstiDialogPopup(Component parentComp, Object msgObj,
                         String titleStr, Object optionObj, boolean modalFlag)
    {
        // Uses the plain message type.
        this(parentComp,msgObj,titleStr,JOptionPane.PLAIN_MESSAGE,optionObj,
                                                                   modalFlag);
    }

    /**
     * Creates a dialog with a single option button (or component).
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component).
     * @param titleStr the dialog title.
     * @param messageType the 'JOptionPane' message type (-1 for plain).
     * @param optionObj the text of the button, a component to show as the
     * button, or null for no button.
     * @param modalFlag true for a modal dialog.
     */
    public IstiDialogPopup(Component parentComp, Object msgObj,
                              String titleStr, int messageType, Object optionObj,
                                                           boolean modalFlag)
    {
        // A null option becomes an empty array, which gives a pane with no buttons. Passing null
        // instead would give the standard buttons of DEFAULT_OPTION. Index 0 preselects the single
        // option when there is one.
        this(parentComp,msgObj,titleStr,JOptionPane.DEFAULT_OPTION,
                 ((optionObj != null) ? new Object[] { optionObj } : new Object[0]),
                                      0,false,modalFlag,messageType);
    }

    /**
     * Creates a dialog with the standard buttons for the option type.
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component; null for
     * none).
     * @param titleStr the dialog title.
     * @param modalFlag true for a modal dialog.
     * @param optionType the 'JOptionPane' option type, or -99 for no
     * buttons (a "please wait" window showing the wait cursor).
     */
    public IstiDialogPopup(Component parentComp, Object msgObj,
                        String titleStr, boolean modalFlag, int optionType)
    {
        // The -99 value is turned into an empty options array, so the pane has no buttons. Any
        // other type passes null options and gets that type's standard buttons; the main
        // constructor then maps -99 itself to DEFAULT_OPTION.
        this(parentComp,msgObj,titleStr,optionType,
                    ((optionType == NO_BUTTONS_OPTION) ? new Object[0] : null),
                           0,false,modalFlag,JOptionPane.PLAIN_MESSAGE);
        // Only the no-button form gets the wait cursor.
        if(optionType == NO_BUTTONS_OPTION)
            dialogObj.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Creates a dialog.
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component).
     * @param titleStr the dialog title.
     * @param optionType the 'JOptionPane' option type (used when
     * 'optionsArr' is null).
     * @param optionsArr the option objects (button texts or components),
     * or null for the standard buttons of the option type.
     * @param initialIndex the index of the initially selected option.
     * @param createButtonFlag true to create an "OK" button when
     * 'optionsArr' is empty.
     * @param modalFlag true for a modal dialog.
     * @param messageType the 'JOptionPane' message type (-1 for plain).
     */
    public IstiDialogPopup(Component parentComp, Object msgObj,
                    String titleStr, int optionType, Object[] optionsArr,
                    int initialIndex, boolean createButtonFlag,
                    boolean modalFlag, int messageType)
    {
        this.parentComp = parentComp;
        // An empty but non-null array plus createButtonFlag becomes a single "OK" button; a null
        // array is left as is, so the standard buttons are used.
        if(createButtonFlag && optionsArr != null && optionsArr.length <= 0)
            optionsArr = new Object[] { "OK" };
        // A negative or out-of-range index, or null options, leaves no option preselected.
        final Object initialObj = (optionsArr != null && initialIndex >= 0 &&
                      initialIndex < optionsArr.length) ? optionsArr[initialIndex] : null;
        // The value is mapped before the pane is built, because JOptionPane rejects option types
        // it does not know.
        if(optionType == NO_BUTTONS_OPTION)
            optionType = JOptionPane.DEFAULT_OPTION;
        paneObj = new JOptionPane(msgObj,messageType,optionType,null,
                                                       optionsArr,initialObj);
        // The owner is the parent itself when the parent is a window, otherwise its enclosing
        // window, or none when there is no parent.
        final Window ownerObj = (parentComp instanceof Window) ?
                 (Window)parentComp : ((parentComp != null) ?
                        SwingUtilities.getWindowAncestor(parentComp) : null);
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // shown.
        dialogObj = new JDialog(ownerObj,titleStr,(modalFlag ?
            Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS));
        dialogObj.getContentPane().add(paneObj);
        // Closing through the frame only hides the dialog, keeping it reusable; the static helpers
        // switch this to DISPOSE_ON_CLOSE.
        dialogObj.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        paneObj.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY,
                                                   new PropertyChangeListener()
        {     //an option button was chosen; close the dialog
            public void propertyChange(PropertyChangeEvent evtObj)
            {
                final Object valObj = evtObj.getNewValue();
                // Ignores the reset to UNINITIALIZED_VALUE that doShow performs and any value
                // change while hidden, so only a real choice on a visible dialog closes it.
                if(valObj != null && valObj != JOptionPane.UNINITIALIZED_VALUE &&
                                                        dialogObj.isVisible())
                {
                    close();
                }
            }
        });
        dialogObj.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evtObj)
            {    //closed by the user via the window frame
                // With DO_NOTHING_ON_CLOSE the frame's close button leaves the dialog open, so the
                // listeners must not be called.
                if(dialogObj.getDefaultCloseOperation() !=
                                          WindowConstants.DO_NOTHING_ON_CLOSE)
                {
                    fireDialogClosed(evtObj);
                }
            }

            public void windowClosed(WindowEvent evtObj)
            {    //disposed (ignored if shown again meanwhile)
                // The event is queued after dispose, so the check happens at delivery time; a
                // dialog shown again before then is displayable, and the event is dropped.
                if(!dialogObj.isDisplayable())
                    fireDialogClosed(evtObj);
            }
        });
        dialogObj.addComponentListener(new ComponentAdapter()
        {
            public void componentHidden(ComponentEvent evtObj)
            {    //release threads waiting for the dialog to close
                // Runs on every hide, including setVisible(false) and the hide inside close, so
                // waiters are released even when no close listener runs.
                setClosedFlag();
            }
        });
        // Packed here so the first showing has a size; later packs happen only through pack or the
        // repack flag.
        doPack();
    }

    /**
     * Adds a listener called when the dialog is closed (by an option
     * button, the window frame, 'close()' or 'dispose()').
     * @param listenerObj the listener to add.
     */
    public void addCloseListener(CloseListener listenerObj)
    {
        // Nulls are dropped; a listener added twice is called twice.
        if(listenerObj != null)
            closeListenersVec.add(listenerObj);
    }

    /**
     * Calls the close listeners (once for each showing of the dialog).
     * @param evtObj the event object passed to the listeners.
     */
    private void fireDialogClosed(Object evtObj)
    {
        synchronized(closeSyncObj)
        {
            // The flag is checked and set under the lock, so when two close paths race, such as
            // close and windowClosing, the listeners run only once.
            if(closeFiredFlag)
                return;
            closeFiredFlag = true;
        }
        // Waiters are woken before the listeners run, so a slow listener does not delay
        // showAndReturnIndex on another thread.
        setClosedFlag();
        // Listeners run outside the lock, on whichever thread fired the close, over a snapshot of
        // the vector.
        final Object[] listenersArr = closeListenersVec.toArray();
        for(int i=0; i<listenersArr.length; ++i)
            ((CloseListener)listenersArr[i]).dialogClosed(evtObj);
    }

    /**
     * Marks the dialog as closed and wakes up threads waiting for it.
     */
    private void setClosedFlag()
    {
        synchronized(closeSyncObj)
        {
            closedFlag = true;
            closeSyncObj.notifyAll();
        }
    }

    /**
     * Runs the given code now if on the event-dispatch thread or if the
     * "enforce dispatch thread" flag is not set; otherwise queues it for
     * the event-dispatch thread.
     * @param runObj the code to run.
     */
    private static void runOnDispatch(Runnable runObj)
    {
        // With enforcement off, the code runs at once on the caller's thread even when that is not
        // the dispatch thread.
        if(!staticEnforceDispatchThreadFlag ||
                                       SwingUtilities.isEventDispatchThread())
        {
            runObj.run();
        }
        else
            SwingUtilities.invokeLater(runObj);
    }

    /**
     * Shows the dialog (on the calling thread).
     */
    private void doShow()
    {
        // Clearing both flags marks a new showing: its close will fire the listeners again, and
        // waiters block until it ends.
        synchronized(closeSyncObj)
        {
            closedFlag = false;
            closeFiredFlag = false;
        }
        // The value reset, repack and placement happen only when the dialog is not already
        // showing.
        if(!dialogObj.isVisible())
        {
            // Clears the previous choice so getSelectedIndex reports only this showing's choice,
            // and so choosing the same option again still changes the value and fires the
            // listener.
            paneObj.setValue(JOptionPane.UNINITIALIZED_VALUE);
            if(repackNeededFlag)
            {
                repackNeededFlag = false;
                doPack();
            }
            // Only the first showing is centred on the parent.
            if(!locationSetFlag)
            {
                locationSetFlag = true;
                dialogObj.setLocationRelativeTo(parentComp);
            }
        }
        // For a modal dialog this call blocks until the dialog is hidden.
        dialogObj.setVisible(true);
    }

    /**
     * Packs the dialog, limiting its height to the parent window height
     * if the static parent-height-limit flag is set.
     */
    private void doPack()
    {
        dialogObj.pack();
        final Window ownerObj = dialogObj.getOwner();
        // A positive owner height is required, so an owner with no size yet cannot shrink the
        // dialog. Example: an owner 600 px high and a packed dialog 800 px high leaves the
        // dialog's width unchanged and sets its height to 600.
        if(staticParentHeightLimitFlag && ownerObj != null &&
                                           ownerObj.getHeight() > 0 &&
                             dialogObj.getHeight() > ownerObj.getHeight())
        {
            dialogObj.setSize(dialogObj.getWidth(),ownerObj.getHeight());
        }
    }

    /**
     * Shows the dialog.  For a modal dialog this returns after the dialog
     * is closed.
     */
    public void show()
    {
        // On the dispatch thread, or for a non-modal dialog with enforcement off, the dialog is
        // shown directly on the caller's thread.
        if(SwingUtilities.isEventDispatchThread() ||
                          (!staticEnforceDispatchThreadFlag && !dialogObj.isModal()))
        {
            doShow();
        }
        else if(dialogObj.isModal())
        {     //wait on this thread while the dialog is shown
            // invokeAndWait blocks this thread while doShow blocks the dispatch thread inside the
            // modal setVisible, so show returns only after the dialog closes; any exception simply
            // ends the wait.
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        doShow();
                    }
                });
            }
            catch(Exception ex)
            {
            }
        }
        else
            setVisibleViaInvokeLater(true);
    }

    /**
     * Shows the dialog and waits until it is closed.
     * @return the index of the chosen option (for the standard buttons of
     * the option type, the 'JOptionPane' option value), or -1 if the
     * dialog was closed without choosing an option.
     */
    public int showAndReturnIndex()
    {
        if(SwingUtilities.isEventDispatchThread())
        {     //cannot wait here; show modal
            // The original modality is restored after doShow returns. A dialog that is already
            // visible is not switched to modal, so doShow returns at once and the result is
            // whatever value the pane holds, often -1.
            final boolean modalFlag = dialogObj.isModal();
            if(!modalFlag && !dialogObj.isVisible())
                dialogObj.setModal(true);
            doShow();
            dialogObj.setModal(modalFlag);
        }
        else
        {
            synchronized(closeSyncObj)
            {
                // The flag is cleared before the show is queued, so waitForClose cannot see a true
                // flag left over from an earlier close and return before the dialog appears.
                closedFlag = false;
            }
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    doShow();
                }
            });
            // Blocks until a hide or a close sets closedFlag.
            waitForClose();
        }
        // Read after the close, so it reflects the option that closed the dialog, or -1 after a
        // frame close or a plain hide.
        return getSelectedIndex();
    }

    /**
     * Waits until the dialog is closed or hidden.
     */
    private void waitForClose()
    {
        synchronized(closeSyncObj)
        {
            try
            {
                // Waiting in a loop guards against spurious wakeups; an interrupt ends the wait
                // early, and the caller then gets whatever choice is set.
                while(!closedFlag)
                    closeSyncObj.wait();
            }
            catch(InterruptedException ex)
            {
            }
        }
    }

    /**
     * Returns the index of the chosen option.
     * @return the index of the chosen option (for the standard buttons of
     * the option type, the 'JOptionPane' option value), or -1 if none.
     */
    private int getSelectedIndex()
    {
        final Object valObj = paneObj.getValue();
        // UNINITIALIZED_VALUE means nothing was chosen during this showing.
        if(valObj == null || valObj == JOptionPane.UNINITIALIZED_VALUE)
            return JOptionPane.CLOSED_OPTION;
        final Object[] optionsArr = paneObj.getOptions();
        // Null options means the standard buttons, whose pane value is an Integer that is returned
        // as is. Example: choosing No in a YES_NO_OPTION dialog returns 1.
        if(optionsArr == null)
        {
            return (valObj instanceof Integer) ? ((Integer)valObj).intValue() :
                                                       JOptionPane.CLOSED_OPTION;
        }
        // For custom options the chosen object is matched with equals and its position is
        // returned; a single "OK" button gives 0.
        for(int i=0; i<optionsArr.length; ++i)
        {
            if(valObj.equals(optionsArr[i]))
                return i;
        }
        return JOptionPane.CLOSED_OPTION;
    }

    /**
     * Shows or hides the dialog.  Hiding does not call the close
     * listeners.
     * @param flag true to show; false to hide.
     */
    public void setVisible(boolean flag)
    {
        if(flag)
            show();
        else
        {
            // Hiding fires componentHidden, which sets closedFlag and releases waiters.
            runOnDispatch(new Runnable()
            {
                public void run()
                {
                    dialogObj.setVisible(false);
                }
            });
        }
    }

    /**
     * Shows or hides the dialog via 'SwingUtilities.invokeLater()'.
     * @param flag true to show; false to hide.
     */
    public void setVisibleViaInvokeLater(final boolean flag)
    {
        // Always queued, whatever the calling thread and the enforcement flag; a modal dialog
        // shown this way blocks inside the queued event, not in the caller.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if(flag)
                    doShow();
                else
                    dialogObj.setVisible(false);
            }
        });
    }

    /**
     * Returns true if the dialog is showing.
     * @return true if the dialog is showing.
     */
    public boolean isVisible()
    {
        return dialogObj.isVisible();
    }

    /**
     * Closes the dialog (hides and disposes it) and calls the close
     * listeners.  The dialog may be shown again later.
     */
    public void close()
    {
        // Hiding first releases waiters through componentHidden. fireDialogClosed then calls the
        // listeners directly, and the windowClosed event that dispose queues is later dropped by
        // closeFiredFlag.
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                dialogObj.setVisible(false);
                dialogObj.dispose();
                fireDialogClosed(IstiDialogPopup.this);
            }
        });
    }

    /**
     * Closes the dialog; when called off the event-dispatch thread, first
     * waits up to the given time for a dialog that is being shown.
     * @param waitTimeMs the maximum time to wait, in milliseconds.
     */
    public void closeWithWait(int waitTimeMs)
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            // Polls every 20 ms until the dialog is showing or the time runs out, then queues the
            // close either way; for example, 500 ms allows about 25 polls.
            final long endTime = System.currentTimeMillis() + waitTimeMs;
            try
            {
                while(!dialogObj.isShowing() &&
                                     System.currentTimeMillis() < endTime)
                {
                    Thread.sleep(20);
                }
            }
            catch(InterruptedException ex)
            {
            }
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    close();
                }
            });
        }
        else
            close();
    }

    /**
     * Disposes the dialog (the close listeners are called).
     */
    public void dispose()
    {
        // Listeners are called through the windowClosed handler once the dialog is no longer
        // displayable.
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                dialogObj.dispose();
            }
        });
    }

    /**
     * Packs the dialog.
     */
    public void pack()
    {
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                // Goes through doPack so the parent-height limit applies here too.
                doPack();
            }
        });
    }

    /**
     * Sets whether the dialog is packed again before it is next shown.
     * @param flag true to repack before the next showing.
     */
    public void setRepackNeededFlag(boolean flag)
    {
        // Set directly, without locking or queueing; it is read by doShow the next time the dialog
        // goes from hidden to shown.
        repackNeededFlag = flag;
    }

    /**
     * Brings the dialog to the front and requests the focus for it.
     */
    public void requestFocus()
    {
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                dialogObj.toFront();
                dialogObj.requestFocus();
            }
        });
    }

    /**
     * Adds a window listener to the dialog.
     * @param listenerObj the listener to add.
     */
    public void addWindowListener(WindowListener listenerObj)
    {
        // Listeners added here run alongside the internal listener that fires the close listeners.
        dialogObj.addWindowListener(listenerObj);
    }

    /**
     * Removes a window listener from the dialog.
     * @param listenerObj the listener to remove.
     */
    public void removeWindowListener(WindowListener listenerObj)
    {
        dialogObj.removeWindowListener(listenerObj);
    }

    /**
     * Returns the background color of the dialog's content.
     * @return the background color.
     */
    public Color getBackground()
    {
        return paneObj.getBackground();
    }

    /**
     * Returns the dialog object.
     * @return the 'JDialog' object.
     */
    public JDialog getDialogObj()
    {
        return dialogObj;
    }

    /**
     * Sets the operation done when the user closes the dialog via its
     * window frame.
     * @param operation a 'WindowConstants' close operation.
     */
    public void setDefaultCloseOperation(int operation)
    {
        // DO_NOTHING_ON_CLOSE also stops the windowClosing handler from firing the close
        // listeners.
        dialogObj.setDefaultCloseOperation(operation);
    }

    /**
     * Sets the location of the dialog.
     * @param x the x screen position.
     * @param y the y screen position.
     */
    public void setLocation(int x, int y)
    {
        setLocation(new Point(x,y));
    }

    /**
     * Sets the location of the dialog.
     * @param pointObj the screen position.
     */
    public void setLocation(final Point pointObj)
    {
        // Set at once, even when the move itself is queued, so a show that runs before the move
        // does not centre the dialog.
        locationSetFlag = true;
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                dialogObj.setLocation(pointObj);
            }
        });
    }

    /**
     * Sets whether the dialog is modal (takes effect when next shown).
     * @param flag true for modal.
     */
    public void setModal(boolean flag)
    {
        // Applied directly on the calling thread, not routed through runOnDispatch.
        dialogObj.setModal(flag);
    }

    /**
     * Sets the title of the dialog.
     * @param titleStr the title.
     */
    public void setTitleStr(final String titleStr)
    {
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                dialogObj.setTitle(titleStr);
            }
        });
    }

    /**
     * Sets whether dialog operations called from other threads are run on
     * the event-dispatch thread.
     * @param flag true to run them on the event-dispatch thread.
     */
    public static void setStaticEnforceDispatchThreadFlag(boolean flag)
    {
        staticEnforceDispatchThreadFlag = flag;
    }

    /**
     * Sets whether the height of dialogs is limited to the height of
     * their parent window.
     * @param flag true to limit the height.
     */
    public static void setStaticParentHeightLimit(boolean flag)
    {
        staticParentHeightLimitFlag = flag;
    }

    /**
     * Shows a message dialog with an "OK" button.
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component).
     * @param titleStr the dialog title.
     * @param modalFlag true for a modal dialog.
     * @param waitFlag true to wait until the dialog is closed.
     */
    public static void showMessageDialog(Component parentComp, Object msgObj,
                    String titleStr, boolean modalFlag, boolean waitFlag)
    {
        final IstiDialogPopup popupObj = new IstiDialogPopup(parentComp,msgObj,
                     titleStr,JOptionPane.INFORMATION_MESSAGE,"OK",modalFlag);
        // One-off dialogs are disposed when closed through the frame instead of being kept for
        // reuse.
        popupObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Waiting blocks a thread other than the dispatch thread even for a non-modal dialog; on
        // the dispatch thread the dialog is shown modally instead.
        if(waitFlag)
            popupObj.showAndReturnIndex();
        else
            popupObj.show();
    }

    /**
     * Shows a modal option dialog and waits for the choice.
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component).
     * @param titleStr the dialog title.
     * @param optionType the 'JOptionPane' option type.
     * @param messageType the 'JOptionPane' message type.
     * @return the chosen 'JOptionPane' option value, or
     * 'JOptionPane.CLOSED_OPTION'.
     */
    public static int showOptionDialog(Component parentComp, Object msgObj,
                              String titleStr, int optionType, int messageType)
    {
        // Modal and waiting by default.
        return showOptionDialog(parentComp,msgObj,titleStr,optionType,
                                                    messageType,true,true);
    }

    /**
     * Shows a question dialog.
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component).
     * @param titleStr the dialog title.
     * @param optionType the 'JOptionPane' option type.
     * @param modalFlag true for a modal dialog.
     * @param waitFlag true to wait for the choice.
     * @return the chosen 'JOptionPane' option value, or
     * 'JOptionPane.CLOSED_OPTION' (always when not waiting for a non-modal
     * dialog).
     */
    public static int showOptionDialog(Component parentComp, Object msgObj,
                              String titleStr, int optionType,
                                       boolean modalFlag, boolean waitFlag)
    {
        return showOptionDialog(parentComp,msgObj,titleStr,optionType,
                         JOptionPane.QUESTION_MESSAGE,modalFlag,waitFlag);
    }

    /**
     * Shows an option dialog.
     * @param parentComp the parent component (may be null).
     * @param msgObj the message object (string or component).
     * @param titleStr the dialog title.
     * @param optionType the 'JOptionPane' option type.
     * @param messageType the 'JOptionPane' message type.
     * @param modalFlag true for a modal dialog.
     * @param waitFlag true to wait for the choice.
     * @return the chosen 'JOptionPane' option value, or
     * 'JOptionPane.CLOSED_OPTION'.
     */
    private static int showOptionDialog(Component parentComp, Object msgObj,
                         String titleStr, int optionType, int messageType,
                                       boolean modalFlag, boolean waitFlag)
    {
        // Null options with the option type give the standard buttons, so the result is a
        // JOptionPane option value.
        final IstiDialogPopup popupObj = new IstiDialogPopup(parentComp,msgObj,
                   titleStr,optionType,null,0,false,modalFlag,messageType);
        popupObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        if(waitFlag)
            return popupObj.showAndReturnIndex();
        popupObj.show();
        // A modal show returns only after the dialog has closed, so its choice can be read; a
        // non-modal show returns at once, before anything can have been chosen.
        return modalFlag ? popupObj.getSelectedIndex() : JOptionPane.CLOSED_OPTION;
    }


    /**
     * Interface CloseListener is called when the dialog is closed.
     */
    public interface CloseListener
    {
        /**
         * Called when the dialog is closed.
         * @param evtObj the close event (a 'WindowEvent', or the dialog
         * object when closed via 'close()').
         */
        public void dialogClosed(Object evtObj);
    }
}
