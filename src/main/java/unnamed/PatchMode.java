package unnamed;

/** How image patches are produced; stored by ordinal in project files. */
public enum PatchMode {
    DISABLED,
    DEMO_PATCH,
    DEMO_HQ_FLATTEN,
    VIRTUAL,
    AUGMENT;

    public String getDisplayName() {
        // DEMO_HQ_FLATTEN shows as "Demo hq flatten". Since project files hold the ordinal, new
        // constants go at the end.
        String text = name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
