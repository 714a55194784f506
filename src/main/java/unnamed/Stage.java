package unnamed;

/** Where a publication stands: being designed, compiled, or published. */
public enum Stage {
	DESIGN,
	COMPILED,
	PUBLISHED
}
