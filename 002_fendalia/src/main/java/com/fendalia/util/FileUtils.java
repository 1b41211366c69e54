/*
 * Gathers static helpers for finding, opening, naming and deleting files. The lookup chain runs
 * fileMultiOpenInputURL, then fileMultiOpenInputStream, then appResourceOpen: a name is tried as
 * an existing file, then as a class-path resource (after stripping leading "./"), then as a URL
 * string, and each step turns failure into null instead of an exception. The other methods work on
 * their own, except the extension and wildcard helpers, which share the private getExtDotPos and
 * wildcardToPattern. No state is kept beyond the day-length constant.
 */
package com.fendalia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Static file helpers.  The "multi-open" methods look for a name first as a
 * file (relative to the working directory), then as a class-path resource,
 * then as a URL.
 */
public class FileUtils
{
    /** Number of milliseconds in a day. */
    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Private constructor (static methods only).
     */
    private FileUtils()
    {
    }

    /**
     * Opens a text file, as a file or else as a class-path resource.
     * @param nameStr the name of the file.
     * @return a reader for the file, or null if it was not found.
     */
    public static BufferedReader appResourceOpen(String nameStr)
    {
        // Returns null when the name cannot be found or opened; the InputStreamReader uses the
        // platform default charset.
        final InputStream stmObj = fileMultiOpenInputStream(nameStr);
        return (stmObj != null) ? new BufferedReader(new InputStreamReader(stmObj)) : null;
    }

    /**
     * Returns a URL for the given name, found as a file, as a class-path
     * resource or as a URL string.
     * @param nameStr the name of the file (or a URL string).
     * @return the URL, or null if the name was not found.
     */
    public static URL fileMultiOpenInputURL(String nameStr)
    {
        try
        {
            // An existing local file takes priority over a class-path resource or a URL of the
            // same name.
            final File fileObj = new File(nameStr);
            if(fileObj.exists())
                return fileObj.toURI().toURL();
            final URL urlObj;
            // The class loader looks up resource names without a leading "./", so it is stripped
            // first; for example, "./conf/app.cfg" is looked up as "conf/app.cfg".
            if((urlObj=FileUtils.class.getClassLoader().getResource(
                                            removeLeadingDotDir(nameStr))) != null)
            {
                return urlObj;
            }
            // The last resort: a string with no known protocol throws MalformedURLException, which
            // means not found and returns null.
            return new URL(nameStr);
        }
        catch(MalformedURLException ex)
        {  //not a file, resource or URL
            return null;
        }
    }

    /**
     * Opens an input stream for the given name, found as a file, as a
     * class-path resource or as a URL string.
     * @param nameStr the name of the file (or a URL string).
     * @return the input stream, or null if the name was not found or could
     * not be opened.
     */
    public static InputStream fileMultiOpenInputStream(String nameStr)
    {
        final URL urlObj;
        if((urlObj=fileMultiOpenInputURL(nameStr)) == null)
            return null;
        try
        {
            // openStream() can still fail, for example on a URL that points to no existing
            // resource; that is also reported as null.
            return urlObj.openStream();
        }
        catch(IOException ex)
        {
            return null;
        }
    }

    /**
     * Returns a URL for a URL string or a file path.
     * @param str the URL string or file path.
     * @return the URL.
     * @throws MalformedURLException if no URL can be made.
     */
    public static URL getURL(String str) throws MalformedURLException
    {
        // A URL string is tried first; for example, "data/x.zip" has no protocol, so it throws
        // MalformedURLException and becomes a file URL for the working-directory path.
        try
        {
            return new URL(str);
        }
        catch(MalformedURLException ex)
        {  //not a URL string; use as file path
            return new File(str).toURI().toURL();
        }
    }

    /**
     * Joins a directory name and a file name.
     * @param dirStr the directory name (null or empty for none).
     * @param nameStr the file name.
     * @return the joined path name (the file name alone if the directory is
     * empty or the file name is absolute).
     */
    public static String buildPathName(String dirStr, String nameStr)
    {
        // For example, dir "out" and name "a.txt" give "out/a.txt"; dir "out/" also gives
        // "out/a.txt" with no doubled slash; and an absolute name such as "/tmp/a.txt" is returned
        // unchanged.
        if(dirStr == null || dirStr.length() <= 0 || new File(nameStr).isAbsolute())
            return nameStr;
        if(dirStr.endsWith("/") || dirStr.endsWith(File.separator))
            return dirStr + nameStr;
        return dirStr + "/" + nameStr;
    }

