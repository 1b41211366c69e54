/*
 * Keeps one per-object units choice, which the get/set pair and isMetric() read and write.
 * Separately, it maps a unit index to a display label through two parallel arrays. The label
 * lookup is static and ignores the stored setting, so callers choose the index themselves.
 */
package com.fendalia.util;

/**
 * Class MeasurementUnits holds a measurement-units preference (English or
 * metric) and gives the unit labels used for distance displays.
 */
public class MeasurementUnits
{
    /** Value for English units (miles, feet). */
    public static final int UNITS_ENGLISH = 0;
    /** Value for metric units (kilometers, meters). */
    public static final int UNITS_METRIC = 1;

    /** Singular unit labels, by units index (0=km, 1=m, 2=mile, 3=foot). */
    private static final String[] UNIT_NAMES = { "km", "m", "mile", "foot" };
    /** Plural unit labels, by units index (0=km, 1=m, 2=mile, 3=foot). */
    private static final String[] UNIT_PLURAL_NAMES =
                                             { "km", "m", "miles", "feet" };

    /**
     * New objects start in metric units until setMeasurementUnits() is called.
     */
    private int measurementUnits = UNITS_METRIC;

    /**
     * Returns the current measurement units setting.
     * @return UNITS_ENGLISH or UNITS_METRIC.
     */
    public int getMeasurementUnits()
    {
        return measurementUnits;
    }

    /**
     * Sets the measurement units setting.
     * @param mu UNITS_ENGLISH or UNITS_METRIC.
     */
    public void setMeasurementUnits(int mu)
    {
        // The value is stored without a check, so any number other than UNITS_METRIC (not only
        // UNITS_ENGLISH) makes isMetric() return false.
        measurementUnits = mu;
    }

    /**
     * Returns true if the setting is metric.
     * @return true if the setting is UNITS_METRIC; false if not.
     */
    public boolean isMetric()
    {
        return measurementUnits == UNITS_METRIC;
    }

    /**
     * Returns the label for a distance unit.
     * @param pluralFlag true for the plural form (amount not equal to 1).
     * @param unitsIndex 0=kilometer, 1=meter, 2=mile, 3=foot.
     * @return the unit label, or an empty string for an unknown index.
     */
    public static String getMeasurementUnitsString(boolean pluralFlag,
                                                   int unitsIndex)
    {
        // Out-of-range indexes, including negatives, give "" instead of an
        // ArrayIndexOutOfBoundsException; both arrays have the same length, so this one check
        // covers either lookup.
        if(unitsIndex < 0 || unitsIndex >= UNIT_NAMES.length)
            return "";
        // The metric labels are the same in both forms, so only index 2 ("mile"/"miles") and index
        // 3 ("foot"/"feet") change with the flag.
        return pluralFlag ? UNIT_PLURAL_NAMES[unitsIndex] :
                                                    UNIT_NAMES[unitsIndex];
    }
}
