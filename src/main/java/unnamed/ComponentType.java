package unnamed;

/**
 * The kinds of component in a pipe data file (sites, zones, branches, pipes, fittings...);
 * {@link #NULL} stands for a kind the parser doesn't know.
 */
public enum ComponentType {
    NULL, BEGIN, FINISH, END, SITE, ZONE, BRANCH, ATTACHMENT, STRUCTURE, FRMWORK,
    EQUIPMENT, SUBEQUIPMENT, HVAC, PIPE, GASKET, TUBING, FTUBE, FLANGE, FBLI, ELBOW,
    TEE, VALVE, NOZZLE, OLET, REDUCER, PCOMPONENT, FILTER, BEND, CAP, CYLINDER,
    NCYLINDER, BOX, NBOX, CBOX, CTOR, GENPRI, ARCHIV, INSTRUMENT, WELD, GENSEC,
    SPINE, POINSP, DAMPER, SILENCER, HACC;

    /** Whether a component of the given kind name is of this kind (case aside); never for {@link #NULL}. */
    public boolean accepts(String kindName) {
        // Surrounding spaces are ignored; NULL never matches, so a kind written as "null" is not
        // taken for it.
        return this != NULL && kindName != null && name().equalsIgnoreCase(kindName.trim());
    }
}
