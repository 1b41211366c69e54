package com.fendalia.util;

/**
 * Interface MeasurementUnitsInformation is implemented by components that
 * display distances in user-selected units (MeasurementUnits.UNITS_*).
 */
public interface MeasurementUnitsInformation
{
    /**
     * Returns the measurement units setting.
     * @return MeasurementUnits.UNITS_ENGLISH or MeasurementUnits.UNITS_METRIC.
     */
    public int getMeasurementUnits();

    /**
     * Sets the measurement units setting.
     * @param mu MeasurementUnits.UNITS_ENGLISH or MeasurementUnits.UNITS_METRIC.
     */
    public void setMeasurementUnits(int mu);
}
