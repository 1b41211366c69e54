/*
 * Lets a Swing file chooser show directories, so the user can navigate, together with files whose
 * lower-cased names end in one of the stored extensions. The constructor normalizes each given
 * extension once to lower case with a leading dot, and accept() then compares by suffix.
 */
package com.fendalia.util;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * File-chooser filter that accepts directories and files with one of the
 * given extensions (case-insensitive).
 */
public class IstiFileFilter extends FileFilter
{
    /** The accepted extensions, lower case with a leading dot. */
    protected final String [] extensionsArr;
    /** The description of the filter. */
    protected final String descriptionStr;

    /**
     * Creates a filter for the given extensions.
     * @param extArr the extensions (with or without a leading dot or "*.";
     * a bare "*" accepts all files; null entries are ignored).
     * @param descriptionStr the description of the filter.
     */
    public IstiFileFilter(String [] extArr, String descriptionStr)
    {
        this.descriptionStr = descriptionStr;
        extensionsArr = new String[extArr.length];
        String str;
        for(int i=0; i<extArr.length; ++i)
        {
            if((str=extArr[i]) != null)
            {
                // For example, "*.TXT" loses the star to become ".TXT" and is lower-cased to
                // ".txt", and "txt" gains a dot to become ".txt"; a bare "*" becomes the empty
                // string, which every name ends with, so it accepts all files.
                if(str.startsWith("*"))
                    str = str.substring(1);
                if(str.length() > 0 && !str.startsWith("."))
                    str = "." + str;
                extensionsArr[i] = str.toLowerCase();
            }
        }
    }

    /**
     * Creates a filter for the given extension.
     * @param extStr the extension (with or without a leading dot or "*.").
     * @param descriptionStr the description of the filter.
     */
    public IstiFileFilter(String extStr, String descriptionStr)
    {
        this(new String [] { extStr },descriptionStr);
    }

    /**
     * Returns true for directories and for files with an accepted extension.
     * @param fileObj the file.
     * @return true if the file is accepted.
     */
    public boolean accept(File fileObj)
    {
        if(fileObj.isDirectory())
            return true;
        final String nameStr = fileObj.getName().toLowerCase();
        for(int i=0; i<extensionsArr.length; ++i)
        {
            // Null entries, left over from null inputs, are skipped; the first matching extension
            // accepts the file.
            if(extensionsArr[i] != null && nameStr.endsWith(extensionsArr[i]))
                return true;
        }
        return false;
    }

    /**
     * Returns the description of the filter.
     * @return the description.
     */
    public String getDescription()
    {
        return descriptionStr;
    }
}
