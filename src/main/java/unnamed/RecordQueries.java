/*
 * Provides database access for one kind of record, taking its column names, statement names and
 * log prefixes from the strings table that the static initializer builds. Table setup, inserts and
 * sheet import are delegated to QueryRunner, each given the same key entry, statement name and
 * column list. Update, findById and mapRow work directly with JDBC. Reads turn each result row
 * into a ConfigStore through mapRow, so the column positions it reads must match both the select
 * and the query built in findById.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordQueries
{
	private static final String tableName;
	/**
	 * Holds six entries, and findById reads only the even indices, treating the array as pairs.
	 */
	private static String[] columns;
	/**
	 * Holds twenty entries that every method indexes directly, so moving an entry changes which
	 * SQL text, column or log prefix each call uses.
	 */
	private static final String[] strings;
	
	public static void remove(final DbConnectionManager dbCon, final String DBName) {
            final String[] strings = RecordQueries.strings;
            final String autoIncColumnName = strings[1];
            final String statementName = strings[8];
            final String[] columns = RecordQueries.columns;
            final String s = strings[19];
            QueryRunner.deleteAll(dbCon, DBName, autoIncColumnName, statementName, columns, s);
            return;
        }
	
	public static boolean exists(final DbConnectionManager dbCon, final String DBName) {
            final String[] strings = RecordQueries.strings;
            final String primaryKeyColumn = strings[16];
            final String statementName = strings[9];
            final String[] columns = RecordQueries.columns;
            final String[] array = new String[1];
            final int n = 0;
            final String s = strings[19];
            array[n] = s;
            // The result of creating the table is discarded, and the method's answer comes only
            // from addColumn, which is given strings[0] because n is 0.
            QueryRunner.createTable(dbCon, DBName, primaryKeyColumn, statementName, columns, array);
            final String primaryKeyColumn2 = strings[16];
            final String statementName2 = strings[9];
            final String[] columns2 = RecordQueries.columns;
            final String autoIncColumnName = strings[n];
            return QueryRunner.addColumn(dbCon, DBName, primaryKeyColumn2, statementName2, columns2, autoIncColumnName);
        }
	
	public static boolean insert(final DbConnectionManager dbCon, final String DBName, final ConfigStore props) {
            return QueryRunner.insert(dbCon, DBName, RecordQueries.strings[9], RecordQueries.columns, props);
        }
	
	public static List<ConfigStore> loadAll(final DbConnectionManager dbCon, final String statementName, final boolean asJoin) {
            List<ConfigStore> castRecords = null;
            final String sessionTag = DbConnectionManager.getSessionTag();
            final String[] strings = RecordQueries.strings;
            final String primaryKeyColumn = strings[16];
            final String statementName2 = strings[9];
            final String[] columns = RecordQueries.columns;
            final String autoIncColumnName = strings[19];
            // A null result set makes loadAll return null, which differs from the empty list it
            // returns when the query matches no rows.
            final ResultSet records = QueryRunner.select(dbCon, statementName, primaryKeyColumn, statementName2, columns, asJoin, autoIncColumnName);
            if (records != null) {
                castRecords = new ArrayList<ConfigStore>();
                try {
                    // without a session tag the first row is mapped before the cursor is advanced
                    for (boolean isNecessary = sessionTag == null; isNecessary || records.next(); isNecessary = false) {
                        castRecords.add(mapRow(records));
                    }
                }
                catch (final Exception ex) {
                    // A failure partway through the loop keeps the rows already mapped in the
                    // returned list.
                    Log.LOGGER.fatal(String.valueOf(RecordQueries.strings[10]) + ex.getMessage());
                }
                // Closing has its own try, so the result set is still closed after a mapping
                // failure.
                try {
                    records.close();
                }
                catch (final Exception ex2) {
                    Log.LOGGER.fatal(String.valueOf(RecordQueries.strings[2]) + ex2.getMessage());
                }
            }
            return castRecords;
        }
	
	public static boolean update(final DbConnectionManager dbCon, final String DBName, final ConfigProvider store) {
            final PreparedStatement prep = (PreparedStatement)dbCon.getStatement(DBName, (StringProvider)StatementType.UPDATE_DE);
            // Returns false without logging when no prepared statement is available.
            if (prep == null) {
                return false;
            }
            boolean success = true;
            try {
                int index = 1;
                // The record id fills both the first and the fourth placeholder, with the name and
                // the archive id between them.
                prep.setInt(index, store.getId());
                ++index;
                prep.setString(index, store.getName());
                ++index;
                // A record without an archive is stored with archive id 0.
                int id = 0;
                final Archive archive = store.getArchive(false);
                if (archive != null) {
                    id = (int)archive.getId();
                }
                prep.setInt(index, id);
                ++index;
                prep.setInt(index, store.getId());
                ++index;
                prep.executeUpdate();
            }
            catch (final Exception ex) {
                Log.LOGGER.fatal(String.valueOf(RecordQueries.strings[12]) + ex.getMessage());
                success = false;
            }
            return success;
        }
	
	/**
	 * Reads result columns 1 to 3 by position, so the select's column order must match. If a read
	 * throws, the partly filled store is returned rather than null.
	 */
	public static ConfigStore mapRow(final ResultSet row) {
            if (row == null) {
                return null;
            }
            ConfigStore params = null;
            try {
                params = new ConfigStore();
                params.set(RecordQueries.strings[4], row.getInt(1));
                params.set((Object)RecordQueries.strings[18], (Object)row.getString(2));
                params.set(RecordQueries.strings[6], row.getInt(3));
            }
            catch (final Exception ex) {
                Log.LOGGER.debug(Log.getStackTrace(ex));
            }
            return params;
        }
	
	public static ConfigStore findById(final DbConnectionManager dbCon, final String DBName, final int id) {
            final String sessionTag = DbConnectionManager.getSessionTag();
            ResultSet row = null;
            final Statement stmt = dbCon.getStatement(DBName, (StringProvider)StatementType.SIMPLE);
            // Builds the query as strings[3], then the even-indexed column names joined by
            // strings[7], then strings[5] and the id. With six columns and a session tag set, i
            // takes the values 0, 1 and 2, picking columns[0], columns[2] and columns[4].
            String query = RecordQueries.strings[3];
            int i = 0;
            // without a session tag the first column is appended before the bound is checked
            for (boolean skipCheck = sessionTag == null; skipCheck || i < RecordQueries.columns.length / 2; ++i, skipCheck = false) {
                if (i == 0) {
                    query = String.valueOf(query) + RecordQueries.columns[2 * i];
                    if (sessionTag != null) {
                        continue;
                    }
                }
                query = String.valueOf(query) + RecordQueries.strings[7] + RecordQueries.columns[2 * i];
            }
            final String query2 = String.valueOf(query) + RecordQueries.strings[5] + id;
            try {
                // A null statement makes this call throw, the catch logs it, and findById then
                // returns null.
                row = stmt.executeQuery(query2);
            }
            catch (final Exception ex) {
                Log.LOGGER.fatal(String.valueOf(RecordQueries.strings[15]) + ex.getMessage());
            }
            if (row == null) {
                return null;
            }
            ConfigStore record = null;
            try {
                // Starting from an empty store means a query that matches no rows yields an empty
                // store rather than null. When several rows match, the last one wins.
                record = new ConfigStore();
                for (boolean conjoin = sessionTag == null; conjoin || row.next(); conjoin = false) {
                    record = mapRow(row);
                }
            }
            catch (final Exception ex2) {
                Log.LOGGER.debug(Log.getStackTrace(ex2));
            }
            return record;
        }
	
	public static boolean importSheet(final DbConnectionManager dbCon, final String DBName, final XSSFWorkbook sheet) {
            final String[] strings = RecordQueries.strings;
            final String primaryKeyColumn = strings[16];
            final String statementName = strings[9];
            final String[] columns = RecordQueries.columns;
            return QueryRunner.importSheet(dbCon, DBName, primaryKeyColumn, statementName, columns, sheet);
        }
	
	/**
	 * Fills the strings table and then derives tableName and columns from it, so those two
	 * assignments must stay after the loop.
	 */
	static
	{
		// The strings are stored XOR-encrypted in two packed blocks of length-prefixed parts
		final String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int partLength = 13;
		int pos = -1;
		int key = 29;
		boolean lastBlock = false;
		// Any slot the loop does not reach holds an empty string instead of null.
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			// Each part starts one character after the previous part ends, because that character
			// holds the next part's length.
			final char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles with period seven over a part's characters and is combined with
				// the current block's key.
				switch (j % 7) {
					case 0:
						mask = 45;
						break;
					case 1:
						mask = 28;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 11;
						break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			// While the block has characters left, the character at pos gives the length of the
			// next part.
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// After the first block ends, the loop moves to the second block with its own starting
			// length and key, and it stops once that block is done.
			packed = "";
			packedLength = "".length();
			partLength = 4;
			pos = -1;
			key = 10;
			lastBlock = true;
		}
		strings = decoded;
		tableName = strings[9];
		// The entries at indices 0, 2 and 4 are the ones findById places in its select.
		columns = new String[] { strings[19], strings[17], strings[13], strings[14], strings[0], strings[11] };
	}
}
