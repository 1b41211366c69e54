/*
 * Edits a number in the inherited text field, parsing each text into the same wrapper class as the
 * number given to the constructor.
 */
package com.fendalia.util.propertyeditor;

/**
 * Property editor for a number, edited in a text field.  The class of the
 * number given to the constructor (Integer, Long, Float or Double) is the
 * type of the values.
 */
public class NumberPropertyEditor extends TextFieldPropertyEditor
{
    /** Type of the values. */
    protected final Class numberClass;

    /**
     * Creates a number property editor.
     * @param numberObj the initial value (its class fixes the type).
     */
    public NumberPropertyEditor(Number numberObj)
    {
        // A null number fails here. The class is fixed once, and later values passed to setValue()
        // are stored without conversion.
        numberClass = numberObj.getClass();
        setValue(numberObj);
    }

    /**
     * Sets the value from the given text.
     * @param text the text of a number of the editor's type.
     * @throws IllegalArgumentException if the text is not such a number.
     */
    public void setAsText(String text)
    {
        text = text.trim();
        // Integer, Long and Float parse into their own type; any other class, such as Short,
        // parses as Double. Bad text throws NumberFormatException, which the text field catches,
        // so "12.5" in an Integer editor leaves the value unchanged.
        if(numberClass == Integer.class)
            setValue(Integer.valueOf(text));
        else if(numberClass == Long.class)
            setValue(Long.valueOf(text));
        else if(numberClass == Float.class)
            setValue(Float.valueOf(text));
        else
            setValue(Double.valueOf(text));
    }
}
