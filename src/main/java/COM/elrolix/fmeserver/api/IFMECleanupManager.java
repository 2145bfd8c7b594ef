package COM.elrolix.fmeserver.api;

/**
 * The core server's cleanup of old jobs and files, and its check of the resources they use.
 */
public interface IFMECleanupManager {

    /**
     * The scheduled CleanupDoCleanup job type reaches this call, as FMEScheduleJobV4Test checks.
     */
    void doCleanup() throws FMEServerException;

    void doResourceCheck() throws FMEServerException;
}
