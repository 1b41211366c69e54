package com.fendalia.quakewatch.util;

/**
 * Interface ConnStatusInterface identifies an object that shows the status
 * of the server connection (such as 'guiutil.ConnectionStatusPanel').
 */
public interface ConnStatusInterface
{
    /**
     * Sets the status data.
     * @param textStr the (short) status text, or null if unchanged.
     * @param popupStr the popup (detail) text, or null if unchanged.
     * @param symColorIdx the symbol color index (0 to leave the symbol
     * unchanged, 1 for clear, 2 for red, 3 for yellow, 4 for green).
     */
    void setData(String textStr, String popupStr, int symColorIdx);

    /**
     * Sets the status data, leaving the symbol unchanged.
     * @param textStr the (short) status text, or null if unchanged.
     * @param popupStr the popup (detail) text, or null if unchanged.
     */
    void setData(String textStr, String popupStr);

    /**
     * Shows the popup dialog with the detail text.
     */
    void showPopupDialog();

    /**
     * Hides the popup dialog after a short delay if it was not requested
     * by the user.
     */
    void autoClearPopupDialog();
}
