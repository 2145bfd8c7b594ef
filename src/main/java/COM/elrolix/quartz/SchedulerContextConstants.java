/*
 * Defines the string keys for a message logger, an automations logger and a job ID to resubmit.
 */
package COM.elrolix.quartz;

public class SchedulerContextConstants {

    public final static String FME_MESSAGE_LOGGER = "fme_message_logger";
    public final static String FME_AUTOMATIONS_LOGGER = "fme_automations_logger";
    // job ID to resubmit
    public final static String FME_RESUBMIT_JOBID = "fme_resubmit_jobid";
}
