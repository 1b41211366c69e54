/*
 * Checks that IstiRegion.parseRegions turns a text of two "name:shape(...)" entries into a polygon
 * region and a circle region, each answering point containment and writing back its own entry
 * text. The circle's radius is written in kilometres in the text and is read back in metres.
 */
package com.fendalia.util.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests point containment of regions parsed from the regions text form.
 */
public class IstiRegionTest
{
    @Test
    public void containsPointOfParsedPolygonAndCircle()
    {
        final IstiRegion[] regionsArr = IstiRegion.parseRegions(
                "Region1:polygon(34,-119,35,-118,34,-117); Region2:circle(37.5,-122.2,50)");
        assertEquals(2,regionsArr.length);

        final IstiRegion polyObj = regionsArr[0];
        assertTrue(polyObj instanceof IstiRegion.Polygon);
        assertEquals("Region1",polyObj.getName());
        assertTrue(polyObj.contains(34.3,-118.0));       //inside the triangle
        // The slanted edge from (35,-118) to (34,-117) reaches latitude 34.9 at longitude -117.9,
        // so -117.2 lies east of it and outside the triangle.
        assertFalse(polyObj.contains(34.9,-117.2));      //beside the slanted edge
        assertFalse(polyObj.contains(33.9,-118.0));      //south of the base

        final IstiRegion circleObj = regionsArr[1];
        assertTrue(circleObj instanceof IstiRegion.Circle);
        // The text gives 50 and the getter gives 50000.0, so getRadius is in metres.
        assertEquals(50000.0,((IstiRegion.Circle)circleObj).getRadius(),1e-6);
        // 0.3 degrees of latitude is about 0.3 × 111 km ≈ 33 km, inside the 50 km radius; the next
        // point, 0.5 degrees north, is about 56 km away and outside it.
        assertTrue(circleObj.contains(37.8,-122.2));      //about 33 km north
        assertFalse(circleObj.contains(38.0,-122.2));     //about 56 km north

        //the text form reads back the same
        assertEquals("Region1:polygon(34,-119,35,-118,34,-117)",
                                            polyObj.getRegionTextValueStr());
        assertEquals("Region2:circle(37.5,-122.2,50)",
                                            circleObj.getRegionTextValueStr());
    }
}
