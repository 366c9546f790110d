/*
 * Shows a modal dialog with a URL field. Download parses the text and takes the last path segment
 * as the file name. For an http or https URL with a non-empty name, it hands a new DownloadPack to
 * the shared table model and hides the dialog. Any other input keeps the dialog open behind an
 * error message. init blanks the field so the same dialog can be shown again.
 */
package talrabex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** The Add URL dialog: a good URL becomes a download saved in the folder the program was started in. */
public class DLForm extends JDialog {

    private DownloadsTableModel tableModel;
    private JTextField txtUrl;
    private JButton btnDownload;
    private JButton btnCancel;

    public DLForm(DownloadsTableModel tableModel, JFrame parent) {
        super(parent, "Add URL", true);
        this.tableModel = tableModel;
        txtUrl = new JTextField(40);
        btnDownload = new JButton("Download");
        btnDownload.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                actionDownload();
            }
        });
        btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        setLayout(new FlowLayout());
        add(txtUrl);
        add(btnDownload);
        add(btnCancel);
        pack();
        setLocationRelativeTo(parent);
    }

    public void init() {
        txtUrl.setText("");
    }

    private void actionDownload() {
        try {
            URL url = new URL(txtUrl.getText().trim());
            String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            if (url.getProtocol().matches("https?") && !name.isEmpty()) {
                // The File is relative, and constructing DownloadPack starts its download thread
                // at once, before the row is added.
                tableModel.addDownload(new DownloadPack(url, new File(name)));
                setVisible(false);
                return;
            }
        } catch (MalformedURLException e) {
            // Shown below like any other bad URL.
        }
        JOptionPane.showMessageDialog(this, "Enter an http or https URL that ends in a file name.",
                "Invalid URL", JOptionPane.ERROR_MESSAGE);
    }
}
