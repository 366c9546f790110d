/*
 * Renders a cell by setting this one progress bar to the cell's Integer value and returning it, so
 * the same component paints every cell it is used for.
 */
package talrabex;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Draws a table cell's progress value as a progress bar. */
public class ProgressRenderer extends JProgressBar implements TableCellRenderer {

    public ProgressRenderer(int min, int max) {
        super(min, max);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setValue((Integer) value);
        return this;
    }
}
