/*
 * Builds and queries a coarse grid of Point3i2 values over a field that wraps horizontally with
 * period. The constructor samples the full-size arrays X and Y through computePoint at cycle by
 * columns nodes, moving a horizontal offset until every node resolves. scaleX, scaleY, inverseX
 * and inverseY convert between field and grid coordinates, with x taken modulo period. sampleAt
 * interpolates between four neighbouring nodes and undoes wrap-around in their stored x values,
 * and smoothWrapped replaces outlying x values in each grid column.
 */
package unnamed;

import app.math.Point3i2;

public class WrapGrid
{
	private int cycle; //2*columns
	private int columns;
	private int period;
	private Point3i2[][] points = null;
	private int offset = 0;
	private int span;
	private int step;
	private int margin;
	private int limit;
	
	public Point3i2[][] getPoints() {
		return points;
	}
	
	public float scaleX(float x) {
		x += offset;
		if (x < 0) {
			x += period;
		}
		x = x % period;
		// Example: period 360, cycle 20, offset 0: x 90 gives 90*20/360 = 5.
		return ( x * cycle) / period;
	}
	
	public float scaleY(float y) {
		return (y * columns) / span;
	}
	
	public float inverseX(float x) {
		// Inverse of scaleX: grid x 5 with period 360 and cycle 20 gives field x 90.
		x = (x * period) / cycle - offset;
		if (x < 0)
			x += period;
		return x % period;
	}	

	public float inverseY(float y) {
		return y * span / columns;
	}	
	
	public WrapGrid(int columns, int period, int span, int step, int margin, int limit, 
			final int[] Y, final int[] X, int deltaStep, double m) 
	{
		this.columns = columns;
		this.cycle = 2 * this.columns;
		this.points = new Point3i2[cycle][columns];
		this.period = period;
		this.span = span;
		this.step = step;
		this.margin = margin;
		this.limit = limit;
		offset = 0;
		// shift the offset until every cell resolves; at the last offset of a cycle empty cells are accepted
		while (true) {
			boolean fail = false;
			// mid is true only when offset+1 is a multiple of cycle, for example offset 19 with
			// cycle 20.
			boolean mid = (offset + 1) % this.cycle == 0;

			for (int x = 0; x < this.cycle; ++x) {
				for (int y = 0; y < this.columns; ++y) {
					int x2 = (int) inverseX(x);
					
					Point3i2 point = this.computePoint((int) inverseY(y), x2, 
							this.margin, this.limit, this.period, this.span, this.step, 
							Y, X, deltaStep, m);

					// An empty node is accepted only on a mid pass. Any other empty node abandons
					// this offset and the search moves on.
					if (point != null || mid) {
					} else {
						fail = true;
						break;
					}
					
					this.points[x][y] = point;
				}

				if (fail) {
					break;
				}
			}
			if (!fail) {
				break;
			}
			++offset;
		}
	}
		
