/*
 * Looks up a message's pattern in the bundle, using the message number as text for the key, and
 * fills in the arguments with MessageFormat. inform logs the result at INFO level, and
 * logStackTrace logs a throwable at SEVERE together with its stack trace.
 */
package COM.elrolix.utility;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs numbered messages through java.util.logging; the texts are in messages.properties beside
 * this class, in MessageFormat patterns.
 */
public class MessageLogger implements ILogger {

    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("COM.elrolix.utility.messages");
    private final Logger logger = Logger.getLogger(MessageLogger.class.getName());

    @Override
    public void inform(int messageNumber, Object[] args) {
        logger.info(getMessage(messageNumber, args));
    }

    public String getMessage(int messageNumber, Object[] args) {
        // A number with no entry in the bundle makes getString throw MissingResourceException.
        return MessageFormat.format(MESSAGES.getString(String.valueOf(messageNumber)), args);
    }

    public void logStackTrace(Throwable throwable) {
        logger.log(Level.SEVERE, throwable.toString(), throwable);
    }
}
