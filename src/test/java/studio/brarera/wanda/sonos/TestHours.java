/*
 * Reads the present hour in UTC, then sets a whole-hour offset between -11 and +12 that moves it
 * to the target; for example UTC hour 5 and target 19 give 14, mapped to -10.
 */
package studio.brarera.wanda.sonos;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

/** Moves the default time zone so that Calendar.getInstance() reads the given hour now. */
public final class TestHours {
    public static void setHour(int hour) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        int offset = Math.floorMod(hour - Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
    }
}
