package com.fendalia.util.gis;

import java.text.Normalizer;

/**
 * Class LocationDistance holds helpers for place names of locations.
 */
public class LocationDistance
{
    private LocationDistance()
    {
    }

    /**
     * Returns the name with its accents (diacritical marks) removed
     * ("San Jos\u00e9" gives "San Jose").
     * @param nameStr the name.
     * @return the name without accents (null for null).
     */
    public static String getUnaccentedName(String nameStr)
    {
        if(nameStr == null)
            return null;
        return Normalizer.normalize(nameStr,Normalizer.Form.NFD).
                                                    replaceAll("\\p{M}+","");
    }
}
