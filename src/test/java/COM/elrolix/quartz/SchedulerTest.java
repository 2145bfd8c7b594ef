/*
 * Checks two things. First, a task scheduled through TaskScheduler on the scheduler from
 * QuartzSchedulerFactory actually fires and reaches InternalClient's queue as one job, owned by
 * the scheduling user and carrying the task's id as its source. Second, getDriverDelegateClass
 * maps each supported database type to its Quartz delegate class and rejects any other type.
 */
package COM.elrolix.quartz;

import static org.junit.jupiter.api.Assertions.*;

import COM.elrolix.fmeserver.InternalClient;
import COM.elrolix.fmeserver.api.schedule.FMETask;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.quartz.example.SchedulerExample;
import COM.elrolix.quartz.jobs.FMEScheduleJobV4;
import COM.elrolix.utility.MessageLogger;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;

class SchedulerTest {

    @Test
    void scheduledTransformationFiresAndIsSubmittedAsTheTasksUser() throws Exception {
        MessageLogger logger = new MessageLogger();
        Scheduler scheduler = QuartzSchedulerFactory.createScheduler(SchedulerExample.databaseProperties(), logger);
        // clear deletes jobs and triggers that earlier runs left in the shared database, and reset
        // empties InternalClient, so the single expected job can only come from this test.
        scheduler.clear();
        InternalClient.reset();
        scheduler.start();
        UUID userID = UUID.randomUUID();
        InternalClient.addUserAccount(userID);
        // A repeat interval of 0 gives a trigger that fires once, which is why exactly one job is
        // expected.
        FMETask task = SchedulerExample.transformationTask("Once", new SchedulerExample.IntervalTrigger(
                null, null, 0, IFMEDateIntervalTrigger.IntervalUnit.SECOND), false);

        TaskScheduler.scheduleTask(scheduler, task, userID, FMEScheduleJobV4.class, logger);

        long deadline = System.currentTimeMillis() + 30_000;
        // Polls for up to 30 seconds. If nothing arrives in that time, the size assertion below
        // fails with 0.
        while (InternalClient.getJobs().isEmpty() && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        List<InternalClient.QueuedJob> jobs = InternalClient.getJobs();
        assertEquals(1, jobs.size());
        assertEquals(userID, jobs.get(0).userID());
        assertEquals("Once.fmw", jobs.get(0).request().getWorkspaceName());
        // The source id is the task's id as text, because transformationTask builds the request
        // that way.
        assertEquals(task.getId().toString(), jobs.get(0).request().getSourceID());
    }

    @Test
    void driverDelegateClassFollowsTheDatabaseType() {
        assertEquals("org.quartz.impl.jdbcjobstore.PostgreSQLDelegate",
                QuartzConfigurationConstants.getDriverDelegateClass("postgresql"));
        assertEquals("org.quartz.impl.jdbcjobstore.MSSQLDelegate",
                QuartzConfigurationConstants.getDriverDelegateClass("sqlserver"));
        assertEquals("org.quartz.impl.jdbcjobstore.oracle.OracleDelegate",
                QuartzConfigurationConstants.getDriverDelegateClass("oracle"));
        // Any type other than these three is rejected with IllegalArgumentException rather than
        // given a default delegate.
        assertThrows(IllegalArgumentException.class, () -> QuartzConfigurationConstants.getDriverDelegateClass("mysql"));
    }
}
