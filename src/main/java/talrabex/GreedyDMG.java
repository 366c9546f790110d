/*
 * Shows a Swing window whose table lists downloads from a DownloadsTableModel, with buttons to
 * add, start, pause, cancel and clear a download and to open a merger window. Selecting a row
 * makes that row's download the selected one and registers the frame as its Observer. Each status
 * change it reports then goes through update into updateButtons, which enables only the buttons
 * that fit that status. The clearing flag lets actionClear remove a row without the resulting
 * selection event picking a new download.
 */
package talrabex;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements Observer so the selected download can push its status changes into update.
 */
public class GreedyDMG extends JFrame implements Observer {

    private DownloadsTableModel tableModel;
    /**
     * Null whenever no row is selected; otherwise it is the only download this frame is registered
     * with as an observer.
     */
    private DownloadPack selectedDownload;
    /**
     * True only while actionClear removes a row, so a selection event raised by that removal does
     * not look up or observe a download.
     */
    private boolean clearing;
    private DLForm dlForm;
    private Merger merger;
    private JButton btnAdd;
    private JButton btnCancel;
    private JButton btnClear;
    private JButton btnMerger;
    private JButton btnPause;
    private JButton btnStart;
    private JScrollPane scrollDownloads;
    private JTable tableDownloads;

