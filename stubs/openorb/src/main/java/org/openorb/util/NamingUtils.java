// Stand-in for OpenORB's org.openorb.util.NamingUtils: written for this project from the calls in
// com.fendalia.openorbutil.OrbManager; not the OpenORB library.
package org.openorb.util;

import java.nio.charset.StandardCharsets;

/**
 * Naming helper functions.
 */
public class NamingUtils
{
    /** Characters left as they are (RFC 2396 "unreserved"). */
    private static final String UNRESERVED = "-_.!~*'()";

    /**
     * Escapes a string for use in a URL (such as a corbaloc key):  all
     * characters except letters, digits and RFC 2396 "unreserved" marks
     * become "%XX" (UTF-8 bytes).
     * @param str the string.
     * @return the escaped string.
     */
    public static String encodeRFC2396(String str)
    {
        final StringBuffer buff = new StringBuffer();
        final byte [] bArr = str.getBytes(StandardCharsets.UTF_8);
        int b;
        for(int i=0; i<bArr.length; ++i)
        {
            b = bArr[i] & 0xFF;
            if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') ||
                                                      UNRESERVED.indexOf((char)b) >= 0)
            {
                buff.append((char)b);
            }
            else
                buff.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4,16))).
                             append(Character.toUpperCase(Character.forDigit(b & 0xF,16)));
        }
        return buff.toString();
    }
}
