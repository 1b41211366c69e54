/*
 * Builds a one-circle graphic list around the home location and hands it to the receiver attached
 * to this loader. Each call of manageGraphics replaces the whole list, so calling it again redraws
 * the zone after the home location changes.
 */
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Length;

import java.awt.Color;

/**
 * Singleton graphic loader that draws the "Typical Blind Zone": a circle around the home location
 * whose radius is the distance the S wave travels during the typical system latency. An
 * earthquake inside it shakes home before any alert can arrive.
 */
public class BlindZoneLayer extends AbstractGraphicLoader {

    private static BlindZoneLayer singleInstance = null;

    public static BlindZoneLayer getInstance() {
        if (singleInstance == null)
            singleInstance = new BlindZoneLayer();
        return singleInstance;
    }

    private BlindZoneLayer() {
    }

    /** Draws the circle around the current home location; without a receiver nothing is shown. */
    public void manageGraphics() {
        // A new list on every call, so no circle from an earlier call remains.
        OMGraphicList omgl = new OMGraphicList();
        // 4 s * 3.55 km/s = 14.2 km, turned into the decimal degrees OMCircle takes.
        double radiusKm = SeismicUtils.DEFAULT_SYSTEM_LATENCY * SeismicUtils.S_WAVE_VELOCITY;
        // Kilometres become an arc angle on the Earth's surface, then degrees; 14.2 km is about
        // 0.128 degrees.
        float radius = Length.DECIMAL_DEGREE.fromRadians(Length.KM.toRadians(radiusKm));
        // Home coordinates are read at every call, not cached.
        OMCircle circle = new OMCircle(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude(), radius);
        circle.setLinePaint(Color.gray);
        circle.setFillPaint(EEWSymbol.makeTransparent(Color.gray, 64));
        omgl.add(circle);

        OMGraphicHandler g = getReceiver();
        if (g != null)
            g.setList(omgl);
    }
}
