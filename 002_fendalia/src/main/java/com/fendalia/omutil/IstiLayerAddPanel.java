package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.LayerAddPanel;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.CallBackStringFlag;
import com.fendalia.util.CallBackStringParam;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.FileDownloader;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiFileFilter;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.ListComparator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;
import com.fendalia.util.ZipFileUtils;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiFileChooser;
import com.fendalia.util.gui.ProgressDialog;
import com.fendalia.util.gui.ViewHTMLPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.jdom.Element;

/**
 * Class IstiLayerAddPanel is a custom version of LayerAddPanel
 * provided by the OpenMap framework.
 */
public class IstiLayerAddPanel extends LayerAddPanel
{
    protected static final String resetActionCommand = "resetCommand";
    protected static final String listSelectionActionCommand =
        "listSelectionActionCommand";
    protected static final String selectLayerFileCommand = "selectLayerFileCommand";
    protected static final String remoteActionCommand = "remoteCommand";

    protected static final String URL_VALUE = "URL";
    protected static final String FILENAME_SELECT_VALUE = "FILENAME_SELECT";
    protected static final String FILENAME_VALUE = "FILENAME";

    protected static final String LAYER_ZIP_DESC = "Layer Zip Package";
    protected static final String LAYER_ZIP_PREFIX = "layerZip";
    protected static final String LAYER_ZIP_EXT = ".zip";
    protected static final String LAYER_ZIP_CHKEXT = "*"+LAYER_ZIP_EXT;

    protected static final int TEXT_FIELD1_SIZE = 20;
    protected static final int TEXT_FIELD2_SIZE = 30;

    /**
     * The file extension used for shape files.
     */
    protected static final String SHAPE_LAYER_EXT = ".shp";
    /**
     * The file extension used for ShakeMap contour layer files.
     */
    protected static final String SHAKEMAP_LAYER_EXT = ".dbf";
    /**
     * A string to match in ShakeMap contour layer file names.
     */
    protected static final String SHAKEMAP_LAYER_CHKSTR = "shakemap";
    /**
     * A string to match in ShakeMap intensity layer file names.
     */
    protected static final String SHAKEMAP_MMI_CHKSTR = "mmi";

    /**
     * The file extension used for layer-defaults files.
     */
    protected static final String LAYERDEFS_FILEEXT_STR = ".ldf";
    /**
     * The root element used for XML layer-defaults files.
     */
    protected static final String LAYERDEFS_ROOTELEM_STR = "LayerProperties";

    /**
     * Subdirectory name used for remotely-downloaded data.
     */
    protected static final String REMOTEDL_SUBDIR_STR = "dl";

    protected final IstiLayerHandler istiLayerHandlerObj;

    protected OMPropertyInspector layerInspectorObj;
    protected final JButton addButton = new JButton("Add");
    protected final JButton configureButton = new JButton("Configure");
    protected final JButton editLayersButton = new JButton("Edit Layers");
    protected final JButton remoteButton = new JButton("Remote");
    protected final JTextField layerFileTextField =
                                      new JTextField("",TEXT_FIELD1_SIZE);
    protected final JButton selectLayerFileButton =
                                                new JButton("Select File");
    protected final IstiFileChooser layerFileChooserObj;
    /**
     * Filter object for all layers file types.
     */
    protected IstiFileFilter allLayerFilesFilterObj = null;
    /**
     * Current working directory.
     */
    protected static final File currentWorkingDirectory =
                            new File(".").getAbsoluteFile().getParentFile();
    /**
     * Current working directory path string (with separator added to end).
     */
    protected static final String currentWorkingDirectoryPath =
                            currentWorkingDirectory.getPath() + File.separator;
    /**
     * Initially selected directory.
     */
    protected File initialChooserDirFileObj = null;
    /**
     * Hashtable of known layer-file extensions.
     */
    protected Hashtable layerInfoExtTable = new Hashtable();
    /**
     * Hashtable of known layer-file descriptions (pretty names).
     */
    protected FifoHashtable layerInfoDescTable = new FifoHashtable();
    /**
     * List of file-extension strings found in layerInfoDescTable.
     */
    protected ArrayList layerExtStringsList = new ArrayList();
    /**
     * Property item holding remote layers file location, or null if property not loaded.
     */
    protected CfgPropItem remoteLayersLocationProp = null;
    /**
     * Panel used to view remote layers-selection page, or null if not yet created.
     */
    protected ViewHTMLPanel remoteLayersViewPanel = null;
    /**
     * Comparator used to order layer types.
     */
    protected static final ListComparator LAYER_TYPES_COMPARATOR =
                new ListComparator(new String[]
               {"Tool Tip Shape","Shape","ShakeMap","SMB Location","QPager Map",
                "Layer Zip Package","Scale","Graticule"});


    /**
     * Creates an IstiLayerAddPanel.
     * @param p PropertyHandler that has list of layers and initial prop bundle
     * @param l IstiLayerHandler to set as the "layerHandler" in the
     * initially loaded layers
     */
    public IstiLayerAddPanel(PropertyHandler p, IstiLayerHandler l)
    {
        this(p, l, 0, 0);
    }


    /**
     * Creates an IstiLayerAddPanel.
     * @param p PropertyHandler that has list of layers and initial prop bundle
     * @param l IstiLayerHandler to set as the "layerHandler" in the
     * initially loaded layers
     * @param frameWidth the initial width dimension, in pixels (0 = default size)
     * @param frameHeight the initial height dimension, in pixels (0 = default size)
     */
    public IstiLayerAddPanel(PropertyHandler p, IstiLayerHandler l,
                             int frameWidth, int frameHeight)
    {
        super(p, l);
        istiLayerHandlerObj = l;
        editLayersButton.setVisible(false);        //hidden until a listener is set
        layerFileChooserObj = IstiFileChooser.createFileChooser(
                                                    frameWidth, frameHeight);
        layerFileChooserObj.setCurrentDirectory(currentWorkingDirectory);
    }


    /**
     * Sets the action listener to receive events from the "Edit Layers"
     * button, which will cause the edit layers panel to be displayed.
     * @param l the action listener to set, or null
     */
    public void setEditLayersActionListener(ActionListener l)
    {
        // Visibility doubles as the "listener set" flag: only the first non-null listener is
        // attached, and later calls do nothing.
        if(!editLayersButton.isVisible() && l != null)
        {  //button does not have a listener yet
            editLayersButton.addActionListener(l);          //add listener
            editLayersButton.setActionCommand("edit");
            editLayersButton.setToolTipText("Display the edit layers panel");
            editLayersButton.setVisible(true);
        }
    }


    /**
     * Sets a property item holding a string containing the XML layer-selection
     * file location.  The location is used to retrieve the file when the "Remote"
     * button is clicked.
     * @param itemObj the property item to be set
     */
    public void setRemoteLayersLocationProp(CfgPropItem itemObj)
    {
        remoteLayersLocationProp = itemObj;
        updateRemoteLayersButton();
    }


    /**
     * Sets the initial directory to be used by the file-chooser dialog.
     * @param dirFileObj the initial directory to be used, or null to use
     * the current working directory
     */
    public void setCurrentChooserDirectory(File dirFileObj)
    {
        try
        {
            // Stored before the chooser call, so it is kept even if the chooser rejects the
            // directory.
            initialChooserDirFileObj = dirFileObj;
            layerFileChooserObj.setCurrentDirectory(dirFileObj);
        }
        catch(Exception ex)
        {
            System.err.println("Error setting current chooser directory:  " + ex);
            ex.printStackTrace();
        }
    }


    /**
     * Creates a panel for the given layers using the superclass implementation.
     * @param layers the available layers
     */
    public void createPanel(Layer[] layers)
    {
      super.createPanel(layers);
    }


    /**
     * Creates the panel.  Overridden to create different panel components
     * and read file information from loaded properties instead of reading
     * this information from Openmap ".properties" file(s).
     */
    public void createPanel()
    {
        // Tables must be built before the filters and type list below read them.
        createDefaultLayerProperties();
        // Kept null while building so updateRemoteLayersButton does not pack a frame before the
        // new one exists.
        window = null;

        JPanel contentPanel = new JPanel();

        // Button panel
        addButton.addActionListener(this);
        addButton.setActionCommand("doneCommand");
        addButton.setToolTipText("Add specified layer");

        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        closeButton.setActionCommand("cancelCommand");
        closeButton.setToolTipText("Close dialog window");

        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(this);
        resetButton.setActionCommand(resetActionCommand);
        resetButton.setToolTipText("Reset entry fields");

        configureButton.addActionListener(this);
        configureButton.setActionCommand("configureActionCommand");
        configureButton.setToolTipText("Configure layer before adding");

        remoteButton.addActionListener(this);
        remoteButton.setActionCommand(remoteActionCommand);
        remoteButton.setToolTipText("Download remote layer");

        prefixTextField = new JTextField("Layer Name",TEXT_FIELD1_SIZE);
        prefixTextField.setToolTipText("Name of layer");
        prefixTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent de)
            {
                processUpdate(de);
            }

            public void removeUpdate(DocumentEvent de)
            {
                processUpdate(de);
            }

