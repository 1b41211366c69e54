package com.fendalia.util;

/**
 * Call-back interface taking a string parameter.  By convention a null
 * string means success and a non-null string is an error message.
 */
public interface CallBackStringParam
{
    /**
     * Call-back method.
     * @param str the string parameter (null for success, or an error
     * message).
     */
    public void callBackMethod(String str);
}
