/*
 * Checks that clearing the first row removes only that download and shifts the second one into row
 * 0.
 */
package talrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;

import org.junit.Test;

public class DownloadsTableModelTest {

    @Test
    public void clearingARowKeepsTheOtherDownload() throws Exception {
        DownloadsTableModel model = new DownloadsTableModel();
        // Nothing listens on port 1, so both downloads end in ERROR without writing a file.
        DownloadPack first = new DownloadPack(new URL("http://127.0.0.1:1/a.bin"), new File("target/a.bin"));
        DownloadPack second = new DownloadPack(new URL("http://127.0.0.1:1/b.bin"), new File("target/b.bin"));
        model.addDownload(first);
        model.addDownload(second);
        // Row 0 is cleared while both downloads may still be reporting their ERROR status to the
        // model.
        model.clearDownload(0);
        assertEquals(1, model.getRowCount());
        assertSame(second, model.getDownload(0));
    }
}
