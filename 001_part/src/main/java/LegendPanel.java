import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.QuadCurve2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

/** Creates a panel containing the event legends.
  * <p>
  * The <code>LegendPanel</code> class prepares a panel containing 
  * component panels explaining event history symbols, ground shaking
  * intensity levels, and current event symbols used in the map display.<br>
  */
public class LegendPanel
{
	/**
	 * Color(int) reads the value as packed RGB and ignores the top byte, so this colour is opaque.
	 */
	final Color backgroundColor = new Color(-5197648); 
	final Color foregroundColor = new Color(-10461088); 
	final char GREATER_EQUAL_CHAR = '\u2265'; 

	static LegendPanel singleton = new LegendPanel();

	protected JPanel jContentPane = null;
	
	/** Returns the panel that holds all the legend panels.
	  * @return panel holding legend panels.
	  */
	protected JPanel getJContentPanel() {
		// A new panel is created on every call, replacing the previous one.
		jContentPane = new JPanel();
		jContentPane.setLayout(new MigLayout("center","[grow,center]","[grow,center]"));
		return jContentPane;
	}

	static boolean force_exit = false;
	protected JButton jButton = null;
	protected JFrame parent_frame = null;

	/** Returns the OK button.
	  * @param frame pointer to this instantiation of the Legend window 
	  * frame to be automatically closed when OK is clicked.
	  * @return OK button
	  */
	protected JButton getOKButton( JFrame frame ) {
		// The button is built once and reused by every showLegend call, so parent_frame is updated
		// on each call. The listener then always hides the newest frame. Adding the reused button
		// to a new content pane removes it from the previous one.
		parent_frame = frame;

		if ( jButton == null ) {
			jButton = new JButton();
			jButton.setText("OK");
			jButton.addActionListener(new ActionListener() { 

				/** Sets up OK button to close the Legend window.
				  * @param e action event associated with selection
				  */
				public void actionPerformed( ActionEvent e ) {
					parent_frame.setVisible( false );
					// force_exit is set only by main.
					if ( force_exit ) System.exit(0);
				}

			});
		}
		return jButton;
	}

	/** Create a transparent ImageIcon clone centered on a newly sized background area.
	  * @param icon ImageIcon image that will be centered and drawn on the new background.
	  * @param width pixel width for the new background area.
	  * @param height pixel height for the new background area.
	  * @return resulting ImageIcon image
	  */
	public static final ImageIcon cloneImageCentered( ImageIcon icon, int width, int height ) {
		// A new TYPE_INT_ARGB image starts fully transparent, so the area around the icon stays
		// see-through.
		BufferedImage bi = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g2 = (Graphics2D) bi.getGraphics();
		// The offset is half the leftover space, rounded down by integer division. For a 35 pixel
		// area and a 30 pixel icon it is 2. An icon larger than the area gets a negative offset
		// and is clipped.
		g2.drawImage(icon.getImage(), (width - icon.getIconWidth())/2, (height - icon.getIconHeight())/2, null); 
		g2.dispose();
		return new ImageIcon( bi );
	}

	/** Inner class that defines a left-aligned label with optional image.
	  */
	public class UDLabel extends JLabel {

		/** Constructor to create a String-only label.
		  * @param text text for the label.
		  */
		public UDLabel( String text ) {
			super(text);
		}

		/** Constructor to create a String and image label.
		  * @param text text for the label.
		  * @param image image for the label.
		  */
		public UDLabel( String text, ImageIcon image ) {
			super(text,image,JLabel.LEFT);
		}

		/** Constructor to create a String and image label with defined spacing
		  * between the image and text.
		  * @param text text for the label.
		  * @param image image for the label.
		  * @param gap size in pixels of gap between image and text.
		  */
		public UDLabel( String text, ImageIcon image, int gap ) {
			super(text,image,JLabel.LEFT);
			setIconTextGap( gap );
		}
	}

