package unnamed;

/** How an import finds the point sources it reads: not chosen yet, a folder of locator files, PTS text files or E57 scans. */
public enum ItemOptions {
    UNDEFINED,
    LOCATORS,
    PTS,
    E57
}
