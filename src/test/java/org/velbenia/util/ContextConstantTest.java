/*
 * Checks that ContextDIR names the folder holding classes, with a trailing separator, and that it
 * is worked out from where the class was loaded.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class ContextConstantTest {

    @Test
    public void contextDirHoldsTheClassesFolder() {
        assertTrue(ContextConstant.ContextDIR.endsWith(File.separator));
        assertTrue(new File(ContextConstant.ContextDIR + "classes/org/velbenia/util/ContextConstant.class").isFile());
    }

    @Test
    public void contextDirIsDecodedFromTheClassesUrl() throws Exception {
        // The folder name holds a space, which a file URL carries as %20, so the expected value
        // shows ContextDIR is decoded.
        final File classes = new File(ContextConstant.ContextDIR + "a b/classes");
        final File copy = new File(classes, "org/velbenia/util/ContextConstant.class");
        copy.getParentFile().mkdirs();
        Files.copy(new File(ContextConstant.ContextDIR + "classes/org/velbenia/util/ContextConstant.class").toPath(),
                copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With a null parent ContextConstant is defined afresh from the copy, so its static field
        // is computed for the new location.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null)) {
            assertEquals(classes.getParent() + File.separator,
                    loader.loadClass(ContextConstant.class.getName()).getField("ContextDIR").get(null));
        }
    }
}
