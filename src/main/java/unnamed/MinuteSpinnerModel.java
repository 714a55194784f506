package unnamed;

/** The minute (0 to 59) of a {@link DateTimePickerDialog}. */
class MinuteSpinnerModel extends WrappingSpinnerModel {
	private static final long serialVersionUID = 1L;

	MinuteSpinnerModel(DateTimePickerDialog owner, int value) {
		// 59 is the top of the minute range, which starts at 0.
		super(owner, value, 59);
	}
}
