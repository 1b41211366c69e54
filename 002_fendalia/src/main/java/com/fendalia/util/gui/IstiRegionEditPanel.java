/*
 * Edits a regions text value as lines in a text area and lets the user add a polygon by clicking
 * map points. setRegionsStr and getRegionsStr convert between the ';'-separated form and one
 * region per line. Pressing the toggle calls startPicking, which makes this the single active
 * panel held in static state and notifies the listeners. addPointToActivePanel, which may be
 * called from any thread, appends lat/lon pairs on the event thread. Releasing the toggle, or
 * removing the panel, calls finishPicking, which turns the points into an IstiRegion.Polygon line.
 */
package com.fendalia.util.gui;

import com.fendalia.util.gis.IstiRegion;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Panel for editing a regions text value (see 'IstiRegion'), one region
 * per line.  A polygon may also be entered by clicking points on the map:
 * while the "pick" button is pressed this panel is the active panel, the
 * map mouse mode sends the clicked points via 'addPointToActivePanel()',
 * and releasing the button adds the polygon.  The registered active-panel
 * listeners get the command "show dialog" when a panel becomes active and
 * "hide dialog" when it stops being active.
 */
public class IstiRegionEditPanel extends JPanel
{
    /** Command sent when a panel becomes active. */
    private static final String SHOW_CMD_STR = "show dialog";
    /** Command sent when a panel stops being active. */
    private static final String HIDE_CMD_STR = "hide dialog";
    /**
     * Shared by all panels, and also the lock for activePanelObj, so the listener list and the
     * active panel are read and changed under the same monitor.
     */
    private static final Vector activeListenersVec = new Vector();
    /**
     * At most one panel picks at a time: startPicking ends any other panel's picking before taking
     * this slot, and finishPicking clears it only if it still points at the finishing panel.
     */
    private static IstiRegionEditPanel activePanelObj = null;

    private final JTextArea regionsTextArea = new JTextArea(6,40);
    private final JTextField nameTextField = new JTextField("Region",10);
    private final JToggleButton pickButton =
                                  new JToggleButton("Add polygon from map");
    private final JLabel pointsLabel = new JLabel(" ");
    /**
     * Holds Double values in alternating latitude, longitude order, so its size is twice the
     * number of clicked points; points are added to it only on the event thread, in
     * addPointToActivePanel.
     */
    private final Vector pointsVec = new Vector();

