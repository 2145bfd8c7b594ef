/*
 * Runs one scheduled Quartz task, picking its work from the task type in the job data map, where a
 * missing type counts as Transformation. Transformations go to ScheduleTransformationUtils with
 * the logger taken from the scheduler context. The two cleanup types each open a Cleanup session
 * through the private execute helper and call the matching cleanup-manager method. Every other
 * type fails with a JobExecutionException.
 */
package COM.elrolix.quartz.jobs;

import COM.elrolix.fmeserver.Configuration;
import COM.elrolix.fmeserver.InternalClient;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.quartz.SchedulerContextConstants;
import COM.elrolix.quartz.utils.ScheduleJobUtils;
import COM.elrolix.quartz.utils.ScheduleTransformationUtils;
import COM.elrolix.utility.MessageLogger;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class FMEScheduleJobV4 implements Job {

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    JobDataMap data = context.getJobDetail().getJobDataMap();
    // The logger is looked up before the switch, so a scheduler-context failure aborts cleanup
    // tasks too, even though they never use it.
    MessageLogger logger = ScheduleJobUtils.getContextKey(context, SchedulerContextConstants.FME_MESSAGE_LOGGER);
    // An unknown type name makes JobType.valueOf throw IllegalArgumentException rather than reach
    // the default branch.
    JobType type = ScheduleJobUtils.getTaskType(data);

    switch (type) {
      case Transformation:
        ScheduleTransformationUtils.executeTransformation(data, logger);
        break;
      case CleanupDoCleanup:
        execute(Configuration.SessionType.Cleanup, session -> session.getCleanupManager().doCleanup());
        break;
      case CleanupDoResourceCheck:
        execute(Configuration.SessionType.Cleanup, session -> session.getCleanupManager().doResourceCheck());
        break;
      // Types such as Notification or LdapSynchronize land here, and their name becomes the
      // exception message.
      default:
        throw new JobExecutionException(type.toString());
    }
  }

  /**
   * Functional interface for INTERNAL FMEServerSessions.
   */
  @FunctionalInterface
  private interface SessionFunction {
    void send(IFMEServerSession session) throws FMEServerException;
  }

  /**
   * Wrapper method to try-with a connect() and execute a callback.
   *
   * @param type session type
   * @param function session callback
   * @throws JobExecutionException exception
   */
  private static void execute(Configuration.SessionType type, SessionFunction function) throws JobExecutionException {
    // Try-with-resources closes the session even when the callback throws.
    try (IFMEServerSession session = InternalClient.connect(type)) {
      function.send(session);
    } catch (FMEServerException e) {
      // Wrapping keeps the failure within the JobExecutionException that Job.execute declares.
      throw new JobExecutionException(e);
    }
  }
}
