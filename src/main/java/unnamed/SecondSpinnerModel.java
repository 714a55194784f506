package unnamed;

/** The second (0 to 59) of a {@link DateTimePickerDialog}. */
class SecondSpinnerModel extends WrappingSpinnerModel {
	private static final long serialVersionUID = 1L;

	SecondSpinnerModel(DateTimePickerDialog owner, int value) {
		// 59 is the largest second.
		super(owner, value, 59);
	}
}