    /**
     * Creates a region-editing panel.
     * @param regionsStr the regions text value to edit (may be null).
     */
    public IstiRegionEditPanel(String regionsStr)
    {
        super(new BorderLayout());
        add(new JScrollPane(regionsTextArea),BorderLayout.CENTER);
        final JPanel pickPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pickPanel.add(new JLabel("Name:"));
        pickPanel.add(nameTextField);
        pickPanel.add(pickButton);
        pickPanel.add(pointsLabel);
        add(pickPanel,BorderLayout.SOUTH);
        pickButton.setToolTipText("Press, click the polygon points on the " +
                                               "map, then release to add it");
        pickButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                if(pickButton.isSelected())
                    startPicking();
                else
                    finishPicking();
            }
        });
        setRegionsStr(regionsStr);
    }

    /**
     * Creates a (non-modal, so that points can be clicked on the map) dialog
     * holding a region-editing panel and "OK" and "Cancel" buttons; "OK"
     * hands the edited regions text value to the given consumer and closes
     * the dialog.
     * @param ownerObj the owner window (may be null).
     * @param titleStr the dialog title.
     * @param regionsStr the regions text value to edit (may be null).
     * @param okConsumerObj takes the edited regions text value on "OK".
     * @return the dialog, packed and not yet shown.
     */
    public static JDialog createEditDialog(Window ownerObj, String titleStr,
                       String regionsStr, final Consumer<String> okConsumerObj)
    {
        final JDialog dialogObj = new JDialog(ownerObj,titleStr);
        final IstiRegionEditPanel regionPanel = new IstiRegionEditPanel(regionsStr);
        final JButton okButton = new JButton("OK");
        final JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The consumer receives the ';'-joined form from getRegionsStr rather than the raw
                // lines; the dispose that follows also runs the panel's removeNotify, which ends
                // any picking still in progress.
                okConsumerObj.accept(regionPanel.getRegionsStr());
                dialogObj.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dialogObj.dispose();
            }
        });
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        dialogObj.getContentPane().add(regionPanel,BorderLayout.CENTER);
        dialogObj.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
        // Closing from the frame also disposes, so picking is ended through removeNotify the same
        // way as with OK and Cancel.
        dialogObj.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialogObj.pack();
        return dialogObj;
    }

    /**
     * Sets the regions text value shown in the panel.
     * @param regionsStr the regions text value (may be null).
     */
    public void setRegionsStr(String regionsStr)
    {
        final StringBuffer buff = new StringBuffer();
        if(regionsStr != null)
        {
            // Each ';' entry becomes one trimmed line and blank entries are dropped: "A; ;B " is
            // shown as "A\nB\n".
            final String[] entriesArr = regionsStr.split(";");
            for(int i=0; i<entriesArr.length; ++i)
            {
                if(entriesArr[i].trim().length() > 0)
                    buff.append(entriesArr[i].trim()).append('\n');
            }
        }
        regionsTextArea.setText(buff.toString());
    }

    /**
     * Returns the edited regions text value.
     * @return the regions, separated by ';'.
     */
    public String getRegionsStr()
    {
        // Splitting on both ';' and newline gives the same result whether the user types "A;B" on
        // one line or on two lines: the text "A\n\nB;C\n" returns "A;B;C".
        final String[] linesArr = regionsTextArea.getText().split("[;\\n]");
        final StringBuffer buff = new StringBuffer();
        for(int i=0; i<linesArr.length; ++i)
        {
            if(linesArr[i].trim().length() > 0)
            {
                if(buff.length() > 0)
                    buff.append(';');
                buff.append(linesArr[i].trim());
            }
        }
        return buff.toString();
    }

    /**
     * Makes this the active panel and starts collecting map points.
     */
    private void startPicking()
    {
        final IstiRegionEditPanel oldPanelObj;
        synchronized(activeListenersVec)
        {
            oldPanelObj = activePanelObj;
        }
        // The lock is already released here because finishPicking takes it again and then calls
        // listeners. The other panel appends its polygon and sends "hide dialog" before this one
        // sends "show dialog". setSelected fires no action event, so its finishPicking is called
        // explicitly.
        if(oldPanelObj != null && oldPanelObj != this)
        {   //another panel is picking; finish it first
            oldPanelObj.pickButton.setSelected(false);
            oldPanelObj.finishPicking();
        }
        synchronized(activeListenersVec)
        {
            activePanelObj = this;
        }
        // Points from an earlier pick are discarded, so each press of the toggle starts a new
        // polygon.
        pointsVec.clear();
        pointsLabel.setText("0 points");
        fireActivePanelAction(SHOW_CMD_STR);
    }

    /**
     * Stops collecting map points; adds the polygon if it has at least
     * three points.
     */
    private void finishPicking()
    {
        synchronized(activeListenersVec)
        {
            if(activePanelObj == this)
                activePanelObj = null;
        }
        // Six values are three lat/lon points, the fewest that form a polygon; two clicks give
        // four values, so nothing is appended, though the points are still cleared below.
        if(pointsVec.size() >= 6)
        {
            final double[] pointsArr = new double[pointsVec.size()];
            for(int i=0; i<pointsArr.length; ++i)
                pointsArr[i] = ((Double)pointsVec.get(i)).doubleValue();
            // ';' and newline are removed because this panel uses them as region separators; ':',
            // '(' and ')' are stripped as well.
            String nameStr = nameTextField.getText().replaceAll("[:;()\\n]","");
            final String textStr = regionsTextArea.getText();
            // A newline goes first only when the existing text lacks a trailing one, so the
            // polygon always starts its own line and ends with a newline ready for the next entry.
            regionsTextArea.append(((textStr.length() > 0 &&
                                            !textStr.endsWith("\n")) ? "\n" : "") +
                 new IstiRegion.Polygon(nameStr,pointsArr).getRegionTextValueStr() +
                                                                           "\n");
        }
        pointsVec.clear();
        pointsLabel.setText(" ");
        fireActivePanelAction(HIDE_CMD_STR);
    }

    /**
     * Stops picking points when the panel is removed from its window.
     */
    public void removeNotify()
    {
        // Ending the pick here keeps the static active panel from pointing at a panel that is no
        // longer shown, and it sends "hide dialog"; setSelected alone would fire no action event.
        if(pickButton.isSelected())
        {
            pickButton.setSelected(false);
            finishPicking();
        }
        super.removeNotify();
    }

    /**
     * Sends the command to all active-panel listeners.
     * @param cmdStr the command string.
     */
    private void fireActivePanelAction(String cmdStr)
    {
        final Object[] listenersArr;
        synchronized(activeListenersVec)
        {
            // Listeners are copied under the lock and called after it is released, so a listener
            // may add or clear listeners during the call without affecting this dispatch.
            listenersArr = activeListenersVec.toArray();
        }
        final ActionEvent evtObj =
                    new ActionEvent(this,ActionEvent.ACTION_PERFORMED,cmdStr);
        for(int i=0; i<listenersArr.length; ++i)
            ((ActionListener)listenersArr[i]).actionPerformed(evtObj);
    }

    /**
     * Adds a listener told when an edit panel becomes active ("show
     * dialog") or stops being active ("hide dialog").
     * @param listenerObj the listener to add.
     */
    public static void addActivePanelActionListener(ActionListener listenerObj)
    {
        synchronized(activeListenersVec)
        {
            // Null and repeated listeners are ignored, so each registered listener gets each
            // command once.
            if(listenerObj != null && !activeListenersVec.contains(listenerObj))
                activeListenersVec.add(listenerObj);
        }
    }

    /**
     * Removes all active-panel listeners.
     */
    public static void removeAllActivePanelActionListeners()
    {
        synchronized(activeListenersVec)
        {
            activeListenersVec.clear();
        }
    }

    /**
     * Adds a point to the polygon being picked on the active panel
     * (nothing is done if no panel is active).
     * @param lat the latitude of the point, in degrees.
     * @param lon the longitude of the point, in degrees.
     */
    public static void addPointToActivePanel(final double lat, final double lon)
    {
        final IstiRegionEditPanel panelObj;
        synchronized(activeListenersVec)
        {
            panelObj = activePanelObj;
        }
        // Points clicked while no panel is picking are dropped here, before anything is queued.
        if(panelObj == null)
            return;
        final Runnable runObj = new Runnable()
        {
            public void run()
            {
                // Picking may have ended between reading the active panel and this run on the
                // event thread, so the toggle is checked again and late points are ignored.
                if(!panelObj.pickButton.isSelected())
                    return;
                panelObj.pointsVec.add(Double.valueOf(lat));
                panelObj.pointsVec.add(Double.valueOf(lon));
                panelObj.pointsLabel.setText((panelObj.pointsVec.size()/2) +
                                                                    " points");
            }
        };
        // Points and labels change only on the event thread: when called there the point is added
        // at once, and from another thread it is queued with invokeLater.
        if(SwingUtilities.isEventDispatchThread())
            runObj.run();
        else
            SwingUtilities.invokeLater(runObj);
    }
}
