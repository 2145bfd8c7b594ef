package COM.elrolix.fmeserver.api.schedule;

/**
 * What a scheduled task does; its name is unique within its category.
 */
public interface IFMETaskConfig {

    /**
     * The name is the Quartz job and trigger key name, and the category is its group.
     */
    String getName();

    String getCategory();
}
