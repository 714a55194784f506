package unnamed;

/** Whether a view's selection follows the document automatically or is set by hand. */
public enum FilterType {
    AUTOMATIC,
    MANUAL
}
