/*
 * Maps a double range onto the slider's integer positions, where position i stands for min + i *
 * step. The integer scale runs from 0 to round((max - min) / step).
 */
package unnamed;

import java.util.function.Function;

import javax.swing.JSlider;

public class DoubleSlider extends JSlider {
	
	private static final long serialVersionUID = 1L;
	protected double step;
	protected Range2 range;
	protected Function<Integer, Double> converter;
	
	public DoubleSlider(double min, double max, double step) {
		// With min 0, max 1 and step 0.1 the slider runs from 0 to 10.
		super(0, (int)Math.round((max - min) / step));
		configure(min, max, step);
	}
	
	public DoubleSlider(double min, double max) {
		this(min, max, 0.1);
	}
	
	public void configure(double min, double max, double step) {
		this.step = step;
		this.range = new Range2(min, max);
		setSnapToTicks(true);
	}
	
	public Function<Integer, Double> getConverter() {
		// The lambda reads step and range each time it is applied, so it follows later configure
		// calls.
		converter = i -> (i * step + range.getMin());
		return converter;
	}
	
	public void setScaledValue(double scaledValue) {
		// Rounds to the nearest position: 0.37 with min 0 and step 0.1 gives 3.7, so the slider is
		// set to 4.
		super.setValue((int)Math.round((scaledValue -range.getMin()) / step));
	}

	public double getScaledValue() {
		return (super.getValue() * step + range.getMin());
	}
}
