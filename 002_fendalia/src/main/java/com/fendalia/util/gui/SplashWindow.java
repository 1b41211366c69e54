/*
 * Builds a borderless window holding one large bold label on a white, gray-framed background, and
 * sizes it in the constructor. showWindow and close then change its visibility only on the
 * event-dispatch thread, so they may be called from any thread.
 */
package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Start-up window showing a text in the middle of the screen.
 */
public class SplashWindow extends JWindow
{
    /**
     * Creates the window (not shown until 'showWindow()' is called).
     * @param textStr the text to show.
     */
    public SplashWindow(String textStr)
    {
        final JLabel labelObj = new JLabel(textStr,JLabel.CENTER);
        labelObj.setFont(new Font("Dialog",Font.BOLD,18));
        labelObj.setOpaque(true);
        labelObj.setBackground(Color.white);
        labelObj.setBorder(BorderFactory.createCompoundBorder(
                          BorderFactory.createLineBorder(Color.gray,2),
                          BorderFactory.createEmptyBorder(30,50,30,50)));
        getContentPane().add(labelObj);
        // pack sizes the window to the label here, so showWindow can center it at once.
        pack();
    }

    /**
     * Shows the window in the middle of the screen.
     */
    public void showWindow()
    {
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                // A null reference centers the window on the screen.
                setLocationRelativeTo(null);
                setVisible(true);
            }
        });
    }

    /**
     * Hides and disposes the window.
     */
    public void close()
    {
        runOnDispatch(new Runnable()
        {
            public void run()
            {
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Runs the code now if on the event-dispatch thread, otherwise queues
     * it for that thread.
     * @param runObj the code to run.
     */
    private static void runOnDispatch(Runnable runObj)
    {
        // On the dispatch thread the code runs at once; from another thread it is queued, and
        // invokeLater keeps queued code in order. In both cases a close requested after showWindow
        // runs after it.
        if(SwingUtilities.isEventDispatchThread())
            runObj.run();
        else
            SwingUtilities.invokeLater(runObj);
    }
}
