package COM.elrolix.utility;

/**
 * Logs numbered messages, whose texts take the given arguments.
 */
public interface ILogger {

    void inform(int messageNumber, Object[] args);
}
