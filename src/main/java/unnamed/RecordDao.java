/*
 * Maps Item2 records to rows of a database table and back, passing most of the SQL work to
 * QueryRunner; only the two batch update methods build and run their own statements. A static
 * initializer fills the strings pool once at class load and derives from it the table name,
 * primary key column and column list that the methods pass along. Most methods take a
 * caller-supplied tableName, which either keys the DbConnectionManager's connections map or goes
 * to QueryRunner alongside RecordDao.tableName. Records become ConfigStore rows through
 * recordToRow, and the single-item methods wrap their item in a list and reuse the batch methods.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordDao {

    /**
     * Fixed at class load from strings[4]; it is separate from the tableName parameter that most
     * methods take.
     */
    private static final String tableName;
    /**
     * Column list handed to QueryRunner; set once in the static block with 20 entries.
     */
    private static String[] columns;
    /**
     * Taken from strings[32], the same entry getField matches for the id, so key lookups and the
     * id field share one name.
     */
    private static final String primaryKeyColumn;
    /**
     * Names are read by position throughout the class; every slot holds a value because the static
     * block fills the array before decoding.
     */
    private static final String[] strings;

    /**
     * Forwards to QueryRunner.selectRows with the class schema; type and searchForListEntry pass
     * through unchanged.
     */
    public static ResultSet queryRows(DbConnectionManager c, String tableName, String searchColumn, Object value, ValueType type, boolean searchForListEntry) {
        return QueryRunner.selectRows(c, tableName, strings[24], RecordDao.tableName, columns, searchColumn, value, type, searchForListEntry, primaryKeyColumn);
    }

    /**
     * Makes the same call with the same arguments as queryRows; recordExists goes through this
     * one.
     */
    public static ResultSet queryValues(DbConnectionManager c, String tableName, String searchColumn, Object value, ValueType type, boolean searchForListEntry) {
        return QueryRunner.selectRows(c, tableName, strings[24], RecordDao.tableName, columns, searchColumn, value, type, searchForListEntry, primaryKeyColumn);
    }

    /**
     * Returns whatever QueryRunner.importSheet reports.
     */
    public static boolean importWorkbook(DbConnectionManager connectionManager, String stringTableName, XSSFWorkbook workbook) {
        return (QueryRunner.importSheet(connectionManager, stringTableName, strings[24], RecordDao.tableName, columns, workbook));

    }

    /**
     * The table is created first, then indexes on the strings[1] and strings[15] columns are
     * added. Only the second addIndex result is returned; the createTable and first addIndex
     * results are ignored.
     */
    public static boolean refreshStatus(DbConnectionManager connectionManager, String tableName) {
        String[] whereValues = new String[]{strings[16]};
        QueryRunner.createTable(connectionManager, tableName, strings[12], strings[14], columns, whereValues);
        QueryRunner.addIndex(connectionManager, tableName, strings[24], RecordDao.tableName, columns, strings[1]);
        return QueryRunner.addIndex(connectionManager, tableName, strings[24], RecordDao.tableName, columns, strings[15]);
    }

    /**
     * Passes the primary key column along with the schema to a full delete in QueryRunner.
     */
    public static void clearStatus(DbConnectionManager connectionManager, String tableName) {
        QueryRunner.deleteAll(connectionManager, tableName, strings[24], RecordDao.tableName, columns, primaryKeyColumn);
    }

    /**
     * Wraps the item in a one-element list so single and batch updates share one statement
     * builder; returns the affected row count, or 0 on failure.
     */
    public static int updateRecord(DbConnectionManager connectionManager, String tableName, Item2 item) {
        return updateRecordsPrepared(connectionManager, tableName, CollectionUtils.listOf(new Item2[]{item}));
    }

    /**
     * Appends one placeholder per item, joined by strings[22], to the strings[23] prefix, and
     * binds each id in list order from index 1; three items give three placeholders bound at 1, 2
     * and 3. A list that CollectionUtils.isEmpty rejects returns 0 without touching the database.
     */
    @Deprecated
    public static int updateRecords(DbConnectionManager connectionManager, String tableName, List<Item2> list) {
        int affectedRows = 0;
        if (CollectionUtils.isEmpty((Collection<?>) list))
            return affectedRows;
        StringBuilder query = new StringBuilder(strings[23]);
        List<String> params = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            params.add("?");
        }
        query.append(String.join(strings[22], params));
        query.append("");

        // The connection is looked up by the caller's tableName; if the map returns null,
        // prepareStatement throws inside the try, and the catch logs the error and the method
        // returns 0.
        Connection connection = connectionManager.connections.get(tableName);
        try (PreparedStatement prepared = connection.prepareStatement(query.toString())) {
            int index = 1;
            for (Item2 entry : list) {
                prepared.setLong(index++, entry.getId());
            }
            affectedRows = prepared.executeUpdate();
        } catch (Exception e) {
            Log.LOGGER.fatal(strings[28] + e.getMessage());
        }

        return affectedRows;
    }

    /**
     * Follows the same pattern as updateRecords but skips null items both when building the
     * parameter list and when binding; each id is bound at its position in the original list plus
     * one.
     */
    public static int updateRecordsPrepared(DbConnectionManager connectionManager, String tableName, List<Item2> list) {
        int affectedRows = 0;
        if (CollectionUtils.isEmpty((Collection<?>) list))
            return affectedRows;
        StringBuilder query = new StringBuilder(strings[34]);
        List<String> params = new ArrayList<>(list.size());
        for (Item2 entry : list) {
            if (entry == null)
                continue;
            if (entry != null) {
                params.add("");
            }
        }
        query.append(String.join(strings[22], params) + "");
        String statement = query.toString();

        Connection connection = connectionManager.connections.get(tableName);
        try (PreparedStatement prepared = connection.prepareStatement(statement)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null)
                    continue;
                if (list.get(i) != null) {
                    prepared.setLong((i + 1), list.get(i).getId());
                }
            }
            affectedRows = prepared.executeUpdate();
        } catch (Exception e) {
            // Errors are logged at fatal level with the strings[8] prefix, and 0 is returned.
            Log.LOGGER.fatal(strings[8] + e.getMessage());
        }

        return affectedRows;
    }

    /**
     * Turns the store into two parallel arrays of column names and values and turns the items into
     * id strings, then passes all three arrays to a single QueryRunner.updateRows call. An empty
     * list returns false before the store is read.
     */
    public static boolean saveRecords(DbConnectionManager connectionManager, String tableName, ArrayList<Item2> list, ConfigStore store) {
        if (CollectionUtils.isEmpty((Collection<?>) list))
            return false;
        String[] locations = new String[store.size()];
        String[] status = new String[store.size()];
        int count = 0;
        // Keys are read by position and values are fetched by key, then converted with
        // String.valueOf. With a store of two entries and three items, locations and status have
        // length 2 and selectionArgs has length 3.
        for (int i = 0; i < store.size(); i++) {
            String key = (String) store.keyAt(i);
            String value = String.valueOf(store.get(key));
            locations[count] = key;
            status[count] = value;
            count++;
        }
        String[] selectionArgs = new String[list.size()];
        int i = 0;
        // Each item must be non-null because getId is called directly; the id is turned into a
        // string by concatenation.
        for (Item2 entry : list) {
            selectionArgs[i] = "" + entry.getId() + "";
            i++;
        }
        return QueryRunner.updateRows(connectionManager, tableName, strings[24], RecordDao.tableName, columns, locations, status, primaryKeyColumn, selectionArgs);
    }

    /**
     * Since the one-item list is never empty, this returns whatever saveRecords gets from
     * updateRows.
     */
    public static boolean saveRecord(DbConnectionManager connectionManager, String tableName, Item2 item, ConfigStore store) {
        ArrayList<Item2> list = new ArrayList<>();
        list.add(item);
        return saveRecords(connectionManager, tableName, list, store);
    }

    public static boolean removeRecord(DbConnectionManager connectionManager, String tableName, Item2 item) {
        return saveRow(connectionManager, tableName, recordToRow(item));
    }

    /**
     * Passes the primary key column with the row; rows built by recordToRow carry the item id
     * under that column.
     */
    public static boolean saveRow(DbConnectionManager connectionManager, String tableName, ConfigStore store) {
        return QueryRunner.update(connectionManager, tableName, RecordDao.tableName, columns, primaryKeyColumn, store);
    }

    public static boolean removeRow(DbConnectionManager connectionManager, String tableName, ConfigStore store) {
        return QueryRunner.insert(connectionManager, tableName, RecordDao.tableName, columns, store);
    }

    /**
     * The row comes from recordToRow, so the item's page, calibration and owner must be non-null
     * or the build throws.
     */
    public static boolean addRecord(DbConnectionManager connectionManager, String str, Item2 item) {
        return QueryRunner.insert(connectionManager, str, RecordDao.tableName, columns, recordToRow(item));
    }

    /**
     * Counts the rows found by a lookup on the primary key with the item id typed as STRING. A
     * read error is logged at debug and keeps the count reached so far, so a failure before the
     * first row reads as not existing.
     */
    public static boolean recordExists(DbConnectionManager connectionManager, String tableName, Item2 item) {
        String session = DbConnectionManager.getSessionTag();
        int rowCount = 0;
        ResultSet resultSet = queryValues(connectionManager, tableName, primaryKeyColumn, item.getId(), ValueType.STRING, false);
        if (resultSet != null) {
            try {
                while (resultSet.next()) {
                    rowCount++;
                }
            } catch (Exception e) {
                Log.LOGGER.debug(Log.describe(e));
            }
        }
        return (rowCount != 0);
    }

    /**
     * Delegates to QueryRunner.readRow with the class's column list.
     */
    public static ConfigStore readRow(ResultSet resultSet) {
        return QueryRunner.readRow(resultSet, columns);
    }

    /**
     * The name's hash picks a case, and an equals check against the matching strings entry
     * confirms it, so an unknown name, or one that only shares a hash, yields null. Text fields
     * come back as "" when null, and the date uses Timestamp's yyyy-mm-dd hh:mm:ss.fffffffff
     * format. The calibration is fetched before the switch, so an item without a page fails even
     * for fields that don't use it.
     */
    public static String getField(Item2 item, String field) {
        final BaseCalibration calibration = item.getPage().getCalibration();
        String result = null;
        switch (field.hashCode()) {
            case -1528310836:
                if (field.equals(strings[2])) {
                    result = new Timestamp(item.getDate().getTime()).toString();
                }
                break;
            case 1458602441:
                if (field.equals(strings[7])) {
                    result = calibration.getLabel();
                    result = (result == null) ? "" : result;
                }
                break;
            case 759388801:
                if (field.equals(strings[30])) {
                    result = item.getState().toString();
                    result = (result == null) ? "" : result;
                }
                break;
            case 180211188:
                if (field.equals(strings[3])) {
                    result = item.getTitle();
                    result = (result == null) ? "" : result;
                }
                break;
            case 47858183:
                if (field.equals(strings[26])) {
                    result = item.getCategory().toString();
                    result = (result == null) ? "" : result;
                }
                break;
            case 332622639:
                if (field.equals(strings[29])) {
                    result = item.getOwner().getName();
                    result = (result == null) ? "" : result;
                }
                break;
            case 460497107:
                if (field.equals(strings[33])) {
                    result = item.getComment();
                    result = (result == null) ? "" : result;
                }
                break;
            case -909688281:
                if (field.equals(strings[31])) {
                    result = String.valueOf(item.getNumber());
                }
                break;
            case -757077946:
                if (field.equals(strings[6])) {
                    result = item.getDescription();
                    result = (result == null) ? "" : result;
                }
                break;
            case 2388619:
                if (field.equals(strings[32])) {
                    result = String.valueOf(item.getId());
                    result = (result == null) ? "" : result;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Builds the row as column-name/value pairs, using the item id under the primary key column
     * and the calibration identifier as text. The date is stored as a Timestamp and the number is
     * boxed. A null owner name is stored as "", while a null title, description or comment is
     * stored as it is.
     */
    public static ConfigStore recordToRow(Item2 item) {
        Page page = item.getPage();
        String sessionTag = DbConnectionManager.getSessionTag();
        BaseCalibration calibration = page.getCalibration();
        ConfigStore config = new ConfigStore();
        config.set((Object) primaryKeyColumn, (Object) item.getId());
        config.set(strings[35], item.getState());
        config.set((Object) strings[9], (Object) calibration.getIdentifier().toString());
        config.set((Object) strings[19], (Object) item.getTitle());
        config.set((Object) strings[0], (Object) item.getDescription());
        config.set(strings[18], Integer.valueOf(item.getNumber()));
        config.set(strings[5], new Timestamp(item.getDate().getTime()));
        String session = item.getOwner().getName();
        config.set((Object) strings[17], (Object) ((session == null) ? "" : session));
        config.set((Object) strings[26], (Object) item.getCategory().toString());
        config.set((Object) strings[33], (Object) item.getComment());
        // When Counter reports 0, building a row also resets the shared session tag.
        if (Counter.getValue() == 0) {
            DbConnectionManager.setSessionTag("");
        }
        return config;
    }

    // Decodes the string pool: each block is XORed with a block key and a seven-step mask.
    static {
        // Holds 36 slots, which limits the indices the rest of the class may use; strings[35] is
        // the highest one read.
        String[] decoded = new String[36];
        int decodedIndex = 0;
        String pool = "";
        int poolLength = "".length();
        // The first block has a fixed length of nine characters, and each later block's length is
        // read from the character just before it. For example, with a first block at 0 to 8, the
        // next block's length is pool[9] and that block starts at 10.
        char blockLength = '\t';
        int blockStart = -1;

        // Filled in advance so every slot is non-null even when decoding yields fewer than 36
        // blocks or does not run.
        java.util.Arrays.fill(decoded, "");
        // A pool with no characters skips decoding and leaves the prefilled values in place.
        if (pool.length() > 0)
        outer:
        while (true) {
            int encryptionKey = 35;
            blockStart++;
            String block = pool.substring(blockStart, blockStart + blockLength);
            int phase = -1;
            while (true) {
                char[] chars = block.toCharArray();
                int charIndex = 0;
                do {
                    int mask;
                    // The mask repeats every seven characters and is combined with the block key;
                    // for example, character 9 uses mask 108 (9 % 7 = 2), so with key 35 it is
                    // XORed with 35 ^ 108 = 79.
                    switch (charIndex % 7) {
                        case 0: mask = 35; break;
                        case 1: mask = 7; break;
                        case 2: mask = 108; break;
                        case 3: mask = 46; break;
                        case 4: mask = 108; break;
                        case 5: mask = 52; break;
                        default: mask = 11;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (encryptionKey ^ mask));
                    charIndex++;
                } while (charIndex < chars.length);
                // Interned so each decoded name is the canonical String instance.
                String decryptedString = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decoded[decodedIndex++] = decryptedString;
                        // Advancing by the block length lands on the next length character, and
                        // reaching poolLength ends decoding.
                        if ((blockStart += blockLength) < poolLength) {
                            blockLength = pool.charAt(blockStart);
                            break;
                        }
                        break outer;
                    default:
                        decoded[decodedIndex++] = decryptedString;
                        if ((blockStart += blockLength) < poolLength) {
                            blockLength = pool.charAt(blockStart);
                            continue outer;
                        }
                        pool = "";
                        poolLength = "".length();
                        blockLength = '0';
                        blockStart = -1;
                        break;
                }
                encryptionKey = 57;
                blockStart++;
                block = pool.substring(blockStart, blockStart + blockLength);
                phase = 0;
            }
        }
        // The derived fields are set only after decoding so they read the final pool contents.
        strings = decoded;
        tableName = strings[4];
        primaryKeyColumn = strings[32];
        // Twenty entries in total; strings[20] fills positions 5, 9, 17 and 19.
        RecordDao.columns = new String[]{
                strings[32], strings[27], strings[35], strings[10],
                strings[9], strings[20], strings[19], strings[25],
                strings[0], strings[20], strings[18], strings[13],
                strings[5], strings[21], strings[17], strings[11],
                strings[26], strings[20], strings[33], strings[20]};
    }
}
