package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FileUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class QWIntensityLegendPanel provides the basic or detailed intensity
 * legend panel used for the ShakeMap instrumental intensity map product.
 */
public class QWIntensityLegendPanel extends JPanel
                                 implements DataChangedListener
{
    /** Title text for popup window. */
    public static final String TITLE_TEXT =
                             "ShakeMap Instrumental Intensity";

    /** The URL for the basic ShakeMap intensity legend image. */
    public static final URL BASIC_IMAGE_URL =
                        FileUtils.fileMultiOpenInputURL(
                                  "res/ShakeMap_legend_basic.gif");

    /** The basic ShakeMap intensity legend image icon. */
    private static final Icon BASIC_IMAGE = new ImageIcon(BASIC_IMAGE_URL);

    /** The basic ShakeMap intensity legend JLabel object. */
    private static final JLabel BASIC_LABEL = new JLabel(BASIC_IMAGE);

    /** The URL for the detailed ShakeMap intensity legend image. */
    private static final URL DETAILED_IMAGE_URL =
                        FileUtils.fileMultiOpenInputURL(
                                  "res/ShakeMap_legend_detailed.gif");

    /** The ShakeMap intensity legend image icon. */
    private static final Icon DETAILED_IMAGE =
                                       new ImageIcon(DETAILED_IMAGE_URL);

    /** The ShakeMap intensity legend JLabel object. */
    private static final JLabel DETAILED_LABEL = 
                                        new JLabel(DETAILED_IMAGE);

    /** Reference to client object. */
    private final QWClient clientObj;

    /** Frame for program. */
    private final JFrame programFrameObj;

    /** Configuration property for detailed intensity legend. */
    private final CfgPropItem shakeMapDetailedLegendFlagProp;

    /** Popup dialog for intensity legend. */
    private final IstiDialogPopup intensityLegendDialogObj;


    /**
     * Creates an QWIntensityLegendPanel object.
     * @param clientObj reference to client object.
     * @param programFrameObj reference to program frame.
     */
    public QWIntensityLegendPanel(final QWClient clientObj,
                                  JFrame programFrameObj)
    {
        this.clientObj = clientObj;
        this.programFrameObj = programFrameObj;

        //set up dialog for intensity legend panel
        intensityLegendDialogObj = new IstiDialogPopup(
                    programFrameObj, this, TITLE_TEXT,
                    -1, null, false);
        // Hide rather than dispose on close, so the same dialog and panel can be shown again later
        // through setVisible(true).
        intensityLegendDialogObj.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // The location is computed once from the frame's current bounds. Later frame moves or
        // resizes need a call to setDialogLocation.
        doSetDialogLocation();

        shakeMapDetailedLegendFlagProp =
                clientObj.cfgObj.shakeMapConfig.
                                        shakeMapDetailedLegendFlagProp;
        // After registering, every change to the detailed-legend flag runs dataChanged again and
        // swaps the image.
        shakeMapDetailedLegendFlagProp.addDataChangedListener(this);

        // Closing from the window frame only hides the dialog, so the client's legend check box is
        // cleared to match. The null check covers a client whose check box has not been created.
        intensityLegendDialogObj.getDialogObj().addWindowListener(new WindowAdapter()
        {
           public void windowClosing(WindowEvent e)
           {
              if(clientObj.intensityLegendCheckBox != null)
                     clientObj.intensityLegendCheckBox.setSelected(false);
           }
       }
       );
        // The layout must be in place before dataChanged runs, because doSetDetailedView adds the
        // label at BorderLayout.CENTER.
        setLayout(new BorderLayout());
        // This is called directly instead of waiting for a change event, so the configured image
        // is shown from the start. Off the GUI thread the swap is queued.
        dataChanged(this);           // initialize based on property value
    }


    /**
     * Sets the intensity legend panel detailed view flag and update panel.
     * @param flgVal true for a "detailed" view; false for basic.
     */
    public void setDetailedView(final boolean flgVal)
    {
        // confirm that we're on the GUI thread (required for Swing):
        if(SwingUtilities.isEventDispatchThread())
            doSetDetailedView(flgVal);
        else  // not on GUI thread:
        {     // queue operations for GUI-thread execution
            // Off the GUI thread the change is deferred, so the view may still be the old one when
            // this method returns.
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run()
                                           {
                                               doSetDetailedView(flgVal);
                                           }
                                       }
                                      );
        }
    }

    /**
     * Changes the intensity legend panel between the detailed and basic view.
     * @param flgVal true for a "detailed" view; false for basic.
     */
    private void doSetDetailedView(final boolean flgVal)
    {
        // Both labels are shared static instances. The other label is removed first so only one
        // image sits in CENTER, and the dialog is repacked to the new image's size.
        if(flgVal) // detailed view
        {
            remove(BASIC_LABEL);
            add(DETAILED_LABEL,BorderLayout.CENTER);
        }
        else      // basic view
        {
            remove(DETAILED_LABEL);
            add(BASIC_LABEL,BorderLayout.CENTER);
        }

        //detailed/basic image is displayed in a dialog window which
        //needs to be repacked to wrap the new image.
        intensityLegendDialogObj.pack();
    }

    /**
     * Sets the intensity legend panel visibility status.
     * @param flgVal true for visible; false for non-visible
     */
    public void setVisible(final boolean flgVal)
    {
        // confirm that we're on the GUI thread (required for Swing):
        if(SwingUtilities.isEventDispatchThread())
        {     // on GUI thread; do operations directly:
            // The panel and its dialog are always toggled together.
            super.setVisible(flgVal);
            intensityLegendDialogObj.setVisible(flgVal);
        }
        else  // not on GUI thread:
        {     // queue operations for GUI-thread execution
            // The visibility change is queued and takes effect after this method returns.
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run()
                                           {
                                               QWIntensityLegendPanel.super.
                                                                 setVisible(flgVal);
                                               intensityLegendDialogObj.setVisible(flgVal);
                                           }
                                       }
                                      );
        }
    }

    /**
     * Returns whether this intensity legend is currently visible.
     * @return true if visible, false if not
     */
    public boolean isPanelVisible()
    {
       // This reports the dialog's state, so a dialog hidden through its close button counts as
       // not visible.
       return(intensityLegendDialogObj.isVisible());
    }

    /*
     * Sets the intensity legend dialog location
     */
    public void setDialogLocation()
    {
        // confirm that we're on the GUI thread (required for Swing):
        if(SwingUtilities.isEventDispatchThread())
            doSetDialogLocation();
        else  // not on GUI thread:
        {     // queue operations for GUI-thread execution
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run()
                                           {
                                               doSetDialogLocation();
                                           }
                                       }
                                      );
        }
    }
	
    /*
     * Set the intensity legend dialog location, calculated
     * from the program frame size and location.
     */
    private void doSetDialogLocation()
    {
        Point p = programFrameObj.getLocation();
        Dimension d = programFrameObj.getSize();
 
        // Integer division. For example, a frame at (100,50) with size 800x600 gives a dialog at
        // (100+200, 50+360) = (300,410).
        p.x += d.width/4;
        p.y += d.height*3/5;
        intensityLegendDialogObj.setLocation(p);
    }

    /**
     * This function processes the data changed events sent by objects
     * to which this object has registered itself as an listener.
     * @param sourceObj calling object.
     */
    public void dataChanged(final Object sourceObj)
    {
           //intensity legend display style changed
        setDetailedView(shakeMapDetailedLegendFlagProp.booleanValue());
    }
}
