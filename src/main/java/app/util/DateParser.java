package app.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates of feeds and of the YouTube Data API: RFC 822 and ISO 8601 texts to epoch millis, ISO 8601
 * durations to clock text.
 */
public final class DateParser {

    private static final String[] PATTERNS = {
            // RFC 822 and its common variants
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm Z",
            "EEE, d MMM yyyy HH:mm zzz", "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss zzz",
            "EEE, d MMM yy HH:mm:ss Z", "EEE, d MMM yy HH:mm:ss zzz", "EEE, d MMM yyyy",
            // ISO 8601
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"};

    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:\\.\\d+)?S)?");

    private DateParser() {
    }

    /**
     * Millis of an RFC 822 or ISO 8601 date text. Text that no pattern reads gives the current time
     * when fallbackToNow is set, else 0.
     */
    public static long parseDate(String text, boolean fallbackToNow) {
        if (text != null) {
            // fractions of a second are dropped, UTC as "Z" and "UT" as "GMT"
            String date = text.trim().replaceFirst("(\\d{2}:\\d{2}:\\d{2})[.,]\\d+", "$1")
                    .replaceFirst(" UT$", " GMT");
            for (String pattern : PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date parsed = format.parse(date, position);
                if (parsed != null && position.getIndex() == date.length()) {
                    return parsed.getTime();
                }
            }
        }
        return fallbackToNow ? System.currentTimeMillis() : 0;
    }

    /** Millis of an ISO 8601 date text such as the API's publishedAt. */
    public static long parseMillis(String text, boolean fallbackToNow) {
        return parseDate(text, fallbackToNow);
    }

    /**
     * Clock text of an ISO 8601 duration: PT5M30S gives 05:30, PT1H2M3S gives 01:02:03. Text that
     * is not a duration is returned as it is.
     */
    public static String formatDuration(String duration) {
        Matcher m = DURATION.matcher(duration);
        if (!m.matches()) {
            return duration;
        }
        long hours = number(m.group(1)) * 24 + number(m.group(2));
        long minutes = number(m.group(3));
        long seconds = number(m.group(4));
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private static long number(String group) {
        return group == null ? 0 : Long.parseLong(group);
    }
}
