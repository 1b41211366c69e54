/*
 * Lays out an "About" panel as a white vertical stack: the revision in large bold type, a button
 * that opens the "Written by" link, an optional logo, an optional libraries block, and a line
 * naming the Java version and the operating system. Each row is wrapped by centeredPanel or given
 * centre alignment, so the rows line up down the middle. The two static helpers give every piece
 * the same background.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.util.FileUtils;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.IstiSmallLogo;
import com.fendalia.util.gui.LaunchBrowserButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Class HelpAboutPanel is the contents of a program's "About" dialog:  the
 * revision string, the "Written by" link, the logo image, the libraries
 * used (optional) and the Java version and operating system.
 */
public class HelpAboutPanel extends JPanel
{
    /** Background colour of the panel. */
    protected static final Color HELP_BACKGROUND = Color.white;
    /** Text of the "Written by" link. */
    protected static final String WRITTEN_BY_STR = "Written by Example Software";
    /** URL of the "Written by" link. */
    protected static final String WRITTEN_BY_URL = "http://www.example-software.example";

    /**
     * Creates the panel.
     * @param launchBrowserObj the browser launcher for the links.
     * @param revisionStr the program revision string.
     * @param javaVersionStr the Java version string.
     * @param logoFileName the name of the logo image file (not shown if it
     * cannot be opened; may be null).
     * @param librariesStr text naming the libraries used (one a line), or
     * null for none.
     */
    public HelpAboutPanel(LaunchBrowser launchBrowserObj, String revisionStr,
                   String javaVersionStr, String logoFileName, String librariesStr)
    {
        // With a Y_AXIS BoxLayout, the add calls below set the top-to-bottom order, and each
        // child's alignmentX decides its horizontal place.
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        setBackground(HELP_BACKGROUND);
        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        final JLabel revLabelObj = new JLabel(revisionStr);
        revLabelObj.setFont(new Font("Serif",Font.BOLD,28));
        add(centeredPanel(revLabelObj));

        // The button's icon comes from IstiSmallLogo.dataArray, and launchBrowserObj opens
        // WRITTEN_BY_URL when the button is pressed.
        final JButton writtenByButton = LaunchBrowserButton.createButton(
                    WRITTEN_BY_STR,new ImageIcon(IstiSmallLogo.dataArray),
                                             launchBrowserObj,WRITTEN_BY_URL);
        writtenByButton.setFont(new Font("Serif",Font.BOLD,22));
        writtenByButton.setBackground(HELP_BACKGROUND);
        // The button is taken out of focus handling, so it gets no focus outline when the dialog
        // opens.
        FocusUtils.setComponentFocusDisabled(writtenByButton);
        add(centeredPanel(writtenByButton));

        final URL urlObj;
        // urlObj is assigned inside the condition, so the logo row is added only when a name is
        // given and the file can be opened; otherwise the panel goes straight on to the libraries
        // block.
        if(logoFileName != null &&
                        (urlObj=FileUtils.fileMultiOpenInputURL(logoFileName)) != null)
        {     //logo image found
            add(centeredPanel(new JLabel(new ImageIcon(urlObj))));
        }

        if(librariesStr != null)
        {
            // A BorderLayout keeps the "Libraries:" label at the left and lets the multi-line
            // library list fill the rest; this block is centred with setAlignmentX rather than
            // through centeredPanel.
            final JPanel libPanel = new JPanel(new BorderLayout());
            libPanel.setBackground(HELP_BACKGROUND);
            libPanel.add(textArea("Libraries:  "),BorderLayout.WEST);
            libPanel.add(textArea(librariesStr),BorderLayout.CENTER);
            libPanel.setAlignmentX(CENTER_ALIGNMENT);
            add(libPanel);
        }

        // The operating-system name comes from the browser launcher and not from this class.
        add(centeredPanel(textArea("Using Java " + javaVersionStr + " on " +
                                      launchBrowserObj.getOsNamePropString())));
    }

    /**
     * Returns a panel holding the component, centred.
     * @param compObj the component.
     * @return The panel.
     */
    private static JPanel centeredPanel(java.awt.Component compObj)
    {
        // JPanel's default FlowLayout centres the single component, and setAlignmentX centres the
        // wrapper itself within the BoxLayout.
        final JPanel panelObj = new JPanel();
        panelObj.setBackground(HELP_BACKGROUND);
        panelObj.add(compObj);
        panelObj.setAlignmentX(CENTER_ALIGNMENT);
        return panelObj;
    }

    /**
     * Returns a read-only text area with the text.
     * @param textStr the text.
     * @return The text area.
     */
    private static JTextArea textArea(String textStr)
    {
        // Read-only but still selectable; the matching background makes it look like a label that
        // can hold several lines.
        final JTextArea textObj = new JTextArea(textStr);
        textObj.setEditable(false);
        textObj.setBackground(HELP_BACKGROUND);
        return textObj;
    }
}
