/*
 * Manages JDBC connections and per-thread statements, keyed by connection URL. `connections` holds
 * one Connection per url, and `statementCache` maps each url to statement-type keys whose
 * ThreadLocalTracker builds Statements from that connection. A statement can only be registered
 * once a connection for its url is present in `connections`; until then `getStatement` returns
 * null. Static helpers probe and open connections through DriverManager, commit or release them,
 * and run bulk updates built from id lists. Log texts and two public constants come from a string
 * table that the static initializer fills when the class loads.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DbConnectionManager {
    /**
     * Default key passed to getStatement and getConnection by isTableMissing and getColumnNames.
     */
    protected String url;



    public String getUrl() {
        return url;
    }

    public String getDbName() {
        return dbName;
    }

    protected String dbName;
    public static final int MAX_POOL_SIZE = 10_000;
    /**
     * Maps a key to the JDBC url that connect opens; releaseResources uses a blank or absent entry
     * to decide on closing everything.
     */
    protected ConfigStore urlRegistry = new ConfigStore();
    /**
     * Runs a fixed query prefix plus tableName on the SIMPLE statement for url. Returns true when
     * the first column of the first row is 0 or when there is no row. Returns false on any
     * exception, including when no SIMPLE statement is registered, because stmt is then null and
     * the call throws inside the try.
     */
    public boolean isTableMissing(String schema, String tableName) {
        var ok = false;
        try {
            var stmt = getStatement(getUrl(), StatementType.SIMPLE);
            stmt.execute(stringTable[14] + tableName);
            var rs = stmt.getResultSet();
            if (rs.next()) {
                ok = rs.getInt(1) == 0;
            } else {
                ok = true;
            }
        } catch (Exception ex) {
            Log.LOGGER.fatal(stringTable[21] + ex.getMessage());
        }
        return ok;
    }

    /**
     * Each tracker's getInstances list is what gets closed when its entry is replaced or released.
     */
    protected Map<String, Map<StringProvider, ThreadLocalTracker<Statement>>> statementCache = new HashMap<>(); //map<url,map<statement type,stmt>>
    /**
     * The query is only prepared, never executed; column names come from the statement metadata.
     * If no connection is registered, prepareStatement throws inside the try, so the method
     * returns an empty list.
     */
    public List<String> getColumnNames(String tableName) {
        Connection connection = getConnection(getUrl());
        var returnList = new ArrayList<String>();

        getStatement(getUrl(), StatementType.SIMPLE);
        var query = stringTable[29] + tableName;

        try {
            var i = 1;
            var stmt = connection.prepareStatement(query);
            var md = stmt.getMetaData();
            var count = md.getColumnCount();
            // JDBC column indices start at 1, so for a count of 3 the loop adds columns 1, 2 and
            // 3.
            while (i <= count) {
                returnList.add(md.getColumnName(i));
                i = i + 1;
            }
            return returnList;
        } catch (Exception ex) {
            Log.LOGGER.fatal(stringTable[22] + ex.getMessage());
            Log.LOGGER.fatal(stringTable[17] + query);
        }
        return returnList;
    }
    @NotNull
    protected Map<String, Connection> connections = new HashMap<>(); //url, connection
    protected ConfigStore propertiesRegistry = new ConfigStore();
    protected Settings configSource;



    public Settings getConfigSource() {
        return configSource;
    }
    /**
     * Only stores values; no connection is opened or registered here.
     */
    public DbConnectionManager(Settings prp, String jdbcConnectionString,String dbName) {
        this.url = jdbcConnectionString;
        this.dbName = dbName;
        this.configSource = prp;
    }
    @Nullable
    public boolean registerStatement(String url, StatementType statementType) {
        return registerStatement(url, statementType, true);
    }
    @Nullable
    public boolean registerStatement(String url, StatementType statementType, boolean warnIfPresent) {
        var connection = getConnection(url);
        if (connection == null) {
            return false;
        }
        try {
            if (connection.isClosed()) {
                return false;
            }
            var x = statementCache.computeIfAbsent(url, m -> new HashMap<StringProvider, ThreadLocalTracker<Statement>>()).
                    put(statementType, new ThreadLocalTracker<>(() -> {
                        try {
                            return connection.createStatement();
                        } catch (Exception e2) {
                            Log.LOGGER.fatal(stringTable[36], e2.getMessage());
                            return  null;
                        }
                    }));
                // put returned the tracker previously stored under this type. Its statements are
                // closed so they do not stay open once they can no longer be reached.
                if(x!=null) {
                    for (var i : x.getInstances()) {
                        i.close();
                    }
                    if(warnIfPresent)
                    Log.LOGGER.warn(stringTable[9], url, statementType);
                }
            return true;
        } catch (Exception ex) {
            // Catches SQLException from isClosed or from closing the replaced statements.
            Log.LOGGER.fatal(stringTable[13], ex.getMessage());
            return false;
        }
    }

    @Nullable
    public Connection getConnection(String url){
        return  connections.get(url);
    }
    @Nullable
    public Statement getStatement(String url, StringProvider statementType) {

        var map = statementCache.get(url);
        var modResult = (map == null);
        if (modResult) {
            return null;
        }
        var s = map.get(statementType);
        var modResult1 = (s == null);
        if (modResult1) {
            return null;
        }
        return s.get();
    }
    /**
     * Like registerStatement, but the supplier prepares sql. It skips the closed-connection check
     * and always warns on replacement. It returns true even when closing the old instances fails.
     */
    public boolean registerPreparedStatement(String url, StringProvider statementType, String sql) {
        var connection = getConnection(url);
        if (connection == null) {
            return false;
        }

        var x = statementCache.computeIfAbsent(url, m -> new HashMap<StringProvider, ThreadLocalTracker<Statement>>()).
                put(statementType, new ThreadLocalTracker<>(() -> {
                    try {
                        return connection.prepareStatement(sql);
                    } catch (Exception e2) {
                        Log.LOGGER.fatal( stringTable[19], e2.getMessage());
                        return  null;
                    }
                }));
        if(x!=null) {
            Log.LOGGER.warn(stringTable[8],url,statementType);

            try {
                for (var i : x.getInstances()) {
                    i.close();
                }
                return true;
            } catch (SQLException ex) {
                Log.LOGGER.error(stringTable[12],ex.getMessage());
                ex.printStackTrace();
            }
        }
        return true;

    }

    /**
     * Each connection goes through commitAndClose with justCommit false. With forceCommit left at
     * the true the static initializer sets, that commits rather than releasing.
     */
    public void closeAllConnections() {
        for (var i : connections.values()) {
            closeConnection(i);
        }
    }

    public static boolean closeConnection(Connection connection) {
        return commitAndClose(connection,false);
    }
    // commits when asked to (or when commits are forced), otherwise hands the connection to AppContext3
    public static boolean commitAndClose(Connection p, boolean justCommit) {
        var closed = false;
        if (p == null) {
            return false;
        }
        try {
            closed = p.isClosed();
        } catch (Exception ex) {
            Log.LOGGER.error(stringTable[23] + Log.describe(ex));
            return false;
        }

        if (closed) {
            Log.LOGGER.error(stringTable[31]); return false;
        }
        if (justCommit || forceCommit) {
            try {
                p.commit();
                return true;
            } catch (Exception ex) {
                Log.LOGGER.error(stringTable[11] + Log.describe(ex));
                return false;
            }
        } else AppContext3.release(p);

        return true;
    }



    /**
     * Static and shared by every instance; when true, commitAndClose commits even if justCommit is
     * false.
     */
    public static boolean forceCommit;
    public static boolean initialized;
    /**
     * The whole body runs only when two string-table entries are equal; otherwise it returns true
     * and closes nothing. key serves as the lookup key in urlRegistry, statementCache and
     * connections alike. Only a SQLException outside the tolerated case sets the result to false.
     */
    public boolean releaseResources(String key) {
        var ok = true;
        if (stringTable[35].equals(stringTable[30])) {

            try {
                // A null key, or a registry value that CollectionUtils reports blank, selects the
                // branch that closes every statement and connection.
                var nukeAll = (key == null) || CollectionUtils.isBlank((String) urlRegistry.get(key));
                if (nukeAll) {
                    for (var stmts : statementCache.values()) {

                        for (var stmt : stmts.values()) {
                            try {
                                if(stmt != null)
                                    for (var st : stmt.getInstances()) {

                                        if(st != null)
                                        st.close();
                                    }
                            } catch (SQLException ex) {
                                Log.LOGGER.debug(Log.describe(ex));
                            }
                        }
                    }

                    for (var c : connections.values()) {
                        closeQuietly(c);
                    }
                    // Clears the map after the loop instead of removing entries inside it, which
                    // would throw ConcurrentModificationException during iteration.
                    connections.clear();
                } else {
                    //close the statements

                    for (var c : statementCache.get(key).values()) {

                        for (var st : c.getInstances()) {
                            if(st != null) st.close();
                        }


                    }
                    //and the connection
                    var conn = getConnection(key);
                    if (conn != null) {
                        closeQuietly(conn);
                        connections.remove(key);
                    }
                }
            } catch (SQLException ex) {
                var r = dbName != null ? dbName : "";
                var description = r + stringTable[20] + ( url != null ? url : "");
                // A SQLException with error code 50000 and one particular SQL state is logged only
                // at debug and keeps ok true. Any other SQLException is logged as fatal and makes
                // the method return false.
                if (ex.getErrorCode() == 50000 && stringTable[15].equals(ex.getSQLState())) {
                    Log.LOGGER.debug(stringTable[16] + description);
                    Log.LOGGER.debug(stringTable[1]);
                } else {
                    Log.LOGGER.fatal(stringTable[10] + description);
                    Log.LOGGER.fatal(stringTable[33] + Log.describe(ex));
                    ok = false;
                }
            } catch (Exception ex) {
                Log.LOGGER.error(Log.describe(ex));
            }
        }
	return ok;
    }

    /**
     * A failing close is logged, not thrown. The result is the isClosed state afterwards, or false
     * if isClosed itself throws.
     */
    public static boolean closeQuietly( @NotNull Connection conn) {

        try {
            conn.close();
        } catch (Exception ex) {
            Log.LOGGER.fatal(stringTable[34], ex.getMessage());
        }
        var c  = false;
        try {
            var closed  = conn.isClosed() ;
            c = closed;

        } catch (Exception ex) {
            Log.LOGGER.debug(Log.describe(ex));
        }
        return c;
    }
    /**
     * Fetches the url and Properties registered under key and opens them behind a fixed prefix
     * from the string table.
     */
    public Connection connect( String key, boolean autoCommit) {
        var url = (String) urlRegistry.get(key);
        var props = (Properties) propertiesRegistry.get(key);
        return openConnection(stringTable[26], url, props, autoCommit);
    }

    /**
     * Probes the url first; if the probe fails, a fixed suffix is appended before the real
     * attempt. Returns null when the connection cannot be opened or setAutoCommit fails.
     */
    public static Connection openConnection( String prepend, String mainUrl, Properties props, boolean autoCommit) {

        var ok = canConnect(prepend, mainUrl, props);
        var url = prepend + mainUrl;
        if (!ok) {
            url += stringTable[0];
        }
        Connection eb_conn = null;
        try {
            eb_conn = driverConnect(url, props);
            eb_conn.setAutoCommit(autoCommit);
        } catch (SQLException ex) {
            // Walks the chain of SQLExceptions, logging each message in turn.
            while (ex != null) {
            Log.LOGGER.fatal(stringTable[4]+ ex.getMessage());
            ex = ex.getNextException();
            }
            logSqlException(ex);

        } catch (Exception ex) {
            Log.LOGGER.error(Log.describe(ex));
        }
        return eb_conn;
    }


    private static Connection driverConnect(String url, Properties props) throws SQLException {
        return DriverManager.getConnection(url, props);
    }
    /**
     * Opens a throwaway connection with an extra suffix and returns whether that worked. The probe
     * is closed again, and a failure to close it is only logged.
     */
    private static boolean canConnect( String prepend, String mainUrl, Properties props) {

        var status = true;
        Connection eb_conn = null;
        try {

            eb_conn = driverConnect(prepend + mainUrl + stringTable[2], props);

        } catch (Exception ex) {
            status = false;
        }
        try {
            if (eb_conn != null) {
                eb_conn.close();
                eb_conn = null;
            }
        } catch (Exception ex) {
            Log.LOGGER.fatal(stringTable[28] + ex.getMessage());
        }
        return status;
    }

    /**
     * Runs the given update for the ids, converted to strings.
     * @return number of rows affected
     */
    public static int executeUpdateForIds( DbConnectionManager qmgr, String statementCacheKey, @NotNull String sqlQuery, List<Integer> idList) {
        if (CollectionUtils.isEmpty(idList)) {

         return 0; }
        var stringIdList = new ArrayList<String>();
        for (var id : idList) {
            stringIdList.add(String.valueOf(id.intValue()));
        }

        return executeUpdate2( qmgr, statementCacheKey, sqlQuery, stringIdList);
    }

    /**
     * One id gives sqlQuery plus one fixed joiner plus that id. Several ids use a different joiner
     * followed by the ids concatenated with no separator. statementCacheKey is used as the url key
     * for the SIMPLE statement. Returns the affected row count, or 0 for an empty list or any
     * failure, including a missing statement.
     */
    public static int executeUpdate2( DbConnectionManager qmgr, String statementCacheKey, @NotNull String sqlQuery, List<String> idList) {

        if (CollectionUtils.isEmpty(idList)) {
            return 0;
        }

        var returnedRows = 0;
        String idListString = null;
        if (idList.size() == 1) {
            idListString = sqlQuery + stringTable[27] + idList.get(0);
        } else {
            idListString = sqlQuery + stringTable[3] + String.join("", idList) + "";
        }

        try {
            var statement = qmgr.getStatement(statementCacheKey, StatementType.SIMPLE);
            returnedRows = statement.executeUpdate(idListString);
        } catch (Exception ex) {
            Log.LOGGER.fatal(stringTable[25] + ex.getMessage()+stringTable[24] + idListString);
        }
        return returnedRows;
    }
    public static final String EMPTY_MARKER;
    public final static String STATE_TOKEN;
    /**
     * Logs four error lines per exception and follows getNextException until the chain ends.
     */
    public static void logSqlException(SQLException ex) {
        while (ex != null) {
        Log.LOGGER.error(stringTable[32]);
        Log.LOGGER.error(stringTable[6] + ex.getSQLState());
        Log.LOGGER.error(stringTable[18] + ex.getErrorCode());
        Log.LOGGER.error(stringTable[7] + ex.getMessage());
        ex = ex.getNextException();
        }
    }

    private static final String[] stringTable;
    /**
     * Static, so one tag is shared by every instance; the static initializer sets it first.
     */
    private static String sessionTag;

    public static void setSessionTag(String name) {
        sessionTag = name;
    }
    public static String getSessionTag() {
        return sessionTag;
    }

    // decodes the string table from two encoded blobs
    static {
        // The table has 37 slots, one for each index used in this class.
        String[] decoded = new String[37];
        int idx = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 12;
        int offset = -1;
        int state = 52;
        setSessionTag("");

        // Pre-filling every slot means no entry is null, even where no chunk is decoded into it.
        // So equals calls and concatenations on table entries cannot fail on null.
        java.util.Arrays.fill(decoded, "");
        // The loop runs only when the first blob is non-empty; otherwise every slot keeps the fill
        // value.
        if (blob.length() > 0)
        while (true) {
            // offset starts at -1 and is advanced before each substring. The first chunk therefore
            // starts at 0, and later chunks skip the length character that precedes them.
            offset++;
            char[] buf = blob.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int k;
                switch (i % 7) {
                    case 0:
                        k = 57;
                        break;
                    case 1:
                        k = 74;
                        break;
                    case 2:
                        k = 14;
                        break;
                    case 3:
                        k = 18;
                        break;
                    case 4:
                        k = 117;
                        break;
                    case 5:
                        k = 37;
                        break;
                    default:
                        k = 111;
                        break;
                }
                // Each character is XORed with state XOR a key chosen by its position modulo 7.
                // Position 8, for example, uses the case-1 key.
                buf[i] = (char) (buf[i] ^ (state ^ k));
                i++;
            } while (i < buf.length);

            decoded[idx++] = new String(buf).intern();
            // After a chunk, offset points at the next character, whose value gives the length of
            // the following chunk.
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            // state 40 marks the second blob, so finishing it ends the loop. Otherwise the
            // variables are reset for the second blob with an initial chunk length of 8.
            if (state == 40) {
                break;
            }
            // continue with the second blob
            blob = "";
            blobLength = "".length();
            chunkLength = 8;
            offset = -1;
            state = 40;
        }
        // The public constants are read only after the table is complete, and forceCommit ends up
        // true, so commitAndClose commits by default.
        stringTable = decoded;
        STATE_TOKEN = stringTable[30];
        EMPTY_MARKER = stringTable[5];
        initialized = true;
        forceCommit = true;
    }


}
