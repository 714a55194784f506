package unnamed;

/** The value a node stands for while its real value is not known: one shared instance, told apart by identity. */
public final class Placeholder2 {
}
