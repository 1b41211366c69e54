package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.gui.JTreeTable;

import java.awt.FontMetrics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Class EventTreeTable defines a tree-table for displaying event data.
 * Column sizes are adjusted to the width of the control.
 */
public class EventTreeTable extends JTreeTable
{

  /**
   * Creates the table.
   * @param eventMsgRecord the event data to display.
   */
  public EventTreeTable(QWEventMsgRecord eventMsgRecord)
  {
    super(new EventTreeTableModel(eventMsgRecord));

    // turn off automatic resizing; the column widths are set below
    setAutoResizeMode(AUTO_RESIZE_OFF);

    // Any exception here is swallowed and the default column sizes are kept. The code assumes the
    // model has at least two columns.
    try {
      // get the table columns
      final TableColumnModel cm = getColumnModel();
      final TableColumn nameColumn = cm.getColumn(0);
      final TableColumn valueColumn = cm.getColumn(1);

      // get the table model and font metrics
      final EventTreeTableModel ttm = (EventTreeTableModel)getTreeTableModel();
      final FontMetrics fm = getFontMetrics(getFont());

      // get the number of pixels in the table viewport
      int vpWidth = getPreferredScrollableViewportSize().width;

      // compute the column widths, giving at least half the control to the
      // name column and the remainder to the value
      int nameWidth = nameColumn.getPreferredWidth() + fm.stringWidth(ttm.getLongestName());
      // For example, with a 400-pixel viewport the name column gets at least 200 pixels. The value
      // column gets the width of the longest value plus 20 pixels of padding, and is widened to
      // fill any remaining space, so a 150-pixel value column grows to 200.
      if (nameWidth < vpWidth / 2) {
        nameWidth = vpWidth / 2;
      }
      int valueWidth = fm.stringWidth(ttm.getLongestValue()) + 20;
      int totalWidth = nameWidth + valueWidth;
      if (totalWidth < vpWidth) {
        valueWidth += vpWidth - totalWidth;
      }

      // set the widths
      nameColumn.setPreferredWidth(nameWidth);
      valueColumn.setPreferredWidth(valueWidth);

      // the following adds a blank "label" in front of the label in the tree
      // column heading to center it
      final JTableHeader th = getTableHeader();
      final TableCellRenderer hr = th.getDefaultRenderer();
      if (hr instanceof JLabel) {
        final JLabel label = (JLabel)hr;
        final int gap = (nameColumn.getPreferredWidth() - fm.stringWidth(ttm.getColumnName(0))) / 2;
        // The one-byte icon exists only so that setIconTextGap() can push the header text right.
        // Half the unused name-column width as the gap roughly centers the column name.
        final ImageIcon icon = new ImageIcon(new byte[] {0});
        label.setIcon(icon);
        label.setIconTextGap(gap);
        label.setHorizontalAlignment(SwingConstants.LEADING);
        label.setHorizontalTextPosition(SwingConstants.TRAILING);
      }
    } catch (Exception e) {
      // ignore errors; the default column sizes are kept
    }
  }
}
