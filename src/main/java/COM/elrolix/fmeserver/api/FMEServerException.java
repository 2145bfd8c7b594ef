package COM.elrolix.fmeserver.api;

/**
 * Checked failure reported by the core server, with the type of the failure.
 */
public class FMEServerException extends Exception {

    /**
     * GENERAL is the only type, so getType never tells one failure from another.
     */
    public enum FMEServerExceptionType {
        GENERAL
    }

    private final FMEServerExceptionType type;

    public FMEServerException(FMEServerExceptionType type, String message) {
        super(message);
        this.type = type;
    }

    public FMEServerExceptionType getType() {
        return type;
    }
}
