package unnamed;

/** Where the data of a record or a picture comes from. */
public enum SourceType {
    /** A survey made by the user in this program. */
    MY_SURVEY,
    /** The high-resolution picture taken with a scan. */
    UHD_SOURCE
}
