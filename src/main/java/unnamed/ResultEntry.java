package unnamed;

/**
 * A shape put into a result list: the shape (as the region it covers), the project it came from,
 * and the scale it was made at relative to its source.
 */
public class ResultEntry extends AbstractTool {

	private final float scale;

	public ResultEntry(Marker shape, Project2 source) {
		// A scale of 1 means the same size as the source, and describe then leaves the scale out.
		this(shape, source, 1F);
	}

	public ResultEntry(Marker shape, Project2 source, float scale) {
		super(shape, source);
		this.scale = scale;
	}

	/** An entry can be applied while it is enabled. */
	@Override
	public boolean canApply() {
		return isEnabled();
	}

	@Override
	public AbstractTool withTarget(Marker target) {
		// The copy keeps the scale and the enabled state.
		ResultEntry copy = new ResultEntry(target, getView(), scale);
		copy.setEnabled(isEnabled());
		return copy;
	}

	@Override
	protected String describe(boolean alert) {
		// For example, target T, scale 2, disabled and alert give "result T x2.0 (off)".
		return getName() + " " + getTarget() + (scale != 1F ? " x" + scale : "") + (alert && !isEnabled() ? " (off)" : "");
	}

	@Override
	protected String getName() {
		return "result";
	}

	/** The entry's values by name: "scale", "enabled"; null for any other name. */
	@Override
	public Object lookup(String id) {
		// A null id throws NullPointerException, as any switch on a String does.
		switch (id) {
			case "scale":
				return scale;
			case "enabled":
				return isEnabled();
			default:
				return null;
		}
	}
}
