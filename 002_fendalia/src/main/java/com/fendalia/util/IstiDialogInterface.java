package com.fendalia.util;

/**
 * Minimal dialog control used by non-GUI code.
 */
public interface IstiDialogInterface
{
    /**
     * Closes the dialog, waiting up to the given time for a dialog that is
     * in the process of being shown so that it is really removed.
     * @param waitTimeMs the maximum time to wait, in milliseconds.
     */
    public void closeWithWait(int waitTimeMs);

    /**
     * Shows or hides the dialog via 'SwingUtilities.invokeLater()' (may be
     * called from any thread).
     * @param flag true to show the dialog; false to hide it.
     */
    public void setVisibleViaInvokeLater(boolean flag);
}
