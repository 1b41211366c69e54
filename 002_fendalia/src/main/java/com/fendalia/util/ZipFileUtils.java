/*
 * Reads zip archives that the caller opens with openZipFile, can check with getSingleDirInZip
 * whether all entries share one top-level folder, and extracts them with either unzipZipFile form.
 * Both forms run the same private loop, which places each entry under the output directory,
 * optionally puts a prefix on file names, and refuses any entry whose canonical path leads outside
 * that directory. The caller owns the ZipFile and must close it after the last call, because
 * nothing here closes it.
 */
package com.fendalia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class ZipFileUtils contains static helpers for zip files.
 */
public class ZipFileUtils
{
    private ZipFileUtils()
    {
    }

    /**
     * Returns true if the name ends with ".zip" (any case).
     * @param nameStr the file name.
     * @return true if the name ends with ".zip".
     */
    public static boolean hasZipExtension(String nameStr)
    {
        // A null name gives false rather than an exception, and "DATA.ZIP" and "a.Zip" both give
        // true.
        return nameStr != null && nameStr.toLowerCase().endsWith(".zip");
    }

    /**
     * Opens the zip file.
     * @param fileObj the file.
     * @return the opened ZipFile (to be closed by the caller).
     * @throws IOException if the file cannot be opened as a zip file.
     */
    public static ZipFile openZipFile(File fileObj) throws IOException
    {
        return new ZipFile(fileObj);
    }

    /**
     * Returns the name of the single top-level directory holding all the
     * entries of the zip file.
     * @param zipFileObj the zip file.
     * @return the directory name, or null if the entries are not all under
     * one top-level directory.
     */
    public static String getSingleDirInZip(ZipFile zipFileObj)
    {
        // Holds the top-level name from the first entry, and every later entry must have the same
        // one. For entries "data/" and "data/a.shp" the result is "data". Adding "other/b.dbf"
        // gives null, and an archive with no entries also gives null.
        String dirStr = null;
        final Enumeration e = zipFileObj.entries();
        while(e.hasMoreElements())
        {
            final String nameStr = ((ZipEntry)e.nextElement()).getName();
            final int pos = nameStr.indexOf('/');
            // A negative position means the name has no '/', as in "a.shp", and zero means it
            // starts with '/'. Either way the entry is not inside a top-level directory.
            if(pos <= 0)
                return null;        //entry at top level
            final String topStr = nameStr.substring(0,pos);
            if(dirStr == null)
                dirStr = topStr;
            else if(!dirStr.equals(topStr))
                return null;        //second top-level directory
        }
        return dirStr;
    }

    /**
     * Extracts every entry of the zip file into the output directory,
     * keeping the entry paths.
     * @param zipFileObj the zip file.
     * @param outDirObj the output directory (created if needed).
     * @param overwriteFlag true to overwrite existing files; false to keep
     * existing files.
     * @throws IOException if an entry cannot be extracted, or an entry
     * points outside the output directory.
     */
    public static void unzipZipFile(ZipFile zipFileObj, File outDirObj,
                                    boolean overwriteFlag) throws IOException
    {
        unzipEntries(zipFileObj,outDirObj,"",overwriteFlag);
    }

    /**
     * Extracts every entry of the zip file into the output directory,
     * with the prefix put before the file name of each entry (for example
     * prefix "ev1_" and entry "mi.shp" give "ev1_mi.shp").  Existing files
     * are overwritten.
     * @param zipFileObj the zip file.
     * @param outDirObj the output directory (created if needed).
     * @param prefixStr the file-name prefix (null for none).
     * @throws IOException if an entry cannot be extracted, or an entry
     * points outside the output directory.
     */
    public static void unzipZipFile(ZipFile zipFileObj, File outDirObj,
                                    String prefixStr) throws IOException
    {
        unzipEntries(zipFileObj,outDirObj,
                               (prefixStr != null) ? prefixStr : "",true);
    }

    private static void unzipEntries(ZipFile zipFileObj, File outDirObj,
                   String prefixStr, boolean overwriteFlag) throws IOException
    {
        // The trailing separator makes the later prefix test exact: with output "/out", the path
        // "/out2/x" does not start with "/out/" and is rejected.
        final String outDirPathStr = outDirObj.getCanonicalPath() + File.separator;
        final Enumeration e = zipFileObj.entries();
        while(e.hasMoreElements())
        {
            final ZipEntry entryObj = (ZipEntry)e.nextElement();
            String nameStr = entryObj.getName();
            if(!entryObj.isDirectory() && prefixStr.length() > 0)
            {   //put the prefix before the file-name part
                // Adding one keeps the slash in the directory part and turns a name with no slash
                // (-1) into position 0. For example, "sub/mi.shp" with "ev1_" gives position 4 and
                // "sub/ev1_mi.shp".
                final int pos = nameStr.lastIndexOf('/') + 1;
                nameStr = nameStr.substring(0,pos) + prefixStr +
                                                   nameStr.substring(pos);
            }
            final File fileObj = new File(outDirObj,nameStr);
            // Canonical paths resolve ".." and links, so an entry such as "../x" fails here. The
            // equality test admits an entry that resolves to the output directory itself, such as
            // "./".
            if(!fileObj.getCanonicalPath().startsWith(outDirPathStr) &&
                   !fileObj.getCanonicalFile().equals(outDirObj.getCanonicalFile()))
            {   //entry path leads outside the output directory
                throw new IOException("Zip entry outside of output directory:  " +
                                                       entryObj.getName());
            }
            if(entryObj.isDirectory())
            {
                fileObj.mkdirs();
                continue;
            }
            // With overwriting off, an existing file is left as it is and its entry is never read.
            if(fileObj.exists() && !overwriteFlag)
                continue;
            // Creating the parent covers archives that list a file without a separate entry for
            // its directory, and it also creates the output directory itself when needed.
            final File parentObj = fileObj.getParentFile();
            if(parentObj != null)
                parentObj.mkdirs();
            final InputStream inStm = zipFileObj.getInputStream(entryObj);
            try
            {
                // REPLACE_EXISTING is needed because Files.copy otherwise throws when the target
                // exists, which is the case whenever overwriting is on and the file is already
                // there.
                Files.copy(inStm,fileObj.toPath(),
                                      StandardCopyOption.REPLACE_EXISTING);
            }
            finally
            {
                inStm.close();
            }
        }
    }
}
