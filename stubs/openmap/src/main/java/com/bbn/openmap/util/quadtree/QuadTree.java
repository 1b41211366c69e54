// Stand-in for OpenMap's com.bbn.openmap.util.quadtree.QuadTree: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util.quadtree;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Objects stored by lat/lon in a region quad tree: a node splits into four when it holds more
 * than maxItems and is still larger than minSize degrees.
 */
public class QuadTree {

    private final Node root;
    private final int maxItems;
    private final float minSize;

    public QuadTree(float north, float west, float south, float east, int maxItems, float minSize) {
        this.maxItems = Math.max(1, maxItems);
        this.minSize = minSize;
        root = new Node(north, west, south, east);
    }

    public QuadTree() {
        this(90f, -180f, -90f, 180f, 100, 50f);
    }

    /** Stores the object at the lat/lon. */
    public synchronized boolean put(float lat, float lon, Object obj) {
        return root.put(new Item(lat, lon, obj));
    }

    /**
     * Appends to v every object stored inside the box (a west edge east of the east edge means
     * the box crosses the date line) and returns v.
     */
    public synchronized Vector get(float north, float west, float south, float east, Vector v) {
        if (v == null) {
            v = new Vector();
        }
        if (west > east) {
            root.get(north, west, south, 180f, v);
            root.get(north, -180f, south, east, v);
        } else {
            root.get(north, west, south, east, v);
        }
        return v;
    }

    private static final class Item {
        final float lat, lon;
        final Object obj;

        Item(float lat, float lon, Object obj) {
            this.lat = lat;
            this.lon = lon;
            this.obj = obj;
        }
    }

    private final class Node {
        final float north, west, south, east;
        List<Item> items = new ArrayList<Item>();
        Node[] kids;

        Node(float north, float west, float south, float east) {
            this.north = north;
            this.west = west;
            this.south = south;
            this.east = east;
        }

        boolean put(Item it) {
            if (kids != null) {
                return kid(it).put(it);
            }
            items.add(it);
            if (items.size() > maxItems && (north - south) / 2 > minSize && (east - west) / 2 > minSize) {
                float mlat = (north + south) / 2, mlon = (west + east) / 2;
                kids = new Node[] {new Node(north, west, mlat, mlon), new Node(north, mlon, mlat, east),
                        new Node(mlat, west, south, mlon), new Node(mlat, mlon, south, east)};
                for (Item i : items) {
                    kid(i).put(i);
                }
                items = null;
            }
            return true;
        }

        Node kid(Item it) {
            float mlat = (north + south) / 2, mlon = (west + east) / 2;
            return kids[(it.lat >= mlat ? 0 : 2) + (it.lon < mlon ? 0 : 1)];
        }

        void get(float n, float w, float s, float e, Vector v) {
            if (n < south || s > north || w > east || e < west) {
                return;
            }
            if (kids != null) {
                for (Node k : kids) {
                    k.get(n, w, s, e, v);
                }
                return;
            }
            for (Item i : items) {
                if (i.lat <= n && i.lat >= s && i.lon >= w && i.lon <= e) {
                    v.add(i.obj);
                }
            }
        }
    }
}
