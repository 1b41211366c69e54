/*
 * Keeps a single settings dialog for the whole run. The first getInstance call builds it around a
 * SettingsPanel. Later calls reload the panel's saved values instead of building a new dialog.
 * Each call recenters the dialog on the frame passed in, but only the first call's frame becomes
 * its owner.
 */
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Settings dialog 
 */
public class Settings extends JDialog {

  private static final long serialVersionUID = 1L;
  
  private static Settings singleInstance = null;
  private SettingsPanel settingsPanel = null;
  
  /**
   * Constructor
   */
  private Settings( Frame owner ) {
    super( owner );
    settingsPanel = new SettingsPanel();
    setContentPane( settingsPanel );
    setRootPaneCheckingEnabled( true );
    setTitle("Settings - " + Version.FULL_VERSION );
    pack();
  }

  /**
   * Static method to implement singleton Settings instance
   */
  public static Settings getInstance(Frame owner) {
    if (singleInstance == null) {
      singleInstance =  new Settings(owner);
    }
    else {
      // The reload happens only on later calls.
      singleInstance.settingsPanel.loadSavedValues();
    }
    // This runs on every call, so the dialog is placed relative to the current owner argument even
    // when that differs from the one it was built with.
    singleInstance.setLocationRelativeTo(owner);
    return singleInstance;
  }
  
  /**
   * Set initial warning text
   * @param s
   */
  public void setWarning( String s ) {
    settingsPanel.setWarning( s );
  }
  
  /**
   * Test method. Arg passed is properties filespec
   * @param args
   */
  public static void main(String[] args) {
      System.out.println("Settings: Running unit test");

      if (args.length == 0) {
          System.out.println("Error: Needs properties file as argument.");
          System.exit(1);
      }

      String errString = "";
      try {
          System.out.println("Loading properties from " + args[0]);
          EEWProperties.load( args[0] );
      } catch ( Exception ie ) {
          errString = ie.getMessage();
          System.out.println("---- Error:" + ie.getMessage() + " -----");
      }
      
      JFrame j = new JFrame();
      final Settings settings = new Settings(j);
      // errString is empty when loading succeeded; otherwise the load exception's message is shown
      // as the dialog's warning.
      settings.setWarning(errString);
      settings.setVisible(true);
  }
}
