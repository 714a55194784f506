package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule profiles of the application: whether rules apply at all, how much their use is logged,
 * the profile rules read so far, and the lookup of the property keys rules name.
 */
public class Filter2 {

	private static final Filter2 INSTANCE = new Filter2();

	private final List<ProfileRule> rules = new ArrayList<>();
	private volatile boolean enabled = true;
	private volatile int verbosity;

	public static Filter2 getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** How much the use of rules is logged: 0 not at all, higher values more. */
	public int getVerbosity() {
		return verbosity;
	}

	/** The key of the context's options with the name (any case), null if it has none. */
	public Key findKey(String name, BindingFactory context) {
		if (name == null || context == null)
			return null;
		return context.getOptionKeys().filter(k -> name.equalsIgnoreCase(k.name())).findFirst().orElse(null);
	}

	/** Puts the profile rule in force. */
	public static void apply(ProfileRule rule) {
		if (rule != null)
			synchronized (INSTANCE.rules) {
				INSTANCE.rules.add(rule);
			}
	}
}
