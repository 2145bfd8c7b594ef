package COM.elrolix.quartz.utils;

import COM.elrolix.fmeserver.Configuration;
import COM.elrolix.fmeserver.InternalClient;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.quartz.jobs.JobExecutionContextConstants;
import COM.elrolix.utility.ILogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionException;

/**
 * Runs scheduled transformation jobs.
 */
public class ScheduleTransformationUtils {

  /**
   * Attempts to execute a transformation.
   *
   * @param data job details data map
   * @param logger FMEServer internal logger
   * @throws JobExecutionException job exception
   */
  public static void executeTransformation (JobDataMap data, ILogger logger) throws JobExecutionException {
    try {
      executeTransformationHelper(data, logger);
    } catch (DocumentException | FMEServerException e) {
      throw new JobExecutionException(e);
    }
  }

  // Execute the transformation request
  public static void executeTransformationHelper(JobDataMap data, ILogger logger)
    throws DocumentException, FMEServerException {
    // extract details from the data map
    String transformationRequestXml = data.getString(JobExecutionContextConstants.FME_TRANSFORMATIONREQUEST_XML);
    boolean skipIfJobRunning = data.getBooleanValue(JobExecutionContextConstants.FME_SKIP_IF_JOB_RUNNING);
    String sourceID = data.getString(JobExecutionContextConstants.FME_SOURCE_ID);
    UUID taskID = UUID.fromString(data.getString(JobExecutionContextConstants.FME_SCHEDULE_TASK_ID));
    UUID userID = UUID.fromString(data.getString(JobExecutionContextConstants.FME_USER_ID));
    String runtimeUserName = data.getString(JobExecutionContextConstants.FME_RUNTIME_USER_NAME);
    // The runtime user ID is read only when a name exists, since the builder writes both keys or
    // neither.
    UUID runtimeUserID = (runtimeUserName == null) ? null : UUID.fromString(data.getString(JobExecutionContextConstants.FME_RUNTIME_USER_ID));

    // look up the task owner and record that the task was triggered
    UUID ownerID; // default task user
    // The last-triggered time is updated before the skip check, so a skipped run still counts as
    // triggered.
    try (IFMEServerSession session = InternalClient.connect(Configuration.SessionType.Scheduler)) {
      IFMEScheduleManager scheduleManager = session.getScheduleManager();
      ownerID = scheduleManager.getTaskOwnerIDByTaskID(taskID);
      scheduleManager.updateLastTriggered(taskID);
    }

    try (IFMEServerSession session = InternalClient.connect(Configuration.SessionType.Core)) {
      IFMETransformationManager transformationMgr = session.getTransformationManager();
      // If we only want to submit the job if another job from this source is not already running
      if (skipIfJobRunning) {
        Map<String, String> filter = new HashMap<>();
        filter.put("JOB_STATUS", "QUEUED_OR_PULLED");
        filter.put("JOB_SOURCE_ID", sourceID);
        filter.put("JOB_SOURCE_TYPE", "SCHEDULES");
        long numJobsQueuedOrRunning = transformationMgr.getNumJobs(filter);
        // Counts jobs from this schedule that are still queued or pulled; any match skips this run
        // without submitting.
        if (numJobsQueuedOrRunning > 0) {
          // Log a message indicating that we did not submit
          logger.inform(406440, new Object[] {});
          return;
        }
      }

      // Create the transformation request from XML
      Document xmlDoc = DocumentHelper.parseText(transformationRequestXml);
      IFMETransformationRequest transformationRequest = FMETransformationRequest.getTransformationRequestFromNode(xmlDoc.getRootElement());

      // Check the user exists. If not, then switch to the owner of the task
      IFMESecurityManager securityManager = session.getSecurityManager();
      // If the stored user no longer exists and the task has no owner, the missing user ID is
      // still submitted.
      if (!securityManager.userAccountExists(userID) && ownerID != null) {
        userID = ownerID;
      }

      // Submit the transformation request
      long jobID = transformationMgr.submitJob(transformationRequest, userID, runtimeUserName, runtimeUserID);
      // Store the submitted job ID in the job data map
      data.put(JobExecutionContextConstants.FME_SUBMITTED_JOBID, String.valueOf(jobID));
    }
  }

}
