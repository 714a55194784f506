package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The Java side of the page shown in a {@link WebViewRegion}: the page calls {@link #upload(String)} to send
 * the report it built to the report server, whose address is the run's attribute {@value #SERVER_ATTRIBUTE}.
 */
public class ReportUploader {

    /** Attribute of the run ({@link AppContext#lookup(Object)}) holding the address of the report server. */
    public static final String SERVER_ATTRIBUTE = "reportServer";
    /**
     * Used for both the connect and the read timeout, so each phase waits at most five seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    private final URL server;

    /** A bridge to the report server; fails when no server address is set. */
    public ReportUploader() throws IOException {
        this.server = serverUrl();
    }

    private static URL serverUrl() throws IOException {
        Object address = AppContext.getInstance().lookup(SERVER_ATTRIBUTE);
        // A missing or blank attribute fails here, not later as a malformed address. Any other
        // object is used through its toString, trimmed.
        if (address == null || address.toString().isBlank()) {
            throw new IOException("no report server set (" + SERVER_ATTRIBUTE + ")");
        }
        return new URL(address.toString().trim());
    }

    /** Asks the report server for its text (its answer to a plain GET); fails when it can't be reached. */
    public static String fetchServerText() throws IOException {
        return exchange(serverUrl(), null);
    }

    /** Called by the page: posts the report text to the server and gives back the server's answer, or null when it failed. */
    public String upload(String report) {
        try {
            // A null report is posted as an empty body, so upload always sends a POST, never a
            // GET.
            return exchange(server, report == null ? "" : report);
        } catch (IOException e) {
            // Failures are logged and turned into null, so the page never gets an exception.
            Log.LOGGER.error("report upload failed: " + e.getMessage());
            return null;
        }
    }

    /** A GET (body null) or POST of the body to the address; the answer as text. */
    private static String exchange(URL url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only a 2xx answer is read. Any other status becomes an IOException, which upload
            // turns into null.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("server answered " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                in.transferTo(text);
                // The answer is decoded as UTF-8, whatever charset the server declares.
                return text.toString(StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and failure alike.
            connection.disconnect();
        }
    }
}
