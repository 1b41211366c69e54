/*
 * Wraps one JFileChooser as an open-file dialog whose selection is set and read as path strings
 * instead of File objects. Instances come only from createFileChooser, which may fix the preferred
 * size. Callers then set the directory, title and filters, may preselect a path with
 * setCurrentSelection, call showDialog, and read the result with getCurrentSelection. The filter
 * methods pass straight through to the wrapped chooser.
 */
package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser for opening a file, with the selected file handled as a
 * path string.
 */
public class IstiFileChooser
{
    /**
     * The single chooser behind every method; its directory, filters and selection persist between
     * showDialog calls, so a reused instance reopens with the same state.
     */
    private final JFileChooser fileChooserObj = new JFileChooser();

    /**
     * Creates a file chooser.
     * @param width the initial width of the chooser, in pixels (0 for
     * the default size).
     * @param height the initial height of the chooser, in pixels (0 for
     * the default size).
     */
    private IstiFileChooser(int width, int height)
    {
        // Both sizes must be positive: createFileChooser(600,0) keeps the look-and-feel default
        // size rather than producing a zero-height chooser.
        if(width > 0 && height > 0)
            fileChooserObj.setPreferredSize(new Dimension(width,height));
    }

    /**
     * Creates a file chooser.
     * @param width the initial width of the chooser, in pixels (0 for
     * the default size).
     * @param height the initial height of the chooser, in pixels (0 for
     * the default size).
     * @return the file chooser.
     */
    public static IstiFileChooser createFileChooser(int width, int height)
    {
        return new IstiFileChooser(width,height);
    }

    /**
     * Sets the directory shown by the chooser.
     * @param dirObj the directory (null for the user's default directory).
     */
    public void setCurrentDirectory(File dirObj)
    {
        fileChooserObj.setCurrentDirectory(dirObj);
    }

    /**
     * Sets the title of the chooser dialog.
     * @param titleStr the title.
     */
    public void setDialogTitle(String titleStr)
    {
        fileChooserObj.setDialogTitle(titleStr);
    }

    /**
     * Adds a file filter to the list of choosable filters.
     * @param filterObj the filter.
     */
    public void addChoosableFileFilter(FileFilter filterObj)
    {
        fileChooserObj.addChoosableFileFilter(filterObj);
    }

    /**
     * Returns the choosable file filters.
     * @return the file filters.
     */
    public FileFilter[] getChoosableFileFilters()
    {
        return fileChooserObj.getChoosableFileFilters();
    }

    /**
     * Returns the filter that accepts all files.
     * @return the accept-all file filter.
     */
    public FileFilter getAcceptAllFileFilter()
    {
        return fileChooserObj.getAcceptAllFileFilter();
    }

    /**
     * Returns the selected file filter.
     * @return the file filter.
     */
    public FileFilter getFileFilter()
    {
        return fileChooserObj.getFileFilter();
    }

    /**
     * Sets the selected file filter.
     * @param filterObj the file filter.
     */
    public void setFileFilter(FileFilter filterObj)
    {
        fileChooserObj.setFileFilter(filterObj);
    }

    /**
     * Sets the selected file (a relative path is taken as relative to the
     * current directory of the program).
     * @param pathStr the path of the file.
     */
    public void setCurrentSelection(String pathStr)
    {
        // Trimming and resolving against the working directory lets the parent lookup below work
        // for relative input: with working directory /home/u, " data/x.txt " becomes
        // /home/u/data/x.txt and the chooser opens in /home/u/data.
        final File fileObj = new File(pathStr.trim()).getAbsoluteFile();
        // A root path such as "/" has no parent, in which case the chooser's directory is left as
        // it was.
        if(fileObj.getParentFile() != null)
            fileChooserObj.setCurrentDirectory(fileObj.getParentFile());
        fileChooserObj.setSelectedFile(fileObj);
    }

    /**
     * Returns the selected file.
     * @return the path of the selected file, or null if none.
     */
    public String getCurrentSelection()
    {
        final File fileObj = fileChooserObj.getSelectedFile();
        // getPath is used rather than getAbsolutePath, so a file preselected through
        // setCurrentSelection comes back in the absolute form stored there.
        return (fileObj != null) ? fileObj.getPath() : null;
    }

    /**
     * Shows the chooser in a modal dialog.
     * @param parentComp the parent component (may be null).
     * @return 'JFileChooser.APPROVE_OPTION', 'CANCEL_OPTION' or
     * 'ERROR_OPTION'.
     */
    public int showDialog(Component parentComp)
    {
        // Blocks until the dialog closes and always uses the open-dialog form of the chooser,
        // whatever title was set.
        return fileChooserObj.showOpenDialog(parentComp);
    }
}