            public void changedUpdate(DocumentEvent de)
            {
                processUpdate(de);
            }

            private void processUpdate(DocumentEvent de)
            {
                updatePanel(prefixTextField,de);
            }
        });

        selectLayerFileButton.addActionListener(this);
        selectLayerFileButton.setActionCommand(selectLayerFileCommand);
        selectLayerFileButton.setToolTipText("Select layer file");

        String[] allExt = new String[layerInfoExtTable.size()];
        Iterator iterObj = layerInfoExtTable.values().iterator();
        int i = 0;
        Object obj;
        while(iterObj.hasNext())
            allExt[i++] = (obj=iterObj.next()) instanceof LayerInformation ?
                    ((LayerInformation)obj).fileExtension : null;

        iterObj = layerInfoDescTable.values().iterator();
        while(iterObj.hasNext())
        {
            if((obj=iterObj.next()) instanceof LayerInformation)
            {
                LayerInformation infoObj = (LayerInformation)obj;
                if(infoObj.fileExtension!=null && infoObj.fileExtension.length()>0)
                    layerFileChooserObj.addChoosableFileFilter(new IstiFileFilter(
                            infoObj.fileExtension,infoObj.layerDescription));
            }
        }
        // The all-layers filter accepts every known extension. allExt entries are null where a
        // table value is not a LayerInformation.
        layerFileChooserObj.addChoosableFileFilter(allLayerFilesFilterObj =
                                    new IstiFileFilter(allExt,"All Layers"));
        layerFileChooserObj.setDialogTitle(selectLayerFileButton.getText());
        layerFileTextField.setToolTipText("Filename for layer");
        layerFileTextField.getDocument().addDocumentListener(
                                                    new DocumentListener()
        {
            public void insertUpdate(DocumentEvent de)
            {
                processUpdate(de);
            }

            public void removeUpdate(DocumentEvent de)
            {
                processUpdate(de);
            }

            public void changedUpdate(DocumentEvent de)
            {
                processUpdate(de);
            }

            private void processUpdate(DocumentEvent de)
            {
                updatePanel(layerFileTextField,de);
            }
        });

        // Drop down list panel
        if (layerClasses == null)
        {
            layerClasses = getLayerTypes();
        }

        if(layerInfoDescTable.size()<=0)
            contentPanel.add(new JLabel("No Layers available for creation."));
        else
        {
            Vector nameListObj = layerInfoDescTable.getKeysVector();
            // A blank first entry means nothing is selected, and getLayerInfoForSelectedLayer then
            // returns null.
            nameListObj.add(0,"");
            list = new JComboBox(nameListObj);
            list.addActionListener(this);
            list.setActionCommand(listSelectionActionCommand);
            list.setToolTipText("Layer type");

            contentPanel.setBorder(
                        BorderFactory.createEmptyBorder(10, 10, 5, 10));
            contentPanel.setLayout(new GridBagLayout());

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets.bottom = constraints.insets.top = 3;
            constraints.insets.left = constraints.insets.right = 1;
            // Starts at -1 so the first increment places the file row at row 0.
            constraints.gridy = -1;

            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = 0;
            constraints.gridwidth = 1;
            ++constraints.gridy;
            contentPanel.add(new JLabel("Layer File:"), constraints);
            ++constraints.gridx;
            contentPanel.add(layerFileTextField, constraints);
            ++constraints.gridx;
            contentPanel.add(selectLayerFileButton, constraints);

            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = 0;
            constraints.gridwidth = 1;
            ++constraints.gridy;
            contentPanel.add(new JLabel("Layer Name:"), constraints);
            ++constraints.gridx;
            contentPanel.add(prefixTextField, constraints);

            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = 0;
            constraints.gridwidth = 1;
            ++constraints.gridy;
            contentPanel.add(new JLabel("Layer Type:"), constraints);
            ++constraints.gridx;
            contentPanel.add(list, constraints);
        }

        // Set/update the visibility state of the "Remote" button:
        updateRemoteLayersButton();

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(addButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(configureButton);
        buttonPanel.add(editLayersButton);
        buttonPanel.add(remoteButton);

        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        window = new JFrame("Add Layer");
        window.getContentPane().add(this);
        window.pack();
        // Placed to the right of IstiLayersPanel.panelBounds.width plus 12 pixels.
        window.setLocation(12+IstiLayersPanel.panelBounds.width,2);
        resetPanel();
    }


    /**
     * Updates visibility of "Remote" button based on whether or not the remote
     * layers location property has been set.
     */
    protected void updateRemoteLayersButton()
    {                                             //remote button visible?
        // The window is repacked only when visibility actually flips, since the field widths
        // change between 20 and 30 columns with it.
        boolean remoteButtonFlag = remoteButton.isVisible();
        if(remoteLayersLocationProp != null &&
                        remoteLayersLocationProp.stringValue() != null &&
                        remoteLayersLocationProp.stringValue().trim().length() > 0)
        {  //remote-layers location property has been set
            remoteButton.setVisible(true);      //show remote button
            if(prefixTextField != null)
                prefixTextField.setColumns(TEXT_FIELD2_SIZE);
            layerFileTextField.setColumns(TEXT_FIELD2_SIZE);
        }
        else
        {  //remote-layers location property has not been set
            remoteButton.setVisible(false);     //hide remote button
            if(prefixTextField != null)
                prefixTextField.setColumns(TEXT_FIELD1_SIZE);
            layerFileTextField.setColumns(TEXT_FIELD1_SIZE);
        }
        if(remoteButton.isVisible() != remoteButtonFlag)
        {  //remote-button visibility has been changed; recompute window size
            if(window != null)
                window.pack();              //recompute window size
        }
    }


    /**
     * Sets the selected layer-file type from the filter on the file-name chooser.
     */
    protected void updateSelectedFileFilter()
    {
        LayerInformation selectedLayerInfo = getLayerInfoForSelectedLayer();
        if(selectedLayerInfo != null && selectedLayerInfo.fileExtension != null)
        {  //a selection in the list is currently active
           //with a file extension (i.e. non-tooltip selection)
            FileFilter fileFilters[] = layerFileChooserObj.getChoosableFileFilters();
            int numFileFilters = fileFilters.length;
            FileFilter filterObj, saveFilterObj = null;
            String filterDescription;
            for(int i=0; i<numFileFilters; i++)
            {  //for each file-filter object
                if((filterObj=fileFilters[i]) != null)
                {  //filter-object reference not null
                    if((filterDescription=filterObj.getDescription()) != null)
                    {  //have filter description for this object
                        // This relies on filter descriptions containing the extension text. A
                        // filter that also names the selected type wins at once. Otherwise the
                        // last filter with the extension is used, then the all-layers filter, then
                        // accept-all.
                        if(filterDescription.indexOf(
                                selectedLayerInfo.fileExtension) >= 0)
                        {  //this is a layer-type filter object
                            if(filterDescription.toLowerCase().indexOf(
                                selectedLayerInfo.layerDescription.toLowerCase()) >= 0)
                            {  //matching layer description; set this filter
                                layerFileChooserObj.setFileFilter(filterObj);
                                return;
                            }
                            saveFilterObj = filterObj;
                        }
                    }
                }
            }
            if(saveFilterObj != null)
            {  //old filter object is the only layer-type filter for selected extension
                layerFileChooserObj.setFileFilter(saveFilterObj);
                return;
            }
        }
                        //set to show all-layers filter:
        layerFileChooserObj.setFileFilter(allLayerFilesFilterObj != null ?
                allLayerFilesFilterObj : layerFileChooserObj.getAcceptAllFileFilter());
    }


    /**
     * Sets the layer type based on the selected file-chooser filter.
     * @param filterObj the file-chooser file filter object
     * @param descStr the filter description string
     */
    protected void updateLayerTypeFromFilter(FileFilter filterObj,
                                             String descStr)
    {
        // filterObj must be non-null. The all-layers and accept-all filters never change the
        // selected type.
        if(list != null && !filterObj.equals(allLayerFilesFilterObj) &&
                    !filterObj.equals(layerFileChooserObj.getAcceptAllFileFilter()))
        {  //layer spec list is active and all-types filter not selected;
            descStr = descStr.toLowerCase();       //make lower case for compare
            Iterator iterObj = layerInfoDescTable.keySet().iterator();
            Object obj;               //look for layer type in the filter string:
            while(iterObj.hasNext())
            {  //for each layer description string
                // Descriptions are tried in table order, so a filter mentioning "Tool Tip Shape"
                // selects that type before plain "Shape" can match.
                if((obj=iterObj.next()) instanceof String)
                {  //this is a layer type string
                    if(descStr.indexOf(((String)obj).toLowerCase()) >= 0)
                    {  //the layer description is found in the filter string
                        if(!obj.equals(list.getSelectedItem()))  //change layer spec
                            list.setSelectedItem(obj);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Update the panel when information changes.  This
     * method calls resetLayer to clear the layer instance
     * if the panel state has changed.
     * @param comp JTextComponent that called this method
     * @param de the document event
     */
    protected void updatePanel(JTextComponent comp, DocumentEvent de)
    {
        // Any edit to either field drops a layer built by "Configure" and frees its prefix.
        resetLayer();

        String layerFile = layerFileTextField.getText();

        if(comp.equals(layerFileTextField))
        {
            LayerInformation fileLayerInfo = getLayerInfoForFile(layerFile);
            if(fileLayerInfo != null)
            {
                LayerInformation selectedLayerInfo =
                        getLayerInfoForSelectedLayer();
                // Selecting the file's own type makes the list handler see matching extensions and
                // only update the filter. Otherwise it would call resetPanel and clear this field
                // while the field's own change is still being delivered.
                if((selectedLayerInfo == null && list != null) ||
                            selectedLayerInfo.fileExtension == null ||
                    !selectedLayerInfo.fileExtension.equals(
                                    fileLayerInfo.fileExtension))
                {  //no selected item from list with a file extension
                    list.setSelectedItem(fileLayerInfo.layerDescription);  //select line
                }
            }
            String displayText = new File(layerFile).getName();
            String extStr;
            int pos;
            // For a layer zip the inner extension is cut off as well, e.g. "roads.shp.zip" gives
            // the name "roads" rather than "roads.shp".
            if(fileLayerInfo != null && LAYER_ZIP_DESC.equals(
                                        fileLayerInfo.layerDescription) &&
                    (extStr=getLayerExtFromZipName(displayText)) != null &&
                    (pos=displayText.toLowerCase().lastIndexOf(
                                    extStr.toLowerCase())) > 0)
            {  //layer-zip file and found location after valid-extension
               //  string in zip-file name
                displayText = displayText.substring(0,pos);
            }
            else    //not layer-zip file or can't find start of extension
                displayText = FileUtils.getFileNameWithoutExtension(displayText);
            // Setting the name text fires the name field's listener, which runs updatePanel again
            // for the name field. That refreshes the button states before this call continues.
            prefixTextField.setText(UtilFns.getPrettyString(displayText));
        }

        boolean buttonEnable=false;
        boolean selectLayerFileEnable = true;
        // Add and Configure need a non-empty name and a selected type. File types also need a file
        // with that type's extension that exists. Types with no extension disable the file field
        // and Select File button.
        String displayText = prefixTextField.getText().trim();
        if(displayText.length()>0)
        {
            buttonEnable = true;
            try
            {
                LayerInformation selectedLayerInfo =
                        getLayerInfoForSelectedLayer();
                if(selectedLayerInfo != null)
                {
                    if(selectedLayerInfo.fileExtension != null)
                    {
                        String ext=getFileExt(layerFile);
                        if(!(selectedLayerInfo.fileExtension.
                                equalsIgnoreCase(ext) &&
                             new File(layerFile).exists()))
                            buttonEnable=false;
                    }
                    else
                        selectLayerFileEnable = false;
                }
                else
                    buttonEnable=false;
            }
            catch(ClassCastException cce)
            {}
        }

        addButton.setEnabled(buttonEnable);
        configureButton.setEnabled(buttonEnable);
        selectLayerFileButton.setEnabled(selectLayerFileEnable);
        layerFileTextField.setEnabled(selectLayerFileEnable);
    }


    /**
     * Display the panel.  Instantiate the dialog box if necessary.
     */
    public void showPanel()
    {
        if (window == null)
        {
            createPanel();
        }

        // Deferred to the event thread after any pending updates.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                updateRemoteLayersButton();         //set/update "Remote" button
                String str;
                // The type list is reset only when no file is entered, so a file set by a download
                // or an earlier choice keeps its type.
                if (list != null &&                      //if layer-file text is empty:
                      ((str=layerFileTextField.getText()) == null || str.length() <= 0))
                {                                //set layer-list to first entry:
                    list.setSelectedIndex(0);
                }
                window.show();
                window.setState(JFrame.NORMAL);
            }
        });
    }


    /**
     * Hide the panel.  Make the associated dialog disappear.
     */
    public void hidePanel()
    {
        window.setVisible(false);
        // window must already exist, i.e. showPanel has run.
        resetPanel();
    }


    /**
     * Resets the configuration state of the panel, setting the layer
     * to null and releasing its property prefix.
     */
    protected void resetLayer()
    {
        // Frees the prefix reserved for the dropped layer so a later getUniquePrefix can hand it
        // out again.
        if (layer != null && propertyHandler != null)
        {
            propertyHandler.removeUsedPrefix(
                        ((PropertyConsumer) layer).getPropertyPrefix());
        }
        layer = null;
    }


    /**
     * Calls resetLayer, clears the layer-file field, fills in the
     * layer-name field and updates the file-chooser filter.
     */
    protected void resetPanel()
    {
        resetLayer();
        layerFileTextField.setText("");
        LayerInformation selectedLayerInfo = getLayerInfoForSelectedLayer();
        // Types with no file get their description as the default layer name. File types start
        // with an empty name that is filled once a file is picked.
        if(selectedLayerInfo != null && selectedLayerInfo.fileExtension == null)
            prefixTextField.setText(selectedLayerInfo.layerDescription);
        else
            prefixTextField.setText("");
        updateSelectedFileFilter();
    }


    /**
     * Call the factory to create the layer, and also decide if it is a
     * Layer or PlugIn.
     * @return boolean - true if successful, false if unable to initialize
     */
    protected boolean initLayer()
    {
        // An existing layer is kept as is. A layer built and edited through "Configure" is
        // therefore the one added by "Add". Any text change calls resetLayer, which discards it.
        if (layer == null && list != null)
        {
            String prettyName = (String) list.getSelectedItem();
            String layerFileStr = layerFileTextField.getText().trim();
            String displayText = prefixTextField.getText().trim();
            // A zip selection is resolved to the best layer file inside the archive. The archive
            // is extracted, and layerFileStr and prettyName are replaced by that file's path and
            // type. If no type matches the extracted name, prettyName stays as the zip description
            // and the class lookup below fails with an alert.
            if(LAYER_ZIP_DESC.equals(prettyName) && layerFileStr.length() > 0)
            {            //layer selection is zip package
                try
                {  //unpack file in directory with same name as zip file
                    ZipFile zipFileObj = new ZipFile(layerFileStr);
                    String prefEntryStr;      //find/get most-preferred zip-entry file:
                    if((prefEntryStr=findPreferredZipEntryFile(zipFileObj,
                                            layerFileStr)) != null &&
                                            prefEntryStr.length() > 0)
                    {  //valid layer-file entry found
                        File lFileObj = new File(layerFileStr);
                                        //get preferred output directory:
                        File outDirFileObj = initialChooserDirFileObj;
                        while(outDirFileObj != null && !outDirFileObj.isDirectory())
                            outDirFileObj = outDirFileObj.getParentFile();
                        if(outDirFileObj == null &&    //no initial directory; use
                                (outDirFileObj=lFileObj.getParentFile()) == null)
                                    //preferred directory not found
                        {  //no directory found; use current working directory
                            outDirFileObj = currentWorkingDirectory;
                        }                               //remove leading "./" or ".\":
                        String path1Str;
                        String path2Str = FileUtils.removeLeadingDotDir(
                                        path1Str=outDirFileObj.getPath());
                        if(!path2Str.equals(path1Str))  //path string is changed
                            outDirFileObj = new File(path2Str);

                        String subDirStr;           //check if zip contains single dir:
                        // A zip holding a single top directory is extracted in place, since that
                        // directory groups its files. Otherwise a new, unused directory named
                        // after the zip is created, e.g. "roads" for "roads.shp.zip".
                        if((subDirStr=ZipFileUtils.getSingleDirInZip(zipFileObj))
                                                            == null || subDirStr.length() <= 0)
                        {  //failed to find single-dir in zip; new dir. to extract into
                            String nameStr = lFileObj.getName();  //get layer-zip name
                            String extStr;
                            int pos;
                            if((extStr=getLayerExtFromZipName(nameStr)) != null &&
                                    (pos=nameStr.toLowerCase().lastIndexOf(
                                                    extStr.toLowerCase())) > 0)
                            {  //valid layer-zip file name; use string up to extension
                                subDirStr = nameStr.substring(0,pos);
                            }
                            else    //not layer-zip file or can't find start of extension
                                subDirStr = FileUtils.getFileNameWithoutExtension(nameStr);
                                         //create new name for directory:
                            outDirFileObj = FileUtils.createUnusedFileNameObj(
                                        subDirStr,outDirFileObj,false,false);
                            outDirFileObj.mkdirs();    //create directory
                        }
                                         //unzip the file:
                        ZipFileUtils.unzipZipFile(zipFileObj,outDirFileObj,true);
                        // Entry names are relative to the extraction directory and are joined to
                        // it unless that directory is the working directory.
                        if(!outDirFileObj.getAbsoluteFile().equals(
                                                currentWorkingDirectory))
                        {  //output directory is not current working directory;
                           //prepend output directory to relative zip-file layer name
                            prefEntryStr = new File(outDirFileObj,
                                                    prefEntryStr).getPath();
                        }
                        if(prefEntryStr.startsWith(           //if possible,
                                        currentWorkingDirectoryPath)) //make local name
                        {
                            prefEntryStr = prefEntryStr.substring(
                                    currentWorkingDirectoryPath.length());
                        }
                        LayerInformation infoObj;
                        if((infoObj=getLayerInfoForFile(prefEntryStr)) != null &&
                                infoObj.layerDescription != null &&
                                        infoObj.layerDescription.length() > 0)
                        {  //valid layer-file entry within zip file
                            layerFileStr = prefEntryStr;
                            prettyName = infoObj.layerDescription;
                        }
                    }
                    else
                    {  //valid layer-file entry not found; show alert message
                        IstiDialogPopup.showMessageDialog(window,
                            "Unable to find any valid layer files in layer-zip " +
                                        "archive \"" + layerFileStr + "\"",
                            "Layer Error",false,false);
                        return false;
                    }
                }
                catch(Exception ex)
                {    //error occurred processing zip file; show alert message
                    IstiDialogPopup.showMessageDialog(window,
                            "Error processing layer-zip archive \"" + layerFileStr +
                                        "\":  " + ex,
                            "Layer Error",false,false);
                    return false;
                }
            }
            Object obj;
            String newClassName;
            if(prettyName != null && prettyName.length() > 0 &&
                    (obj=layerClasses.get(prettyName)) instanceof String &&
                    (newClassName=(String)obj).length() > 0)
            {
                String prefixStr = propertyHandler.getUniquePrefix(displayText);
                LayerInformation li = null;
                Properties props = null;
                try
                {
                    li = (LayerInformation)layerInfoDescTable.get(prettyName);
                    if (li != null && li.layerProps != null)
                    {
                        // Types with no file extension always use their own configured prefix
                        // instead of the unique one. File types use the configured prefix only
                        // when the unique prefix differs from it in letter case alone.
                        if(!prefixStr.equals(li.layerPrefix) &&
                                (li.fileExtension == null ||
                                 prefixStr.equalsIgnoreCase(li.layerPrefix)))
                            prefixStr = li.layerPrefix;
                        props = createProperties(li,prefixStr,layerFileStr);
                    }
                }
                catch(ClassCastException cce)
                {}

                if(props==null)
                {
                    // Without type properties the layer is built bare, and only the prefix is set
                    // afterwards.
                    layer = ComponentFactory.create(newClassName, null, null);
                    if (layer instanceof PropertyConsumer)
                        ((PropertyConsumer) layer).setPropertyPrefix(prefixStr);
                }
                else
                {
                    layer = ComponentFactory.create(newClassName, prefixStr, props);
                    // createProperties is run again after the layer is built, and the layer is
                    // rebuilt only if the result differs.
                    Properties setProps = createProperties(li,prefixStr,layerFileStr);
                    // If the properties differ after creating the layer,
                    // create it again with the new properties.
                    if(!setProps.equals(props))
                        layer = ComponentFactory.create(newClassName, prefixStr, setProps);
                }

                // pc keeps a reference to the plugin itself, so inspector edits reach the plugin
                // even after layer is replaced by the PlugInLayer wrapper.
                if (layer instanceof PropertyConsumer)
                {
                    final PropertyConsumer pc = (PropertyConsumer) layer;
                    if (layer instanceof PlugIn)
                    {
                        PlugInLayer pil = new PlugInLayer();
                        pil.setPlugIn((PlugIn) layer);
                        layer = pil;
                    }

                    if (layer instanceof Component)
                    {
                        ((Component) layer).setName(displayText);
                    }

                    layerInspectorObj = new OMPropertyInspector(pc);
                    layerInspectorObj.addPropertyChangeListener(
                            new PropertyChangeListener()
                    {
                        public void propertyChange(PropertyChangeEvent evt)
                        {
                            try
                            {
                                pc.setProperties(
                                        pc.getPropertyPrefix(),
                                        (Properties)layerInspectorObj.getProperties());
                            }
                            catch (ClassCastException ex)
                            {
                            }
                        }
                    });
                }

                return true;
            }
            else
            {
                IstiDialogPopup.showMessageDialog(window,
                    "Unable to setup layer class for layer file \"" +
                                        layerFileStr + "\"",
                    "Layer Error",false,false);
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the file-extension string found at the end of an incoming
     * name string if the extension is a non-zip empty-content extension
     * that is in the layer extension string-list.
     * @param layerFileStr the layer-select string
     * @return a string containing a file-extension, or null if not found
     */
    protected String getLayerExtFromZipName(String layerFileStr)
    {
        int cPos;
        String str;
                   //if incoming name is not null and has a '.' in the name
                   // but not just at the start of it then take the
                   // extension found before the last '.' character:
        if(layerFileStr != null &&
                (cPos=layerFileStr.lastIndexOf('.')) > 0
                                   //known non-zip layer extension in zip name:
                     && (str=getFileExt(layerFileStr.substring(0,cPos))) != null &&
                                                        !LAYER_ZIP_CHKEXT.equalsIgnoreCase(str) &&
                                    getLayerInfoForExt(str) != null)
        {  //have a possibly-usable extension-string from zip name
            return (str.charAt(0) == '*'?             //remove any initial '*':
                                        str.substring(1) : str);
        }
        return null;
    }


    /**
     * Finds a "preferred" zip-file entry for a "layer.zip" file.  The primary
     * search strategy is for a zip-entry whose name begins with the
     * zip-archive file name (other than the extension) and ends with one of
     * the layer extensions (the extension from the zip name, if present,
     * being tried first), followed by any zip-entry whose name ends with any
     * of the extensions in the layer-extension list.
     * @param zipFileObj the ZipFile object to be searched
     * @param layerFileStr the "layer.zip" file to search for, or null for any
     * @return the name of the zip-entry file found (using the name from the zip
     * entry), or null if not found
     */
    protected String findPreferredZipEntryFile(ZipFile zipFileObj,
                                               String layerFileStr)
    {
        if(zipFileObj != null)
        {
            ArrayList extStrsList;
            String baseLayerFileStr = null;
            String extStr = getLayerExtFromZipName(layerFileStr);
            if(extStr != null && extStr.length() > 0)
            {          //have non-null, non-empty extension from incoming name
                int idx;
                if(layerFileStr != null &&       //get incoming base name:
                        (idx=layerFileStr.lastIndexOf(extStr)) > 0)
                    baseLayerFileStr = (new File(                 //create
                                layerFileStr.substring(0,idx))).getName();
                int idx1;
                                   //if existing extension not first in list then
                if((idx1=layerExtStringsList.indexOf(extStr)) != 0)
                {                  //create list with existing extension first:
                    extStrsList = new ArrayList(layerExtStringsList);
                    if(idx1 > 0)              //if present then
                        extStrsList.remove(idx1);  //remove existing extension
                    extStrsList.add(0,extStr);   //add at front
                }
                else  //existing extension already first in list; use as is
                    extStrsList = layerExtStringsList;
            }
            else  //no non-null, non-empty extension from incoming name; use as is
                extStrsList = layerExtStringsList;
            // Without an inner extension the base is the zip name minus its last extension, e.g.
            // "data/roads.zip" gives "roads".
            if(baseLayerFileStr == null && layerFileStr != null)
            {  //no incoming base name found; get name of incoming string instead
                int idx;
                if((idx=layerFileStr.lastIndexOf('.')) < 0)  //find start of extension
                    idx = layerFileStr.length();
                baseLayerFileStr = (new File(                      //create
                            layerFileStr.substring(0,idx))).getName();
            }
            int extStrsListSize = extStrsList.size();
            Object obj;
            String zipEntryPathStr;
            int baseLayerFileStrLen;
            int extStrLen;
            if(baseLayerFileStr != null &&
                        (baseLayerFileStrLen=baseLayerFileStr.length()) > 0)
            {  //incoming name exists; use to best name match
                for(int idx=0; idx<extStrsListSize; ++idx)
                {  //search list of extensions in order of preference
                    if((obj=extStrsList.get(idx)) instanceof String)
                    {  //list object is a string
                        extStr = (String)obj;      //save extension
                        extStrLen = extStr.length();
                        Enumeration zipEnumObj = zipFileObj.entries();
                        // Name-match pass, e.g. for "data/roads.shp.zip" the base is "roads" and
                        // the first extension is ".shp". Entries whose file name starts with
                        // "roads" (any case), is longer than it and ends with the extension are
                        // taken. The extension order decides first, then archive order.
                        while(zipEnumObj.hasMoreElements())
                        {  //for each entry in zip archive
                            if((obj=zipEnumObj.nextElement()) instanceof ZipEntry)
                            {  //entry is a ZipEntry object
                                ZipEntry entryObj = (ZipEntry)obj;
                                String zipEntryStr;
                                if(!entryObj.isDirectory() &&  //not a directory
                                            (zipEntryPathStr=entryObj.getName()) != null)
                                {  //have valid zip-entry name; use at least base name
                                    int zipEntryStrLen;
                                    if((zipEntryStrLen=(zipEntryStr=(new File(
                                            zipEntryPathStr)).getName()).length())
                                                        > baseLayerFileStrLen &&
                                            zipEntryStr.substring(0,baseLayerFileStrLen).
                                            equalsIgnoreCase(baseLayerFileStr) &&
                                                      zipEntryStrLen > extStrLen &&
                                            zipEntryStr.substring(
                                        zipEntryStrLen-extStrLen).equalsIgnoreCase(extStr))
                                    {           //found valid base name and extension
                                        return zipEntryPathStr;    //return entry name
                                    }
                                }
                            }
                        }
                    }
                }
            }
                       //if no name-match entry found then use extension-only search:
            for(int idx=0; idx<extStrsListSize; ++idx)
            {  //search list of extensions in order of preference
                if((obj=extStrsList.get(idx)) instanceof String)
                {  //list object is a string
                    extStr = (String)obj;      //save extension
                    extStrLen = extStr.length();
                    Enumeration zipEnumObj = zipFileObj.entries();
                    while(zipEnumObj.hasMoreElements())
                    {  //for each entry in zip archive
                        if((obj=zipEnumObj.nextElement()) instanceof ZipEntry)
                        {  //entry is a ZipEntry object
                            ZipEntry entryObj = (ZipEntry)obj;
                            String zipEntryStr;
                            if(!entryObj.isDirectory() &&  //not a directory
                                        (zipEntryPathStr=entryObj.getName()) != null)
                            {  //have valid zip-entry name; use at least base name
                                int zipEntryStrLen;
                                if((zipEntryStrLen=(zipEntryStr=(new File(
                                        zipEntryPathStr)).getName()).length())
                                               > extStrLen &&
                                        zipEntryStr.substring(zipEntryStrLen-extStrLen).
                                                            equalsIgnoreCase(extStr))
                                {             //found valid extension
                                    return zipEntryPathStr;      //return entry name
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Called if the select-layer-file button, the select-layer-type button
     * or Ok button is clicked, or a bean changes state.
     * @param e the action event object
     */
    public void actionPerformed(ActionEvent e)
    {
        // These identity comparisons hold because every button and the list get their command from
        // the same constants or literals compared here.
        if (e.getActionCommand() == selectLayerFileCommand)
        {  //select layer-file button was clicked; show file-chooser dialog
            String currentFileStr = layerFileTextField.getText();
            if(currentFileStr != null && currentFileStr.trim().length() > 0)
                layerFileChooserObj.setCurrentSelection(currentFileStr);
            if(layerFileChooserObj.showDialog(this) ==
                                                        JFileChooser.APPROVE_OPTION)
            {  //Ok selected in dialog; set file name and layer type
                currentFileStr = layerFileChooserObj.getCurrentSelection();
                // currentWorkingDirectoryPath ends with a separator, so "/home/u/maps/a.shp" under
                // "/home/u" becomes "maps/a.shp" with no leading separator.
                if(currentFileStr.startsWith(           //if possible,
                            currentWorkingDirectoryPath))  //make local name
                {              //chop off local-directory path
                    currentFileStr = currentFileStr.substring(
                                currentWorkingDirectoryPath.length());
                }
                FileFilter filterObj;
                String descStr, nameStr;
                if((filterObj=layerFileChooserObj.getFileFilter()) != null &&
                        (descStr=filterObj.getDescription()) != null)
                {  //got filter object and it has a description string
                    // A ShakeMap ".shp" is swapped for its ".dbf" unless the user chose a
                    // shape-type filter, which keeps the ".shp" as chosen.
                    if(filterObj.equals(allLayerFilesFilterObj) ||  //if filter
                        descStr.toLowerCase().indexOf(SHAPE_LAYER_EXT) < 0)
                    {  //all-layers filter or not a shape-file filter;
                       //if Shape file then attempt to convert name to contour name
                        if((nameStr=convShapeShakeFilename(currentFileStr)) != null)
                        {  //shape file converted to contour layer; use contour name
                            currentFileStr = nameStr;
                        }
                    }                     //set layer-type if filter has known type:
                    updateLayerTypeFromFilter(filterObj,descStr);
                }
                layerFileTextField.setText(currentFileStr);   //show name in textfield
            }
        }
        else if (e.getActionCommand() == listSelectionActionCommand)
        {  //new type of layer has been selected in list
            LayerInformation fileLayerInfo = getLayerInfoForFile(
                    layerFileTextField.getText());
            LayerInformation selectedLayerInfo =
                    getLayerInfoForSelectedLayer();
            if(selectedLayerInfo != null && fileLayerInfo != null &&
                            fileLayerInfo.fileExtension != null &&
                            fileLayerInfo.fileExtension.equals(                   //ext matches:
                            selectedLayerInfo.fileExtension))
            {  //select matching filter for specified layer file extension
               //(handles case where user manually entered filename)
                updateSelectedFileFilter();
            }
            else    //no selection in list or no matching layer entered
                resetPanel();                       //else clear file field
        }
        else if (e.getActionCommand() == resetActionCommand)
        {
            resetPanel();
            if(list != null)
                list.setSelectedIndex(0);            //set to first entry
        }
        else if (e.getActionCommand() == "configureActionCommand")
        {
            if (initLayer() && layerInspectorObj != null)
            {
                layerInspectorObj.showDialog(this,
                        getName(),
                        "Configure " + prefixTextField.getText().trim() +
                        " Layer",
                        false,
                        false);
            }
        }
        else if (e.getActionCommand() == remoteActionCommand)
        {  //"Remote" button was clicked; proc. remote-layer request
            doRemoteLayerAction();
        }
        else if (e.getActionCommand() == "doneCommand")
        {  //"doneCommand" is what the Add button sends
            // Closing with save first pushes any inspector edits into the configured layer, which
            // initLayer then reuses instead of building a new one.
            if(layerInspectorObj != null)        //close property inspector window
                layerInspectorObj.closeDialog(true);  //save property data
            if(!initLayer())                   //tries to find the right layer
                return;                          // class and prop prefix

            // Determine the position at which to insert the layer
            // into the LayerHandler.
            int layerPosition = 0;
            LayerInformation selectedLayerInfo =
                    getLayerInfoForSelectedLayer();
            if (istiLayerHandlerObj != null &&
                layer instanceof Layer)
            {
                Vector placeAfterListObj = null;
                Properties layerProps;
                // placeLayerAfter is consumed here and removed, and the layer is given the reduced
                // properties. The placement list is therefore not kept among the layer's own
                // properties.
                if((layerProps=((Layer)layer).getProperties(
                                                    null)) != null)
                {              //get layer placement-list property:
                    String layerPrefixStr =
                                PropUtils.getScopedPropertyPrefix((Layer)layer);
                    final String placeAfterListStr =
                                        layerProps.getProperty(layerPrefixStr+
                                                        "placeLayerAfter");
                    if(placeAfterListStr != null)
                    {  //valid layer placement-list property string
                                           //create list of layers to be after:
                        placeAfterListObj = PropUtils.parseMarkers(
                                placeAfterListStr,",");
                              //remove property from properties before setting layer:
                        layerProps.remove(layerPrefixStr+
                                                "placeLayerAfter");
                        ((Layer)layer).setProperties(layerProps);
                    }
                }
                int pos;                 //get position for the layer:
                // Explicit placement wins. Otherwise a non-file type may take the position found
                // for its configured prefix. If neither applies, the layer goes in at position 0.
                if((pos=istiLayerHandlerObj.determineLayerPos(
                                    placeAfterListObj,layer.getClass())) >= 0)
                {  //placement information for layer found; use position
                    layerPosition = pos;        //set for insertion into layer list
                }
                else if(selectedLayerInfo != null &&   //not a zip/shape type
                        selectedLayerInfo.fileExtension == null &&
                        selectedLayerInfo.layerPrefix != null &&
                        (pos=(istiLayerHandlerObj.determineLayerPosForPrefix(
                                selectedLayerInfo.layerPrefix))) > 0)
                {  //layer position found for selected layer prefix; use position
                    layerPosition = pos;        //set for insertion into layer list
                }
            }

            if (layer != null && istiLayerHandlerObj != null)
            {
                Layer localLayerObj;
                if(layer instanceof Layer)
                    localLayerObj = (Layer)layer;
                else if(layer instanceof PlugIn)
                {
                    Object obj;
                    localLayerObj = (((obj=((PlugIn)layer).getComponent()) instanceof Layer)?
                                                                        (Layer)obj : null);
                }
                else
                    localLayerObj = null;
                if(localLayerObj != null)
                {
                    // A layer whose name matches an existing one is added only after the user
                    // confirms replacement. Declining leaves the panel unchanged and skips the
                    // reset below.
                    if(istiLayerHandlerObj.getLayer(localLayerObj.getName()) != null &&
                        IstiDialogPopup.showOptionDialog(window,
                        "An existing layer has the same name (\"" +
                                    localLayerObj.getName() +
                                    "\"); do you want to replace it with the new layer?",
                        "Duplicate Layer Name",
                        JOptionPane.YES_NO_OPTION,
                        false,true) != JOptionPane.YES_OPTION)
                    {  //duplicate layer name and not to replace layer
                        return;
                    }
                    istiLayerHandlerObj.addLayer(localLayerObj, layerPosition);
                    prefixTextField.setText("Layer Name");
                }
                else
                {
                    IstiDialogPopup.showMessageDialog(window,
                                    "Unable to load layer","Layer Error",
                                                            false,true);
                }
            }
            else if(istiLayerHandlerObj == null)
            {
                IstiDialogPopup.showMessageDialog(window,
                                "Unable to add layer:  Layer handler not found",
                                "Layer Error",false,true);
            }
            else
            {
                IstiDialogPopup.showMessageDialog(window,"Unable to " +
                    "instantiate class for layer" +
                    ((selectedLayerInfo != null &&
                      selectedLayerInfo.className != null) ?
                     (" (\"" + selectedLayerInfo.className + "\")") : ""),
                    "Layer Error",false,true);
            }
            // Reset for next run.
            resetPanel();
            if(list != null)
                list.setSelectedIndex(0);            //set to first entry
        }
        else
        {
            super.actionPerformed(e);
        }
        // This will only occur for actionCommands that are duplicated
        // between LAPanel and here.  If LAPanel was to stop publishing
        // a command that it is publishing now, the test will need to
        // happen here first, and LAPanel shouldn't happen at all if it happened
        // here.  Think of it as one doing work, and the other running a
        // progress bar.
        if (e.getActionCommand() == "cancelCommand")
        {
            hidePanel();
        }
    }


    /**
     * Returns the extension of the given file name prefixed with '*'.
     * @param fileName the file name
     * @return the extension string (such as "*.shp"), or null if none found
     */
    protected static String getFileExt(String fileName)
    {
        if(fileName == null)
            return null;
        int i=fileName.lastIndexOf(".");
        // The '.' must be neither the first nor the last character: "a.shp" gives "*.shp", while
        // ".shp" and "a." give null.
        if(i>0 && i<fileName.length()-1)
            return "*"+fileName.substring(i);
        return null;
    }


    /**
     * Looks for and returns a matching layer information object found in
     * the layer information hashtable.  If more than one matching object
     * is found then an exact filename match is used if possible, otherwise
     * the first matching object found is returned.
     * @param fileExt the file extension to look for
     * @param layerFileStr the layer filename to use for the "exact-match"
     * option, or null for the "first-match" option
     * @return a matching layer information object, or null if none found
     */
    protected LayerInformation getLayerInfoForExt(String fileExt,
                                                  String layerFileStr)
    {
        if(fileExt != null)
        {
            Object obj;
            // The extension table is keyed in lower case, and only the first type registered for
            // an extension is in it.
            if((obj=layerInfoExtTable.get(fileExt.toLowerCase())) instanceof
                                                                LayerInformation)
            {  //table entry found using lower case string
                LayerInformation foundLayerInfoObj = (LayerInformation)obj;
                if(layerFileStr != null && layerFileStr.length() > 0)
                {  //layer-file string specified; check for string combinations
                    // Among types sharing the extension, one whose description appears in the file
                    // name wins, e.g. "ShakeMap" for "shakemap_cont.dbf". A name whose base is
                    // exactly "mmi" is also tried as "shakemap" plus its extension.
                    final String lNameStr =               //get lower-case name
                                new File(layerFileStr).getName().toLowerCase();
                                   //if name is "mmi.*" then create alt. filename:
                    final String lName2Str = (SHAKEMAP_MMI_CHKSTR.equals(
                            FileUtils.getFileNameWithoutExtension(lNameStr)) ?
                                    (SHAKEMAP_LAYER_CHKSTR +
                                    FileUtils.getFileExtension(lNameStr)) : null);
                                   //search for name/extension matches in hashtable:
                    Iterator iterObj = layerInfoDescTable.entrySet().iterator();
                    while(iterObj.hasNext())
                    {  //for each item in layer-entry hashtable
                        if((obj=((Map.Entry)iterObj.next()).getValue()) instanceof
                                                                LayerInformation)
                        {  //item is a LayerInformation object
                            LayerInformation infoObj = (LayerInformation)obj;
                            if(fileExt.equalsIgnoreCase(infoObj.fileExtension) &&
                                    infoObj.layerDescription != null &&
                                    infoObj.layerDescription.length() > 0 &&
                                    (lNameStr.indexOf(
                                    infoObj.layerDescription.toLowerCase()) >= 0 ||
                                    (lName2Str != null &&     //try alt. filename
                                    lName2Str.indexOf(
                                    infoObj.layerDescription.toLowerCase()) >= 0)))
                            {  //exact layer-type match found
                                return infoObj;
                            }
                        }
                    }
                }
                return foundLayerInfoObj;          //use first match found
            }
        }
        return null;
    }

    protected LayerInformation getLayerInfoForExt(String fileExt)
    {
        return getLayerInfoForExt(fileExt,null);
    }

    protected LayerInformation getLayerInfoForFile(String fileName)
    {
        return getLayerInfoForExt(getFileExt(fileName),fileName);
    }

    /**
     * Returns the information object for the layer selected (or being
     * edited) if it can be found or null if not.
     * @return the LayerInformation object for the selected layer, or null
     * if none found
     */
    protected LayerInformation getLayerInfoForSelectedLayer()
    {
        LayerInformation selectedLayerInfo =
                (list==null) ? null : (LayerInformation)
                        layerInfoDescTable.get(list.getSelectedItem());
        return selectedLayerInfo;
    }


    /**
     * Converts a shape/dbf name into a corresponding contours/dbf name
     * if a valid-sounding match is found.
     * @param inFNameStr the file name to be converted
     * @return the converted name, or null if no conversion was made
     */
    protected String convShapeShakeFilename(String inFNameStr)
    {
        final String lNameStr = (new File(inFNameStr)).getName().toLowerCase();
        // Only the ".shp" check and the name test are done in lower case. The returned path keeps
        // the caller's case with the last four characters replaced, e.g. "dl/ShakeMap.SHP" gives
        // "dl/ShakeMap.dbf", and only when that file exists.
        if(lNameStr.endsWith(SHAPE_LAYER_EXT) &&        //is a shape file and
            (lNameStr.indexOf(SHAKEMAP_LAYER_CHKSTR) >= 0 ||  //"shakemap" found
            SHAKEMAP_MMI_CHKSTR.equals(FileUtils.getFileNameWithoutExtension(lNameStr))))
        {  //is a shake shape file; check for corresponding .dbf file
            final String chkNameStr =
                inFNameStr.substring(0,inFNameStr.length()-SHAPE_LAYER_EXT.length()) +
                SHAKEMAP_LAYER_EXT;
            if((new File(chkNameStr)).exists())  //if file found then
                return chkNameStr;             //return converted name
        }
        return null;    //no conversion made; return null
    }

    /**
     * retrieve the list of layer types from the defaults file, based on the
     * openmap.addableLayers property.
     */
    protected Vector getTypeList()
    {
        Properties props = propertyHandler.getProperties();
                //addableLayer is a list of default layers available to show.
                //Filter out any that we're not interested in.
        Vector typeVec = new VectorSet();
        // Types are the addableLayers list plus the handler's default layers, minus those the
        // handler marks unremovable.
        typeVec.addAll(PropUtils.parseSpacedMarkers(
                        props.getProperty("openmap.addableLayers")));
        if(istiLayerHandlerObj != null)
        {
            typeVec.addAll(istiLayerHandlerObj.getDefaultLayerNames());
            typeVec.removeAll(istiLayerHandlerObj.
                                                getUnremovableLayerNames());
        }
        return typeVec;
    }

    /**
     * Build the layer type list, by querying the list from the layerTypes
     * property. Use a Hashtable to keep the pretty names mapped to the
     * classes.
     */
    protected Hashtable getLayerTypes()
    {
        Hashtable layerTable = new Hashtable();
        if (propertyHandler == null)
        {
            return layerTable;
        }
        Properties props = propertyHandler.getProperties();
        Vector typeList = getTypeList();
        if (typeList == null)
        {
            return layerTable;
        }
        // Unnamed types are numbered "Layer 1", "Layer 2", in typeList order, including those with
        // no class. Later duplicate pretty names overwrite earlier ones.
        int unNamedCount = 1; 
        for (int i = 0; i < typeList.size(); i++)
        {
            String className = props.getProperty(typeList.get(i) + ".class");
            String prettyName = props.getProperty(typeList.get(i) +
                    ".prettyName");
            if(prettyName == null)
                prettyName = "Layer "+(unNamedCount++);
            if(className != null)
                layerTable.put(prettyName, className);
        }
        return layerTable;
    }


    /**
     * Creates the LayerInformation objects used to hold layer information.
     */
    protected void createDefaultLayerProperties()
    {
        if (propertyHandler == null)
        {
            return;
        }
        Properties props = propertyHandler.getProperties();
        Vector typeList = getTypeList();
        if (typeList == null)
        {
            return;
        }
        // Each call starts from fresh tables instead of clearing the old ones, so rebuilt entries
        // never mix with earlier ones.
        if(layerInfoExtTable == null || layerInfoExtTable.size()>0)
            layerInfoExtTable=new Hashtable();
        if(layerInfoDescTable == null || layerInfoDescTable.size()>0)
           layerInfoDescTable=new FifoHashtable();
        for (int i = 0; i < typeList.size(); i++)
        {
            String typePrefix = typeList.get(i).toString();
            String className = props.getProperty(typePrefix + ".class");
            String prettyName = props.getProperty(typePrefix + ".prettyName");
            if(className != null)
            {
                LayerInformation li = new LayerInformation(
                                    className,prettyName,typePrefix,props);
                                                             //add sorted:
                layerInfoDescTable.putSort(li.layerDescription,li,true,
                                                        LAYER_TYPES_COMPARATOR);
                if(li.fileExtension != null && li.fileExtension.length() > 0)
                {
                    String key = li.fileExtension.toLowerCase();
                    // The first type in typeList order keeps an extension. Later types with the
                    // same extension are reachable only through the name match in
                    // getLayerInfoForExt.
                    if(!layerInfoExtTable.containsKey(key))
                        layerInfoExtTable.put(key, li);
                }
            }
        }
        if(layerExtStringsList == null || layerExtStringsList.size()>0)
            layerExtStringsList=new ArrayList();
        Iterator iterObj = layerInfoDescTable.entrySet().iterator();
        while(iterObj.hasNext())
        {
            Object obj;
            if((obj=((Map.Entry)iterObj.next()).getValue()) instanceof LayerInformation)
            {
                String extStr = ((LayerInformation)obj).fileExtension;
                // A bare "*" has length 1 and is skipped. Stored strings drop the '*', e.g.
                // "*.shp" becomes ".shp", to match getLayerExtFromZipName results.
                if(extStr != null && extStr.length() > 1)
                {  //valid value for extension field
                    if(extStr.charAt(0) == '*')        //remove any initial '*'
                        extStr = extStr.substring(1);
                    if(!layerExtStringsList.contains(extStr))
                        layerExtStringsList.add(extStr);
                }
            }
        }
        // The layer-zip entry is added only after layerExtStringsList is built, so ".zip" never
        // appears in that list and a nested zip is never picked as the preferred entry. Its class
        // name is empty, so a zip selection depends on initLayer swapping in the inner file's
        // type.
        final LayerInformation li = new LayerInformation(
                                "",LAYER_ZIP_DESC,LAYER_ZIP_PREFIX,LAYER_ZIP_CHKEXT);
                                                             //add sorted:
        layerInfoDescTable.putSort(li.layerDescription,li,true,
                                    LAYER_TYPES_COMPARATOR);
        layerInfoExtTable.put(li.fileExtension, li);
    }


    /**
     * Performs operations when 'Remote' action command is received.  Shows
     * the remote layer-selection page in a viewer panel (or requests focus
     * for the panel if it is already visible).
     */
    protected void doRemoteLayerAction()
    {                             //get remote layer-def location:
        URL urlObj;
        try                       //prevent "MalformedURLException":
        {                         //create URL object for remote loc.:
            // A missing, null or malformed location leaves urlObj null.
            urlObj = (remoteLayersLocationProp != null &&
                    remoteLayersLocationProp.stringValue() != null) ?
                        (new URL(remoteLayersLocationProp.stringValue())) : null;
        }
        catch(MalformedURLException ex)
        {      //URL not available or illegal; ignore exception
            urlObj = null;
        }
                       //if layer-selection-panel already shown then request focus:
        if(remoteLayersViewPanel != null && remoteLayersViewPanel.isVisible())
            remoteLayersViewPanel.requestFocus();
        else
        {  //panel not found or not visible; create layer-view panel:
            remoteLayersViewPanel = new ViewHTMLPanel(null,
                    750,650,null,true,false,new CallBackStringFlag()
            {                                                   //action code:
                public boolean callBackFlagMethod(String str)
                {
                    if(str != null)
                    {  //hyperlink-selection string is not null
                        // Links ending in ".zip" close the viewer and start a download instead of
                        // navigating.
                        if(str.toLowerCase().endsWith(LAYER_ZIP_EXT))
                        {           //zip-file link was selected
                            if(remoteLayersViewPanel != null)    //hide display panel
                                remoteLayersViewPanel.closeDialog();
                            fetchSelectRemoteLayerZip(str);  //request file
                            return true;
                        }
                        try
                        {  //parse as URL
                            final URL urlObj = new URL(str);
                            int pos;
                            // ".htm" links are shown without a check. Any other link, ".html"
                            // included, is opened first and refused if it reports a non-text type
                            // or a length over 999999 bytes. An unknown type or length passes.
                            if((pos=str.lastIndexOf('.')) >= 0 &&  //check if HTML pg
                                    str.length() > pos+3 &&
                                    str.substring(pos).equalsIgnoreCase(".htm"))
                            {  //link extension is ".htm"
                                ;               //bypass format check
                            }
                            else
                            {  //link extension not ".htm"
                                                 //open URL for reading:
                                final URLConnection connObj = urlObj.openConnection();
                                String typeStr;
                                if(((typeStr=connObj.getContentType()) != null &&
                                    !typeStr.trim().toLowerCase().startsWith("text")) ||
                                        connObj.getContentLength() > 999999)
                                {  //not of type 'text' or file size larger than 1Mb
                                    return false;
                                }
                            }           //format type OK; set as location for viewer:
                            return (remoteLayersViewPanel != null ?
                                        remoteLayersViewPanel.doSetPage(urlObj) : false);
                        }
                        catch(Exception ex)
                        {  //error setting-up URL for remote data
                            return false;
                        }
                    }
                    return false;
                }
            },true);
            remoteLayersViewPanel.setPage(urlObj);        //set remote site to show
            remoteLayersViewPanel.showInDialog(
                                window,"Select Remote Layer",false);  //show
        }
    }


    /**
     * Performs operations to retrieve the specified layer-zip "layer.zip"
     * file and set it as the layer file specified.
     * @param layerZipStr name of zip file to be retrieved
     */
    protected void fetchSelectRemoteLayerZip(String layerZipStr)
    {
        if(layerZipStr != null && layerZipStr.trim().length() > 0)
        {  //have non-empty name string for layer-zip file
            // With no chooser directory set, the parent is null and downloads go to a relative
            // "dl" directory.
            File outDirFileObj = new File(initialChooserDirFileObj,
                                                        REMOTEDL_SUBDIR_STR);
                       //remove any leading "./" or ".\" string from path:
            final String path1Str;
            final String path2Str = FileUtils.removeLeadingDotDir(
                            path1Str=outDirFileObj.getPath());
            if(!path2Str.equals(path1Str))  //path string is changed
                outDirFileObj = new File(path2Str);
                       //create progress popup dialog to show download progress:
            final ProgressDialog progressDialogObj = new ProgressDialog(
                                remoteButton,"Downloading",
                                   "Downloading remote-layer data...","Cancel",false);
                       //create object to fetch file from remote location:
            final FileDownloader downloaderObj = new FileDownloader(layerZipStr,
                             outDirFileObj,null,progressDialogObj,
                             progressDialogObj.getProgressBarObj(),false);
                       //flag used to keep track if download cancelled:
            final boolean [] downloadCancelledFlag = new boolean[]{ false };
            progressDialogObj.addCloseListener(new IstiDialogPopup.CloseListener()
            {  //listener for window-close action
                public void dialogClosed(Object evtObj)
                {
                    if(!downloaderObj.isDownloadDone())
                    {  //download not done
                        downloadCancelledFlag[0] = true;        //set cancel flag
                        downloaderObj.terminateThread(          //request cancel
                                "Download cancelled");
                    }
                }
            });
                       //create completion-callback object:
            final CallBackStringParam callBackObj = new CallBackStringParam()
            {
                public void callBackMethod(String msgStr)
                {
                    if(msgStr != null)
                    {  //error-message string non-null
                        // Errors are shown only for downloads the user did not cancel.
                        if(!downloadCancelledFlag[0] && !downloaderObj.isTerminated())
                        {  //download not cancelled by user; show alert message
                            IstiDialogPopup.showMessageDialog(remoteButton,
                                            "Error downloading layer:  " + msgStr,
                                            "Download Layer Error",false,false);
                        }
                    }
                    else
                    {  //download OK
                        File fileObj;           //get download output file:
                        if((fileObj=downloaderObj.getOutputFileObj()) != null)
                        {  //download output file exists
                            // Setting the path runs updatePanel, which selects the layer-zip type
                            // and fills the name.
                            layerFileTextField.setText(     //set as layer file name
                                    fileObj.getPath());
                        }
                    }
                }
            };
            downloaderObj.setCallBackObj(callBackObj);
            downloaderObj.start();  //start download in separate thread
        }
    }


    /** Creates Properties objects to pass to the layer factory. Getting a new
     * instance means that the one running around inside the hashtable is
     * more consistent, and the one that went to the layer won't be messed
     * with by the user, until it is saved locally to the configuration
     * directory.
     * <br>This method also substitutes in the selected file name if necessary.
     * @param li a LayerInformation object
     * @param layerPrefixStr the layer prefix string to use
     * @param layerFileStr the layer file to substitute
     * @return Properties a Properties object for the layer
     */
    public static Properties createProperties(LayerInformation li,
                                              String layerPrefixStr,
                                              String layerFileStr)
    {
        final Properties layerPropsObj = new Properties();
        if(li != null && li.layerProps!=null)
        {
            String value;
            int newExtPos,oldExtPos;
            String newFileName;
            for (Enumeration e = li.layerProps.propertyNames();
                e.hasMoreElements();)
            {
                String element = e.nextElement().toString();
                if((value=li.layerProps.getProperty(element)) != null)
                {
                    // Any value containing "FILENAME", including "FILENAME_SELECT", is replaced by
                    // a path derived from the chosen file. A null layerFileStr leaves the
                    // templates untouched.
                    if(layerFileStr != null && !(value.indexOf(FILENAME_VALUE)<0))
                    {
                        // If it's a FILENAME_SELECT value, then let the full
                        // file name to be used
                        if (value.indexOf(FILENAME_SELECT_VALUE) < 0 &&
                                (newExtPos = value.lastIndexOf(".")) >= 0)
                        {                    //find start of layerFileStr extension:
                            if((oldExtPos=layerFileStr.lastIndexOf(".")) < 0)
                                oldExtPos = layerFileStr.length();
                            newFileName =
                                layerFileStr.substring(0,oldExtPos) +
                                value.substring(newExtPos);
                        }
                        else
                            newFileName = layerFileStr;
                        // A URL template gets a file URL for the derived name. If the URL cannot
                        // be formed, the property is left out.
                        if(value.indexOf(URL_VALUE) >= 0)
                        {
                            try
                            {  //replace with URL filename string
                                value = (new File(newFileName)).toURL().toExternalForm();
                            }
                            catch(MalformedURLException ex)
                            {    //ignore property in listing
                                continue;
                            }
                        }
                        else
                            value = newFileName;
                    }
                    // Values naming the type prefix are renamed to the layer's prefix, e.g.
                    // "shape.x" with type prefix "shape" and layer prefix "roads" becomes
                    // "roads.x".
                    if (value.startsWith(li.layerPrefix))  //adjust prefix to match
                    {
                        value = layerPrefixStr +  //name entered by user:
                            value.substring(li.layerPrefix.length());
                    }
                    // Keys keep the text left after the type prefix was stripped, e.g.
                    // ".lineColor" becomes "roads.lineColor".
                    layerPropsObj.setProperty(layerPrefixStr + element, value);
                }
            }
        }
        // Defaults-file entries are applied last, so they override matching keys built from the
        // type template.
        loadLayerDefaultsFile(layerPrefixStr,layerFileStr,layerPropsObj);
        return layerPropsObj;
    }


    /**
     * Loads a layer-defaults file (if it can be found) and gathers the properties.
     * One or more entries are gathered from the layer-defaults root element, with
     * the prefix changed to match the layer prefix if possible.
     * @param layerPrefixStr the layer prefix string to use
     * @param layerFileStr the layer file to substitute
     * @param layerPropsObj the Properties object used to store entries
     */
    public static void loadLayerDefaultsFile(String layerPrefixStr,
                                        String layerFileStr,Properties layerPropsObj)
    {
        try
        {
            int layerFileStrLen;      //construct name for layer-def file:
            if(layerFileStr == null ||
                    (layerFileStrLen=layerFileStr.length()) <= 0)
                return;       //layer name not specified
            int extPos;          //find start of layerFileStr extension:
            if((extPos=layerFileStr.lastIndexOf('.')) < 0)
                extPos = layerFileStrLen;
            // The defaults file sits beside the layer file with ".ldf" replacing the extension,
            // e.g. "maps/roads.shp" uses "maps/roads.ldf", and "maps/roads" uses "maps/roads.ldf".
            final String defsFileStr = layerFileStr.substring(0,extPos) +
                    LAYERDEFS_FILEEXT_STR;
            final IstiXmlUtils xmlUtilsObj = new IstiXmlUtils();
                        //load layer-defs file (if present):
            final String defsDataStr;
            final Element elemObj;
            if(xmlUtilsObj.loadFile(defsFileStr,LAYERDEFS_ROOTELEM_STR) &&
                            (elemObj=xmlUtilsObj.getRootElement()) != null &&
                            (defsDataStr=elemObj.getTextTrim()) != null &&
                                                        defsDataStr.length() > 0)
            {                           //string [root elem] has a value
                                 //create properties object to gather file entries:
                final Properties defsPropObj = new Properties();
                // The root element's trimmed text is read as properties-file content.
                defsPropObj.load(new ByteArrayInputStream(defsDataStr.getBytes()));
                final Enumeration enumObj = defsPropObj.keys();
                Object obj;
                String keyStr,str,defPrefixStr=null;
                // This finds one prefix shared by all keys: the shortest first segment, provided
                // every other first segment starts with it. A key with no '.' after a non-empty
                // segment, or two unrelated segments, leaves no shared prefix.
                while(enumObj.hasMoreElements())
                {  //for each element key string in file
                    if(!((obj=enumObj.nextElement()) instanceof String))
                        continue;        //not string-type key; ignore
                                         //trim key:
                    keyStr = ((String)obj).trim();
                                   //find end of first sub-string in key:
                    if((extPos=keyStr.indexOf('.')) <= 0)
                    {  //key doesn't have a sub-string followed by '.'; exit loop
                        defPrefixStr = null;
                        break;
                    }
                                   //save system prefix:
                    str = keyStr.substring(0,extPos);
                    if(defPrefixStr == null)
                        defPrefixStr = str;  //if not already set then set it
                    else
                    {     //system prefix already set; check for match or shorter
                        if(str.startsWith(defPrefixStr))  //does match
                            ;                   //keep current prefix
                        else if(defPrefixStr.startsWith(str))
                            defPrefixStr = str;     //shorter string matches
                        else
                        {     //unable to find a longest common string match
                            defPrefixStr = null;      //no match; exit loop
                            break;
                        }
                    }
                }
                int defPrefixStrLen = (defPrefixStr != null ?
                                            (defPrefixStr.length()) : 0);
                if(layerPrefixStr == null)
                    layerPrefixStr = "";
                Iterator iterObj = defsPropObj.entrySet().iterator();
                while(iterObj.hasNext())
                {  //for each element key/value pair in file
                    Map.Entry entryObj;
                    if((obj=iterObj.next()) instanceof Map.Entry &&
                            (obj=(entryObj=(Map.Entry)obj).getKey()) instanceof String)
                    {  //got key string for Properties object
                        // With a shared prefix, "roads.lineColor" under layer prefix "myRoads"
                        // becomes "myRoads.lineColor". A key only as long as the prefix falls to
                        // the branch below.
                        if(defPrefixStr != null && (keyStr=((String)obj).trim()).
                                        length() > defPrefixStrLen)
                        {           //system prefix
                                             //substitute proper prefix for key:
                            keyStr = layerPrefixStr +
                                                keyStr.substring(defPrefixStrLen);
                        }
                        else
                        {        //no common prefix; layer prefix is prepended to key:
                            // Without a shared prefix, "lineColor" becomes "myRoads.lineColor". A
                            // key already containing '.' is prefixed directly, e.g. "a.b" becomes
                            // "myRoadsa.b".
                            keyStr = layerPrefixStr + ((keyStr=((String)obj).trim()).
                                                        indexOf('.') >= 0 ? keyStr :
                                                        ('.'+keyStr));
                        }
                                             //if value exists then store pair:
                        if((obj=entryObj.getValue()) instanceof String)
                            layerPropsObj.setProperty(keyStr,(String)obj);
                    }
                }
            }
        }
        catch(Exception ex)
        {      //error occurred; ignore exception
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
    }


    public static class LayerInformation
    {
        protected String fileExtension = null;
        protected final String className;
        protected final String layerDescription;
        protected final String layerPrefix;
        protected final Properties layerProps;

        public LayerInformation(String className,
                String layerDescription,
                String layerPrefix,
                Properties props)
        {
            this.className = className;
            this.layerDescription = layerDescription;
            this.layerPrefix = layerPrefix;
            layerProps = new Properties();
            for (Enumeration e = props.propertyNames();
                e.hasMoreElements();)
            {
                String element = e.nextElement().toString();
                // Every property whose name starts with the prefix string is copied, with the
                // prefix cut off. "shape.class" under "shape" is stored as ".class".
                if (element.startsWith(layerPrefix))
                {
                    String value = props.getProperty(element);
                    //remove prefix from line entries
                    layerProps.setProperty(
                            element.substring(layerPrefix.length()),
                            value);
                    // The extension comes from the first FILENAME_SELECT value met in property
                    // order. Types without one keep a null extension and are treated as needing no
                    // file.
                    if (fileExtension == null &&
                        !(value.indexOf(FILENAME_SELECT_VALUE) < 0))
                    {
                        String ext = getFileExt(value);
                        if (ext != null)
                            fileExtension = ext;
                    }
                }
            }
        }

        public LayerInformation(String className,
                String layerDescription,
                String layerPrefix,
                String fileExtension,
                Properties layerProps)
        {
            this.className = className;
            this.layerDescription = layerDescription;
            this.layerPrefix = layerPrefix;
            this.fileExtension = fileExtension;
            // A null Properties argument is replaced by an empty one, so layerProps is never null.
            this.layerProps = layerProps!=null?layerProps:new Properties();
        }

        public LayerInformation(String className,
                String layerDescription,
                String layerPrefix,
                String fileExtension)
        {
            this(className,layerDescription,layerPrefix,
                 fileExtension,null);
        }
    }

}