    /**
     * Closes the given stream, ignoring errors.
     * @param stmObj the stream (may be null).
     */
    public static void closeStream(InputStream stmObj)
    {
        if(stmObj != null)
        {
            // Any close error is swallowed, so this suits cleanup code that must not throw.
            try { stmObj.close(); }
            catch(IOException ex) {}
        }
    }

    /**
     * Closes the given stream, ignoring errors.
     * @param stmObj the stream (may be null).
     */
    public static void closeStream(OutputStream stmObj)
    {
        if(stmObj != null)
        {
            try { stmObj.close(); }
            catch(IOException ex) {}
        }
    }

    /**
     * Copies all data from the input stream to the output stream.
     * @param inStm the input stream.
     * @param outStm the output stream.
     * @throws IOException if an I/O error occurs.
     */
    public static void transferStream(InputStream inStm, OutputStream outStm)
                                                                  throws IOException
    {
        // Copies until read returns -1; neither stream is closed here, so the caller still owns
        // both.
        final byte [] buff = new byte[8192];
        int len;
        while((len=inStm.read(buff)) >= 0)
            outStm.write(buff,0,len);
        outStm.flush();
    }

    /**
     * Returns a File in the given directory with the given name, or with a
     * number added to the name ("name_1.ext", "name_2.ext", ...) if a file
     * with the name already exists.
     * @param nameStr the file name.
     * @param dirObj the directory (null for the working directory).
     * @param createFlag true to create the (empty) file, reserving the name.
     * @return the File object.
     */
    public static File createUnusedFileNameObj(String nameStr, File dirObj,
                                                                 boolean createFlag)
    {
        return createUnusedFileNameObj(nameStr,dirObj,createFlag,true);
    }

    /**
     * Returns a File in the given directory with the given name, or with a
     * number added to the name if a file with the name already exists.
     * @param nameStr the file name.
     * @param dirObj the directory (null for the working directory).
     * @param createFlag true to create the (empty) file, reserving the name.
     * @param beforeExtFlag true to put the number before the extension
     * ("name_1.ext"); false to put it at the end ("name.ext_1").
     * @return the File object.
     */
    public static File createUnusedFileNameObj(String nameStr, File dirObj,
                                          boolean createFlag, boolean beforeExtFlag)
    {
        // pos must be greater than zero, so a name that starts with its only dot, such as ".cfg",
        // is numbered as a whole: ".cfg_1".
        final int pos = nameStr.lastIndexOf('.');
        final String baseStr, extStr;
        if(beforeExtFlag && pos > 0)
        {
            baseStr = nameStr.substring(0,pos);
            extStr = nameStr.substring(pos);
        }
        else
        {
            baseStr = nameStr;
            extStr = "";
        }
        File fileObj = new File(dirObj,nameStr);
        int num = 0;
        // For example, if "report.txt" and "report_1.txt" both exist, the loop returns
        // "report_2.txt"; with beforeExtFlag false the candidates are "report.txt_1",
        // "report.txt_2", and so on.
        while(true)
        {
            if(!fileObj.exists())
            {
                if(!createFlag)
                    return fileObj;
                try
                {
                    // createNewFile() returns false when the file appeared after the exists()
                    // check; the loop then moves on to the next number, so the returned name is
                    // reserved for this caller.
                    if(fileObj.createNewFile())
                        return fileObj;
                }
                catch(IOException ex)
                {  //unable to create file; return name
                    // On a creation error the free name is returned without the file, so with
                    // createFlag set the file may still not exist.
                    return fileObj;
                }
            }
            fileObj = new File(dirObj,baseStr + "_" + (++num) + extStr);
        }
    }

    /**
     * Deletes a file, or a directory and everything in it.
     * @param fileObj the file or directory.
     * @return true if everything was deleted; false if not.
     */
    public static boolean deleteFiles(File fileObj)
    {
        boolean retFlag = true;
        final File [] filesArr;
        // listFiles() returns null on an I/O error; the directory delete below is still tried, and
        // it fails if the directory is not empty.
        if(fileObj.isDirectory() && (filesArr=fileObj.listFiles()) != null)
        {
            for(int i=0; i<filesArr.length; ++i)
            {
                // Children are deleted before their directory, since a non-empty directory cannot
                // be deleted; one failure clears the result but the remaining files are still
                // tried.
                if(!deleteFiles(filesArr[i]))
                    retFlag = false;
            }
        }
        // A delete that fails because the file is already gone still counts as success.
        if(!fileObj.delete() && fileObj.exists())
            retFlag = false;
        return retFlag;
    }

