package COM.elrolix.fmeserver;

/**
 * Core server configuration shared with its modules.
 */
public class Configuration {

    /**
     * The kind of internal session a module opens on the core server.
     */
    public enum SessionType {
        /**
         * FMEScheduleJobV4Test opens a Core session through InternalClient.connect to queue jobs
         * directly.
         */
        Scheduler,
        Core,
        Cleanup
    }
}
