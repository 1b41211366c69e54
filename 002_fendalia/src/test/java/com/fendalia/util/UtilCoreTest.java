/*
 * Exercises CfgProperties, XmlConfigLoader, LogFile and FifoHashtable directly. The config test
 * sets values through several setValue overloads and stores them as the text of a Settings element
 * in an XML file. It then loads that file over a defaults file into a fresh item set built by the
 * same createProps, and checks each value type and the key order. The log test maps level names to
 * values and checks which messages reach a file. The table test checks that insertion order
 * survives replacement, removal and the sorted put methods.
 */
package com.fendalia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests for the core util classes: configuration save/load, log levels and
 * FifoHashtable order.
 */
public class UtilCoreTest
{
    /**
     * JUnit creates a new, empty directory for each test and deletes it afterwards.
     */
    @TempDir
    File tempDir;

    /** Creates the item set used by the config test (as the programs do). */
    private static CfgProperties createProps()
    {
        final CfgProperties props = new CfgProperties();
        // The validator allows .0001 to 999999, and the item is placed in the "Config" group.
        props.add("maxLoadEventAgeDays",Double.valueOf(7.0),null,
                  "Max loaded-events age (days)").setValidator(.0001,999999.).
                                                        setGroupSelObj("Config");
        // With the empty-string-default flag set, setting "" brings back the "." default, as the
        // end of the config test checks.
        props.add("clientDirectory",".",null,"Directory for client").
                             setGroupSelObj("Config").setEmptyStringDefaultFlag(true);
        props.add("browserCmdPrefix","",null,"Launch browser command prefix");
        props.add("showMapFlag",Boolean.TRUE,null,"Show map");
        // The 1 to 100 range makes the later setValue("500") fail and leave the value unchanged.
        props.add("maxCount",Integer.valueOf(10),null,"Max count").setValidator(1,100);
        props.add("mapColor",Color.RED,null,"Map color");
        return props;
    }

