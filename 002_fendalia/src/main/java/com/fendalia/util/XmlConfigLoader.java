/*
 * Reads "name = value" settings from a named child of an XML root element into a CfgProperties
 * set, and writes a root element back out to a file. loadConfiguration() calls loadSettings() once
 * for an optional defaults file and once for the main file. loadSettings() relies on the inherited
 * loadFile() to fill rootElement. Both methods report failure with a false return and the
 * inherited errorMessage field. saveToFile() is independent of loading and writes through a
 * temporary file.
 */
package com.fendalia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Loads and saves a program's XML configuration file.  The file has a
 * root element (such as "QWEventViewerConfig") holding a settings element
 * (such as "Settings") whose text is the "name = value" lines of a
 * CfgProperties set; other elements of the root are left to the program
 * (see 'getRootElement()').
 */
public class XmlConfigLoader extends IstiXmlUtils
{
    /**
     * Creates a configuration loader.
     */
    public XmlConfigLoader()
    {
    }

    /**
     * Loads configuration values into the given set of items.  The
     * defaults file (if given and present) is read first (its values become
     * the items' default values), then the configuration file, so values in
     * the configuration file win.  After a
     * successful load 'getRootElement()' returns the root element of the
     * configuration file (null if the file was not present).
     * @param fileName the name of the configuration file.
     * @param rootTag the name of the root element.
     * @param settingsTag the name of the settings element.
     * @param mustExistFlag true if a missing configuration file is an
     * error; false to keep the current values if it is missing.
     * @param cfgPropsObj the set of items to receive the values.
     * @param defaultsFileName the name of the defaults file (same layout),
     * or null for none.
     * @return true if successful; false if an error occurred (see
     * 'getErrorMessage()').
     */
    public boolean loadConfiguration(String fileName, String rootTag, String settingsTag,
                                     boolean mustExistFlag, CfgProperties cfgPropsObj,
                                     String defaultsFileName)
    {
        // A defaults file that is named but absent is skipped without error. Only a defaults file
        // that exists but fails to load stops the load, and its error message is kept.
        if(defaultsFileName != null && new File(defaultsFileName).exists() &&
              !loadSettings(defaultsFileName,rootTag,settingsTag,cfgPropsObj,true))
        {
            return false;
        }
        // Cleared after the defaults load, so the defaults file's root never shows through
        // getRootElement(); from here it can hold only the configuration file's root.
        rootElement = null;
        errorMessage = null;
        // With mustExistFlag false, a missing file counts as success: the values stay as the
        // defaults or earlier settings left them, and rootElement stays null.
        if(!mustExistFlag && !new File(fileName).exists())
            return true;
        // Read after the defaults, so a name set in both files ends with the configuration file's
        // value.
        return loadSettings(fileName,rootTag,settingsTag,cfgPropsObj,false);
    }

    /**
     * Loads one file and sets the values from its settings element.
     * @param fileName the name of the file.
     * @param rootTag the name of the root element.
     * @param settingsTag the name of the settings element.
     * @param cfgPropsObj the set of items to receive the values.
     * @param defaultsFlag true for a defaults file (its values also become
     * the items' default values).
     * @return true if successful; false if an error occurred.
     */
    protected boolean loadSettings(String fileName, String rootTag, String settingsTag,
                                    CfgProperties cfgPropsObj, boolean defaultsFlag)
    {
        // When loadFile() returns true, the code takes rootElement to be this file's root; on
        // false, the error message loadFile() left is kept as it is.
        if(!loadFile(fileName,rootTag))
            return false;
        final Element settingsElemObj = rootElement.getChild(settingsTag);
        // A file with the right root but no settings element is an error, and the message names
        // both the missing tag and the file.
        if(settingsElemObj == null)
        {
            errorMessage = "Element \"" + settingsTag + "\" not found in file \"" +
                                                                     fileName + "\"";
            return false;
        }
        try
        {
            // The element's whole text is parsed by CfgProperties as one block; defaultsFlag is
            // passed through so that a defaults file also sets the default values.
            cfgPropsObj.load(new StringReader(settingsElemObj.getText()),defaultsFlag);
        }
        catch(IOException ex)
        {
            // For a read error, the exception's message is kept in the error text.
            errorMessage = "Error in file \"" + fileName + "\":  " + ex.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Writes an element as an XML document, using the "file output" format
     * of IstiXmlUtils.  The text is written to a temporary file that then
     * replaces the file; the directory is created if needed.
     * @param fileName the name of the file.
     * @param rootElementObj the root element for the document.
     * @return true if successful; false if an error occurred (see
     * 'getErrorMessage()').
     */
    public boolean saveToFile(String fileName, Element rootElementObj)
    {
        errorMessage = null;
        try
        {
            // The absolute path makes getParentFile() non-null for any file below a root, so the
            // directory can be made. The mkdirs() result is not checked; a missing directory then
            // shows up as an exception from the output stream.
            final File fileObj = new File(fileName).getAbsoluteFile();
            final File dirObj = fileObj.getParentFile();
            if(dirObj != null)
                dirObj.mkdirs();
            // An element that already belongs to a document is written through that document;
            // otherwise a new Document is built around it.
            final Document docObj = (rootElementObj.getDocument() != null) ?
                           rootElementObj.getDocument() : new Document(rootElementObj);
            // The temporary file sits beside the target in the same directory, so the final move
            // stays within one file system.
            final File tmpFileObj = new File(fileObj.getPath() + ".tmp");
            final FileOutputStream outStm = new FileOutputStream(tmpFileObj);
            try
            {
                new XMLOutputter(getFileOutFormat()).output(docObj,outStm);
            }
            finally
            {
                // The stream is closed in finally, before the move, so all bytes are written and
                // the file is no longer held open when it is moved.
                outStm.close();
            }
            // The old file is replaced only after the new text is complete. If writing fails
            // earlier, the old file is untouched, though the ".tmp" file may remain.
            Files.move(tmpFileObj.toPath(),fileObj.toPath(),
                                             StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch(Exception ex)
        {
            // Any exception, including I/O and XML output errors, ends up here; its toString(),
            // with the class name, goes into the message.
            errorMessage = "Error writing file \"" + fileName + "\":  " + ex;
            return false;
        }
    }
}
