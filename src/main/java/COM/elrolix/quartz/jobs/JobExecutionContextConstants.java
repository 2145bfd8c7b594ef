/*
 * Key names for entries in a Quartz job data map, shared by the code that builds a job and the
 * code that runs it. For example, buildTransformationJob stores the request XML, user ID, source
 * ID, skip flag and task ID, and executeTransformationHelper reads them back.
 */
package COM.elrolix.quartz.jobs;

/**
 * Constants for {@code jobExecutionContext}
 */
public class JobExecutionContextConstants {

    public static final String FME_TRANSFORMATIONREQUEST_XML = "fme_transformationrequest_xml";
    /**
     * Written into the same data map only after a transformation has been submitted.
     */
    public static final String FME_SUBMITTED_JOBID = "fme_submitted_jobid";
    public static final String FME_JOB_TYPE = "fme_job_type";
    public static final String FME_NOTIFICATION_TOPICS = "fme_notification_topics";

    public static final String FME_LDAP_SERVER = "fme_ldap_server";
    public static final String FME_AZURE_AD_TENANT = "fme_azure_ad_tenant";

    /**
     * Holds the task ID string, used to count this schedule's queued jobs when skipping.
     */
    public static final String FME_SOURCE_ID = "fme_source_id";
    public static final String FME_SKIP_IF_JOB_RUNNING = "fme_skip_if_job_running";
    public static final String FME_SCHEDULE_TASK_ID = "fme_schedule_task_id";
    public static final String FME_RUNTIME_USER_NAME = "fme_runtime_user_name";
    public static final String FME_RUNTIME_USER_ID = "fme_runtime_user_id";
    public static final String FME_AUTOMATION_ID = "fme_automation_id";

    public static final String FME_USER_ID = "fme_user_id";
    public static final String FME_AUTOMATION_LOGGING_MODE = "fme_automation_logging_mode";
    public static final String FME_AUTOMATION_NAME = "fme_automation_name";
}
