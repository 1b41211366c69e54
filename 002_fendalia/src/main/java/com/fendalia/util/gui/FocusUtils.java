/*
 * Turns off keyboard focus for one component, or recursively for everything inside a container
 * except one kept subtree.
 */
package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JComponent;

/**
 * Static helpers that keep components from taking the keyboard focus.
 */
public class FocusUtils
{
    /**
     * Makes the component unable to take the focus, so that clicking it
     * does not take the focus from other components.
     * @param compObj the component.
     */
    public static void setComponentFocusDisabled(Component compObj)
    {
        compObj.setFocusable(false);
        // Only JComponent has setRequestFocusEnabled, so plain AWT components get just the
        // focusable flag cleared.
        if(compObj instanceof JComponent)
            ((JComponent)compObj).setRequestFocusEnabled(false);
    }

    /**
     * Makes all components inside the container unable to take the focus,
     * except for the given component (and the components inside it).
     * @param containerObj the container.
     * @param keepComp the component to leave unchanged (may be null).
     */
    public static void disableFocusComponents(Container containerObj,
                                                          Component keepComp)
    {
        // Only the children are changed, recursively; the container passed in keeps its own focus
        // settings.
        final Component[] compsArr = containerObj.getComponents();
        for(int i=0; i<compsArr.length; ++i)
        {
            // This is an identity check made before recursing, so neither the kept component nor
            // anything inside it is touched; a null keepComp matches nothing.
            if(compsArr[i] == keepComp)
                continue;
            setComponentFocusDisabled(compsArr[i]);
            if(compsArr[i] instanceof Container)
                disableFocusComponents((Container)compsArr[i],keepComp);
        }
    }
}
