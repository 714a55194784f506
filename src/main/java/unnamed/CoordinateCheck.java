package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.vecmath.Tuple2i;

/**
 * An instance of this class represents the result of a check that all
 * coordinates are set.
 */
public class CoordinateCheck implements CheckResult {
	private Category kind = Category.LINECHECK_COORDINATES;
	private int errorIndex = -1;
	private String name;
	private int line;
	private Tuple2i[] coordinates = new Tuple2i[4];

	/**
	 * Stores the coordinates to be checked.
	 */
	public CoordinateCheck(String name, int line, Tuple2i[] coordinates) {
		this.line= line;
		this.coordinates = coordinates;
		this.name = name;
	}

	@Override
	public Category getCategory() {
		return kind;
	}

	@Override
	public boolean isHidden() {
		for (int i = 0; i < coordinates.length; i++) {
			// x == MIN_VALUE <=> x coordinate is missing
			if (coordinates[i].x == Integer.MIN_VALUE) {
				errorIndex = i * 2;
			}
			// y == MIN_VALUE <=> y coordinate is missing
			if (coordinates[i].y == Integer.MIN_VALUE) {
				errorIndex = i * 2 + 1;
			}
			// if error detected, don't check further
			if (errorIndex != -1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Map<String, EventListener> getListeners() {
		// this check does not report listener errors
		return new HashMap<String, EventListener>();
	}

	@Override
	public int getIndex() {
		return line;
	}

	@Override
	public String getName() {
		return name;
	}
}
