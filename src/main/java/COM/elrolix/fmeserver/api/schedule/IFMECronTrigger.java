package COM.elrolix.fmeserver.api.schedule;

/**
 * Fires on the times that a cron expression names.
 */
public interface IFMECronTrigger extends IFMETrigger {

    /**
     * The expression uses Quartz syntax with seconds first; "0/3 * * * * ?" fires every three
     * seconds.
     */
    String getCronExpression();
}
