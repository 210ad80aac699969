/*
 * Reloads log4j settings from a properties file whenever the file's modification time changes. The
 * constructor resolves the path against ContextConstant.ContextDIR, then starts a daemon thread
 * that polls the file every interval seconds and calls PropertyConfigurator.configure on each
 * change.
 */
package org.velbenia.util;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

/**
 * Log4JWatchDog
 * 
 */
public class Log4JWatchDog {
    private long lastModifyTime;
    private final File file;
    private final int interval;
    private final boolean debug;

    public Log4JWatchDog(String file) {
        this(file, 10, false);
    }

    public Log4JWatchDog(String file, int interval) {
        this(file, interval, false);
    }

    public Log4JWatchDog(String file, int interval, boolean debug) {
        this.file = new File(ContextConstant.ContextDIR + file);
        this.interval = interval;
        this.debug = debug;
        System.out.println("Log4JWatchDog configuration init:"
                + this.file.getAbsolutePath());
        Thread watchdog = new Thread() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                while(true){
                    // lastModifyTime starts at 0, so an existing file is loaded on the first pass.
                    // A missing file reports 0 and is not loaded until it appears.
                    if (Log4JWatchDog.this.file.lastModified() != lastModifyTime) {
                        PropertyConfigurator.configure(Log4JWatchDog.this.file.getAbsolutePath());
                        lastModifyTime = Log4JWatchDog.this.file.lastModified();
                        if(debug)
                        System.out.println("Log4JWatchDog reload configuration");
                    }

                    try {
                        // The interval is in seconds, so the default of 10 waits 10000 ms.
                        Thread.currentThread().sleep(interval * 1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        watchdog.setDaemon(true);
        watchdog.start();
    }

}
