// Stand-in for OpenMap's com.bbn.openmap.layer.shape.ShapeLayer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.Layer;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.input.ShpInputStream;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Draws a shape file ("shapeFile"; "spatialIndex" names its .ssx) with "lineColor" and
 * "fillColor" (hex ARGB). On a view change computeLayer() runs computeGraphics() on a worker
 * thread (currentWorker; a set cancelled flag drops its result) and installs the list with
 * setList().
 */
public class ShapeLayer extends Layer {

    private static final long serialVersionUID = 1L;

    public static final String shapeFileProperty = "shapeFile";
    public static final String spatialIndexProperty = "spatialIndex";

    protected String shapeFileName;
    protected String spatialIndexFileName;
    protected Paint lineColor = Color.black;
    protected Paint fillColor = null;
    protected volatile Thread currentWorker;
    protected volatile boolean cancelled;
    private volatile OMGraphicList list;
    private EsriGraphicList shapes;

    public ShapeLayer() {
    }

    public ShapeLayer(String shapeFile) {
        shapeFileName = shapeFile;
        spatialIndexFileName = SpatialIndex.ssxFileName(shapeFile);
    }

    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        String p = PropUtils.getScopedPropertyPrefix(prefix);
        shapeFileName = props.getProperty(p + shapeFileProperty, shapeFileName);
        spatialIndexFileName = props.getProperty(p + spatialIndexProperty, spatialIndexFileName);
        lineColor = LayerUtils.parseColorFromProperties(props, p + "lineColor", lineColor);
        fillColor = LayerUtils.parseColorFromProperties(props, p + "fillColor", fillColor);
        shapes = null;
    }

    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        String p = PropUtils.getScopedPropertyPrefix(this);
        if (shapeFileName != null) {
            props.setProperty(p + shapeFileProperty, shapeFileName);
        }
        if (spatialIndexFileName != null) {
            props.setProperty(p + spatialIndexProperty, spatialIndexFileName);
        }
        if (lineColor instanceof Color) {
            props.setProperty(p + "lineColor", Integer.toHexString(((Color) lineColor).getRGB()));
        }
        if (fillColor instanceof Color) {
            props.setProperty(p + "fillColor", Integer.toHexString(((Color) fillColor).getRGB()));
        }
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        list.setProperty(shapeFileProperty, "Shape file (.shp)");
        list.setProperty(spatialIndexProperty, "Spatial index file (.ssx)");
        list.setProperty("lineColor", "Line colour (hex ARGB)");
        list.setProperty("fillColor", "Fill colour (hex ARGB)");
        return list;
    }

    public void projectionChanged(ProjectionEvent e) {
        if (setProjection(e) != null) {
            computeLayer();
        } else {
            repaint();
        }
    }

    /** Starts computeGraphics() on a worker thread; its list is installed unless cancelled meanwhile. */
    public void computeLayer() {
        cancelled = false;
        Thread t = new Thread(() -> {
            OMGraphicList l = computeGraphics();
            if (!cancelled && Thread.currentThread() == currentWorker) {
                setList(l);
            }
            if (Thread.currentThread() == currentWorker) {
                currentWorker = null;
            }
        }, "ShapeLayer-" + getName());
        t.setDaemon(true);
        currentWorker = t;
        t.start();
    }

    /** The shapes of the file (read once), coloured and generated for the current projection. */
    protected OMGraphicList computeGraphics() {
        Projection proj = getProjection();
        EsriGraphicList l;
        synchronized (this) {
            if (shapes == null && shapeFileName != null) {
                try {
                    byte[] shp = Files.readAllBytes(Paths.get(shapeFileName));
                    // The spatialIndex file is never opened here: record offsets come from
                    // scanning the .shp bytes, and every record is returned whatever the view.
                    // OpenMap's layer reads its .ssx bounding boxes to pick only the shapes in the
                    // view.
                    shapes = new ShpInputStream(new ByteArrayInputStream(shp)).getGeometry(SpatialIndex.recordIndex(shp));
                    shapes.setLinePaint(lineColor);
                    shapes.setFillPaint(fillColor);
                } catch (Exception e) {
                    System.err.println("ShapeLayer: cannot read " + shapeFileName + ": " + e);
                }
            }
            l = shapes;
        }
        if (l == null) {
            return new OMGraphicList();
        }
        if (proj != null) {
            l.generate(proj);
        }
        return l;
    }

    public void setList(OMGraphicList list) {
        this.list = list;
        repaint();
    }

    public OMGraphicList getList() {
        return list;
    }

    public void paint(Graphics g) {
        OMGraphicList l = list;
        if (l != null) {
            l.render(g);
        }
    }
}
