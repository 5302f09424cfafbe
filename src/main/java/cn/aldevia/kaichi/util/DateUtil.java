package cn.aldevia.kaichi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text helpers.
 */
public class DateUtil {

    /**
     * Reads a server time (UTC) in srcFormat and writes it in dstFormat for the given time zone.
     * Text that does not parse is returned unchanged.
     */
    public static String string2Timezone(String srcFormat, String srcDate, String dstFormat, String dstTimeZoneId) {
        if (srcDate == null) {
            return null;
        }
        // Locale.US keeps digits and month names the same whatever the device locale.
        SimpleDateFormat src = new SimpleDateFormat(srcFormat, Locale.US);
        src.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = src.parse(srcDate);
        } catch (ParseException e) {
            // Failure is not signalled; callers get the raw text back.
            return srcDate;
        }
        SimpleDateFormat dst = new SimpleDateFormat(dstFormat, Locale.US);
        // TimeZone.getTimeZone falls back to GMT for an id it does not know, so no exception is
        // thrown here.
        dst.setTimeZone(TimeZone.getTimeZone(dstTimeZoneId));
        return dst.format(date);
    }
}
