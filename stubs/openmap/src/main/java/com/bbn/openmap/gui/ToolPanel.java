// Stand-in for OpenMap's com.bbn.openmap.gui.ToolPanel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import javax.swing.JToolBar;

/** The map's tool bar. */
public class ToolPanel extends JToolBar {

    private static final long serialVersionUID = 1L;

    public ToolPanel() {
        setFloatable(false);
    }
}
