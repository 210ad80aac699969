/*
 * Checks FileUtils writing and reading through a temporary folder that JUnit removes after each
 * test.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveFileCreatesFoldersAndReplacesContent() throws Exception {
        final File file = new File(tmp.getRoot(), "a/b/c.txt");
        // The first text is longer than the second, so reading back just second shows the file is
        // truncated rather than overwritten in place; the a/b folders do not exist before this
        // call.
        FileUtils.saveFile(file, "a longer first text");
        FileUtils.saveFile(file.getPath(), "second");
        assertEquals("second", FileUtils.getText(file));
    }

    @Test
    public void getTextSkipsABomAndReadsTheGivenCharset() throws Exception {
        final File file = tmp.newFile();
        FileUtils.saveFile(file, new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i' });
        assertEquals("hi", FileUtils.getText(file));
        FileUtils.saveFile(file, "\u4e2d\u6587", "GBK");
        assertEquals("\u4e2d\u6587", FileUtils.getText(file.getPath(), "GBK"));
    }
}
