// Stand-in for OpenMap's com.bbn.openmap.layer.OMGraphicHandlerLayer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A layer that paints one OMGraphicList. On every view change it calls doPrepare(), which runs
 * prepare() on a worker thread and installs the list it returns.
 */
public class OMGraphicHandlerLayer extends Layer implements OMGraphicHandler {

    private static final long serialVersionUID = 1L;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "OMGraphicHandlerLayer-prepare");
        t.setDaemon(true);
        return t;
    });

    private volatile OMGraphicList list;
    private final AtomicBoolean preparePending = new AtomicBoolean(false);

    public OMGraphicHandlerLayer() {
    }

    public OMGraphicList getList() {
        return list;
    }

    /** Installs the list and repaints; callable from any thread. */
    public void setList(OMGraphicList list) {
        this.list = list;
        repaint();
    }

    /** Generates the current list for the current projection and returns it. */
    public OMGraphicList prepare() {
        OMGraphicList l = getList();
        Projection p = getProjection();
        if (l != null && p != null) {
            l.generate(p);
        }
        return l;
    }

    /** Runs prepare() on the worker thread (once, if asked again meanwhile) and installs the result. */
    public void doPrepare() {
        if (getProjection() == null || !preparePending.compareAndSet(false, true)) {
            return;
        }
        worker.execute(() -> {
            preparePending.set(false);
            try {
                setList(prepare());
            } catch (RuntimeException e) {
                System.err.println("OMGraphicHandlerLayer: prepare failed for " + getName() + ": " + e);
                e.printStackTrace();
            }
        });
    }

    protected void projectionUpdated() {
        doPrepare();
    }

    /** Paints the list for the current projection. */
    public void paint(Graphics g) {
        OMGraphicList l = list;
        Projection p = getProjection();
        if (l != null && p != null) {
            l.generate(p);
            l.render(g);
        }
    }
}
