/*
 * Checks a candidate value against optional inclusive lower and upper bounds using the bounds' own
 * compareTo. A null bound disables that side of the check. Any exception from a comparison means
 * the value is rejected rather than reported.
 */
package com.fendalia.util;

/**
 * Validator for the value of a CfgPropItem.  The plain validator checks a
 * minimum and/or maximum value; subclasses may override
 * 'validateValue()' for other checks.
 */
public class CfgPropValidator
{
    /** Minimum allowed value, or null for no minimum. */
    public Comparable minValueCompObj;
    /** Maximum allowed value, or null for no maximum. */
    public Comparable maxValueCompObj;

    /**
     * Creates a validator that checks a range of values.
     * @param minValueCompObj the minimum allowed value, or null for none.
     * @param maxValueCompObj the maximum allowed value, or null for none.
     */
    public CfgPropValidator(Comparable minValueCompObj, Comparable maxValueCompObj)
    {
        this.minValueCompObj = minValueCompObj;
        this.maxValueCompObj = maxValueCompObj;
    }

    /**
     * Creates a validator with no range (for subclasses that override
     * 'validateValue()').
     */
    public CfgPropValidator()
    {
        this(null,null);
    }

    /**
     * Checks the given value.
     * @param valueObj the value to check (of the item's type).
     * @return true if the value is valid; false if not.
     */
    public boolean validateValue(Object valueObj)
    {
        try
        {
            // The check is inclusive: with bounds 1 and 10, a value of 0 fails here because
            // 1.compareTo(0) > 0, while 1 itself passes.
            if(minValueCompObj != null && minValueCompObj.compareTo(valueObj) > 0)
                return false;
            // With a maximum of 10, 11 fails because 10.compareTo(11) < 0, while 10 itself passes.
            if(maxValueCompObj != null && maxValueCompObj.compareTo(valueObj) < 0)
                return false;
        }
        catch(RuntimeException ex)
        {  //value not comparable with the limits (or null)
            // A null value or one of a different class than the bounds, for example a Long against
            // Integer bounds, throws from compareTo and is rejected here.
            return false;
        }
        return true;
    }
}
