/*
 * Builds and shows the program's Swing dialogs: confirmations for shutdown, alarm cancel and NTP
 * restart, and scrollable HTML text viewers for about, readme, changes, user guide, software
 * update, health status and the license agreement. Each static show method hides the dialog kept
 * in its static field, builds a new inner-class dialog through the shared singleton enclosing
 * instance, centers it on the parent and makes it visible. TextDialog lays out a text pane and an
 * OK button through lazy getters; subclasses override those getters, and the overrides run inside
 * the superclass constructor before subclass field initializers. File-based text gets a bold
 * version header prepended before display.
 */
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

// This class provides dialogs for a number of functions not directly related to what the main window is displaying.
// Many of these dialogs just display some static or mostly-static text such as the readme, the user guide,
// the ELA, etc. A common style and behavior for the text such as size, scrolling, and close button are
// achieved by inheritance and the use of the protected dialog elements.
//
// Other dialogs are more purpose built, and include actions other than simply displaying text.  Are fully contained.
public class Dialogs {
	// Enclosing instance needed to create the inner dialog classes.
	static Dialogs singleton = new Dialogs();

	/**
	 * Builds the connection, NTP server and environment lines as plain text first, then converts
	 * them to HTML. The tab and newline replacements must come last so every appended piece,
	 * including each environment line, gets the same conversion.
	 */
	private static String getAboutInfo() {
		String aboutInfo = "\n<hr/>\n";
		aboutInfo += DMConnectionManager.GetCurrentConnectionInfo();

		aboutInfo += "\n\n";

		aboutInfo += NTP.GetCurrentServerInfo();

		aboutInfo += "\n\n";

		// Add system info
		for( String envInfo: EnvInfo.getInfo()) {
			aboutInfo += envInfo + "\n";
		}
		aboutInfo += "\n<hr/>";
		// Each tab becomes four non-breaking spaces, because HTML rendering would collapse a plain
		// tab or run of spaces into a single space.
		aboutInfo = aboutInfo.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
		aboutInfo = aboutInfo.replaceAll("\n", "<br/>");
		return(aboutInfo);
	}


	// This is a dialog to get confirmation before shutting down.
	public class ExitDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		private JPanel jContentPane = null;
		private JLabel jLabel = null;
		private JButton jButton = null;
		private JButton jButton1 = null;
		private MigLayout exitDialogLayout = null;

		public ExitDialog(Frame parent){
			// Modal, so setVisible(true) in showExitDialog blocks the caller until No hides the
			// dialog. The other dialogs here use JDialog(Frame), which is modeless, so their show
			// methods return at once.
			super(parent, "", true);  // true = modal
			initialize();
			pack();
		}

		private void initialize() {
			this.setTitle("Confirm Shutdown - "+Version.PROGRAM_VERSION);
			this.setContentPane(getJContentPane());
			return;
		}

		private JPanel getJContentPane() {
			// Built once and cached, so a second call returns the same panel instead of adding the
			// label and buttons again.
			if(jContentPane == null) {
				exitDialogLayout = new MigLayout("", "[center]", "[center]");
				jLabel = new JLabel();
				jLabel.setText("Do you want to shutdown the "+Version.PROGRAM_VERSION+"?");
				jContentPane = new JPanel();
				jContentPane.setLayout(exitDialogLayout);
				jContentPane.add(jLabel, "wrap");
				// "split 2" puts this button and the next one in the same cell, so they sit side
				// by side under the label; the "wrap" on the second ends the row.
				jContentPane.add(getJButton(), "split 2");
				jContentPane.add(getJButton1(), "wrap");
			}

			return jContentPane;
		}

