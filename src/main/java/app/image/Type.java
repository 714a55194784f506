package app.image;

/** Where the content of a cached resource is kept or read from. */
public enum Type {
    /** Held in memory only. */
    RAM,
    /** Read from a file of the file system. */
    FILE,
    /** Read from an entry of a zip archive. */
    ZIP_STREAM,
    /** Delivered by a stream, e.g. downloaded from a server. */
    STREAM
}
