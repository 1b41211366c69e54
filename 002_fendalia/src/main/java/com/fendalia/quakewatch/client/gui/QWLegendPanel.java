package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.ClientColorConfig;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.gui.GuiUtilFns;
import com.fendalia.util.gui.SymbolJLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Class QWLegendPanel displays a legend table of the magnitude and
 * age symbols used on the map.
 */
public class QWLegendPanel extends JPanel
{
   private static final char GREATER_THAN_OR_EQUAL_TO =     '\u2265'; 
	private static final String[] columnNames = { "Magnitude", "Age" };
	
	//strings used for legend labels
   private static final String magBetweenTextStr =           "  "+
                                           GREATER_THAN_OR_EQUAL_TO+"  ",
      ageLabelSpacerStr = "           ",
      ageBetweenTextStr = GREATER_THAN_OR_EQUAL_TO+" ";
   private static final String magnitudeLabelPanelToolTipTextStart =
                                       "Size when event is ",
      ageLabelPanelToolTipTextStart = "Color when event is ";
    //symbol for blank label when no corresponding map symbol exists:
   private static final SymbolJLabel blankLabelObj =
                                new SymbolJLabel("",null,false);
		
	private static final int MAG_COL_INDEX = 0;
	private static final int AGE_COL_INDEX = 1;
	private static final int AGE_SYMBOL_XOFFS = -10;		// X offset for symbols in "age" column
	
