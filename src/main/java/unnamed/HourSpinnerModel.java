package unnamed;

/** The hour (0 to 23) of a {@link DateTimePickerDialog}. */
class HourSpinnerModel extends WrappingSpinnerModel {
	private static final long serialVersionUID = 1L;

	HourSpinnerModel(DateTimePickerDialog owner, int value) {
		// 23 is passed as the top of the 0 to 23 hour range.
		super(owner, value, 23);
	}
}
