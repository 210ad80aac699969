package org.velbenia.util;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ContextConstantTest {

    @Test
    public void contextDirHoldsTheClassesFolder() {
        assertTrue(ContextConstant.ContextDIR.endsWith(File.separator));
        assertTrue(new File(ContextConstant.ContextDIR + "classes/org/velbenia/util/ContextConstant.class").isFile());
    }
}