    @Test
    public void cfgPropertiesSavedAndLoadedThroughConfigFile() throws Exception
    {
        final CfgProperties props = createProps();
        final CfgPropItem dirItem = (CfgPropItem)props.get("clientDirectory");
        // A one-element array lets the anonymous listener increment a count the test can read
        // afterwards.
        final int [] changedCount = new int[1];
        dirItem.addDataChangedListener(new DataChangedListener()
            {
                public void dataChanged(Object sourceObj)
                {
                    ++changedCount[0];
                }
            });
        // The string form is parsed into the item's Double type; a value the item rejects returns
        // false instead.
        assertTrue(((CfgPropItem)props.get("maxLoadEventAgeDays")).setValue("2.5"));
        assertFalse(((CfgPropItem)props.get("maxCount")).setValue("500"));   //above max
        assertTrue(((CfgPropItem)props.get("maxCount")).setValue(Integer.valueOf(42)));
        // The value has a leading space, backslashes, '=', '#' and a non-ASCII letter, all of
        // which must come back unchanged after the store and load.
        assertTrue(dirItem.setValue(" C:\\Quake Data\\x=1 #é"));
        // Exactly one change notification fired for the directory item, from the single setValue
        // call on it.
        assertEquals(1,changedCount[0]);
        assertTrue(((CfgPropItem)props.get("showMapFlag")).setValue(false));
        assertTrue(((CfgPropItem)props.get("mapColor")).setValue(new Color(10,20,30,40)));

        //save as QWEventViewer.doSaveConfiguration() does:
        final ByteArrayOutputStream stmObj = new ByteArrayOutputStream();
        // The stored text starts with the first item added, so items are written in the order they
        // were added.
        props.store(stmObj,null,false,false,false);
        assertTrue(stmObj.toString().startsWith("maxLoadEventAgeDays = 2.5"));
        final Element settingsElementObj = new Element("Settings");
        // The leading line separator puts the first item on its own line inside the Settings
        // element.
        settingsElementObj.setText(System.getProperty("line.separator") + stmObj.toString());
        final Element rootElementObj = new Element("QWEventViewerConfig");
        rootElementObj.addContent(settingsElementObj);
        // Writing newlines and turning off text trimming keeps the line layout and the leading
        // space of the directory value in the saved file.
        IstiXmlUtils.setFileOutNewlines(true);
        IstiXmlUtils.setFileOutTextTrim(false);
        // The fresh temp directory has no "conf" subdirectory, so saveToFile has to create it;
        // writing the defaults file later relies on that.
        final String fileName = new File(tempDir,"conf/QWEventViewerConfig.xml").getPath();
        final XmlConfigLoader saveLoaderObj = new XmlConfigLoader();
        assertTrue(saveLoaderObj.saveToFile(fileName,rootElementObj),
                                                  saveLoaderObj.getErrorMessage());
        final String fileText = new String(Files.readAllBytes(new File(fileName).toPath()),"UTF-8");
        assertTrue(fileText.contains("<Settings>"));
        assertTrue(fileText.contains("maxCount = 42"));

        //load into a new set with a defaults file that is overridden:
        final String defsFileName = new File(tempDir,"conf/QWEventViewerDefaultsCfg.xml").getPath();
        // The defaults file sets browserCmdPrefix and maxCount; values from the main file must win
        // over these.
        Files.write(new File(defsFileName).toPath(),("<QWEventViewerConfig><Settings>\n" +
                         "browserCmdPrefix = firefox\nmaxCount = 3\n" +
                         "</Settings></QWEventViewerConfig>\n").getBytes("UTF-8"));
        final CfgProperties props2 = createProps();
        final XmlConfigLoader loaderObj = new XmlConfigLoader();
        // The main file overrides the defaults: maxCount stays 42, not 3, and browserCmdPrefix
        // stays empty because the saved file holds it empty.
        assertTrue(loaderObj.loadConfiguration(fileName,"QWEventViewerConfig","Settings",
                                           false,props2,defsFileName),loaderObj.getErrorMessage());
        assertEquals("QWEventViewerConfig",loaderObj.getRootElement().getName());
        assertEquals(2.5,((CfgPropItem)props2.get("maxLoadEventAgeDays")).doubleValue());
        assertEquals(" C:\\Quake Data\\x=1 #é",
                                  ((CfgPropItem)props2.get("clientDirectory")).stringValue());
        assertEquals("",((CfgPropItem)props2.get("browserCmdPrefix")).stringValue());
        assertFalse(((CfgPropItem)props2.get("showMapFlag")).booleanValue());
        assertEquals(42,((CfgPropItem)props2.get("maxCount")).intValue());
        assertEquals(new Color(10,20,30,40),((CfgPropItem)props2.get("mapColor")).colorValue());
        // The key order of a loaded set is the order createProps added the items, not the order
        // they appear in the files.
        assertEquals(Arrays.asList("maxLoadEventAgeDays","clientDirectory","browserCmdPrefix",
                       "showMapFlag","maxCount","mapColor"),props2.getKeysVector());

        //a missing config file keeps the values when not required:
        final CfgProperties props3 = createProps();
        // A missing main file still counts as success here; only the defaults apply (maxCount 3)
        // and no root element is kept.
        assertTrue(loaderObj.loadConfiguration(new File(tempDir,"none.xml").getPath(),
                           "QWEventViewerConfig","Settings",false,props3,defsFileName));
        assertEquals(3,((CfgPropItem)props3.get("maxCount")).intValue());
        assertEquals("firefox",((CfgPropItem)props3.get("browserCmdPrefix")).stringValue());
        assertNull(loaderObj.getRootElement());
        //empty string sets the default when the flag is set:
        assertTrue(((CfgPropItem)props3.get("clientDirectory")).setValue(""));
        assertEquals(".",((CfgPropItem)props3.get("clientDirectory")).stringValue());
    }

