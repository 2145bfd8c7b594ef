package COM.elrolix.fmeserver.api.schedule;

/**
 * A task that starts an automation by publishing to its topics each time it fires; its category
 * is the automation's id. The values are kept in the job store, so they are serializable types.
 */
public interface IFMENotificationTaskConfig extends IFMETaskConfig {

    /**
     * The job data holds this as a String[] object, so readers cast it back instead of reading a
     * string.
     */
    String[] getTopics();

    String getLoggingMode();

    String getAutomationName();

    /**
     * The job data keeps buildNotificationJob's runtime user argument, which can differ from this
     * value.
     */
    String getRuntimeUserName();
}
