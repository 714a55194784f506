/*
 * Formats and parses dates, current times and elapsed durations, drawing its patterns, templates
 * and unit names from a string table that the first static block fills and the second aliases into
 * public constants. Formatting helpers build a new SimpleDateFormat per call, so no formatter
 * instance is shared between callers. Duration helpers turn a count into day, hour, minute and
 * second parts with splitSeconds, then render them with formatDurationParts. Both static blocks
 * must run in source order, because the second reads the table the first assigns.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class DateUtils
{
  public static final String timePattern;
  public static final String datePattern;
  public static final String dateTimePattern;
  public static final String shortDatePattern;
  public static final String durationPattern;
  public static final String isoPattern;
  public static final String logPattern;
  public static final String zonePattern;
  /**
   * Candidate patterns that parseDate tries in array order.
   */
  public static final String[] patterns;
  /**
   * Holds every pattern, template and unit name used below, looked up by fixed index.
   */
  private static final String[] table;
  /**
   * Starts equal to shortDatePattern. It is mutable, so the configured formatters and
   * formatCurrentTime follow whatever value it holds when they are called.
   */
  protected static String defaultPattern;

  public static String getDefaultPattern() {
    return defaultPattern;
  }

  public static String formatNow(String pattern) {
    Date date = new Date();
    return createFormatter(pattern).format(date);
  }

  @Nullable
  public static Date parseDate(@Nullable Object object) {
    // Strings are parsed; Date is returned unchanged; Long is read as epoch milliseconds; null and
    // any other type give null.
    if (object instanceof String) {
      String message = "";
      if (((String)object).isEmpty()) {
        return null;
      }
      // The first pattern that parses wins. DateFormat.parse(String) needs only a leading match
      // and SimpleDateFormat is lenient by default, so pattern order decides ambiguous input.
      for (String pattern : patterns) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
          return simpleDateFormat.parse((String)object);
        }
        catch (ParseException parseException) {
          message = parseException.getMessage();
        }
      }
      // Only the message from the last failed pattern is logged.
      Log.LOGGER.error(message);
      return null;
    }
    if (object instanceof Date) {
      return (Date)object;
    }
    if (object instanceof Long) {
      return new Date((Long)object);
    }
    return null;
  }

  /**
   * A new instance per call matters because SimpleDateFormat keeps mutable state and is not
   * thread-safe.
   */
  public static SimpleDateFormat createFormatter(String pattern) {
    return new SimpleDateFormat(pattern);
  }

  public static SimpleDateFormat createDateFormatter() {
    return new SimpleDateFormat(table[6]);
  }

  public static SimpleDateFormat createLongFormatter() {
    return new SimpleDateFormat(table[19]);
  }

  public static SimpleDateFormat createTimeFormatter() {
    return new SimpleDateFormat(table[4]);
  }

  public static SimpleDateFormat createIsoFormatter() {
    return new SimpleDateFormat(table[21]);
  }

  public static String formatDefaultNow() {
    return DateUtils.formatDate(new Date());
  }

  public static String formatTimestamp() {
    return DateUtils.formatNow(table[0]);
  }

  public static String formatShortTime() {
    return DateUtils.formatNow(table[14]);
  }

  public static String formatLongTime() {
    return DateUtils.formatNow(table[13]);
  }

  public static String formatDateOnly() {
    return DateUtils.formatNow(table[17]);
  }

  public static SimpleDateFormat createConfiguredFormatter() {
    return new SimpleDateFormat(DateUtils.getDefaultPattern());
  }

  public static String formatDate(Date date) {
    return DateUtils.createConfiguredFormatter().format(date);
  }

  private DateUtils() {
  }

  public static String formatCurrentTime() {
    return DateUtils.formatCurrentWith(DateUtils.getDefaultPattern());
  }

  public static String formatCurrentWith(String pattern) {
    Date date = DateUtils.getCurrentDate();
    return DateUtils.formatDateWith(date, pattern);
  }

  public static Date getCurrentDate() {
    return Calendar.getInstance().getTime();
  }

  public static long currentTimeMillis() {
    return Calendar.getInstance().getTimeInMillis();
  }

  /**
   * A null date gives "" instead of a NullPointerException from format.
   */
  public static String formatDateWith(Date date, String pattern) {
    if (date == null) {
      return "";
    }
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    return simpleDateFormat.format(date);
  }

  public static Date parseWithPattern(String text, String pattern) {
    DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
    Date date = null;
    try {
      date = dateFormat.parse(text);
    }
    catch (ParseException parseException) {
      // On failure the text and pattern are logged and null is returned.
      Log.LOGGER.error(table[11] + text + table[5] + pattern + "");
    }
    return date;
  }

  public static double daysBetween(Date date, Date date2) {
    // Integer division happens before widening to double, so partial days are dropped: a gap of
    // 129,600,000 ms (1.5 days) gives 1.0.
    return (date2.getTime() - date.getTime()) / 86400000L;
  }

  /**
   * Takes a count of seconds and chooses a DurationFormatUtils template by size: under one day,
   * under two days, or longer.
   */
  public static String formatDuration(long diff) {
    String secondsTemplate = table[7];
    int[] flags = CollectionUtils.getFlags();
    String minutesTemplate = table[3];
    String hoursDaysTemplate = table[23];
    // Negative input is clamped to zero, so it formats as no time.
    if (diff < 0L) {
      diff = 0L;
    }
    // DurationFormatUtils works in milliseconds, so seconds are scaled by 1000.
    long millis = diff * 1000L;
    String string;
    if (diff < 86400L) {
      string = DurationFormatUtils.formatDuration(millis, secondsTemplate, true);
      // An earlier result is returned only when flags is null; otherwise control falls through and
      // the later template's result is used.
      if (flags == null) return string;
    }
    if (diff < 172800L) {
      string = DurationFormatUtils.formatDuration(millis, minutesTemplate, true);
      if (flags == null) return string;
    }
    string = DurationFormatUtils.formatDuration(millis, hoursDaysTemplate, true);
    return string;
  }

  public static String formatSeconds(long seconds) {
    // The value passes through roundMillis before formatDuration treats it as seconds.
    seconds = DateUtils.roundMillis(seconds);
    return DateUtils.formatDuration(seconds);
  }

  /**
   * Returns {days, hours, minutes, seconds}; 90,061 s splits into 1 day, 1 hour, 1 minute and 1
   * second.
   */
  public static long[] splitSeconds(long remaining) {
    long[] elapsedParts = new long[4];
    elapsedParts[3] = remaining >= 60L ? remaining % 60L : remaining;
    long minutes = remaining / 60L;
    elapsedParts[2] = minutes >= 60L ? minutes % 60L : minutes;
    long hours = minutes / 60L;
    elapsedParts[1] = hours >= 24L ? hours % 24L : hours;
    elapsedParts[0] = hours / 24L;
    return elapsedParts;
  }

  /**
   * Expects at least four parts, in the order splitSeconds produces.
   */
  public static String formatDurationParts(long[] parts) {
    String[] timeUnitNames = new String[]{table[9], table[8], table[20], table[16]};
    StringBuilder stringBuilder = new StringBuilder(100);
    for (int index = 0; index < timeUnitNames.length; ++index) {
      // Zero units are skipped, and each shown unit gets a leading space, a unit name and a suffix
      // chosen by pluralSuffix.
      if (parts[index] > 0L) {
        stringBuilder.append(" ").append(parts[index]).append(timeUnitNames[index]).append(DateUtils.pluralSuffix(parts[index]));
      }
    }
    // When every part is zero, a fixed table entry stands in so the result is never blank.
    if (stringBuilder.length() == 0) {
      stringBuilder.append(table[2]);
    }
    return stringBuilder.toString();
  }

  public static String pluralSuffix(long count) {
    String plural = "";
    String singular = "";
    // A count of exactly 1 selects the singular form; any other count, zero included, selects the
    // plural.
    return count == 1L ? singular : plural;
  }

  /** The time passed since the moment (milliseconds since the epoch), in days, hours, minutes and seconds. */
  public static String elapsedSince(long startMillis) {
    return formatElapsed(System.currentTimeMillis() - startMillis);
  }

  public static String formatElapsed(long elapsedMillis) {
    long[] elapsedParts = DateUtils.splitMillis(elapsedMillis);
    return DateUtils.formatDurationParts(elapsedParts);
  }

  public static String formatMillis(long millis) {
    // The float division is truncated by the cast, so 1999 ms counts as 1 s.
    long[] elapsedParts = DateUtils.splitSeconds((long)(millis / 1000.0f));
    return DateUtils.formatDurationParts(elapsedParts);
  }

  public static long roundMillis(long value) {
    // Rounds the result of Log.toSeconds to the nearest long.
    return Math.round(Log.toSeconds(value));
  }

  public static long[] splitMillis(long value) {
    value = DateUtils.roundMillis(value);
    return DateUtils.splitSeconds(value + 0L);
  }

  public static String formatNanosBetween(long start, long end) {
    long elapsed = end - start;
    // Nanoseconds scaled by 1e-6 and truncated to whole milliseconds.
    int millis = (int)(1.0E-6D * (double)elapsed);
    // Appends the leftover nanoseconds as a double; 2,500,000 ns gives 2 ms and 500000.0.
    return "" + millis + "" + (elapsed - 1000000.0d * millis);
  }

  /**
   * Gives the wall-clock time millisAgo before now, in the default locale's time format.
   */
  public static String formatTimeAgo(long millisAgo) {
    long now = DateUtils.currentTimeMillis();
    Date past = new Date(now - millisAgo);
    DateFormat dateFormat = DateFormat.getTimeInstance();
    return dateFormat.format(past);
  }

  // Decodes the string table from two XOR-masked blocks of length-prefixed chunks.
  static {
    String[] decoded = new String[24];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u0013';
    int position = -1;
    int key = 52;
    boolean firstBlock = true;
    // Filling first means any entry not overwritten by the loop still holds a non-null string.
    java.util.Arrays.fill(decoded, "");
    if (encoded.length() > 0)
    while (true) {
      // Position starts at -1, so this pre-increment steps past the length character that precedes
      // each chunk.
      ++position;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles over a period of seven characters and is combined with the block's key.
        switch (index % 7) {
          case 0: {
            mask = 92;
            break;
          }
          case 1: {
            mask = 116;
            break;
          }
          case 2: {
            mask = 13;
            break;
          }
          case 3: {
            mask = 95;
            break;
          }
          case 4: {
            mask = 16;
            break;
          }
          case 5: {
            mask = 24;
            break;
          }
          default: {
            mask = 49;
          }
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        ++index;
      } while (index < chars.length);
      // Chunks are stored in the order they are read.
      decoded[count++] = new String(chars).intern();
      // The character right after a chunk gives the next chunk's length; reaching the end of the
      // first block switches to the second block with its own key and first length.
      if ((position += chunkLength) < length) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (!firstBlock) {
        break;
      }
      encoded = "";
      length = encoded.length();
      chunkLength = '\n';
      position = -1;
      key = 19;
      firstBlock = false;
    }
    table = decoded;
  }

  static {
    String[] strings = table;
    timePattern = strings[4];
    isoPattern = strings[12];
    datePattern = strings[1];
    durationPattern = strings[22];
    dateTimePattern = strings[17];
    shortDatePattern = strings[6];
    logPattern = strings[15];
    zonePattern = strings[10];
    // Order matters here because parseDate returns the first pattern that parses.
    patterns = new String[]{strings[17], strings[6], strings[22], strings[4], strings[18]};
    // shortDatePattern also serves as the initial default.
    defaultPattern = strings[6];
  }
}
