package unnamed;

/**
 * The three switches that go with inserting or rendering items: whether links
 * are left out (strict), whether the item goes in without notice (inline,
 * quiet), and whether it is compressed away or shown (compressed, visible).
 */
public class Option2 {

    private boolean strict;
    private boolean quiet;
    private boolean visible;

    public Option2() {
        // By default links are kept, items go in with notice, and they are shown.
        this(false, false, true);
    }

    public Option2(boolean strict, boolean quiet, boolean visible) {
        this.strict = strict;
        this.quiet = quiet;
        this.visible = visible;
    }

    public Option2(Option2 other) {
        // A null other throws a NullPointerException.
        this(other.strict, other.quiet, other.visible);
    }

    public boolean isStrict() { return strict; }
    public void setStrict(boolean strict) { this.strict = strict; }
    public boolean isQuiet() { return quiet; }
    public void setQuiet(boolean quiet) { this.quiet = quiet; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    /** Leaving out links is the strict switch. */
    public boolean isNoLinks() { return strict; }
    /**
     * The alias setters write the same fields as the plain ones, so setNoLinks and setStrict
     * overwrite each other.
     */
    public void setNoLinks(boolean noLinks) { this.strict = noLinks; }
    /** Rendering inline is the quiet switch. */
    public boolean isInline() { return quiet; }
    public void setInline(boolean inline) { this.quiet = inline; }
    /** Compressing is the opposite of showing. */
    public boolean isCompressed() { return !visible; }
    /**
     * setCompressed(true) stores visible=false; toString shows only the stored fields.
     */
    public void setCompressed(boolean compressed) { this.visible = !compressed; }

    @Override
    public String toString() {
        return "Option2[strict=" + strict + ", quiet=" + quiet + ", visible=" + visible + "]";
    }
}
