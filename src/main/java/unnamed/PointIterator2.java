/*
 * Walks a TileSpec's Column2 samples from a start row and decodes each sample row into one shared
 * ColoredPoint, using channel indices fixed at construction. offset is the next row inside the
 * current sample, and only rows below the sample's cursor are valid. consumed sums the rows left
 * behind in earlier samples and feeds the progress fraction. next returns the same point object
 * every call, so callers that keep a point need to copy it.
 */
package unnamed;

import java.awt.Color;
import java.util.Iterator;
import java.util.function.Consumer;

/**
 * Iterates over the points of a {@link TileSpec}, one {@link Column2} sample at a time.
 */
public final class PointIterator2 implements Iterator<ColoredPoint> {
	private final int xIndex;
	private final int yIndex;
	private final int zIndex;
	private final int redIndex;
	private final int greenIndex;
	private final int blueIndex;
	private final int weightIndex;
	private final int columnIndex;
	private final int rowIndex;
	private final boolean usesPosition;
	private final boolean hasColor;
	private final boolean hasWeight;
	private final Iterator<Column2> sampleIterator;
	Column2 currentSample;
	ColoredPoint currentPoint;
	/**
	 * Row within currentSample to read next; valid while below currentSample.cursor.
	 */
	int offset;
	/**
	 * Adds in advanceSample, giving the rows passed before the current sample.
	 */
	long consumed;
	private long total;
	private Consumer<Double> progress;
	final TileSpec source;

	PointIterator2(final TileSpec source,
	               final int xIndex, final int yIndex, final int zIndex,
	               final int redIndex, final int greenIndex, final int blueIndex,
	               final int weightIndex, final int columnIndex, final int rowIndex,
	               final Consumer progress,
	               final int start,
	               final boolean usesPosition, final boolean hasColor, final boolean hasWeights) {
		this.source = source;
		this.currentSample = null;
		// The single point returned by every call to next.
		this.currentPoint = new ColoredPoint();
		this.offset = 0;
		this.consumed = 0;
		this.total = source.getLength();

		this.xIndex = xIndex;
		this.yIndex = yIndex;
		this.zIndex = zIndex;
		this.redIndex = redIndex;
		this.greenIndex = greenIndex;
		this.blueIndex = blueIndex;
		this.weightIndex = weightIndex;
		this.columnIndex = columnIndex;
		this.rowIndex = rowIndex;
		this.usesPosition = usesPosition;
		this.hasColor = hasColor;
		this.hasWeight = hasWeights;

		this.progress = progress;

		// The sample iterator is taken here, so iteration begins at start rather than at row zero.
		this.sampleIterator = source.iteratorFrom(start);
	}

	/**
	 * Moves forward by index rows, crossing samples as needed. Example: cursor 10, offset 4, index
	 * 8: 4+8 is not below 10, so index becomes 8-(10-4)=2, the next sample loads with offset 0,
	 * and 2 is below its cursor, so offset becomes 2. Returns false if the samples run out first.
	 */
	public boolean advanceTo(int index) {
		if(this.currentSample == null) {
			if(!advanceSample()) return false;
		}
		while(true) {
			if(this.currentSample != null && this.offset + index < this.currentSample.cursor) {
				this.offset = index;
				return true;
			}
			index -= this.currentSample.cursor - offset;
			if(!advanceSample()) return false;
		}
	}

	/**
	 * Adds the rows read so far to consumed before loading the next sample. An exception from the
	 * sample iterator is logged and ends iteration with false. Progress is reported on each load
	 * and is set to 1.0 once no samples remain.
	 */
	public boolean advanceSample() {
		this.consumed += offset;
		this.offset = 0;
		if(this.sampleIterator.hasNext()) {
			try {
				this.currentSample = this.sampleIterator.next();
			} catch(final Exception exc) {
				Log.LOGGER.error(Log.describe(exc));
				return false;
			}
			// For example, 500 rows consumed of a total of 2000 reports 0.25.
			this.progress.accept(this.consumed / (double)this.total);
			return this.currentSample != null;
		} else {
			this.progress.accept(1.0);
			return false;
		}
	}

	@Override
	public ColoredPoint next() {
		// At the end this returns null rather than throwing NoSuchElementException.
		if(!this.hasNext()) return null;

		if(this.usesPosition) {
			final double x = this.currentSample.getValue(this.offset, this.xIndex).doubleValue();
			final double y = this.currentSample.getValue(this.offset, this.yIndex).doubleValue();
			final double z = this.currentSample.getValue(this.offset, this.zIndex).doubleValue();
			this.currentPoint.setPosition(x, y, z);
		} else {
			// the position is stored as a radius and two angles
			final double radius = this.currentSample.getValue(this.offset, this.xIndex).doubleValue();
			final double theta = this.currentSample.getValue(this.offset, this.yIndex).doubleValue();
			final double phi = this.currentSample.getValue(this.offset, this.zIndex).doubleValue();
			// toDirection writes a direction built from theta and phi into the point's position in
			// place, and the next step scales it by the radius.
			ArrayUtils.toDirection(theta, phi, this.currentPoint.getPosition());
			this.currentPoint.getPosition().scale(radius);
		}
		// Color and weight are set only when enabled. Otherwise the values from an earlier row
		// stay on the reused point. Color throws IllegalArgumentException for components outside 0
		// to 255.
		if(this.hasColor) {
			final int red = this.currentSample.getValue(this.offset, this.redIndex).intValue();
			final int green = this.currentSample.getValue(this.offset, this.greenIndex).intValue();
			final int blue = this.currentSample.getValue(this.offset, this.blueIndex).intValue();
			this.currentPoint.setColor(new Color(red, green, blue));
		}
		if(this.hasWeight) {
			final Double weight = this.currentSample.getValue(this.offset, this.weightIndex).doubleValue();
			this.currentPoint.setWeight(weight);
		}
		// Without a valid index, column and row are -1.
		if(this.source.hasValidIndex()) {
			this.currentPoint.column = this.currentSample.getValue(this.offset, this.columnIndex).intValue();
			this.currentPoint.row = this.currentSample.getValue(this.offset, this.rowIndex).intValue();
		} else {
			this.currentPoint.column = -1;
			this.currentPoint.row = -1;
		}
		// Advancing after the reads makes the next call read the following row.
		this.offset++;
		return this.currentPoint;
	}

	@Override
	public boolean hasNext() {
		// When the current sample is used up, this loads the next one as a side effect, which also
		// reports progress.
		if(this.currentSample != null && this.offset < this.currentSample.cursor) return true;
		return advanceSample();
	}
}
