package com.fendalia.util.gui;

/**
 * Interface ToolTipInformation is for objects that can show tool tips.
 */
public interface ToolTipInformation
{
    /**
     * Returns true if tool tips are enabled.
     * @return true if tool tips are enabled.
     */
    public boolean isToolTipEnabled();

    /**
     * Enables or disables tool tips.
     * @param flag true to enable tool tips; false to disable them.
     */
    public void setToolTipEnabled(boolean flag);
}
