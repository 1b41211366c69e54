/*
 * Shows the program log file in a read-only, scrolling text window and lets callers add more text
 * to it. The constructor builds the pane, scroll pane and text area, loads the whole file once,
 * and then jumps to the end. Read errors become a message in the text rather than an exception.
 * Both the constructor and writeLogFrame scroll to the bottom after changing the text, so the
 * newest lines stay in view.
 */
import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jLogTextArea = null;

	/**
	 * This is the default constructor
	 */
	public LogFrame() {
		super();
		this.setSize(1113, 407);
		// This must run before setText below, because jLogTextArea stays null until this getter
		// chain creates it.
		this.setContentPane(getJContentPane());
		this.setTitle("Log - "+ Version.PROGRAM_VERSION);
		jLogTextArea.setText(getLogFileText());
		jLogTextArea.setEditable(false);
		// make the caret invisible
		jLogTextArea.getCaret().setVisible(false);
		scrollTextAreaBottom();
	}
	
	public void writeLogFrame(String text)
	{
		// Appends to the text already shown without re-reading the file.
		jLogTextArea.append(text);
		scrollTextAreaBottom();
	}
	
	private String getLogFileText()
	{
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try 
		{
			// The log path is the user directory joined with the configured log file name.
			File logFile = new File(FileUtilities.getUserDir() + File.separator + EEWProperties.getProgramLog());
			reader = new BufferedReader(new FileReader(logFile));
			String line = null;
			while ((line = reader.readLine()) != null) 
			{
				// readLine strips line endings, so each line gets the platform separator put back.
				sb.append(line).append(System.getProperty("line.separator"));
			}
		}
		catch (FileNotFoundException e)
		{
			sb.append("Error: Unable to find user log file " + e.getMessage());
			System.out.println("FileNotFoundException in LogFrame.getLogText: " + e.getMessage());
		}
		catch (IOException e)
		{
			sb.append("Error: Unable to open user log file " + e.getMessage());
			System.out.println("IOException in LogFrame.getLogText: " + e.getMessage());
		}
		finally
		{
			try
			{
				// reader is still null when the file could not be opened, so close only when it
				// was set.
				if(reader != null)
					reader.close();
			}
			catch (IOException e)
			{
				sb.append("Error: Unable to open user log file " + e.getMessage());
				System.out.println("IOException in LogFrame.getLogText: " + e.getMessage());				
			}
		}
		return sb.toString();
	}
	
	private void scrollTextAreaBottom()
	{
		JScrollBar sb = jScrollPane.getVerticalScrollBar();
		// The scroll bar clamps the value to maximum minus the visible extent, so this shows the
		// last lines.
		sb.setValue(sb.getMaximum());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJLogTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jLogTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJLogTextArea() {
		if (jLogTextArea == null) {
			jLogTextArea = new JTextArea();
		}
		return jLogTextArea;
	}
}
