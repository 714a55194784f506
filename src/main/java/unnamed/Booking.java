package unnamed;

import java.util.ArrayList;

/** A booking: the records (scene nodes and other data) booked together. */
public class Booking {

	private final ArrayList<DataRecord> records = new ArrayList<>();

	public ArrayList<DataRecord> getRecords() {
		return records;
	}

	/** The record named key, else the one at position key (counted from 1), else null. */
	public DataRecord findNode(String key) {
		for (DataRecord record : records)
			if (record instanceof SceneNode2 && key.equals(((SceneNode2) record).getName()))
				return record;
		try {
			int index = Integer.parseInt(key.trim()) - 1;
			return index >= 0 && index < records.size() ? records.get(index) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
