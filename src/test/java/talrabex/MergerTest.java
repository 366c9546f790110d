/*
 * Checks that Merger.merge joins files in the order of the given list.
 */
package talrabex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mergeConcatenatesFilesInListOrder() throws Exception {
        // Parts are created in the order c, a, b, so the result shows list order rather than
        // creation order.
        File c = part("c", "333");
        File a = part("a", "1");
        File b = part("b", "22");
        File target = new File(folder.getRoot(), "joined");
        Merger.merge(Arrays.asList(a, b, c), target);
        // a, b and c give 1, 22 and 333, joined as 122333.
        assertEquals("122333", new String(Files.readAllBytes(target.toPath()), "US-ASCII"));
    }

    private File part(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes("US-ASCII"));
        return file;
    }
}
