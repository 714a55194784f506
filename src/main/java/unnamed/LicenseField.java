package unnamed;

/** The features of a licence that the application reads, by their names in the licence. */
public enum LicenseField {
    /** The project the licence is for. */
    PROJECTID,
    /** The licence code, telling the kind of licence. */
    LICCODE,
    /** The domain the licence is bound to. */
    LICDNS,
    /** The hardware id the licence is bound to. */
    LICHWID,
    /** The key string, which holds the support address. */
    KEYSTRING
}
