// Stand-in for OpenMap's com.bbn.openmap.InformationDelegator: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** The status line under the map; layers' info lines are shown in it. */
public class InformationDelegator extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The label that shows the info line. */
    protected JLabel infoLineHolder;

    public InformationDelegator() {
        super(new BorderLayout());
        infoLineHolder = new JLabel(" ");
        infoLineHolder.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(infoLineHolder, BorderLayout.CENTER);
    }

    /** Shows an info line requested by a layer; lineNumber is 0 for the layers' info. */
    public void displayInfoLine(String infoLine, int lineNumber) {
        setLabel(infoLine, lineNumber);
    }

    /** Puts the text into the status line (there is one line; lineNumber is not used). */
    public void setLabel(String text, int lineNumber) {
        final String t = text == null || text.isEmpty() ? " " : text;
        if (SwingUtilities.isEventDispatchThread()) {
            infoLineHolder.setText(t);
        } else {
            SwingUtilities.invokeLater(() -> infoLineHolder.setText(t));
        }
    }
}
