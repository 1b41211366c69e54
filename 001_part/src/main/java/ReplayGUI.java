/*
 * Builds the "Play Event" menu item and toolbar button, each backed by a new instance of the same
 * private action. A plain click opens a file chooser in the replay directory and turns the chosen
 * file into a QuakeInfo tagged as a history event. That event is added to the event manager's
 * cache, and its event file name is then handed to the player. A ctrl-click opens the user custom
 * event dialog instead. Cancel, a chooser error or any exception ends the action without playing
 * anything.
 */
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ReplayGUI {
	/**
	 * Return a menu item suitable for use in a menu bar. It will have a text
	 * label of "Play Event".
	 * 
	 * @return JMenuItem
	 */
	public static JMenuItem getPlayEventMenuItem() {
		final JMenuItem fcbi = new JMenuItem(new PlayEventFileAction());
		fcbi.setText("Play Event");
		fcbi.setToolTipText("Play an event or scenario file.");
		// The last argument registers Ctrl+P on key release, so the shortcut fires when the key is
		// let go rather than when it is pressed.
		fcbi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK, true));
		return fcbi;
	}

	/**
	 * Return a button suitable for use in the toolbar. It will have a text label
	 * of "Play Event".
	 * 
	 * @return JButton
	 */
	public static JButton getPlayEventButton() {
		final JButton fcbi = new JButton(new PlayEventFileAction());
		fcbi.setText("Play Event");
		// Only the tooltip depends on the menu bar setting; the action checks for ctrl-click no
		// matter which tooltip is shown.
		if (EEWProperties.getShowMenuBar())
			fcbi.setToolTipText("Click this button to replay an event or scenario (ctrl-click for last).");
		else
			fcbi.setToolTipText("Click this button to replay an event or scenario.");
		return fcbi;
	}

	private static class PlayEventFileAction extends AbstractAction {
		public void actionPerformed(ActionEvent ev) {
			QuakeInfo qi = null;

			// Ctrl-click bypasses file selector and plays user custom event
			if ((ev.getModifiers() & InputEvent.CTRL_MASK) != 0 && (ev.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				System.out.println("Ctrl-click on Play Event button -- play user custom event");
				UserEventGUI.getInstance(EEWDisplay.getInstance().getJFrame()).showDialog("");
			} else {
				// Just play an event file
				try {
					String dir = "";
					// The file stays null if the replay directory is not found, and a JFileChooser
					// given a null directory opens in the user's default directory.
					File file = null;
					try {
						dir = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, EEWProperties.getReplayDir());
						String msg = getClass().getName() + ": Trying to establish JFileChoser with dir \"" + dir
								+ "\"";
						System.out.println(msg);
						file = new File(dir);
					} catch (NoSuchFileException nsfe) {
						System.out.println(nsfe.getMessage());
						// The error dialog does not end the action; the chooser is still shown
						// afterwards.
						JOptionPane.showMessageDialog(null,
								"Missing directory: \"" + EEWProperties.replayDir + "\"."
										+ "\nThis directory will be automatically restored during the next startup, however the program must be reinstalled to restore any lost event example files.",
								"EEWDisplay Error", JOptionPane.ERROR_MESSAGE);
					}

					JFileChooser fchooser = new JFileChooser(file);

					// Disable the “Create New Folder” button
					EEWDisplay.disableNewFolderButton(fchooser);

					// The combined filter accepts both extensions and is made the default, so both
					// kinds of file are listed at first.
					FileNameExtensionFilter supportedFiles = new FileNameExtensionFilter("All EEWDisplay Files", "xml",
							"eew");
					FileNameExtensionFilter xmlFilter = new FileNameExtensionFilter("EEWDisplay Sequence Files", "eew");
					FileNameExtensionFilter eewFilter = new FileNameExtensionFilter("EEWDisplay Event Files", "xml");

					fchooser.addChoosableFileFilter(supportedFiles);
					fchooser.addChoosableFileFilter(xmlFilter);
					fchooser.addChoosableFileFilter(eewFilter);
					fchooser.setFileFilter(supportedFiles);
					fchooser.setDialogTitle("Select Event - " + Version.PROGRAM_VERSION);
					fchooser.getActionMap().get("viewTypeDetails").actionPerformed(null);

					int returnVal = fchooser.showOpenDialog(EEWDisplay.getInstance().getJFrame());
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String filepath = fchooser.getSelectedFile().getPath();
						System.out.println("File Selected : " + filepath);
						QuakeEventXMLHandler qexh = new QuakeEventXMLHandler();
						// qi can come back null here, and the null check further down then skips
						// caching and playback.
						qi = qexh.createQuakeInfoFromFile(Paths.get(filepath), EventSource.HISTORY);
					} else if (returnVal == JFileChooser.CANCEL_OPTION) {
						System.out.println(getClass().getName()
								+ ": JFileChooser Cancel button clicked or window closed. No event file selected.");
						// Returning here keeps execution from reaching the cache and play step.
						return;
					} else if (returnVal == JFileChooser.ERROR_OPTION) {
						System.out.println("Event File Chooser returned JFileChooser.ERROR_OPTION. No event file selected.");
						return;
					}
				} catch (Exception e) {
					// An unexpected error
					e.printStackTrace();
					// This catches failures from the chooser setup and from parsing the chosen
					// file; the missing directory case is already handled by the inner catch and
					// never arrives here.
					JOptionPane.showMessageDialog(null,
							"An unexpected exception occured in PlayEventFileAction.",
							"EEWDisplay Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			// qi is always null on the ctrl-click path, so only a parsed file is played, and it is
			// added to the cache before playback starts.
			if (qi != null) {
				QuakeEventManager qem = QuakeEventManager.getInstance();
				qem.addEventToCache(qi);
				EventFilePlayer.getInstance().play(qi.getEventFileName());
			}
		}
	}
}
