package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The rule profiles of the application: whether rules apply at all, how much their use is logged,
 * the profile rules read so far, and the lookup of the property keys rules name.
 */
public class Filter2 {

	/**
	 * Made once on class load; getInstance and getRegistry both give it.
	 */
	private static final Filter2 INSTANCE = new Filter2();

	private final List<ProfileRule> rules = new ArrayList<>();
	/**
	 * Volatile so the switch, set by State or setEnabled, is seen on other threads without a lock.
	 */
	private volatile boolean enabled = true;
	private volatile int verbosity;
	private final State state = new State();
	private volatile RuleNode root;
	private volatile File inputFile;
	private volatile RuleReport report = new RuleReport();

	public static Filter2 getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The rule profiles (there is one registry, the application's). */
	public static Filter2 getRegistry() {
		return INSTANCE;
	}

	/** Whether rules apply, as the import options show and set it. */
	public static State getState() {
		return INSTANCE.state;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int verbosity() {
		return getVerbosity();
	}

	/** The rule file read last, or null. */
	public File getInputFile() {
		return inputFile;
	}

	/** What reading the rule file reported. */
	public RuleReport getReport() {
		return report;
	}

	/** Reads the rules of the file; they replace the rules read before when the file parses without error. */
	public synchronized boolean loadFile(File file) {
		RuleReport fresh = new RuleReport();
		inputFile = file;
		// The file and report are replaced before any check, so even a failed read shows its file
		// and its errors.
		report = fresh;
		if (file == null || !file.isFile()) {
			fresh.error(String.valueOf(file));
			return false;
		}
		RuleParser parser = RuleParser.parseFile(file, fresh);
		// On failure the root is kept, so the rules read before stay in force.
		if (parser == null || parser.getState().hasError())
			return false;
		root = parser.getParentScope();
		return true;
	}

	/** Hands every profile rule that holds for the context to the consumer; false when rules are off or none are read. */
	public boolean apply(Consumer<RuleNode> consumer, BindingFactory context) {
		// Read once into a local so a concurrent loadFile can't swap the root between the null
		// check and the walk.
		RuleNode rules = root;
		return enabled && rules != null && rules.visitMatching(consumer, context);
	}

	public boolean applyRules(Consumer<ProfileRule> consumer, BindingFactory context) {
		// Every node the rules hand on is cast to ProfileRule.
		return consumer != null && apply(node -> consumer.accept((ProfileRule) node), context);
	}

	/** The key named so (any case) of the owner's options; null when the owner has no options or none of that name. */
	public Key getKey(String name, Object owner) {
		return owner instanceof BindingFactory ? findKey(name, (BindingFactory) owner) : null;
	}

	/** How much the use of rules is logged: 0 not at all, higher values more. */
	public int getVerbosity() {
		return verbosity;
	}

	/** The key of the context's options with the name (any case), null if it has none. */
	public Key findKey(String name, BindingFactory context) {
		if (name == null || context == null)
			return null;
		// First key of the context's order whose name matches, ignoring case.
		return context.getOptionKeys().filter(k -> name.equalsIgnoreCase(k.name())).findFirst().orElse(null);
	}

	/**
	 * What the profile rule does for the context: the value function its command is, or the
	 * context's option the command names; null (reported) when it is neither.
	 */
	public static PluginMatch match(ProfileRule rule, BindingFactory context, EntryListener reporter) {
		CommandCall call = rule == null ? null : rule.getTarget();
		if (call == null || call.isEmpty() || context == null)
			return null;
		// The values of the call's arguments, joined by spaces.
		String detail = String.join(" ", call.getFilters().stream().map(Filter::getValue).toArray(String[]::new));
		// A command that is a value function wins; the context's options are then not looked up.
		if (call.getCommand() instanceof ValueKind)
			return new PluginMatch((ValueKind) call.getCommand(), null, detail, false);
		Key key = INSTANCE.findKey(call.getValue(), context);
		if (key == null) {
			if (reporter != null)
				reporter.debug(call.getValue());
			return null;
		}
		// The last flag is true when the option is in any state but ENABLED.
		return new PluginMatch(null, key, detail, context.getPropertyState(key, null) != AccessMode.ENABLED);
	}

	/** What the profile rule does for the context, as {@link #match}, reporting to the log only. */
	public static PluginMatch findMatch(ProfileRule rule, BindingFactory context) {
		return match(rule, context, NullReporter.INSTANCE);
	}

	/** Puts the profile rule in force. */
	public static void apply(ProfileRule rule) {
		if (rule != null)
			synchronized (INSTANCE.rules) {
				INSTANCE.rules.add(rule);
			}
	}

	/** The switch of the rules as an option: on while rules apply. */
	public final class State {

		public boolean isActive() {
			// Reads and writes the outer flag, so State and setEnabled always agree.
			return enabled;
		}

		public void setActive(boolean active) {
			enabled = active;
		}
	}

	/** Collects the messages of reading a rule file, one a line. */
	public static class RuleReport implements EntryListener {

		private final StringBuilder text = new StringBuilder();

		@Override
		public synchronized void setText(String line) {
			// Null and empty lines are dropped; every kept line ends with a newline.
			if (line != null && !line.isEmpty())
				text.append(line).append('\n');
		}

		@Override
		public boolean setProgress(Float progress) {
			return true;
		}

		public synchronized String getText() {
			return text.toString();
		}
	}
}
