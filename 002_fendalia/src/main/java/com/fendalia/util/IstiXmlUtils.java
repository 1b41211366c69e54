/*
 * Loads and converts XML with JDOM. An instance's 'loadFile()' resolves a name through the file
 * system, the class path or a URL, parses it, checks the root element name, and keeps either the
 * root element or an error message for the caller to read afterwards. The static helpers turn
 * elements into text and back, and find children by local name. Two static flags, guarded by the
 * class lock, decide the Format that 'getFileOutFormat()' builds.
 */
package com.fendalia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Helpers for XML data using JDOM.  An instance loads an XML file and keeps
 * its root element; the static methods convert between elements and
 * strings.  The static "file output" options are used when XML files are
 * written (see 'getFileOutFormat()').
 */
public class IstiXmlUtils
{
    /** True to write XML files with newlines and indentation. */
    private static boolean fileOutNewlinesFlag = false;
    /** True to trim the text of elements when writing XML files. */
    private static boolean fileOutTextTrimFlag = false;

    /** Root element of the last loaded file, or null. */
    protected Element rootElement = null;
    /** Message for the last error, or null if none. */
    protected String errorMessage = null;

    /**
     * Creates an XML utility object.
     */
    public IstiXmlUtils()
    {
    }

    /**
     * Loads an XML file and keeps its root element (see
     * 'getRootElement()').  The name is tried as a file, then as a
     * class-path resource, then as a URL.
     * @param fileName the name of the file.
     * @param rootElementName the expected name of the root element, or null
     * to accept any name.
     * @return true if successful; false if an error occurred (see
     * 'getErrorMessage()').
     */
    public boolean loadFile(String fileName, String rootElementName)
    {
        // Both fields are reset first, so after a failed load 'getRootElement()' returns null
        // instead of a root left over from an earlier load.
        rootElement = null;
        errorMessage = null;
        InputStream stmObj = null;
        try
        {
            URL urlObj;
            // Lookup order is: an existing file, then a class-path resource of the same name, then
            // the name read as a URL. For example, a name that is not on disk but is packaged on
            // the class path is found by getResource.
            if(new File(fileName).exists())
                urlObj = new File(fileName).toURI().toURL();
            else if((urlObj=IstiXmlUtils.class.getClassLoader().getResource(
                                                                  fileName)) == null)
            {
                // Reached only when neither a file nor a resource matched. A name that is not a
                // well-formed URL fails here with "not found"; a well-formed URL that cannot be
                // opened fails later, in the catch below.
                try { urlObj = new URL(fileName); }
                catch(MalformedURLException ex)
                {
                    errorMessage = "File \"" + fileName + "\" not found";
                    return false;
                }
            }
            stmObj = urlObj.openStream();
            // Open errors and parse errors (JDOMException) both land in the catch below, which
            // puts the exception text into the message.
            final Element elemObj = new SAXBuilder().build(stmObj).getRootElement();
            // Only the local name from getName() is compared, so the namespace is not checked. On
            // a mismatch the root is not kept and stays null.
            if(rootElementName != null && !rootElementName.equals(elemObj.getName()))
            {
                errorMessage = "Root element \"" + rootElementName +
                                            "\" not found in file \"" + fileName + "\"";
                return false;
            }
            rootElement = elemObj;
            return true;
        }
        catch(Exception ex)
        {
            errorMessage = "Error loading file \"" + fileName + "\":  " + ex;
            return false;
        }
        finally
        {
            // The finally block closes the stream on every path, including the early returns. A
            // close failure is ignored because the result has already been decided.
            if(stmObj != null)
            {
                try { stmObj.close(); }
                catch(IOException ex) {}
            }
        }
    }

    /**
     * Returns the root element of the last loaded file.
     * @return the root element, or null if none loaded.
     */
    public Element getRootElement()
    {
        return rootElement;
    }

    /**
     * Returns the message for the last error.
     * @return the error message, or null if none.
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Sets whether XML files are written with newlines and indentation.
     * @param flag true for newlines and indentation.
     */
    public static synchronized void setFileOutNewlines(boolean flag)
    {
        fileOutNewlinesFlag = flag;
    }

    /**
     * Sets whether the text of elements is trimmed when XML files are
     * written.
     * @param flag true to trim text.
     */
    public static synchronized void setFileOutTextTrim(boolean flag)
    {
        fileOutTextTrimFlag = flag;
    }

    /**
     * Returns the output format for writing XML files, built from the
     * "file output" options.
     * @return a new Format object.
     */
    public static synchronized Format getFileOutFormat()
    {
        // Starts from the raw format, which adds no whitespace. A Format is built on each call, so
        // a caller may change the returned object without affecting other callers.
        final Format formatObj = Format.getRawFormat();
        if(fileOutNewlinesFlag)
        {
            // Two-space indentation and the platform line separator are added only when the
            // newlines flag is set; otherwise the output stays on one line, as in the raw format.
            formatObj.setIndent("  ");
            formatObj.setLineSeparator(System.getProperty("line.separator"));
        }
        // TRIM strips leading and trailing whitespace from element text when writing; PRESERVE
        // writes the text exactly as held.
        formatObj.setTextMode(fileOutTextTrimFlag ? Format.TextMode.TRIM :
                                                    Format.TextMode.PRESERVE);
        return formatObj;
    }

    /**
     * Converts an element to a string.
     * @param elementObj the element.
     * @param noIndentFlag true for the exact (raw) form on one line with no
     * added whitespace; false for an indented form.
     * @return the XML text for the element.
     */
    public static String elementToString(Element elementObj, boolean noIndentFlag)
    {
        final Format formatObj;
        if(noIndentFlag)
            formatObj = Format.getRawFormat();
        else
        {
            // The pretty format indents and trims text. Its line separator is replaced with the
            // platform's, so the text matches local line endings.
            formatObj = Format.getPrettyFormat();
            formatObj.setLineSeparator(System.getProperty("line.separator"));
        }
        return new XMLOutputter(formatObj).outputString(elementObj);
    }

    /**
     * Parses an XML string and returns its root element.
     * @param xmlStr the XML text.
     * @return the (detached) root element.
     * @throws JDOMException if the text is not valid XML.
     * @throws IOException if an I/O error occurs.
     */
    public static Element stringToElement(String xmlStr) throws JDOMException, IOException
    {
        // detach() removes the root from its parsed Document, so the caller can add it under
        // another parent; JDOM refuses to add an element that already has a parent.
        return (Element)new SAXBuilder().build(
                                new StringReader(xmlStr)).getRootElement().detach();
    }

    /**
     * Returns the first child element with the given name, in any namespace.
     * @param parentObj the parent element.
     * @param name the (local) name of the child.
     * @return the first matching child element, or null if none.
     */
    public static Element getAnyNSChild(Element parentObj, String name)
    {
        // Walks all child elements and compares local names, so children in any namespace match;
        // 'name' must not be null, or the equals call throws.
        final Iterator iterObj = parentObj.getChildren().iterator();
        Element elemObj;
        while(iterObj.hasNext())
        {
            if(name.equals((elemObj=(Element)iterObj.next()).getName()))
                return elemObj;
        }
        return null;
    }
}