    /**
     * Deletes the files in the given directory whose names match the given
     * wildcard string ('*' and '?') and that were last modified more than
     * the given number of days ago.
     * @param dirObj the directory.
     * @param maxAgeDays the maximum age in days.
     * @param wildcardStr the wildcard string, or null for all files.
     */
    public static void deleteOldFiles(File dirObj, int maxAgeDays, String wildcardStr)
    {
        final File [] filesArr;
        // Returns at once when dirObj is not a readable directory, because listFiles() then gives
        // null.
        if((filesArr=dirObj.listFiles()) == null)
            return;
        final Pattern patternObj = (wildcardStr != null) ?
                                             wildcardToPattern(wildcardStr) : null;
        // maxAgeDays is widened to long before the multiply, so a large day count cannot overflow
        // int; for example, 7 days gives a cutoff 604800000 ms before now.
        final long cutoffTimeMs = System.currentTimeMillis() - maxAgeDays * MS_PER_DAY;
        for(int i=0; i<filesArr.length; ++i)
        {
            // Only plain files are checked, and subdirectories are neither deleted nor searched;
            // the wildcard must match the whole name, and failed deletions are ignored.
            if(filesArr[i].isFile() && filesArr[i].lastModified() < cutoffTimeMs &&
                (patternObj == null || patternObj.matcher(filesArr[i].getName()).matches()))
            {
                filesArr[i].delete();
            }
        }
    }

    /**
     * Returns the extension of the given file name (after the last dot of
     * the name part, without the dot).
     * @param nameStr the file name.
     * @return the extension, or an empty string if none.
     */
    public static String getFileExtension(String nameStr)
    {
        final int pos = getExtDotPos(nameStr);
        return (pos >= 0) ? nameStr.substring(pos+1) : "";
    }

    /**
     * Returns the given file name without its extension (and the dot).
     * @param nameStr the file name.
     * @return the name without the extension.
     */
    public static String getFileNameWithoutExtension(String nameStr)
    {
        final int pos = getExtDotPos(nameStr);
        return (pos >= 0) ? nameStr.substring(0,pos) : nameStr;
    }

    /**
     * Removes a leading "./" or ".\" from the given path.
     * @param pathStr the path.
     * @return the path without a leading "./" or ".\".
     */
    public static String removeLeadingDotDir(String pathStr)
    {
        // Repeats, so "././a.txt" becomes "a.txt".
        while(pathStr.startsWith("./") || pathStr.startsWith(".\\"))
            pathStr = pathStr.substring(2);
        return pathStr;
    }

    /**
     * Returns the position of the dot before the extension of a file name.
     * @param nameStr the file name (may include a path).
     * @return the position of the dot, or -1 if there is no extension.
     */
    private static int getExtDotPos(String nameStr)
    {
        final int pos = nameStr.lastIndexOf('.');
        // The dot counts only after the last '/' or '\\'. For example, "dir.v2/file" gives -1 (no
        // extension), while "a/b.txt" gives 3; ".bashrc" gives 0, so its extension is "bashrc" and
        // its base name is empty.
        final int sepPos = Math.max(nameStr.lastIndexOf('/'),nameStr.lastIndexOf('\\'));
        return (pos > sepPos) ? pos : -1;
    }

    /**
     * Converts a wildcard string ('*' and '?') to a regular-expression
     * pattern.
     * @param wildcardStr the wildcard string.
     * @return the pattern.
     */
    private static Pattern wildcardToPattern(String wildcardStr)
    {
        final StringBuffer buff = new StringBuffer();
        final int len = wildcardStr.length();
        char ch;
        for(int i=0; i<len; ++i)
        {
            // '*' becomes ".*" and '?' becomes "."; every other character is quoted, so "*.log"
            // matches "app.log" but not "appXlog", and matching is case-sensitive.
            if((ch=wildcardStr.charAt(i)) == '*')
                buff.append(".*");
            else if(ch == '?')
                buff.append('.');
            else
                buff.append(Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(buff.toString());
    }
}