	/** Creates the Legend panel for the specified data.
	  * @param title Title to place on the Legend panel.
	  * @param dataModel the AbstractTableModel defining the data to be displayed.
	  * @param cellRenderer the DefaultTableCellRenderer formatting the displayed data.
	  */
	public JPanel createLegendPanel( String title, AbstractTableModel dataModel, DefaultTableCellRenderer cellRenderer ) {
		JPanel jTablePanel = new JPanel();
		jTablePanel.setLayout( new MigLayout("center","[grow,center]","[grow,center][center]"));

		// create the table
		JTable jTable = new JTable(dataModel);
        jTable.setBackground( backgroundColor );
        jTable.setForeground( foregroundColor );
        jTable.setRowSelectionAllowed( false );
        jTable.setColumnSelectionAllowed( false );
        jTable.setShowHorizontalLines( false );
        // One renderer is registered for the class of column 0. This covers every column only
        // because all cells are UDLabel, so getColumnClass returns the same class for each column.
        jTable.setDefaultRenderer( dataModel.getColumnClass(0), cellRenderer );


        JTableHeader jTableHeader = jTable.getTableHeader();
        jTableHeader.setBackground( backgroundColor );
        jTableHeader.setForeground( foregroundColor );
        jTableHeader.setFont( new Font("Dialog",Font.PLAIN,12) );
        jTableHeader.setReorderingAllowed( false );

        // set the minimum panel size
        Dimension dim = new Dimension();

        // get the HDPI multiplier
        float multiplier = EEWProperties.getHdpiFontSizeMultiplier();
        // A zero or negative multiplier falls back to 1 so the sizes below stay positive.
        if ( multiplier <= 0 ) multiplier = 1.f;

        // For example, a multiplier of 1.5 gives a width of 375.
        dim.width = (int) (250 * multiplier);

        // prevent the columns from being resized
        for ( int i = 0; i < jTable.getColumnCount(); i++ )
            jTable.getColumnModel().getColumn(i).setResizable( false );
        // Row heights scale with the multiplier. The viewport height is the sum of all rows, for
        // example 9 rows at 32 pixels give 288, so the whole table shows without scrolling.
        int rowHeight = (int) (32 * multiplier);
        for ( int i = 0; i < jTable.getRowCount(); i++ ) {
        	jTable.setRowHeight( i, rowHeight );
        	dim.height = dim.height + jTable.getRowHeight(i);
        }
       jTable.setPreferredScrollableViewportSize( dim );
        jTable.setFillsViewportHeight(true);

        JScrollPane jTableScrollPane = new JScrollPane( jTable );
        jTableScrollPane.setBorder( BorderFactory.createTitledBorder( title ) );
        jTableScrollPane.setBackground( backgroundColor );
        jTableScrollPane.setForeground( foregroundColor );

		jTablePanel.add( jTableScrollPane, "grow" );
		return jTablePanel;
	}