	private final QWClient clientObj;
	private ClientColorConfig clientColorConfigObj;
   private QWEarthquakeLayer eqLayerObj;
	private int numEventAgeDayColors;
	private int maxNumberOfRows;
	private int numberOfDispMags;
	private SymbolJLabel[][] labelsArr;
	private JTable tableObj;
	private SymbolJLabel[] ageDayLabelArr;
	private SymbolJLabel ageHourLabelObj;		
   private final String lastHourLabelTextStr = "last hour",
        lastDayLabelTextStr = "last day",lastWeekLabelTextStr = "last week";
   private final String lastHourLabelTooltip =
                "Color when event is within the last hour";
   private final String lastDayLabelTooltip =
                "Color when event is within the last day";
   private final String lastWeekLabelTooltip =
                "Color when event is within the last week";
	private int numberOfDispRows;
	private boolean firstUpdateFlag = true;
	volatile boolean updatingColorsFlag = false;
	
/**
 * QWLegendPanel constructor
 * @param clientObj reference to client instance
 */
public QWLegendPanel(QWClient clientObj)
{
	this.clientObj = clientObj;
	// The assignments inside the condition fill clientColorConfigObj and eqLayerObj. If any piece
	// is missing, the panel stays empty: no table, layout or listeners are created.
	if(clientObj == null || clientObj.cfgObj == null ||
		  (clientColorConfigObj = clientObj.cfgObj.colorConfig) == null ||
	      (eqLayerObj = clientObj.getEarthquakeLayer()) == null)
	   return;               //if no data then exit constructor 
   LegendTableModel tableModel = new LegendTableModel(this);
   tableObj = new JTable(tableModel);
	numEventAgeDayColors = clientColorConfigObj.eventAgeColorProps.length;
		//normal number of rows to display in legend
	numberOfDispRows = numEventAgeDayColors;
		//maximum number of rows that could be displayed in legend:
	maxNumberOfRows = numEventAgeDayColors + 1;
		//maximum number of row that could be labeled with a magnitude label
	int maxMagnitudeVal;
	// Magnitude rows are capped at the row count. For example, with 8 age colors (9 rows), a max
	// symbol magnitude of 6 gives 6 rows and a max of 12 gives 9 rows.
	numberOfDispMags = (maxMagnitudeVal =
		clientObj.cfgObj.maxSymbolMagnitudeProp.intValue()) <= maxNumberOfRows ?
	   maxMagnitudeVal : maxNumberOfRows;
	labelsArr =
		new SymbolJLabel[maxNumberOfRows][columnNames.length];
		//create array of "age" component labels
	ageDayLabelArr = new SymbolJLabel[numEventAgeDayColors];
		//loop to initialize "magnitude" column of table (all cell labels):
	int i;                         //populate each label with "<digit>" string:
	// Row i shows the symbol for magnitude i, with text such as "  ≥  3".
	for(i=0; i<numberOfDispMags; ++i)
	{
		SymbolJLabel labelObj = new SymbolJLabel(
	      magBetweenTextStr+i,Color.black,true);    //create label
		labelObj.setOutlineColorObj(Color.black);    //set outline color
		labelObj.setSymbolObject(1);                 //set symbol
		labelObj.setBackground(null);                //set bckgnd=transparent
		labelObj.setForeground(null);                //set fgnd=transparent
		labelObj.setHorizontalAlignment(SymbolJLabel.CENTER);
		labelObj.setToolTipText(magnitudeLabelPanelToolTipTextStart+"magnitude "+i);
		labelsArr[i][MAG_COL_INDEX] = labelObj;      //store label
	}
	// All remaining rows share the single static blank label.
	while(i < maxNumberOfRows)        //if needed then add blank label(s)
     labelsArr[i++][MAG_COL_INDEX] = blankLabelObj;
	for(i = 0; i < numEventAgeDayColors; ++i) 		// for each day of age
	{
	   SymbolJLabel labelObj = new SymbolJLabel("",Color.black,true);  //create label
	   labelObj.setSymbolXOffset(AGE_SYMBOL_XOFFS);
		labelObj.setSpacerString(ageLabelSpacerStr);
		labelObj.setOutlineColorObj(Color.black);
		labelObj.setSymbolObject(1);
	   labelObj.setBackground(null);           //set bckgnd=transparent
	   labelObj.setForeground(null);           //set fgnd=transparent
	   ageDayLabelArr[i] = labelObj;           //store label
	}
	ageHourLabelObj = new SymbolJLabel(ageBetweenTextStr+"1 hour",
	                             Color.black,true);	//create "hours" label
	ageHourLabelObj.setOutlineColorObj(Color.black);
	ageHourLabelObj.setSymbolObject(1);
   ageHourLabelObj.setBackground(null);     //set bckgnd=transparent
   ageHourLabelObj.setForeground(null);     //set fgnd=transparent
   // The age column uses one mid-range symbol size, so only color varies between age rows.
   ageHourLabelObj.setSymbolSize(eqLayerObj.getSymbolSize(
                                          numEventAgeDayColors/2));
	ageHourLabelObj.setSymbolXOffset(AGE_SYMBOL_XOFFS);
	ageHourLabelObj.setSpacerString(ageLabelSpacerStr);
	ageHourLabelObj.setToolTipText(ageLabelPanelToolTipTextStart+"1 hour old");
	   //update colors and symbol sizes for component labels:
   doUpdateColors();
		//set GUI layout
	BorderLayout layout = new BorderLayout();
	setLayout(layout);
	JTableHeader th = tableObj.getTableHeader();	
		//make table cells unselectable
	tableObj.setRowSelectionAllowed(false);
	tableObj.setColumnSelectionAllowed(false);
		//make table not draw horizontal lines
	tableObj.setShowHorizontalLines(false);
		//make table columns unreorderable
	th.setReorderingAllowed(false);
	th.setFont(new Font("Dialog", Font.PLAIN, 12));
	// The renderer is registered for the class of the row-0 magnitude cell. Row 0 always holds a
	// magnitude label or the blank label.
	tableObj.setDefaultRenderer(tableModel.getColumnClass(
	           MAG_COL_INDEX),new LegendTableCellRenderer(this,tableModel));
	add(new JScrollPane(tableObj),BorderLayout.CENTER);
		//register to be notified when an update to the configuration occurs
   clientObj.cfgObj.pixelsPerMagnitudeProp.addDataChangedListener(
   new DataChangedListener()
	{
		public void dataChanged(Object obj)    //changed listener
		{
		  updateColors();
		}
	}
	);
   clientObj.cfgObj.maxSymbolMagnitudeProp.addDataChangedListener(
	new DataChangedListener()
	{
	  public void dataChanged(Object obj)    //changed listener
	  {
	     updateColors();
	  }
	}
	);
}                                      

/**
 * Sets whether this component can receive keyboard focus.
 * @param flg true to enable focus policy
 */
public void setRequestFocusEnabled(boolean flg)
{
   super.setRequestFocusEnabled(flg);
   tableObj.setRequestFocusEnabled(flg);
}

/**
 * Updates colors and symbol size
 */
public synchronized void updateColors()
{
   // Updates are coalesced. Change events that arrive while a worker thread is pending are
   // dropped, and the 100 ms sleep lets a burst of changes collapse into one doUpdateColors.
   if(updatingColorsFlag)           // if already updating then
      return;                       //   exit trigger method
   updatingColorsFlag = true;       // flag updates started
   new Thread("updateLegendColors")         // start new thread for updates
   {
      public void run()
      {
        try                              //catch exceptions to avoid a crash
        {
           try                           //sleep 100 ms to reduce # of calls
           {
              Thread.sleep(100);
           }
           catch(InterruptedException ex){}
           SwingUtilities.invokeAndWait(new Runnable()
           {
              public void run()
              {
                 doUpdateColors();       //update colors on the event thread
              }
           });
        }
        catch(Exception ex)              //catch any exception
        {                                //print exception info
           System.err.println("updateLegendColors exception:  " + ex);
           ex.printStackTrace();
        }
        // This is reached after a caught exception too, so one failed update does not block later
        // ones.
        updatingColorsFlag = false;      //flag updates are complete
      }
   }.start();                            //run new thread
}

/**
 * Updates colors and symbol size (performed after delay)
 */
final void doUpdateColors()
{
	Color backgroundColor = clientColorConfigObj.legendBackgroundColorProp.colorValue();
	Color foregroundColor = clientColorConfigObj.legendForegroundColorProp.colorValue();
	setBackground(backgroundColor);
	setForeground(foregroundColor);
		//set table and header colors
	tableObj.setBackground(backgroundColor);
	tableObj.setForeground(foregroundColor);
	JTableHeader th = tableObj.getTableHeader();
	th.setBackground(backgroundColor);
	th.setForeground(foregroundColor);
		//get color to use for "magnitudes" column:
	final Color magColor = 
	   clientColorConfigObj.eventAgeColorProps[1].colorValue();
	SymbolJLabel labelObj;
	int i;
	for(i = 0; i < numberOfDispMags; ++i)           //for each label in column
	{
		if((labelObj = labelsArr[i][MAG_COL_INDEX]) != null)
		{
		   labelObj.setColorObj(magColor);        //set label's fgnd color
		   labelObj.setSymbolSize(               //set symbol size
		               eqLayerObj.getSymbolSize(i));
		}
	}
	// Example: an age symbol size of 14 asks for a spacer about 14/2+23 = 30 pixels wide.
	int ageSymbolSize =                            //symb size for "age" column
	      eqLayerObj.getSymbolSize(numEventAgeDayColors/2);
		//add spaces to ageLabelSpacerStr to match symbol and text
		//in By_Age panel
	String spacerStr = GuiUtilFns.getSpacerStrForWidth(
		+ ageSymbolSize/2 + 23, 
		ageHourLabelObj);
    //set colors, symbol size, and border spacer string for "age" labels:
	for(i = 0; i < numEventAgeDayColors; ++i)      //for each label in column
	{
	   if((labelObj = ageDayLabelArr[i]) != null)
	   {
	      labelObj.setColorObj(                    //set label's fgnd color
	                   clientColorConfigObj.eventAgeColorProps[i].colorValue());
	      labelObj.setSpacerString(spacerStr);     //set space around border
		   labelObj.setSymbolSize(ageSymbolSize);
		   labelObj.setHorizontalAlignment(SymbolJLabel.LEFT);
	   }
	}
   final Color ageHourColorObj =
                clientColorConfigObj.eventAgeHourColorProp.colorValue();
   ageHourLabelObj.setColorObj(ageHourColorObj);
   ageHourLabelObj.setSpacerString(spacerStr);
   ageHourLabelObj.setSymbolSize(ageSymbolSize);
   ageHourLabelObj.setHorizontalAlignment(SymbolJLabel.LEFT);
		//display "last hour", "last day", etc labels if the age color
      //properties for days 1 through 6 are all the same
   boolean useDayWeekLabelsFlag;
   // The day/week layout is used only when age colors 1 through 6 are all equal. Indexes 0 to 6
   // are read.
   if(numEventAgeDayColors >= 7)           //if at least 7 age color props
   {
      useDayWeekLabelsFlag = true;         //flag will remain true if all
                                           //compared colors the same
      final Color cmpColorObj =
                clientColorConfigObj.eventAgeColorProps[1].colorValue();
      for(i = 2; i < 7; ++i)        //for each remaining age day to check
      {
         if(!cmpColorObj.equals(
           clientColorConfigObj.eventAgeColorProps[i].colorValue()))
         {
            useDayWeekLabelsFlag = false;    //set flag for day labels
            break;                           //break out of for-loop
         }
      }
   }
   else     //less than 7 age color properties
      useDayWeekLabelsFlag = false;         //do not display day/week labels
	int labelArrIdx = 0;
	
	if(useDayWeekLabelsFlag)
	{	   //"last hour", "last day", "last week" labels to be displayed
	   // Row order: blank, day-0 label as "last hour", hour label as "last day", day-6 label as
	   // "last week", then the day-7 label.
	   labelsArr[labelArrIdx++][AGE_COL_INDEX] = blankLabelObj;
		ageDayLabelArr[0].setLabelText(lastHourLabelTextStr);
		ageDayLabelArr[0].setToolTipText(lastHourLabelTooltip);
      labelsArr[labelArrIdx++][AGE_COL_INDEX] = ageDayLabelArr[0];
      ageHourLabelObj.setLabelText(lastDayLabelTextStr);
      ageHourLabelObj.setToolTipText(lastDayLabelTooltip);
      labelsArr[labelArrIdx++][AGE_COL_INDEX] = ageHourLabelObj;
      ageDayLabelArr[6].setLabelText(lastWeekLabelTextStr);
      ageDayLabelArr[6].setToolTipText(lastWeekLabelTooltip);
      labelsArr[labelArrIdx++][AGE_COL_INDEX] = ageDayLabelArr[6];
      if(numEventAgeDayColors >= 7)          //if at least 7 age color props then
		{
			ageDayLabelArr[7].setLabelText(
			   ageBetweenTextStr+7+" days");		//change label
			ageDayLabelArr[7].setToolTipText(
		         "Color when event is 7 or more days old");
		}
      labelsArr[labelArrIdx++][AGE_COL_INDEX] = ageDayLabelArr[7];
      // The remaining rows up to numEventAgeDayColors are filled with the blank label.
      while(labelArrIdx < numEventAgeDayColors)  //if needed then add blank
         labelsArr[labelArrIdx++][AGE_COL_INDEX] = blankLabelObj;
	}
	else
	{	//"last hour" and "last day" labels not to be displayed
      // Each day label gets a row. An hour row inserted after day 0 can bring labelArrIdx up to
      // maxNumberOfRows.
      for(i=0; i < numEventAgeDayColors; ++i)
      {
	      labelsArr[labelArrIdx++][AGE_COL_INDEX] = ageDayLabelArr[i];
	      if(i == 0)       //if first day then
	      {    //if hour ages non-transparent and different than next day's
               //color then display "last hour"
            if(ageHourColorObj.getAlpha() > 0 &&
               !ageHourColorObj.equals(clientColorConfigObj.
                                             eventAgeColorProps[0].colorValue()))
            {    //display "last hour"
               ageDayLabelArr[0].setLabelText(lastHourLabelTextStr);
               ageDayLabelArr[0].setToolTipText(lastHourLabelTooltip);
               labelsArr[labelArrIdx++][AGE_COL_INDEX] = ageHourLabelObj;
            }
            else  //non-transparent hour colors not set
            {    //display "last day"
               ageDayLabelArr[0].setLabelText(lastDayLabelTextStr);
               ageDayLabelArr[0].setToolTipText(lastDayLabelTooltip);
            }
	      }
	      else                       //not first day
	      {
		      // For example, i=1 gives "≥ 1 day" and i=3 gives "≥ 3 days". The last index gets an
		      // "or more days old" tooltip.
		      ageDayLabelArr[i].setLabelText(
		           ageBetweenTextStr+i+" day"+(i!=1 ? "s" : ""));
		      if(i == numEventAgeDayColors-1)
		         ageDayLabelArr[i].setToolTipText(
                    ageLabelPanelToolTipTextStart+i+" or more days old");
		      else
		         ageDayLabelArr[i].setToolTipText(    //set label
		             ageLabelPanelToolTipTextStart+i+" day"+(i!=1 ? "s" : "")+" old");
	      }
	   }
	}
	// Only on the first update, a filler blank is stored after the last used row and the table is
	// sized once for all maxNumberOfRows before the actual count is applied.
	if(firstUpdateFlag)                  //if first update performed
	{                                    //if filler label row needed
	   if(labelArrIdx < maxNumberOfRows)      //then add extra blank row
	   {
	      labelsArr[labelArrIdx][AGE_COL_INDEX] = blankLabelObj;
	      numberOfDispRows = maxNumberOfRows;
	      sizeTableToContents();
	   }
	   firstUpdateFlag = false;
	}
	// getRowCount returns this value, so labelsArr entries past it are not shown.
	numberOfDispRows = labelArrIdx;      //save actual table row count
	sizeTableToContents();
	repaint();
}                                      

/**
 * Sets the size of the table to be the size of the contents.
 */
private void sizeTableToContents()
{
	Dimension d = new Dimension();
	for (int i = 0; i < tableObj.getColumnCount(); i++)
	{
		TableColumn tableColumn =
            tableObj.getColumnModel().getColumn(i);
		// Columns are made non-resizable so the summed width stays valid.
		tableColumn.setResizable(false);
		d.width += tableColumn.getWidth();							
	}
		//make row height 1 pixel deeper than the tallest symbol
	int height = eqLayerObj.getSymbolSize(numberOfDispMags-1) +
		tableObj.getRowMargin() + 1;	
	for (int i = 0; i < tableObj.getRowCount(); i++)
	{
		tableObj.setRowHeight(i, height);
		d.height += tableObj.getRowHeight(i);
	}
	tableObj.setPreferredScrollableViewportSize(d);
}

/**
 * Legend table model
 */
static class LegendTableModel extends AbstractTableModel
{
	/**
	 * The model reads the panel's fields live, so changing numberOfDispRows or labelsArr changes
	 * what the table shows without firing table events.
	 */
	final private QWLegendPanel this$0;
	
