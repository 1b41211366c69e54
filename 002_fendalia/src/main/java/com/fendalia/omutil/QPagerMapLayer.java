package com.fendalia.omutil;

import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Class QPagerMapLayer provides an OpenMap Layer object that reads
 * data from a Poly-type map file.<br>
 * The following parameters are supported:
 * <pre>
 *     ##The filename of a map data file:
 *     #linesFile: path/mapdata.lines
 * </pre>
 */
public class QPagerMapLayer extends IstiGraphicsLayer
                                        implements IstiLayerInformation
{
  private static final String LINES_FILE_PNAME = "linesFile";   //props name
  private String linesFileName = "";          //name of map-data file for poly
      //errorString contains message if error occurred while loading map data:
  private String errorString=null;

  public void setProperties(String prefixStr,Properties propsObj)
  {
    // Applied to propsObj before the base class or this method reads the filename entry.
    IstiModLayerSupport.fixFNamePropBackslashes(LINES_FILE_PNAME,prefixStr,
                                                                     propsObj);
    super.setProperties(prefixStr,propsObj);
    prefixStr = PropUtils.getScopedPropertyPrefix(prefixStr);
    // A missing entry gives "(none)". That is non-empty, so reloadData tries to open it instead of
    // reporting that no filename was given.
    linesFileName = propsObj.getProperty(prefixStr + LINES_FILE_PNAME,
                                                                    "(none)");
  }

  public Properties getProperties(Properties propsObj)
  {
    propsObj = super.getProperties(propsObj);
    // Uses the same scoped prefix as setProperties, so the written key, e.g. "roads.linesFile",
    // reads back.
    final String prefixStr = PropUtils.getScopedPropertyPrefix(this);
    propsObj.put(prefixStr + LINES_FILE_PNAME, linesFileName);
    return propsObj;
  }

  public Properties getPropertyInfo(Properties propsObj)
  {
    propsObj = super.getPropertyInfo(propsObj);
    // The key is unprefixed to match OMPropertyInspector.getInfoKey, which strips the prefix
    // before lookup.
    propsObj.put(LINES_FILE_PNAME,"URL of file containing map information.");
    return propsObj;
  }

  /**
   * Causes the data for this layer to be reloaded.
   */
  public void reloadData()
  {
    // The first line must start with '$'. Each '$' line opens a polyline whose following lines
    // hold longitude and latitude separated by a comma, space or tab. Blank and comment-only lines
    // are skipped. Graphics already added stay, and nothing here clears an earlier error string.
    if(linesFileName!=null && linesFileName.length()>0)
    {
      BufferedReader rdrObj;
      if((rdrObj=FileUtils.appResourceOpen(linesFileName)) != null)
      {      //file is open OK
        int lineCount = 0;    //line counter for file
            //create vectors for polyline coordinates:
        final Vector lonVec = new Vector();
        final Vector latVec = new Vector();
        try
        {                    //read first string in file
          // An empty file, or a first line that is blank after trimming, throws here or at charAt
          // and ends in the generic processing error below.
          String lineStr = rdrObj.readLine();
          ++lineCount;
          lineStr = trimDataLine(lineStr);    //trim white-space and comment
          if(lineStr.charAt(0) == '$')
          {              //first string begins with '$'
            polylineLoop:
            while(lineStr != null)
            {        //for each polyline in file
              if(lineStr.length() > 0)
              {      //one or more bytes in string
                lonVec.clear();   //clear coordinate vectors
                latVec.clear();
                // Ends either on the next '$' line, which stays in lineStr and drives the next
                // outer pass, or at end of file. At end of file lineStr is null, which ends the
                // outer loop.
                while((lineStr=rdrObj.readLine()) != null)
                {    //for each polyline record
                  ++lineCount;
                  lineStr = trimDataLine(lineStr);   //trim white-space and comment
                  final int len;
                  if((len=lineStr.length())<=0)      //if all comment then blank line
                    continue;           //blank line; keep skipping
                  if(lineStr.charAt(0) == '$')    //new polyline record
                    break;           //exit polyline record read loop
                  Float lonObj;
                  Float latObj;
                  int p;
                  // A comma is tried first, then a space, then a tab; a delimiter at index 0
                  // counts as missing. E.g. "-118.2, 34.0" splits at the comma, and strToFloat
                  // trims " 34.0".
                  if((p=lineStr.indexOf(',')) < 1 &&
                                        (p=lineStr.indexOf(' ')) < 1)
                    p = lineStr.indexOf('\t');   //point to split char if any
                  if(p < 1 || p >= len-1 ||       //delimiter missing or at end
                                 (lonObj=strToFloat(lineStr.substring(0,p))) ==
                                          null ||    //longitude token bad
                                 (latObj=strToFloat(lineStr.substring(p+1))) ==
                                          null)    //latitude token bad
                  {      //blank or invalid record found
                    // One bad record stops the whole file. The polyline being read is dropped;
                    // earlier ones remain.
                    setErrorString("Bad polyline data at line "+lineCount+
                                      " in map-data file \""+linesFileName+"\"");
                    break polylineLoop;        //exit polyline-data loop
                  }
                  lonVec.add(lonObj);     //add longitude and latitude values
                  latVec.add(latObj);     //to polyline coordinate vectors
                }
                // The file gives longitude first, but OMPoly gets latitude first, so "-118.2,34.0"
                // becomes [34.0, -118.2]. A single point still makes a polyline.
                if(latVec.size()>0)
                { //polyline data found; create polyline
                 //create flat array of ordered latitude/longitude pairs:
                  final OMPoly polyObj = new OMPoly(
                            vecsToFloatArr(latVec,lonVec), 0, 1);
              //line connecting the dots
                  addGraphic(polyObj);
                }
              }
              else          //0 bytes in string
                lineStr = rdrObj.readLine();    //read next header record
            }
          }
          else
          {        //first string does not begin with '$'
            setErrorString("Polyline data does not begin with '$' at line "+
                                  lineCount+" in map-data file \""+
                                    linesFileName+"\"");
          }
        }
        catch(IOException ex)
        {      //IO error occurred while reading file
          setErrorString("Error reading map-data file \"" + linesFileName +
                                                        "\":  " + ex);
        }
        catch(Exception ex)
        {      //other error occurred while processing file
          setErrorString("Error processing map-data file \""+linesFileName+
                                                "\":  "+ex);
        }
        // Runs after normal completion and after either caught error; a failure to close is
        // ignored.
        try
        {
          rdrObj.close();   //close map-data file
        }
        catch(IOException ex) {}
      }
      else
      {  //unable to open map-data file
        setErrorString("Unable to open map-data file \"" + linesFileName +
                                                              "\"");
      }
    }
    else
    {  //filename not supplied; set error message
      setErrorString("No filename in \"QPagerMapLayer.loadMapData()\"");
    }
  }
  
  /**
   * Trims the given data-line string of leading and trailing white-space
   * and removes any trailing '#' or ';' comment.
   * @param lineStr the input line string to be trimmed.
   * @return The trimmed line.
   */
  private String trimDataLine(String lineStr)
  {
    lineStr = lineStr.trim();      //trim white-space
    int p;
    // '#' is searched first, and ';' only when there is no '#'. E.g. "10,20 ; note" becomes
    // "10,20". lineStr must not be null.
    if((p=lineStr.indexOf('#')) >= 0 ||
        (p=lineStr.indexOf(';')) >= 0)    //search for comment
      lineStr = lineStr.substring(0,p).trim();   //strip comment
    return lineStr;
  }

  /**
   * Converts a string to a Float object.
   * @param str the input string to be converted.
   * @return A new Float object, or null if the input string did not
   * contain a valid floating-point value.
   */
  private Float strToFloat(String str)
  {
    try
    {
      return new Float(str.trim());
    }
    catch(Exception ex)
    {  //error converting string
      return null;
    }
  }

  /**
   * Converts a vector pair to a flat array of ordered value pairs,
   * as used by 'OMPoly'.
   * @param vec1 Vector containing the first value elements (latitude).
   * @param vec2 Vector containing the second value elements (longitude).
   * @return An array of floats containing ordered latitude/longitude
   * pairs.
   */
  private float[] vecsToFloatArr(Vector vec1,Vector vec2)
  {
    final float[] retArr;
    int vecSize,c,idx=0;
    // The array is sized from the longer vector, so callers must pass vectors of equal size, since
    // elementAt past the shorter one throws. Non-Float elements become 0. E.g. lat [34, 35] and
    // lon [-118, -117] give [34, -118, 35, -117].
    if((vecSize=vec1.size()) < vec2.size())
      vecSize = vec2.size();
    retArr = new float[vecSize*2];
    for(c=0; c<vecSize; ++c)
    {
      Object obj;
      retArr[idx++] = ((obj=vec1.elementAt(c)) instanceof Float) ?
                           ((Float)obj).floatValue() : (float)0.0;
      retArr[idx++] = ((obj=vec2.elementAt(c)) instanceof Float) ?
                           ((Float)obj).floatValue() : (float)0.0;
    }
    return retArr;
  }

  /**
   * Clears the error-string text.
   * @return A string containing the contents of the previous error-string.
   */
  public String clearErrorString()
  {
    final String str;
    // Fires no status event, so an OMPropertyInspector label keeps showing the old error until
    // status 8350 or 8359 arrives.
    str = errorString;
    errorString = null;
    return str;
  }

  /**
   * Returns the error-string text if there is an active error condition
   * for this object.  The string returned is the last string provided
   * to 'setErrorString()' unless 'clearErrorString()' has subsequently
   * been called to clear the error condition.
   * @return The active error string, or null if no error conditions are
   * active for this layer.
   */
  public String getErrorString()
  {
    return errorString;
  }

  /**
   * Sets the error-string text for this layer.
   * The error string is cleared by calling 'clearErrorString()'.
   * @param errorString the string to be set.
   */
  protected void setErrorString(String errorString)
  {
    this.errorString = errorString;
    // Status 8350 is fired only for a non-null error; OMPropertyInspector refreshes its error
    // label on it.
    if(errorString!=null)
      fireStatusUpdate(8350);
  }

}