	/** Creates the Event History legend which shows past event symbols
	  * by magnitude and by age.
	  * @return the Event History legend panel.
	  */
	public JPanel getEventHistoryLegend() {
		String title = "Event History";
		UDLabel[][] data = new UDLabel[9][2];
		// Every icon in the table is centered on a square this wide, so the symbols line up
		// regardless of their own size.
		int pixel = EEWSymbol.createPastEventImage( 9.0f, TimeUnit.DAYS.toSeconds(7) ).getIconWidth();
		for ( int magnitude = 0; magnitude < 9; magnitude++ ) {
			data[magnitude][0] = new UDLabel( "\u2265 "+(magnitude+1), cloneImageCentered(EEWSymbol.createPastEventImage( magnitude+1, TimeUnit.DAYS.toSeconds(7) ),pixel,pixel) );
			// Column 1 is filled with empty labels first, because only four rows get an age entry.
			// The renderer returns cells as they are, so every cell must be non-null.
			data[magnitude][1] = new UDLabel( "" );
		}
		int row = -1;
		// Magnitude stays fixed at 5 so that only age changes between these symbols; ++row fills
		// rows 0 to 3.
		data[++row][1] = new UDLabel( "last hour", cloneImageCentered(EEWSymbol.createPastEventImage( 5, TimeUnit.HOURS.toSeconds(1) ),pixel,pixel) );
		data[++row][1] = new UDLabel( "last day", cloneImageCentered(EEWSymbol.createPastEventImage( 5, TimeUnit.HOURS.toSeconds(24) ),pixel,pixel) );
		data[++row][1] = new UDLabel( "last week", cloneImageCentered(EEWSymbol.createPastEventImage( 5, TimeUnit.HOURS.toSeconds(7*24) ),pixel,pixel) );
		// Eight days is used so the age falls past the one-week symbol.
		data[++row][1] = new UDLabel( "\u2265 7 days", cloneImageCentered(EEWSymbol.createPastEventImage( 5, TimeUnit.DAYS.toSeconds(8) ),pixel,pixel) );

		/** Inner class that defines the table data.
		  */
		class EventHistoryData extends AbstractTableModel {
			private String columnNames[] = { "Magnitude", "Age" };

			/** Gets the number of columns in the table.
			  * @return number of columns in the table.
			  */
			public int getColumnCount() { return columnNames.length; }
			/** Gets the number of rows in the table.
			  * @return number of rows in the table.
			  */
			public int getRowCount() { return data.length; }
			/** Gets the column name for the requested column.
			  * @return the column name.
			  */
			public String getColumnName(int col) { return columnNames[col].toString(); }
			/** Gets the data for the requested row and column.
			  * @param rowIndex the requested row.
			  * @param columnIndex the requested column.
			  * @return the data at the requested row and column.
			  */
			public Object getValueAt(int rowIndex, int columnIndex) { return data[rowIndex][columnIndex]; }
			/** Gets the class of the object in the requested column.
			  * @return the class of the object in the requested column.
			  */
			public Class getColumnClass( int col) { return data[0][col].getClass(); }
		}
		EventHistoryData dataModel = new EventHistoryData();

		/** Inner class that defines the table cell renderer.
		  */
		class TableCellRenderer extends DefaultTableCellRenderer {
			private final EventHistoryData dataModel;
			public TableCellRenderer( EventHistoryData model ) {
				dataModel = model;
			}
			/** Overrides the DefaultTableCellRenderer class to return the data object.
			  * @param table the JTable pointer for the table.
			  * @param value the object requested from the table.
			  * @param isSelected indicates whether the cell is selected; irrelevant for this program.
			  * @param hasFocus indicates whether the cell has the keyboard focus; irrelevant for this program.
			  * @param row the row of the requested cell.
			  * @param column the column of the requested cell.
			  * @return the component of the requested cell.
			  */
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
            															 		   int row, int column) {
				// The stored label itself is the rendered component, so value, selection and focus
				// have no effect on what is drawn.
				return data[row][column];
			}
		}

