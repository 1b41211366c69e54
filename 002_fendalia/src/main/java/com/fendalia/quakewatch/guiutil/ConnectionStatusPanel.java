package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.util.ConnStatusInterface;
import com.fendalia.util.gui.GuiUtilFns;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.SymbolJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Class ConnectionStatusPanel provides an interface for displaying
 * connection status data as text and an optional symbol.
 */
public class ConnectionStatusPanel extends JPanel
                                      implements ConnStatusInterface
{
  /** Default maximum text length. */
  public static final int DEF_MAX_TXTLEN = 75;

  /** Right-margin spacing width in pixels. */
  public static final int RMARGIN_PIXELS = 18;

  /** Default popup title string. */
  public static final String DEF_POPUP_TITLESTR = "Connection Status";

  /**
   * This is white with an alpha of 0, so it is fully transparent. The symbol keeps its place in
   * the layout but shows nothing. Index 0 of IDX_CLR_ARR is null, which means "leave the color
   * unchanged".
   */
  protected static final Color CLEAR_COLOR = new Color(255,255,255,0);
                   //table used by method 'setData(String,String,int)':
  protected static final Color[] IDX_CLR_ARR =
  {
    null,
    CLEAR_COLOR,     // idx=1
    Color.red,       // idx=2
    Color.yellow,    // idx=3
    Color.green,     // idx=4
  };

  protected final JLabel labelObj;
  protected final SymbolJLabel symbolObj;
  protected Component popupParentObj;
  protected int maxTextLength;
  protected String popupTextString;
  protected String popupTitleString;
  protected IstiDialogPopup dialogPopupObj;
  protected final JTextArea dialogTextArea;
  protected final JButton dialogOkButton;
  protected boolean popupModalFlag;
  protected WindowListener popupWindowListenerObj;
  protected boolean popupRequestedFlag;
  protected Component refocusComponentObj;

  /**
   * Create an object to display connection status.
   * @param popupParentObj reference to the parent component for a
   * popup to be attached to (or null if none).
   */
  public ConnectionStatusPanel(Component popupParentObj)
  {
    labelObj = new JLabel();
    symbolObj = new SymbolJLabel("",CLEAR_COLOR,true);
    this.popupParentObj = null;
    maxTextLength = DEF_MAX_TXTLEN;
    popupTextString = null;
    popupTitleString = DEF_POPUP_TITLESTR;
    dialogPopupObj = null;
    dialogTextArea = new JTextArea(3,40);
    dialogOkButton = new JButton("OK");
    popupModalFlag = false;
    popupWindowListenerObj = null;
    popupRequestedFlag = false;
    refocusComponentObj = null;
    this.popupParentObj = popupParentObj;
    // The layout is right-aligned with no gaps: the text, a two-space spacer, the symbol, and then
    // a spacer roughly RMARGIN_PIXELS wide, measured in the label's font.
    setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
    add(labelObj);
    add(new JLabel("  "));
    add(symbolObj);
                                      //add space to right of symbol:
    JLabel lbl = new JLabel(GuiUtilFns.getSpacerStrForWidth(
                                                  RMARGIN_PIXELS,labelObj));
    add(lbl);
    // A click toggles the dialog. A hidden dialog opens only if popup text has been set, and it
    // opens as a user request, so autoClearPopupDialog() will not close it.
    addMouseListener(new MouseAdapter()
             {     //handles requests to pop up a dialog
      public void mouseClicked(MouseEvent e)
      {      //panel clicked; if not showing dialog then show it
        if(!isPopupDialogVisible())
        {  //dialog not currently being shown; show dialog if text available
          if(popupTextString != null)
            userRequestShowPopupDialog();
        }
        else        //dialog currently being shown; hide it
          hidePopupDialog();
      }
    });
    // The text area is read-only and wraps at word boundaries. The scroll pane later disables
    // horizontal scrolling, so long text can only be seen through wrapping.
    dialogTextArea.setEditable(false);
    dialogTextArea.setLineWrap(true);     //enable wrap-around
    dialogTextArea.setWrapStyleWord(true);     //wrap at word boundaries
    dialogOkButton.addActionListener(new ActionListener()
             {     //responds to OK button being pressed; hide dialog
      public void actionPerformed(ActionEvent e)
      {
        hidePopupDialog();
      }
    });
    setToolTipText("Connection status; click for detail");
  }

  /**
   * Create an object to display connection status.
   */
  public ConnectionStatusPanel()
  {
    this(null);
  }

  /**
   * Set the parent component for popup to be attached to.
   * @param compObj reference to parent component (or null if none).
   */
  public void setPopupParent(Component compObj)
  {
    popupParentObj = compObj;
  }

  /**
   * Returns the parent component for popup to be attached to.
   * @return The parent component (or null if none).
   */
  public Component getPopupParent()
  {
    return popupParentObj;
  }

  /**
   * Sets the text to be displayed.
   * @param str the text to be displayed.
   */
  public void setText(final String str)
  {
    // Swing components should be changed only on the event-dispatch thread. Calls from other
    // threads are queued and return before the change takes effect. Every public setter below
    // follows this same pattern.
    if(SwingUtilities.isEventDispatchThread())
      doSetText(str);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
               {
        public void run()
        {
          doSetText(str);
        }
      });
    }
  }

  /**
   * Sets the text to be displayed.
   * @param str the text to be displayed.
   */
  protected void doSetText(String str)
  {
    // For example, with the default limit of 75, a 100-character string keeps its first 75
    // characters, has trailing whitespace trimmed and gets "..." appended, giving at most 78
    // characters. A null string is passed through unchanged.
    if(str != null && str.length() > maxTextLength)
      str = str.substring(0,maxTextLength).trim() + "...";
    labelObj.setText(str);
  }

  /**
   * Sets the color of the symbol to be displayed.
   * @param colorObj the color to be used.
   */
  public void setSymbolColor(final Color colorObj)
  {
    if(SwingUtilities.isEventDispatchThread())
      doSetSymbolColor(colorObj);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
               {
        public void run()
        {
          doSetSymbolColor(colorObj);
        }
      });
    }
  }

  /**
   * Sets the color of the symbol to be displayed.
   * @param colorObj the color to be used.
   */
  protected void doSetSymbolColor(Color colorObj)
  {
    // Here a null color clears the symbol, whereas in doSetData() a null color means "unchanged".
    symbolObj.setColorObj((colorObj != null) ? colorObj : CLEAR_COLOR);
  }

  /**
   * Sets the popup text string to be displayed.
   * @param str the text string to be displayed in popup.
   */
  public void setPopupTextString(final String str)
  {
    if(SwingUtilities.isEventDispatchThread())
      doSetPopupTextString(str);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
               {
        public void run()
        {
          doSetPopupTextString(str);
        }
      });
    }
  }

  /**
   * Sets the popup text string to be displayed.
   * @param str the text string to be displayed in popup.
   */
  protected void doSetPopupTextString(String str)
  {
    popupTextString = str;
    // With null popup text the cursor reverts to the default and clicks no longer open the dialog.
    dialogTextArea.setText(popupTextString);
                                 //set cursor based on text availability:
    setCursor((popupTextString != null) ?
           Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) :
           Cursor.getDefaultCursor());
  }

  /**
   * Returns the popup text string being displayed.
   * @return The popup text string being displayed.
   */
  public String getPopupTextString()
  {
    return popupTextString;
  }

  /**
   * Sets all the data for the component.
   * @param textStr the text string, or null if unchanged.
   * @param popupStr the popup text string, or null if unchanged.
   * @param symColorIdx the symbol color index (0 to leave the symbol
   * unchanged, 1 for clear, 2 for red, 3 for yellow, 4 for green), or
   * negative value to leave color unchanged.
   */
  public void setData(final String textStr,final String popupStr,
                                                    int symColorIdx)
  {
    // Index 0, and any index outside 0..4, map to null, so the color is left unchanged. For
    // example, 2 gives red, while -1 or 7 change nothing. The color is resolved on the calling
    // thread, before the work is queued.
    final Color symColorObj = (symColorIdx >= 0 &&
          symColorIdx < IDX_CLR_ARR.length) ? IDX_CLR_ARR[symColorIdx] : null;
    if(SwingUtilities.isEventDispatchThread())
      doSetData(textStr,popupStr,symColorObj);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
               {
        public void run()
        {
          doSetData(textStr,popupStr,symColorObj);
        }
      });
    }
  }

  /**
   * Sets all the data for the component.
   * @param textStr the text string, or null if unchanged.
   * @param popupStr the popup text string, or null if unchanged.
   */
  public void setData(String textStr,String popupStr)
  {
    // Index 0 leaves the symbol color as it is.
    setData(textStr,popupStr,0);
  }

  /**
   * Sets all the data for the component.
   * @param textStr the text string, or null if unchanged.
   * @param popupStr the popup text string, or null if unchanged.
   * @param symColorObj the symbol color to be used, or null if unchanged.
   */
  protected void doSetData(String textStr,String popupStr,Color symColorObj)
  {
    // A null argument is skipped. To blank the text, pass an empty string.
    if(textStr != null)
      doSetText(textStr);
    if(popupStr != null)
      doSetPopupTextString(popupStr);
    if(symColorObj != null)
      doSetSymbolColor(symColorObj);
  }

  /**
   * Sets the title text string to be displayed.
   * @param str the title text string to be displayed in popup.
   */
  public void setTitleTextString(final String str)
  {
    if(SwingUtilities.isEventDispatchThread())
      doSetTitleTextString(str);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
               {
        public void run()
        {
          doSetTitleTextString(str);
        }
      });
    }
  }

  /**
   * Sets the title text string to be displayed.
   * @param str the title text string to be displayed in popup.
   */
  protected void doSetTitleTextString(String str)
  {
    // A null title restores the default. An already-created dialog is updated immediately.
    popupTitleString = (str != null) ? str : DEF_POPUP_TITLESTR;
    if(dialogPopupObj != null)
      dialogPopupObj.setTitleStr(popupTitleString);
  }

  /**
   * Returns the title text string being displayed.
   * @return The title text string being displayed.
   */
  public String getTitleTextString()
  {
    return popupTitleString;
  }

  /**
   * Sets the maximum text string length to be displayed; if this length
   * is exceeded then the text string will be truncated and "..." will
   * be appended.
   * @param len the maximum length to be displayed.
   */
  public void setMaxTextLength(int len)
  {
    // The length must be zero or more, because doSetText() uses it as a substring end index.
    maxTextLength = len;
  }

  /**
   * Returns the maximum text string length to be displayed.
   * @return The maximum text string length to be displayed.
   */
  public int getMaxTextLength()
  {
    return maxTextLength;
  }

  /**
   * Sets whether popup is 'modal' or not.
   * @param modalFlag true if popup should be a modal window; false
   * if not.
   */
  public void setPopupModal(boolean modalFlag)
  {
    popupModalFlag = modalFlag;
    if(dialogPopupObj != null)  //if dialog created then
      dialogPopupObj.setModal(popupModalFlag);  //set modal state in dialog
  }

  /**
   * Adds a WindowListener to the popup dialog.  If popup dialog does
   * not exist then the listener will be added as soon as the dialog
   * is created.
   * @param listenerObj the WindowListener to be added.
   */
  public void addPopupWindowListener(WindowListener listenerObj)
  {
    // Only one listener can be held before the dialog exists; a second call replaces the first.
    if(dialogPopupObj != null)  //if popup dialog already created then
      dialogPopupObj.addWindowListener(listenerObj); //add listener
    else     //popup dialog not created; save listener for later
      popupWindowListenerObj = listenerObj;
  }

  /**
   * Removes a WindowListener for the popup dialog.
   * @param listenerObj the WindowListener to be removed.
   */
  public void removePopupWindowListener(WindowListener listenerObj)
  {
    // Before the dialog exists, this clears the pending listener regardless of which listener is
    // passed.
    if(dialogPopupObj != null)  //if popup dialog already created then
      dialogPopupObj.removeWindowListener(listenerObj);   //rem.listener
    else     //popup dialog not created; cancel listener for later
      popupWindowListenerObj = null;
  }

  /**
   * Set the component that should have focus after the popup dialog
   * has been hidden.
   * @param compObj the Component that should get focus.
   */
  public void setRefocusComponent(Object compObj)
  {
    // Arguments that are not Components, including null, are ignored, so a refocus component
    // cannot be cleared this way.
    if(compObj instanceof Component)
      refocusComponentObj = (Component)compObj;
  }

  /**
   * Shows the popup dialog.
   */
  public void showPopupDialog()
  {
    if(SwingUtilities.isEventDispatchThread())
      doShowPopupDialog();
    else
    {
      SwingUtilities.invokeLater(new Runnable()
               {
        public void run()
        {
          doShowPopupDialog();
        }
      });
    }
  }

  /**
   * Shows the popup dialog.
   */
  protected void doShowPopupDialog()
  {
    // The dialog is built lazily on first show and reused after that. The title, modal flag and
    // pending listener are read at this point; later changes reach the dialog through setters that
    // check dialogPopupObj.
    if(dialogPopupObj == null)
    {  //popup dialog not yet created
           //set up text area to use same font as this component:
      final Font fontObj = labelObj.getFont();
      // The text area uses a font two points larger than the label's, for example 12 becomes 14.
      dialogTextArea.setFont(fontObj.deriveFont(fontObj.getSize2D() + 2));
                        //create scroll pane with text area in it:
      final JScrollPane paneObj = new JScrollPane(dialogTextArea,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      // Empty border of 10 pixels at the top, 2 at each side and none at the bottom.
      paneObj.setBorder(BorderFactory.createEmptyBorder(10,2,0,2));
          //create dialog and set to same background color as text area:
      dialogPopupObj  = new IstiDialogPopup(popupParentObj,paneObj,
                          popupTitleString,dialogOkButton,popupModalFlag);
      if(popupWindowListenerObj != null)
      {     //window listener exists from earlier call
        dialogPopupObj.addWindowListener(
                                       popupWindowListenerObj);
      }
      // This must follow dialog creation, because it copies the dialog's background color.
      dialogTextArea.setBackground(dialogPopupObj.getBackground());
    }
    dialogPopupObj.show();   //show dialog
  }

  /**
   * Shows the popup dialog (invoked by a user action).
   */
  public void userRequestShowPopupDialog()
  {
    // The flag is set before the show is queued, so an autoClearPopupDialog() call made meanwhile
    // will not hide this dialog.
    popupRequestedFlag = true;
    showPopupDialog();
  }

  /**
   * Hides the popup dialog (if currently shown)
   */
  public void hidePopupDialog()
  {
    if(SwingUtilities.isEventDispatchThread())
      doHidePopupDialog();
    else
    {
      SwingUtilities.invokeLater(new Runnable()
               {
        public void run()
        {
          doHidePopupDialog();
        }
      });
    }
  }

  /**
   * Hides the popup dialog (if currently shown)
   */
  protected void doHidePopupDialog()
  {
    if(dialogPopupObj != null)
    {  //popup dialog exists
      // Any hide clears the user-request flag, even when the dialog is not visible.
      popupRequestedFlag = false;
      if(dialogPopupObj.isVisible())
      {  //popup dialog is visible
        dialogPopupObj.close();
        if(refocusComponentObj != null)
        {     //refocus component was set; request focus for it later
          // Focus is requested on a later event-queue turn, after the close has been processed.
          SwingUtilities.invokeLater(new Runnable()
                   {
            public void run()
            {
              refocusComponentObj.requestFocus();
            }
          });
        }
      }
    }
  }

  /**
   * Hides the popup dialog if it was shown as a result of an 'autoShow'
   * operation (rather than from a 'userRequestShowPopupDialog()' call).
   */
  public void autoClearPopupDialog()
  {
    // The flag is read on the calling thread. Only the hide itself is moved to the event-dispatch
    // thread.
    if(!popupRequestedFlag)
      hidePopupDialog();
  }

  /**
   * Returns whether the popup dialog is currently visible.
   * @return true if the dialog is currently visible; false if not.
   */
  public boolean isPopupDialogVisible()
  {
    return (dialogPopupObj != null) ? dialogPopupObj.isVisible() : false;
  }

}  // end of class ConnectionStatusPanel
