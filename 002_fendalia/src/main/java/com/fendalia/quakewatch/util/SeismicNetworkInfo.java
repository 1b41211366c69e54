/*
 * Builds a static code-to-network table from a regions XML file and answers lookups against it.
 * The load first reads every Network element for codes and names, then every Region element for
 * the codes it lists, and merges both into one SeismicNetworkInfo per code. Until a load succeeds
 * the table is empty and every lookup returns null; each successful load replaces the whole table.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LogFile;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

/**
 * Class SeismicNetworkInfo holds the information about a seismic network
 * (a data source of events):  its code, its name and the names of the
 * regions it reports for.  The information is loaded from the network
 * regions file (the "regions.xml" file also read by the QDM library):
 * <pre>
 * &lt;QDMRegions&gt;
 *   &lt;Network Code="NC" Name="Northern California Seismic Network"/&gt;
 *   &lt;Region Name="NorthernCalifornia" Networks="NC,BK,US"&gt; ... &lt;/Region&gt;
 * &lt;/QDMRegions&gt;
 * </pre>
 * Each "Network" element defines a network; a code listed only in a
 * region's "Networks" attribute is a network named by its code.
 */
public class SeismicNetworkInfo
{
    /** Root element name of the network regions file. */
  public static final String ROOT_ELEMENT_NAME = "QDMRegions";

    /** Table of loaded networks, by upper-case code. */
  private static Hashtable networksTable = new Hashtable();

    /** Network code (upper case). */
  public final String networkCode;
    /** Network name. */
  public final String networkName;
    /** Names of the regions the network reports for (comma-separated). */
  public final String regionNamesStr;

  /**
   * Creates a network-information object.
   * @param networkCode the network code.
   * @param networkName the network name.
   * @param regionNamesStr the names of the regions the network reports
   * for (comma-separated, may be empty).
   */
  public SeismicNetworkInfo(String networkCode,String networkName,
                                                        String regionNamesStr)
  {
    this.networkCode = networkCode;
    this.networkName = networkName;
    this.regionNamesStr = regionNamesStr;
  }

  /**
   * Returns the network code and name.
   * @return The network code and name ("NC - Northern California ...").
   */
  public String toString()
  {
    // A network that has no name of its own carries its code as its name, so it prints as just
    // "BK" rather than "BK - BK".
    return networkName.equals(networkCode) ? networkCode :
                                              (networkCode + " - " + networkName);
  }

  /**
   * Returns the information for the given network.
   * @param netId the network code (case is ignored).
   * @return The network information, or null if the network is not in
   * the loaded network regions file.
   */
  public static SeismicNetworkInfo getNetworkInfo(String netId)
  {
    if(netId == null)
      return null;
    // The loader stores keys trimmed and upper-cased, so " nc " finds the "NC" entry.
    return (SeismicNetworkInfo)networksTable.get(netId.trim().toUpperCase());
  }

  /**
   * Loads the network regions file (replacing any networks loaded before).
   * @param fileName the name of the file (a file path or a class-path
   * resource).
   * @param logObj the log object to use.
   * @return null if successful; otherwise an error message.
   */
  public static String loadNetworkRegionsXmlFile(String fileName,LogFile logObj)
  {
    final IstiXmlUtils xmlUtilsObj = new IstiXmlUtils();
    // On a failed load the table is left unchanged, and the error text is both logged and
    // returned. logObj is used on every path, so it must not be null.
    if(!xmlUtilsObj.loadFile(fileName,ROOT_ELEMENT_NAME))
    {
      final String errStr = "Error loading network regions file:  " +
                                                    xmlUtilsObj.getErrorMessage();
      logObj.warning(errStr);
      return errStr;
    }
    try
    {
      // codesVec keeps each code once, in first-seen order, and decides which entries the final
      // table gets.
      final Hashtable namesTable = new Hashtable();     //code -> name
      final Hashtable regionsTable = new Hashtable();   //code -> region names
      final Vector codesVec = new Vector();
      Iterator iterObj = xmlUtilsObj.getRootElement().getChildren("Network").iterator();
      Element elemObj;
      String codeStr, nameStr;
      while(iterObj.hasNext())
      {
        elemObj = (Element)iterObj.next();
        // A missing or blank Code aborts the whole load through the catch below, which leaves the
        // earlier table in place.
        if((codeStr=elemObj.getAttributeValue("Code")) == null ||
                                  (codeStr=codeStr.trim().toUpperCase()).length() <= 0)
        {
          throw new Exception("\"Network\" element without \"Code\"");
        }
        nameStr = elemObj.getAttributeValue("Name");
        // A blank or missing Name falls back to the code; a code defined twice takes the later
        // Name.
        namesTable.put(codeStr,(nameStr != null && nameStr.trim().length() > 0) ?
                                                          nameStr.trim() : codeStr);
        if(!codesVec.contains(codeStr))
          codesVec.add(codeStr);
      }
      iterObj = xmlUtilsObj.getRootElement().getChildren("Region").iterator();
      String[] codesArr;
      while(iterObj.hasNext())
      {
        elemObj = (Element)iterObj.next();
        if((nameStr=elemObj.getAttributeValue("Networks")) == null)
          continue;
        codesArr = nameStr.split(",");
        for(int i=0; i<codesArr.length; ++i)
        {
          // Entries are trimmed and empty ones skipped, so "NC, BK,,US" yields NC, BK and US. A
          // code seen only here is still added and is later named by its code.
          if((codeStr=codesArr[i].trim().toUpperCase()).length() <= 0)
            continue;
          if(!codesVec.contains(codeStr))
            codesVec.add(codeStr);
          final String regNameStr = elemObj.getAttributeValue("Name","").trim();
          final String oldStr = (String)regionsTable.get(codeStr);
          // Region names for a code accumulate in order, so NC listed by region A and then region
          // B ends with "A,B".
          regionsTable.put(codeStr,(oldStr == null || oldStr.length() <= 0) ?
                                               regNameStr : (oldStr + "," + regNameStr));
        }
      }
      final Hashtable newTable = new Hashtable();
      for(int i=0; i<codesVec.size(); ++i)
      {
        codeStr = (String)codesVec.get(i);
        nameStr = (String)namesTable.get(codeStr);
        final String regStr = (String)regionsTable.get(codeStr);
        newTable.put(codeStr,new SeismicNetworkInfo(codeStr,
                               (nameStr != null) ? nameStr : codeStr,
                               (regStr != null) ? regStr : ""));
      }
      // The new table is filled completely before it replaces the old one; the old table is never
      // cleared in place.
      networksTable = newTable;
      logObj.debug("Loaded " + newTable.size() + " networks from \"" + fileName + "\"");
      return null;
    }
    catch(Exception ex)
    {
      // Any exception in either pass, including the missing-Code one, ends here and returns a
      // message naming the file.
      final String errStr = "Error in network regions file \"" + fileName + "\":  " +
                                                                     ex.getMessage();
      logObj.warning(errStr);
      return errStr;
    }
  }
}
