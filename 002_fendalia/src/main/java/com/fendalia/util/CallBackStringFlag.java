package com.fendalia.util;

/**
 * Call-back interface taking a string and returning a flag.
 */
public interface CallBackStringFlag
{
    /**
     * Call-back method.
     * @param str the string parameter.
     * @return true if the string was handled; false if not.
     */
    public boolean callBackFlagMethod(String str);
}
