// Stand-in for OpenMap's com.bbn.openmap.graphicLoader.AbstractGraphicLoader: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.graphicLoader;

import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.proj.Projection;

import javax.swing.Timer;

/**
 * Makes graphics for a receiver (the GraphicLoaderPlugIn of a PlugInLayer): manageGraphics()
 * builds a list and hands it to getReceiver().setList(). The plug-in passes in the layer's
 * projection and calls manageGraphics() whenever the view changes; an optional swing Timer calls
 * it every update interval.
 * <p>
 * Not a Component, and on purpose without isVisible/getList/fireRequestInfoLine/
 * fireRequestToolTip/fireHideToolTip: loaders written as inner classes of a layer call those
 * unqualified and must reach the layer.
 */
public abstract class AbstractGraphicLoader {

    private OMGraphicHandler receiver;
    private volatile Projection projection;
    private int updateInterval = 1000;
    private Timer timer;

    public AbstractGraphicLoader() {
    }

    /** Builds the graphics and hands them to the receiver. */
    public abstract void manageGraphics();

    public OMGraphicHandler getReceiver() {
        return receiver;
    }

    public void setReceiver(OMGraphicHandler receiver) {
        this.receiver = receiver;
    }

    /** The projection of the layer this loader draws for, or null before it is on a map. */
    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection proj) {
        projection = proj;
    }

    /** Sets the timer interval in milliseconds (also on a timer already created). */
    public void setUpdateInterval(int ms) {
        updateInterval = ms;
        if (timer != null) {
            timer.setDelay(ms);
            timer.setInitialDelay(ms);
        }
    }

    /** Creates (not starts) a swing Timer that calls manageGraphics() every update interval. */
    public void createTimer() {
        if (timer != null) {
            timer.stop();
        }
        timer = new Timer(updateInterval, e -> manageGraphics());
    }

    public Timer getTimer() {
        return timer;
    }
}
