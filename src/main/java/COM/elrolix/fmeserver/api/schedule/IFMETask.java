package COM.elrolix.fmeserver.api.schedule;

/**
 * A scheduled task: what it does, when it fires, and whether it is scheduled at all.
 */
public interface IFMETask {

    IFMETaskConfig getTaskConfig();

    IFMETrigger getTrigger();

    /**
     * A disabled task is only removed from the scheduler; its trigger is never built, so an
     * invalid trigger raises no error.
     */
    boolean getIsEnabled();

    /**
     * @return whether a firing is skipped while a job from this task is still queued
     */
    boolean getIsSkipIfJobRunning();
}
