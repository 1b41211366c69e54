/*
 * Holds one named setting whose type is fixed by the class of its default value, with a value that
 * starts equal to that default. 'setValue' runs every incoming object through 'convertValue'.
 * Numbers are cast between numeric types; anything else is turned into text by 'valueToString' and
 * parsed back by 'parseString'. The result must pass the optional validator before it is stored.
 * The typed getters go the other way, reading the stored object and parsing its text when it is
 * not already of the requested type. Value changes are serialized on the item's monitor, and
 * listeners are called after the lock is released, and only when the value actually changed.
 */
package com.fendalia.util;

import java.awt.Color;
import java.beans.PropertyEditor;
import java.util.Iterator;
import java.util.Vector;

/**
 * One named, typed configuration item of a CfgProperties set.  The class
 * of the default value fixes the type of the item (String, Boolean,
 * Integer, Long, Float, Double or Color).  Values given as strings are
 * converted to that type; colors are written as "#RRGGBB" (or "#AARRGGBB"
 * when not opaque).  Listeners get 'dataChanged(item)' after every change
 * of the value.
 */
public class CfgPropItem
{
    /** Name of the item. */
    protected final String name;
    /** Default value of the item (its class fixes the item type). */
    protected Object defaultValueObj;
    /** Current value of the item. */
    protected Object valueObj;
    /** Command-line parameter name for the item, or null for none. */
    protected final String cmdLnParamName;
    /** Description of the item, or null for none. */
    protected final String descriptionStr;
    /** Group-selection object (such as a group-name string), or null. */
    protected Object groupSelObj = null;
    /** Validator for values, or null for none. */
    protected CfgPropValidator validatorObj = null;
    /** True if setting an empty string sets the default value. */
    protected boolean emptyStringDefaultFlag = false;
    /** Property editor for the settings dialog, or null for the default. */
    protected PropertyEditor propertyEditorObj = null;
    /** Listeners for value changes. */
    protected final Vector listenersVec = new Vector();

    /**
     * Creates a configuration item.
     * @param name the name of the item.
     * @param defaultValueObj the default value (its class fixes the type
     * of the item).
     * @param cmdLnParamName the command-line parameter name, or null.
     * @param descriptionStr the description of the item, or null.
     */
    public CfgPropItem(String name, Object defaultValueObj,
                                 String cmdLnParamName, String descriptionStr)
    {
        this.name = name;
        this.defaultValueObj = defaultValueObj;
        // The value starts equal to the default, so a fresh item counts as unchanged when
        // CfgProperties.store is asked for changed items only.
        this.valueObj = defaultValueObj;
        this.cmdLnParamName = cmdLnParamName;
        this.descriptionStr = descriptionStr;
    }

    /**
     * Returns the name of the item.
     * @return the name of the item.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the description of the item.
     * @return the description, or null if none.
     */
    public String getDescriptionStr()
    {
        return descriptionStr;
    }

    /**
     * Returns the current value of the item.
     * @return the value object (of the item's type).
     */
    public synchronized Object getValue()
    {
        return valueObj;
    }

    /**
     * Returns the default value of the item.
     * @return the default value object.
     */
    public Object getDefaultValue()
    {
        return defaultValueObj;
    }

    /**
     * Sets the group-selection object (such as a group name for the
     * settings dialog; null for none).
     * @param groupSelObj the group-selection object, or null.
     * @return this item.
     */
    public CfgPropItem setGroupSelObj(Object groupSelObj)
    {
        this.groupSelObj = groupSelObj;
        return this;
    }

    /**
     * Returns the group-selection object.
     * @return the group-selection object, or null if none.
     */
    public Object getGroupSelObj()
    {
        return groupSelObj;
    }

    /**
     * Sets the validator for values of the item.
     * @param validatorObj the validator, or null for none.
     * @return this item.
     */
    public CfgPropItem setValidator(CfgPropValidator validatorObj)
    {
        this.validatorObj = validatorObj;
        return this;
    }

