package unnamed;

/**
 * Product edition a licence grants; decides which {@link Feature2 features} {@link FeatureSwitches} turns on.
 * The code is the value a licence file carries in its licence type field.
 */
public enum Edition {
    UNDEFINED("UNDEFINED", "Undefined"),
    EVAL("EVAL", "Evaluation"),
    DISCOVERPLUS("DISCOVERPLUS", "Discover+"),
    STANDARD("STANDARD", "Standard"),
    EXPERT("EXPERT", "Expert"),
    MANAGER("MANAGER", "Manager"),
    EDFSTANDARD("EDFSTANDARD", "EDF Standard"),
    EDFAVANCEE("EDFAVANCEE", "EDF Avancee"),
    SWITCH("SWITCH", "Switch"),
    DISTRIB("DISTRIB", "Distrib"),
    DAC("DAC", "DAC"),
    DACVIEWER("DACVIEWER", "DAC Viewer"),
    ADMIN("ADMIN", "Admin");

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

    public String getLabel() {
        return label;
    }

    /** Key of the edition's translated name. */
    public String getKey() {
        return "edition." + name().toLowerCase();
    }

    /** An edition that a licence really grants, i.e. not null and not {@link #UNDEFINED}. */
    public static boolean isValid(Edition edition) {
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
        String header = content.lines().findFirst().orElse("");
        for (String token : header.split("[^A-Za-z0-9+]+")) {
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
        String value = text.trim();
        for (Edition edition : values()) {
            if (ignoreCase ? edition.code.equalsIgnoreCase(value) || edition.name().equalsIgnoreCase(value)
                    : edition.code.equals(value) || edition.name().equals(value)) {
                return edition;
            }
        }
        return null;
    }
}
