/*
 * Builds a settings form as a Swing panel laid out with MigLayout. It fills every field from the
 * static EEWProperties store and writes the edited values back when OK is pressed. The constructor
 * creates components through lazy getters, places them row by row, then calls loadSavedValues, so
 * the getters must run before that call uses the fields. The OK action compares each old property
 * value with its new one to decide whether to redraw the map, warn about high thresholds or ask
 * for a restart, and it saves the store only after every setter has succeeded. Most Default
 * buttons and ctrl-click shortcuts change only the fields on screen, while Default All empties the
 * properties file and reloads the store from it.
 */
import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * The panel must sit inside a JDialog, because setWarning casts its root pane's parent to JDialog
 * and OK and Cancel hide that parent.
 */
public class SettingsPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private JLabel alertTopicLabel = null; 
  private JLabel ServerLabel = null;  
  private JLabel ServerPortLabel = null;
  private JLabel ntpServerNameLabel = null;
  private JLabel SiteConditionLabel = null;  
  private JLabel MinMagLabel = null;  
  private JLabel FilterLabel = null;  
  private JLabel MinIntensityLabel = null;
  private JLabel homeLocationLabel = null;
  private JLabel mapCenterLocationLabel = null;
  private JLabel warningLabel = null;
  private JLabel fontMultiplierLabel = null;
  private JLabel animationUpdateIntervalLabel = null;
  private JLabel copyLocationButtonLabel = null;
  private JLabel clientUpdateUrlLabel = null;
  private JLabel timeServerParametersLabel = null;
  private JLabel trustStoreFilePathLabel = null;
  private JLabel trustStorePasswordLabel = null;
  private JLabel renderPolicyComboBoxLabel = null;
 
  private JButton OKButton = null;
  private JButton CancelButton = null; 
  private JButton defaultButton = null;
  private JButton homeToCenterButton = null;
  private JButton centerToHomeButton = null;
  private JButton defaultHomeLocationButton = null;
  private JButton defaultCenterLocationButton = null;
  private JButton useCurrentLocationAsHomeButton = null;
  private JButton useCurrentLocationAsCenterButton = null;
  private JButton addServersButton = null;
  private JButton removeServersButton = null;
  private JButton editServersButton = null;
  private JButton defaultNTPServerNameButton = null;
  private JButton trustStoreFileChooserButton = null;
  private JButton defaultServerPortButton = null;
  
  private JTextField homeLatTextField = null;
  private JTextField homeLonTextField = null;
  private JTextField centerLatTextField = null;
  private JTextField centerLonTextField = null;
  private JTextField centerZoomTextField = null;
  
  private JTextField alertTopicField = null;
  private JTextField ServerPort = null;
  private JTextField ntpServerNameField = null;
  private JTextField SiteConditionField = null;  
  private JTextField MinMagField = null;  
  private JTextField MinIntensityField = null;
  private JTextField MinAudioMagField = null;  
  private JTextField MinAudioIntensityField = null;
  private JTextField MinAudioDistanceField = null;
  private JTextField fontSizeMultiplierField = null;
  private JTextField clientUpdateUrlTextField = null;
  private JTextField trustStoreFilePathField = null;
  private JPasswordField trustStorePasswordField = null;
  
  private JCheckBox jRandomizeConnectionsCheckBox= null;
  private JCheckBox jAutoLoginCheckBox = null;
  private JCheckBox jAutoVSCheckBox = null;
  private JCheckBox jGeometryCheckBox = null;
  private JCheckBox jLoadRecentHistoryCheckBox = null;
  private JCheckBox jAudioMuteAtStartupCheckBox = null;
  private JCheckBox jAudioTestAtStartupCheckBox = null;
  private JCheckBox jNtpEnableCheckBox = null;
  private JCheckBox jAlertTonesCheckBox = null;
  private JCheckBox jVerbalCountdownCheckBox = null;
  private JCheckBox jCustomAnnouncementCheckBox = null;
  private JCheckBox doubleBufferingCheckBox = null;
  private JCheckBox useDetailedStatusCheckBox = null;
  private JCheckBox showTrustStorePasswordCheckBox = null;
  
  /**
   * Holds the editable server list; on OK its items are joined into the comma-separated ServerName
   * property.
   */
  private JComboBox<String> serverNameComboBox = null;
  private JComboBox<String> animationUpdateIntervalComboBox = null;
  private JComboBox<String> renderPolicyComboBox = null;

  private JRadioButton topicStandardRadioButton = null;
  private JRadioButton topicContourRadioButton = null;
  private JRadioButton topicMapRadioButton = null;
  private JRadioButton topicCustomRadioButton = null;
  /**
   * Maps each fixed topic radio button to the property key whose default value is that button's
   * topic string. Insertion order sets the order in which the buttons are added to the layout. The
   * Custom button is not in this map and is handled on its own.
   */
  private LinkedHashMap<JRadioButton, String> alertTopics;

  /**
   * Holds one home location plus the map recenter point and zoom that a preset writes into the
   * five location fields.
   */
  class HomeMapPreset {
      float hLat, hLon, cLat, cLon;
      int   cZoom;
      public HomeMapPreset(float hLa, float hLo, float cLa, float cLo, int cZ) { 
          hLat = hLa; hLon = hLo; // home loc
          cLat = cLa; cLon = cLo; // recenter map loc
          cZoom = cZ;             // recenter zoom level
      }
  }
  
  // These presets can be chosen by ctrl-clicking on the "User Home Default" button
  LinkedHashMap<String, HomeMapPreset> home_map_presets = new LinkedHashMap<String, HomeMapPreset>() {{
      // The null value makes both the preset combo and getNextPreset treat this entry as "no
      // preset".
      put("Select preset",                                          null);     // only used to match default selection
      put("Caltech", new HomeMapPreset(34.1363f, -118.1276f,  37.3f, -119.185f, 6000000));
      put("UCB",     new HomeMapPreset(37.87f,    -122.259f,  37.87f, -122.259f, 6000000));
      put("UO",      new HomeMapPreset(44.0463f,  -123.0737f, 45.139f,  -122.12f, 6000000));            // University of Oregon, Eugene
      put("UW",      new HomeMapPreset(47.654f,   -122.3095f, 45.139f,  -122.126f, 6000000));             // University of Washington
      // This entry reads EEWProperties when each panel instance is built, so it holds the values
      // current at construction.
      put("Last Startup", new HomeMapPreset(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude(),
              EEWProperties.getMapCenterLatitude(), EEWProperties.getMapCenterLongitude(), EEWProperties.getMapCenterZoom())); // All values from last startup  
  }};
  /**
   * Because it is static, the list is built from the first instance's preset map on the first
   * ctrl-click and is then shared, together with presetIndex, by later instances.
   */
  static List<HomeMapPreset> preset_list = null;
  /**
   * Starts at -1 so that the first getNextPreset call lands on index 0.
   */
  static int presetIndex = -1;
  
  /**
   * Advances presetIndex and wraps to 0 past the end, so with six entries the sequence is 0, 1, 2,
   * 3, 4, 5, 0. Index 0 is the "Select preset" entry, whose value is null, so the first ctrl-click
   * and every sixth one after it return null.
   */
  HomeMapPreset getNextPreset() {
      if (preset_list == null)
          preset_list = new ArrayList<HomeMapPreset>(home_map_presets.values());
      presetIndex++;
      if (presetIndex >= preset_list.size())
          presetIndex = 0;
      return preset_list.get(presetIndex);
  }
  
  /**
   * Creates the plain labels and check boxes eagerly, builds the other controls through their
   * getters as they are added, and finally copies the saved properties into them.
   */
  public SettingsPanel() {
    setLayout(new MigLayout("fillx", "[center]", "nogrid"));

    MinIntensityLabel = new JLabel();
    MinIntensityLabel.setText("Minimum Intensity: ");
    FilterLabel = new JLabel();
    FilterLabel.setText("Event Filter Parameters");
    MinMagLabel = new JLabel();
    MinMagLabel.setText("Minimum Magnitude: ");
    SiteConditionLabel = new JLabel();
    SiteConditionLabel.setText("VS30 Site Conditions [m/s]: ");
    
    // Starts empty and red. setWarning fills it with error text from the OK action, and the OK
    // action clears it at the start of each attempt.
    warningLabel = new JLabel();
    warningLabel.setText("");
    warningLabel.setForeground(Color.red);

    homeLocationLabel = new JLabel("User Home Location (Lat / Lon): ");
    mapCenterLocationLabel = new JLabel("Map Center (Lat / Lon / Zoom): ");
    ServerPortLabel = new JLabel("ShakeAlert Port: ");
    alertTopicLabel = new JLabel("ShakeAlert Topic: ");
    ServerLabel = new JLabel("ShakeAlert Server List: ");
    
    jAutoLoginCheckBox = new JCheckBox("Auto Login");
    jGeometryCheckBox = new JCheckBox("Restore Position and Size at Restart");
    jLoadRecentHistoryCheckBox = new JCheckBox("Auto Load Recent History");
    jRandomizeConnectionsCheckBox = new JCheckBox("Randomize Connections");
    jAutoVSCheckBox = new JCheckBox("Auto VS");
    jAudioMuteAtStartupCheckBox = new JCheckBox("Mute At Startup");
    jAudioTestAtStartupCheckBox = new JCheckBox("Test Audio At Startup");
    jAlertTonesCheckBox = new JCheckBox("Alert Tones");
    jVerbalCountdownCheckBox = new JCheckBox("Verbal Countdown");
    jCustomAnnouncementCheckBox = new JCheckBox("Custom Announcement");
    
    // Labels that begin with * mark settings covered by the footer note "* Requires Restart".
    fontMultiplierLabel = new JLabel("* HDPI Font Size Multiplier: ");
    timeServerParametersLabel = new JLabel("Time Server Parameters: ");
    ntpServerNameLabel = new JLabel("NTP Server: ");
    jNtpEnableCheckBox = new JCheckBox("Synchronize");
    animationUpdateIntervalLabel = new JLabel("Animation Update Interval: ");
    copyLocationButtonLabel = new JLabel("Copy");
    clientUpdateUrlLabel = new JLabel("Client Update URL: ");
    trustStoreFilePathLabel = new JLabel("TrustStore File Path: ");
    trustStorePasswordLabel = new JLabel("TrustStore Password: ");
    renderPolicyComboBoxLabel = new JLabel("* Map Graphics Quality: ");
    topicStandardRadioButton = new JRadioButton("Standard");
    topicContourRadioButton = new JRadioButton("Contour");
    topicMapRadioButton = new JRadioButton("Map");
    topicCustomRadioButton = new JRadioButton("Custom");
    
    alertTopics = new LinkedHashMap<JRadioButton,String>();
    alertTopics.put(topicStandardRadioButton,"AlertTopicStandard");
    alertTopics.put(topicContourRadioButton,"AlertTopicContour");
    alertTopics.put(topicMapRadioButton,"AlertTopicMap");
    
    
    // Create these components up front so that they exist before the layout is built
    getAlertTopicField();
    // Its first items come from the current server list property; loadSavedValues later clears the
    // list and refills it from the same property.
    getServerNameComboBox();
    getServerPort();
    getNtpServerName();

    add(new JLabel("User Settings"), "align left, wrap");  
    // Determine suitable width of a location (latitude or longitude) text field
    int textfieldWidth = getHomeLatTextField().getFontMetrics(getHomeLatTextField().getFont()).stringWidth("XXXX.XXXX");
    
    // First row of checkbox columns
    add(jAutoLoginCheckBox);
    add(jGeometryCheckBox,"gap before 20px");
    add(jLoadRecentHistoryCheckBox, "gap before 20px, wrap");
    
    // Note: gap before 20px == gapleft=20px
    
    // Home location input elements
    add(homeLocationLabel, "shrink 0, split 6");
    // wmin keeps each coordinate field at least as wide as a nine-character sample string drawn in
    // the field's own font, and shrink 0 stops the row from squeezing it.
    add(getHomeLatTextField(), "wmin " + textfieldWidth + ", shrink 0");
    add(new JLabel("/"), "shrink 0");
    add(getHomeLonTextField(), "wmin " + textfieldWidth + ", shrink 0");

    // A positive ShowLocationMenu value leaves out the Use Current button. The preset combo
    // appears only if presets are enabled as well, and the leading gap of the Default button
    // changes with what comes before it.
    if (EEWProperties.getShowLocationMenu() > 0) {
      if (EEWProperties.getShowPresets()) {
        add(getPresetComboBox(), "gap before 10px");
        add(getDefaultHomeLocationButton(),"gap before 20px, wrap");
      } else {
        add(getDefaultHomeLocationButton(),"gap before 136px, wrap");
      }
    } else {
      // Without the location menu, Use Current copies the centre of the current map view into the
      // home fields.
      add(getUseCurrentLocationAsHomeButton(), "gap before 100px");
      add(getDefaultHomeLocationButton(), "wrap");
    }

    // Map center input elements
    add(mapCenterLocationLabel, "shrink 0, split 6");
    add(getCenterLatTextField(), "wmin " + textfieldWidth + ", shrink 0");
    add(new JLabel("/"), "shrink 0");
    add(getCenterLonTextField(), "wmin " + textfieldWidth + ", shrink 0");
    add(new JLabel("/"), "shrink 0");
    add(getCenterZoomTextField(),"wmin " + textfieldWidth + ", shrink 0");

    // Same choice for the centre row: the location menu leaves out Use Current and widens the gap
    // before Default instead.
    if (EEWProperties.getShowLocationMenu() > 0) {
      add(getDefaultCenterLocationButton(),"gap before 56px, wrap");
    } else {
      add(getUseCurrentLocationAsCenterButton(), "gap before 20px");
      add(getDefaultCenterLocationButton(),"wrap");
    }
    
    // split 2 keeps the VS30 label and its field in one cell, and Auto VS follows after a 20px
    // gap.
    add(SiteConditionLabel, "split 2");
    add(getSiteConditionField(),"gap after 20px");
    add(jAutoVSCheckBox,"wrap");   
    
    add(fontMultiplierLabel);
    add(getFontMultiplierField(), "wrap");
    
    add(animationUpdateIntervalLabel);
    add(getAnimationUpdateIntervalComboBox());
    
    add(renderPolicyComboBoxLabel,"gap before 20px");
    add(getRenderPolicyComboBox());
    add(getDoubleBufferingCheckBox(),"gap before 20px, wrap");
    
    // Filter settings
    add(new JSeparator(SwingConstants.HORIZONTAL), "growx 200, wrap");
    add(FilterLabel, "alignx left, spanx, wrap"); 

    add(new JLabel("Alert Threshold:"),"gap after 20px");
    add(MinMagLabel,"split 2");
    add(getMinMagField());
    add(MinIntensityLabel,"gap before 20px, split 2");
    add(getMinIntensityField(),"wrap");
    
    // The audio threshold fields are created and added only when this flag is on; loadSavedValues
    // and the OK action check the same flag before reading or writing those fields.
    if (EEWProperties.getShowAudioFilter()) {
        JLabel audioFilteringLabel = new JLabel("Audio Threshold:");
        JLabel minAudioMagLabel = new JLabel("Minimum Magnitude: ");
        JLabel minAudioIntensityLabel = new JLabel("Minimum Intensity: ");
        JLabel minAudioDistanceLabel = new JLabel("Minimum Distance (km): ");

        add(audioFilteringLabel,"gap after 20px");
        add(minAudioMagLabel);
        add(getMinAudioMagField());
        add(minAudioIntensityLabel,"gap before 20px");
        add(getMinAudioIntensityField());
        add(new JLabel(),"wrap");
    }
 
    // Audio settings
    final JSeparator jSeparator = new JSeparator(SwingConstants.HORIZONTAL); 
    final JLabel audioOptionsLabel = new JLabel("Audio Settings");
    add(jSeparator, "growx 200, wrap");
    add(audioOptionsLabel, "alignx left, spanx, wrap");
    
    // These two check boxes are shown only when their properties are present, but loadSavedValues
    // and the OK action read and write them in every case.
    if (EEWProperties.isAudioTestAtStartupPresent()) {
        add(jAudioTestAtStartupCheckBox,"gap before 20px");
    }
    
    add(jAlertTonesCheckBox,"gap before 20px");
    add(jVerbalCountdownCheckBox,"gap before 20px");
    add(jCustomAnnouncementCheckBox,"gap before 20px");

    if(EEWProperties.isAudioMuteAtStartupPresent()) {
        add(jAudioMuteAtStartupCheckBox,"gap before 20px");
    }
    add(new JLabel(),"wrap");
    
    // Advanced settings
    final JSeparator advancedSettingsSep = new JSeparator(SwingConstants.HORIZONTAL); 
    final JLabel advancedSettingsLabel  = new JLabel("Advanced Settings *");
    add(advancedSettingsSep, "growx 200, wrap");
    add(advancedSettingsLabel, "alignx left, spanx, wrap");
    
    add(ServerLabel, "split 4");
    // shrink 100 lets the server list give up width before other items, while wmin and wmax keep
    // it between 300 and 800 pixels.
    add(getServerNameComboBox(), "shrink 100, wmin 300, wmax 800");
    add(getAddServersButton());
    add(getEditServersButton());
    add(getRemoveServersButton());
    add(getDefaultServersButton(), "wrap");

    add(ServerPortLabel, "split 4");
    add(getServerPort());
    add(getDefaultServerPortButton(),"gap after 20px");
    add(jRandomizeConnectionsCheckBox,"gap after 20px");
    add(getUseDetailedStatusCheckBox(), "gap before 20px, wrap");
    
    // Alert Topic
    ButtonGroup group = new ButtonGroup();
    add(alertTopicLabel, "split 4");
    alertTopics.forEach((button,topic) -> {
        add(button);
        group.add(button);
    });

    add(topicCustomRadioButton);
    group.add(topicCustomRadioButton);
    // Custom topic text is typed here; loadSavedValues leaves the field empty whenever a fixed
    // topic button matches the saved topic.
    add(getAlertTopicField(), "shrink 100, wmin 150, wmax 300, wrap");
    
    add(timeServerParametersLabel,"shrink 0, split 6");
    // The Synchronize box is the inverse of the NTPLocal property: a checked box means NTPLocal is
    // false.
    add(getNtpLocalModeCheckBox(),"gap before 20px");
    add(ntpServerNameLabel,"gap before 20px");
    add(getNtpServerName(), "shrink 100, wmin 120, wmax 300");
    add(getDefaultNTPServerNameButton(), "gap before 20px, wrap");
    
    add(trustStoreFilePathLabel);
    add(getTrustStoreFilePathField(),"width 50:300");
    add(getTrustStoreFileChooserButton());
    add(trustStorePasswordLabel,"gap before 20px");
    // The password field must exist before the next getter runs, because
    // getShowTrustStorePasswordCheckBox sets its echo character.
    add(getTrustStorePasswordField(),"width 50:100");
    add(getShowTrustStorePasswordCheckBox(),"wrap");   
    
    final JSeparator advancedFeaturesSep = new JSeparator(SwingConstants.HORIZONTAL); 
    final JLabel advancedFeaturesLabel  = new JLabel("* Requires Restart");
    add(advancedFeaturesSep, "growx 200, wrap");
    // The warning row sits in the footer, so error text from setWarning appears above the restart
    // note.
    add(warningLabel, "wrap");
    add(advancedFeaturesLabel, "alignx left, spanx, wrap");
    
    // Standard buttons
    add(new JSeparator(SwingConstants.HORIZONTAL), "growx, wrap");
    // The OK and Cancel getters also bind Enter and Escape for the whole window.
    add( getOKButton(), "split 3");
    add( getCancelButton() );
    add( getDefaultAllButton(), "wrap");
    
    // Runs last because it writes into fields that the getters above created.
    loadSavedValues();
  }
  
  /**
   * Load the current EEWProperties into the Settings dialog fields. 
   */
  public void loadSavedValues() {
    // Geometry is stored as a string: the box is ticked whenever any geometry is saved and cleared
    // when the string is empty.
    jAutoLoginCheckBox.setSelected(EEWProperties.getAutoLogin());
    jGeometryCheckBox.setSelected(!EEWProperties.getGeometry().isEmpty());
    jLoadRecentHistoryCheckBox.setSelected(EEWProperties.getLoadRecentHistory());
    jAutoVSCheckBox.setSelected(EEWProperties.getAutoVS());
    // Values are shown with Float.toString, so 45.5f appears as 45.5 and a whole value such as 45f
    // appears as 45.0.
    homeLatTextField.setText(Float.toString(EEWProperties.getUserLatitude()));
    homeLonTextField.setText(Float.toString(EEWProperties.getUserLongitude()));
    centerLatTextField.setText(Float.toString(EEWProperties.getMapCenterLatitude()));
    centerLonTextField.setText(Float.toString(EEWProperties.getMapCenterLongitude()));
    ServerPort.setText(Integer.toString(EEWProperties.getServerPort()));
    ntpServerNameField.setText(EEWProperties.getNTPServer());

    SiteConditionField.setText(Integer.toString(EEWProperties.getVSSiteCondition()));
    MinMagField.setText(Float.toString(EEWProperties.getMinMagnitude()));
    MinIntensityField.setText(Float.toString(EEWProperties.getMinIntensity()));
    
    jAudioMuteAtStartupCheckBox.setSelected(EEWProperties.getAudioMuteAtStartup());
    jAudioTestAtStartupCheckBox.setSelected(EEWProperties.getAudioTestAtStartup());
    
    jAlertTonesCheckBox.setSelected(EEWProperties.getAudioAlertTones());
    jVerbalCountdownCheckBox.setSelected(EEWProperties.getAudioVerbalCountdown());
    jCustomAnnouncementCheckBox.setSelected(EEWProperties.getAudioCustomAnnouncement());
    
    if (EEWProperties.getShowAudioFilter()) {
        MinAudioMagField.setText(Float.toString(EEWProperties.getMinAudioMagnitude()));
        MinAudioIntensityField.setText(Float.toString(EEWProperties.getMinAudioIntensity()));
    }

    jRandomizeConnectionsCheckBox.setSelected(EEWProperties.getRandomizeConnections());
    
    fontSizeMultiplierField.setText(Float.toString(EEWProperties.getHdpiFontSizeMultiplier()));
  
    // Does a reverse lookup, finding the label whose interval equals the saved value; for example,
    // 300 selects Medium.
    HashMap<String, Integer> itemMap = getAnimationUpdateIntervalComboBoxItemMap();
    int currentAnimationUpdateInterval = EEWProperties.getAnimationUpdateInterval();
    boolean itemExists = false;
    for (String key : itemMap.keySet()) {
        if (itemMap.get(key).equals(currentAnimationUpdateInterval)) {
            animationUpdateIntervalComboBox.setSelectedItem(key);
            itemExists = true;
        }
    }
    // A saved interval other than 100, 300 or 500 is added to the combo as its decimal text, so
    // 250 becomes an item "250". The OK action later parses that text back with Integer.parseInt.
    if (! itemExists) {
        String customInteval = Integer.valueOf(currentAnimationUpdateInterval).toString();
        animationUpdateIntervalComboBox.addItem(customInteval);
        animationUpdateIntervalComboBox.setSelectedItem(customInteval);
    }
    
    // Does the same reverse lookup for the render policy. If the saved policy matches none of
    // quality, normal or speed, the current selection is left as it is.
    HashMap<String, String> rpItemMap = getRenderPolicyComboBoxItemMap();
    String currentMapRenderPolicy = EEWProperties.getMapRenderPolicy();
    for (String key : rpItemMap.keySet()) {
        if (rpItemMap.get(key).equals(currentMapRenderPolicy)) {
            renderPolicyComboBox.setSelectedItem(key);
        }
    }
    
    doubleBufferingCheckBox.setSelected(EEWProperties.getMapDoubleBuffered());
    useDetailedStatusCheckBox.setSelected(EEWProperties.getShowDetailedStatus());

    centerZoomTextField.setText(Integer.toString(EEWProperties.getMapCenterZoom()));
    
    // Custom is selected first as the fallback. A fixed button whose default topic matches the
    // saved one then takes the selection through the ButtonGroup, and the custom text is cleared.
    // For example, if the saved topic equals the default of AlertTopicMap, Map is selected and the
    // field is left empty.
    topicCustomRadioButton.setSelected(true);
    alertTopicField.setText(EEWProperties.getAlertTopic());
    alertTopics.forEach((button,topic) -> {
        if (EEWProperties.getDefaultProperty(topic).equals(EEWProperties.getAlertTopic())) {
            button.setSelected(true);
            alertTopicField.setText("");
        }
    });
    
    // The list is rebuilt from scratch, so entries added or removed on an earlier visit but never
    // saved are dropped. An empty property splits into a single empty item.
    serverNameComboBox.removeAllItems();
    for(String serverName : hostNamePropertyStringToArray(EEWProperties.getServerName())) {
        serverNameComboBox.addItem(serverName);
    }
    // The value is inverted: NTPLocal true leaves Synchronize unchecked.
    jNtpEnableCheckBox.setSelected(! EEWProperties.getNTPLocal());
    trustStoreFilePathField.setText(EEWProperties.getTrustStoreFilePath());
    trustStorePasswordField.setText(EEWProperties.getTrustStorePassword());
  }
  
  /**
   * Wraps the message in html tags so the label renders it as HTML, then repacks the enclosing
   * dialog so the resized label fits.
   */
  public void setWarning(String s) {
    warningLabel.setText("<html>" + s + "</html>");
    JDialog parent = (JDialog)getRootPane().getParent();
    parent.pack();
  }

  private JTextField getFontMultiplierField() {
    if (fontSizeMultiplierField == null) {
        fontSizeMultiplierField = new JTextField(3);
    }
    return fontSizeMultiplierField;
  }
  
  private JTextField getServerPort() {
    if (ServerPort == null) {
        ServerPort = new JTextField(5);
    }
    return ServerPort;
  }
  
  private JButton getDefaultServerPortButton() {
    if (defaultServerPortButton == null) {
        defaultServerPortButton = new JButton("Default");
        defaultServerPortButton.setToolTipText("Reset the Port to its default value");
        // Writes only the default port text into the field; setServerPort checks it when OK is
        // pressed.
        defaultServerPortButton.addActionListener(e -> {
            ServerPort.setText(EEWProperties.getDefaultProperty("ServerPort"));
                });
    }
    return defaultServerPortButton;
  }
  
  private JButton getOKButton() {
    if (OKButton == null) {
      OKButton = new JButton();
      OKButton.setText("OK");
      // One action instance serves both the button click and the Enter binding below. Each setter
      // parses field text and may throw. The catches at the end show the message as a warning and
      // skip save, while any properties already set in this run keep their new values in memory.
      AbstractAction okAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          System.out.println("Settings: OK actionPerformed begin");
          warningLabel.setText("");
          boolean needRestart = false;
          boolean needImportantRestart = false;
          try {
            // Each old value is read before its setter runs so that a change can be detected
            // afterwards.
            float old_lat = EEWProperties.getUserLatitude();
            float old_lon = EEWProperties.getUserLongitude();

            EEWProperties.setUserLocation(homeLatTextField.getText(), homeLonTextField.getText()); 
            
            float old_center_lat = EEWProperties.getMapCenterLatitude();
            float old_center_lon = EEWProperties.getMapCenterLongitude();
            float old_center_zoom = EEWProperties.getMapCenterZoom();

            EEWProperties.setMapCenter(centerLatTextField.getText(), centerLonTextField.getText(), centerZoomTextField.getText());

            EEWProperties.setVSSiteCondition(SiteConditionField.getText());
            if (EEWProperties.getAutoVS() != jAutoVSCheckBox.isSelected()) {
              System.out.println("AutoVS option value changed to " + jAutoVSCheckBox.isSelected());
            }
            EEWProperties.setAutoVS(jAutoVSCheckBox.isSelected());
            
            // A changed home location resets the site condition to 0 only while Auto VS is on;
            // otherwise the typed value is kept.
            if (jAutoVSCheckBox.isSelected()) {
                // A changed home location forces a new VS lookup
                if ((old_lat != EEWProperties.getUserLatitude()) || (old_lon != EEWProperties.getUserLongitude())) {
                    System.out.println("Location changed, forcing VS lookup");
                    EEWProperties.setVSSiteCondition("0");
                }
            }
            // The field is refreshed from the property so that it shows the value actually stored,
            // including the reset to 0.
            SiteConditionField.setText(Integer.toString(EEWProperties.getVSSiteCondition()));
            
            // The intensity method is written as this fixed value on every OK; no field on the
            // panel controls it.
            EEWProperties.setIntensityMethod("CUA");

            if (EEWProperties.getAutoLogin() != jAutoLoginCheckBox.isSelected()) {
              System.out.println("Autologin option value changed to " + jAutoLoginCheckBox.isSelected());
            }
            EEWProperties.setAutoLogin(jAutoLoginCheckBox.isSelected());
            
            // Saves geometry as WIDTHxHEIGHT+X+Y from the main frame's current bounds, with
            // negative offsets clamped to 0; bounds of 1200x800 at (-8, 40) give "1200x800+0+40".
            // Unticking the box stores an empty string, which loadSavedValues reads as off.
            if (jGeometryCheckBox.isSelected()) {
                Rectangle bounds = EEWDisplay.getInstance().getJFrame().getBounds();
                String geometry = String.format("%dx%d+%d+%d",
                                        bounds.width,
                                        bounds.height,
                                        (bounds.x > 0 ? bounds.x : 0),
                                        (bounds.y > 0 ? bounds.y : 0));
                EEWProperties.setGeometry(geometry);
            } else {
              EEWProperties.setGeometry("");
            }
            EEWProperties.setLoadRecentHistory(jLoadRecentHistoryCheckBox.isSelected());
            
            float old_font_size_multiplier = EEWProperties.getHdpiFontSizeMultiplier(); 
            // Font multiplier and render policy changes set only needRestart, so they lead to the
            // restart prompt but do not turn off Auto Login.
            EEWProperties.setHdpiFontSizeMultiplier(fontSizeMultiplierField.getText());
            if (old_font_size_multiplier != EEWProperties.getHdpiFontSizeMultiplier()) {
                needRestart = true;
                System.out.format("HdpiFontSizeMultiplier changed. Old:%s, New:%s\n", old_font_size_multiplier, EEWProperties.getHdpiFontSizeMultiplier());
            }
            
            int old_anim_interval = EEWProperties.getAnimationUpdateInterval(); 
            String selectedAnimationUpdateInterval = animationUpdateIntervalComboBox.getSelectedItem().toString();
            Integer selectedInterval = getAnimationUpdateIntervalComboBoxItemMap().get(selectedAnimationUpdateInterval);
            // A custom interval from the properties is not in the item map and holds the number itself
            EEWProperties.setAnimationUpdateInterval(selectedInterval != null ? selectedInterval : Integer.parseInt(selectedAnimationUpdateInterval));
            // The animation layer rereads the interval straight away, so this setting does not set
            // either restart flag.
            EventAnimationLayer.reloadAnimationUpdateInterval();
            
            System.out.format("AnimationUpdateInterval changed. Old:%d, New:%d\n", old_anim_interval, EEWProperties.getAnimationUpdateInterval());

            String old_map_render_policy = EEWProperties.getMapRenderPolicy(); 
            String selectedRenderPolicy = renderPolicyComboBox.getSelectedItem().toString();
            // Maps the label shown in the combo back to the stored policy string; for example, Low
            // Quality becomes speed.
            EEWProperties.setMapRenderPolicy(getRenderPolicyComboBoxItemMap().get(selectedRenderPolicy));
            if (! old_map_render_policy.equals(EEWProperties.getMapRenderPolicy())) {
                needRestart = true;
                System.out.println("Render policy changed from: " + old_map_render_policy + " to: " + EEWProperties.getMapRenderPolicy());
            }

            // Double buffering is applied to the live map, and only when the box has changed; it
            // does not set a restart flag.
            boolean is_db_previous = EEWProperties.getMapDoubleBuffered();
            EEWProperties.setMapDoubleBuffered(doubleBufferingCheckBox.isSelected());
            // Update the double buffering state of the map
            if (is_db_previous != doubleBufferingCheckBox.isSelected()) {
                EEWDisplay.getInstance().enableMapDoubleBuffering(EEWProperties.getMapDoubleBuffered());
                System.out.println("Double buffering enabled changed from: " + is_db_previous + " to: " + doubleBufferingCheckBox.isSelected());
            }
            
            // These thresholds are captured for the feel-threshold warning further down.
            float oldMinMag = EEWProperties.getMinMagnitude();
            EEWProperties.setMinMagnitude(MinMagField.getText());
            
            float oldMinIntensity = EEWProperties.getMinIntensity();
            EEWProperties.setMinIntensity(MinIntensityField.getText());
            
            String old_serverName = EEWProperties.getServerName(); 
            // The items are joined into one comma-separated property. An empty combo stores an
            // empty string instead, because the join helper needs at least one item.
            if(serverNameComboBox.getItemCount() > 0) {
                EEWProperties.setServerName(comboBoxModelToPropertyString(serverNameComboBox.getModel()));
            } else {
                EEWProperties.setServerName("");
            }
            // Changes to the server list, port, randomize option, NTP settings, topic and trust
            // store set both flags; needImportantRestart later turns Auto Login off.
            if (!old_serverName.equals(EEWProperties.getServerName())) {
                needRestart = true;
                needImportantRestart = true;
                System.out.format("ServerName changed. Old:%s, New:%s\n", old_serverName, EEWProperties.getServerName());
            }
            int old_serverPort = EEWProperties.getServerPort(); 
            EEWProperties.setServerPort(ServerPort.getText());
            if (old_serverPort != EEWProperties.getServerPort()) {
                needRestart = true;
                needImportantRestart = true;
                System.out.format("ServerPort changed. Old: %d, New: %d\n", old_serverPort, EEWProperties.getServerPort());
            }
            
            // The comparison comes before the setter here because the old value is read from the
            // property that the setter replaces.
            if (EEWProperties.getRandomizeConnections() != jRandomizeConnectionsCheckBox.isSelected()) {
              System.out.println("RandomizeConnections option value changed to " + jRandomizeConnectionsCheckBox.isSelected());
              needRestart = true;
              needImportantRestart = true;
            }
            EEWProperties.setRandomizeConnections(jRandomizeConnectionsCheckBox.isSelected());
            
            String old_ntpUrl = EEWProperties.getNTPServer();
            EEWProperties.setNTPServer(ntpServerNameField.getText());
            if (!old_ntpUrl.equals(EEWProperties.getNTPServer())) {
                needRestart = true;
                needImportantRestart = true;

                // The NTP singleton rereads its server list at once, in addition to the restart
                // request.
                NTP ntpServer = NTP.getInstance();
                ntpServer.initialize(); // call this to reload servers
                System.out.format("NTP Servers changed. Old:%s, New:%s\n", old_ntpUrl, EEWProperties.getNTPServer());
            }

            // The check box is inverted into NTPLocal. A change switches the NTP client's mode and
            // restarts it immediately, and it also asks for a program restart.
            boolean old_ntpLocal = EEWProperties.getNTPLocal();
            boolean newNTPLocal = !jNtpEnableCheckBox.isSelected();
            EEWProperties.setNTPLocal(newNTPLocal);
            if (old_ntpLocal != newNTPLocal) {
                NTP.setLocal(newNTPLocal);
                NTP.getInstance().restart();
                needRestart = true;
                needImportantRestart = true;
            } 

            String old_alertTopic = EEWProperties.getAlertTopic(); 
            // Custom stores the text as typed; otherwise the selected fixed button's default topic
            // is stored. If no topic button is selected at all, the topic is left unchanged.
            if(topicCustomRadioButton.isSelected()) {
                EEWProperties.setAlertTopic(alertTopicField.getText());
            } else {
                alertTopics.forEach((button,topic) -> {
                    if (button.isSelected()) {
                        EEWProperties.setAlertTopic(EEWProperties.getDefaultProperty(topic));
                    }
                 });
            }
            if (!old_alertTopic.equals(EEWProperties.getAlertTopic())) {
                needRestart = true;
                needImportantRestart = true;
                System.out.format("AlertTopic changed. Old:%s, New:%s\n", old_alertTopic, EEWProperties.getAlertTopic());
            }
            
            String old_trustStoreFilePath = EEWProperties.getTrustStoreFilePath(); 
            EEWProperties.setTrustStoreFilePath(trustStoreFilePathField.getText());
            if (!old_trustStoreFilePath.equals(EEWProperties.getTrustStoreFilePath())) {
                needRestart = true;
                needImportantRestart = true;
                System.out.format("TrustStore File Path Changed. Old:%s, New:%s\n", old_trustStoreFilePath, EEWProperties.getTrustStoreFilePath());
            }
            
            String old_trustStorePassword = EEWProperties.getTrustStorePassword(); 
            // getPassword returns a char array, which is turned into a String for the property.
            EEWProperties.setTrustStorePassword(new String(trustStorePasswordField.getPassword()));
            if (!old_trustStorePassword.equals(EEWProperties.getTrustStorePassword())) {
                needRestart = true;
                needImportantRestart = true;
                System.out.format("TrustStore Password Changed.");
            }
            
            if (EEWProperties.getShowDetailedStatus() != useDetailedStatusCheckBox.isSelected()) {
              System.out.println("ShowDetailedServerStatus option value changed to " + useDetailedStatusCheckBox.isSelected());
            }
            EEWProperties.setShowDetailedStatus(useDetailedStatusCheckBox.isSelected());

            EEWProperties.setAudioAlertTones(jAlertTonesCheckBox.isSelected());
            EEWProperties.setAudioVerbalCountdown(jVerbalCountdownCheckBox.isSelected());
            EEWProperties.setAudioCustomAnnouncement(jCustomAnnouncementCheckBox.isSelected());
            
            EEWProperties.setAudioMuteAtStartup(jAudioMuteAtStartupCheckBox.isSelected());
            EEWProperties.setAudioTestAtStartup(jAudioTestAtStartupCheckBox.isSelected());

            // The audio thresholds are read before the guarded setters, so when the audio filter
            // is hidden they keep their values and count as unchanged.
            float oldMinAudioMag = EEWProperties.getMinAudioMagnitude();
            float oldMinAudioIntensity = EEWProperties.getMinAudioIntensity();

            if (EEWProperties.getShowAudioFilter()) {
                EEWProperties.setMinAudioMagnitude(MinAudioMagField.getText());
                EEWProperties.setMinAudioIntensity(MinAudioIntensityField.getText());
            }
            
            // Warn if audio settings might filter out events that can be felt
            if (oldMinMag != EEWProperties.getMinMagnitude() ||
                oldMinIntensity != EEWProperties.getMinIntensity() ||
                oldMinAudioMag != EEWProperties.getMinAudioMagnitude() ||
                oldMinAudioIntensity != EEWProperties.getMinAudioIntensity()) {

                // The warning can only appear when at least one of the four thresholds changed,
                // and then only if some threshold is above its limit: magnitude above 4.0 or
                // intensity above 3.0. A magnitude of exactly 4.0 does not warn, while 4.5 adds
                // the first line of the message.
                float cantFeelThreshold = 4.0f;
                float cantFeelIntensity = 3.0f;
                boolean warn1 = EEWProperties.getMinMagnitude() > cantFeelThreshold ? true : false;
                boolean warn2 = EEWProperties.getMinIntensity() > cantFeelIntensity ? true : false;
                boolean warn3 = EEWProperties.getMinAudioMagnitude() > cantFeelThreshold ? true : false;
                boolean warn4 = EEWProperties.getMinAudioIntensity() > cantFeelIntensity ? true : false;
                
                if (warn1||warn2||warn3||warn4) {
                    String msg = "Warning: The following settings may filter out alerts for shaking that can be felt.\n";
                    String title = "Minimum Magnitude/Intensity Warning";

                    if (warn1) {
                        msg = msg +  "    Mininum Alert Threshold Magnitude setting greater than " + cantFeelThreshold + "\n";
                    }
                    if (warn2) {
                        msg = msg + "    Minimum Alert Threshold Intensity setting greater than " + cantFeelIntensity + "\n";
                    }
                    if (warn3) {
                        msg = msg + "    Mininum Audio Threshold Magnitude setting greater than " + cantFeelThreshold + "\n";
                    }
                    if (warn4) {
                        msg = msg + "    Minimum Audio Threshold Intensity setting greater than " + cantFeelIntensity + "\n";
                    }
                    try {
                        // In a headless environment the dialog cannot be shown; the exception is
                        // swallowed and the OK flow continues.
                        JOptionPane.showMessageDialog(SettingsPanel.this, msg, title, JOptionPane.WARNING_MESSAGE, null);
                    } catch (HeadlessException of) {
                    }
                }
            }
            
            // Force map refresh if change in user Lat/Lon or center Lat/Lon/Zoom
            if (old_lon != EEWProperties.getUserLongitude() || old_lat != EEWProperties.getUserLatitude()) {
                // A home change is checked first, so at most one redraw runs even when both the
                // home location and the centre changed.
                System.out.println("User home location changed");
                EEWDisplay.getInstance().redrawMap(true);
            } else if (old_center_lat != EEWProperties.getMapCenterLatitude() ||
                   old_center_lon != EEWProperties.getMapCenterLongitude() ||
                   old_center_zoom != EEWProperties.getMapCenterZoom()) {
                System.out.println("Map center location changed");
                EEWDisplay.getInstance().redrawMap(true);
            }
            
            
            // Hides the enclosing window before the optional restart prompt, which is parented to
            // the main frame.
            getRootPane().getParent().setVisible(false);
            InfoLayer.getInstance().repaint();
            
            // Blind-zone graphics are refreshed only when that layer is enabled.
            if(EEWProperties.getShowBlindZone()) {
                BlindZoneLayer.getInstance().manageGraphics();
            }
            
            if (needRestart) {
                EEWDisplay eewd = EEWDisplay.getInstance();
                System.out.println("*** SettingsPanel: Prompting for restart so that new settings will take effect.");
                String title = "Restart EEWDisplay?";
                String msg = "The EEWDisplay must be restarted manually for your new settings to take effect.\n";

                // Auto Login is turned off only for connection-related changes and only if its box
                // is ticked, and a note saying so is added to the prompt.
                if (needImportantRestart && jAutoLoginCheckBox.isSelected()) {
                    System.out.println("Autologin option forced to false due to changes.");
                    msg += "Note: AutoLogin was selected but will now be disabled in case there is a problem restarting.\n";
                    EEWProperties.setAutoLogin(false);
                }
                msg += "Would you like to exit the program now?\n";
                String yesOption = "Yes, I will restart after exit";
                String noOption = "No, I will restart the program later";
                String[] options = new String[]{yesOption, noOption};
                
                try {
                    // With two custom option labels, the returned index 0 or 1 equals YES_OPTION
                    // or NO_OPTION, and closing the window returns CLOSED_OPTION (-1).
                    int ans = JOptionPane.showOptionDialog(eewd.getJFrame(), msg, title,
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE,
                                    null, options, options[0]);
                    if (ans == JOptionPane.YES_OPTION) {
                        eewd.writeLog("Restart: User clicked the 'Yes' button.");
                        eewd.shutdown(true);
                    } else if (ans == JOptionPane.NO_OPTION) {
                        eewd.writeLog("Restart: User clicked the 'No' button.");
                        // Do nothing special at this point...
                    } else {
                        eewd.writeLog("Restart: User closed the restart prompt window");
                    }
                } catch (HeadlessException herr) {
                }
            }
           
            // Properties are saved only at this point, after every setter and the restart prompt
            // have run.
            EEWProperties.save();
            System.out.println("Settings: OK actionPerformed end");
          } catch (IllegalArgumentException e) {
            System.out.format("Error: %s\n", e.getMessage());
            setWarning(e.getMessage());
          } catch (Exception ex) {
            ex.printStackTrace();
            setWarning(ex.getMessage());
          }
        }
      };
      OKButton.addActionListener(okAction);
      
      // WHEN_IN_FOCUSED_WINDOW makes Enter run the OK action while focus is anywhere in the
      // window.
      OKButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "pressed");
      OKButton.getActionMap().put("pressed", okAction);
    }
    return OKButton;
  }
  
  private JButton getCancelButton() {
    if (CancelButton == null) {
      CancelButton = new JButton();
      CancelButton.setText("Cancel");
      AbstractAction cancelAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          // Only hides the enclosing window; edited fields are not reverted here.
          getRootPane().getParent().setVisible(false);
        }
      };
      CancelButton.addActionListener(cancelAction);
      
      // Escape is bound in the same window-wide way, so it runs the cancel action from any focused
      // component.
      CancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed");
      CancelButton.getActionMap().put("pressed", cancelAction);
    }
    return CancelButton;
  }
  
  private JButton getDefaultAllButton() {
      if (defaultButton == null) {
        defaultButton = new JButton();
        defaultButton.setText("Default All");
        defaultButton.setToolTipText("Reset all settings to their default values");
        // Deletes the properties file, creates an empty file with the same name, reloads the store
        // from it and refreshes every field. The file on disk is therefore emptied at once, before
        // OK or Cancel is pressed.
        defaultButton.addActionListener(e -> {
                    try {
                        File fOld = new File(EEWProperties.getFilename());
                        // first remove the old file
                        fOld.delete();
                        // create an empty file (with the same name)
                        fOld.createNewFile();
                        EEWProperties.load(EEWProperties.getFilename()); 
                        loadSavedValues();
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
      }
      return defaultButton;
  }

  private JComboBox<String> presetComboBox = null;
  /**
   * Lists the preset names in insertion order. Choosing a preset copies its five values into the
   * home and centre fields, while the null-valued first entry only logs.
   */
  private JComboBox<String>   getPresetComboBox() {
    if (presetComboBox == null) {
        String[] name_list = new String[home_map_presets.size()];
        home_map_presets.keySet().toArray(name_list);
        presetComboBox = new JComboBox<String>(name_list);
        presetComboBox.setToolTipText("Choose preset ");
        presetComboBox.addActionListener(ae -> {
                String preset_name = presetComboBox.getSelectedItem().toString();
                HomeMapPreset p = home_map_presets.get(preset_name);
                if (p == null)
                    System.out.println("Preset combobox changed. Nothing selected.");
                else {
                    System.out.println("Preset combobox changed. Using " + preset_name);
                    homeLatTextField.setText(Float.toString(p.hLat));
                    homeLonTextField.setText(Float.toString(p.hLon));
                    centerLatTextField.setText(Float.toString(p.cLat));
                    centerLonTextField.setText(Float.toString(p.cLon));
                    centerZoomTextField.setText(Integer.toString(p.cZoom));
                }
            });   
    }
    return presetComboBox;
  }
  
  /**
   * Items come from a HashMap's key set, so their order follows hash iteration rather than the
   * order of the put calls.
   */
  private JComboBox<String> getAnimationUpdateIntervalComboBox() {
      if (animationUpdateIntervalComboBox == null) {
          HashMap<String, Integer> itemMap = getAnimationUpdateIntervalComboBoxItemMap();
          String[] name_list = new String[itemMap.size()];
        
          itemMap.keySet().toArray(name_list);
          animationUpdateIntervalComboBox = new JComboBox<String>(name_list);
          animationUpdateIntervalComboBox.setToolTipText("Choose Slow for older computers");
      }
      return animationUpdateIntervalComboBox;
  }
  
  /**
   * Builds a new map on every call, linking each label to its interval: Fast 100, Medium 300 and
   * Slow 500.
   */
  private HashMap<String, Integer> getAnimationUpdateIntervalComboBoxItemMap() {
    HashMap<String, Integer> myMap = new HashMap<String, Integer>();
    myMap.put("Fast", Integer.valueOf(100));
    myMap.put("Medium", Integer.valueOf(300));
    myMap.put("Slow", Integer.valueOf(500));     
    return myMap;
  }

  /**
   * As with the animation combo, item order follows HashMap key iteration.
   */
  private JComboBox<String>   getRenderPolicyComboBox() {
      if (renderPolicyComboBox == null) {
        HashMap<String, String> itemMap = getRenderPolicyComboBoxItemMap();
        String[] name_list = new String[itemMap.size()];
        itemMap.keySet().toArray(name_list);
        renderPolicyComboBox = new JComboBox<String>(name_list);
        renderPolicyComboBox.setToolTipText("Use Low quality for older computers");
      }
      return renderPolicyComboBox;
  }
  
  /**
   * Maps each display label to the policy string stored in the properties.
   */
  private HashMap<String, String> getRenderPolicyComboBoxItemMap() {
    HashMap<String, String> myMap = new HashMap<String, String>();
    myMap.put("High Quality", "quality");
    myMap.put("Normal", "normal");
    myMap.put("Low Quality", "speed");        
    return myMap;
  }
  
  private JCheckBox getDoubleBufferingCheckBox() {
      if ( doubleBufferingCheckBox == null) {
          doubleBufferingCheckBox = new JCheckBox();
          doubleBufferingCheckBox.setText("* Map Double Buffering");
          doubleBufferingCheckBox.setToolTipText("Try enabling this to smooth animation");

      }
      return doubleBufferingCheckBox;
  }

  private JCheckBox getShowTrustStorePasswordCheckBox() {
      if (showTrustStorePasswordCheckBox == null) {
          // Kept as an int and cast back to char; '*' is the masking character restored when Show
          // Password is cleared.
          final int origEchoChar = '*';
          trustStorePasswordField.setEchoChar((char) origEchoChar);
          showTrustStorePasswordCheckBox = new JCheckBox("Show Password");
          showTrustStorePasswordCheckBox.setSelected(false);
          showTrustStorePasswordCheckBox.addActionListener(ae -> {
              if (showTrustStorePasswordCheckBox.isSelected()) {
                  // An echo character of 0 makes JPasswordField show the text as typed.
                  trustStorePasswordField.setEchoChar((char)0);
              } else {
                  trustStorePasswordField.setEchoChar((char) origEchoChar);
              }
          });
      }
      return showTrustStorePasswordCheckBox;
  }

  /**
   * jNtpEnableCheckBox is already created in the constructor, so this getter returns that instance
   * and does not set its text again.
   */
  private JCheckBox getNtpLocalModeCheckBox() {
      if (jNtpEnableCheckBox == null) {
          jNtpEnableCheckBox = new JCheckBox();
          jNtpEnableCheckBox.setText("Synchronize");
      }
      return jNtpEnableCheckBox;
  }

  private JCheckBox getUseDetailedStatusCheckBox() {
      if (useDetailedStatusCheckBox == null) {
          useDetailedStatusCheckBox = new JCheckBox();
          useDetailedStatusCheckBox.setText("Show Detailed Server Status");
      }
      return useDetailedStatusCheckBox;
  }
  
  private JTextField getHomeLatTextField() {
      if (homeLatTextField == null) {
          homeLatTextField = new JTextField();
      }
      return homeLatTextField;
  }

  private JTextField getHomeLonTextField() {
      if(homeLonTextField == null) {
          homeLonTextField = new JTextField();
      }
      return homeLonTextField;
  }

  private JTextField getCenterLatTextField() {
      if (centerLatTextField == null) {
          centerLatTextField = new JTextField();
      }
      return centerLatTextField;
  }
  
  private JTextField getCenterLonTextField() {
      if(centerLonTextField == null) {
          centerLonTextField = new JTextField();
      }
      return centerLonTextField;
  }

  private JTextField getCenterZoomTextField() {
      if(centerZoomTextField == null) {
          centerZoomTextField = new JTextField();
      }
      return centerZoomTextField;
  }
  
  private JButton getUseCurrentLocationAsCenterButton () {
    if (useCurrentLocationAsCenterButton == null) {
        useCurrentLocationAsCenterButton = new JButton("Use Current");
        useCurrentLocationAsCenterButton.setToolTipText("Use the currently displayed map view as the map reset point");
        useCurrentLocationAsCenterButton.addActionListener(ae -> {
                // The map bean's centre Y is used as latitude and X as longitude. The scale is
                // truncated to an int for the zoom field, so 5999999.7 becomes 5999999.
                centerLatTextField.setText(Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getY()));
                centerLonTextField.setText(Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getX()));
                centerZoomTextField.setText(Integer.toString((int)EEWDisplay.getInstance().mapBean.getScale()));
            });
    }
    return useCurrentLocationAsCenterButton;
  }
  
  private JButton getDefaultCenterLocationButton() {
      if(defaultCenterLocationButton == null) {
          defaultCenterLocationButton = new JButton("Default");
          defaultCenterLocationButton.setToolTipText("Reset the map recenter fields to their default values");
          defaultCenterLocationButton.addActionListener(ae -> {
              // Ctrl-click leaves the centre fields alone and instead presets a fixed group of
              // login, display, audio, status, topic and NTP controls. A plain click restores the
              // default centre and zoom.
              if ((ae.getModifiers()&ActionEvent.CTRL_MASK) != 0) {  // CTRL-click?
                  System.out.println("Ctrl-click on Map center Default -- setting some fields");
                  jAutoLoginCheckBox.setSelected(true);
                  jLoadRecentHistoryCheckBox.setSelected(true);
                  animationUpdateIntervalComboBox.setSelectedItem("Fast");
                  renderPolicyComboBox.setSelectedItem("High Quality");
                  doubleBufferingCheckBox.setSelected(true);
                  MinAudioIntensityField.setText("2.0");
                  jAudioTestAtStartupCheckBox.setSelected(false);
                  useDetailedStatusCheckBox.setSelected(true);
                  topicMapRadioButton.setSelected(true);
                  ntpServerNameField.setText(EEWProperties.getDefaultProperty("AlternateNTPServer"));
              } else {
                  centerLatTextField.setText(EEWProperties.getDefaultProperty("CenterLat"));
                  centerLonTextField.setText(EEWProperties.getDefaultProperty("CenterLon"));
                  centerZoomTextField.setText(EEWProperties.getDefaultProperty("CenterZoom"));
              }
          });
      }
      return defaultCenterLocationButton;
  }
  
  private JButton getUseCurrentLocationAsHomeButton () {
    if (useCurrentLocationAsHomeButton == null) {
        useCurrentLocationAsHomeButton = new JButton("Use Current");
        useCurrentLocationAsHomeButton.setToolTipText("Use the center of the currently displayed map view as home location");
        useCurrentLocationAsHomeButton.addActionListener(ae -> {
                // Copies only the latitude and longitude of the current map centre; the zoom is
                // not used for the home location.
                homeLatTextField.setText(Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getY()));
                homeLonTextField.setText(Float.toString((float)EEWDisplay.getInstance().mapBean.getCenter().getX()));
            });
    }
    return useCurrentLocationAsHomeButton;
  }
  
  private JButton getDefaultHomeLocationButton() {
      if(defaultHomeLocationButton == null) {
          defaultHomeLocationButton = new JButton("Default");
          defaultHomeLocationButton.setToolTipText("Reset the home location fields to their default values");
          defaultHomeLocationButton.addActionListener(ae -> {
              // Ctrl-click steps through the presets with getNextPreset and fills the home, centre
              // and zoom fields. A plain click resets only the home latitude and longitude.
              if ((ae.getModifiers()&ActionEvent.CTRL_MASK) != 0) {  // CTRL-click?
                  System.out.println("Ctrl-click on User Home Default -- get next preset");
                  HomeMapPreset p = getNextPreset();
                  if (p == null)
                      System.out.println("Preset combobox changed. Nothing selected.");
                  else {
                      homeLatTextField.setText(Float.toString(p.hLat));
                      homeLonTextField.setText(Float.toString(p.hLon));
                      centerLatTextField.setText(Float.toString(p.cLat));
                      centerLonTextField.setText(Float.toString(p.cLon));
                      centerZoomTextField.setText(Integer.toString(p.cZoom));
                  }
              } else {
                  homeLatTextField.setText(EEWProperties.getDefaultProperty("UserLat"));
                  homeLonTextField.setText(EEWProperties.getDefaultProperty("UserLon"));
              }  
          });
      }
      return defaultHomeLocationButton;
  }

  private JTextField getAlertTopicField() {
    if (alertTopicField == null) {
        alertTopicField = new JTextField();
    }
    return alertTopicField;
  }

  private JComboBox<String> getServerNameComboBox() {
    if(serverNameComboBox == null) {
        serverNameComboBox = new JComboBox<String>(hostNamePropertyStringToArray(EEWProperties.getServerName()));
    }
    return serverNameComboBox;
  }
 
  private JButton getAddServersButton () {
    if(addServersButton == null) {
        addServersButton = new JButton("Add");
        addServersButton.setToolTipText("Add new server name entry below the currently selected server");
        
        addServersButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String newServerName = "";

                // Prompts again until a non-blank name is entered or the user cancels; cancelling
                // returns null and adds nothing.
                do {
                    newServerName = (String)JOptionPane.showInputDialog(
                                    SettingsPanel.this,
                                    "Enter new server name: ");
                } while ((newServerName != null) &&
                          !isValidServerName(newServerName));
                if (newServerName != null) {
                    // Inserts just below the selection. With nothing selected, getSelectedIndex is
                    // -1, so the name goes to the top at index 0.
                    serverNameComboBox.insertItemAt(newServerName, serverNameComboBox.getSelectedIndex()+1);
                }
            }
        });
    }
    return addServersButton;
  }
  
  private JButton getRemoveServersButton() {
    if (removeServersButton == null) {
        removeServersButton = new JButton("Remove");
        removeServersButton.setToolTipText("Remove currently selected server from server names list");
        removeServersButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removes the selected entry only when the list is not empty.
                if(serverNameComboBox.getItemCount() > 0) {
                    serverNameComboBox.removeItemAt(serverNameComboBox.getSelectedIndex());
                }
            }});
    }    
    return removeServersButton;
  }
  
  private JButton getEditServersButton() {
      if (editServersButton == null) {
          editServersButton = new JButton("Edit");
          editServersButton.setToolTipText("Edit currently selected server in server names list");
          editServersButton.addActionListener(new ActionListener() { 
              @Override
              public void actionPerformed(ActionEvent e) {
                  // The current selection fills the prompt in advance so that it can be edited in
                  // place.
                  String oldServerName = (String) serverNameComboBox.getSelectedItem();
                  String newServerName = "";

                  try {
                      String prompt = "Enter new server name: ";
                      String title = "Edit Server Name";
                      do {
                          newServerName = (String) JOptionPane.showInputDialog(
                                  SettingsPanel.this,
                                  prompt,
                                  title,
                                  JOptionPane.WARNING_MESSAGE, null, null,
                                  oldServerName);    
                      } while ((newServerName != null) && !isValidServerName(newServerName));
                  } catch (HeadlessException herr) {}   

                  if (newServerName != null) {
                      // With [A, B, C] and B selected at index 1, inserting X gives [A, X, B, C],
                      // and removing index 2 then leaves [A, X, C].
                      int insertionIndex = serverNameComboBox.getSelectedIndex(); // need to remove this index after item is inserted
                      serverNameComboBox.insertItemAt(newServerName, insertionIndex);  // inserted at selectedIndex
                      serverNameComboBox.removeItemAt(insertionIndex+1);               // remove the old name's index
                  }
              }
          });
      }
      return editServersButton;
  }
  
  private boolean isValidServerName(String serverName) {
      // Names that are blank or only whitespace are rejected after an error dialog. In headless
      // mode the dialog is skipped, but the name is still rejected.
      if((serverName == null) || (serverName.trim().equals(""))) {
          try {
              JOptionPane.showMessageDialog(SettingsPanel.this, 
                              "Invalid server name. Please enter a valid server name!",
                              "Invalid Server Name",
                              JOptionPane.ERROR_MESSAGE);
          } catch (HeadlessException herr) {}
          return false;
      }
      return true;
  }
  
  private JButton defaultServersButton = null; 
  
  private JButton getDefaultServersButton() {
      if (defaultServersButton == null) {
          defaultServersButton = new JButton("Default");
          defaultServersButton.setToolTipText("Reset with default server list");
          
          defaultServersButton.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                  // A plain click restores the default server list and the Standard topic. A
                  // ctrl-click with a non-empty test server name uses that server and selects
                  // Custom, building the topic from the login name, so user@host gives
                  // eew.test_user.*.data. If the username is empty, only the Custom button is
                  // selected.
                  String defaultServerName = EEWProperties.getDefaultProperty("ServerName");
                  String defaultAlertTopic = "unknown";
                  if ((e.getModifiers()&ActionEvent.CTRL_MASK) != 0) {  // CTRL-click?
                      System.out.println("Ctrl-click on Server Default -- get test server");
                      // If this property is present, we're in testing mode.
                      String testServerName = EEWProperties.getTestServerName(); 
                      // Without a test server, the ctrl-click path keeps the default server list
                      // and leaves the topic controls as they were.
                      if (testServerName != null && testServerName.length() > 0) {
                          defaultServerName = testServerName;
                          topicCustomRadioButton.setSelected(true);
                          String username = UserAuthGUI.getInstance(EEWDisplay.getInstance().getJFrame()).getUsername();
                          if (username.length() > 0) {
                              String usernameNoDomain = username.replaceAll("@.*","");
                              defaultAlertTopic = "eew.test_" + usernameNoDomain + ".*.data";
                              alertTopicField.setText(defaultAlertTopic);
                          }
                      }
                  } else {
                      topicStandardRadioButton.setSelected(true);
                      defaultAlertTopic = "standard";
                      alertTopicField.setText("");
                  }
                  System.out.println("Setting server list to " + defaultServerName +" and topic " + defaultAlertTopic);

                  // A new model replaces the list and also selects its first entry; nothing is
                  // stored until OK.
                  serverNameComboBox.setModel(new DefaultComboBoxModel<>(hostNamePropertyStringToArray(defaultServerName)));
                  serverNameComboBox.repaint();
              }
          });
      }
      return defaultServersButton;
  }
  
  private JTextField getNtpServerName() {
      if (ntpServerNameField == null) {
          ntpServerNameField = new JTextField();
      }
      return ntpServerNameField;
  }

  private JButton getDefaultNTPServerNameButton() {
      if (defaultNTPServerNameButton == null) {
          defaultNTPServerNameButton= new JButton("Default");
          defaultNTPServerNameButton.setToolTipText("Reset the NTP server field to its default value");
          defaultNTPServerNameButton.addActionListener(ae -> {
              if ((ae.getModifiers()&ActionEvent.CTRL_MASK) != 0) {  // CTRL-click?
                  // Ctrl-click fills in the alternate NTP server instead of the default one.
                  ntpServerNameField.setText(EEWProperties.getDefaultProperty("AlternateNTPServer"));
              } else {
                  ntpServerNameField.setText(EEWProperties.getDefaultProperty("NTPServer"));
              }
              // Resets Synchronize from the NTPLocal default. A default of YES, trimmed and in any
              // case, means local mode and leaves the box unchecked; any other value ticks it.
              int defVal = EEWProperties.getDefaultProperty("NTPLocal").trim().compareToIgnoreCase("YES")==0 ? 1 : 0;
              jNtpEnableCheckBox.setSelected(defVal == 0);
          });
      }
      return defaultNTPServerNameButton;
  }
  
  private JTextField getSiteConditionField() {
      if (SiteConditionField == null) {
          SiteConditionField = new JTextField(3);
      }
      return SiteConditionField;
  }

  private JTextField getMinMagField() {
      if (MinMagField == null) {
          MinMagField = new JTextField(3);
      }
      return MinMagField;
  }

  private JTextField getMinIntensityField() {
      if (MinIntensityField == null) {
          MinIntensityField = new JTextField(3);
      }
      return MinIntensityField;
  }
  
  private JTextField getMinAudioMagField() {
      if (MinAudioMagField == null) {
          MinAudioMagField = new JTextField(3);
      }
      return MinAudioMagField;
  }

  private JTextField getMinAudioIntensityField() {
      if (MinAudioIntensityField == null) {
          MinAudioIntensityField = new JTextField(3);
      }
      return MinAudioIntensityField;
  }
  
  private JTextField getMinAudioDistanceField() {
      if (MinAudioDistanceField == null) {
          MinAudioDistanceField = new JTextField(3);
      }
      return MinAudioDistanceField;
  }
  
  private JTextField getTrustStoreFilePathField() {
      if (trustStoreFilePathField == null) {
          trustStoreFilePathField = new JTextField();
      }
      return trustStoreFilePathField;
  }
  
  private JButton getTrustStoreFileChooserButton() {
      if (trustStoreFileChooserButton == null) {
          trustStoreFileChooserButton = new JButton();
          trustStoreFileChooserButton.setIcon(UIManager.getIcon("FileView.directoryIcon"));
          trustStoreFileChooserButton.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent ae) {
                  // Start the chooser in the user directory
                  String dirStrng = "";
                  try {
                      // If the user directory cannot be read, a message is printed and the chooser
                      // is opened anyway.
                      dirStrng = FileUtilities.getUserDir();
                  } catch (IOException ex) {
                      System.out.println("Error getting userdir " + ex.getMessage());
                  }
                  JFileChooser fc = new JFileChooser(dirStrng);
                  EEWDisplay.disableNewFolderButton(fc);
                  // Open in details view
                  fc.getActionMap().get("viewTypeDetails").actionPerformed(null);
                  int returnVal = fc.showOpenDialog(SettingsPanel.this);
                  // The path is copied only when the user approves a selection; cancelling leaves
                  // the field as it was.
                  if (returnVal == JFileChooser.APPROVE_OPTION) {
                      trustStoreFilePathField.setText(fc.getSelectedFile().getPath());
                  }
              }
          });
      }
      return trustStoreFileChooserButton;
  }

  private JTextField getTrustStorePasswordField() {
      if(trustStorePasswordField == null) {
          trustStorePasswordField = new JPasswordField();
      }
      return trustStorePasswordField;
  }
   
  /**
   * Splits on commas and drops whitespace around each one, so "alpha , beta" gives [alpha, beta].
   * String.split removes trailing empty strings, but an empty input returns one empty element.
   */
  private static String[] hostNamePropertyStringToArray(String s) {
      return s.split("\\s*,\\s*");
  }
  
  /**
   * Joins the items with commas and removes the last comma, so [alpha, beta] gives alpha,beta. The
   * model must hold at least one item, because otherwise substring would be called with an end
   * index of -1.
   */
  private static String comboBoxModelToPropertyString(ComboBoxModel<String> comboBoxModel) {
      String hostName = "";
      for(int i = 0, n = comboBoxModel.getSize() - 1; i <= n; i++) {
          hostName += (comboBoxModel.getElementAt(i) + ",");
      }
      return hostName.substring(0, hostName.length()-1);
  }
}
