package unnamed;

/**
 * Product edition a licence grants; decides which {@link Feature2 features} {@link FeatureSwitches} turns on.
 * The code is the value a licence file carries in its licence type field.
 */
public enum Edition {
    /**
     * Every code equals its constant's name, so fromString matches both the same way. The label is
     * used for display only.
     */
    UNDEFINED("UNDEFINED", "UNDEFINED"),
    EVAL("EVAL", "EVALUATION"),
    DISCOVERPLUS("DISCOVERPLUS", "DISCOVER+"),
    STANDARD("STANDARD", "STANDARD"),
    EXPERT("EXPERT", "EXPERT"),
    MANAGER("MANAGER", "MANAGER"),
    EDFSTANDARD("EDFSTANDARD", "EDF STANDARD"),
    EDFAVANCEE("EDFAVANCEE", "EDF AVANCEE"),
    SWITCH("SWITCH", "SWITCH"),
    DISTRIB("DISTRIB", "DISTRIB"),
    DAC("DAC", "DAC"),
    DACVIEWER("DACVIEWER", "DAC VIEWER"),
    ADMIN("ADMIN", "ADMIN");

    private final String code;
    private final String label;

    Edition(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name();
    }

    /** The edition's name, in capitals as the column export's editions are given. */
    public String getLabel() {
        return label;
    }

    /** Key of the edition's translated name. */
    public String getKey() {
        // For example, DISCOVERPLUS gives "edition.discoverplus".
        return "edition." + name().toLowerCase();
    }

    /** An edition that a licence really grants, i.e. not null and not {@link #UNDEFINED}. */
    public static boolean isValid(Edition edition) {
        // Used to tell whether a licence really grants an edition.
        return edition != null && edition != UNDEFINED;
    }

    /**
     * The edition named in the header (first line) of a licence file, where the code stands
     * between the header's wrapping; {@link #UNDEFINED} when the header names none.
     */
    public static Edition parse(String content) {
        if (content == null) {
            return UNDEFINED;
        }
        // Only the first line is read. Empty content gives an empty header and so UNDEFINED.
        String header = content.lines().findFirst().orElse("");
        // Splits on everything but letters, digits and "+". For example, "--EXPERT--" gives "" and
        // "EXPERT"; the empty token matches nothing.
        for (String token : header.split("[^A-Za-z0-9+]+")) {
            // Case-sensitive, so "expert" in a header is not recognised.
            Edition edition = fromString(token, false);
            if (edition != null) {
                return edition;
            }
        }
        return UNDEFINED;
    }

    /** The edition with that code (or name); null when none matches. */
    public static Edition fromString(String text, boolean ignoreCase) {
        if (text == null) {
            return null;
        }
        // Surrounding whitespace is ignored.
        String value = text.trim();
        for (Edition edition : values()) {
            // UNDEFINED can match too: the text "UNDEFINED" returns that constant, not null.
            if (ignoreCase ? edition.code.equalsIgnoreCase(value) || edition.name().equalsIgnoreCase(value)
                    : edition.code.equals(value) || edition.name().equals(value)) {
                return edition;
            }
        }
        return null;
    }
}
