/*
 * Keeps CfgPropItem objects keyed by their names and moves their values to and from
 * Properties-format text. 'store' walks the items, filters them by the changed-only and group-only
 * flags, and escapes names and values by hand. It writes the whole text in one ISO-8859-1 write.
 * 'load' parses the text with java.util.Properties, then walks the known items and sets each one's
 * value from its key, collecting failures into one IOException at the end. With the defaults flag,
 * each loaded value also becomes the item's default, so a later changed-only store leaves those
 * items out.
 */
package com.fendalia.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;

/**
 * An ordered set of CfgPropItem configuration items (name to item, in the
 * order the items were added) that can be written to and read from text.
 * The text has one "name = value" line per item, in the syntax of
 * 'java.util.Properties' files: backslashes, a leading space of a value,
 * control characters and non-ASCII characters (as "\\uXXXX") are escaped.
 */
public class CfgProperties extends FifoHashtable
{
    /**
     * Creates an empty set of configuration items.
     */
    public CfgProperties()
    {
    }

    /**
     * Creates a configuration item and adds it at the end of the set.
     * @param name the name of the item.
     * @param defaultValueObj the default value (its class fixes the type
     * of the item).
     * @param cmdLnParamName the command-line parameter name, or null.
     * @param descriptionStr the description of the item, or null.
     * @return the new item.
     */
    public CfgPropItem add(String name, Object defaultValueObj,
                                 String cmdLnParamName, String descriptionStr)
    {
        return add(new CfgPropItem(name,defaultValueObj,cmdLnParamName,descriptionStr));
    }

    /**
     * Adds the given item at the end of the set (an item with the same name
     * is removed first).
     * @param itemObj the item to add.
     * @return the item.
     */
    public synchronized CfgPropItem add(CfgPropItem itemObj)
    {
        // Removing the old entry first means an item with an existing name is inserted again
        // rather than overwriting the stored entry.
        super.remove(itemObj.getName());
        put(itemObj.getName(),itemObj);
        return itemObj;
    }

    /**
     * Removes the given item from the set.
     * @param itemObj the item to remove.
     * @return the removed item, or null if it was not in the set.
     */
    public synchronized CfgPropItem remove(CfgPropItem itemObj)
    {
        // The identity test means a different item that only shares the name is left in place, and
        // null is returned.
        if(get(itemObj.getName()) != itemObj)
            return null;
        super.remove(itemObj.getName());
        return itemObj;
    }

    /**
     * Writes the items as "name = value" lines, in order.
     * @param outStm the stream to write to (ISO-8859-1 text).
     * @param headerStr a comment written as the first line ("# header"),
     * or null for none.
     * @param descriptionsFlag true to write each item's description as a
     * "# description" comment line before the item.
     * @param changedOnlyFlag true to write only items whose value differs
     * from the default value.
     * @param groupOnlyFlag true to write only items that have a
     * group-selection object.
     * @throws IOException if an error occurs while writing.
     */
    public void store(OutputStream outStm, String headerStr, boolean descriptionsFlag,
                        boolean changedOnlyFlag, boolean groupOnlyFlag) throws IOException
    {
        // The platform line separator is used; Properties.load accepts \n, \r\n and \r alike when
        // reading the text back.
        final String newline = System.getProperty("line.separator");
        final StringBuffer buff = new StringBuffer();
        if(headerStr != null)
            buff.append("# ").append(escapeString(headerStr,false)).append(newline);
        final Iterator iterObj = getValuesVector().iterator();
        CfgPropItem itemObj;
        Object valueObj;
        while(iterObj.hasNext())
        {
            itemObj = (CfgPropItem)iterObj.next();
            valueObj = itemObj.getValue();
            // An item is skipped if changed-only is asked and its value equals the default (both
            // null counts as equal), or if group-only is asked and it has no group-selection
            // object.
            if((changedOnlyFlag && (valueObj == null ? itemObj.defaultValueObj == null :
                                           valueObj.equals(itemObj.defaultValueObj))) ||
                               (groupOnlyFlag && itemObj.getGroupSelObj() == null))
            {
                continue;
            }
            if(descriptionsFlag && itemObj.getDescriptionStr() != null)
            {
                buff.append("# ").append(escapeString(itemObj.getDescriptionStr(),false)).
                                                                         append(newline);
            }
            // A null value is written as an empty value, so the line still appears as "name = ".
            final String valueStr = itemObj.stringValue();
            buff.append(escapeString(itemObj.getName(),true)).append(" = ").
                 append(escapeString((valueStr != null) ? valueStr : "",false)).
                                                                   append(newline);
        }
        outStm.write(buff.toString().getBytes("ISO-8859-1"));
        outStm.flush();
    }

