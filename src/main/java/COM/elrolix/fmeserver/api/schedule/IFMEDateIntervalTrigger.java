package COM.elrolix.fmeserver.api.schedule;

/**
 * Fires every repeat interval of the interval unit; a repeat interval of 0 fires once at the start.
 */
public interface IFMEDateIntervalTrigger extends IFMETrigger {

    /**
     * Each constant shares its name with one of Quartz's DateBuilder.IntervalUnit constants.
     */
    enum IntervalUnit {
        /**
         * The names match Quartz's DateBuilder.IntervalUnit; TaskSchedulerTest expects MINUTE to
         * arrive in Quartz as MINUTE.
         */
        MILLISECOND,
        SECOND,
        MINUTE,
        HOUR,
        DAY,
        WEEK,
        MONTH,
        YEAR
    }

    /**
     * A value of 0 gives a one-shot Quartz SimpleTrigger at the start time, with the end time
     * dropped.
     */
    int getRepeatInterval();

    IntervalUnit getIntervalUnit();
}
