/*
 * Each test schedules a task through the schedule helpers, then reads the Quartz job and trigger
 * back by the keys TaskScheduler gives them: the task's name as the key name and its category as
 * the group. It checks the trigger's type and timing fields and the entries of the job data map. A
 * fresh scheduler is made and cleared before each test and is never started, so the tests see only
 * what scheduling itself stores.
 */
package COM.elrolix.quartz;

import static COM.elrolix.quartz.jobs.JobExecutionContextConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.FMETask;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger.IntervalUnit;
import COM.elrolix.fmeserver.api.schedule.IFMENotificationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.quartz.example.SchedulerExample;
import COM.elrolix.quartz.example.SchedulerExample.CronTrigger;
import COM.elrolix.quartz.example.SchedulerExample.IntervalTrigger;
import COM.elrolix.quartz.jobs.FMEScheduleJobV4;
import COM.elrolix.quartz.utils.ScheduleJobUtils;
import COM.elrolix.utility.MessageLogger;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.CalendarIntervalTrigger;
import org.quartz.DateBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * Scheduling through TaskScheduler on the scheduler that QuartzSchedulerFactory makes; start times
 * lie in the future, so nothing fires.
 */
class TaskSchedulerTest {

    /**
     * A test-only notification config. As with the example's records, each component name matches
     * the interface getter it implements.
     */
    record NotificationTaskConfig(String getName, String getCategory, String[] getTopics,
                                  String getLoggingMode, String getAutomationName,
                                  String getRuntimeUserName) implements IFMENotificationTaskConfig {
    }

    private final MessageLogger logger = new MessageLogger();
    private final UUID userID = UUID.randomUUID();
    /**
     * Rounds now down to whole seconds and adds one hour. For example, 12:00:00.750 gives
     * 13:00:00.000. The start therefore lies in the future and has no millisecond part when it is
     * compared with the stored trigger's start time.
     */
    private final Date start = new Date(System.currentTimeMillis() / 1000 * 1000 + 3_600_000);
    /**
     * The end is 30 days after the start. The 30L keeps the product in long, because 30 *
     * 86_400_000 is 2,592,000,000, which is more than an int can hold.
     */
    private final Date end = new Date(start.getTime() + 30L * 86_400_000);
    private Scheduler scheduler;

    @BeforeEach
    void clearScheduler() throws Exception {
        // clear deletes every job and trigger in the job store, so keys such as Task/Examples are
        // unused when each test begins.
        scheduler = QuartzSchedulerFactory.createScheduler(SchedulerExample.databaseProperties(), logger);
        scheduler.clear();
    }

    /**
     * Returns the task it was given, so a test can keep its id for later checks.
     */
    private FMETask schedule(FMETask task) {
        TaskScheduler.scheduleTask(scheduler, task, userID, FMEScheduleJobV4.class, logger);
        return task;
    }

    private FMETask schedule(IFMETrigger trigger) {
        // Every task built here is named Task in category Examples and has the skip flag set,
        // which is why trigger() and the job keys look up Task/Examples.
        return schedule(SchedulerExample.transformationTask("Task", trigger, true));
    }

    private Trigger trigger() throws Exception {
        // Quartz's getTrigger returns null when no trigger has that key, which the disabling test
        // relies on.
        return scheduler.getTrigger(TriggerKey.triggerKey("Task", "Examples"));
    }

    @Test
    void intervalTriggerRepeatsInItsUnitBetweenStartAndEnd() throws Exception {
        schedule(new IntervalTrigger(start, end, 5, IntervalUnit.MINUTE));

        // The cast only succeeds if a nonzero repeat interval became a CalendarIntervalTrigger.
        // The unit must be carried over as the Quartz unit of the same name.
        CalendarIntervalTrigger trigger = (CalendarIntervalTrigger) trigger();
        assertEquals(5, trigger.getRepeatInterval());
        assertEquals(DateBuilder.IntervalUnit.MINUTE, trigger.getRepeatIntervalUnit());
        assertEquals(start, trigger.getStartTime());
        assertEquals(end, trigger.getEndTime());
    }

    @Test
    void zeroRepeatIntervalFiresOnceAtTheStartWithNoEnd() throws Exception {
        schedule(new IntervalTrigger(start, end, 0, IntervalUnit.MINUTE));

        SimpleTrigger trigger = (SimpleTrigger) trigger();
        // A repeat count of 0 means a single firing. The end passed in is dropped, so the end time
        // is null even though end was given.
        assertEquals(0, trigger.getRepeatCount());
        assertEquals(start, trigger.getStartTime());
        assertNull(trigger.getEndTime());
    }