    /**
     * Sets a validator with the given minimum and maximum values.
     * @param minVal the minimum value.
     * @param maxVal the maximum value.
     * @return this item.
     */
    public CfgPropItem setValidator(int minVal, int maxVal)
    {
        // The bounds are Integer objects, so they only compare with Integer values. For an item of
        // another type, validateValue catches the comparison exception and returns false.
        return setValidator(new CfgPropValidator(
                                  Integer.valueOf(minVal),Integer.valueOf(maxVal)));
    }

    /**
     * Sets a validator with the given minimum and maximum values.
     * @param minVal the minimum value.
     * @param maxVal the maximum value.
     * @return this item.
     */
    public CfgPropItem setValidator(double minVal, double maxVal)
    {
        // The bounds are Double objects, so they suit Double items; they cannot be compared with
        // Integer or Float values.
        return setValidator(new CfgPropValidator(
                                  Double.valueOf(minVal),Double.valueOf(maxVal)));
    }

    /**
     * Returns the validator for values of the item.
     * @return the validator, or null if none.
     */
    public CfgPropValidator getValidator()
    {
        return validatorObj;
    }

    /**
     * Sets the property editor that the settings dialog uses for the item.
     * @param propertyEditorObj the property editor, or null for the editor
     * chosen by the item's type.
     * @return this item.
     */
    public CfgPropItem setPropertyEditor(PropertyEditor propertyEditorObj)
    {
        this.propertyEditorObj = propertyEditorObj;
        return this;
    }

    /**
     * Returns the property editor that the settings dialog uses for the item.
     * @return the property editor, or null if none was set.
     */
    public PropertyEditor getPropertyEditor()
    {
        return propertyEditorObj;
    }

    /**
     * Sets whether setting an empty string sets the default value.
     * @param flag true if an empty string means the default value.
     * @return this item.
     */
    public CfgPropItem setEmptyStringDefaultFlag(boolean flag)
    {
        emptyStringDefaultFlag = flag;
        return this;
    }

    /**
     * Adds a listener that is called after every change of the value.
     * @param listenerObj the listener.
     */
    public void addDataChangedListener(DataChangedListener listenerObj)
    {
        listenersVec.add(listenerObj);
    }

    /**
     * Removes a listener added with 'addDataChangedListener()'.
     * @param listenerObj the listener.
     */
    public void removeDataChangedListener(DataChangedListener listenerObj)
    {
        listenersVec.remove(listenerObj);
    }

    /**
     * Sets the value of the item.  The value is converted to the item's
     * type (strings are parsed) and checked with the validator.  The
     * listeners are called if the value changes.
     * @param obj the new value.
     * @return true if the value was accepted; false if it could not be
     * converted or is not valid.
     */
    public boolean setValue(Object obj)
    {
        final Object newObj;
        synchronized(this)
        {
            // With the flag set, a blank string such as "  " restores the default without
            // conversion or validation, whatever the item's type.
            if(emptyStringDefaultFlag && obj instanceof String &&
                                               ((String)obj).trim().length() <= 0)
            {
                newObj = defaultValueObj;
            }
            else if((newObj=convertValue(obj)) == null ||
                        (validatorObj != null && !validatorObj.validateValue(newObj)))
            {
                // Conversion failure and validator rejection both end here, and the stored value
                // is kept. A null argument always fails, because convertValue returns null for it.
                return false;
            }
            // Setting an equal value returns true but skips the listeners, so they only hear about
            // real changes.
            if(newObj == null ? valueObj == null : newObj.equals(valueObj))
                return true;
            valueObj = newObj;
        }
        // The listeners are called after the synchronized block ends, so this item's lock is not
        // held while they run.
        fireDataChanged();
        return true;
    }

    /**
     * Sets the value of the item.
     * @param flag the new value.
     * @return true if the value was accepted.
     */
    public boolean setValue(boolean flag)
    {
        return setValue(Boolean.valueOf(flag));
    }

