package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;

/**
 * An open session on the core server, giving access to its managers; closing it ends the session.
 */
public interface IFMEServerSession extends AutoCloseable {

    IFMEScheduleManager getScheduleManager();

    IFMETransformationManager getTransformationManager();

    IFMESecurityManager getSecurityManager();

    IFMECleanupManager getCleanupManager();

    /**
     * This narrows AutoCloseable's Exception to FMEServerException, so try-with-resources callers
     * handle only that checked type.
     */
    @Override
    void close() throws FMEServerException;
}
