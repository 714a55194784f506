package unnamed;

/** Whether a data transfer between policies moves the data (cut) or copies it. */
public enum TransferMode {
    CUT,
    COPY
}
