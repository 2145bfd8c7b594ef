/*
 * Defines the category string that identifies cleanup schedules, kept as one shared constant.
 */
package COM.elrolix.quartz;

public class CleanupSchedulesConstants {
    public static final String CLEANUP_SCHEDULE_CATEGORY = "COM.elrolix.fmeserver.CleanupManager";
}
