package unnamed;

/**
 * How properties are written as lines of text: the prefix that starts a header (comment) line and
 * the separator between a property's name and its value.
 */
public class Header {
    /** Header lines start with "# ", names and values are parted by ": ". */
    public static final Header DEFAULT = new Header("# ", ": ");

    private final String prefix;
    private final String separator;

    public Header(String prefix, String separator) {
        this.prefix = prefix;
        this.separator = separator;
    }

    /** The text a header line starts with. */
    public String prefix() {
        return prefix;
    }

    /** The name and the value as one entry. */
    public String format(String name, Object value) {
        // The value goes through string concatenation, so null shows as "null". The prefix is not
        // added: format("size", 3) gives "size: 3".
        return name + separator + value;
    }
}
