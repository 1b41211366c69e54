/*
 * Reads every visible regular file of a directory, in sorted order, as lines of
 * name,latitude,longitude, and keeps the places in memory for nearest-place queries. All loading
 * happens in the constructor. Each bad line or unreadable file is logged as a warning and skipped,
 * and only the first such message is kept for getErrorMessageString. getNearestPlaces then
 * measures every stored place against the given point through LocationDistance and returns the
 * closest ones.
 */
package com.fendalia.util.gis;

import com.fendalia.util.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Class LocationPlaces loads cartographic places (names with locations)
 * from the files in a directory.
 * <p>File format: every file in the directory is read as UTF-8 text with
 * one place a line, "name,latitude,longitude" (degrees); further
 * comma-separated fields are ignored; blank lines and lines starting with
 * '#' are skipped.
 */
public class LocationPlaces implements LocationPlacesInterface
{
    /**
     * Holds Place objects in file order, then line order, and only the constructor fills it.
     */
    private final Vector placesVec = new Vector();
    private String errorMessageString = null;

    /**
     * Loads the places from the files in the directory.
     * @param dirNameStr the name of the directory holding the place files.
     * @param logObj the log object to use.
     */
    public LocationPlaces(String dirNameStr, LogFile logObj)
    {
        final File dirObj = new File(dirNameStr);
        final File[] filesArr = dirObj.listFiles();
        // listFiles gives null when the path is not a readable directory, so the error is recorded
        // and no places are loaded.
        if(filesArr == null)
        {
            setErrorMessage(logObj,"Unable to find places directory \"" +
                                                          dirNameStr + "\"");
            return;
        }
        // Sorting fixes the load order. Because List.sort is stable, places at equal distance
        // always come back in the same order.
        Arrays.sort(filesArr);
        for(int i=0; i<filesArr.length; ++i)
        {
            if(filesArr[i].isFile() && !filesArr[i].isHidden())
                loadFile(filesArr[i],logObj);
        }
        logObj.debug("Loaded " + placesVec.size() + " places from \"" +
                                                          dirNameStr + "\"");
    }

    /**
     * Returns the error message from loading the places.
     * @return the message for the first error, or null if loading succeeded.
     */
    public String getErrorMessageString()
    {
        return errorMessageString;
    }

    /**
     * Returns the places nearest to the location, nearest first.
     * @param latVal the latitude of the location, in degrees.
     * @param lonVal the longitude of the location, in degrees.
     * @param maxCount the most places to return.
     * @return a list of LocationDistance objects (empty if there are no
     * places).
     */
    public List getNearestPlaces(double latVal, double lonVal, int maxCount)
    {
        final List<LocationDistance> listObj = new ArrayList<LocationDistance>();
        // Every place is measured on each call, so the cost grows with the total number of places,
        // not with maxCount.
        for(int i=0; i<placesVec.size(); ++i)
        {
            final Place placeObj = (Place)placesVec.get(i);
            listObj.add(new LocationDistance(placeObj.nameStr,
                               placeObj.latVal,placeObj.lonVal,latVal,lonVal));
        }
        listObj.sort(Comparator.comparingDouble(LocationDistance::getDistanceKm));
        // maxCount is capped at the number of places, so asking for 10 of 4 returns 4. It must not
        // be negative, since subList rejects a negative end. Copying detaches the result from the
        // full list.
        return new ArrayList(listObj.subList(0,Math.min(maxCount,listObj.size())));
    }

    /**
     * Loads the places of one file.
     * @param fileObj the file.
     * @param logObj the log object to use.
     */
    private void loadFile(File fileObj, LogFile logObj)
    {
        try
        {
            final BufferedReader rdrObj = new BufferedReader(new InputStreamReader(
                            new FileInputStream(fileObj),StandardCharsets.UTF_8));
            try
            {
                String lineStr;
                int lineNum = 0;
                while((lineStr=rdrObj.readLine()) != null)
                {
                    // Counted before blank and comment lines are skipped, so reported numbers
                    // match the line numbers in the file.
                    ++lineNum;
                    if((lineStr=lineStr.trim()).length() <= 0 ||
                                                      lineStr.startsWith("#"))
                    {
                        continue;
                    }
                    // The name is the text before the first comma, and fields after the third are
                    // ignored.
                    final String[] fieldsArr = lineStr.split(",");
                    try
                    {
                        if(fieldsArr.length < 3)
                            throw new NumberFormatException("missing fields");
                        placesVec.add(new Place(fieldsArr[0].trim(),
                                     Double.parseDouble(fieldsArr[1].trim()),
                                     Double.parseDouble(fieldsArr[2].trim())));
                    }
                    catch(NumberFormatException ex)
                    {
                        setErrorMessage(logObj,"Error in places file \"" +
                                     fileObj.getPath() + "\" line " + lineNum +
                                                         ":  \"" + lineStr + "\"");
                    }
                }
            }
            finally
            {
                // Closed in finally so that a read error still releases the file before the
                // IOException is recorded.
                rdrObj.close();
            }
        }
        catch(IOException ex)
        {
            setErrorMessage(logObj,"Error reading places file \"" +
                                           fileObj.getPath() + "\":  " + ex);
        }
    }

    /**
     * Logs the error message and keeps it if it is the first one.
     * @param logObj the log object to use.
     * @param msgStr the message.
     */
    private void setErrorMessage(LogFile logObj, String msgStr)
    {
        logObj.warning(msgStr);
        // Every message is logged but only the first is kept, so a later error never hides an
        // earlier one.
        if(errorMessageString == null)
            errorMessageString = msgStr;
    }


    /**
     * Class Place holds one place.
     */
    private static class Place
    {
        final String nameStr;
        final double latVal;
        final double lonVal;

        Place(String nameStr, double latVal, double lonVal)
        {
            this.nameStr = nameStr;
            this.latVal = latVal;
            this.lonVal = lonVal;
        }
    }
}