		return createLegendPanel( title, dataModel, new TableCellRenderer(dataModel) );
	}

	/** Creates the intensity icon for the requested intensity level.
	  * @param intensityLevel requested intensity as an integer.
	  * @return ImageIcon for the requested intensity level.
	  */
	public ImageIcon createShakingImage( int intensityLevel ) {
		int SIZE=30;
		Color color = EEWSymbol.getColorForIntensity(intensityLevel);
		return EEWSymbol.createPolygonImage( 4, SIZE, 45, 45, color, color );
	}

	/** Creates the ImageIcon for the "fault rupture" entry.
	  * @return ImageIcon for the "fault rupture" entry.
	  */
	public ImageIcon createRuptureImage() {
		int SIZE=30;

		BufferedImage bi = new BufferedImage( SIZE, SIZE, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g2 = (Graphics2D)bi.getGraphics();

		g2.setRenderingHints(EEWSymbol.ImageRenderingHints);
		g2.setColor(new Color(0,0,0,0));
		g2.fillRect(0, 0, SIZE,SIZE);
		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(5.0f));

		QuadCurve2D arc2 = new QuadCurve2D.Float();
		// The two curves meet at (15,18) and form one line from (5,5) to (25,25). This keeps the 5
		// pixel stroke inside the 30 pixel image.
		g2.draw(new QuadCurve2D.Float(5f,5f,7f,14f,15f,18f));
		g2.draw(new QuadCurve2D.Float(15f,18f,22f,21f,25f,25f));
		g2.dispose();
		return new ImageIcon(bi);
	}
	
	/** Creates the Ground Shaking panel for the specified data.
	  * @return the Ground Shaking panel.
	  */
	public JPanel getGroundShakingLegend() {
		String title = "Ground Shaking";
		UDLabel[][] data = new UDLabel[9][2];
		int pixel = createShakingImage( 10 ).getIconWidth();
		for ( int intensity=0, mmi_level = 1; intensity < 9; intensity++, mmi_level++ ) {
			String tmpText = RomanConversion.IntegerToRoman(mmi_level);
			if ( mmi_level == 2 ) tmpText = tmpText + " - " + RomanConversion.IntegerToRoman(++mmi_level);
			data[intensity][0] = new UDLabel( tmpText, cloneImageCentered(createShakingImage(mmi_level),pixel,pixel) );
			// Level 1 gets its own text; every other level takes its text from SeismicUtils.
			data[intensity][1] = new UDLabel( "  "+((mmi_level==1)?"Not felt":SeismicUtils.getIntensityText(mmi_level)) );
		}

		/** Inner class that defines the table data.
		  */
		class GroundShakingData extends AbstractTableModel {
			private String columnNames[] = { "MMI Level", "Shaking Intensity" };

			/** Gets the number of columns in the table.
			  * @return number of columns in the table.
			  */
			public int getColumnCount() { return columnNames.length; }
			/** Gets the number of rows in the table.
			  * @return number of rows in the table.
			  */
			public int getRowCount() { return data.length; }
			/** Gets the column name for the requested column.
			  * @return the column name.
			  */
			public String getColumnName(int col) { return columnNames[col].toString(); }
			/** Gets the data for the requested row and column.
			  * @param rowIndex the requested row.
			  * @param columnIndex the requested column.
			  * @return the data at the requested row and column.
			  */
			public Object getValueAt(int rowIndex, int columnIndex) { return data[rowIndex][columnIndex]; }
			/** Gets the class of the object in the requested column.
			  * @return the class of the object in the requested column.
			  */
			public Class getColumnClass( int col) { return data[0][col].getClass(); }
		}
		GroundShakingData dataModel = new GroundShakingData();

		/** Inner class that defines the table cell renderer.
		  */
		class TableCellRenderer extends DefaultTableCellRenderer {
			private final GroundShakingData dataModel;
			public TableCellRenderer( GroundShakingData model ) {
				dataModel = model;
			}
			/** Overrides the DefaultTableCellRenderer class to return the data object.
			  * @param table the JTable pointer for the table.
			  * @param value the object requested from the table.
			  * @param isSelected indicates whether the cell is selected; irrelevant for this program.
			  * @param hasFocus indicates whether the cell has the keyboard focus; irrelevant for this program.
			  * @param row the row of the requested cell.
			  * @param column the column of the requested cell.
			  * @return the component of the requested cell.
			  */
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
             														  int row, int column) {
				return data[row][column];
			}
		}

		return createLegendPanel( title, dataModel, new TableCellRenderer(dataModel) );
	}

	/** Creates the Event Symbols panel for the specified data.
	  * @return the Event Symbols panel.
	  */
	public JPanel getEventSymbolsLegend() {
		String title = "Current Event";
		// Nine rows means three fixed symbols plus one row per ValueType and DataType pair. The
		// enums must give exactly six pairs: more overflows the array, and fewer leaves null rows
		// that the renderer would hand to the table.
		UDLabel[][] data = new UDLabel[9][1];
		int row = -1;
		data[++row][0] = new UDLabel( "Epicenter", cloneImageCentered(EEWSymbol.createEpicenterImage(),35,35) );
		data[++row][0] = new UDLabel( "Rupture", cloneImageCentered(createRuptureImage(),35,35) );
		data[++row][0] = new UDLabel( "Station", cloneImageCentered(EEWSymbol.createStationMarkerImage(),35,35) );
		for ( StationPGV.ValueType v : StationPGV.ValueType.values() ) {
			for ( StationPGV.DataType d : StationPGV.DataType.values() ) {
				StationPGV stationPGV = new StationPGV( "dummy", v, d, 0.0f, 0.0f, 0.0f );
				// Both name arrays are indexed by ordinal, so their order must match the
				// declaration order of the enums.
				String symbolText = StationPGV.ValueTypeName[v.ordinal()]+" "+StationPGV.DataTypeName[d.ordinal()];
				data[++row][0] = new UDLabel( symbolText, cloneImageCentered(EEWSymbol.createGroundMotionImage( stationPGV ),35,35) );
			}
		}

		/** Inner class that defines the table data.
		  */
		class MapSymbols extends AbstractTableModel {
			private String columnNames[] = { "Other Symbols" };
			/** Gets the number of columns in the table.
			  * @return number of columns in the table.
			  */
			public int getColumnCount() { return columnNames.length; }
			/** Gets the number of rows in the table.
			  * @return number of rows in the table.
			  */
			public int getRowCount() { return data.length; }
			/** Gets the column name for the requested column.
			  * @return the column name.
			  */
			public String getColumnName(int col) { return columnNames[col].toString(); }
			/** Gets the data for the requested row and column.
			  * @param rowIndex the requested row.
			  * @param columnIndex the requested column.
			  * @return the data at the requested row and column.
			  */
			public Object getValueAt(int rowIndex, int columnIndex) { return data[rowIndex][columnIndex]; }
			/** Gets the class of the object in the requested column.
			  * @return the class of the object in the requested column.
			  */
			public Class getColumnClass( int col) { return data[0][col].getClass(); }
		}
		MapSymbols dataModel = new MapSymbols();

		/** Inner class that defines the table cell renderer.
		  */
		class TableCellRenderer extends DefaultTableCellRenderer {
			private final MapSymbols dataModel;
			public TableCellRenderer( MapSymbols model ) {
				dataModel = model;
			}
			/** Overrides the DefaultTableCellRenderer class to return the data object.
			  * @param table the JTable pointer for the table.
			  * @param value the object requested from the table.
			  * @param isSelected indicates whether the cell is selected; irrelevant for this program.
			  * @param hasFocus indicates whether the cell has the keyboard focus; irrelevant for this program.
			  * @param row the row of the requested cell.
			  * @param column the column of the requested cell.
			  * @return the component of the requested cell.
			  */
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
             														  int row, int column) {
				return data[row][column];
			}
		}

		return createLegendPanel( title, dataModel, new TableCellRenderer(dataModel) );
	}

	/**
	 * The <code>legendFrame</code> is the main show/hide window.
	 */
	private static JFrame legendFrame = null;

	/**
	 * Opens the Legend display window.
	 */
	public static void showLegend( JFrame frame, String caption ) {
		// hide any previous window
		if ( legendFrame != null ) legendFrame.setVisible( false );
		// Each call builds a new frame with new legend panels; only the OK button is carried over
		// through the singleton.
		legendFrame = new JFrame();

		legendFrame.setTitle( "Legend - " + caption );
		legendFrame.setContentPane( singleton.getJContentPanel() );
		legendFrame.getContentPane().add( singleton.getEventHistoryLegend(), "grow" );
		legendFrame.getContentPane().add( singleton.getGroundShakingLegend(), "grow" );
		// The wrap ends the first row after the three legends, so the OK button sits alone on the
		// second row.
		legendFrame.getContentPane().add( singleton.getEventSymbolsLegend(), "grow,wrap" );
		legendFrame.getContentPane().add( singleton.getOKButton(legendFrame), "span,center,wrap" );

		// Packing uses the preferred viewport sizes computed in createLegendPanel.
		legendFrame.pack();

		legendFrame.setLocationRelativeTo( frame );
		legendFrame.setVisible(true);
	}

	/** The unit test to verify the LegendPanel class.  This method displays the Legend.<br>
	  *
	  * @param argv command line arguments -->
	  *             no arguments expected; any arguments are ignored.
	  */
	public static void main( String argv[] )
	{
		System.out.println("Starting unit test for LegendPanel...");

		// With force_exit set, OK ends the JVM instead of only hiding the window.
		force_exit = true;

		// start our EDT runnable to create and display the GUI elements
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				// create a map handler with a map bean and layer handler
				MapHandler mapHandler = new MapHandler();
				mapHandler.add( new BufferedMapBean() );
				mapHandler.add( new LayerHandler() );

				// display the legend window
				LegendPanel.showLegend( new JFrame(), "Unit Test" );

				// This runs after showLegend, so legendFrame already refers to the new frame.
				legendFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		    } );
		
		// invokeLater returns at once, so this prints before the window appears. The event thread
		// keeps the program running.
		System.out.println("Ending unit test for LegendPanel.");
	}
}
