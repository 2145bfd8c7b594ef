/*
 * Lets callers ask the core server whether a user account with a given id exists.
 */
package COM.elrolix.fmeserver.api.management.security;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.util.UUID;

/**
 * The core server's user accounts.
 */
public interface IFMESecurityManager {

    boolean userAccountExists(UUID userID) throws FMEServerException;
}