	/**
	 * Estimates a value for field cell (y, x) from the nearest filled cells in the same field
	 * column, where -1 in X marks an empty cell and both arrays are indexed row by row as
	 * y*width+x.
	 */
	public static Point3i2 computePoint(
			int y, int x, int margin, int limit, int width, int span, 
			int step, final int[] Y, final int[] X, int maxMargin, double m)
	{
		int maxDY = 100;
		
		int p = 0, p2 = 0;
		boolean neightbor = false, neighbor2 = false;
		// Searches towards larger y, at most step-y-1 rows, and leaves p at the distance found.
		if (y < step - 1) {
			for (p = 1; p < step - y; p++) {
				if (X[(y + p) * width + x] != -1) {
					neightbor = true;
					break;
				}
			}
		}
		// Searches towards smaller y only when y exceeds 100, covering y-100 rows and leaving p2
		// at the distance found.
		if (y > maxDY) {
			for (p2 = 1; p2 <= y - maxDY; p2++) {
				if (X[(y - p2) * width + x] != -1) {
					neighbor2 = true;
					break;
				}
			}
		}
		
		if (!neightbor && !neighbor2) {
			int cellInt = 0;
			cellInt = X[y * width + x];
			return null;
		}
		int px, py;
		if (neightbor && neighbor2) {
			float d1 = X[(y + p) * width + x];
			float d2 = X[(y - p2) * width + x];
			float d3 = Y[(y + p) * width + x];
			float d4 = Y[(y - p2) * width + x];
			// unwrap across the seam before interpolating
			if (Math.abs(d1 - d2) > 0.5 * margin) {
				if (d2 < d1) {
					d2 += margin;
				} else {
					d1 += margin;
				}
			}
			// Each side is weighted by the other's distance, so the nearer cell counts more.
			// Example: p 1 and p2 3 give d1 three quarters of the weight.
			px = Math.round((d2 * p + d1 * p2) / (p2 + p));
			py = Math.round((d4 * p + d3 * p2) / (p2 + p));
			// px is wrapped into [0, margin) and py is clamped to [0, limit-1].
			px = px < 0 ? px + margin : px;
			px = px >= margin ? px - margin : px;
			py = py < 0 ? 0 : py;
			py = py >= limit ? limit - 1 : py;
			// The third component is 1 only when both neighbours lie within maxMargin rows.
			int dp = p > maxMargin || p2 > maxMargin ? 0 : 1;
			return new Point3i2(px, py, dp);
		} else {
			float x1, y1;
			if (neightbor) {
				x1 = X[(y + p) * width + x];
				// Scales the lower neighbour's Y by y/(y+p), which gives 0 at y 0.
				y1 = (float) Y[(y + p) * width + x] * y / (y + p);
			} else {
				x1 = X[(y - p2) * width + x];
				// This guard prevents a division by zero in the blend below.
				if (p2 + step - y == 0) {
					y1 = (float) limit * y / step;
				} else {
					// Blends the upper neighbour's Y with limit, and the weight of limit grows
					// with the distance p2.
					y1 = (float) (step - y) / (p2 + step - y) * Y[(y - p2) * width + x];
					y1 += (float) p2 / (p2 + step - y) * limit;
				}
			}
			px = Math.round(x1);
			py = Math.round(y1);
			return new Point3i2(px, py, 0);
		}
	}
	
	public Point3i2 sampleAt(int y, int x) 
	{
		float cellX, cellY;
		cellX = scaleX(x);
		cellY = scaleY(y);
		int intX = (int) cellX;
		int intY = (int) cellY;

		// The last grid row has no row after it to interpolate with.
		if (intY + 1 >= columns) 
			return null;
		Point3i2 p1, p2, p3, p4; 
		p1 = points[intX][intY];
		// The right neighbour wraps to grid column 0 at the end of the cycle.
		p2 = points[(intX + 1) % cycle][intY];
		p3 = points[intX][intY + 1];
		p4 = points[(intX + 1) % cycle][intY + 1];
		if (p1 == null || p3 == null || p2 == null || p4 == null)
			return null;
		
		float fractX = cellX - intX;
		float fractY = cellY - intY;
		float top = p2.y + fractY * ((float) p4.y - p2.y);
		float bottom = p1.y + fractY * ((float) p3.y - p1.y);
		// work on copies so the grid itself stays untouched
		float x1 = p1.x;
		float x2 = p2.x;
		float x3 = p3.x;
		float x4 = p4.x;
		// t1 and t2 record whether x increases from the left node to the right node in each row,
		// and the margin shifts below undo wrapping across the seam.
		boolean t1 = x1 < x2;
		boolean t2 = x3 < x4;
		
		float delta1 = Math.abs(x1 - x3);
		float delta2 = Math.abs(x2 - x4);
		if (!t1 || !t2) {
			if (t1 && delta2 < delta1) {
				x1 += margin;
			} else if (t1) {
				x2 -= margin;
			}
			if (t2 && delta2 < delta1) {
				x3 += margin;
			} else if (t2) {
				x4 -= margin;
			}
		} else {
			x1 += margin;
			x3 += margin;
		}
		delta1 = x1 - x3;
		delta2 = x2 - x4;
		float dI21 = x1 - x2;
		float dI43 = x3 - x4;
		float maxDX = 20;
		// If the left or the right pair still differs by more than 20, one node copies its
		// vertical partner, picked by which row has the larger horizontal spread.
		if (Math.abs(delta1) > maxDX) {
			if (Math.abs(dI21) > Math.abs(dI43)) {
				x1 = x3;
			} else {
				x3 = x1;
			}
		} else if (Math.abs(delta2) > maxDX) {
			if (Math.abs(dI21) > Math.abs(dI43)) {
				x2 = x4;
			} else {
				x4 = x2;
			}
		}
		float sx = (1 - fractY) * (x1 + fractX * (x2 - x1)) + fractY * (x3 + fractX * (x4 - x3));
		// sy weights the right edge (top) by fractX and the left edge (bottom) by 1-fractX.
		float sy = fractX * top + (1 - fractX) * bottom;
		return new Point3i2((int) sx, (int) sy, 0);
	}
	
