/* Stand-in for the ERP platform's log: writes through java.util.logging, "{}" placeholders filled in order. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String format, Object... args) {
        for (Object arg : args) {
            format = format.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        logger.info(format);
    }

    public void error(Object message) {
        if (message instanceof Throwable) {
            error(message.toString(), (Throwable) message);
        } else {
            logger.severe(String.valueOf(message));
        }
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