    /**
     * Sets both the default value and the current value of the item.
     * @param obj the new value (converted to the item's type).
     * @return this item.
     */
    public CfgPropItem setDefaultAndValue(Object obj)
    {
        final Object newObj;
        // The object is converted once against the old default's type. If conversion fails, both
        // the default and the value stay unchanged.
        if((newObj=convertValue(obj)) != null)
        {
            synchronized(this)
            {
                defaultValueObj = newObj;
            }
            // setValue still applies the validator, and it fires the listeners only if the current
            // value differs from the new default.
            setValue(newObj);
        }
        return this;
    }

    /**
     * Returns the value as a string (colors as "#RRGGBB" or "#AARRGGBB").
     * @return the value string, or null if the value is null.
     */
    public String stringValue()
    {
        return valueToString(getValue());
    }

    /**
     * Returns the value as a boolean.
     * @return the value as a boolean (false if not a boolean value).
     */
    public boolean booleanValue()
    {
        final Object obj = getValue();
        if(obj instanceof Boolean)
            return ((Boolean)obj).booleanValue();
        // For a non-Boolean value only the text "true", in any case and with surrounding spaces
        // allowed, gives true; "yes" or "1" give false.
        return "true".equalsIgnoreCase(String.valueOf(obj).trim());
    }

    /**
     * Returns the value as an int.
     * @return the value as an int (0 if not a number).
     */
    public int intValue()
    {
        // The value passes through long, so a double 3.9 becomes 3, and a long beyond the int
        // range keeps only its low 32 bits.
        return (int)numberValue().longValue();
    }

    /**
     * Returns the value as a long.
     * @return the value as a long (0 if not a number).
     */
    public long longValue()
    {
        return numberValue().longValue();
    }

    /**
     * Returns the value as a float.
     * @return the value as a float (0 if not a number).
     */
    public float floatValue()
    {
        return numberValue().floatValue();
    }

    /**
     * Returns the value as a double.
     * @return the value as a double (0 if not a number).
     */
    public double doubleValue()
    {
        return numberValue().doubleValue();
    }

    /**
     * Returns the value as a color.
     * @return the value as a color, or null if not a color value.
     */
    public Color colorValue()
    {
        final Object obj = getValue();
        if(obj instanceof Color)
            return (Color)obj;
        // A non-Color value is parsed from its text, for example the string "#FF0000" gives opaque
        // red; unparseable text gives null.
        return (Color)parseString(Color.class,String.valueOf(obj));
    }

    /**
     * Returns a string showing the name and value of the item.
     * @return a string of the form "name = value".
     */
    public String toString()
    {
        return name + " = " + stringValue();
    }

    /**
     * Returns the value as a number.
     * @return the value as a Number object (zero if not a number).
     */
    protected Number numberValue()
    {
        final Object obj = getValue();
        if(obj instanceof Number)
            return (Number)obj;
        final Object numObj = parseString(Double.class,String.valueOf(obj));
        // Non-numeric text such as "abc" falls back to 0.0, which is why the numeric getters
        // return 0 instead of throwing.
        return (numObj instanceof Number) ? (Number)numObj : Double.valueOf(0.0);
    }

    /**
     * Calls the listeners with this item.
     */
    protected void fireDataChanged()
    {
        // A copy of the listener list is iterated, so a listener may remove itself during the
        // callback without disturbing this loop.
        final Iterator iterObj = new Vector(listenersVec).iterator();
        while(iterObj.hasNext())
            ((DataChangedListener)iterObj.next()).dataChanged(this);
    }