	public void smoothWrapped(int period) 
	{
		int radius = 50;
		int[] alignX = new int[cycle];
		int[] alignY = new int[cycle];
		// For each grid column, alignX becomes the most frequent x, the smallest one on a tie
		// because of the strict comparison, or -1 if the column is empty. The histogram has period
		// entries, so every x must lie in [0, period).
		for (int x = 0; x < cycle; ++x) {
			int[] hist = new int[period];
			for (int i = 0; i < hist.length; hist[i++] = 0);
			for (int y = 0; y < columns; ++y) {
				Point3i2 point = points[x][y];
				if (point != null)
					hist[point.x] += 1;
			}
			
			alignX[x] = -1;
			alignY[x] = 0;
			for (int i = 0; i < hist.length; ++i) {
				if (hist[i] != 0 && hist[i] > alignY[x]) {
					alignX[x] = i;
					alignY[x] = hist[i];
				}
			}
		}
		
		// The mask, built before any edits, marks non-null nodes within radius 50 of their
		// column's mode. Later replacements therefore do not change which neighbours count.
		boolean[][] mask = new boolean[cycle][columns];
		for (int x = 0; x < cycle; ++x) {
			for (int y = 0; y < columns; ++y) {
				mask[x][y] = false;
			}
		}
		for (int x = 0; x < cycle; ++x) {
			for (int y = 0; y < columns; ++y) {
				Point3i2 point = points[x][y];

				if (point == null) {
					continue;
				}
				
				int dY = Math.abs(point.x - alignX[x]);
				if (dY <= radius) {
					mask[x][y] = true;
				}
			}
		}
		for (int x = 0; x < cycle; ++x) {
			for (int y = 0; y < columns; ++y) {
				Point3i2 point = points[x][y];

				if (point == null) {
					continue;
				}
				
				int dY = Math.abs(point.x - alignX[x]);
				if (dY > radius) {
					// Both neighbours are masked, which also guarantees they are non-null.
					// Example: left 10 and right 350 with period 360 become 370 and 350, whose
					// mean 360 wraps to 0.
					if (mask[(x - 1 + cycle) % cycle][y] && mask[(x + 1) % cycle][y]) {
						Point3i2 point1 = points[(x - 1 + cycle) % cycle][y];
						Point3i2 point2 = points[(x + 1) % cycle][y];
						int p1 = point1.x;
						int p2 = point2.x;
						if (p1 < p2) {
							p1 += period;
						}
						point.x = (int) (0.5 * (p1 + p2)) % period;
					} else
						point.x = alignX[x];
				}
			}
		}
	}
}