    /**
     * Reads "name = value" lines (as written by 'store()') and sets the
     * values of the matching items.  Names without a matching item are
     * ignored.  All valid values are set before an error is reported.
     * @param rdrObj the reader to read from.
     * @throws IOException if an error occurs while reading, or if one or
     * more values are not valid (the message names the items).
     */
    public void load(Reader rdrObj) throws IOException
    {
        load(rdrObj,false);
    }

    /**
     * Reads "name = value" lines (as written by 'store()') and sets the
     * values of the matching items, as 'load(Reader)' does.
     * @param rdrObj the reader to read from.
     * @param defaultsFlag true if the lines are defaults (a defaults file):
     * each value read also becomes the item's default value.
     * @throws IOException if an error occurs while reading, or if one or
     * more values are not valid (the message names the items).
     */
    public void load(Reader rdrObj, boolean defaultsFlag) throws IOException
    {
        final Properties propsObj = new Properties();
        propsObj.load(rdrObj);
        final StringBuffer errBuff = new StringBuffer();
        final Iterator iterObj = getValuesVector().iterator();
        CfgPropItem itemObj;
        String valueStr;
        while(iterObj.hasNext())
        {
            itemObj = (CfgPropItem)iterObj.next();
            // The loop walks the known items, not the keys in the file, so unknown names in the
            // text are ignored and items absent from the text keep their values.
            if((valueStr=propsObj.getProperty(itemObj.getName())) == null)
                continue;
            // A failed value does not stop the loop, so all later valid values are still applied
            // before the error is thrown.
            if(!itemObj.setValue(valueStr))
            {
                if(errBuff.length() > 0)
                    errBuff.append(", ");
                // Each failure adds one entry, so two bad values give a message like: Invalid
                // configuration value(s):  a="x", b="y".
                errBuff.append(itemObj.getName()).append("=\"").append(valueStr).append('"');
            }
            else if(defaultsFlag)
                itemObj.setDefaultAndValue(itemObj.getValue());
        }
        // The exception is thrown only after every item has been tried, so a caller that catches
        // it still has all valid values applied.
        if(errBuff.length() > 0)
            throw new IOException("Invalid configuration value(s):  " + errBuff);
    }

    /**
     * Escapes a string as in 'java.util.Properties' files.
     * @param str the string.
     * @param keyFlag true to escape all spaces and the characters "=:#!"
     * (for names); false to escape only a leading space (for values and
     * comments).
     * @return the escaped string.
     */
    protected static String escapeString(String str, boolean keyFlag)
    {
        final int len = str.length();
        final StringBuffer buff = new StringBuffer(len + 8);
        char ch;
        for(int i=0; i<len; ++i)
        {
            switch(ch=str.charAt(i))
            {
                case ' ':
                    // In keys every space is escaped, because an unescaped space ends the key; "a
                    // b" becomes "a\ b". In values only a leading space is escaped, because the
                    // reader strips unescaped leading blanks, so " x" becomes "\ x".
                    buff.append((i == 0 || keyFlag) ? "\\ " : " ");
                    break;
                case '\\':
                    buff.append("\\\\");
                    break;
                case '\t':
                    buff.append("\\t");
                    break;
                case '\n':
                    buff.append("\\n");
                    break;
                case '\r':
                    buff.append("\\r");
                    break;
                case '\f':
                    buff.append("\\f");
                    break;
                case '=':
                case ':':
                case '#':
                case '!':
                    // These characters are escaped only in keys, where "=" and ":" would end the
                    // key early and a leading "#" or "!" would start a comment. In values they are
                    // read literally.
                    if(keyFlag)
                        buff.append('\\');
                    buff.append(ch);
                    break;
                default:
                    if(ch < 0x20 || ch > 0x7E)
                        buff.append(String.format("\\u%04X",Integer.valueOf(ch)));
                    else
                        buff.append(ch);
            }
        }
        return buff.toString();
    }
}
