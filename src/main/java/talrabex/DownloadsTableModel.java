/*
 * Keeps the downloads in row order and observes each one, so a change in any download fires an
 * update for its current row. Rows are added and cleared through this model, which attaches and
 * detaches itself as observer.
 */
package talrabex;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JProgressBar;
import javax.swing.table.AbstractTableModel;

/** The table of downloads; every change of a download repaints its row. */
public class DownloadsTableModel extends AbstractTableModel implements Observer {

    private static final String[] COLUMN_NAMES = {"URL", "Size", "Progress", "Status"};

    private List<DownloadPack> downloads = new ArrayList<DownloadPack>();

    public void addDownload(DownloadPack download) {
        downloads.add(download);
        download.addObserver(this);
        fireTableRowsInserted(downloads.size() - 1, downloads.size() - 1);
    }

    public DownloadPack getDownload(int row) {
        return downloads.get(row);
    }

    public void clearDownload(int row) {
        // Detaches first so a cleared download stops reporting here, then removes it, which shifts
        // later rows up by one.
        downloads.get(row).deleteObserver(this);
        downloads.remove(row);
        fireTableRowsDeleted(row, row);
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The progress column reports JProgressBar as its class, so a JTable uses the renderer
        // registered for that class in this column.
        return column == 2 ? JProgressBar.class : Object.class;
    }

    @Override
    public int getRowCount() {
        return downloads.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        DownloadPack download = downloads.get(row);
        switch (column) {
            case 0:
                return download.getUrl();
            case 1:
                // Size stays -1 until the download's reply headers are read, and that case is
                // shown as a blank cell.
                return download.getSize() == -1 ? "" : download.getSize();
            case 2:
                return download.getProgress();
            default:
                return download.getStatus();
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // A download that was just cleared may still report once; row -1 would reset the table.
        int row = downloads.indexOf(observable);
        if (row != -1) {
            fireTableRowsUpdated(row, row);
        }
    }
}
