/*
 * Guards against a second running instance by taking an exclusive operating-system lock on
 * "<programName>.lck", a path resolved against the working directory. initialize() opens the file
 * and tries the lock, isRunning() reports whether this object still holds a valid lock, and
 * close() releases the lock and removes the file. All three synchronize on the object and share
 * the open-file and lock fields, which stay open from initialize() until close().
 */
package com.fendalia.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Class ProgramSingleton keeps two instances of a program from running in
 * the same directory, by holding a lock on the file "programName.lck" in
 * the working directory.
 */
public class ProgramSingleton
{
    private final File lockFileObj;
    private RandomAccessFile lockRafObj = null;
    private FileLock fileLockObj = null;

    /**
     * Creates the singleton guard for the program.
     * @param programName the program name (base name of the lock file).
     */
    public ProgramSingleton(String programName)
    {
        lockFileObj = new File(programName + ".lck");
    }

    /**
     * Creates and locks the lock file.
     * @return true if the lock was obtained; false if another program
     * instance holds it (or the file could not be locked).
     */
    public synchronized boolean initialize()
    {
        // Calling initialize() again while the lock is held returns true without opening a second
        // file.
        if(isRunning())
            return true;
        try
        {
            lockRafObj = new RandomAccessFile(lockFileObj,"rw");
            // tryLock() returns null at once, instead of waiting, when another process holds the
            // lock.
            fileLockObj = lockRafObj.getChannel().tryLock();
        }
        catch(IOException | OverlappingFileLockException ex)
        {
            // OverlappingFileLockException means this same JVM already holds a lock on the file,
            // so a second guard object in one process also fails.
            fileLockObj = null;
        }
        if(fileLockObj == null)
        {   //lock not obtained; another instance holds it
            // On failure the file is closed but not deleted, because it belongs to the instance
            // holding the lock.
            closeRaf();
            return false;
        }
        return true;
    }

    /**
     * Returns true if this object holds the lock.
     * @return true if this object holds the lock.
     */
    public synchronized boolean isRunning()
    {
        return fileLockObj != null && fileLockObj.isValid();
    }

    /**
     * Releases the lock and deletes the lock file.
     */
    public synchronized void close()
    {
        if(fileLockObj == null)
            return;
        try
        {
            fileLockObj.release();
        }
        catch(IOException ex)
        {   //lock is dropped when the file is closed anyway
        }
        fileLockObj = null;
        closeRaf();
        // Deletion comes only after the lock is released and the file closed; its return value is
        // ignored.
        lockFileObj.delete();
    }

    private void closeRaf()
    {
        if(lockRafObj != null)
        {
            try
            {
                lockRafObj.close();
            }
            catch(IOException ex)
            {
            }
            lockRafObj = null;
        }
    }
}
