/*
 * Keeps a static set of value listeners and offers two static services. buildPlan filters jobs by
 * their paired config items and wraps each accepted job in its own batch task inside one
 * TaskRunner. findNearest scans the graph's entities and keeps those lying along a direction from
 * a point and inside each entity's angular range. It sorts them into near, mid and far groups and
 * returns their keys ranked group by group. The static string table and the listener list are both
 * set during class initialization, before any method can run.
 */
package unnamed;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RouteRegistry {

	/**
	 * A CopyOnWriteArrayList, so notifyListeners can iterate while listeners are being added or
	 * removed.
	 */
	private static List<ValueListener2> listeners;

	static {
		// Decodes the string table used by this class.
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 10;
		int key = 123;
		boolean lastPart = false;
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 69;
						break;

					case 1:
						mask = 37;
						break;

					case 2:
						mask = 48;
						break;

					case 3:
						mask = 80;
						break;

					case 4:
						mask = 56;
						break;

					case 5:
						mask = 117;
						break;

					default:
						mask = 103;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 29;
			key = 26;
			lastPart = true;
			pos = -1;
		}
		strings = decoded;
		listeners = new CopyOnWriteArrayList<>();
	}

	public static void addListener(ValueListener2 listener) {
	    // The contains check keeps a listener from being registered twice.
	    if (!listeners.contains(listener)) {
	        listeners.add(listener);
	    }
	}

	public static void removeListener(ValueListener2 listener) {
        if (!listeners.contains(listener)) {
            return;
        }
	    listeners.remove(listener);
	}

	/**
	 * Returns null when no job is accepted; otherwise returns one runner with one label per
	 * accepted job.
	 */
	public static TaskRunner buildPlan(List<Item> sorted, List<ConfigStore> items, String dir, ConfigStore params, StringListStore errors) {
		boolean ok = false;
		List<Item> jobs = new ArrayList<Item>();
		List<ConfigStore> valid = new ArrayList<ConfigStore>();
		int idx = 0;

		for (Item job : sorted) {
			// The item paired with a job is read at idx, which advances only when a job is
			// accepted.
			ConfigStore item = items.get(idx);
			boolean[] extOk = new boolean[2];
			for (int e = 0; e < 2; e++) {
				extOk[e] = false;
			}

			boolean userOk = false;
			// Jobs with indexed options are enabled if either of the two indexed flags is set;
			// other jobs use a single flag.
			if (job.hasIndexedOptions()) {
				for (int e = 0; e < 2; e++) {
					extOk[e] = item.getBoolean(strings[7] + e, false);
				}
				userOk = extOk[0] || extOk[1];
			} else {
				userOk = item.getBoolean(strings[4], false);
			}

			boolean ready = job.getType().equals(strings[5])
					? item.getBoolean(strings[0], false)
					: false;

			if (userOk || ready) {
				jobs.add(job);
				valid.add(item);
				ok = true;
				idx++;
			}
		}

		if (!ok) {
			return null;
		}

		List<BackgroundTask> runs = new ArrayList<BackgroundTask>();
		List<String> labels = new ArrayList<String>();
		if (!CollectionUtils.isEmpty(jobs)) {
			for (int i = 0; i < jobs.size(); i++) {
				Item job = jobs.get(i);
				ConfigStore item = valid.get(i);
				// A label is added for every accepted job, even when createTask returns null and
				// no run is added.
				labels.add(job.getName() + strings[6]);
				BackgroundTask run = createTask(job, item, null, dir, params, errors);
				if (run != null) {
					run.setName(job.getName() + strings[8]);
					runs.add(run);
				}
			}
		}

		return new TaskRunner(runs, labels, Settings3.runnerMode);
	}

	/**
	 * Wraps one job and one item in single-element lists so the list overload can build the task.
	 */
	private static BackgroundTask createTask(Item job, ConfigStore item, String message, String dir, ConfigStore params, StringListStore errors) {
		List<Item> jobs = new ArrayList<Item>();
		jobs.add(job);
		List<ConfigStore> items = new ArrayList<ConfigStore>();
		items.add(item);
		return createTask(jobs, items, message, dir, params, errors);
	}

	private static BackgroundTask createTask(List<Item> itemList, List<ConfigStore> options, String checkType, String packagePath, ConfigStore params, StringListStore errors) {
		return new ItemBatchTask(null, checkType, itemList, options, packagePath, params, errors);
	}


	private static final String[] strings;

	/**
	 * Each key is stored with the absolute alignment as its value and the distance as its extra,
	 * and the extra is what ranking uses.
	 */
	public static ArrayList<String> findNearest(String tag, PointF3 point, Vec3d dir, ArrayList<String> tags, int maxCount, Context2 graph, StringListStore messages) {
		boolean okTag = false;
		ConfigStore near = new ConfigStore();
		ConfigStore mid = new ConfigStore();
		ConfigStore far = new ConfigStore();

		for (Object entry : graph.getEntities()) {
			Item2 obj = (Item2) entry;
			String type = (String) obj.getProperty(strings[1]);
			ArrayList<String> types = new ArrayList<String>();
			boolean hasFav = false;

			// When flagR is off, or the entity has no types, or no tags are given, the entity
			// passes. Otherwise at least one tag must equal one of its types, ignoring case.
			if (Settings3.flagR) {
				if (type != null && !type.equals("")) {
					if (type.contains("")) {
						String[] arr = type.split("");
						for (String val : arr) {
							if (!types.contains(val.trim())) {
								types.add(val.trim());
							}
						}
					} else if (!types.contains(type)) {
						types.add(type);
					}
				}

				if (types == null || types.size() == 0) {
					hasFav = true;
				} else if (tags != null && tags.size() > 0) {
					for (String fav : tags) {
						for (String item : types) {
							if (fav.equalsIgnoreCase(item)) {
								hasFav = true;
								break;
							}
						}
					}
				} else {
					hasFav = true;
				}
			} else {
				hasFav = true;
			}

			if (hasFav) {
				PointD3 center = obj.getPosition();
				// delta runs from the entity's position to the query point and is normalized after
				// its length is taken as the distance.
				Vec3d delta = new Vec3d(point.x - center.x, point.y - center.y, point.z - center.z);
				double dist = delta.length();
				delta.normalize();
				double align = Geometry2.dot(dir, delta);
				// A negative dot product means dir points from the point back toward the entity.
				if (align < 0.0) {
					double angle = obj.getAngle();
					double linVal = Geometry2.dot(obj.getPrimaryAxis(), delta);
					double angVal = Math.sin(angle);
					// The entity is kept only when delta's projection on its primary axis exceeds
					// the sine of its angle.
					if (linVal > angVal) {
						okTag = true;
						// Within valueO, alignment is tested against cosLimitL for near and
						// cosLimitM for mid. Within valueP, it is tested against cosLimitN and
						// cosLimitM. Beyond valueP, the entity always goes to far.
						if (dist < Settings3.valueO) {
							if (align < -Settings3.cosLimitL) {
								near.setWithExtra(obj.getKey(), Double.valueOf(Math.abs(align)), Double.valueOf(dist));
							} else if (align < -Settings3.cosLimitM) {
								mid.setWithExtra(obj.getKey(), Double.valueOf(Math.abs(align)), Double.valueOf(dist));
							}
						} else if (dist < Settings3.valueP) {
							if (align < -Settings3.cosLimitN) {
								near.setWithExtra(obj.getKey(), Double.valueOf(Math.abs(align)), Double.valueOf(dist));
								continue;
							}

							if (align < -Settings3.cosLimitM) {
								mid.setWithExtra(obj.getKey(), Double.valueOf(Math.abs(align)), Double.valueOf(dist));
								continue;
							}
						} else {
							far.setWithExtra(obj.getKey(), Double.valueOf(Math.abs(align)), Double.valueOf(dist));
						}
					}
				}
			}
		}
		// If no entity passed the axis test, a message naming the tag is added to messages when
		// messages is non-null.
		if (!okTag) {
			String msg = strings[3] + tag + strings[2];

			if (messages != null) {
				messages.add(strings[9], msg);
			}
		}

		ArrayList<String> result = new ArrayList<String>();
		ArrayList<Double> scores = new ArrayList<Double>();
		ConfigStore[] buckets = {near, mid, far};

		// Groups are appended in the order near, mid, far. Within a group, each key is inserted
		// before the first key from startIndex on with a larger distance. For example, distances
		// 5, 2 and 3 end up ordered 2, 3, 5.
		for (ConfigStore bucket : buckets) {
			int startIndex = result.size();
			for (int index = 0; index < bucket.size(); index++) {
				String key = (String) bucket.keyAt(index);
				double value = (Double) bucket.getExtra(key);

				if (result.size() == 0) {
					result.add(key);
					scores.add(value);
					continue;
				}

				boolean added = false;
				for (int i = startIndex; i < result.size(); i++) {
					double other = (Double) bucket.getExtra(result.get(i));
					if (value < other) {
						result.add(i, key);
						added = true;
						break;
					}
				}
				if (!added) {
					result.add(key);
				}

				// Ranking stops as soon as the result reaches maxCount.
				if (result.size() >= maxCount) {
					return result;
				}
			}
		}


		return result;
	}

	private static void notifyListeners(Binding5 info) {
        // Returns at once when no listeners are registered.
        if (CollectionUtils.isEmpty(listeners)) {
			return;
        }
		for (ValueListener2 listener : listeners) {
			listener.onChanged(info);
		}
	}

}
