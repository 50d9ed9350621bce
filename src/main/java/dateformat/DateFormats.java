/*
 * Returns a fresh SimpleDateFormat on every call, so callers never share one, since
 * SimpleDateFormat is not thread-safe.
 */
package dateformat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date format of the shell's day logs.
 */
public final class DateFormats {

    private DateFormats() {
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    }
}
