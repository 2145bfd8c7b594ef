/*
 * Each test builds job data, runs one FMEScheduleJobV4 through run with an execution context put
 * together by hand, and then inspects InternalClient: its queued jobs, the task's last-triggered
 * time and its recorded cleanup calls. resetCore empties InternalClient and registers userID
 * before each test, so every test starts with no jobs and one known account.
 */
package COM.elrolix.quartz.jobs;

import static COM.elrolix.quartz.jobs.JobExecutionContextConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import COM.elrolix.fmeserver.Configuration;
import COM.elrolix.fmeserver.InternalClient;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.quartz.QuartzSchedulerFactory;
import COM.elrolix.quartz.example.SchedulerExample.TransformationTaskConfig;
import COM.elrolix.quartz.example.SchedulerExample;
import COM.elrolix.quartz.utils.ScheduleJobUtils;
import COM.elrolix.utility.MessageLogger;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

/**
 * Runs FMEScheduleJobV4 on job data that ScheduleJobUtils builds, in the context of the scheduler
 * that QuartzSchedulerFactory makes, against the core stand-in.
 */
class FMEScheduleJobV4Test {

    private final UUID taskID = UUID.randomUUID();
    private final UUID userID = UUID.randomUUID();
    /**
     * The request's source id is the task id, the same value the skip check compares against the
     * source ids of queued jobs.
     */
    private final IFMETransformationRequest request =
            new FMETransformationRequest("Samples", "Load.fmw", "SCHEDULES", taskID.toString());

    @BeforeEach
    void resetCore() {
        InternalClient.reset();
        InternalClient.addUserAccount(userID);
    }

    private JobDataMap transformationData(boolean skipIfJobRunning, String runtimeUserName, UUID runtimeUserID) {
        // Builds the data through the same builder that scheduling uses, from the config, the
        // user, the skip flag, the task id and an optional runtime user.
        return ScheduleJobUtils.buildTransformationJob(new TransformationTaskConfig("Load", "Examples", request),
                userID, skipIfJobRunning, taskID, runtimeUserName, runtimeUserID);
    }

    private static JobDataMap run(JobDataMap data) throws Exception {
        // forJob ties the trigger to this job so that the fired bundle is consistent. execute is
        // called directly, not through the scheduler, and the scheduler is created only to supply
        // a context that holds the factory's message logger.
        JobDetail job = JobBuilder.newJob(FMEScheduleJobV4.class).usingJobData(data).build();
        OperableTrigger trigger = (OperableTrigger) TriggerBuilder.newTrigger().forJob(job).build();
        FMEScheduleJobV4 instance = new FMEScheduleJobV4();
        instance.execute(new JobExecutionContextImpl(
                QuartzSchedulerFactory.createScheduler(SchedulerExample.databaseProperties(), new MessageLogger()),
                new TriggerFiredBundle(job, trigger, null, false, new Date(), new Date(), null, null), instance));
        // Returns the job's own data map, so a test can read what the job wrote into it, such as
        // FME_SUBMITTED_JOBID.
        return job.getJobDataMap();
    }

    private static void queue(String sourceID) throws Exception {
        // Submits a job straight through a Core session with a random user, the way a job from
        // another source would arrive.
        InternalClient.connect(Configuration.SessionType.Core).getTransformationManager().submitJob(
                new FMETransformationRequest("Samples", "Other.fmw", "SCHEDULES", sourceID), UUID.randomUUID(), null, null);
    }

    @Test
    void firedTransformationRecordsTheTriggerAndSubmitsTheRequest() throws Exception {
        JobDataMap data = run(transformationData(false, null, null));

        assertNotNull(InternalClient.getLastTriggered(taskID));
        InternalClient.QueuedJob job = InternalClient.getJobs().get(0);
        assertEquals(userID, job.userID());
        assertEquals("Samples", job.request().getRepositoryName());
        assertEquals("Load.fmw", job.request().getWorkspaceName());
        assertEquals(taskID.toString(), job.request().getSourceID());
        assertEquals(String.valueOf(job.id()), data.getString(FME_SUBMITTED_JOBID));
    }

    @Test
    void skipFlagHoldsBackOnlyWhileAJobFromTheSameSourceIsQueued() throws Exception {
        // Trace of this test. A job from a different source is queued first, giving 1 job. The
        // first run with the skip flag finds no queued job from taskID and submits, giving 2. The
        // second run finds its own job queued and skips, so there are still 2. A run without the
        // flag submits anyway, giving 3.
        queue(UUID.randomUUID().toString());
        run(transformationData(true, null, null));
        assertEquals(2, InternalClient.getJobs().size());

        run(transformationData(true, null, null));
        assertEquals(2, InternalClient.getJobs().size());
        // a skipped run still counts as triggered
        assertNotNull(InternalClient.getLastTriggered(taskID));

        run(transformationData(false, null, null));
        assertEquals(3, InternalClient.getJobs().size());
    }

    @Test
    void missingUserIsReplacedByTheOwnerAndTheRuntimeUserIsPassedOn() throws Exception {
        // Resetting again removes userID's account, so the owner recorded next is used in its
        // place.
        InternalClient.reset();
        UUID ownerID = UUID.randomUUID();
        UUID runtimeUserID = UUID.randomUUID();
        InternalClient.setTaskOwner(taskID, ownerID);

        run(transformationData(false, "runner", runtimeUserID));

        InternalClient.QueuedJob job = InternalClient.getJobs().get(0);
        assertEquals(ownerID, job.userID());
        assertEquals("runner", job.runtimeUserName());
        assertEquals(runtimeUserID, job.runtimeUserID());
    }

    @Test
    void jobTypeChoosesWhatRuns() throws Exception {
        // Cleanup job types need no other data. Each one makes a single cleanup call, which
        // InternalClient records in order.
        for (JobType type : List.of(JobType.CleanupDoCleanup, JobType.CleanupDoResourceCheck)) {
            JobDataMap data = new JobDataMap();
            data.put(FME_JOB_TYPE, type.toString());
            run(data);
        }
        assertEquals(List.of("Cleanup doCleanup", "Cleanup doResourceCheck"), InternalClient.getCleanupCalls());

        JobDataMap notification = new JobDataMap();
        notification.put(FME_JOB_TYPE, JobType.Notification.toString());
        // A notification job type fails with JobExecutionException, whose message is the type's
        // name.
        assertEquals("Notification", assertThrows(JobExecutionException.class, () -> run(notification)).getMessage());

        JobDataMap untyped = transformationData(false, null, null);
        // With FME_JOB_TYPE removed, the data still runs as a transformation, so one job is
        // queued.
        untyped.remove(FME_JOB_TYPE);
        run(untyped);
        assertEquals(1, InternalClient.getJobs().size());
    }
}
