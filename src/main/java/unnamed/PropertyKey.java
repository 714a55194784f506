package unnamed;

/** The details of the licence holder that a licence carries. */
public enum PropertyKey {
    /**
     * The holder's name, mail address and company.
     */
    USER_NAME,
    USER_MAIL,
    USER_COMPANY
}
