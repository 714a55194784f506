package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** Names of the standard metadata properties of documents, groups and locators, and their formats. */
public final class Property3 {
    public static final String FILE_PATH = "filePath";
    public static final String VERSION = "version";
    public static final String TYPE = "type";
    public static final String LABEL = "label";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String END_DATE = "endDate";
    public static final String TIMESTAMP = "timestamp";
    /** Key and value written when a source carries no metadata of its own. */
    public static final String DEFAULT_KEY = "source";
    public static final String DEFAULT_VALUE = "";

    /**
     * SimpleDateFormat is not thread-safe; use these shared instances from one thread or under a
     * lock. Four-digit year, month, day.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 24-hour clock with seconds.
     */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    private Property3() {
    }
}
