package unnamed;

import app.math.Matrix4Store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryRunner

{
    private int matchCount = 0;
    private int skipCount = 0;

    private AppContext3 settings;

    public int getMatchCount() { return matchCount; }
    public int getSkipCount()  { return skipCount; }

    public QueryRunner(AppContext3 settings) { this.settings = settings; }

    private static final String errorPrefix;
    static {
        // Расшифровка строки
        String key = "";
        char[] arr = key.toCharArray();

        int k1 = 0;
        if (arr.length > 0)
        do
        {
            arr[k1] = (char)
                    (arr[k1] ^ (55 ^ (k1 % 7 == 0 ? 64 : k1 % 7 == 1 ? 61 : k1 % 7 == 2 ? 16 : k1 % 7 == 3 ? 82 : k1 % 7 == 4 ? 72 : k1 % 7 == 5 ? 98 : 87)));
            ++k1;
        } while (k1 < arr.length);

        errorPrefix = new String(arr).intern();
    }
    
    public List<SearchMatch> search(String query, Settings renderer)
    {
        SearchLoader loader = new SearchLoader(settings, renderer, false, true, true, new Stopwatch2()); 
        Matrix4Store transforms = (renderer.copyState(true));
        loader.setTransforms(new Matrix4Store(transforms));

        try { loader.load(query); }
        catch (Exception e) {
            Log.LOGGER.error(errorPrefix + query);
            Log.LOGGER.error(e.getMessage());
            return null;
        }

        List<SearchMatch> result = new ArrayList<>();
        loader.getRoot().visit(node -> {
            Counter[] counters = SettingsRegistry.getCounters(); List<Node4> feedback = node.getItems();
            if (feedback == null) return;

            boolean skipCheck = counters == null;
            for(Iterator<Node4> iterator = feedback.iterator(); skipCheck || iterator.hasNext(); skipCheck = false)
            {
                Node4 item = iterator.next();
                item.prepareEntry();
                SearchMatch match = new SearchMatch(null, item);
                match.setMatchText(item.getText());
                result.add(match);
            }
        });

        return result;
    }

    // ---- the tables of the records: the statements are built from the table and column names only,
    // every value goes in as a parameter. A table's columns come as pairs of name and SQL type. ----

    /** The names of the columns (every other entry of the name/type pairs). */
    private static List<String> columnNames(String[] columns) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < columns.length; i += 2)
            names.add(columns[i]);
        return names;
    }

    /** The SQL type of the column, null for a column not in the pairs. */
    private static String columnType(String[] columns, String column) {
        for (int i = 0; i + 1 < columns.length; i += 2)
            if (columns[i].equalsIgnoreCase(column))
                return columns[i + 1];
        return null;
    }

    private static String placeholders(int count) {
        return String.join(", ", java.util.Collections.nCopies(count, "?"));
    }

    /** Whether the table (or the column of it, when one is given) is in the database. */
    private static boolean existsInDb(java.sql.Connection connection, String table, String column) throws java.sql.SQLException {
        java.sql.DatabaseMetaData meta = connection.getMetaData();
        for (String name : new String[] { table, table.toUpperCase() }) {
            try (java.sql.ResultSet rs = column == null ? meta.getTables(null, null, name, null)
                    : meta.getColumns(null, null, name, column.toUpperCase())) {
                if (rs.next())
                    return true;
            }
            if (column != null) {
                try (java.sql.ResultSet rs = meta.getColumns(null, null, name, column)) {
                    if (rs.next())
                        return true;
                }
            }
        }
        return false;
    }

    /** Runs a statement that returns no rows; false (and logged) when it fails or there is no connection. */
    private static boolean execute(DbConnectionManager db, String url, String label, String sql, List<?> values) {
        java.sql.Connection connection = db.getConnection(url);
        if (connection == null) {
            Log.LOGGER.error(label + ": no connection for " + url);
            return false;
        }
        try (java.sql.PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++)
                statement.setObject(i + 1, values.get(i));
            statement.executeUpdate();
            return true;
        } catch (java.sql.SQLException ex) {
            Log.LOGGER.error(label + ": " + ex.getMessage() + " (" + sql + ")");
            return false;
        }
    }

    /** Runs a query; the statement closes with the rows it returns. Null when it fails. */
    private static java.sql.ResultSet query(DbConnectionManager db, String url, String label, String sql, List<?> values) {
        java.sql.Connection connection = db.getConnection(url);
        if (connection == null) {
            Log.LOGGER.error(label + ": no connection for " + url);
            return null;
        }
        try {
            java.sql.PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < values.size(); i++)
                statement.setObject(i + 1, values.get(i));
            statement.closeOnCompletion();
            return statement.executeQuery();
        } catch (java.sql.SQLException ex) {
            Log.LOGGER.error(label + ": " + ex.getMessage() + " (" + sql + ")");
            return null;
        }
    }

    /** Creates the table with its columns and primary key, unless it is there already. */
    public static boolean createTable(DbConnectionManager db, String url, String label, String table, String[] columns, String[] keyColumns) {
        java.sql.Connection connection = db.getConnection(url);
        try {
            if (connection != null && existsInDb(connection, table, null))
                return true;
        } catch (java.sql.SQLException ex) {
            Log.LOGGER.error(label + ": " + ex.getMessage());
            return false;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i + 1 < columns.length; i += 2)
            sql.append(i == 0 ? "" : ", ").append(columns[i]).append(' ').append(columns[i + 1]);
        if (keyColumns != null && keyColumns.length > 0)
            sql.append(", PRIMARY KEY (").append(String.join(", ", keyColumns)).append(')');
        return execute(db, url, label, sql.append(')').toString(), List.of());
    }

    /** Adds the column (of the type the pairs give it) to a table made before the column was; true when it is there. */
    public static boolean addColumn(DbConnectionManager db, String url, String label, String table, String[] columns, String column) {
        java.sql.Connection connection = db.getConnection(url);
        try {
            if (connection != null && existsInDb(connection, table, column))
                return true;
        } catch (java.sql.SQLException ex) {
            Log.LOGGER.error(label + ": " + ex.getMessage());
            return false;
        }
        String type = columnType(columns, column);
        if (type == null) {
            Log.LOGGER.error(label + ": no type for the column " + column + " of " + table);
            return false;
        }
        return execute(db, url, label, "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type, List.of());
    }

    /** Indexes the table on the column, unless the index is there already. */
    public static boolean addIndex(DbConnectionManager db, String url, String label, String table, String[] columns, String column) {
        String index = table + "_" + column + "_IDX";
        java.sql.Connection connection = db.getConnection(url);
        if (connection != null) {
            try (java.sql.ResultSet rs = connection.getMetaData().getIndexInfo(null, null, table.toUpperCase(), false, false)) {
                while (rs.next())
                    if (index.equalsIgnoreCase(rs.getString("INDEX_NAME")))
                        return true;
            } catch (java.sql.SQLException ex) {
                Log.LOGGER.debug(label + ": " + ex.getMessage());
            }
        }
        return execute(db, url, label, "CREATE INDEX " + index + " ON " + table + " (" + column + ")", List.of());
    }

    /** Deletes every row of the table (those with a key in the key column, i.e. all). */
    public static boolean deleteAll(DbConnectionManager db, String url, String label, String table, String[] columns, String keyColumn) {
        return execute(db, url, label, "DELETE FROM " + table + " WHERE " + keyColumn + " IS NOT NULL", List.of());
    }

    /** Inserts the row: the values of the columns the row holds. */
    public static boolean insert(DbConnectionManager db, String url, String table, String[] columns, ConfigStore row) {
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String name : columnNames(columns)) {
            if (row.contains(name) && !names.contains(name)) {
                names.add(name);
                values.add(row.get(name));
            }
        }
        if (names.isEmpty())
            return false;
        return execute(db, url, table, "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                + placeholders(names.size()) + ")", values);
    }

    /** Writes the values the row holds into the row of the table with the row's key. */
    public static boolean update(DbConnectionManager db, String url, String table, String[] columns, String keyColumn, ConfigStore row) {
        if (!row.contains(keyColumn))
            return false;
        List<String> sets = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String name : columnNames(columns)) {
            if (!name.equals(keyColumn) && row.contains(name) && !sets.contains(name + " = ?")) {
                sets.add(name + " = ?");
                values.add(row.get(name));
            }
        }
        if (sets.isEmpty())
            return false;
        values.add(row.get(keyColumn));
        return execute(db, url, table, "UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + keyColumn + " = ?", values);
    }

    /** Sets the columns (names) to the values in the rows whose key is one of the ids. */
    public static boolean updateRows(DbConnectionManager db, String url, String label, String table, String[] columns,
            String[] names, String[] values, String keyColumn, String[] ids) {
        if (names.length == 0 || ids.length == 0)
            return false;
        List<String> sets = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            sets.add(names[i] + " = ?");
            params.add(values[i]);
        }
        params.addAll(List.of(ids));
        return execute(db, url, label, "UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + keyColumn + " IN ("
                + placeholders(ids.length) + ")", params);
    }

    /** All rows of the table, in the order of the column when asked; null when the query fails. */
    public static java.sql.ResultSet select(DbConnectionManager db, String url, String label, String table, String[] columns,
            boolean ordered, String orderColumn) {
        String sql = "SELECT " + String.join(", ", columnNames(columns)) + " FROM " + table;
        return query(db, url, label, ordered ? sql + " ORDER BY " + orderColumn : sql, List.of());
    }

    /**
     * The rows whose search column holds the value (or, for a list entry, holds it among the entries
     * of its list), in the order of the order column; null when the query fails.
     */
    public static java.sql.ResultSet selectRows(DbConnectionManager db, String url, String label, String table, String[] columns,
            String searchColumn, Object value, ValueType type, boolean searchForListEntry, String orderColumn) {
        Object param = searchForListEntry ? "%" + value + "%" : toParam(value, type);
        String sql = "SELECT " + String.join(", ", columnNames(columns)) + " FROM " + table + " WHERE " + searchColumn
                + (searchForListEntry ? " LIKE ?" : " = ?") + " ORDER BY " + orderColumn;
        return query(db, url, label, sql, java.util.Collections.singletonList(param));
    }

    /** The rows whose search column holds the value, in the order of the order column when asked; null when the query fails. */
    public static java.sql.ResultSet select(DbConnectionManager db, String url, String label, String table, String[] columns,
            String searchColumn, Object value, ValueType type, boolean ordered, String orderColumn) {
        String sql = "SELECT " + String.join(", ", columnNames(columns)) + " FROM " + table + " WHERE " + searchColumn + " = ?";
        return query(db, url, label, ordered ? sql + " ORDER BY " + orderColumn : sql,
                java.util.Collections.singletonList(toParam(value, type)));
    }

    /** The value as the column's type takes it. */
    private static Object toParam(Object value, ValueType type) {
        if (type == ValueType.INTEGER)
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
        if (type == ValueType.REAL)
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
        return String.valueOf(value);
    }

    /** The current row: the value of each column under its name; null without a row. */
    public static ConfigStore readRow(java.sql.ResultSet rs, String[] columns) {
        if (rs == null)
            return null;
        ConfigStore row = new ConfigStore();
        for (String name : columnNames(columns)) {
            try {
                row.set(name, rs.getObject(name));
            } catch (java.sql.SQLException ex) {
                Log.LOGGER.debug(name + ": " + ex.getMessage());
            }
        }
        return row;
    }

    /** The sheet of the table in the workbook (by the table's name, else the first), null for none. */
    private static org.apache.poi.ss.usermodel.Sheet sheetOf(org.apache.poi.xssf.usermodel.XSSFWorkbook workbook, String table) {
        org.apache.poi.ss.usermodel.Sheet sheet = workbook.getSheet(table);
        return sheet != null || workbook.getNumberOfSheets() == 0 ? sheet : workbook.getSheetAt(0);
    }

    /** Inserts the rows of the table's sheet: the first row names the columns, each other row is a record. */
    public static boolean importSheet(DbConnectionManager db, String url, String label, String table, String[] columns,
            org.apache.poi.xssf.usermodel.XSSFWorkbook workbook) {
        org.apache.poi.ss.usermodel.Sheet sheet = workbook == null ? null : sheetOf(workbook, table);
        if (sheet == null || sheet.getRow(sheet.getFirstRowNum()) == null)
            return false;
        org.apache.poi.ss.usermodel.DataFormatter formatter = new org.apache.poi.ss.usermodel.DataFormatter();
        org.apache.poi.ss.usermodel.Row header = sheet.getRow(sheet.getFirstRowNum());
        boolean ok = true;
        for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
            org.apache.poi.ss.usermodel.Row row = sheet.getRow(r);
            if (row == null)
                continue;
            ConfigStore record = new ConfigStore();
            for (org.apache.poi.ss.usermodel.Cell name : header) {
                org.apache.poi.ss.usermodel.Cell cell = row.getCell(name.getColumnIndex());
                if (cell != null)
                    record.set(formatter.formatCellValue(name), formatter.formatCellValue(cell));
            }
            ok &= insert(db, url, table, columns, record);
        }
        return ok;
    }

    /** Writes the table into a sheet of its name: a row of column names, then a row per record. */
    public static boolean exportWorkbook(DbConnectionManager db, String url, String label, String table, String[] columns,
            org.apache.poi.xssf.usermodel.XSSFWorkbook workbook) {
        java.sql.ResultSet rs = select(db, url, label, table, columns, false, null);
        if (rs == null || workbook == null)
            return false;
        List<String> names = columnNames(columns);
        org.apache.poi.ss.usermodel.Sheet sheet = workbook.getSheet(table) != null ? workbook.getSheet(table) : workbook.createSheet(table);
        org.apache.poi.ss.usermodel.Row header = sheet.createRow(0);
        for (int c = 0; c < names.size(); c++)
            header.createCell(c).setCellValue(names.get(c));
        try (rs) {
            int r = 1;
            while (rs.next()) {
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(r++);
                for (int c = 0; c < names.size(); c++) {
                    Object value = rs.getObject(c + 1);
                    row.createCell(c).setCellValue(value == null ? "" : String.valueOf(value));
                }
            }
            return true;
        } catch (java.sql.SQLException ex) {
            Log.LOGGER.error(label + ": " + ex.getMessage());
            return false;
        }
    }
}
