/*
 * Spinner model whose values are FileCell items that pair a unit with a number. setValue records
 * the current value and, when the owning spinner is not editing, also keeps it as the saved value.
 * Stepping adds or subtracts the spinner's scale, keeping the unit.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

class SpinnerValueModel extends SpinnerNumberModel {
    FileCell<DisplayItem> currentValue;
    private FileCell<DisplayItem> savedValue;
    final ValueSpinner config;
    SpinnerValueModel(ValueSpinner l) {
        super();
        config = l;
    }

    @Override
    public FileCell<DisplayItem> getValue() {
        if (currentValue != null) {
            return currentValue;
        }
        // With no current value, a new cell with the data source's unit and 0 is returned, so
        // stepping starts from 0.
        return new FileCell<>(config.dataSource.getUnit(), 0D);
    }

    @Override
    public void setValue(Object object) {
        FileCell<DisplayItem> item;
        if (object instanceof FileCell) {
            // Any other object, null included, clears the value.
            item = (FileCell<DisplayItem>) object;
        } else {
            item = null;
        }
        // Values set while editing leave the saved value alone, so getSavedValue and
        // getInitialValue return what was there before the edit.
        if (!config.editing) {
            savedValue = item;
        }
        currentValue = item;
        fireStateChanged();
    }

    public FileCell<DisplayItem> getSavedValue() {
        return savedValue;
    }

    /** The value from before the current edit. */
    public FileCell<DisplayItem> getInitialValue() {
        return savedValue;
    }

    @Override
    public FileCell<DisplayItem> getNextValue() {
        return stepValue(1.0);
    }

    @Override
    public FileCell<DisplayItem> getPreviousValue() {
        return stepValue(-1.0);
    }
    final FileCell<DisplayItem> stepValue(double direction) {
        final FileCell<DisplayItem> value = getValue();
        // Example: a value of 5.0 with scale 0.5 steps to 5.5 up and 4.5 down.
        return new FileCell<>(value.getUnit(), 
                (value.doubleValue()+(direction*config.getScale())));
    }
}
