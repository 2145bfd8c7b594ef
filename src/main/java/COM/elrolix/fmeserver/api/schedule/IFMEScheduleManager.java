package COM.elrolix.fmeserver.api.schedule;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.util.UUID;

/**
 * The core server's record of scheduled tasks.
 */
public interface IFMEScheduleManager {

    /**
     * @return the id of the user who owns the task, or null when it has none
     */
    UUID getTaskOwnerIDByTaskID(UUID taskID) throws FMEServerException;

    /**
     * Records now as the time the task last fired.
     */
    void updateLastTriggered(UUID taskID) throws FMEServerException;
}
