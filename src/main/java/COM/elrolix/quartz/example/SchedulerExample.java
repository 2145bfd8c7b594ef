/*
 * Runs the scheduler end to end. It builds the properties from the database settings, creates and
 * starts the scheduler, and registers a user and each task's owner with InternalClient. It then
 * schedules both tasks through TaskScheduler with FMEScheduleJobV4 as the job class and polls
 * InternalClient's queued jobs until each task has one or a minute has passed. Finally it
 * reschedules every task as disabled and shuts down. The tests also use the records,
 * databaseProperties and transformationTask to build their tasks and scheduler.
 */
package COM.elrolix.quartz.example;

import COM.elrolix.fmeserver.InternalClient;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.FMETask;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.quartz.QuartzSchedulerFactory;
import COM.elrolix.quartz.TaskScheduler;
import COM.elrolix.quartz.jobs.FMEScheduleJobV4;
import COM.elrolix.utility.MessageLogger;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.quartz.Scheduler;

/**
 * Schedules one transformation task on an interval trigger and one on a cron trigger on the
 * clustered scheduler in PostgreSQL, waits until both have fired, and prints the jobs that the core
 * stand-in received. The database settings FME_DB_PORT, FME_DB_NAME, FME_DB_USER and
 * FME_DB_PASSWORD come from system properties or the environment, defaulting to dev/postgres.sh's.
 */
public class SchedulerExample {

    /**
     * A record's accessor takes its component's name, so naming the components getName,
     * getCategory and so on makes the generated accessors implement the interfaces' getters
     * directly.
     */
    public record TransformationTaskConfig(String getName, String getCategory,
                                           IFMETransformationRequest getTransformationRequest)
            implements IFMETransformationTaskConfig {
    }

    public record IntervalTrigger(Date getStartTime, Date getEndTime, int getRepeatInterval,
                                  IntervalUnit getIntervalUnit) implements IFMEDateIntervalTrigger {
    }

    public record CronTrigger(Date getStartTime, Date getEndTime, String getCronExpression)
            implements IFMECronTrigger {
    }

    public static Properties databaseProperties() {
        String url = "jdbc:postgresql://localhost:" + setting("FME_DB_PORT", "55432") + "/"
                + setting("FME_DB_NAME", "fme_quartz");
        return QuartzSchedulerFactory.getProperties("postgresql", "org.postgresql.Driver", url,
                setting("FME_DB_USER", "fme"), setting("FME_DB_PASSWORD", ""));
    }

    private static String setting(String name, String fallback) {
        // A system property wins over an environment variable, which wins over the fallback. For
        // example, with FME_DB_PORT set to 6000 only in the environment, the port is 6000.
        return System.getProperty(name, System.getenv().getOrDefault(name, fallback));
    }

    /**
     * @return an enabled task that submits the workspace with the task as the request's source
     */
    public static FMETask transformationTask(String name, IFMETrigger trigger, boolean skipIfJobRunning) {
        // The one random id serves both as the task's id and as the request's source id, so a job
        // found in the queue can be matched to the task that submitted it.
        UUID id = UUID.randomUUID();
        return new FMETask(id, new TransformationTaskConfig(name, "Examples",
                new FMETransformationRequest("Samples", name + ".fmw", "SCHEDULES", id.toString())),
                trigger, true, skipIfJobRunning);
    }

    public static void main(String[] args) throws Exception {
        MessageLogger logger = new MessageLogger();
        // createScheduler returns a scheduler that is not yet started; nothing fires until start
        // is called.
        Scheduler scheduler = QuartzSchedulerFactory.createScheduler(databaseProperties(), logger);
        scheduler.start();
        UUID userID = UUID.randomUUID();
        InternalClient.addUserAccount(userID);
        List<FMETask> tasks = List.of(
                transformationTask("EveryTwoSeconds", new IntervalTrigger(null, null, 2,
                        IFMEDateIntervalTrigger.IntervalUnit.SECOND), false),
                transformationTask("CronEveryThreeSeconds", new CronTrigger(null, null, "0/3 * * * * ?"), false));
        for (FMETask task : tasks) {
            // The owner is recorded under the task's id before the task is scheduled, so it is
            // already there when a firing looks it up by that id.
            InternalClient.setTaskOwner(task.getId(), userID);
            TaskScheduler.scheduleTask(scheduler, task, userID, FMEScheduleJobV4.class, logger);
        }

        long deadline = System.currentTimeMillis() + 60_000;
        // Distinct source ids are counted, so repeated firings of one task count once. The loop
        // ends when each task has at least one job (2 ids for 2 tasks) or after 60 seconds. The
        // interval task fires every 2 seconds and the cron task every 3, so both normally appear
        // within a few seconds.
        while (InternalClient.getJobs().stream().map(job -> job.request().getSourceID()).distinct().count()
                < tasks.size() && System.currentTimeMillis() < deadline)
            Thread.sleep(200);
        for (InternalClient.QueuedJob job : InternalClient.getJobs())
            System.out.printf("job %d: %s/%s from %s %s, as user %s%n", job.id(),
                    job.request().getRepositoryName(), job.request().getWorkspaceName(),
                    job.request().getSourceType(), job.request().getSourceID(), job.userID());

        // Scheduling each task again with enabled set to false removes its job and trigger from
        // the clustered job store, so they do not keep firing after the example ends.
        for (FMETask task : tasks)
            TaskScheduler.scheduleTask(scheduler, new FMETask(task.getId(), task.getTaskConfig(),
                    task.getTrigger(), false, false), userID, FMEScheduleJobV4.class, logger);
        // Passing true makes shutdown wait for jobs that are still running.
        scheduler.shutdown(true);
    }
}
