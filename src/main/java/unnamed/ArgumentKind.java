package unnamed;

import java.util.List;

/**
 * The words of an attribute declaration in a rule file: the word that declares one, and the
 * settings a declaration can give (each applied to the declared property entry).
 */
public enum ArgumentKind {
    UNDEFINED,
    /** declares an attribute */
    ATTRIBUTE,
    /** declares an attribute (the short spelling) */
    ATTRIBUT,
    /** the kind of the attribute's value */
    TYPE,
    /** where the attribute is shown */
    VISIBILITY,
    /** where the attribute can be edited */
    EDIT,
    /** whether the attribute can be changed */
    ACCESS,
    /** the attribute's label */
    LABEL,
    /** the attribute's second label */
    DESCRIPTION;

    /** Gives the entry this setting from the arguments (their first one, or all joined for labels). */
    public void apply(PropertyEntry entry, List<String> arguments) {
        // With no arguments the entry is left as it was.
        if (arguments == null || arguments.isEmpty())
            return;
        // Settings other than the labels take only the first argument; the rest are ignored.
        String first = arguments.get(0);
        switch (this) {
            case TYPE:
                entry.applyValueType(first);
                break;
            case VISIBILITY:
                entry.applyVisibility(first);
                break;
            case EDIT:
                entry.applyEditVisibility(first);
                break;
            case ACCESS:
                entry.applyAccess(first);
                break;
            case LABEL:
                // The words are joined with single spaces: ["Wall", "height"] gives "Wall height".
                entry.setPrimaryDescriptor(String.join(" ", arguments));
                break;
            case DESCRIPTION:
                entry.setSecondaryDescriptor(String.join(" ", arguments));
                break;
            // UNDEFINED and the declaring words set nothing; they are only logged.
            default:
                Log.LOGGER.warn("no setting " + this + " for " + entry.getKey());
                break;
        }
    }
}
