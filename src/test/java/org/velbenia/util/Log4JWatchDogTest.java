/*
 * Checks that Log4JWatchDog loads a log4j properties file and reloads it after a change, by
 * writing a file appender setup and polling the log file for expected lines.
 */
package org.velbenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4JWatchDogTest {

    private final File conf = new File(ContextConstant.ContextDIR + "watchdog-test.properties");
    private final File log = new File(ContextConstant.ContextDIR + "watchdog-test.log");
    private final Logger logger = Logger.getLogger("watchdog.test");

    @Test
    public void loadsTheConfigurationAndReloadsItWhenItChanges() throws Exception {
        // A log left by an earlier run could already hold the searched lines.
        log.delete();
        configure("INFO");
        new Log4JWatchDog(conf.getName(), 1);
        // The line is logged again at every poll, since the configuration may not be loaded when
        // the first one is written.
        waitFor(() -> {
            logger.info("info line");
            return logText().contains("INFO info line");
        });
        logger.debug("first debug line");
        assertFalse(logText().contains("first debug line"));

        configure("DEBUG");
        waitFor(() -> {
            // The watchdog reads lastModified after it configures, so a change made just then is
            // missed: move it on at every poll.
            conf.setLastModified(conf.lastModified() + 1000);
            logger.debug("second debug line");
            return logText().contains("DEBUG second debug line");
        });
    }

    private void configure(String level) throws Exception {
        // The properties format reads backslashes as escapes, so the path uses forward slashes;
        // the pattern %p %m%n yields lines such as INFO info line that the checks search for.
        FileUtils.saveFile(conf, "log4j.rootLogger=" + level + ", F\n"
                + "log4j.appender.F=org.apache.log4j.FileAppender\n"
                + "log4j.appender.F.File=" + log.getAbsolutePath().replace('\\', '/') + "\n"
                + "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.F.layout.ConversionPattern=%p %m%n\n");
    }

    private String logText() {
        try {
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times 100 ms, about ten seconds, then checks once more so a timeout
        // fails as an assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
