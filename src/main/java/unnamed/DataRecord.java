package unnamed;

public class DataRecord {

	// run-time switches read by the tree code: A stays cleared, B stays set
	private static int flagA = 0;
	private static int flagB = 1;

	public static int getFlagA() {
		return flagA;
	}

	public static int getFlagB() {
		return flagB;
	}
}