    /**
     * Converts the given object to the item's type (the class of the
     * default value).
     * @param obj the object to convert.
     * @return the converted object, or null if it cannot be converted.
     */
    protected Object convertValue(Object obj)
    {
        if(obj == null)
            return null;
        // With a null default every item is treated as a String item, so any non-null value
        // converts through its toString text.
        final Class typeClass = (defaultValueObj != null) ?
                                       defaultValueObj.getClass() : String.class;
        // An object already of the item's type is returned as it is, with no copy or range change.
        if(typeClass.isInstance(obj))
            return obj;
        if(obj instanceof Number)
        {
            final Number numObj = (Number)obj;
            // Conversion between numeric types truncates or rounds as Java casts do, for example
            // Double 7.8 given to an Integer item becomes 7.
            if(typeClass == Integer.class)
                return Integer.valueOf(numObj.intValue());
            if(typeClass == Long.class)
                return Long.valueOf(numObj.longValue());
            if(typeClass == Float.class)
                return Float.valueOf(numObj.floatValue());
            if(typeClass == Double.class)
                return Double.valueOf(numObj.doubleValue());
        }
        // Other cases go through text. For example, the string " 42 " given to an Integer item
        // becomes 42, while a Boolean given to an Integer item gives "true", fails to parse, and
        // returns null.
        return parseString(typeClass,valueToString(obj));
    }

    /**
     * Converts the given object to a string (colors as "#RRGGBB" or
     * "#AARRGGBB").
     * @param obj the object.
     * @return the string, or null if the object is null.
     */
    protected static String valueToString(Object obj)
    {
        if(obj instanceof Color)
        {
            final Color colorObj = (Color)obj;
            // An opaque color drops the alpha byte: red (255,0,0) is written as "#FF0000". A
            // translucent red with alpha 128 has getRGB() 0x80FF0000, which %X prints as its
            // unsigned hex "#80FF0000".
            return (colorObj.getAlpha() == 255) ?
                     String.format("#%06X",Integer.valueOf(colorObj.getRGB() & 0xFFFFFF)) :
                                 String.format("#%08X",Integer.valueOf(colorObj.getRGB()));
        }
        return (obj != null) ? obj.toString() : null;
    }

    /**
     * Parses a string into an object of the given type.
     * @param typeClass the type (String, Boolean, Integer, Long, Float,
     * Double or Color).
     * @param str the string to parse.
     * @return the new object, or null if the string cannot be parsed.
     */
    protected static Object parseString(Class typeClass, String str)
    {
        // String items are returned before the trim, so leading and trailing spaces in string
        // values are kept.
        if(typeClass == String.class)
            return str;
        // This trim is why " 42 " and " true " parse for numeric and Boolean items.
        str = str.trim();
        try
        {
            if(typeClass == Boolean.class)
            {
                if(str.equalsIgnoreCase("true"))
                    return Boolean.TRUE;
                if(str.equalsIgnoreCase("false"))
                    return Boolean.FALSE;
                // Only "true" and "false", in any case, are Boolean values; any other text is
                // treated as unparseable.
                return null;
            }
            if(typeClass == Integer.class)
                return Integer.valueOf(str);
            if(typeClass == Long.class)
                return Long.valueOf(str);
            if(typeClass == Float.class)
                return Float.valueOf(str);
            if(typeClass == Double.class)
                return Double.valueOf(str);
            if(typeClass == Color.class)
            {  //"#RRGGBB" (opaque) or "#AARRGGBB"
                // Long.decode accepts the "#" prefix and reads "#80FF0000" as a value too large
                // for an int, which Integer.decode would reject.
                final long val = Long.decode(str).longValue();
                // The length test separates the two forms: "#FF0000" has 7 characters and is
                // opaque, while "#80FF0000" has 9 and carries alpha.
                final boolean alphaFlag = str.length() > 8;
                // The cast keeps the low 32 bits, so 0x80FF0000 gives alpha 128. With alphaFlag
                // false, the Color constructor ignores the top byte and makes the color opaque.
                return new Color((int)val,alphaFlag);
            }
        }
        catch(NumberFormatException ex)
        {  //unable to parse string
        }
        // An unparseable number and an unsupported type class both end here with null, which
        // convertValue and setValue treat as a conversion failure.
        return null;
    }
}
