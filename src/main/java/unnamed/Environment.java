package unnamed;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The environment a project was set up for: the machines it may run on, its entries and its
 * value (the validation mode). The static part tells how the application itself runs.
 */
public class Environment {

	/**
	 * Volatile, so a value set on one thread is seen by readers on other threads.
	 */
	private static volatile boolean restricted;

	private final Object value;
	private final List<String> allowedMachines = new ArrayList<>();
	private final List<Object> entries = new ArrayList<>();

	public Environment(Object value, Collection<String> allowedMachines, Collection<?> entries) {
		this.value = value;
		// A null collection is treated as empty. The given elements are copied into lists of this
		// object's own.
		if (allowedMachines != null)
			this.allowedMachines.addAll(allowedMachines);
		if (entries != null)
			this.entries.addAll(entries);
	}

	public Object getValue() {
		return value;
	}

	public List<?> getEntries() {
		return Collections.unmodifiableList(entries);
	}

	/** Whether the project may run on the machine; a project naming no machines runs on none but its own list. */
	public boolean isAllowed(String machineId) {
		// An empty list allows every machine.
		if (allowedMachines.isEmpty())
			return true;
		// Machine ids are compared ignoring case, and a null id is never allowed when a list is
		// given.
		return machineId != null && allowedMachines.stream().anyMatch(machineId::equalsIgnoreCase);
	}

	/** Whether the JVM runs under a debugger (a jdwp agent) or with -Ddebug=true. */
	public static boolean isDebug() {
		// Boolean.getBoolean reads the system property "debug" and is true only for "true", in any
		// case.
		if (Boolean.getBoolean("debug"))
			return true;
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			// A JVM argument containing "jdwp" means the debug agent was loaded, whether or not a
			// debugger is attached.
			if (arg.contains("jdwp"))
				return true;
		}
		return false;
	}

	/** Whether the application runs from compiled classes rather than from its jar. */
	public static boolean isDevelopment() {
		try {
			URL location = Environment.class.getProtectionDomain().getCodeSource().getLocation();
			// A location not ending in ".jar", such as a classes folder, counts as development.
			return location != null && !location.getPath().endsWith(".jar");
		} catch (SecurityException | NullPointerException e) {
			return false;
		}
	}

	public static boolean isDevelopmentMode() {
		return isDevelopment();
	}

	/** Whether file system actions (choosing or opening output folders) are withheld from the user. */
	public static boolean isRestricted() {
		return restricted;
	}

	public static void setRestricted(boolean value) {
		restricted = value;
	}
}
