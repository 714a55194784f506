/*
 * Queues mouse pick events and timed work onto one background scheduler thread, and turns screen
 * positions into picked 3D points, hovered vertices or faces, inserted vertices and new shapes.
 * queueEvent appends to a shared list. Every period flushEvents swaps that list out and dispatches
 * it, merging runs of move and wheel events per source, and runTasks polls the task list every 100
 * ms. pickWithDepth fills a MapMarker through pickAt and then branches to createOrPick or tryPick,
 * which goes on to tryInsertPoint or updateSelection. pickEvent, pickAndDispatch and createOrPick
 * all finish in applyPick, while resolvePick and showPopup choose among overlapping nodes and
 * build a context menu.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.IntPoint;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec3d;

import unnamed.PickOptions;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Transform3D;

public class PickScheduler {
	/**
	 * Six message slots filled once by the static initializer and read by index for log text, the
	 * worker thread name and popup-menu entries.
	 */
	private static final String[] smessages;

	static {
		// messages are stored as length-prefixed, XOR-masked chunks
		String[] decoded = new String[6];
		// Pre-filling every slot means a slot the decode calls do not reach still holds a non-null
		// string.
		java.util.Arrays.fill(decoded, "");
		// The first call returns the next free slot, so the second call continues from there
		// instead of overwriting earlier results.
		int count = decodeChunks("", '/', 63, decoded, 0);
		decodeChunks("", '\u001b', 72, decoded, count);
		smessages = decoded;
	}

	/**
	 * Read once, when flushFuture is first scheduled; changing it later does not alter the running
	 * schedule.
	 */
	private static long period = 50; // flush period, ms
	private static final ScheduledExecutorService executor;
	/**
	 * Only the single-thread executor uses this factory, so flushes, task sweeps and submitted
	 * work all run one after another on one thread named from smessages[5].
	 */
	private static final ThreadFactory threadFactory = runnable -> {
		final Thread thread = new Thread(runnable);
		thread.setName(PickScheduler.smessages[5]);
		return thread;
	};
	static {
		// Static initializers run in text order, so this block must stay below threadFactory;
		// above it, the factory would still be null.
		executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
	}
	@NotNull
	private static List<ItemSelection> queuedEvents = new ArrayList<>();
	/**
	 * Both periodic jobs start at once and share the one thread, so a slow dispatch delays the
	 * task sweep and the reverse. A job that throws would stop being rescheduled, which is why
	 * both catch everything.
	 */
	private static ScheduledFuture<?> flushFuture = executor.scheduleAtFixedRate(PickScheduler::flushEvents, 0, period,
			TimeUnit.MILLISECONDS);
	private static ScheduledFuture<?> sweepFuture = executor.scheduleAtFixedRate(PickScheduler::runTasks, 0, 100,
			TimeUnit.MILLISECONDS);
	
	/**
	 * Pixel tolerances: updateHover uses pickHeight as the vertex radius and pickWidth as the face
	 * radius, and removeIfEmpty passes pickWidth to pickAt.
	 */
	public static int pickWidth  = 5;
	public static int pickHeight = 5;

	/**
	 * Guarded by locking the list itself; readers clone it under the lock and iterate the copy, so
	 * a running task may add or remove tasks.
	 */
	private static final ArrayList<TimedTask> tasks = new ArrayList<>(50);
	
	/**
	 * Cap on non-annotation nodes that filterSelectable keeps for the popup menu; annotations do
	 * not count toward it.
	 */
	public static int maxSelection = 1;

	/**
	 * Splits packed into consecutive chunks, XORs each character with key and a position mask, and
	 * interns the result into out from slot count, returning the next free slot. The first chunk
	 * is firstLength long; after it, one character of packed gives the next chunk's length and is
	 * skipped. Example with firstLength 3 and a 7-char input whose char 3 holds 3: chars 0–2 form
	 * a chunk, pos becomes 3, the next length is read there, pos moves to 4, chars 4–6 form a
	 * chunk, and pos 7 ends the loop.
	 */
	private static int decodeChunks(String packed, int firstLength, int key, String[] out, int count) {
		if (packed.isEmpty()) {
			return count;
		}
		int length = packed.length();
		int chunkLength = firstLength;
		// Starts at -1 because each pass pre-increments pos, which is also what steps over the
		// length character between chunks.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				// The mask repeats every seven characters (n % 7) and is combined with the
				// per-call key.
				chars[n] = (char) (chars[n] ^ (key ^ mask(n % 7)));
				n++;
			} while (n < chars.length);
			out[count++] = new String(chars).intern();
			// A length character pointing past the end of packed would make substring throw on the
			// next pass.
			if ((pos += chunkLength) >= length) {
				return count;
			}
			chunkLength = packed.charAt(pos);
		}
	}

	/**
	 * Fixed values for slots 0–5; slot 6, and any other value, falls to the default.
	 */
	private static int mask(int slot) {
		switch (slot) {
			case 0:
				return 24;
			case 1:
				return 12;
			case 2:
				return 51;
			case 3:
				return 55;
			case 4:
				return 111;
			case 5:
				return 76;
			default:
				return 116;
		}
	}
	
	/**
	 * Work submitted here queues behind any pending flush or sweep on the same thread.
	 */
	public static <T> Future<T> submit(Callable<T> callable) {
		return executor.submit(callable);
	}
	
	public static Future<?> submit(Runnable runnable) {
		return executor.submit(runnable);
	}
	
	/**
	 * Runs every 100 ms over a snapshot, so task.run may add or remove tasks without disturbing
	 * the loop. A task is dropped after it runs only when it is not repeating. Error is caught as
	 * well so one failing task cannot cancel the periodic sweep.
	 */
	private static void runTasks() {
		try {
			long now = System.currentTimeMillis();
			int taskCount = tasks.size();
			List<TimedTask> tasksToRun;
			synchronized (tasks) {
				tasksToRun = CollectionUtils.castList((List) tasks.clone(), TimedTask.class);
			}
			// Due times are compared on the System.nanoTime scale, the same scale remainingTime
			// subtracts from.
			final long nanos = System.nanoTime();
			for (final TimedTask task : tasksToRun) {
				if (task.isDue(nanos)) {
					task.run();
					if (!task.isRepeating()) {
						synchronized (tasks) {
							tasks.remove(task);
						}
					}
				}
			}
		} catch (Error | Exception e) {
			Log.LOGGER.debug(Log.stackTrace(e));
		}
	}
	
	/**
	 * The list is swapped under the lock and dispatched outside it, so queueEvent waits only for
	 * the swap and never for listener code.
	 */
	private static void flushEvents() {
		try {
			final List<ItemSelection> consumedEvents;
			synchronized (queuedEvents) {
				if (queuedEvents.isEmpty()) return;
				consumedEvents = queuedEvents;
				queuedEvents = new ArrayList<>();
			}
			// coalesce wheel and move events per target before dispatching
			ItemSelection lastHoverEvent = null;
			// lastHoverEvent holds the newest pending move or drag, and lastNonHoverEvent holds a
			// pending wheel event carrying the summed rotation. Each is held back until the source
			// changes, another kind of event arrives or the batch ends.
			ItemSelection lastNonHoverEvent = null;
			for (ItemSelection event : consumedEvents) {
				// Pending events are flushed when the source changes, so merging never crosses
				// targets.
				if (lastHoverEvent != null && event.source != lastHoverEvent.source) {
					lastHoverEvent.source.dispatch(lastHoverEvent);
					lastHoverEvent = null;
				}
				if (lastNonHoverEvent != null && event.source != lastNonHoverEvent.source) {
					lastNonHoverEvent.source.dispatch(lastNonHoverEvent);
					lastNonHoverEvent = null;
				}
				if (event.kind == MouseEventKind.MOUSE_WHEEL_MOVED) {
					if (lastNonHoverEvent != null) {
						// Each wheel event absorbs the pending one's total and replaces it.
						// Example: rotations 1, 1, -1 in a row from one source become one event
						// with rotation 1.
						event.wheelRotation += lastNonHoverEvent.wheelRotation;
					}
					lastNonHoverEvent = event;
					continue;
				}
				// mouse move
				if (event.kind == MouseEventKind.MOUSE_DRAGGED || event.kind == MouseEventKind.MOUSE_MOVED) {
					if (lastNonHoverEvent != null) {
						// A move after a pending wheel event moves that wheel event to the newer
						// pointer position before it is dispatched.
						lastNonHoverEvent.x = event.x;
						lastNonHoverEvent.y = event.y;
					}
					// Earlier moves are dropped. Example: moves to (10,10), (12,11) and (15,13)
					// from one source dispatch only (15,13).
					lastHoverEvent = event;
					continue;
				}
				// Any other kind, such as a press or release, is never merged; the pending move is
				// dispatched first, then the pending wheel event, then this event.
				if (lastHoverEvent != null) {
					lastHoverEvent.source.dispatch(lastHoverEvent);
					lastHoverEvent = null;
				}
				if (lastNonHoverEvent != null) {
					// The pending wheel event takes this event's position before going out.
					lastNonHoverEvent.x = event.x;
					lastNonHoverEvent.y = event.y;
					lastNonHoverEvent.source.dispatch(lastNonHoverEvent);
					lastNonHoverEvent = null;
				}
				event.source.dispatch(event);
			}
			// Whatever is still pending at the end of the batch is dispatched here, move first, so
			// nothing carries into the next flush.
			if (lastHoverEvent != null) {
				lastHoverEvent.source.dispatch(lastHoverEvent);
			}
			if (lastNonHoverEvent != null) {
				lastNonHoverEvent.source.dispatch(lastNonHoverEvent);
			}
		} catch (Exception e) {
			Log.LOGGER.error(Log.stackTrace(e));
		}
	}
	
	/**
	 * Checks whether the flush job has completed or been cancelled and restarts it before
	 * appending, so queued events are not left without a flusher. The lock order is queuedEvents,
	 * then flushFuture.
	 */
	public static void queueEvent(ItemSelection event, MouseEvent mouseEvent) {
		synchronized (queuedEvents) {
			synchronized (PickScheduler.flushFuture) {
				if (PickScheduler.flushFuture == null || PickScheduler.flushFuture.isCancelled() || PickScheduler.flushFuture.isDone()) {
					// restart the flush task if it has stopped
					Log.LOGGER.debug(PickScheduler.smessages[1]);
					flushFuture = executor.scheduleAtFixedRate(() -> PickScheduler.flushEvents(), 0, 50, TimeUnit.MILLISECONDS);
				}
			}
			queuedEvents.add(event);
		}
	}
	
	/**
	 * Returns without picking when there is no root, when the root rejects the view's device (or
	 * the filter when there is no device), or when it rejects the controller's delegate. Otherwise
	 * it reads the point and flags from pickNode.flags and the ids, then calls applyPick.
	 */
	public static void pickAndDispatch(final ItemSelection event, final SceneObject selectedRoot, final AppContext3 app,
			final Picture view, final Filter5 filt, final String imgId, final SceneNode pickNode, final boolean center,
			final boolean add, final boolean recenter, final boolean createPopup) {
		final AudioDevice device = view.device();
		final SceneController2 overlayInteractor = view.getController();
		final Item2 interacted = overlayInteractor != null ? overlayInteractor.getDelegate() : null;
		if (selectedRoot == null) return;
		// The device takes precedence; the filter is consulted only when the view has no device.
		boolean show = device != null ? selectedRoot.acceptsTarget(device) : selectedRoot.acceptsFilter(filt);
		show = selectedRoot.acceptsNode(interacted) && show;
		if (!show) {
			return;
		}
		final PointD3 wp = pickNode.flags.target;
		final boolean eb1 = pickNode.flags.enabled;
		final boolean eb2 = pickNode.flags.highlighted;
		final Object eb6 = pickNode.flags.detailA;
		final boolean eb5 = pickNode.flags.locked;
		final String imgPath = pickNode.flags.label;
		int rowId = -1;
		int imgId2 = -1;
		// ids[0] is the row and ids[1] the image; both stay -1 when ids is null, and a non-null
		// array needs at least two entries.
		if (pickNode.ids != null) {
			rowId = pickNode.ids[0];
			imgId2 = pickNode.ids[1];
		}
		// Maps flags.enabled to shift and flags.highlighted to ctrl, passes center as keyboard and
		// sets stateImage true. The session is therefore recentred on wp when the flag is set,
		// otherwise on the unprojected event pixel.
		PickScheduler.applyPick(selectedRoot, false, center, event, rowId, imgId2, wp, eb1, eb2, true, true, false, true, eb5, imgPath, app, view);
	}
	
	/**
	 * Decides whether the pointer is close enough to the vertex or face candidate in
	 * pickNode.incoming() to mark it in outgoing(). A vertex candidate takes precedence and ends
	 * the method, so the face is then never tested. For items drawn in 3D, the incoming request is
	 * cleared and refilled from the item's selected index and canvas index first.
	 */
	public static void updateHover(final AppContext3 app, final int screenX, final int screenY, final Picture view,
			final SceneNode pickNode) {
		final Session2 config = app != null ? app.session() : null;
		if (pickNode.link == null) return;

		final SceneObject item = pickNode.link;
		final PickRequest logic = pickNode.incoming();
		double iglax = pickWidth;
		double iglay = pickHeight;
		// A pick detail widens both tolerances to 20 pixels.
		if (logic.getDetail() != null) {
			iglax = 20.0;
			iglay = 20.0;
		}
		if (item.isDrawnIn3D()) {
			logic.clear();
			logic.setCanvas(view);
			logic.setSceneFace(item.getSelectedIndex());
			logic.setSceneVertex(item.indexOfCanvas((Canvas3D) view));
		}
		final PickRequest pickRequest = pickNode.outgoing();

		pickRequest.setCanvas(view);
		int selectedPoint = logic.getSceneVertex();
		int nearestFaceIdx = logic.getSceneFace();
		if (selectedPoint != -1) {
			final IntPoint pixel = item.getVertex(selectedPoint, view);
			if (pixel != null) {
				// Pixel distance to the projected vertex. Example: vertex at (100,100) and pointer
				// at (103,104) gives 5, which is not below the default pickHeight of 5, so the
				// vertex is cleared.
				double dist = Math
						.sqrt((pixel.x - screenX) * (pixel.x - screenX) + (pixel.y - screenY) * (pixel.y - screenY));
				if (dist < iglay) {
					pickRequest.setSceneVertex(selectedPoint);
				} else {
					pickRequest.setSceneVertex(-1);
				}
			} else {
				pickRequest.setSceneVertex(-1);
			}
			return;
		}
		if (nearestFaceIdx != -1) {
			final PointD3 v = item.pointAt(nearestFaceIdx);
			final boolean isWithinPick = isWithinPick(screenX, screenY, view, pickNode, item, iglax, v);
			if (isWithinPick) {
				pickRequest.setSceneFace(nearestFaceIdx);
				// On a face hit, the eye-to-face distance becomes the session depth, which pickAt
				// then uses to place points along the ray when nothing is hit.
				final double depth = Geometry2.distance(v, view.eyePosition(null));
				if (config != null) {
					config.setDepth(depth);
				}
			} else {
				pickRequest.setSceneFace(-1);
			}
		}
	}
	
	/**
	 * For 3D items, compares the distance from v to the point Geometry2.line builds from v, the
	 * normalised eye-to-v direction, the eye and pickNode.range against PickHelper.tolerance.
	 * Otherwise it measures pixels to v's projection. Both tests are strict, and a null v is never
	 * within the pick.
	 */
	private static boolean isWithinPick(int x, int y, Picture view, SceneNode pickNode, SceneObject item,
			double iglax, PointD3 v) {
		
		if (v == null) return false;
		if (item.isDrawnIn3D()) {
			double cpi = PickHelper.tolerance;
			PointD3 cop = view.eyePosition(null);
			Vec3d fp = new Vec3d(v.x - cop.x, v.y - cop.y, v.z - cop.z);
			Vec3d lv = new Vec3d();
			lv.normalize(fp);
			if (Geometry2.distance(Geometry2.line(v, lv, cop, pickNode.range), v) < cpi) {
				return true;
			} else {
				return false;
			}
		} else {
			// screen-space distance to the projected point
			final PointD2 fc = view.project(v);
			// Example: projection at (50,40) and pointer at (53,44) gives 5, which is rejected at
			// a tolerance of 5.
			final double dist = Math.sqrt((x - fc.x) * (x - fc.x) + (y - fc.y) * (y - fc.y));
			if (dist < iglax) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Either reuses the shape being edited or initialises AppState's new shape at the pick, then
	 * applies the pick to it and repaints if it is drawn. The final applyPick passes shift as
	 * lock, the drawing flag as keyboard, eb1 as shift and eb2 as ctrl. With stateImage false, it
	 * never recentres the session.
	 */
	public static void createOrPick(final boolean shift, final ItemSelection evt, final int[] ids, final PointD3 wp,
			final boolean eb1, final boolean eb2, final AppContext3 app, final Picture view, final Filter5 filt,
			final String imgId, final SceneObject selectedRoot, final boolean eb5, final String imgPath,
			Path projectShapePath, final Settings set) {
		if (app == null) return;

		// p0 is used only for the nearest-contour search below.
		PointD3 p0 = Project2.transform(wp, set);
		final ConfigProvider counter = set.getConfigProvider();
		final AudioDevice device = view.device();
		final AppState appState = AppState.get();
		final boolean pvd = appState.isDrawing();
		final SceneObject editMesh = appState.editShape();
		final Node4 newShape = appState.newShape();
		SceneObject toShow = null;
		boolean show = true;
		boolean stateImage = false;
		if (editMesh != null) {
			// Needs an exact runtime-class match with the new shape; a subclass does not qualify.
			if (selectedRoot != null && selectedRoot.getClass().equals(newShape.getClass())) {
				toShow = editMesh;
				final SceneController2 overlayInteractor = view.getController();
				final Item2 interacted = overlayInteractor != null ? overlayInteractor.getDelegate() : null;
				show = selectedRoot.acceptsNode(interacted);
				// A device or filter rejection overrides whatever acceptsNode decided.
				if (device != null ? !selectedRoot.acceptsTarget(device) : !selectedRoot.acceptsFilter(filt)) {
					show = false;
				}
			}
		} else {
			final boolean accepted = device != null ? newShape.acceptsTarget(device) : newShape.acceptsFilter(filt);
			if (newShape == null || !accepted) {
				show = false;
			} else if (shift || !newShape.ignores(appState, view)) {
				String name = null;
				// top view: name the new shape after the nearest contour
				if (filt == Filter5.TOP_VIEW) {
					BaseCalibration cali = BaseCalibration.find(AppContext4.getInstance().getCalibrations(), projectShapePath);
					if (cali != null && cali.contours() != null) {
						Item2 closestContour = null;
						// Squared distance in the x–z plane, ignoring y; squaring keeps the
						// ordering. Example: a contour at x 3, z 4 and p0 at the origin gives 25.
						// On a tie, the first contour found wins.
						double minDist = Double.POSITIVE_INFINITY;
						for (Item2 contour : cali.contours()) {
							double dist = (contour.position().x - p0.x) * (contour.position().x - p0.x)
									+ (contour.position().z - p0.z) * (contour.position().z - p0.z);
							if (dist < minDist) {
								minDist = dist;
								closestContour = contour;
							}
						}
						if (closestContour != null) {
							name = closestContour.getName();
							// Naming after a contour drops the project path, so setPath below is
							// skipped.
							projectShapePath = null;
						}
					}
				} else {
					final Item2 interacted = view.getController() != null ? view.getController().getDelegate() : null;
					name = interacted != null ? interacted.getName() : null;
				}
				newShape.setSourceName(name, false);
				newShape.setCreated(new Date());
				newShape.setModified(newShape.getCreated(), false);
				newShape.applyDefaults(newShape.getDefaults(), false);
				newShape.setOwner(app.currentUser());
				Archive a = counter.getArchive(true);
				if (projectShapePath != null) {
					newShape.setPath(projectShapePath.toString(), true, false);
				}
				boolean prevActiveLayer = true;
				boolean isEdge = true;
				// The volume layer is set only in the top view; the active layer and edge flags
				// are always set.
				boolean prevVolumeLayer = filt == Filter5.TOP_VIEW;
				newShape.setActiveLayer(prevActiveLayer);
				newShape.setEdge(isEdge);
				newShape.setVolumeLayer(prevVolumeLayer);
				newShape.setArchive(a);
				SelectionManager.get().setEditNode(newShape);
				app.fireAction(ActionType.CREATE_ITEM, newShape);
				app.addItem(newShape);
				toShow = newShape;
			}
		}
		// Without a shape, or when it is hidden, nothing is picked or repainted.
		if (toShow == null) return;
		if (!show) {
			return;
		}
		int rowId = -1;
		int imgId2 = -1;
		if (ids != null) {
			rowId = ids[0];
			imgId2 = ids[1];
		}
		applyPick(toShow, shift, pvd, evt, rowId, imgId2, wp, eb1,
				eb2, false, false, true, stateImage, eb5, imgPath, app, view);
		if (toShow.isDrawn()) {
			app.repaint(view);
		}
	}
	
	/**
	 * Copies the locked point, label and detail from the arguments onto pickNode, then forwards
	 * the flags to applyPick in the same order they are read.
	 */
	public static boolean pickEvent(final MappingArgs v, final SceneNode pickNode, final AppContext3 app,
			final Picture view) {
			final SceneObject item = v.item;
			final ItemSelection logic = v.event;
			final PointD3 wp = v.point;
			final boolean shift = v.shift;
			final boolean ctrl = v.ctrl;
			final boolean eb3 = v.eb3;
			final boolean eb1 = v.eb1;
			final boolean eb2 = v.eb2;
			final boolean stateImage = v.stateImage;
			final boolean lock = v.lock;
			final boolean keyboard = v.keyboard;
			final int[] ids = v.ids;
			final Object eb6 = v.detail;
			final boolean eb7 = v.eb7;
			final String imgPath = v.imgPath;
			// Cleared first so a point locked by an earlier pick does not linger when eb7 is
			// false.
			pickNode.lockedPoint = null;
			if (eb7) pickNode.lockedPoint = v.point;
			pickNode.label = imgPath;
			pickNode.detail = eb6;
			int rowId = -1;
			int imgId2 = -1;
			if (ids != null) {
				rowId = ids[0];
				imgId2 = ids[1];
			}
			return applyPick(item, lock, keyboard, logic, rowId, imgId2, wp, shift, ctrl, eb3, eb1,
					eb2, stateImage, eb7, imgPath, app, view);
	}
	
	/**
	 * Records the eye position in AppState, then lets the item handle the pick unless it ignores
	 * this view; ctrl and shift together override the ignore. handled stays false when the item or
	 * AppState is null. Recentring happens whether or not the pick was handled.
	 */
	public static boolean applyPick(final SceneObject item, boolean lock, final boolean keyboard, final ItemSelection logic,
			final int rowId, final int imgId, final PointD3 wp, final boolean shift, final boolean ctrl,
			final boolean eb3, final boolean eb1, final boolean eb2, final boolean stateImage, final boolean eb7,
			final String imgPath, final AppContext3 app, final Picture view) {
		boolean handled = false;
		final Session2 config = app != null ? app.session() : null;
		final AppState appState = AppState.get();

		if (item != null && appState != null) {
			AppState.get().setEye(view.eyePosition(null));
			boolean ignored = item.ignores(appState, view);
			// && binds tighter than ||, so this reads: not ignored, or both ctrl and shift held.
			if (!ignored || ctrl && shift) {
				handled = item.handlePick(lock, view, logic, rowId, imgId, wp, shift, eb3);
			}
		}
		if (config != null && stateImage) {
			if (shift) {
				config.centerOn(wp, null);
			} else {
				config.centerOn(view.unproject((double) logic.x, (double) logic.y), null);
			}
		}
		return handled;
	}
	
	/**
	 * When adding to an editable, accepting item outside mesh-draw mode, it returns
	 * tryInsertPoint's result and skips updateSelection. Otherwise it may update the selection and
	 * always returns false.
	 */
	public static boolean tryPick(final ItemSelection logic, final boolean add, final boolean recenter,
			final boolean rotate, final SceneNode pickNode, final AppContext3 app, final Picture view,
			final Filter5 filt, final boolean createPopup, final double zoom) {
		if (app == null) return false;
		
		final AudioDevice device = view.device();
		final SceneObject item = pickNode.link;
		boolean inserted = false;
		view.updateCamera(new Vec3d(), new PointD3(), new Vec3d(), null);
		boolean show = item != null ? (device != null ? item.acceptsTarget(device) : item.acceptsFilter(filt)) : false;
		if (add && item != null && show && item.isEditable() && !item.isMeshDrawMode()) {
			inserted = PickScheduler.tryInsertPoint(logic, pickNode, app, view, filt, createPopup, zoom);
			return inserted;
		}
		if (recenter) {
			PickScheduler.updateSelection(logic, pickNode, app, view, rotate);
		}
		return inserted;
	}
	
	/**
	 * Repeats tryPick's acceptance, editability and mesh-mode checks, then picks the closest 3D
	 * point under the event. A vertex is inserted only when a point was hit, the item accepts the
	 * controller's delegate and the item is a Node4; the node is then deactivated and true
	 * returned.
	 */
	public static boolean tryInsertPoint(final ItemSelection logic, final SceneNode pickNode, final AppContext3 app,
			@NotNull final Picture view, final Filter5 filt, final boolean createPopup, final double zoom) {

		if (app == null) return false;

		final AudioDevice device = view.device();
		final AppState appState = AppState.get();
		final SceneObject item = pickNode.link;
		if (item != null && appState != null) {
			if (device != null ? !item.acceptsTarget(device) : !item.acceptsFilter(filt)) {
				return false;
			}
			boolean isEdit = item.isEditable();

			if (!isEdit) {
				return false;
			}
			
			boolean isMeshDrawMode = item.isMeshDrawMode();
			if (isMeshDrawMode) {
				return false;
			}
			boolean ret = false;
			final MapMarker data = pickNode.flags;

			// The start eye is unprojected before the camera update below, so it reflects the view
			// as it was at the event.
			final Vec3d startEye = view.unproject(logic.x, logic.y, (Project2) null);
			view.updateCamera(new Vec3d(), new PointD3(), new Vec3d(), null);
			PointD3 v2 = null;
			
			boolean hasPoint = false;
			if (view.canPick()) {
				v2 = PickHelper.pickClosest(logic.x, logic.y, view, null, createPopup, false, false, 0.0,
						zoom, app.pointFilter(), true).target;
				// A point exactly at the origin counts as a miss, the same convention pickAt uses.
				if (v2 == null || (v2.x == 0 && v2.y == 0 && v2.z == 0)) {
					hasPoint = false;
				} else {
					hasPoint = true;
				}
			}

			if (hasPoint) {
				SceneController2 ui = view.getController();
				final Item2 interacted = ui != null ? ui.getDelegate() : null;
				if (item.acceptsNode(interacted)) {
					if (item instanceof Node4) {
						insertVertex(appState, (Node4) item, v2, startEye, view);
						ret = true;
						((Node4) item).setActive(false);
						return true;
					}
				}
			}
			return ret;
		}
		return false;
	}
	
	/**
	 * Applies the outgoing view state to the linked item; if the item is drawn, refreshes it when
	 * needed and fires an appearance change. If there is no item or it is not drawn and
	 * createPopup is set, it clears an empty edit target and centres the session on the edit
	 * node's selected vertex.
	 */
	public static void updateSelection(final ItemSelection logic, final SceneNode pickNode, final AppContext3 app,
			final Picture view, final boolean createPopup) {
		if (app == null) return;

		SceneObject item = pickNode.link;
		MapMarker data = pickNode.flags;
		view.updateCamera(new Vec3d(), new PointD3(), new Vec3d(), null);
		boolean show = false;
		if (item != null) {
			item.applyViewState(pickNode.outgoing());
			show = item.isDrawn();
		}
		if (!show) {
			if (!createPopup) return;
			PickScheduler.removeIfEmpty(logic, app, view, data);
			Node4 boss = SelectionManager.editNode();
			if (boss != null) {
				if (boss.selectedIndex() != -1) {
					PointD3 wp = boss.pointAt(boss.selectedIndex());
					app.session().centerOn(wp, null);
				}
			}
			return;
		}
		if (item.needsRefresh()) {
			item.refresh();
			item.fireChange(ChangeKind.APPEARANCE_MODIFIED, false);
		}
	}
	
	public static void insertVertex(final AppState appState, final Node4 editMesh, final PointD3 v2,
			final Vec3d startEye, final Picture view) {
		// The insert index is computed with an identity transform before the mesh changes; the
		// timestamp, insertion and VERTEX_INSERTED event follow in that order.
		int index = editMesh.insertIndex(v2, new Transform3D(), view);
		SceneController2 ui = view.getController();
		final Item2 interacted = ui != null ? ui.getDelegate() : null;
		editMesh.setModified(new Date(), false);
		editMesh.insertVertex(appState, view, v2, startEye, index, interacted, true);
		editMesh.fireChange(ChangeKind.VERTEX_INSERTED, false);
	}
	
	/**
	 * Resolves a target from data, falling back to a fresh pickAt at the event pixel. When nothing
	 * resolves the edit node is set to null, and a non-empty target leaves the edit node
	 * unchanged.
	 */
	private static void removeIfEmpty(final ItemSelection logic, final AppContext3 app, final Picture view,
			final MapMarker data) {
		if (app == null) return;

		Node4 edit = PickHelper.resolveTarget(data, view);
		if (edit == null) {
			edit = PickHelper.resolveTarget(pickAt(logic.x, logic.y, null, app, view, false, false, pickWidth, false), view);
		}
		if (edit == null || edit.isEmpty(view)) {
			SelectionManager.get().setEditNode(edit);
		}
	}
	
	/**
	 * Resolves the node under the pick. A ctrl-click on an annotation whose group holds the
	 * current delegate resolves to nothing. It then updates the group state, selects the node when
	 * allowed and sets it as pickNode's parent. The popup opens only when shift is held and the
	 * pick was selectable.
	 */
	public static void resolvePick(final int x, final int y, final AppContext3 app, final Picture view,
			final SceneNode pickNode, final boolean ctrl, final boolean shift, final MapMarker data) {
		final Item2 interacted = view.getController() != null ? view.getController().getDelegate() : null;
		Annotation edit = null;
		Node4 picked = PickHelper.resolveTarget(data, view);
		Node4 leaf1 = null;
		if (picked != null) {
			leaf1 = picked;
			if (leaf1 instanceof Annotation) {
				edit = (Annotation) leaf1;
				Annotation enabledAn = edit;
				// ctrl-click on an annotation that holds the current item does not pick it
				if (ctrl && interacted != null && enabledAn.group().contains(interacted)) {
					leaf1 = null;
				}
			}
		}
		// Must run before setParent below, because updateGroupState reads the previous parent.
		PickScheduler.updateGroupState(pickNode, ctrl, edit, leaf1);
		
		// A null pick or an annotation counts as selectable, so select may be called with null.
		boolean show = leaf1 != null && !(leaf1 instanceof Annotation) ? leaf1.isSelectable() : true;
		boolean updatePoint = shift;
			if (show) {
				SelectionManager.get().select((Object) leaf1);
			} else {
				updatePoint = false;
			}
		pickNode.setParent(leaf1);
		if (updatePoint) {
			PickScheduler.showPopup(x, y, view, AudioDevice.popupMenu(),
					data.getElements(), true);
		}
	}
	
	/**
	 * Sets the node's active annotation when the pick stays within its group.
	 */
	private static void updateGroupState(final SceneNode pickNode, final boolean ctrlSelect, final Annotation enabledAn,
								  final Node4 picked) {
		// Every branch yields the same result: source becomes enabledAn only when picked is
		// non-null, enabledAn is non-null and ctrlSelect is set, and null otherwise. Example: a
		// ctrl-click on an annotation outside the delegate's group sets source to that annotation.
		final Node4 parent = pickNode.getParent();
		pickNode.source = null;
		if (parent != null) {
			if (picked == parent) {
				if (picked != null) {
					if (enabledAn != null && ctrlSelect) {
						pickNode.source = enabledAn;
					} else {
						pickNode.source = null;
					}
				} else {
					pickNode.source = null;
				}
			} else {
				if (picked == null) {
					pickNode.source = null;
				} else {
					if (enabledAn != null && ctrlSelect) {
						pickNode.source = enabledAn;
					}
				}
			}
		} else {
			if (picked != null) {
				if (enabledAn != null && ctrlSelect) {
					pickNode.source = enabledAn;
				} else {
					pickNode.source = null;
				}
			} else {
				pickNode.source = null;
			}
		}
	}
	
	/**
	 * A null m always leads to a new menu, because needsPopup returns true for null. An existing
	 * menu with the same entries is reused rather than rebuilt.
	 */
	public static void showPopup(final int x, final int y, final Component invoker, @Nullable ActionGroup m, @NotNull final List<Node4> hierarchy, final boolean nodeActionable) {
		final List<Node4> hierarchySelectable = PickScheduler.filterSelectable(hierarchy);
		final boolean buildMenu = PickScheduler.needsPopup(m, hierarchySelectable);
		if (buildMenu) {
			m = PickScheduler.buildPopupMenu(hierarchySelectable, nodeActionable);
			AudioDevice.showMenu(m, invoker, x, y);
		} else {
			AudioDevice.reuseMenu(m);
		}
	}
	
	/**
	 * Passes null as the hierarchy: true when no popup menu exists, false when it is disabled yet
	 * visible, otherwise decided by sameEntries(null).
	 */
	public static boolean hasPendingPick() {
		return needsPopup(AudioDevice.popupMenu(), null);
	}
	
	private static boolean needsPopup(final ActionGroup m, @Nullable final List<Node4> hierarchyNodeBases) {
		if (m == null) return true;

		if (!m.isEnabled() && AudioDevice.isMenuVisible()) return false;
		return !m.sameEntries(hierarchyNodeBases);
	}
	
	@NotNull
	private static List<Node4> filterSelectable(final List<Node4> hierarchyNodeBases) {
		// Order is preserved. Example with maxSelection 1: [annotation A, node N1, node N2,
		// annotation B] keeps A, N1 and B.
		int count = 0;
		final List<Node4> hierarchySelectable = new ArrayList<>();
		// annotations are always kept; other nodes up to maxSelection
		for (Node4 selected : hierarchyNodeBases) {
			if (selected instanceof Annotation) {
				hierarchySelectable.add(selected);
			} else if (count < PickScheduler.maxSelection) {
				++count;
				hierarchySelectable.add(selected);
			}
		}
		return hierarchySelectable;
	}
	
	@NotNull
	private static ActionGroup buildPopupMenu(final List<Node4> hierarchySelectable, boolean annotable) {
		final boolean singleHit = hierarchySelectable.size() <= 1;
		ActionGroup subMenu = new ActionGroup().setEnabled(annotable);
		if (!singleHit && !annotable) {
			subMenu.add(new TextEntry(new LocalizedText(smessages[2])));
			subMenu.add(new Separator());
		}
		
		for (Node4 selected : hierarchySelectable) {
			selected.addMenuItems(subMenu);
		}
		if (annotable && subMenu.hasItems()) {
			subMenu.add(new TextEntry(new LocalizedText(smessages[3])));
		}
		return subMenu;
	}
	
	/**
	 * Refills the caller's data from pickAt and copies its point, label, detail and state onto
	 * pickNode. Outside rectangle picking, creation mode creates a shape (only when adding) and
	 * returns true; otherwise it delegates to tryPick. In rectangle picking, it may start editing
	 * the linked item and returns false.
	 */
	public static boolean pickWithDepth(final ItemSelection logic, final SceneObject item,
			final AppContext3 app, final Picture view, final Filter5 filt, final String imgId,
			final SceneNode pickNode, final boolean add, final boolean rotate,
			final boolean stateImage,
			final boolean touchable, final MapMarker data, final Path path, final double iglay, final boolean p7, final Settings set) {

			boolean inPlanePick = false;
			AudioDevice device = view.device();
			// data belongs to the caller and is reused, so it is reset before the fresh pick
			// result is copied in.
			data.reset();
			final MapMarker data2 = PickScheduler.pickAt(logic.x,
					logic.y, item, app, view, touchable, false, iglay, true);
			data.copyFrom(data2);
			final PointD3 wp = data.target;
			final boolean eb1 = data.enabled;
			final boolean eb2 = data.highlighted;
			final Object eb6 = data.detailA;
			final boolean eb7 = data.locked;
			final String imgPath = data.label;
			pickNode.lockedPoint = null;
			if (eb7) pickNode.lockedPoint = wp;
			pickNode.label = imgPath;
			pickNode.detail = eb6;
			if (AudioDevice.debug) {
				Log.LOGGER.error(smessages[4]);
			}
			pickNode.outgoing().copyFrom(data.state);
			final AppState appState = AppState.get();
			final boolean pvd = appState.isCreating();
			if (!appState.rectanglePick) {
				// Don't pick 3D objects if pick rectangle
				if (pvd) {
					if (!add) {
						return inPlanePick;
					}
					// Passing shift as true forces creation even when the new shape ignores the
					// view; null ids give row and image -1.
					PickScheduler.createOrPick(true, logic, null, wp, eb1,
							eb2, app, view, filt, imgId, pickNode.link,
							eb7, imgPath, path, set);
					inPlanePick = true;
					return inPlanePick;
				}
				// The arguments shift position: rotate becomes tryPick's recenter, stateImage its
				// rotate, touchable its createPopup and iglay its zoom.
				inPlanePick = PickScheduler.tryPick(logic, add, rotate, stateImage,
						pickNode, app, view, filt, touchable, iglay);
				return inPlanePick;
			}

			final SceneObject item2 = pickNode.link;
			if (!pvd && add && item2 != null) {
				final boolean selectKind = device != null ? item2.acceptsTarget(device) : item2.acceptsFilter(filt);
				final boolean targeting = item2.getSelectedIndex() >= 0
						|| item2.indexOfCanvas((Canvas3D) view) >= 0;
				if (selectKind && targeting && p7) {
					AppState.get().startEdit(item2, item2 instanceof Node4 ? (Node4) item2 : null);
				}
			}
			return inPlanePick;
	}

	/**
	 * Picks the 3D point under the given screen position; without a hit the point is
	 * placed along the view ray at the current depth.
	 */
	public static MapMarker pickAt(int relativeX, int relativeY,
			@Nullable SceneObject item, AppContext3 app, Picture view, boolean view2,
			boolean toLinePick, double igla, boolean lock) {

		// Any throwable is rethrown unchanged through sneakyThrow. It counts as a miss when
		// picking is disabled, no target is found or the target is exactly the origin. In that
		// case the point comes from Geometry2.pointAlong using the projection's start values and
		// the session depth, and a pick entry is added. enabled reports whether there was a hit.
		try {
		final Session2 plane = app != null ? app.session() : null;
		PointD3 wp = new PointD3();
		Projection euclid = new Projection(view, new PointD2(relativeX, relativeY),
				new PointD2(relativeX, relativeY), null);
		double visDepth = 0.0d;
		if (plane != null) {
			try {
				// Without a session, or when reading the depth fails, the depth stays zero.
				visDepth = plane.depth();
			} catch (Exception e) {
				// keep zero
			}
		}
		final AppState appState = AppState.get();
		boolean hit;
		MapMarker data;
		if (!view.canPick()) {
			hit = false;
			data = new MapMarker(view);
		} else {
			final boolean snap = app != null ? appState.isSnapping() : false;
			// Without an app, snapping is off and the default quality filter from PickOptions is
			// used.
			final PointFilter filter = app != null ? app.pointFilter() : PickOptions.pickableFilterPointQuality;
			data = PickHelper.pickClosest(relativeX, relativeY, view, item, view2, toLinePick, snap, 20.0, igla, filter, lock);
			if (AudioDevice.debug && data.hasContent()) {
				Log.LOGGER.debug(data.toString());
			}
			final PointD3 picked = data != null ? data.target : null;
			if (picked == null || (picked.x == 0.0 && picked.y == 0.0 && picked.z == 0.0)) {
				hit = false;
			} else {
				hit = true;
				wp.set(picked);
				if (AudioDevice.debug) {
					PointD2 pr1 = view.project(picked);
					if (pr1 != null) {
						double distance2D = Math.sqrt((pr1.x - relativeX) * (pr1.x - relativeX)
								+ (pr1.y - relativeY) * (pr1.y - relativeY));
						Log.LOGGER.debug(smessages[0] + distance2D);
					}
				}
			}
		}
		if (!hit) {
			wp.set(Geometry2.pointAlong(euclid.startWorld, euclid.startEye, visDepth));
			data.addPick(new PickNode(euclid, MouseAction.MOUSE_ANY));
		}
		// The target is always replaced by wp, which holds either the hit point or the depth
		// fallback.
		data.target = wp;
		data.enabled = hit;
		return data;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Linear search of a snapshot using the wrapped runnable's equals; the first match wins. For
	 * lambdas this is identity unless equals is overridden, so callers must pass the same
	 * instance.
	 */
	public static TimedTask findTask(Runnable runnable) {
		ArrayList<TimedTask> tasksToRun;
		synchronized (tasks) {
			tasksToRun = CollectionUtils.castList((ArrayList) tasks.clone(), TimedTask.class);
		}
		for (final TimedTask task : tasksToRun) {
			if (task.task.equals(runnable)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Nanoseconds until the task is due, negative when overdue, or null when the runnable is not
	 * registered.
	 */
	public static Long remainingTime(Runnable runnable) {
		TimedTask taskScheduled = findTask(runnable);
		if (taskScheduled != null) {
			return taskScheduled.timeValue - System.nanoTime();
		}
		return null;
	}

	/** Add work item, executed on the scheduler thread. */
	public static void addOneShot(final Runnable runnable, final long delay) {
		// No duplicate check, so adding the same runnable twice runs it twice. Whether it is
		// removed after running depends on RepeatingTask's isRepeating.
		RepeatingTask task = new RepeatingTask(runnable, delay);
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	/**
	 * Reschedules an already registered runnable in place instead of adding a second entry.
	 */
	public static void schedule(Runnable runnable, long delay, long interval) {
		TimedTask taskScheduled = findTask(runnable);
		if (taskScheduled == null) {
			addRepeating(runnable, delay, interval);
		} else {
			taskScheduled.schedule(delay, interval);
		}
	}

	/**
	 * Returns the new task's due time on the System.nanoTime scale that remainingTime and runTasks
	 * compare against.
	 */
	public static long addRepeating(final Runnable runnable, final long delay, final long interval) {
		TimedTask task = new TimedTask(runnable, delay, interval);
		synchronized (tasks) {
			tasks.add(task);
		}
		return task.timeValue;
	}

	/**
	 * The cast to T is unchecked and erased, so the original throwable is thrown as is. The
	 * RuntimeException return type only lets callers write throw sneakyThrow(...); the method
	 * never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
