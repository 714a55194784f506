package unnamed;

/**
 * The keywords of a block in a pipe data file; {@link #NULL} stands for a keyword the parser
 * doesn't know.
 */
public enum BlockKeyword {
    /**
     * Constant names are case-sensitive, so handle and endhandle match only in lower case.
     */
    NULL, INPUT, NEW, END, ONERROR, LABEL, RETURN, handle, endhandle,
    POS, ORI, HPOS, TPOS, HDIR, TDIR, LHEA, LTAI, HBOR, TBOR, HCON, TCON, HSTU,
    BUIL, SHOP, TEMP, PRES, TPRESS, PSPE, CCEN, CCLA, LNTP, DUTY, DSCO, PTSP, INSC,
    DELDSG, PLANU, TRUE, FALS, SPRE, LSTU, ORIF, POSF, SPKBRK
}
