package unnamed;

/** How a box is painted: filled only, or filled and edged with a line. */
public enum FillMode {
	FILLED,
	FILLED_AND_HEDGE;

	public boolean hasEdge() {
		// Only FILLED_AND_HEDGE draws the edge line.
		return this == FILLED_AND_HEDGE;
	}
}
