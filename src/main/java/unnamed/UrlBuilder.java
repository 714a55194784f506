package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Puts a web address together from a base, a (localized) path and optional query parameters.
 */
public final class UrlBuilder {

	private UrlBuilder() {
	}

	/**
	 * @param base  the site, e.g. a host with scheme
	 * @param path  the page below the base, may be null or empty
	 * @param query parameters to append (their values are URL-encoded), may be null
	 */
	public static String build(String base, String path, Map<String, String> query) {
		StringBuilder url = new StringBuilder(base == null ? "" : base);
		if (path != null && !path.isEmpty()) {
			// Base and path are joined by exactly one slash: "a/" + "/b" and "a" + "b" both give
			// "a/b". With an empty base the path is kept as it is.
			boolean slashBefore = url.length() > 0 && url.charAt(url.length() - 1) == '/';
			boolean slashAfter = path.startsWith("/");
			if (slashBefore && slashAfter) {
				// Only one slash is dropped: "a/" + "//b" gives "a//b". The path itself is not
				// encoded.
				url.append(path, 1, path.length());
			} else {
				if (!slashBefore && !slashAfter && url.length() > 0) {
					url.append('/');
				}
				url.append(path);
			}
		}
		if (query != null && !query.isEmpty()) {
			// A base that already has a query goes on with '&'.
			char sep = url.indexOf("?") < 0 ? '?' : '&';
			for (Map.Entry<String, String> e : query.entrySet()) {
				url.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
				sep = '&';
			}
		}
		return url.toString();
	}
}
