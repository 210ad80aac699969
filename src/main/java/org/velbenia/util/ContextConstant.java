package org.velbenia.util;

/**
 * Define or create tool for application.
 *
 */
public class ContextConstant {
    /**
     * ContextDIR, application based contextdir
     */
    public static final String ContextDIR;

    static {
        java.io.File file = new java.io.File(java.net.URI.create(ContextConstant.class.getProtectionDomain()
                .getCodeSource().getLocation().toString()));
        // A .class location climbs one directory per package segment
        // (org.velbenia.util.ContextConstant gives 3); any other file, such as a jar, climbs one.
        if (file.isFile()) {
            if (file.getName().endsWith(".class")) {
                int loop = ContextConstant.class.getName().split("\\.").length - 1;
                for (int i = 0; i < loop; ++i)
                    file = file.getParentFile();
            } else {
                file = file.getParentFile();
            }
        }
        // Ends with a separator so callers can append a relative path directly.
        ContextDIR = file.getParent() + java.io.File.separatorChar;
    }
}
