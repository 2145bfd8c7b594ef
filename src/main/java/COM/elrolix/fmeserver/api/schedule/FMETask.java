/*
 * Holds a scheduled task in final fields: the constructor stores the id, the configuration, the
 * trigger and the two flags, and each getter returns its field as it is. getId is the only getter
 * outside IFMETask, so code that sees the task only through that interface cannot reach the id.
 */
package COM.elrolix.fmeserver.api.schedule;

import java.util.UUID;

/**
 * A scheduled task as the core server stores it, under its id.
 */
public class FMETask implements IFMETask {

    private final UUID id;
    private final IFMETaskConfig taskConfig;
    private final IFMETrigger trigger;
    private final boolean isEnabled;
    private final boolean isSkipIfJobRunning;

    public FMETask(UUID id, IFMETaskConfig taskConfig, IFMETrigger trigger, boolean isEnabled,
                   boolean isSkipIfJobRunning) {
        this.id = id;
        this.taskConfig = taskConfig;
        this.trigger = trigger;
        this.isEnabled = isEnabled;
        this.isSkipIfJobRunning = isSkipIfJobRunning;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public IFMETaskConfig getTaskConfig() {
        return taskConfig;
    }

    @Override
    public IFMETrigger getTrigger() {
        return trigger;
    }

    @Override
    public boolean getIsEnabled() {
        return isEnabled;
    }

    @Override
    public boolean getIsSkipIfJobRunning() {
        return isSkipIfJobRunning;
    }
}
