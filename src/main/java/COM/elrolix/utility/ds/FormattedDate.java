package COM.elrolix.utility.ds;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Dates in a readable form for messages.
 */
public class FormattedDate {

    /**
     * DateTimeFormatter is immutable, so one instance serves all threads; z prints the zone's
     * short name.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")
            .withZone(ZoneId.systemDefault());

    /**
     * @return the date as text, or null for a null date
     */
    public static String fromDate(Date date) {
        return date == null ? null : FORMAT.format(date.toInstant());
    }
}
