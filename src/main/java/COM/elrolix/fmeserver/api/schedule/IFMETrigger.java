package COM.elrolix.fmeserver.api.schedule;

import java.util.Date;

/**
 * When a scheduled task fires; a null start means from now, a null end means never ending.
 */
public interface IFMETrigger {

    /**
     * For a date interval trigger with a repeat interval of 0, the end time is ignored.
     */
    Date getStartTime();

    Date getEndTime();
}
