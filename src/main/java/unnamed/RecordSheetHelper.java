package unnamed;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordSheetHelper {

	private static String[] columns;
	static final boolean assertionsDisabled = !RecordSheetHelper.class.desiredAssertionStatus();
	private static final String[] strings;

	/**
	 * Creates the table and adds the additional columns; returns the result of the last column step.
	 */
	public static boolean validateRecord(DbConnectionManager connection, String table) {
		QueryRunner.createTable(connection, table, strings[31], strings[25], columns, new String[] {strings[47]});
		QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[6]);
		QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[33]);
		QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[24]);
		QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[34]);
		QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[28]);
		QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[14]);
		QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[11]);
		return QueryRunner.addColumn(connection, table, strings[31], strings[25], columns, strings[45]);
	}

	public static void deleteRecords(DbConnectionManager connection, String table) {
		QueryRunner.deleteAll(connection, table, strings[31], strings[25], columns, strings[7]);
	}

	public static boolean saveRecord(DbConnectionManager connection, String table, ConfigStore prefs) {
		return QueryRunner.insert(connection, table, strings[25], columns, prefs);
	}

	public static boolean saveRecord(DbConnectionManager connection, String table, Archive ia) {
		if (null == ia) {
			return false;
		} else {
			return QueryRunner.insert(connection, table, strings[25], columns, ia.toConfigStore());
		}
	}

	public static int saveIds(DbConnectionManager connection, String table, int deletedId, ConfigProvider configProvider) {
		return saveIds(connection, table, CollectionUtils.listOf(deletedId), configProvider);
	}

	public static int saveIds(DbConnectionManager connection, String table, List<Integer> ids, ConfigProvider configProvider) {
		DbConnectionManager.getSessionTag();

		if (CollectionUtils.isEmpty(ids)) {
			return 0;
		}

		int currentId = -1;
		if (configProvider.getArchive(false) != null) {
			currentId = (int) configProvider.getArchive(false).getId();
		}

		// the ids are sent in batches
		List<List<String>> bundle = new ArrayList<>();
		List<String> listS = new ArrayList<>();

		bundle.add(listS);

		for (int aid : ids)
		{
			if (aid == currentId) {
				configProvider.setArchive((Archive) null, true);
			}

			if (listS.size() > 10000)
			{
				listS = new ArrayList<>();
				bundle.add(listS);
			}

			listS.add(String.valueOf(aid));
		}

		int n = 0;
		for (List<String> packet : bundle)
		{
			n += DbConnectionManager.executeUpdate2(connection, table, strings[26], packet);
		}

		Log.LOGGER.debug(new StringBuilder(strings[27]).append(ids.size()).append(strings[9]).toString());

		return n;
	}

	private static boolean updateRecord(DbConnectionManager connection, String table, ConfigStore prefs) {
		return QueryRunner.update(connection, table, strings[25], columns, strings[7], prefs);
	}

	public static boolean updateRecord(DbConnectionManager connection, String table, Archive ia) {
		if (null == ia) {
			return false;
		} else {
			// the record with ID 1 must not be updated
			if (!assertionsDisabled && ia.getId() == 1L)
				throw new AssertionError();

			if (ia.getId() == 1L) {
			}

			if (ia.getId() == 1L && !assertionsDisabled && !Boolean.TRUE)
				throw new AssertionError();

			return updateRecord(connection, table, ia.toConfigStore());
		}
	}

	public static ResultSet queryRecords(DbConnectionManager connection, String table, int id, boolean ordered) {
		return QueryRunner.select(connection, table, strings[31], strings[25], columns, strings[0], id, ValueType.INTEGER, ordered, strings[7]);
	}

	public static List<ConfigStore> loadRecords(DbConnectionManager connection, String table, int zxProjectId) {
		List<ConfigStore> list = null;
		AppContext3.init();
		Archive ia = null;

		ResultSet rs = queryRecords(connection, table, zxProjectId, true);
		if (null != rs) {
			list = new ArrayList<ConfigStore>();
			try {
				while (rs.next()) {
					ConfigStore prefs = readRow(rs);
					ia = Archive.fromConfigStore(prefs);
					if (ia.isFlagged()) {
						ia = ia;
					}

					ConfigStore row = new ConfigStore();
					row.set(strings[32], ia);
					row.set(strings[37], ((Integer) prefs.get(strings[12])).intValue());
					list.add(row);
				}
			} catch (Exception exception) {
				Log.LOGGER.fatal(new StringBuilder(strings[44]).append(exception.getMessage()).toString());
			}

			try {
				rs.close();
			} catch (Exception exception) {
				Log.LOGGER.fatal(new StringBuilder(strings[49]).append(exception.getMessage()).toString());
			}
		}
		return list;
	}

	public static ConfigStore readRow(ResultSet rs) {
		return QueryRunner.readRow(rs, columns);
	}

	/**
	 * Returns the value of the given column for the archive as text, or null if the column
	 * is unknown or no project is found for the archive.
	 */
	public static String getFieldValue(Archive component, String data) {
		DbConnectionManager.getSessionTag();
		String retValue = null;
		final Project2 _project = Session2.findProject(component);
		if (null == _project) {
			Log.LOGGER.error(new StringBuilder(strings[38]).append(component.getName()).append(strings[46]).toString());
			return null;
		}
		if (data.equals(strings[5])) {
			retValue = new Timestamp(component.getCreationDate().getTime()).toString();
		} else if (data.equals(strings[41])) {
			retValue = String.valueOf(component.getOrder());
		} else if (data.equals(strings[19])) {
			retValue = component.getDescription();
			if (null == retValue) {
				retValue = "";
			}
		} else if (data.equals(strings[7])) {
			retValue = String.valueOf(component.getId());
		} else if (data.equals(strings[15])) {
			retValue = String.valueOf(_project.getConfigProvider().getId());
		} else if (data.equals(strings[13])) {
			retValue = component.getName();
			if (null == retValue) {
				retValue = "";
			}
		} else if (data.equals(strings[42])) {
			retValue = new StringBuilder(String.valueOf(component.getColor().getRed())).append(" ").append(component.getColor().getGreen()).append(" ").append(component.getColor().getBlue()).toString();
		} else if (data.equals(strings[48])) {
			retValue = component.getLabel();
			if (null == retValue) {
				retValue = "";
			}
		} else if (data.equals(strings[10])) {
			retValue = component.getTypeName();
		} else if (data.equals(strings[12])) {
			retValue = String.valueOf(component.getParent() != null ? component.getParent().getId() : 0L);
		} else if (data.equals(strings[43])) {
			retValue = new Timestamp(null == component.getModificationDate() ? component.getCreationDate().getTime() : component.getModificationDate().getTime()).toString();
		} else if (data.equals(strings[18])) {
			retValue = String.valueOf(component.getLevel());
		} else if (data.equals(strings[2])) {
			retValue = String.valueOf(component.isFlagged() ? 1 : 0);
		}
		return retValue;
	}

	public static boolean saveRecords(DbConnectionManager connection, String table, List<Archive> list, ConfigStore prefs) {
		DbConnectionManager.getSessionTag();

		if (null != list && list.size() != 0) {
			String[] keys;
			String[] values;

			keys = new String[prefs.size()];
			values = new String[prefs.size()];
			int i = 0;
			String current;
			String current2;

			for (Map.Entry<String, Object> entry : ((ConfigStore<String, Object>) prefs).entries()) {
				current = entry.getKey();
				current2 = String.valueOf(entry.getValue());
				keys[i] = current;
				values[i] = current2;
				++i;
			}

			String[] indices = new String[list.size()];
			String aia;
			int it = 0;

			for (Archive ia : list) {
				aia = String.valueOf(ia.getId());
				indices[it] = aia;
				++it;
			}

			return QueryRunner.updateRows(connection, table, strings[31], strings[25], columns, keys, values, strings[7], indices);
		}
		return false;
	}

	public static boolean saveRecords(DbConnectionManager connection, String table, Archive ia, ConfigStore prefs) {
		List<Archive> list = new ArrayList<>();
		list.add(ia);
		return saveRecords(connection, table, list, prefs);
	}

	public static boolean saveWorkbook(DbConnectionManager connection, String table, XSSFWorkbook wb) {
		return QueryRunner.exportWorkbook(connection, table, strings[36], strings[29], columns, wb);
	}

	// decodes the string table and builds the column list
	static {
		String[] decoded;
		decoded = new String[50];
		int count = 0;
		String source;
		source = "";
		int sourceLength = source.length();
		char chunkLength;
		chunkLength = '\u0004';
		int i = -1;
		java.util.Arrays.fill(decoded, "");
		outer: for (;;) {
			if (source.length() == 0) { strings = decoded; break; }
			int j = 20;
			int k = -1;
			i++;
			String chunk = source.substring(i, i + chunkLength);
			for (;;) {
				final char[] ca = chunk.toCharArray();
				int n = ca.length;
				int i2 = 0;
				// the first character is decoded before the length is checked
				for (;;) {
					final int i3 = i2 % 7;
					ca[i2] = (char) (ca[i2] ^ j ^ (i3 == 0 ? 69 : i3 == 1 ? 94 : i3 == 2 ? 16 : i3 == 3 ? 13
							: i3 == 4 ? 41 : i3 == 5 ? 8 : 2));
					i2++;
					if (n <= i2) {
						break;
					}
				}
				String s;
				s = new String(ca).intern();
				switch (k) {
				default:
					decoded[count++] = s;
					i += chunkLength;
					if (i < sourceLength) {
						chunkLength = source.charAt(i);
						continue outer;
					}
					source = "";
					sourceLength = source.length();
					chunkLength = '\b';
					i = -1;
					break;
				case 0:
					decoded[count++] = s;
					i += chunkLength;
					if (i < sourceLength) {
						chunkLength = source.charAt(i);
						break;
					}
					strings = decoded;
					break outer;
				}
				j = 114;
				i++;
				chunk = source.substring(i, i + chunkLength);
				k = 0;
			}
		}
		columns = new String[] { strings[7], strings[23], strings[0], strings[39], strings[22],
				strings[39], strings[17], strings[20], strings[21], strings[1], strings[12],
				strings[3], strings[48], strings[4], strings[19], strings[16], strings[41],
				strings[35], strings[5], strings[40], strings[10], strings[30], strings[43],
				strings[8], strings[18], strings[35] };

	}

}
