/*
 * A modal login dialog that finds an auth file when it is built, loads any saved username and
 * password through UserAuthFile, and shows them already filled in. Every showDialog call builds a
 * new content pane with new text fields, while the buttons and checkbox are created once and
 * reused. Login writes the entered values back to the file and starts connections; Quit either
 * exits or asks to exit. The auth file path and loaded data are static, so every instance shares
 * them, and getInstance hands out one shared dialog. setWarning needs showDialog to have run
 * first, because the warning area only exists after the pane is built.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class UserAuthGUI extends JDialog implements UserAuth {

	private static final long serialVersionUID = 1L;
	/**
	 * Empty means no path could be worked out, and then ua is not reassigned by the constructor.
	 */
	private static String authfile="";
	/**
	 * While this stays null, getUsername and getPassword return null and nothing is prefilled.
	 */
	private static UserAuthFile ua = null;
    private static UserAuthGUI singleInstance = null;
	private String warningText="";

	private JPanel jContentPane = null;
	private JLabel jLabelUsername = null;
	private JLabel jLabelPassword = null;
	private JButton jButtonQuit = null;
	private JButton jButtonLogin = null;
	private JButton jButtonOffLine = null;
	private JTextArea WarningText = null;

	MigLayout loginLayout = null;

	/**
	 * Set only by main, where Quit exits the JVM at once instead of asking.
	 */
	private static boolean unit_test = false;

	public UserAuthGUI(Frame frame) {
		super(frame, "Login", true);
		try {
			// If the file is not found in the user directory, the fallback below builds a path
			// there anyway, so a later save can create the file.
			authfile = FileUtilities.findFile(FileUtilities.SearchDir.USER, EEWProperties.getAuthProperties());
		} catch (IOException e) {
			System.out.println("Unable to find or open auth file: " + authfile + ". Error: " + e.getMessage());
			try {
				authfile = FileUtilities.getUserDir() + File.separator + EEWProperties.getAuthProperties();
			} catch (IOException e1) {
				System.out.println("Unable to create auth file: " + authfile + ". Error: " + e1.getMessage());
				authfile = "";
			}
		}

		if (!authfile.equals("")) {
			try {
				ua = new UserAuthFile(authfile);
				// A failed load is only logged; ua stays set, so Login can still save new
				// credentials to this path.
				ua.load();
			} catch (Exception e) {
				System.out.println("Unable to load data from auth file: " + authfile + ". Error: " + e.getMessage());
			}
		}

		setLocationRelativeTo(frame);
	}

	public static UserAuthGUI getInstance(Frame frame) {
		if (singleInstance == null) {
			singleInstance = new UserAuthGUI(frame);
		}
		// Repositioned on every call because the caller may pass a different frame than the one
		// used at creation.
		singleInstance.setLocationRelativeTo(frame);
		return singleInstance;
	}

	public void showDialog(String message) {
        this.setTitle("Login - "+Version.PROGRAM_VERSION);
        // Rebuilding replaces usernameField and passwordField with new objects; the cached buttons
        // and checkbox keep their single listener.
        this.setContentPane(getJContentPane());
        getRootPane().setDefaultButton(jButtonLogin); // make Login pressable with the carriage return
        String username = getUsername();
	    String password = getPassword();

	    if ((username != null) && (!username.isEmpty())) {
	    	this.usernameField.setText(username);
	    }
	    if ((password != null) && (!password.isEmpty())) {
	    	this.passwordField.setText(password);
	    }
		// Adds a space after each comma, so "a,b" becomes "a, b" and the line can wrap between
		// words.
		warningText = message.replaceAll(",", ", ");
		setWarning(warningText);
	    this.pack();
	    // The dialog is modal, so this blocks until a button handler hides it.
	    this.setVisible(true);
	}

	@Override
	public String getUsername() {
		return (ua == null) ? null : ua.getUsername();
	}

	@Override
	public String getPassword() {
		return (ua == null) ? null : ua.getPassword();
	}

	private JPanel getJContentPane() {
		jContentPane = new JPanel();

		// One centred column, filled across; nogrid lays out each row on its own, "split 2" keeps
		// a label and its field in one cell, and "wrap" ends the row.
		loginLayout = new MigLayout("fillx",
		"[center]",
		"nogrid");
		jContentPane.setLayout(loginLayout);

		WarningText = new JTextArea(1, 50);
		WarningText.setEditable(false);
		WarningText.setLineWrap(true);
		WarningText.setWrapStyleWord(true);
		// The text area copies a plain label's border, colours and opacity so it looks like a
		// label, then its text colour is turned red below.
		JLabel label = new JLabel();
		WarningText.setBorder(label.getBorder());
		WarningText.setBackground(new Color(label.getBackground().getRGB(), true));
		WarningText.setForeground(new Color(label.getForeground().getRGB(), true));
		WarningText.setOpaque(label.isOpaque());
		WarningText.setForeground(Color.red);
		WarningText.setText("");
		jContentPane.add(WarningText,"wrap");

	    jContentPane.add(new JLabel("<html><p><p>Please enter your ShakeAlert account information<p><p></html>"), "wrap");

	    jContentPane.add(new JLabel("ShakeAlert Username : "), "split 2");
	    jContentPane.add(getUsernameField(), "wrap");

	    jContentPane.add(new JLabel("ShakeAlert Passphrase :"), "split 2");
	    jContentPane.add(getPasswordField(), "wrap");

	    jContentPane.add(getShowPasswordCheckBox(), "wrap");

	    jContentPane.add(getJButtonLogin(), "split 2");

	    jContentPane.add(getJButtonQuit(), "wrap");

	    jContentPane.add(new JLabel(
	    		"<html><body>" +
	    		"<p><p>Note: Your saved password is invalidated every time the program version is updated.<br/>" +
	    		"If you do not remember your ShakeAlert username/passphrase please check with your ShakeAlert contact." +
	    		"</body></html>"), "wrap");

	    return jContentPane;
	}

	private JTextField usernameField = null;
	private JTextField getUsernameField() {
		int columns = 10;

		// A saved name longer than 10 characters gets a field sized to that name instead, e.g. 14
		// characters gives a field wide enough for all 14.
		usernameField = new JTextField(columns);
		String username = getUsername();

		if ((username != null) && (username.length() > columns)) {
			usernameField = new JTextField(username);
		}
		// when control enters the field, the text automatically gets highlighted for potential overwrite.
		usernameField.addFocusListener( new FocusListener() {
			public void focusLost(FocusEvent ev) {}
			public void focusGained(FocusEvent ev) {
				usernameField.selectAll();
			}
		});
		return usernameField;
	}


	private JPasswordField passwordField = null;

	private JPasswordField getPasswordField() {
		passwordField = new JPasswordField(10);
		// Client property read by the look and feel so cut and copy work in this field.
		passwordField.putClientProperty("JPasswordField.cutCopyAllowed",true);
	    passwordField.addFocusListener( new FocusListener() {
		    public void focusLost(FocusEvent ev) {}
		    public void focusGained(FocusEvent ev) {
		       passwordField.selectAll();
		    }
        });
		// The checkbox is kept between calls while this field is new, so the echo character has to
		// match the checkbox's current state.
		if (getShowPasswordCheckBox().isSelected()) {
			passwordField.setEchoChar((char)0);
		}
		else {
			passwordField.setEchoChar('*');    //select echo char to be same as default passwords for form cleanliness
		}
		return passwordField;
	}

	/**
	 * This is the login button that connects to the network and handles alarms.
	 */
	private JButton getJButtonLogin() {
		if (jButtonLogin == null) {
			jButtonLogin = new JButton();
			jButtonLogin.setText("Login");
			jButtonLogin.setToolTipText("Click this button to connect to the network and receive alarms.");
			jButtonLogin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// getPassword gives a char array; it is turned into a String so it can be
					// tested for empty and saved.
					String buff = new String(passwordField.getPassword());

					if ( (!usernameField.getText().isEmpty()) &&	(!buff.isEmpty()) ) {
						// Hiding the dialog ends the blocking setVisible call in showDialog.
						UserAuthGUI.this.setVisible(false);
						WarningText.setText("");

						try {
							ua.setUsername(usernameField.getText());
							ua.setPassword(buff);
							// A save failure is only logged, and connections are started whether
							// or not the save worked.
							ua.save();

						} catch (Exception err) {
							System.out.println("Unable to save auth information to file: " + authfile + ". Error: " + err.getMessage());
						}
						DMConnectionManager.StartConnections();
					} else {
						// The dialog stays open with this message until both fields have text.
						WarningText.setText("Please enter Username and Passphrase");
					}
				}
			});
		}
		return jButtonLogin;
	}

	/**
	 * This is the offline button that disconnects from the network.
	 */
	private JButton getJButtonOffLine() {
		if (jButtonOffLine == null) {
			jButtonOffLine = new JButton();
			jButtonOffLine.setText("OffLine");
			jButtonOffLine.setToolTipText("Click this button to disconnect from the network.  No alarms will be received.");
			jButtonOffLine.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EEWDisplay.getInstance().writeLog("*** User requested offline mode");
					UserAuthGUI.this.setVisible(false);
					// Offline mode is switched on before the connections are stopped.
					NTP.setOffline(true);
					DMConnectionManager.StopConnections();
				}
			});
		}
		return jButtonOffLine;
	}
	/**
	 * This is the Quit button used to terminate the program.
	 */
	private JButton getJButtonQuit() {
		if (jButtonQuit == null) {
			jButtonQuit = new JButton();
			jButtonQuit.setText("Quit");
			jButtonQuit.setToolTipText("Click this button to terminate the program.  No alarms will be received until the program is restarted.");
			jButtonQuit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EEWDisplay.getInstance().writeLog("*** User pressed Quit on login screen");
					// In the test harness there is no main display to confirm with, so the JVM
					// exits directly.
					if (unit_test) {
						System.exit(0); 
					}
					else {
 					 Dialogs.showExitDialog(null);
					}
				}
			});
		}
		return jButtonQuit;
	}


	/**
	 * This the show password checkbox.
	 */
	private JCheckBox jShowPasswordCheckBox;
    private JCheckBox getShowPasswordCheckBox() {
		if (jShowPasswordCheckBox == null) {
			jShowPasswordCheckBox = new JCheckBox("Show Passphrase", false); // The second false here represents initial condition.
			jShowPasswordCheckBox.addItemListener(new ItemListener() { //e is the event from the Checkbox item
				public void itemStateChanged(ItemEvent e) {
					// Echo char 0 shows the text as typed, and '*' masks it; the field is read
					// when the event fires, so the newest field is the one changed.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						passwordField.setEchoChar((char)0);
					}
					else {
						passwordField.setEchoChar('*');
					}
				}
			});
		}
		return jShowPasswordCheckBox;
	}

	public void setWarning(String text) {
		// WarningText is null until getJContentPane has run, so this is only usable after
		// showDialog.
		WarningText.setText(text);
		getContentPane().revalidate();
		getContentPane().repaint();
		// Packing again resizes the dialog to fit wrapped warning text.
		this.pack();
	}


	/**
	 * Test harness that takes the application properties file path as its only argument.
	 */
	public static void main(String[] args) {
		unit_test = true;
		if (args.length == 0) {
			System.out.println("Error: Needs application properties file as argument.");
			System.exit(1);
		}

		String s = "";

		try {
			System.out.println("Loading properties from " + args[0]);
			// A load failure is printed and the dialog is still shown.
			EEWProperties.load(args[0]);
		}
		catch (Exception ex1) {
			ex1.getMessage();
			System.out.println("---- Error:" + ex1.getMessage() + " -----");
		}

        // The dialog is built on the event thread; invokeLater returns at once, so the message
        // below prints before the dialog closes.
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				new UserAuthGUI(frame).showDialog("");
                // Runs only after the modal dialog has been hidden, because showDialog blocks
                // until then.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		});
		System.out.println("Ending unit test for UserAuthGUI.");
	}
}
