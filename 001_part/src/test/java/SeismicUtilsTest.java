/*
 * Checks that with the intensity method set to BW, SeismicUtils computes intensity from
 * BoatwrightAttenuationRelation's PGA and PGV at the great-circle distance from the event to the
 * home point, and that another method gives a different value.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.coords.LatLonPoint;
import org.junit.jupiter.api.Test;

/** The ground-motion relation SeismicUtils uses when AttenuationRelation is BW. */
public class SeismicUtilsTest {

    @Test
    public void bwSettingUsesBoatwrightRelation() {
        QuakeEvent qe = new QuakeEvent();
        qe.mag = 6.0f;
        qe.lat = 37.80f;
        qe.lon = -122.30f;
        qe.depth = 8.0f;
        float homeLat = 37.95f, homeLon = -122.05f;
        // OpenMap gives the distance in radians, and Length.KM converts it to kilometres, about
        // 27.6 here.
        double km = Length.KM.fromRadians((float) new LatLonPoint.Double(qe.lat, qe.lon)
                .distance(new LatLonPoint.Double(homeLat, homeLon)));
        assertEquals(27.6, km, 0.5);

        EEWProperties.setIntensityMethod("BW");
        float bw = SeismicUtils.calculateIntensity(qe, homeLat, homeLon, 760);
        double pga = BoatwrightAttenuationRelation.getPGAPGV("PGA", qe.mag, km, qe.depth, 760);
        double pgv = BoatwrightAttenuationRelation.getPGAPGV("PGV", qe.mag, km, qe.depth, 760);
        assertEquals(SeismicUtils.calculateIntensityFromPredicted(pga, pgv), bw, 1e-4);
        assertEquals(4.0, bw, 1.0);  // light to moderate shaking ~28 km from a M6

        // The setting is global and stays CUA after this test.
        EEWProperties.setIntensityMethod("CUA");
        assertNotEquals(bw, SeismicUtils.calculateIntensity(qe, homeLat, homeLon, 760), 1e-3);
    }
}
