/*
 * Lets the user describe a custom earthquake event in a modal dialog, then writes it as an XML
 * event message, plays it and adds it to the event cache. One instance is shared through
 * getInstance. Each showDialog rebuilds the content pane and its four text fields, filling them
 * from static latitude, longitude, depth and magnitude strings that outlive the dialog. Losing
 * focus in any field runs validateFields, which shows a red warning and disables Create while a
 * value is out of range. The Create handler stores the field texts back into the statics, writes
 * the file resolved at construction and passes that path to the player and the quake event
 * manager.
 */
import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class UserEventGUI extends JDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Path of the event file that each Create rewrites; it is resolved in the constructor and
	 * stays empty when neither the search nor the user-directory path could be obtained.
	 */
	private static String userEventFile = "";
	/**
	 * Shared dialog handed out by getInstance; the menu item and Cancel both reach it there, while
	 * main builds its own separate instance.
	 */
	private static UserEventGUI singleInstance = null;
	/**
	 * Once true, getLatitude/getLongitude stop following the map center and return the stored
	 * text. Only setLatitude, setLongitude and the Play handler set it, and the code here never sets
	 * it back to false.
	 */
	private static boolean isCoordinateChanged = false;
	/** A coordinate edited in this opening; Play keeps it in isCoordinateChanged, Cancel drops it. */
	private boolean isCoordinateEdited = false;
	private static String latitude = "";
	private static String longitude = "";
	private static String depth = "1";
	private static String magnitude = "3";
	/**
	 * Seconds added to the NTP time to form the event timestamp; nothing here changes it, and its
	 * field is never placed on the panel.
	 */
	private static String time = "2";
	/**
	 * Warning given to showDialog with commas spaced out. A passing validateFields clears it, but
	 * a failing one leaves it unchanged and only displays its message; the Create handler reads it
	 * to decide whether to validate and write.
	 */
	private static String warningText = "";
	private JPanel jContentPane = null;
	private JButton jButtonPlay = null;
	private JButton jButtonCancel = null;
	private JTextArea WarningText = null;
	MigLayout eventLayout = null;
	
	/**
	 * Set only by main; makes Cancel end the process instead of hiding the shared dialog.
	 */
	private static boolean unit_test = false;
	/**
	 * Resolves the event file path in three steps: first a search of the user directory for the
	 * configured name, then that name joined to the user directory, then empty if both throw.
	 * Passing true to super makes the dialog modal.
	 */
	public UserEventGUI(java.awt.Frame owner) {
		super(owner, "Create Custom Event", true);
        try {
            userEventFile = FileUtilities.findFile(FileUtilities.SearchDir.USER, 
                    EEWProperties.getUserEventFile());
        } catch (IOException e) {
            System.out.println("Unable to find or open user event file: " + userEventFile +
                    ". Error: " + e.getMessage());
            try {
                userEventFile = FileUtilities.getUserDir() + File.separator + EEWProperties.getUserEventFile();
            } catch (IOException ex) {
                System.out.println("Unable to create custom event file: " + userEventFile +
                        ". Error: " + ex.getMessage());
                userEventFile = "";
            }
        }
        this.setLocationRelativeTo(owner);
	}
	
	/**
	 * Creates the dialog on the first call only; later calls keep the first owner and only
	 * re-center on the one given.
	 */
	public static UserEventGUI getInstance(java.awt.Frame owner) {
		if(singleInstance == null) {
			singleInstance = new UserEventGUI(owner);
		}
		singleInstance.setLocationRelativeTo(owner);
		return singleInstance;
	}
	
	/**
	 * The warning must be non-null, since replaceAll is called on it. Each call rebuilds the
	 * panel, so text from an earlier opening that Create did not store is replaced by the stored
	 * values.
	 */
	public void showDialog(String warningText) {
		setTitle("Create Custom Event - " + Version.PROGRAM_VERSION);
        setContentPane(getJContentPane());
        getRootPane().setDefaultButton(jButtonPlay);
        jButtonPlay.setEnabled(true);
        // Drops coordinate edits from an earlier opening that ended in Cancel; only Create carries
        // them into isCoordinateChanged.
        isCoordinateEdited = false;

        String latitude = getLatitude();
        String longitude = getLongitude();
        String magnitude = getMagnitude();
        String depth = getDepth();

        if (latitude != null && !latitude.isEmpty()) {
        	latitudeField.setText(latitude);
        }
        if (longitude != null && !longitude.isEmpty()) {
        	longitudeField.setText(longitude);
        }
        if (magnitude != null && !magnitude.isEmpty()) {
        	magnitudeField.setText(magnitude);
        }
        if (depth != null && !depth.isEmpty()) {
        	depthField.setText(depth);
        }
        // For example, "a,b" becomes "a, b", which lets the word-wrapping text area break the line
        // after a comma.
        UserEventGUI.warningText = warningText.replaceAll(",", ", ");
        this.setWarning(UserEventGUI.warningText);
        this.pack();
        // Blocks until the dialog is hidden, because the dialog is modal.
        setVisible(true);
	}
	
	/**
	 * Returns the map center's Y as a float string until setLatitude, setLongitude or a Create
	 * with an edited coordinate sets isCoordinateChanged. If reaching the map throws, it falls
	 * back to the configured user latitude. The result is kept in the static, so an empty stored
	 * value is refilled even after a change.
	 */
	public String getLatitude() {
        if (latitude.isEmpty() || !isCoordinateChanged) {
            try {
                latitude = Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getY());
            } catch (Exception e) {
                latitude = Float.toString(EEWProperties.getUserLatitude());
            }
        }
        return latitude;
    }
	
	/**
	 * Same rule as getLatitude, using the map center's X and the configured user longitude.
	 */
	public String getLongitude() {
        if (longitude.isEmpty() || !isCoordinateChanged) {
            try {
            	longitude = Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getX());
            } catch (Exception e) {
                longitude = Float.toString(EEWProperties.getUserLongitude());
            }
        }
        return longitude;
    }
	
	public String getMagnitude() {
        return magnitude;
    }

    public String getDepth() {
        return depth;
    }

    public String getTime() {
        return time;
    }
	
	/**
	 * Builds a new panel and new fields on every call, so the field members always point at the
	 * components on screen. The two buttons are created once and reused, so each keeps a single
	 * listener.
	 */
	private JPanel getJContentPane() {
        jContentPane = new JPanel();
        // With "nogrid", each "wrap" ends a row of label and field, "split 2" puts both buttons in
        // one cell, and "wrap 30" adds a 30-pixel gap after the button row.
        eventLayout = new MigLayout("fillx","[center]","nogrid");
        jContentPane.setLayout(eventLayout);
	    WarningText = new JTextArea(1,50);
	    WarningText.setEditable(false);
	    WarningText.setLineWrap(true);
	    WarningText.setWrapStyleWord(true);
	    JLabel defaultLabel = new JLabel();
	    WarningText.setBorder(defaultLabel.getBorder());
	    // Copies a label's look so the area reads as plain text; the foreground is then overridden
	    // to red for warnings.
	    WarningText.setBackground(new Color(defaultLabel.getBackground().getRGB(),true));
	    WarningText.setForeground(new Color(defaultLabel.getForeground().getRGB(),true));
	    WarningText.setOpaque(defaultLabel.isOpaque());
	    WarningText.setForeground(Color.red);
	    WarningText.setText("");
	    jContentPane.add(WarningText, "wrap");

	    jContentPane.add(new JLabel("<html><p><p>An event with the following parameters will be created<p><p></html>"), "wrap");
	    jContentPane.add(new JLabel("Latitude  : "),"span 1");
	    jContentPane.add(getLatitudeField(),"wmin 60, wrap");
	    jContentPane.add(new JLabel("Longitude :"),"span 1");
	    jContentPane.add(getLongitudeField(), "wmin 60, wrap");
	    jContentPane.add(new JLabel("Depth km:"),"span 1");
	    jContentPane.add(getDepthField(), "wmin 60, wrap");
	    jContentPane.add(new JLabel("Magnitude :"),"span 1");
	    jContentPane.add(getMagnitudeField(), "wmin 60, wrap");
	    // Horizontal button bar for buttons at the bottom
	    jContentPane.add(getJButtonPlay(),"split 2");
	    jContentPane.add(getJButtonCancel(),"wrap 30");
        return jContentPane;
    }
	
	private JTextField latitudeField = null;
	/**
	 * The sized JTextField(10) is replaced whenever getLatitude returns non-null, so the field is
	 * usually sized by its text. Gaining focus selects all, so typing replaces the value; losing
	 * focus revalidates every field, not just this one.
	 */
	private JTextField getLatitudeField() {
        latitudeField = new JTextField(10);
        String lat = getLatitude();
        if (lat != null) {
        	latitudeField = new JTextField(lat);
        }
	    latitudeField.addFocusListener(new java.awt.event.FocusListener() {
	        public void focusGained(java.awt.event.FocusEvent evt) {
	            latitudeField.selectAll();
	        }

	        public void focusLost(java.awt.event.FocusEvent evt) {
	        	validateFields();
	        }
	    });
        return latitudeField;
    }
	
	private JTextField longitudeField = null;
	private JTextField getLongitudeField() {
		longitudeField = new JTextField(10);
        String lon = getLongitude();
        if (lon != null) {
        	longitudeField = new JTextField(lon);
        }
	    longitudeField.addFocusListener(new java.awt.event.FocusListener() {
	        public void focusGained(java.awt.event.FocusEvent evt) {
	            longitudeField.selectAll();
	        }

	        public void focusLost(java.awt.event.FocusEvent evt) {
	        	validateFields();
	        }
	    });
        return longitudeField;
    }
	private JTextField depthField = null;
	private JTextField getDepthField() {
		depthField = new JTextField(10);
        String depth = getDepth();
        if (depth != null) {
        	depthField = new JTextField(depth);
        }
	    depthField.addFocusListener(new java.awt.event.FocusListener() {
	        public void focusGained(java.awt.event.FocusEvent evt) {
	            depthField.selectAll();
	        }

	        public void focusLost(java.awt.event.FocusEvent evt) {
	        	validateFields();
	        }
	    });
        
        return depthField;
    }
	private JTextField magnitudeField = null;
	private JTextField getMagnitudeField() {
		magnitudeField = new JTextField(10);
        String magnitude = getMagnitude();
        if (magnitude != null) {
        	magnitudeField = new JTextField(magnitude);
        }
	    magnitudeField.addFocusListener(new java.awt.event.FocusListener() {
	        public void focusGained(java.awt.event.FocusEvent evt) {
	            magnitudeField.selectAll();
	        }

	        public void focusLost(java.awt.event.FocusEvent evt) {
	        	validateFields();
	        }
	    });
        return magnitudeField;
    }
	
	private JTextField timeField = null;
	/**
	 * Built the same way as the other fields, but getJContentPane does not add it to the panel.
	 */
	private JTextField getTimeField() {
		timeField = new JTextField(10);
        String time = getTime();
        if (time != null) {
        	timeField = new JTextField(time);
        }
	    timeField.addFocusListener(new java.awt.event.FocusListener() {
	        public void focusGained(java.awt.event.FocusEvent evt) {
	            timeField.selectAll();
	        }

	        public void focusLost(java.awt.event.FocusEvent evt) {
	        	validateFields();
	        }
	    });
        return timeField;
    }
	
	/**
	 * Checks latitude, longitude, depth and magnitude in that order and stops at the first
	 * failure; its message goes to the warning area and Create is disabled. An empty latitude or
	 * longitude counts as the map center. An empty depth or magnitude fails to parse, and the
	 * parser's message is shown. Reaching the map is also inside the try, so a failure there
	 * disables Create too.
	 */
	private void validateFields() {
		try {
			String centerLat = Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getY());
			String lat = latitudeField.getText();
			if(lat.isEmpty()) {
				lat = centerLat;
			}

			float alat = Float.parseFloat(lat);
			// Bounds are inclusive: 31.5 and 50.0 pass, 31.4 fails.
			if(alat < 31.5 || alat > 50) {
				throw new Exception("Invalid value entered in the latitude field. Value should be between 31.5 and 50.0");
			}
			String centerLon = Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getX());
			String lon = longitudeField.getText();
			if(lon.isEmpty()) {
				lon = centerLon;
			}

			float alon = Float.parseFloat(lon);
			if(alon < -128.0 || alon > -114.0) {
				throw new Exception("Invalid value entered in the longitude field.\nValue should be between -128.0 and -114.0");
			}
			// Comparison is on text, so with a center Y of 34.05, typing "34.050" marks the
			// coordinate as edited even though the number is the same.
			if(!lat.equals(centerLat) || !lon.equals(centerLon)) {
				isCoordinateEdited = true;
			}
			float adepth = Float.parseFloat(depthField.getText());
			if(adepth < 0.0 || adepth > 100.0) {
				throw new Exception("Invalid value entered in the depth field.\nValue should be between 0.0 and 100.0 km");
			}
			float mag = Float.parseFloat(magnitudeField.getText());
			if(mag < 1.0 || mag > 9.0) {
				throw new Exception("Invalid value entered in the magnitude field.\nValue should be between 1.0 and 9.0");
			}
			// All checks passed, so clear any warning, including one given to showDialog, and
			// allow Create.
			warningText = "";
			setWarning(warningText);
			jButtonPlay.setEnabled(true);
		}
		catch(Exception ex) {
			setWarning(ex.getMessage() + "\nCannot generate event until fixed.");
			jButtonPlay.setEnabled(false);
		}
	}
	
	 private JButton getJButtonPlay() {
	        if (jButtonPlay == null) {
	            jButtonPlay = new JButton();
	            jButtonPlay.setText("Create");
	            jButtonPlay.setToolTipText("Click this button to create a custom event.");
	            jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent evt) {
	                    // With no pending warning, the fields are checked once more, because
	                    // pressing Enter fires this default button without moving focus out of the
	                    // field; a failure leaves the dialog open.
	                    if (warningText.isEmpty()) {
	                        validateFields();
	                        if (!jButtonPlay.isEnabled()) {
	                            return;
	                        }
	                    }
	                    setVisible(false);

	                    EEWDisplay.getInstance().writeLog("*** User pressed Play on user event screen");

	                    // A warning is still present only when showDialog was given one and no
	                    // validation has cleared it since; the event is then not created and the
	                    // warning is only printed.
	                    if (!warningText.isEmpty()) {
	                         System.out.println("Error with UserEVent: " + warningText);
	                    }
	                    else {
	                        try {
	                        	// Once edited coordinates are kept, getLatitude and getLongitude
	                        	// return the stored text from now on instead of the map center.
	                        	isCoordinateChanged |= isCoordinateEdited;
	                        	// Storing the texts first lets the getters below return what was
	                        	// typed, unless isCoordinateChanged is still false; then latitude
	                        	// and longitude are read from the map center again.
	                        	latitude = latitudeField.getText();
	                        	longitude = longitudeField.getText();
	                        	magnitude = magnitudeField.getText();
	                        	depth = depthField.getText();
                                //Write User event file
                                PrintWriter outputFile = new PrintWriter(new FileWriter(userEventFile,false));

                                // For example, with the time value "2" both the timestamp and
                                // orig_time are two seconds after the NTP calendar's current time,
                                // formatted as yyyy-MM-ddTHH:mm:ssZ in GMT.
                                int countdown = Integer.parseInt(getTime());
                                Calendar cal = NTP.getCalendar();

                                cal.add(Calendar.SECOND, countdown);
                                Date countdownTime = cal.getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                                String countdownTimeString = sdf.format(countdownTime);
                                
                                Long countdownTimeSeconds = cal.getTime().getTime()/1000l;
                                String countdownTimeTag = String.format("test-%d",countdownTimeSeconds);

                                // The same time string fills the message timestamp and orig_time;
                                // the uncertainties and likelihood are fixed text, and the id is
                                // always custom-event.
                                String eventFile = new StringBuilder("<event_message category=\"test\" message_type=\"new\" version=\"0\" timestamp=\"")
                                        .append(countdownTimeString).append("\" >\n")
                                        .append("    <core_info id=\"").append("custom-event").append("\">\n")
                                        .append("        <mag units=\"Mw\">").append(getMagnitude()).append("</mag>\n")
                                        .append("        <mag_uncer units=\"Mw\"> 1.0000 </mag_uncer>\n")
                                        .append("        <lat units=\"deg\"> ").append(getLatitude()).append(" </lat>\n")
                                        .append("        <lat_uncer units=\"deg\"> 0.5000 </lat_uncer>\n")
                                        .append("        <lon units=\"deg\"> ").append(getLongitude()).append(" </lon>\n")
                                        .append("        <lon_uncer units=\"deg\"> 0.5000 </lon_uncer>\n")
                                        .append("        <depth units=\"km\">").append(getDepth()).append("</depth>\n")
                                        .append("        <depth_uncer units=\"km\"> 50.0000 </depth_uncer>\n")
                                        .append("        <orig_time units=\"UTC\"> ").append(countdownTimeString).append(" </orig_time>\n")
                                        .append("        <orig_time_uncer units=\"sec\"> 2.0000 </orig_time_uncer>\n")
                                        .append("        <likelihood>1.0000</likelihood>\n")
                                        .append("    </core_info>\n")
                                        .append("</event_message>\n")
                                        .toString();
                                // The writer was opened with append false, so each Create replaces
                                // the previous event; close flushes it before the player reads the
                                // path.
                                outputFile.print(eventFile);
                                outputFile.close();

                                // Play the file
                                EventFilePlayer.getInstance().play(userEventFile);
                                // The same file is parsed back into a QuakeInfo tagged HISTORY and
                                // cached. Any exception from writing, playing or parsing lands in
                                // the catch below and is only printed.
                                QuakeInfo quakeInfo = new QuakeEventXMLHandler().createQuakeInfoFromFile(Paths.get(userEventFile), EventSource.HISTORY);
                                QuakeEventManager.getInstance().addEventToCache(quakeInfo);
                            } catch (Exception ex) {
                                System.out.println("Unable to save user event to file: " + userEventFile +
                                        ". Error: " + ex.getMessage());
                            }
	                    }
	                }
	            });
	        }
	        return jButtonPlay;
	 }
	
	 private JButton getJButtonCancel() {
	        if (jButtonCancel == null) {
	            jButtonCancel = new JButton();
	            jButtonCancel.setText("Cancel");
	            jButtonCancel.setToolTipText("Click this button to cancel generating the event.");
	            jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent evt) {
                        // Hides the shared instance; field edits are not stored, and
                        // isCoordinateEdited is reset at the next showDialog.
                        EEWDisplay.getInstance().writeLog("*** User pressed Cancel on user event screen");
	                    if(unit_test) {
		                    System.exit(0);	                    	
	                    }
	                    else {
                            UserEventGUI.getInstance(EEWDisplay.getInstance().getJFrame()).setVisible(false);
	                    }
	                }
	            });
	        }
	        return jButtonCancel;
	 }
	
	/**
	 * Returns a new item on each call; its action opens the shared dialog with no warning.
	 */
	public static JMenuItem getUserEventMenuItem() {
		JMenuItem userEventMenuItem = null;
		 if (userEventMenuItem == null) {
			 userEventMenuItem = new JMenuItem();
			 userEventMenuItem.setText("Create Custom Event");
			 userEventMenuItem.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent evt) {
	                    UserEventGUI.getInstance(EEWDisplay.getInstance().getJFrame()).showDialog("");
	                }
	            });
	        }
		return userEventMenuItem;
	}
	
	/**
	 * Stores the text as given, with no range check, and the shared flag makes both getLatitude
	 * and getLongitude stop following the map center.
	 */
	public static void setLatitude(String lat) {
		latitude = lat;
		isCoordinateChanged = true;
	}
	
	public static void setLongitude(String lon) {
		longitude = lon;
		isCoordinateChanged = true;
	}
	
	 /**
	  * Repacks so the dialog grows or shrinks with the wrapped warning; getJContentPane must have
	  * created the text area first.
	  */
	 public void setWarning(String warningText) {
		WarningText.setText(warningText);
		this.getContentPane().revalidate();
		this.getContentPane().repaint();
		this.pack();
	 }
	
	/**
	 * Standalone run: loads properties from the first argument and opens a fresh dialog, not the
	 * shared one, on the event thread. A property load failure is printed and the dialog still
	 * opens.
	 */
	public static void main(String[] args) {
	    unit_test = true;
	    if(args.length == 0) {
	    	System.out.println("Error: Needs application properties file as argument.");
	    	System.exit(1);
	    }
	    try {
            System.out.println("Loading properties from "+args[0]);
            EEWProperties.load(args[0]);
        } catch (Exception ex) {
            System.out.println("---- Error:" +ex.getMessage() + " -----");
        }
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	JFrame frame = new JFrame();
			    new UserEventGUI(frame).showDialog("");
	            frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		    }
		});
		System.out.println("Ending unit test for UserEvent.");
	}
}
