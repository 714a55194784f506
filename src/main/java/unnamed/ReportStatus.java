package unnamed;

/** The state of the bug report. */
public enum ReportStatus {
    /**
     * The only constant; getLabel gives its shown text.
     */
    UNDEFINED("Undefined");

    private final String label;

    ReportStatus(String label) {
        this.label = label;
    }

    /** The name shown in a report. */
    public String getLabel() {
        return label;
    }
}
