/*
 * Turns an FME task into a Quartz job plus trigger and registers them, first removing any job
 * already stored under the same key. scheduleTask drives the flow: getTriggerDetail flattens the
 * task's date-interval or cron trigger into a TriggerDetail, getJobDetail builds job data for a
 * transformation or notification task, and getTrigger combines both into the Quartz schedule. The
 * config's name and category serve as name and group for both job and trigger. Scheduler and
 * argument errors are logged and rethrown as FMEServerRuntimeException.
 */
package COM.elrolix.quartz;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.schedule.FMETask;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMENotificationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.quartz.utils.ScheduleJobUtils;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.ds.FormattedDate;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class TaskScheduler {

    // schedules the given Task (which may have an associated trigger and enabled flag)
    // returns the task name; a disabled task is only removed from the scheduler
    public static String scheduleTask(Scheduler quartzScheduler, IFMETask task, UUID userId,
                                      Class<? extends Job> jobExecutionClass,
                                      MessageLogger msgLogger) {
        String taskName;
        IFMETaskConfig taskConfig = task.getTaskConfig();
        IFMETrigger trigger = task.getTrigger();
        boolean enabled = task.getIsEnabled();
        JobDetail jobDetail;
        Trigger quartzTrigger;
        // The category doubles as the Quartz group, so two tasks with the same name in different
        // categories are separate jobs.
        String quartzJobGroup = taskConfig.getCategory();
        taskName = taskConfig.getName();

        try {
            if (!enabled) {
                // Quartz deleteJob also removes the job's triggers and just returns false when
                // nothing matches, so disabling a task that was never scheduled does nothing.
                quartzScheduler.deleteJob(JobKey.jobKey(taskName, quartzJobGroup));
                return taskName;
            }

            // Order matters: getTrigger needs the built JobDetail to bind the trigger to it with
            // forJob.
            TriggerDetail triggerDetail = getTriggerDetail(trigger);
            jobDetail = getJobDetail(task, taskConfig, userId, jobExecutionClass);

            quartzTrigger = getTrigger(taskConfig, trigger, jobDetail, triggerDetail, msgLogger);

            // replace any job already scheduled under this name and group
            quartzScheduler.deleteJob(JobKey.jobKey(taskName, quartzJobGroup));
            // Quartz scheduleJob rejects a job key that already exists with
            // ObjectAlreadyExistsException, which is why the delete has to come first.
            quartzScheduler.scheduleJob(jobDetail, quartzTrigger);
        } catch (SchedulerException | IllegalArgumentException e) {
            // Only SchedulerException and IllegalArgumentException are converted here; the
            // ClassCastException from getJobDetail and the cron-parse FMEServerRuntimeException
            // from getTrigger propagate without being logged in this method.
            msgLogger.logStackTrace(e);
            throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.GENERAL,
                                           e.getLocalizedMessage());
        }

        return taskName;
    }

    // returns the correct derived trigger info
    private static TriggerDetail getTriggerDetail(IFMETrigger trigger) {
        // A null trigger or any other trigger type matches neither test and falls through to an
        // empty TriggerDetail.
        if (trigger instanceof IFMEDateIntervalTrigger dateIntervalTrigger)
            return new TriggerDetail(dateIntervalTrigger.getStartTime(),
                    dateIntervalTrigger.getEndTime(), dateIntervalTrigger.getRepeatInterval(),
                    dateIntervalTrigger.getIntervalUnit());
        if (trigger instanceof IFMECronTrigger cronTrigger)
            return new TriggerDetail(cronTrigger.getStartTime(), cronTrigger.getEndTime(),
                    cronTrigger.getCronExpression());

        // Traced through getTrigger, this empty detail starts the trigger now, sets no end time
        // and adds no schedule, so Quartz's default simple schedule fires the job once.
        return new TriggerDetail();
    }

    // returns new JobDetail, based on whether the task is for Transformation or Notification
    private static JobDetail getJobDetail(IFMETask task, IFMETaskConfig taskConfig, UUID userId,
                                          Class<? extends Job> jobExecutionClass) {
        JobBuilder jobBuilder = JobBuilder.newJob(jobExecutionClass)
                .withIdentity(taskConfig.getName(), taskConfig.getCategory());

        if (taskConfig instanceof IFMETransformationTaskConfig) {
            // The task ID is read through a cast to FMETask, so any other IFMETask implementation
            // throws ClassCastException here, which scheduleTask does not catch.
            JobDataMap jobDataMap = ScheduleJobUtils
                    .buildTransformationJob((IFMETransformationTaskConfig) taskConfig,
                                            userId, task.getIsSkipIfJobRunning(),
                                            ((FMETask) task).getId(),
                                            null,
                                            null);
            jobBuilder.usingJobData(jobDataMap);
        }
        else if (taskConfig instanceof IFMENotificationTaskConfig) {
            jobBuilder.usingJobData(ScheduleJobUtils.buildNotificationJob(
                    (IFMENotificationTaskConfig) taskConfig));
        } else
            throw new ClassCastException(taskConfig.getClass().getSimpleName());

        // Reached only for transformation or notification configs; any other config type throws
        // ClassCastException above, carrying its simple class name.
        return jobBuilder.build();
    }

    // returns new Trigger, settings based on IFMETrigger child class (derived to DateInterval or Cron)
    private static Trigger getTrigger(IFMETaskConfig taskConfig, IFMETrigger trigger,
                                      JobDetail jobDetail, TriggerDetail triggerDetail,
                                      MessageLogger msgLogger) {
        // Trigger and job share name and group; Quartz keeps trigger keys and job keys apart, so
        // they do not collide.
        TriggerBuilder<Trigger> qzTriggerBuilder = TriggerBuilder.newTrigger()
                .withIdentity(taskConfig.getName(), taskConfig.getCategory()).forJob(jobDetail);

        // A missing start time means fire from now rather than failing.
        boolean bStartImmediately = (triggerDetail.getStartTime() == null);
        if (bStartImmediately)
            qzTriggerBuilder.startAt(new Date());
        else
            qzTriggerBuilder.startAt(triggerDetail.getStartTime());

        // The end time is applied to cron triggers and to date-interval triggers with a positive
        // interval; a one-shot date-interval trigger ignores it and fires once at its start. A
        // null end time means no end.
        if (!(trigger instanceof IFMEDateIntervalTrigger) || triggerDetail.getRepeatInterval()>0)
        {
            qzTriggerBuilder.endAt(triggerDetail.getEndTime());
        }

        if (trigger instanceof IFMEDateIntervalTrigger) {
            // With no positive interval no schedule is set, so the trigger keeps Quartz's default
            // of a single firing.
            if (triggerDetail.getRepeatInterval() <= 0) {
                msgLogger.inform(406416,
                        new Object[]{taskConfig.getCategory(), taskConfig.getName(),
                                FormattedDate.fromDate(triggerDetail.getStartTime()),
                                FormattedDate.fromDate(triggerDetail.getEndTime())
                        });
            } else {
                // valueOf requires the FME unit name to match a Quartz IntervalUnit constant
                // exactly, otherwise IllegalArgumentException is thrown and handled by
                // scheduleTask. For example, interval 2 with a unit that maps to DAY and a start
                // at 09:00 fires every second calendar day at 09:00; missed fires are skipped, not
                // caught up.
                qzTriggerBuilder.withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
                        .withInterval(triggerDetail.getRepeatInterval(),
                                DateBuilder.IntervalUnit.valueOf(triggerDetail.getIntervalUnit().toString()))
                        .withMisfireHandlingInstructionDoNothing());

                msgLogger.inform(406415,
                                new Object[]
                                        {
                                                taskConfig.getCategory(),
                                                taskConfig.getName(),
                                                FormattedDate.fromDate(triggerDetail.getStartTime()),
                                                FormattedDate.fromDate(triggerDetail.getEndTime()),
                                                triggerDetail.getIntervalUnit(),
                                                triggerDetail.getRepeatInterval()
                                        });
            }
        } else if (trigger instanceof IFMECronTrigger) {
            CronExpression expression;
            try {
                // A malformed expression becomes an FMEServerRuntimeException whose message
                // includes the rejected expression text.
                expression = new CronExpression(triggerDetail.getCronExpressionString());
            } catch (ParseException e) {
                throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.GENERAL,
                                                msgLogger.getMessage(406429, new Object[]
                                                        {triggerDetail.getCronExpressionString()}));
            }
            // DoNothing misfire handling skips fire times missed while the scheduler was down and
            // waits for the next time matching the expression.
            qzTriggerBuilder.withSchedule(CronScheduleBuilder.cronSchedule(expression)
                    .withMisfireHandlingInstructionDoNothing());

            // The parsed CronExpression is logged rather than the raw string.
            msgLogger.inform(406414,
                            new Object[]{
                                    taskConfig.getCategory(),
                                    taskConfig.getName(),
                                    FormattedDate.fromDate(triggerDetail.getStartTime()),
                                    FormattedDate.fromDate(triggerDetail.getEndTime()),
                                    expression
                            });
        }

        return qzTriggerBuilder.build();
    }

    // holds the trigger settings used when building the Quartz trigger
    private static class TriggerDetail {
        private Date startTime;        // start datetime
        private Date endTime;          // end datetime
        private int repeatInterval;                             // time interval on which to run task; 0 means run once
        private IFMEDateIntervalTrigger.IntervalUnit intervalUnit;  //units associated with repeatInterval
        private String cronExpressionString;                     // for recurrence trigger


        /**
         * All fields stay null and repeatInterval stays 0, which getTrigger reads as start now, no
         * end, run once.
         */
        public TriggerDetail() {
        } // for triggers of other types

        // for trigger anytime (ie no repeat interval)
        // or for trigger with interval (if intervaltime value > 0)
        public TriggerDetail(Date startTime, Date endTime, int intervalTime,
                             IFMEDateIntervalTrigger.IntervalUnit intervalUnit) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.repeatInterval = intervalTime;
            this.intervalUnit = intervalUnit;
        }

        // for recurrence trigger
        public TriggerDetail(Date startTime, Date endTime, String cronExpressionString) {
            // The cron constructor leaves repeatInterval 0 and intervalUnit null, which is fine
            // because getTrigger reads those only for date-interval triggers.
            this.startTime = startTime;
            this.endTime = endTime;
            this.cronExpressionString = cronExpressionString;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        /**
         * Null here is how getTrigger detects a start-immediately trigger.
         */
        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        //for trigger with interval only; returns interval time, uses getIntervalUnit
        public int getRepeatInterval() {
            return repeatInterval;
        }

        public IFMEDateIntervalTrigger.IntervalUnit getIntervalUnit() {
            return intervalUnit;
        }

        public String getCronExpressionString() {
            return (cronExpressionString);
        }
    }
}