		private JButton getJButton1() {
			if(jButton1 == null) {
				jButton1 = new JButton();
				jButton1.setText("No");
				jButton1.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Only hides the dialog; the instance stays referenced from _exitDialog
						// until the next showExitDialog call replaces it.
						ExitDialog.this.setVisible(false);
					}
				});
			}

			return jButton1;
		}

		private JButton getJButton() {
			if(jButton == null) {
				jButton = new JButton();
				jButton.setText("Yes, Shutdown");
				jButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The click is logged before shutdown is requested. The dialog is not
						// hidden here, so it stays up while the shutdown runs.
						EEWDisplay.getInstance().writeLog("Exit: \'Yes, Shutdown\' Button Clicked");
						EEWDisplay.getInstance().shutdown(true);
					}
				});
			}

			return jButton;
		}
	}

	/**
	 * Holds the most recent ExitDialog so the next call can hide it. Old instances are hidden, not
	 * disposed, and a fresh dialog is built on every call.
	 */
	private static JDialog _exitDialog = null;

	public static void showExitDialog(Frame parent){
		if(_exitDialog != null){
			_exitDialog.setVisible(false);
		}
		// Inner classes need an enclosing Dialogs instance; the static singleton supplies it,
		// because this method has no instance of its own.
		_exitDialog = singleton.new ExitDialog(parent);
		_exitDialog.setLocationRelativeTo(parent);
		_exitDialog.setVisible(true);
	}

	// This class is a confirmation for canceling a displayed alarm and all future updates.
	public class CancelAlarmDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		private JPanel jContentPane = null;
		private JLabel jLabel = null;
		private JButton jButton = null;
		private JButton jButton1 = null;
		private MigLayout cancelAlarmDialogLayout = null;

		public CancelAlarmDialog(Frame parent){
			super(parent);
			initialize();
			pack();
		}

		private void initialize() {
			this.setTitle("Confirm Cancel Alarm - "+Version.PROGRAM_VERSION);
			this.setContentPane(getJContentPane());
			return;
		}

		private JPanel getJContentPane() {
			if(jContentPane == null) {
				cancelAlarmDialogLayout = new MigLayout("", "[center]", "[center]");
				jLabel = new JLabel();
				jLabel.setText("<html>Are you sure you want to cancel the current alarm and all future updates for this event?</html>");
				jContentPane = new JPanel();
				jContentPane.setLayout(cancelAlarmDialogLayout);
				jContentPane.add(jLabel, "wrap");
				jContentPane.add(getJButton(), "split 2");
				jContentPane.add(getJButton1(), "wrap");
			}

			return jContentPane;
		}

		private JButton getJButton1() {
			if(jButton1 == null) {
				jButton1 = new JButton();
				jButton1.setText("No");
				jButton1.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						CancelAlarmDialog.this.setVisible(false);
					}
				});
			}

			return jButton1;
		}

		private JButton getJButton() {
			if(jButton == null) {
				jButton = new JButton();
				jButton.setText("Yes");
				jButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Playback is stopped before pending events are cancelled, and the dialog
						// is hidden only after both calls return. An exception from either call
						// leaves the dialog open.
						System.out.println("Calling EventFilePlayer.eventCancel");
						EventFilePlayer.getInstance().stopPlayback();
						System.out.println("Calling cancelPendingEvents");
						QuakeEventManager.getInstance().cancelPendingEvents();
						CancelAlarmDialog.this.setVisible(false);
					}
				});
			}

			return jButton;
		}
	}

	private static JDialog _cancelAlarmDialog = null;

	public static void showCancelAlarmDialog(Frame parent){
		if(_cancelAlarmDialog != null){
			_cancelAlarmDialog.setVisible(false);
		}
		_cancelAlarmDialog = singleton.new CancelAlarmDialog(parent);
		_cancelAlarmDialog.setLocationRelativeTo(parent);
		_cancelAlarmDialog.setVisible(true);
	}

	// This class is a confirmation dialog for restarting the NTP synchronization.
	public class NTPDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		private String layoutConstr = null;
		private String columnConstr = null;
		private String rowConstr = null;
		private MigLayout NTPDialogLayout = null;

		public NTPDialog(Frame parent){
			super(parent);
			initialize();
			pack();
		}

		private void initialize() {
			this.setTitle("NTP Sync - "+Version.PROGRAM_VERSION);
			this.setContentPane(getJContentPane());
			return;
		}

		/**
		 * Unlike the other dialogs, nothing here is cached. Each new NTPDialog rebuilds the panel,
		 * so the first label shows the NTP health at the moment the dialog is opened.
		 */
		private JPanel getJContentPane() {

			JPanel jContentPane = new JPanel();

			layoutConstr = "";
			columnConstr = "[center]";
			rowConstr = "[center]";
			NTPDialogLayout = new MigLayout(layoutConstr, columnConstr, rowConstr);

			jContentPane.setLayout(NTPDialogLayout);
			JLabel jLabel = new JLabel();
			jLabel.setText("NTP status is currently " + NTP.getHealth().text());

			jContentPane.add(jLabel, "wrap");
			jLabel = new JLabel();
			jLabel.setText("Do you want to restart NTP synchronization?");
			jContentPane.add(jLabel, "wrap");
			jLabel = new JLabel();
			jLabel.setText("(Note: it may take a minute for the status to update)");
			jContentPane.add(jLabel, "wrap");
			// "split 3" places Cancel, Restart and Disable in one centered cell on the last row.
			jContentPane.add(getJButton1(), "split 3");
			jContentPane.add(getJButton2(), "");
			jContentPane.add(getJButton3(), "wrap");

			return jContentPane;
		}

		private JButton getJButton1() {
			JButton jButton1 = new JButton();
			jButton1.setText("Cancel");
			jButton1.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					NTPDialog.this.setVisible(false);
				}
			});


			return jButton1;
		}

		private JButton getJButton2() {
			JButton jButton2 = new JButton();
			jButton2.setText("Restart");
			jButton2.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The dialog is hidden first. The persisted property is then cleared before
					// the runtime flag and the restart, so the stored setting matches the mode
					// that the restart uses.
					EEWDisplay.getInstance().writeLog("*** User requested NTP restart.");
					NTPDialog.this.setVisible(false);
					// Disable local NTP setting and enable default one
					EEWProperties.setNTPLocal(false);
					NTP.setLocal(false);
					NTP.getInstance().restart();
				}
			});

			return jButton2;
		}

		private JButton getJButton3() {
			JButton jButton3 = new JButton();
			jButton3.setText("Disable");
			jButton3.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					EEWDisplay.getInstance().writeLog("*** User requested NTP offline.");
					NTPDialog.this.setVisible(false);
					// Enable local NTP setting and set NTP offline
					EEWProperties.setNTPLocal(true);
					NTP.setLocal(true);
				}
			});

			return jButton3;
		}
	}

	private static JDialog _ntpDialog = null;

	public static void showNTPDialog(Frame parent){
		if(_ntpDialog != null){
			_ntpDialog.setVisible(false);
		}
		_ntpDialog = singleton.new NTPDialog(parent);
		_ntpDialog.setLocationRelativeTo(parent);
		_ntpDialog.setVisible(true);
	}


	// This class serves as the basis for all display dialogs that present static text such as the
	// readme, the user guide, changes, etc.
	public class TextDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		/**
		 * Initial content of the text pane, shown until setText replaces it. Note that setText
		 * writes to the pane, not to this field.
		 */
		protected String text = "Loading...";

		protected JPanel jContentPane = null;
		protected JTextPane textArea = null;
		protected JButton jButton = null;
		protected JScrollPane jScrollPane = null;

		/**
		 * A zero width or height means no size was given; getTextWindowSize then replaces it with
		 * a screen-based default.
		 */
		protected Dimension textWindowSize = new Dimension(0,0);


		// Create and display the dialog with text from text.
		// @param parent       the parent Frame requesting the dialogs display
		// @param title        the title string to prepend to the default dialog title
		// @param txtWindowWidth the width in pixels of the text window (not including scrollbars)
		// @param txtWindowHeight the height in pixels of the text window
		public TextDialog(Frame parent, String title, int txtWindowWidth, int txtWindowHeight){
			super(parent);
			initialize(title, txtWindowWidth, txtWindowHeight);
		}

		// This next one is for the derived class constructors
		public TextDialog(Frame parent, String title) {
			super(parent);
			initialize(title, 0, 0);
		}

		// Uses the program version as the title.
		public TextDialog(Frame parent){
			super(parent);
			initialize(Version.PROGRAM_VERSION, 0,0);
		}

		/**
		 * The order matters. A requested size must be stored before getJContentPane reads it for
		 * the scroll pane's minimum, and pack must run before the content pane and button sizes
		 * below are read. Before pack those sizes are still zero.
		 */
		private void initialize(String title, int txtWindowWidth, int txtWindowHeight) {
			this.setTitle(title+" - "+Version.PROGRAM_VERSION);

			// Both dimensions must be nonzero to take effect. For example, 500 by 0 keeps the
			// screen-based default.
			if(txtWindowWidth != 0 && txtWindowHeight != 0) {
				setTextWindowSize(txtWindowWidth, txtWindowHeight);
			}
			JPanel contentPane = getJContentPane();
			this.setContentPane(contentPane);

			// The content type is forced to HTML after the pane is built. getTextFromFile may
			// switch it again for RTF files.
			textArea.setContentType( "text/html" );
			pack();

			// The minimum size is the packed content pane size plus one and a half button heights.
			Dimension minSize = new Dimension(contentPane.getSize().width, contentPane.getSize().height + getJButton().getSize().height + getJButton().getSize().height/2);
			this.setMinimumSize(minSize);

			return;
		}


		// Set the size of the text window in pixels (width height)
		public TextDialog setTextWindowSize(int width, int height){
			textWindowSize = new Dimension(width, height);
			return(this);
		}

		public Dimension getTextWindowSize(){
			// Computed lazily from the screen size and cached in the field. Example: on a 1920 by
			// 1080 screen the default is 640 by 360, because each dimension is integer-divided by
			// 3.
			if(textWindowSize.width == 0 || textWindowSize.height == 0) {
				textWindowSize = new Dimension( ((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth())/3,
					                                ((int)Toolkit.getDefaultToolkit().getScreenSize().getHeight())/3
					);
			}
			return(textWindowSize);
		}


		// set the text shown and scroll it to the top
		public void setText(String text){
			// Does nothing until the content pane exists; after construction it always does. The
			// update is queued on the Swing event thread, so the new text appears after this
			// method returns. The caret and scroll bar are reset so the view starts at the top.
			if(jContentPane != null) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						textArea.setText(text);
						textArea.setCaretPosition(0);
						jScrollPane.getVerticalScrollBar().setValue(0);
					}
				});
			}
		}

		// read a file, add the version line to the beginning, then return the text
		public String getTextFromFile(String fileName){
			// Content is built in three steps: the version header, then either the file's lines or
			// the failure message. So even a failed read returns a version header followed by the
			// error text.
			BufferedReader br = null;
			StringBuffer txt = new StringBuffer();

			txt.append("<b>"+Version.FULL_VERSION+"</b><br/><br/>\n\n"); // add version string to beginning of output

			try {
				String sCurrentLine;
				String resourcePath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, fileName);
				File resource = new File(resourcePath);

				// get the file type from the extension and force the text area to interpret it correctly.
				String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
				String textType = "text/html";

				if (fileExt.compareToIgnoreCase("rtf") == 0) {
					textType = "text/rtf";
				}
				// Switching the pane's content type here is a side effect that applies to the text
				// later passed to setText, so getTextFromFile must run on the same dialog that
				// displays its result.
				textArea.setContentType( textType );

				br = new BufferedReader(new FileReader(resource));

				while ((sCurrentLine = br.readLine()) != null) {
					txt.append(sCurrentLine);
					// Only .txt files get explicit line breaks. HTML and RTF lines are joined with
					// no separator, because their own markup controls the layout.
					if (fileExt.compareToIgnoreCase("txt") == 0) {
						txt.append("<br>").append(System.getProperty("line.separator"));
					}
				}
			} catch (Exception e) {
				txt.append("Unable to open file " + fileName);
				System.out.println("Error: "+e.getMessage());
			} finally {
				try {
					// Closed in finally so the reader is released even when reading fails partway.
					if (br != null)br.close();
				} catch (IOException ex) {
					System.out.println("Error: "+ex.getMessage());
				}
			}

			return(txt.toString());
		}


		// Read text from a file and add it to the display
		public void setTextFromFile(String file){
			String text = this.getTextFromFile(file);
			this.setText(text);
		}


		protected JPanel getJContentPane() {
			if(jContentPane == null) {
				jContentPane = new JPanel();
				// "fill" makes the panel use the whole dialog. The first row grows so the scroll
				// pane takes any extra height, and the second row keeps the OK button at its
				// preferred size.
				jContentPane.setLayout(new MigLayout("fill", "[center]", "[center, fill, grow][center]"));
				CC scrollPaneCC = new CC();
				Dimension txtSize = getTextWindowSize();
				// The text window size becomes the scroll pane's minimum in pixels, so a resize
				// cannot make the text area smaller than the requested or default size.
				scrollPaneCC.minWidth(String.valueOf(txtSize.width));
				scrollPaneCC.minHeight(String.valueOf(txtSize.height));
				scrollPaneCC.grow();
				scrollPaneCC.wrap();
				jContentPane.add(getJScrollPane(), scrollPaneCC);
				jContentPane.add(getJButton(), "wrap");
			}

			return jContentPane;
		}

		protected JScrollPane getJScrollPane() {
			if(jScrollPane == null) {
				jScrollPane = new JScrollPane();
				// The text pane is created only once. A subclass that builds its own panel by
				// calling getJScrollPane shares this same pane.
				if (textArea == null) {
                    textArea = new JTextPane() {
                        // HONOR_DISPLAY_PROPERTIES makes the HTML use the component's font.
                        // updateUI can reset client properties, for example on a look-and-feel
                        // change, so the property is applied again after every updateUI.
                        public void updateUI() {
                            super.updateUI();
                            this.putClientProperty( JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
                        }
                    };
				}

				textArea.setEditable(false);
				textArea.setText(text);
				jScrollPane.setViewportView(textArea);
			}

			return jScrollPane;
		}

		/**
		 * Protected and lazy so subclasses can replace the OK button's action. The minimum-size
		 * calculation in initialize calls this method and gets the subclass button.
		 */
		protected JButton getJButton() {
			if(jButton == null) {
				jButton = new JButton();
				jButton.setText("OK");
				jButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						TextDialog.this.setVisible(false);
					}
				});
			}

			return jButton;
		}
	}


	// Extends the basic text dialog by registering it to be informed of health status changes.
	public class StatusDialog extends TextDialog implements NotifierTemplate.Listener<SystemHealthLevel> {
		private static final long serialVersionUID = 1L;

		protected boolean showFull;

		public StatusDialog(Frame parent, String title, boolean showFull) {
			super(parent, title);
			this.showFull = showFull;

		}

		public StatusDialog(Frame parent, boolean showFull) {
			super(parent);
			this.showFull = showFull;
		}

		/**
		 * Updates the shared static _statusDialog, not necessarily this instance, and ignores the
		 * timestamp and level. If no status dialog has been created, notifications are dropped.
		 */
		public void onNotify(Date timeStamp, SystemHealthLevel level, String msg) {
			if( _statusDialog == null ) {
				return;
			}
			_statusDialog.setText(msg);
		}

		@Override
		protected JPanel getJContentPane() {
			if(jContentPane == null) {
				jContentPane = new JPanel();
				jContentPane.setLayout(new MigLayout("fill", "[center]", "[center, fill, grow][center]"));
				CC scrollPaneCC = new CC();

				// The minimum scroll pane size comes from the display font rather than the screen.
				// The full view asks for 60 characters by 30 lines; the short view asks for 38
				// characters by 20 lines.
				int fontlines = (showFull) ? 30 : 20;
				int fontchars  = (showFull) ? 60 : 38;
				scrollPaneCC.minWidth( Integer.toString(EEWDisplay.getInstance().getFontWidth(fontchars)) );
				scrollPaneCC.minHeight( Integer.toString(EEWDisplay.getInstance().getFontHeight()*fontlines) );
				scrollPaneCC.grow();
				scrollPaneCC.wrap();
				jContentPane.add(getJScrollPane(), scrollPaneCC);
				jContentPane.add(getJButton(), "wrap");
			}

			return jContentPane;
		}
    }


	private static StatusDialog _statusDialog = null;

	/**
	 * Unlike the other show methods, the status dialog is created only once and then reused. Later
	 * calls hide and show the same instance, and it stays registered with the health notifier,
	 * which keeps its text current through onNotify.
	 */
	public static void showStatusDialog(Frame parent, boolean showFull) {
		if ( _statusDialog != null) {
			_statusDialog.setVisible( false );
		} else {
			// The dialog is stored before it registers, because onNotify writes to _statusDialog
			// and would discard messages while the field is still null.
			_statusDialog = singleton.new StatusDialog(parent, "Status", showFull);
			_statusDialog.setTitle( "Status" +" - "+Version.PROGRAM_VERSION);
			_statusDialog.setLocationRelativeTo(parent);
			// Load up the text
			_statusDialog.setText(HAMessageHandler.getInstance().getHealthAsHtml() );
			// Register with the health notification handler to be informed if status changes
			HealthNotifier.getInstance().register(_statusDialog);
		}

		_statusDialog.setVisible(true);
		return;
	}


	// Dialog for agreeing to the Evaluation License Agreement.
	public class ELADialog extends TextDialog {
		private static final long serialVersionUID = 1L;

		private JButton yesButton = null;
		private JButton noButton  = null;

		private boolean agreed = false;

		public ELADialog(Frame parent, String title){
			super(parent, title);
			// Closing the window with its frame control exits the process directly with status 0,
			// without calling the program's shutdown method that the decline button uses.
			addWindowListener(new WindowAdapter(){
				@Override
				public void windowClosing(WindowEvent e) {
					System.out.println("User closed ELA dialog");
					EEWDisplay.getInstance().writeLog("Shutting down "+Version.PROGRAM_VERSION);
					System.exit(0); // Closing the window without accepting exits the program.
				}
			});
			pack();

		}

		public ELADialog(Frame parent){
			this(parent, "Evaluation License Agreement");
		}

		@Override
		protected JPanel getJContentPane() {
			if(jContentPane == null) {
				jContentPane = new JPanel();
				// This layout has no fill or growing row, unlike the base panel. The scroll pane
				// gets its minimum from the text window size plus shrink weights of 100 on both
				// axes.
				jContentPane.setLayout(new MigLayout("", "[center]", "nogrid"));
				CC scrollPaneCC = new CC();
				Dimension txtSize = getTextWindowSize();
				scrollPaneCC.minWidth(String.valueOf(txtSize.width));
				scrollPaneCC.minHeight( String.valueOf(txtSize.height) );
				scrollPaneCC.shrinkX(100);
				scrollPaneCC.shrinkY(100);
				scrollPaneCC.wrap();

				JScrollPane j = getJScrollPane();
				j.putClientProperty( JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

				jContentPane.add(j, scrollPaneCC);
				jContentPane.add(getYesButton(),  "split 2");
				jContentPane.add(getNoButton(), "wrap");

			}

			return jContentPane;
		}

		private JButton getYesButton() {
			if(yesButton == null){
				yesButton = new JButton();
				yesButton.setText("I ACCEPT");
				yesButton.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						EEWDisplay.getInstance().writeLog("ELA: ACCEPT button pressed");
						EEWDisplay.getInstance().setELAFlag(true);
						// Hides the dialog through the static _elaDialog field. This works because
						// showELADialog stores each new instance there before showing it.
						_elaDialog.setVisible(false);
					}
				});
			}

			return yesButton;
		}

		private JButton getNoButton() {
			if(noButton == null){
				noButton = new JButton();
				noButton.setText("I DO NOT ACCEPT");
				noButton.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						EEWDisplay.getInstance().writeLog("ELA: 'I do not ACCEPT' button pressed");
						// Declining goes through the program's shutdown with false, whereas the
						// Exit dialog passes true.
						EEWDisplay.getInstance().shutdown(false);
					}
				});
			}

			return noButton;
		}
	}

	private static ELADialog _elaDialog = null;

	/**
	 * The dialog is modeless, so this returns true right away, before the user answers. The
	 * decision is recorded later through setELAFlag or by shutting down.
	 */
	public static boolean showELADialog(Frame parent){
		if( _elaDialog != null ) {
			_elaDialog.setVisible( false );
		}

		_elaDialog = singleton.new ELADialog(parent, "Evaluation License Agreement");
		_elaDialog.setTextFromFile(Documents.getElaFile());
		_elaDialog.setLocationRelativeTo(parent);
		_elaDialog.setVisible(true);

		return( true );
	}


	// A basic text display dialog for the ELA that sets the ELA flag and closes when the
	// OK button is pressed.
	public class ELAOKDialog extends TextDialog {
		private static final long serialVersionUID = 1L;

		/**
		 * Here closing the window counts as agreement and sets the ELA flag, which is the opposite
		 * of ELADialog, where closing exits the program.
		 */
		public ELAOKDialog(Frame parent, String title){
			super(parent, title);
			addWindowListener(new WindowAdapter(){
				@Override
				public void windowClosing(WindowEvent e) {
					System.out.println("ELA: closed dialog");
					EEWDisplay.getInstance().setELAFlag(true);
				}
			});
			pack();
		}

		public ELAOKDialog(Frame parent){
			this(parent, "Evaluation License Agreement");
		}

		@Override
		protected JButton getJButton() {
			if(jButton == null) {
				jButton = new JButton();
				jButton.setText("OK");
				jButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						EEWDisplay.getInstance().writeLog("ELA: OK button pressed");
						EEWDisplay.getInstance().setELAFlag(true);
						ELAOKDialog.this.setVisible(false);
					}
				});
			}

			return jButton;
		}
	}

	private static ELAOKDialog _elaOKDialog = null;

	public static void showELAOKDialog(Frame parent) {

		if(_elaOKDialog != null) {
			_elaOKDialog.setVisible(false);
		}
		String file = Documents.getElaFile();
		// matches must cover the whole name: at least one character, a dot, then a lowercase
		// extension. "ela.txt" matches, but "ELA.TXT" and ".txt" do not.
		if (file.matches("(.+?)\\.(txt)$")) {
			_elaOKDialog = singleton.new ELAOKDialog(parent, "Evaluation License Agreement" );
			_elaOKDialog.setTextFromFile(Documents.getElaFile());
			_elaOKDialog.setLocationRelativeTo(parent);
			_elaOKDialog.setVisible(true);
		} else if(file.matches("(.+?)\\.(pdf)$") && Desktop.isDesktopSupported()){
			System.out.println("Dialogs: Desktop supported and is pdf");
			File myFile = new File(file);
			try {
				Desktop.getDesktop().open(myFile);
			}catch(Exception e){
				e.printStackTrace();
			}

		} else {
			// Reached for any other extension, and also for a PDF when Desktop is unsupported. It
			// shows a fixed message in a dialog whose OK button still sets the ELA flag.
			System.out.println("Dialogs: Desktop not supported");
			_elaOKDialog = singleton.new ELAOKDialog(parent);
			_elaOKDialog.setLocationRelativeTo(parent);
			_elaOKDialog.setText("<html>Unable to display End Licence Agreement as PDF.  Please check website</html>");
			_elaOKDialog.setVisible(true);
		}
	}

	// Display the about info and a version.
	private static TextDialog _aboutDialog = null;

	/**
	 * A new About dialog is created on each call, so the connection, NTP and environment details
	 * are read fresh each time the dialog is opened.
	 */
	public static void showAboutDialog(Frame parent){
		if(_aboutDialog != null){
			_aboutDialog.setVisible(false);
		}
		_aboutDialog = singleton.new TextDialog(parent, "About");
		_aboutDialog.setLocationRelativeTo(parent);

		// The about file text is used as a format string that receives the about info.
		String text = _aboutDialog.getTextFromFile(Documents.getAbout());
		String infoStr = getAboutInfo();
		text = String.format(text, infoStr);
		_aboutDialog.setText(text);
		// Packs again after the text is set, so the dialog fits the final content instead of the
		// "Loading..." placeholder.
		_aboutDialog.pack();
		_aboutDialog.setVisible(true);
	}

	// Display the readme text and the version.
	private static TextDialog _readmeDialog = null;

	public static void showReadmeDialog(Frame parent){
		if(_readmeDialog != null){
			_readmeDialog.setVisible(false);
		}
		_readmeDialog = singleton.new TextDialog(parent, "Readme");
		_readmeDialog.setLocationRelativeTo(parent);
		_readmeDialog.setTextFromFile(Documents.getReadme());

		_readmeDialog.setVisible(true);
	}

	// Display the changes from the previous version notes and the version.
	private static TextDialog _changesDialog = null;

	public static void showChangesDialog(Frame parent){
		if(_changesDialog != null){
			_changesDialog.setVisible(false);
		}
		_changesDialog = singleton.new TextDialog(parent, "Changes");
		_changesDialog.setLocationRelativeTo(parent);
		_changesDialog.setTextFromFile(Documents.getChanges());

		_changesDialog.setVisible(true);
	}

	// Display the user guide and this information
	private static TextDialog _UserGuideDialog = null;

	/**
	 * Dispatches on the guide file's extension. Text is shown in a dialog, a PDF opens in the
	 * system viewer, and HTML opens in the browser. Every other case only writes a log entry.
	 */
	public static void showUserGuideDialog(Frame parent){

		if(_UserGuideDialog != null) {
			_UserGuideDialog.setVisible( false );
		}
		String file = Documents.getGuide();
		if (file.matches("(.+?)\\.(txt)$")) {
			_UserGuideDialog = singleton.new TextDialog(parent, "Guide Notes" );
			_UserGuideDialog.setTextFromFile(file);
			_UserGuideDialog.setLocationRelativeTo(parent);
			_UserGuideDialog.setVisible(true);
		} else if(file.matches("(.+?)\\.(pdf)$") && Desktop.isDesktopSupported()){
			System.out.println("Dialogs: Desktop supported and is pdf");
			File myFile = new File(file);
			try {
				Desktop.getDesktop().open(myFile);
			}catch(Exception e){
				e.printStackTrace();
			}

		} else if (file.matches("(.+?)\\.(html|htm)$") && Desktop.isDesktopSupported()) {
			try {
				String rootPath = FileUtilities.getUserDir();
				// A user directory of "." is replaced with the absolute working directory so that
				// toURI produces a full file URI the browser can open. The guide name is then
				// resolved under that root.
				if (rootPath.equals(".")) {
					rootPath = System.getProperty("user.dir");
				}
				final java.nio.file.Path filePath = Paths.get(rootPath, file);
				final URI uri = filePath.toFile().toURI();
				System.out.println("Opening user guide in the browser: " + uri.toString());
				Desktop.getDesktop().browse(uri);
			}
			catch (IOException e) {
				EEWDisplay.getInstance().writeLog("UserGuideDialog: Failed to open user guide in web browser.");
			}
		} else {
			EEWDisplay.getInstance().writeLog("UserGuideDialog: Failed to open user guide in web browser due to unsupported platform.");
		}
	}



	// Show a dialog indicating whether a software update is available
	private static TextDialog _softwareUpdateDialog = null;

	public static void showSoftwareUpdateDialog(Frame parent, boolean updateAvailable) {
		if ( _softwareUpdateDialog != null ) {
			_softwareUpdateDialog.setVisible( false );
		}

		String updateText = Documents.getUpdateText();

		// No update text available. Put in some default text.
		if (updateText.length() == 0) {
			updateText = "An update for the " + Version.FULL_VERSION
					+ " program is available." 
					+ "&nbsp;Please go to the ShakeAlert website to download the new version.";
		}

		String downloadUrl = Documents.getDownloadURL();

		// The running version is shown as the development version and build number joined by an
		// underscore, next to the latest release from the document properties.
		String text = "<p><center>You are running "+
				Version.DEV_VERSION + "_" + Version.BUILD_NUMBER +
				"<br/>The latest release is " + Documents.getLatestVersion() +
				"</center><br/>";
		if( updateAvailable) {
			text += "<center>" + updateText + "<p>" + downloadUrl + "</center>";
		} else {
			text += "<center>No update available</center>";
		}

		// The explicit 500 by 200 text window replaces the default of one third of the screen.
		_softwareUpdateDialog  = singleton.new TextDialog( parent, "Software Update", 500, 200);
		_softwareUpdateDialog.setLocationRelativeTo(parent);
		_softwareUpdateDialog.setText(text);
		_softwareUpdateDialog.pack();
		_softwareUpdateDialog.setVisible(true);
	}



	//
	// main method for unit testing
	//
	public static void main(String[] args) {
		System.out.println("Starting unit test for Dialogs ...");

		// With no arguments, prints the list of accepted options and exits.
		if( args.length == 0 ) {
			System.out.println("No option specified. Specify any of the following options: about readme changes userguide update ela elaok");
			System.exit(0);
		}

		// Add command line args for env info
		String argstr = "";
		// Joins the arguments with single spaces, so ["about", "ela"] is recorded as "Args: [about
		// ela]" and appears in the About dialog's environment lines.
		for(String arg: args) {
			argstr += ((argstr.length() > 0) ? " " : "");
			argstr += arg;
		}
		EnvInfo.addInfo("Args: [" + argstr + "]");

		try {

			// copy files, init properties and document information for testing dialogs
			String loadFile;
			// Files are copied before lookup so findFile can locate the properties in the user app
			// directory. A failure here is printed, and the dialogs are still shown afterwards.
			FileUtilities.copyFiles(); // Make sure the user app files are distributed if they need to be.
			loadFile = FileUtilities.findFile( FileUtilities.SearchDir.USERAPP, "app.properties");
			EEWProperties.load(loadFile);
			loadFile = FileUtilities.findFile( FileUtilities.SearchDir.USERAPP, "doc.properties");
			Documents.loadDocProps(loadFile);

		}
		catch (Exception ioex) {
			ioex.printStackTrace();
		}

		// The parent frame is never made visible. It only serves as the owner for positioning the
		// dialogs.
		JFrame parent = new JFrame();


		// Each argument opens its dialog in order. None of these is modal, so all of them appear
		// together, and a repeated option replaces its earlier dialog.
		for( String arg : args) {
			switch( arg ) {
				case "about":{
					System.out.println("Bringing up About dialog");
					showAboutDialog(parent);
					break;
				}
				case "readme":{
					System.out.println("Bringing up Readme dialog");
					showReadmeDialog(parent);
					break;
				}

				case "changes":{
					System.out.println("Bringing up Changes dialog");
					showChangesDialog(parent);
					break;
				}

				case "userguide":{
					System.out.println("Bringing up User Guide dialog");
					showUserGuideDialog(parent);
					break;
				}
				case "update":{
					System.out.println("Bringing up update dialog");
					showSoftwareUpdateDialog(parent, true);
					break;
				}
				case "ela":{
					System.out.println("Bringing up ELA dialog");
					showELADialog(parent);
					break;
				}
				case "elaok":{
					System.out.println("Bringing up simple ELA dialog");
					showELAOKDialog(parent);
					break;
				}

				default : {
					System.out.println("Unsupported option: "+arg);
				}
			}
		}

		// Visible Swing windows keep the JVM running after main returns, so the process may have
		// to be interrupted.
		System.out.println("Done. Use ^C to quit if this does not return.");

	}

}