    @Test
    void cronTriggerFollowsItsExpressionAndAnInvalidOneIsReportedByName() throws Exception {
        schedule(new CronTrigger(start, end, "0 15 10 ? * MON-FRI"));
        assertEquals("0 15 10 ? * MON-FRI", ((org.quartz.CronTrigger) trigger()).getCronExpression());

        // An invalid cron expression raises FMEServerRuntimeException. Its message is the logger's
        // text for that message number, filled in with the expression.
        FMEServerRuntimeException e = assertThrows(FMEServerRuntimeException.class,
                () -> schedule(new CronTrigger(start, end, "every tuesday")));
        assertEquals(logger.getMessage(406429, new Object[]{"every tuesday"}), e.getMessage());
        assertTrue(e.getMessage().contains("every tuesday"));
        // the failed build leaves the task's schedule as it was
        assertEquals("0 15 10 ? * MON-FRI", ((org.quartz.CronTrigger) trigger()).getCronExpression());
    }

    @Test
    void schedulingAgainReplacesTheJobAndTriggerAndDisablingOnlyRemoves() throws Exception {
        schedule(new CronTrigger(start, end, "0 0 12 * * ?"));
        // The same name and category are scheduled twice, with different trigger kinds, to check
        // replacement. One trigger is left, and it is the interval trigger from the second call.
        FMETask task = schedule(new IntervalTrigger(start, end, 1, IntervalUnit.HOUR));

        JobKey jobKey = JobKey.jobKey("Task", "Examples");
        List<? extends Trigger> triggers = scheduler.getTriggersOfJob(jobKey);
        assertEquals(1, triggers.size());
        assertInstanceOf(CalendarIntervalTrigger.class, triggers.get(0));
        // The job data holds the second task's id, so the job itself was replaced and not only its
        // trigger.
        assertEquals(task.getId().toString(),
                scheduler.getJobDetail(jobKey).getJobDataMap().getString(FME_SCHEDULE_TASK_ID));

        // a disabled task is not built, so even an invalid trigger only removes it
        schedule(new FMETask(task.getId(), task.getTaskConfig(), new CronTrigger(start, end, "never"),
                false, true));
        // After disabling, both the job and its trigger are gone from the store.
        assertFalse(scheduler.checkExists(jobKey));
        assertNull(trigger());
    }

    @Test
    void notificationJobDataCarriesTheAutomation() throws Exception {
        // The category, automation-7, serves as the automation id, and it is also the group of the
        // job key read below.
        NotificationTaskConfig config = new NotificationTaskConfig("Nightly", "automation-7",
                new String[]{"TOPIC_A", "TOPIC_B"}, "DEBUG", "Nightly load", "runner");
        schedule(new FMETask(UUID.randomUUID(), config, new CronTrigger(start, end, "0 0 1 * * ?"), true, false));

        JobDataMap data = scheduler.getJobDetail(JobKey.jobKey("Nightly", "automation-7")).getJobDataMap();
        assertEquals("Notification", data.getString(FME_JOB_TYPE));
        assertArrayEquals(new String[]{"TOPIC_A", "TOPIC_B"}, (String[]) data.get(FME_NOTIFICATION_TOPICS));
        assertEquals("automation-7", data.getString(FME_AUTOMATION_ID));
        assertEquals("DEBUG", data.getString(FME_AUTOMATION_LOGGING_MODE));
        assertEquals("Nightly load", data.getString(FME_AUTOMATION_NAME));
        assertEquals("runner", data.getString(FME_RUNTIME_USER_NAME));
        // When buildNotificationJob is called directly with a runtime user name, that argument
        // replaces the config's runner.
        assertEquals("other", ScheduleJobUtils.buildNotificationJob(config, "other").getString(FME_RUNTIME_USER_NAME));
    }

    @Test
    void transformationJobDataCarriesTheRequestUserAndSource() throws Exception {
        FMETask task = schedule(new CronTrigger(start, end, "0 0 1 * * ?"));

        JobDataMap data = scheduler.getJobDetail(JobKey.jobKey("Task", "Examples")).getJobDataMap();
        assertEquals("Transformation", data.getString(FME_JOB_TYPE));
        // The request is stored in the job data as XML text, so it is parsed and read back with
        // the reader that matches addElement.
        IFMETransformationRequest request = FMETransformationRequest.getTransformationRequestFromNode(
                DocumentHelper.parseText(data.getString(FME_TRANSFORMATIONREQUEST_XML)).getRootElement());
        assertEquals("Samples", request.getRepositoryName());
        assertEquals("Task.fmw", request.getWorkspaceName());
        assertEquals("SCHEDULES", request.getSourceType());
        assertEquals(task.getId().toString(), request.getSourceID());
        assertEquals(userID.toString(), data.getString(FME_USER_ID));
        assertEquals(task.getId().toString(), data.getString(FME_SOURCE_ID));
        assertEquals(task.getId().toString(), data.getString(FME_SCHEDULE_TASK_ID));
        // The true here comes from the skip flag that the schedule helper always passes.
        assertTrue(data.getBooleanValue(FME_SKIP_IF_JOB_RUNNING));
        // No runtime user is passed when a transformation task is scheduled this way, so the key
        // is left out of the map altogether.
        assertFalse(data.containsKey(FME_RUNTIME_USER_NAME));
    }
}