	LegendTableModel(QWLegendPanel legendPanel)
	{
		this.this$0 = legendPanel;
	}
	
	public int getColumnCount() {
		return columnNames.length;
    }

    public int getRowCount()
	 {
		 return this$0.numberOfDispRows;
    }

    public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
    }
	 
    public Object getValueAt(int rowIndex, int columnIndex) {
			return this$0.labelsArr[rowIndex][columnIndex];
    }
	 
	public Class getColumnClass(int columnIndex)
	{
        return this$0.labelsArr[0][columnIndex].getClass();
	}
}

static class LegendTableCellRenderer
         extends DefaultTableCellRenderer
{
    private final LegendTableModel tableModel;
    final private QWLegendPanel this$0;

    /**
     * Creates an instance of LegendTableCellRenderer
     */
    public LegendTableCellRenderer(QWLegendPanel legendPanel, LegendTableModel tm)
	 {
		this.this$0 = legendPanel;
		tableModel = tm;
    }

    /**
     * Returns the table cell renderer component
     * @param row Row number.
     * @param column Column number.
     */
    public Component getTableCellRendererComponent(JTable table,
                  Object value, boolean isSelected, boolean hasFocus,
                  int row, int column)
	 {
		 // The stored label is returned directly; the value and the selection and focus flags are
		 // ignored. The shared blank label may be returned for several cells.
		 Component component = this$0.labelsArr[row][column];
		 return component;
    }
}

}                                        // end class QWLegendPanel
