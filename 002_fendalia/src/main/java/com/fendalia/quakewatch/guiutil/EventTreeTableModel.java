/*
 * Builds a two-column (name, value) tree-table model from an event record's message element. The
 * constructor turns the element into a tree of Node rows, and the AbstractTreeTableModel callbacks
 * (getChild, getChildCount, getValueAt) read that tree directly. Each Node constructor also
 * updates the longestName and longestValue fields, so once the constructor returns they hold the
 * widest strings for sizing the columns. If the record has no message element, the tree is a
 * single "Event" row holding the record's display string.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.gui.AbstractTreeTableModel;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class EventTreeTableModel is the tree-table model of an event's data:
 * one row per element and attribute of the event's message element
 * (name and value), nested as in the message.
 */
public class EventTreeTableModel extends AbstractTreeTableModel
{
    /** Names of the columns. */
    private static final String [] COLUMN_NAMES = { "Name", "Value" };

    /**
     * Replaced only by a strictly longer string, so among equal lengths the first row built wins;
     * both fields start empty, so any non-empty string replaces them.
     */
    private String longestName = "";
    private String longestValue = "";

    /**
     * Creates the model for the given event.
     * @param eventMsgRecord the event record.
     */
    public EventTreeTableModel(QWEventMsgRecord eventMsgRecord)
    {
        // The root cannot be built before super returns, because Node is an inner class that needs
        // this model, so null is passed here and root is assigned on the next line.
        super(null);
        final Element elemObj = eventMsgRecord.getMsgRecChildElement();
        root = (elemObj != null) ? createNode(elemObj) :
                         new Node("Event",eventMsgRecord.getDisplayString());
    }

    /**
     * Creates the node for an element, with child nodes for its attributes
     * and child elements.
     * @param elemObj the element.
     * @return The node.
     */
    private Node createNode(Element elemObj)
    {
        // getTextTrim drops the surrounding whitespace, so an element that holds only child
        // elements usually shows an empty value.
        final Node nodeObj = new Node(elemObj.getName(),elemObj.getTextTrim());
        // Attribute rows are added before child-element rows, so a row's attributes always come
        // first among its children.
        Iterator iterObj = elemObj.getAttributes().iterator();
        Attribute attrObj;
        while(iterObj.hasNext())
        {
            attrObj = (Attribute)iterObj.next();
            nodeObj.children.add(new Node(attrObj.getName(),attrObj.getValue()));
        }
        final List childList = elemObj.getChildren();
        iterObj = childList.iterator();
        // Recursion depth follows the element nesting depth.
        while(iterObj.hasNext())
            nodeObj.children.add(createNode((Element)iterObj.next()));
        return nodeObj;
    }

    /**
     * Returns the longest name in the table (for sizing its column).
     * @return The longest name.
     */
    public String getLongestName()
    {
        return longestName;
    }

    /**
     * Returns the longest value in the table (for sizing its column).
     * @return The longest value.
     */
    public String getLongestValue()
    {
        return longestValue;
    }

    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    public String getColumnName(int column)
    {
        return COLUMN_NAMES[column];
    }

    public Object getValueAt(Object node, int column)
    {
        // Any column other than 0 returns the value.
        return (column == 0) ? ((Node)node).name : ((Node)node).value;
    }

    public Object getChild(Object parent, int index)
    {
        // The index must be in range, since Vector.get throws otherwise.
        return ((Node)parent).children.get(index);
    }

    public int getChildCount(Object parent)
    {
        return ((Node)parent).children.size();
    }


    /**
     * A row of the table:  a name, a value and the child rows.
     */
    private class Node
    {
        final String name;
        final String value;
        final Vector children = new Vector();

        /**
         * Creates a row.
         * @param name the name.
         * @param value the value.
         */
        Node(String name, String value)
        {
            this.name = name;
            // A null value is stored as "", so getValueAt and the length checks below never see
            // null; for example, a value of "6.2" (3 chars) replaces an empty longestValue.
            this.value = (value != null) ? value : "";
            if(name.length() > longestName.length())
                longestName = name;
            if(this.value.length() > longestValue.length())
                longestValue = this.value;
        }

        /**
         * Returns the name (shown by the tree).
         * @return The name.
         */
        public String toString()
        {
            return name;
        }
    }
}
