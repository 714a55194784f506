package unnamed;

/**
 * What a profile rule does for one object: the value function it calls, or the option of the
 * object it sets, with the rule's arguments.
 */
public class PluginMatch {

	/** The value function the rule calls; null when the rule sets an option. */
	public final ValueKind kind;
	/** The option of the object the rule sets; null when the rule calls a value function. */
	public final Key key;
	/** The rule's arguments as text. */
	public final String detail;
	/** Whether the rule sets an option that the object doesn't let be changed. */
	public final boolean flagged;

	/**
	 * One of kind and key is meant to be null. The constructor checks neither, nor whether they
	 * agree with flagged.
	 */
	public PluginMatch(ValueKind kind, Key key, String detail, boolean flagged) {
		this.kind = kind;
		this.key = key;
		this.detail = detail;
		this.flagged = flagged;
	}
}