    @Test
    public void logFileLevelsAndNames() throws Exception
    {
        // Level names are matched without regard to case, as "warning", "INFO" and "Debug" show.
        assertEquals(Integer.valueOf(LogFile.ERROR),LogFile.levelStringToValue("Error"));
        assertEquals(Integer.valueOf(LogFile.WARNING),LogFile.levelStringToValue("warning"));
        assertEquals(Integer.valueOf(LogFile.INFO),LogFile.levelStringToValue("INFO"));
        assertEquals(Integer.valueOf(LogFile.DEBUG),LogFile.levelStringToValue("Debug"));
        assertEquals(Integer.valueOf(LogFile.DEBUG2),LogFile.levelStringToValue("Debug2"));
        assertEquals(Integer.valueOf(LogFile.DEBUG3),LogFile.levelStringToValue("Debug3"));
        assertEquals(Integer.valueOf(LogFile.DEBUG4),LogFile.levelStringToValue("Debug4"));
        assertEquals(Integer.valueOf(LogFile.NO_MSGS),LogFile.levelStringToValue("No_Msgs"));
        assertEquals(Integer.valueOf(LogFile.ALL_MSGS),LogFile.levelStringToValue("All_Msgs"));
        // A numeric string is taken as that level value, while an unknown name such as "Loud"
        // gives null.
        assertEquals(Integer.valueOf(-1),LogFile.levelStringToValue("-1"));
        assertNull(LogFile.levelStringToValue("Loud"));
        assertEquals("Warning",LogFile.getLevelString(LogFile.WARNING));
        assertEquals("Debug3",LogFile.getLevelString(-1));
        // A higher value means a more severe level, so a log object's level works as a lower bound
        // for what it writes.
        assertTrue(LogFile.ERROR > LogFile.WARNING && LogFile.WARNING > LogFile.INFO &&
                   LogFile.INFO > LogFile.DEBUG && LogFile.DEBUG > LogFile.DEBUG2 &&
                   LogFile.DEBUG2 > LogFile.DEBUG3 && LogFile.DEBUG3 > LogFile.DEBUG4);

        //"do nothing" log object:
        final LogFile quietObj = new LogFile(null,999,999);
        assertFalse(quietObj.error("not shown"));

        final File logFileObj = new File(tempDir,"log/Test.log");
        // At file level INFO, debug and level -1 messages are dropped and return false, while
        // warning and info are written and return true; the "log" subdirectory does not exist
        // beforehand.
        final LogFile logObj = new LogFile(logFileObj.getPath(),LogFile.INFO,LogFile.NO_MSGS);
        assertFalse(logObj.debug("debug msg"));
        assertTrue(logObj.warning("warning msg"));
        assertTrue(logObj.info("info msg"));
        assertFalse(logObj.println(-1,"level -1 msg"));
        final List lines = Files.readAllLines(logFileObj.toPath());
        assertEquals(2,lines.size());
        // Only the endings are compared: each line ends with the level name, a colon, two spaces
        // and the message; the prefix before it is not checked.
        assertTrue(((String)lines.get(0)).endsWith(" Warning:  warning msg"));
        assertTrue(((String)lines.get(1)).endsWith(" Info:  info msg"));
        assertTrue(LogFile.getGlobalLogObj() != null);
    }

    @Test
    public void fifoHashtableKeepsOrder()
    {
        final FifoHashtable table = new FifoHashtable();
        table.put("c","3");
        table.put("a","1");
        table.put("b","2");
        // Putting an existing key replaces its value in place, so "a" stays second.
        table.put("a","one");             //replaced in place
        assertEquals(Arrays.asList("c","a","b"),table.getKeysVector());
        assertEquals(Arrays.asList("3","one","2"),table.getValuesVector());
        assertEquals(Arrays.asList("c","a","b"),Collections.list(table.keys()));
        assertEquals(Arrays.asList("3","one","2"),Collections.list(table.elements()));
        assertEquals(Arrays.asList("c","a","b"),Arrays.asList(table.keySet().toArray()));
        // elementAt takes a position and returns that value; indexOf takes a value and returns its
        // position, or -1 when absent.
        assertEquals("2",table.elementAt(2));
        assertEquals(1,table.indexOf("one"));
        assertEquals(-1,table.indexOf("zzz"));
        // Removing the first key moves the others forward and keeps their order.
        table.remove("c");
        assertEquals(Arrays.asList("one","2"),Arrays.asList(table.values().toArray()));
        table.clear();
        assertEquals(0,table.getKeysVector().size());

        //sorted by value:
        table.putSortByValue("k5",Integer.valueOf(5),true);
        table.putSortByValue("k1",Integer.valueOf(1),true);
        table.putSortByValue("k3",Integer.valueOf(3),true);
        // The sorted put orders by value, smallest first here, so re-putting k1 with 9 moves it
        // from the front to the end: 3, 5, 9.
        table.putSortByValue("k1",Integer.valueOf(9),true);   //replaces and moves
        assertEquals(Arrays.asList("k3","k5","k1"),table.getKeysVector());

        //sorted by key with a list comparator:
        final FifoHashtable table2 = new FifoHashtable();
        // The comparator orders keys by their position in this array; "Other", not in the array,
        // goes after all listed keys.
        final ListComparator compObj = new ListComparator(
                                    new String[] {"Shape","ShakeMap","Graticule"});
        table2.putSort("Graticule","g",true,compObj);
        table2.putSort("Other","o",true,compObj);
        table2.putSort("Shape","s",true,compObj);
        table2.putSort("ShakeMap","m",true,compObj);
        assertEquals(Arrays.asList("Shape","ShakeMap","Graticule","Other"),
                                                         table2.getKeysVector());
    }
}
