package COM.elrolix.quartz.utils;

import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMENotificationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.quartz.jobs.JobExecutionContextConstants;
import COM.elrolix.quartz.jobs.JobType;

import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;

/**
 * Helpers for building and reading Quartz job data.
 */
public class ScheduleJobUtils {

  /**
   * Get a {@code JobType} from a job execution context task type.
   * A missing type is a {@link JobType#Transformation}
   *
   * @param data job execution data map
   * @return task type
   */
  public static JobType getTaskType(JobDataMap data) {
    // Jobs stored without a type key are run as transformations.
    if (!data.containsKey(JobExecutionContextConstants.FME_JOB_TYPE)) {
      return JobType.Transformation;
    }
    // valueOf is case sensitive and throws IllegalArgumentException on an unknown name and
    // NullPointerException on a null value.
    return JobType.valueOf(data.getString(JobExecutionContextConstants.FME_JOB_TYPE));
  }

  /**
   * Retrieves a key from the scheduler context.
   *
   * @param jobContext job execution context
   * @param key Context key to query
   * @return key value
   * @throws JobExecutionException context exception
   */
  public static <T> T getContextKey(JobExecutionContext jobContext, String key) throws JobExecutionException {
    try {
      SchedulerContext context = jobContext.getScheduler().getContext();
      // The cast is unchecked, so a type mismatch usually surfaces at the caller's assignment
      // rather than being caught here.
      return (T) context.get(key);
    } catch (SchedulerException | ClassCastException e) {
      throw new JobExecutionException(e);
    }
  }

  /**
   * Builds a {@link JobDataMap} representing a scheduled transformation task.
   *
   * @param taskConfig configuration of transformation task
   * @param userID user to create the job as
   * @param skipIfJobRunning should job be skipped if one is already running?
   * @param taskID ID of task
   * @param runtimeUserName user to run remote transformation under
   * @param runtimeUserID user ID to run remote transformation under
   * @return job data map
   */
  public static JobDataMap buildTransformationJob(IFMETransformationTaskConfig taskConfig, UUID userID, boolean skipIfJobRunning,
                                           UUID taskID, String runtimeUserName, UUID runtimeUserID) {

    // The request is stored as XML text rather than as an object, and parsed back when the job
    // runs.
    IFMETransformationRequest transformationRequest = taskConfig.getTransformationRequest();

    // Serialise the transformation request as XML
    Document xmlObject = DocumentHelper.createDocument();
    Element elem = xmlObject.addElement("TRANSFORMATION_REQUEST");
    FMETransformationRequest.addElement(transformationRequest, elem);
    String transformationRequestXml = xmlObject.asXML();

    // Create the job data map
    JobDataMap map = new JobDataMap();
    map.put(JobExecutionContextConstants.FME_JOB_TYPE, JobType.Transformation.toString());
    map.put(JobExecutionContextConstants.FME_TRANSFORMATIONREQUEST_XML, transformationRequestXml);
    // userID must not be null; the executor parses this value with UUID.fromString.
    map.put(JobExecutionContextConstants.FME_USER_ID, userID.toString());

    // Name and ID are written together only when the ID is present; a null name with a non-null ID
    // is stored as a null name, and the executor then skips the ID.
    if (runtimeUserID != null) {
      map.put(JobExecutionContextConstants.FME_RUNTIME_USER_NAME, runtimeUserName);
      map.put(JobExecutionContextConstants.FME_RUNTIME_USER_ID, runtimeUserID.toString());
    }
    // Source ID is the string representation of the scheduled task ID
    map.put(JobExecutionContextConstants.FME_SOURCE_ID, taskID.toString());
    map.put(JobExecutionContextConstants.FME_SKIP_IF_JOB_RUNNING, skipIfJobRunning);
    map.put(JobExecutionContextConstants.FME_SCHEDULE_TASK_ID, taskID.toString());
    return map;
  }

  /**
   * Builds a {@link JobDataMap}
   * @param taskConfig notification task configuration
   * @return job data map to be used as the data map when building job details
   */
  public static JobDataMap buildNotificationJob(IFMENotificationTaskConfig taskConfig) {
    JobDataMap map = new JobDataMap();
    map.put(JobExecutionContextConstants.FME_JOB_TYPE, JobType.Notification.toString());
    map.put(JobExecutionContextConstants.FME_NOTIFICATION_TOPICS, taskConfig.getTopics());
    // The task category is stored under the automation ID key.
    map.put(JobExecutionContextConstants.FME_AUTOMATION_ID, taskConfig.getCategory());
    map.put(JobExecutionContextConstants.FME_AUTOMATION_LOGGING_MODE, taskConfig.getLoggingMode());
    map.put(JobExecutionContextConstants.FME_AUTOMATION_NAME, taskConfig.getAutomationName());
    map.put(JobExecutionContextConstants.FME_RUNTIME_USER_NAME, taskConfig.getRuntimeUserName());
    return map;
  }

  /**
   * Builds a {@link JobDataMap} for a Notification scheduled task with the given runtime user name
   * @param taskConfig notification task configuration
   * @param runtimeUserName runtime user name, replacing the one from the task configuration
   * @return job data map to be used as the data map when building job details
   */
  public static JobDataMap buildNotificationJob(IFMENotificationTaskConfig taskConfig, String runtimeUserName) {
    JobDataMap jobDataMap = buildNotificationJob(taskConfig);
    // Overwrites the runtime user name written by the one-argument builder.
    jobDataMap.put(JobExecutionContextConstants.FME_RUNTIME_USER_NAME, runtimeUserName);
    return jobDataMap;
  }
}
