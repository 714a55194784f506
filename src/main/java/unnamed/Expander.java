package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grows a region of a {@link Grid} from a seed cell, breadth first over the cells that hold
 * points: each step adds the next cells of the front and makes their unvisited neighbours the new
 * front. It keeps the cells reached, in the order reached, and the cells of the last step.
 */
public class Expander {

	private final Grid grid;
	/**
	 * Keyed by getKey(), so two cells with equal keys count as one visit.
	 */
	private final Map<String, Mode3> visited = new HashMap<>();
	private final Deque<Mode3> front = new ArrayDeque<>();
	private final List<Mode3> expanded = new ArrayList<>();
	private List<Mode3> added = new ArrayList<>();

	public Expander(Grid grid, Mode3 start) {
		this.grid = grid;
		if (start != null) {
			// The seed enters the visited map before any step, so the map handed to neighbour
			// searches already holds it.
			visited.put(start.getKey(), start);
			front.add(start);
		}
	}

	/** Whether the region has stopped growing: no cell is left to add and the last step added none (its cells are still to be read). */
	public boolean isDone() {
		return front.isEmpty() && added.isEmpty();
	}

	/** Adds up to count cells (no limit for a negative count); returns them, null if none was left. */
	public List<Mode3> expand(int count) {
		// A fresh list each step, so a list returned earlier stays as it was.
		added = new ArrayList<>();
		while (!front.isEmpty() && (count < 0 || added.size() < count)) {
			Mode3 cell = front.poll();
			added.add(cell);
			expanded.add(cell);
			// Null from the grid means there are no neighbours to queue.
			List<Mode3> next = grid.unvisitedNeighbors(cell, visited);
			if (next != null)
				front.addAll(next);
		}
		// A count of zero adds nothing and so also returns null.
		return added.isEmpty() ? null : added;
	}

	/** Adds cells until the region holds the given number of cells (no limit for a negative one) or none is left. */
	public void expandLimit(int limit) {
		// E.g. a limit of 10 with 4 cells reached adds up to 6. A limit at or below the size
		// passes 0 and adds none.
		expand(limit < 0 ? -1 : Math.max(0, limit - expanded.size()));
	}

	/** Adds up to count cells; their points are then {@link #getAddedPoints()}. */
	public void grow(int count) {
		expand(count);
	}

	public List<Mode3> getExpanded() {
		return expanded;
	}

	/** The points of all cells reached. */
	public List<Point2> getPoints() {
		return pointsOf(expanded);
	}

	/** The points of the cells the last step added. */
	public List<Point2> getAddedPoints() {
		return pointsOf(added);
	}

	/**
	 * Grows the region until it holds at least min points, and gives back at most max of them,
	 * nearest the seed first; null if the grid runs out before min points.
	 */
	public List<Point2> findElements(int min, int max) {
		// One cell per step, so growth stops as soon as min points are reached. With min at most
		// zero nothing grows.
		while (!isDone() && countPoints() < min)
			expand(1);
		List<Point2> points = getPoints();
		if (points.size() < min)
			return null;
		// Points come in the order their cells were reached, so the cut keeps those fewest steps
		// from the seed.
		return new ArrayList<>(points.subList(0, Math.min(max, points.size())));
	}

	/** The first count points of the region, grown as far as needed; null if the grid has fewer. */
	public List<Point2> sample(int count) {
		return findElements(count, count);
	}

	private int countPoints() {
		int n = 0;
		// Recounted over all reached cells on each call, so the work grows with the region's size
		// times the number of steps.
		for (Mode3 c : expanded)
			n += c.size();
		return n;
	}

	private static List<Point2> pointsOf(List<Mode3> cells) {
		List<Point2> points = new ArrayList<>();
		for (Mode3 c : cells)
			points.addAll(c.getPoints());
		return points;
	}
}
