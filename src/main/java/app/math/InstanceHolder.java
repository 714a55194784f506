/*
 * Shares one static Counter array through a setter and getter; the field is null on load, so it
 * stays null until setInstances runs.
 */
package app.math;

import unnamed.Counter;

public class InstanceHolder {
	private static Counter[] instances;
	static {
		if (getInstances() != null) {
			setInstances(new Counter[1]);
		}
	}

	private InstanceHolder() {
	}

	public static void setInstances(Counter[] instances) {
		InstanceHolder.instances = instances;
	}

	public static Counter[] getInstances() {
		return instances;
	}
}
