package unnamed;

import javax.swing.SpinnerNumberModel;

/** A spinner of a part of a time of day (0 to max): stepping past one end comes in at the other. */
class WrappingSpinnerModel extends SpinnerNumberModel {
	private static final long serialVersionUID = 1L;

	final DateTimePickerDialog owner;
	private final int max;

	WrappingSpinnerModel(DateTimePickerDialog owner, int value, int max) {
		// A start value out of range is clamped: with max 59, 75 starts at 59 and -3 at 0.
		super(Math.max(0, Math.min(max, value)), 0, max, 1);
		this.owner = owner;
		this.max = max;
	}

	@Override
	public Object getNextValue() {
		int value = getNumber().intValue();
		// Past max the next value is 0, and before 0 the previous one is max.
		return value >= max ? 0 : value + 1;
	}

	@Override
	public Object getPreviousValue() {
		int value = getNumber().intValue();
		return value <= 0 ? max : value - 1;
	}
}
