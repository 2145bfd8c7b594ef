package COM.elrolix.fmeserver.api;

/**
 * Unchecked failure reported by the core server, with the type of the failure.
 */
public class FMEServerRuntimeException extends RuntimeException {

    /**
     * This reuses the checked exception's type enum, so code can handle both kinds of failure by
     * the same types.
     */
    private final FMEServerException.FMEServerExceptionType type;

    public FMEServerRuntimeException(FMEServerException.FMEServerExceptionType type, String message) {
        super(message);
        this.type = type;
    }

    public FMEServerException.FMEServerExceptionType getType() {
        return type;
    }
}
