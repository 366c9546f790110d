/*
 * Lets the user collect files into a list through a file chooser and then write them, in list
 * order, into one chosen target file. The frame only hides on close, and init empties the list so
 * the same window can be reused. The static merge does the byte work and can be called without the
 * window.
 */
package talrabex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/** Joins several files, such as the parts of a split file, into one, in list order. */
public class Merger extends JFrame {

    private DefaultListModel<File> files = new DefaultListModel<File>();
    private JButton btnAdd;
    private JButton btnMerge;

    public Merger() {
        super("Merger");
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        btnAdd = new JButton("Add files");
        btnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                actionAdd();
            }
        });
        btnMerge = new JButton("Merge");
        btnMerge.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                actionMerge();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(btnAdd);
        buttons.add(btnMerge);
        // Added without a constraint, the list goes to the centre of the frame's border layout and
        // takes whatever space the button row leaves.
        add(new JScrollPane(new JList<File>(files)));
        add(buttons, BorderLayout.SOUTH);
        setSize(500, 300);
    }

    public void init() {
        files.clear();
    }

    private void actionAdd() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            for (File file : chooser.getSelectedFiles()) {
                files.addElement(file);
            }
        }
    }

    private void actionMerge() {
        if (files.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Add files first.");
            return;
        }
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File target = chooser.getSelectedFile();
        try {
            // Collections.list copies the model's elements into a list in their shown order before
            // merging.
            merge(Collections.list(files.elements()), target);
            JOptionPane.showMessageDialog(this, files.size() + " files merged into " + target);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Merge failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the files' bytes into target one after another. */
    public static void merge(List<File> files, File target) throws IOException {
        // FileOutputStream creates or truncates target, so an empty list leaves an empty file and
        // an existing target is overwritten. Each Files.copy appends one whole file before the
        // next starts. An IOException from any file stops the merge with the target partly
        // written.
        try (OutputStream out = new FileOutputStream(target)) {
            for (File file : files) {
                Files.copy(file.toPath(), out);
            }
        }
    }
}