    public GreedyDMG() {
        initComponents();

        // The model is built after initComponents because the table it is set on must already
        // exist.
        tableModel = new DownloadsTableModel();
        tableDownloads.setModel(tableModel);
        tableDownloads.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                tableSelectionChanged();
            }
        });
        
        // Cells whose column class is JProgressBar are drawn by this renderer, with a range of 0
        // to 100 and the value printed as text.
        ProgressRenderer renderer = new ProgressRenderer(0, 100);
        renderer.setStringPainted(true);
        tableDownloads.setDefaultRenderer(JProgressBar.class, renderer);
        
        // The add form receives the shared table model and this frame.
        dlForm = new DLForm(tableModel, this);
        
        merger = new Merger();
        // Nothing is selected yet, so Start, Pause, Cancel and Clear all start disabled; Add and
        // Merger are never touched by updateButtons.
        updateButtons();
    }
    
    private void tableSelectionChanged() {
        // Unregistering from the previous download first keeps the frame observing at most one
        // download at a time.
        if (selectedDownload != null)
            selectedDownload.deleteObserver(this);
        
        // With no row selected, no download is selected either, so updateButtons disables them all.
        if (tableDownloads.getSelectedRow()== -1) {
            selectedDownload = null;
            updateButtons();
            return;
        }
        
        // While clearing, selectedDownload keeps the old, already unobserved value until
        // actionClear sets it to null.
        if (!clearing) {
            selectedDownload =
            tableModel.getDownload(tableDownloads.getSelectedRow());
            selectedDownload.addObserver(this);
            updateButtons();
        }
    }
    
    private void actionAdd() {
        dlForm.init();
        dlForm.setVisible(true);
    }
    
    /**
     * Runs only from the Pause button, which updateButtons enables only when a download is
     * selected, so selectedDownload is not null here; the same holds for actionResume and
     * actionCancel.
     */
    private void actionPause() {
        selectedDownload.pause();
        updateButtons();
    }
    
    /**
     * The Start button resumes through start(); it is enabled for PAUSED and ERROR downloads.
     */
    private void actionResume() {
        selectedDownload.start();
        updateButtons();
    }
    
    private void actionCancel() {
        selectedDownload.cancel();
        updateButtons();
    }
    
    /**
     * The flag is set before the row is removed and reset after, then the selection is dropped so
     * every status button is disabled again.
     */
    private void actionClear() {
        clearing = true;
        tableModel.clearDownload(tableDownloads.getSelectedRow());
        clearing = false;
        selectedDownload = null;
        updateButtons();
    }
    
    /**
     * Maps the selected download's status to button states; for example, PAUSED enables Start and
     * Cancel and disables Pause and Clear, while DOWNLOADING enables Pause and Cancel.
     */
    private void updateButtons() {
        if (selectedDownload != null) {
            switch (selectedDownload.getStatus()) {
                case DOWNLOADING:
                    btnPause.setEnabled(true);
                    btnStart.setEnabled(false);
                    btnCancel.setEnabled(true);
                    btnClear.setEnabled(false);
                    break;
                case PAUSED:
                    btnPause.setEnabled(false);
                    btnStart.setEnabled(true);
                    btnCancel.setEnabled(true);
                    btnClear.setEnabled(false);
                    break;
                // A failed download can be restarted or cleared, but there is nothing running to
                // cancel.
                case ERROR:
                    btnPause.setEnabled(false);
                    btnStart.setEnabled(true);
                    btnCancel.setEnabled(false);
                    btnClear.setEnabled(true);
                    break;
                // Any other status leaves only Clear enabled.
                default:
                    btnPause.setEnabled(false);
                    btnStart.setEnabled(false);
                    btnCancel.setEnabled(false);
                    btnClear.setEnabled(true);
                    break;
            }
        } else {
            btnPause.setEnabled(false);
            btnStart.setEnabled(false);
            btnCancel.setEnabled(false);
            btnClear.setEnabled(false);
        }
    }
    
    private void initComponents() {

        scrollDownloads = new JScrollPane();
        tableDownloads = new JTable();
        btnStart = new JButton();
        btnPause = new JButton();
        btnCancel = new JButton();
        btnAdd = new JButton();
        btnClear = new JButton();
        btnMerger = new JButton();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        // Single selection means getSelectedRow always names the one download the buttons act on.
        tableDownloads.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollDownloads.setViewportView(tableDownloads);

        btnStart.setText("Start");
        btnStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        btnPause.setText("Pause");
        btnPause.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnPauseActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnAdd.setText("Add URL");
        btnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        btnClear.setText("Clear");
        btnClear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });
        
        btnMerger.setText("Merger");
        btnMerger.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnMergerActionPerformed(evt);
            }
        });
        // Buttons sit in one row above the table; the trailing gap of 0 to 285 absorbs extra width
        // so the buttons stay at their preferred size.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollDownloads)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnClear)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnStart)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnPause)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnCancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnMerger)
                        .addGap(0, 285, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Gives these five buttons the same width; Merger is not linked and keeps its own width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnAdd, btnCancel, btnClear, btnPause, btnStart});

        // Buttons share a baseline and sit above the table, whose height is fixed at 388 with a
        // 20-pixel gap below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(17, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAdd)
                    .addComponent(btnStart)
                    .addComponent(btnPause)
                    .addComponent(btnCancel)
                    .addComponent(btnClear)
                    .addComponent(btnMerger))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(scrollDownloads, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20))
        );
        pack();
    }

    private void btnAddActionPerformed(ActionEvent evt) {
        actionAdd();
    }

    private void btnClearActionPerformed(ActionEvent evt) {
        actionClear();
    }

    private void btnStartActionPerformed(ActionEvent evt) {
        actionResume();
    }

    private void btnPauseActionPerformed(ActionEvent evt) {
        actionPause();
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        actionCancel();
    }
    
    /**
     * init is called before every showing so each opening starts from whatever state init sets.
     */
    private void btnMergerActionPerformed(ActionEvent evt) {
        merger.init();
        merger.setVisible(true);
    }
    
    public static void main(String args[]) {
        try {
            // Switches to Nimbus when it is installed and otherwise keeps the default look and
            // feel; any of the four exceptions is logged and startup continues.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(GreedyDMG.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(GreedyDMG.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(GreedyDMG.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(GreedyDMG.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The frame is created and shown on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new GreedyDMG().setVisible(true);
            }
        });
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (selectedDownload != null && selectedDownload.equals(observable)) {
            updateButtons();
        }
    }
}
