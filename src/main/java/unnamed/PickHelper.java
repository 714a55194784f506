/*
 * Works out what lies under a screen pixel in a 3D view by merging several pick sources and
 * choosing one winner. pickClosest runs the optional scene object's own picks, then the device
 * pick for a primary node, then collectPicks, which combines a viewport object scan with a Java 3D
 * PickCanvas pass through pickAt. It sorts every candidate by distance from the view point and
 * turns each into a MapMarker through buildPickResult to fill a single result. The static
 * initializer must run first, since it fills the log message table, sets ready and creates the two
 * profilers that time the picks.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.PointQuality;
import app.math.Matrix4Store;
import app.math.PointF2;
import app.math.PointD3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jogamp.java3d.Node;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickResult;

public class PickHelper {
	public static final boolean enabled = true;
	/**
	 * Set only by the static initializer; collectPicks runs its viewport object scan only while
	 * this is true.
	 */
	private static boolean ready;
	public static final double maxDistance = 10000.0D;
	public static final double tolerance = 0.1D;
	public static final float scale = 0.02F;
	public static final double ratio = 0.2D;
	public static final double minDistance = 0.1D;
	public static final double smallDelta = 0.005D;
	public static double threshold;
	public static final int depth = 2;
	public static final double bias = 0.05D;
	public static final int levelOne = 1;
	public static final int levelTwo = 2;
	public static final int levelFive = 5;
	private static final boolean debugEnabled = false;
	/**
	 * Times the device pick in pickClosest.
	 */
	private static final Profiler2 primaryPool;
	/**
	 * Times the PickCanvas pass in collectPicks.
	 */
	private static final Profiler2 secondaryPool;
	/**
	 * Log text fragments looked up by index, filled once by the static initializer.
	 */
	private static final String[] messages;

	/**
	 * Moves the canvas pick shape to the pixel and returns every hit as sorted by the canvas, or
	 * null when the pick throws, so callers must check for null.
	 */
	public static PickResult[] pickAt(final int x, final int y, final PickCanvas canvas) {
		final long startTime = System.currentTimeMillis();
		canvas.setShapeLocation(x, y);
		PickResult[] results = null;
		try {
			results = canvas.pickAllSorted();
		} catch (Exception e) {
			// a failed pick yields no results
		}
		if (AudioDevice.debugLogging) {
			Log.LOGGER.debug(PickHelper.messages[3] + (System.currentTimeMillis() - startTime));
		}
		return results;
	}

	/**
	 * Always returns a marker, empty when picture is null. Note that this method's secondary flag
	 * becomes buildPickResult's all flag and mainGraph becomes its secondary flag.
	 */
	@NotNull
	public static MapMarker pickClosest(final int x, final int y, final Picture picture, @Nullable final SceneObject gl, final boolean all, final boolean secondary, final boolean mainGraph, final double maxDistance, final double tolerance, final Acceptor acceptor, final boolean needRender) {
		final String label = PickNode.getLabel();
		final long startTime = System.currentTimeMillis();
		final MapMarker result = new MapMarker(picture);
		if (picture == null) {
			return result;
		}
		final AudioDevice device = picture.getDevice();
		final SceneNode gw = (device != null) ? device.getSceneNode() : null;
		result.pinned = (gw != null && gw.flags.pinned);
		final PointD3 view = picture.getViewPoint(null);
		final Vec3d wires = new Vec3d();
		picture.getViewVectors(wires, new PointD3(), new Vec3d(), null);
		final Vec3d dir = new Vec3d(wires);
		final SceneController2 ctrl = picture.getController();
		if (gl != null) {
			// Vertex and overlay picks use a widened radius, so a tolerance of 0.1 gives 0.15,
			// while edge and face picks use the plain tolerance.
			final double distance = 1.5 * tolerance;
			final int hidden = gl.pick(x, y, picture, view, distance);
			final int highlighted = gl.pickNearest(x, y, picture, view, tolerance);
			final int enabled = gl.pickAll(x, y, picture, view, tolerance);
			final int pinned = gl.pickWithFilter(x, y, ctrl, picture, view, dir, distance);
			result.state.setSceneFace(enabled);
			result.state.setSceneEdge(highlighted);
			result.state.setSceneVertex(hidden);
			result.state.setOverlayVertex(pinned);
			result.state.setCanvas(picture);
			if (AudioDevice.debugLogging) {
				Log.LOGGER.debug(PickHelper.messages[5] + result.state.toString());
			}
		}
		PickNode root = null;
		if (device != null) {
			final long sys = System.currentTimeMillis();
			try (final TimerHandle ignored = PickHelper.primaryPool.begin()) {
				root = device.pick(x, y, acceptor, needRender, false, 0, true);
			}
			// A device pick slower than 200 ms is logged as an error even when debug logging is
			// off.
			if (System.currentTimeMillis() - sys > 200L) {
				Log.LOGGER.error(device.getLabel() + PickHelper.messages[4] + Log.elapsed(sys));
			}
		}
		result.setPrimary(root);
		final PointD3 closest = (root != null) ? root.getShape() : null;
		// With no primary point this stays infinite, so the distance test in the candidate gate
		// passes for every hit that has a target.
		double candidateDistance = Double.POSITIVE_INFINITY;
		if (closest != null) {
			candidateDistance = Geometry2.distance(view, closest);
		}
		if (root != null && root.getContext() == PickContext.PIXEL_SELECT && root.getPayload() instanceof PointF2) {
			result.enabled = true;
		}
		final List<PickNode> nodes = result.getItems();
		// An octree hit on a Subgroup is re-added as a clone with payload and scene node swapped,
		// so the loop below treats the subgroup as an ordinary item.
		if (root != null && root.getContext() == PickContext.OCTREE_CONTEXT && root.sceneNode instanceof Subgroup) {
			final PickNode clone = new PickNode(root);
			clone.setPayload(root.sceneNode, PickContext.ITEM);
			clone.sceneNode = root.getPayload();
			nodes.add(clone);
		}
		Object bestTarget = null;
		PointD3 bestPoint = null;
		boolean isSecondary = false;
		boolean highlight = false;
		boolean state = false;
		boolean slot = false;
		boolean mode = false;
		double margin = 0.1D;
		final List<PickNode> secPicks = collectPicks(x, y, picture, new ExcludeTypeFilter(device), tolerance);
		if (!CollectionUtils.isEmpty(secPicks)) {
			nodes.addAll(secPicks);
		}
		// Sorting must come before the loop, because the first accepted hit fixes current and the
		// first matching hits claim detailB and detailC.
		PickNode.sortByDistance(nodes, view);
		final long global = System.currentTimeMillis();
		double current = Double.POSITIVE_INFINITY;
		for (final PickNode e : nodes) {
			final PointD3 point = e.getNode().getPoint();
			final Object target = e.getPayload();
			final Object marker = e.sceneNode;
			// Hits on gl itself, or on a Station's source, are skipped unless secondary is set or
			// a pick label is active.
			if (secondary || !isSameTarget(gl, target) || label != null) {
				final MapMarker inner = buildPickResult(target, point, view, gl, secondary, mainGraph, maxDistance, picture);
				if (inner != null) {
					inner.sceneNode = marker;
					inner.view = picture;
				}
				if (inner.enabled && !result.enabled) {
					result.enabled = true;
					result.target = inner.target;
				}
				if (inner.payload != null && inner.payload == gl && inner.sceneNode != inner.payload) {
					result.state.setDetail(inner.sceneNode);
				}
				final Object g = inner.payload;
				// A candidate can become the best pick only if it is a selectable Node4 with a
				// payload; outside secondary mode gl itself is excluded.
				boolean pick = inner.hidden && inner.enabled && g != null;
				if (!secondary && pick) {
					pick = g != gl;
				}
				boolean concern = !inner.hidden && inner.enabled && g != null && g instanceof Node4 && !(g instanceof Annotation);
				final Annotation hint = (g instanceof Annotation) ? (Annotation)g : null;
				final boolean marked = !inner.hidden && inner.enabled && hint != null;
				if (g instanceof Node4) {
					final Node4 plane = (Node4)g;
					margin = plane.getPickMargin(0.1D);
				} else {
					margin = 0.1D;
				}
				double temp = Double.POSITIVE_INFINITY;
				if (inner.target != null) {
					temp = Geometry2.distance(view, inner.target);
				}
				// Gate for using a hit at all. For example, with the primary point at 10.0 and a
				// margin of 0.1, a hit at 10.05 passes and one at 10.2 fails, unless the marker is
				// pinned, the view is top view, a POV annotation is hit, the hit carries a
				// secondary point, or a label is active.
				if (result.pinned || temp < candidateDistance + margin || (device != null && device.getViewType() == Filter5.TOP_VIEW) || (device != null && device.getViewType() == Filter5.POV && marked) || inner.secondary != null || label != null) {
					// After one best is held, a later hit replaces it only if it is highlighted
					// and nearer than 5 × max(current, 1). With current at 0.4 the limit is 5.0;
					// with current at 3 it is 15. Once an accepted hit was itself highlighted,
					// isSecondary blocks any further replacement.
					if (!isSecondary && pick && (!state || temp < 5.0 * Math.max(current, 1.0)) && (inner.highlighted || !state)) {
						bestPoint = inner.target;
						bestTarget = inner.payload;
						result.enabled = true;
						if (inner.secondary != null) {
							highlight = true;
						}
						result.target = bestPoint;
						result.detailA = bestTarget;
						result.locked = highlight;
						result.label = inner.label;
						result.highlighted = inner.highlighted;
						isSecondary = inner.highlighted;
						state = true;
						// current is fixed to the distance of the first accepted hit and not
						// updated afterwards.
						if (current == Double.POSITIVE_INFINITY) {
							current = temp;
						}
						result.setOverride(e);
					}
					// The first non-selectable, non-annotation Node4 becomes the drag detail.
					if (!slot && concern) {
						slot = true;
						result.detailB = inner.payload;
						result.dragPoint = inner.target;
					}
					// The first annotation hit becomes the hover detail, together with its scene
					// node.
					if (!mode && marked) {
						mode = true;
						result.detailC = hint;
						result.hoverPoint = inner.target;
						result.hitNode = inner.sceneNode;
					}
				}
			}
		}
		if (System.currentTimeMillis() - global > 100L) {
			Log.LOGGER.error(PickHelper.messages[6] + Log.elapsed(global));
		}
		// No best pick means the result is flagged highlighted, which the fallback below relies
		// on.
		if (bestPoint == null) {
			result.highlighted = true;
		}
		if (System.currentTimeMillis() - startTime > 1000L) {
			Log.LOGGER.error(PickHelper.messages[2] + Log.elapsed(startTime));
		}
		// Without all, the result returns here and never falls back to the primary point.
		if (!all) {
			return result;
		}
		// When the best pick is gl itself, the primary node is dropped.
		if (bestPoint != null && bestTarget == gl) {
			if (AudioDevice.debugLogging) {
				Log.LOGGER.debug(PickHelper.messages[1] + gl.getTitle() + PickHelper.messages[0]);
			}
			result.setPrimary(null);
			return result;
		}
		if (closest == null) {
			return result;
		}
		final PointD3 picked;
		// No best pick, so the primary point is used instead.
		if (bestPoint == null) {
			picked = closest;
			result.highlighted = true;
		} else if (highlight) {
			picked = bestPoint;
			result.setPrimary(null);
		} else {
			picked = bestPoint;
			final double bestDistance = Geometry2.distance(view, bestPoint);
			// The primary point wins when it is nearer than the best pick by more than margin. For
			// example, primary at 8, best at 10 and margin 0.1 gives 8 < 9.9. set writes the
			// primary coordinates into the bestPoint object itself, which result.target also
			// references.
			if (!result.pinned && candidateDistance < bestDistance - margin && device != null && device.getViewType() != Filter5.TOP_VIEW) {
				picked.set(closest);
				result.detailA = null;
				result.highlighted = true;
				result.setOverride(null);
				if (label != null) {
					result.setPrimary(null);
				}
			} else {
				result.setPrimary(null);
			}
		}
		result.enabled = true;
		result.target = picked;
		if (AudioDevice.debugLogging) {
			Log.LOGGER.debug(PickHelper.messages[8]);
		}
		return result;
	}

	/**
	 * Returns true when both are equal, including both null, or when gl is a Station whose source
	 * equals payload.
	 */
	public static boolean isSameTarget(final SceneObject gl, final Object payload) {
		if (Objects.equals(gl, payload)) {
			return true;
		}
		if (payload == null) {
			return false;
		}
		if (gl instanceof Station) {
			final Station seg = (Station)gl;
			return payload.equals(seg.getSource());
		}
		return false;
	}

	/**
	 * Prefers the hover detail when there is no controller, or when its container's owner differs
	 * from the active container's owner; otherwise returns the first element, or null if there are
	 * none.
	 */
	public static Node4 resolveTarget(final MapMarker result, final Picture picture) {
		if (result.detailC != null) {
			if (picture.getController() == null) {
				return result.detailC;
			}
			if (picture.getController().getActiveContainer() != null && !result.detailC.getContainer().getOwner().equals(picture.getController().getActiveContainer().getOwner())) {
				return result.detailC;
			}
		}
		final List<Node4> targets = result.getElements();
		if (CollectionUtils.isEmpty(targets) || targets.size() <= 0) {
			return null;
		}
		return targets.get(0);
	}

	/**
	 * Returns a bare marker for targets that are not Node4, and for gk itself unless all is set.
	 * Annotations count as selectable only while a pick label is active.
	 */
	private static MapMarker buildPickResult(final Object target, final PointD3 point, final PointD3 view, final PropertyNode gk, final boolean all, final boolean secondary, final double maxDistance, @NotNull final Picture picture) {
		final String from = PickNode.getLabel();
		final boolean limit = target != null && target == gk;
		boolean showlabel = false;
		if (target != null && (!(target instanceof Annotation) || from != null) && target instanceof Node4) {
			final Node4 plane = (Node4)target;
			showlabel = plane.isSelectable();
		}
		final MapMarker result = new MapMarker(picture);
		if (!showlabel && !(target instanceof Node4)) {
			return result;
		}
		if (!all && limit) {
			return result;
		}
		result.target = ((point != null) ? new PointD3(point) : null);
		// For a selectable target other than gk in secondary mode, adjustPick receives a copy of
		// the point as anchor, along with maxDistance and the view point; if it returns true and
		// sets a secondary point, that point becomes the target.
		if (showlabel && secondary && target instanceof Node4 && target != gk) {
			result.anchor = new PointD3(result.target);
			result.distance = maxDistance;
			result.offset = view;
			final Node4 geom = (Node4)target;
			if (geom.adjustPick(result) && result.secondary != null) {
				result.target = result.secondary;
			}
		}
		result.payload = target;
		result.enabled = true;
		result.hidden = showlabel;
		result.highlighted = true;
		return result;
	}

	/**
	 * True only when the hit has intersections and the data found on its node is gk by identity.
	 */
	public static boolean intersects(final PickResult result, final PropertyNode gk) {
		if (result == null || gk == null) {
			return false;
		}
		final int n = result.numIntersections();
		if (n == 0) {
			return false;
		}
		final Node node = result.getObject();
		final Object tag = SceneGraphUtil.findNodeData(node);
		return tag == gk;
	}

	@Nullable
	public static PointD3 getPickPoint(final Item2 item, final Vec3d direction, final Acceptor acceptor) {
		if (item == null) {
			return null;
		}
		return item.computePoint(acceptor, direction, false);
	}

	/**
	 * The settings object is compared with project by reference. When they differ and a transform
	 * exists, a copy of direction is transformed, leaving the caller's vector unchanged; with no
	 * transform, direction is used as it is.
	 */
	public static PointD3 getPickPointInLocal(final Item2 item, final Vec3d direction, final Project2 project, final PointQuality acceptor) {
		final Settings receiver = item.getSettings();
		Vec3d wires = direction;
		if (receiver != project) {
			final Matrix4Store convert = Session2.getTransforms().findTransform(project, receiver);
			if (convert != null) {
				wires = new Vec3d(direction);
				convert.transform(wires);
			}
		}
		return getPickPoint(item, wires, acceptor);
	}

	/**
	 * Merges the viewport object scan, once ready, with canvas hits that carry user data.
	 */
	private static List<PickNode> collectPicks(final int x, final int y, @NotNull final Picture picture, @Nullable final Predicate<Pickable> predicate, final double tolerance) {
		final List<PickNode> points = new ArrayList<>();
		final String current = PickNode.getLabel();
		final AudioDevice device = picture.getDevice();
		if (PickHelper.ready) {
			final List<PickNode> plane = new Viewport(picture, null).collectObjects(x, y, device, predicate, tolerance, false);
			if (!CollectionUtils.isEmpty(plane)) {
				points.addAll(plane);
			}
		}
		PickResult[] res = null;
		try (final TimerHandle ignored = PickHelper.secondaryPool.begin()) {
			final PickCanvas canvas = picture.getPickCanvas();
			// The tolerance is set on the picture's canvas before the pick and stays on it
			// afterwards.
			canvas.setTolerance((float)tolerance);
			res = pickAt(x, y, canvas);
		}
		if (res != null) {
			PickResult[] array;
			for (int length = (array = res).length, i = 0; i < length; ++i) {
				final PickResult m3d = array[i];
				if (m3d != null) {
					// Hits with no intersections are kept only while a pick label is active.
					if (m3d.numIntersections() != 0 || current != null) {
						final Node node = m3d.getObject();
						final Object tag = SceneGraphUtil.findNodeData(node);
						final Object saved = SceneGraphUtil.findUserData(node);
						if (saved == null) {
							continue;
						}
						if (saved instanceof String) {
							final String name = (String)saved;
							// Octree-labelled nodes are skipped unless a pick label is active.
							if (name.equals(OctreeNode2.LABEL) && current == null) {
								continue;
							}
						}
						final PointD3 p = picture.pointOf(m3d);
						// A hit without a point is still recorded while a label is active, so
						// PickNode may hold a null point.
						if (p != null || current != null) {
							final PickNode pickNode = new PickNode(new Node2(p));
							if (tag != null) {
								pickNode.setPayload(tag, PickContext.ITEM);
							}
							pickNode.sceneNode = saved;
							points.add(pickNode);
						}
					}
				}
			}
		}
		return points;
	}

	static {
		// Every slot starts as an empty string, so unfilled entries in the message table are never
		// null.
		final String[] messages2 = new String[10];
		int index = 0;
		String raw = "";
		int count = raw.length();
		int chunk = 17;
		int key = 13;
		int offset = -1;
		boolean last = false;
		java.util.Arrays.fill(messages2, "");
		// Each pass reads chunks whose length comes from the character after the previous chunk
		// and XORs each character with key ^ a mask chosen by position mod 7. A second pass with
		// key 7 and first chunk 25 follows, and then the loop stops.
		if (raw.length() > 0)
		while (true) {
			++offset;
			final char[] chars = raw.substring(offset, offset + chunk).toCharArray();
			// parts of at most one character are decoded once before the bounds check
			boolean checked = chars.length > 1;
			int i = 0;
			while (!checked || i < chars.length) {
				checked = true;
				final int mask;
				switch (i % 7) {
				case 0: {
					mask = 54;
					break;
				}
				case 1: {
					mask = 30;
					break;
				}
				case 2: {
					mask = 76;
					break;
				}
				case 3: {
					mask = 96;
					break;
				}
				case 4: {
					mask = 64;
					break;
				}
				case 5: {
					mask = 46;
					break;
				}
				default: {
					mask = 87;
					break;
				}
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
				++i;
			}
			messages2[index++] = new String(chars).intern();
			offset += chunk;
			if (offset < count) {
				chunk = raw.charAt(offset);
				continue;
			}
			if (last) {
				break;
			}
			last = true;
			raw = "";
			count = raw.length();
			chunk = 25;
			key = 7;
			offset = -1;
		}
		messages = messages2;
		// The profilers take their names from entries 9 and 7, so messages must be assigned before
		// they are created.
		PickHelper.ready = true;
		PickHelper.threshold = PickHelper.bias;
		primaryPool = Profiler2.create(PickHelper.messages[9], 1000, false);
		secondaryPool = Profiler2.create(PickHelper.messages[7], 1000, false);
	}
}
