package unnamed;

import com.sun.javafx.webkit.WebConsoleListener;

import javafx.scene.web.WebView;

/** Writes the console messages of the page shown in a {@link WebViewRegion} to the log. */
class WebConsoleHandler implements WebConsoleListener {
    final WebViewRegion region;

    WebConsoleHandler(WebViewRegion region) {
        this.region = region;
    }

    @Override
    public void messageAdded(WebView webView, String message, int lineNumber, String sourceId) {
        // Logged at debug level only, so page messages appear only when debug logging is on.
        Log.LOGGER.debug(sourceId + ":" + lineNumber + ": " + message);
    }
}
