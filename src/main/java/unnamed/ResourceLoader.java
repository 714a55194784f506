package unnamed;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/*
 * Resolves application resources on the classpath, relative to a base path.
 */
public class ResourceLoader {
	
	private static final String[] strings;
	private static final String rootName;
	private static String basePath;
	private static final String prefixPath;
	private static final String iconPath;
	private static final String bannerPath;
	private static final String aboutPath;
	private static final String titlePath;
	private static final String logoTitle;
	private static final String fallbackPath;
	private static final String configRoot;
	private static Counter[] guards;
	
	public static String getBasePath() {
		return basePath;
	}
	
	public static void setBasePath(String basePath) {
		ResourceLoader.basePath = basePath;
	}
	
	/**
	 * Get the logo image as a resource URL for the current context.
	 *
	 * @return A resource URL from the class loader
	 * @see javax.swing.ImageIcon
	 */
	public static URL getLogoUrl() {
		AppContext3 t = AppContext3.current();
		if (t == null) {
			return ResourceLoader.getPrefixedUrl(strings[28]);
		}
		else if (t.isDarkTheme()) {
			return ResourceLoader.getPrefixedUrl(strings[22]);
		}
		else {
			return ResourceLoader.getPrefixedUrl(strings[18]);
		}
	}
	
	public static Icon getLogoIcon() {
		return new ImageIcon(ResourceLoader.getLogoUrl());
		
	}
	
	public static URL getThemedUrl(boolean light) {
		AppContext3 t = AppContext3.current();
		if (t == null || !t.isDarkTheme()) {
			return light ? ResourceLoader.getPrefixedUrl(strings[20]) :
				       ResourceLoader.getPrefixedUrl(strings[8]);
		}
		else {
			return light ? ResourceLoader.getPrefixedUrl(strings[6]) :
				       ResourceLoader.getPrefixedUrl(strings[15]);
		}
	}
	
	public static Icon getThemedIcon(boolean light) {
		return new ImageIcon(ResourceLoader.getThemedUrl(light));
	}
	
	public static URL getBannerUrl() {
		return ResourceLoader.getPrefixedUrl(strings[12]);
	}
	
	public static Icon getBannerIcon() {
		return new ImageIcon(ResourceLoader.getBannerUrl());
	}
	
	/**
	 * Get the base title for the application.
	 *
	 * @return The base application title String
	 */
	public static final String getAppTitle() {
		return strings[25];
	}
	
	public static Class<ResourceLoader> getLoaderClass() {
		return ResourceLoader.class;
	}
	
	public static URL resolveUrl(String fileBase, String fileName) {
		return ResourceLoader.getPrefixedUrl(fileBase + fileName);
	}
	
	/**
	 * getClasspathUrl - resolves a resource path to a URL through the class loader
	 * 'getResource' returns resolved URL or null if failed
	 *
	 * @param path Path parameter as String
	 * @return A URL resolved from path or null if failure
	 */
	public static @Nullable URL getClasspathUrl(String path) {
		if (path == null) {
			return null;
		}
		if (Flags.isDebugMode() && path.contains(strings[4])) {
			Log.LOGGER.error(strings[23] + path);
		}
		if (path.startsWith("")) {
			path = path.substring(1);
		}
		return getLoaderClass().getClassLoader().getResource(path);
	}
	
	/**
	 * getPrefixedUrl - resolves a String resource path by basePath prefix, to a local URL consistent with the current context
	 * 'getResource' returns resolved URL or null if failed
	 *
	 * @param path Path parameter as String
	 * @return A URL resolved from path or null if failure
	 */
	public static @Nullable URL getPrefixedUrl(String path) {
		if (path == null) {
			return null;
		}
		return getClasspathUrl(basePath + path);
	}
	
	/** The URL of a resource of the application (under its base path), as {@link #getPrefixedUrl}. */
	public static @Nullable URL getUrl(String path) {
		return getPrefixedUrl(path);
	}

	public static @Nullable URL getPrefixedPathUrl(Path prefix) {
		return getPrefixedUrl(FileUtil.toPathString(prefix));
	}
	
	public static @Nullable URL getClasspathPathUrl(Path prefix) {
		return getClasspathUrl(FileUtil.toPathString(prefix));
	}
	
	@Deprecated
	public static URL getUrlChecked(String path) {
		return resolveFileUrl(path, true);
	}
	
	/**
	 * resolveFileUrl - uses a String resource path to return a URL consistent with the current context even if null, malformed, or of an inappropriate type by file name canonicalization or by getFallbackUrl
	 * Permits a null passed argument to resolve to the fallback URL
	 *
	 * @param path String containing the path or filename
	 * @param report A shortcut to log
	 * @return A URL resolved locally
	 */
	@Deprecated
	public static URL resolveFileUrl(String path, boolean report) {
		Counter[] guard = getGuards();
		URL url = getPrefixedUrl(path);
		resolve: {
			if (url != null) {
				url = checkCanonicalUrl(basePath, path, url, report);
				if (guard != null) {
					break resolve;
				}
			}
			try {
				if (path != null) {
					url = new File(path).toURI().toURL();
				}
			}
			catch (MalformedURLException ex1) {
				Log.LOGGER.debug(Log.stackTraceOf(ex1));
			}
			if (url != null) {
				// URLs of another protocol are returned unchecked
				if (!strings[33].equals(url.getProtocol())) {
					break resolve;
				}
				url = checkCanonicalUrl(basePath, path, url, true);
				if (guard != null) {
					break resolve;
				}
			}
			url = getFallbackUrl();
			if (report) {
				if (path == null) {
					Log.LOGGER.error(strings[21] + basePath);
				}
				else {
					Log.LOGGER.error(strings[9] + basePath + path);
					if (guard == null) {
						Log.LOGGER.error(strings[21] + basePath);
					}
				}
			}
			StackTraceElement[] e = Thread.currentThread().getStackTrace();
			for (int i = 0; i < e.length; i++) {
				String s = e[i].toString();
				if (s.indexOf("") > -1) {
					s = s.substring(s.indexOf(""), s.length());
				}
				if (Log.LOGGER != null) {
					Log.LOGGER.log(Log.debugLevel, strings[32] + s);
					if (guard != null) {
						continue;
					}
				}
				System.err.println(strings[10] + s);
			}
		}
		if (Counter.getValue() != 0) {
			setGuards(new Counter[1]);
		}
		return url;
	}
	
	// Falls back when the canonical file name differs from the requested one or cannot be determined
	@Deprecated
	private static URL checkCanonicalUrl(String fileBase, String fileName, URL url, boolean report) {
		try {
			File f = new File(url.getFile());
			File f0 = new File(url.getFile()).getCanonicalFile();
			if (!f.getName().equals(f0.getName())) {
				if (report) {
					Log.LOGGER.error(
							strings[24] + fileBase + fileName + strings[19] + f0.getName());
				}
				url = getLoaderClass().getClassLoader().getResource(fileBase + strings[16]);
			}
		}
		catch (IOException ex1) {
			if (report) {
				Log.LOGGER.error(
						strings[26] + fileBase + fileName + strings[5] + ex1.getMessage());
			}
			url = getLoaderClass().getClassLoader().getResource(fileBase + strings[16]);
		}
		return url;
	}
	
	public static URL getFallbackUrl() {
		return getLoaderClass().getClassLoader().getResource(basePath + strings[16]);
	}
	
	@Deprecated
	public static URL getFileUrl(String path) {
		Counter[] guard = getGuards();
		URL url = null;
		try {
			if (path != null) {
				url = new File(path).toURI().toURL();
			}
		}
		catch (MalformedURLException ex1) {
			Log.LOGGER.debug(Log.stackTraceOf(ex1));
		}
		if (url != null) {
			if (!strings[7].equals(url.getProtocol())) {
				return url;
			}
			try {
				File f = new File(url.getFile());
				File f0 = new File(url.getFile()).getCanonicalFile();
				if (!f.getName().equals(f0.getName())) {
					Log.LOGGER.error(
							strings[11] + path + strings[14] + f0.getName());
					url = getPrefixedUrl(basePath + strings[16]);
				}
				return url;
			}
			catch (IOException ex1) {
				Log.LOGGER.error(
						strings[29] + path + strings[31] + ex1.getMessage());
				url = getPrefixedUrl(basePath + strings[16]);
				if (guard != null) {
					return url;
				}
				Counter.setValue(Counter.getValue() + 1);
			}
		}
		url = getPrefixedUrl(basePath + strings[16]);
		if (path != null) {
			Log.LOGGER.error(strings[3] + basePath + path);
		}
		return url;
	}
	
	public static void setGuards(Counter[] guards) {
		ResourceLoader.guards = guards;
	}
	
	public static Counter[] getGuards() {
		return guards;
	}
	
	static {
		String[] decoded = new String[36];
		Counter[] guard = new Counter[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = '\u001d';
		int position = -1;
		int key = 32;
		boolean lastBlock = false;
		setGuards(guard);
		// Each block is a sequence of length-prefixed parts; every character is XOR-ed with the block key and a 7-step mask
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 3;
						break;
					case 4:
						mask = 69;
						break;
					case 5:
						mask = 122;
						break;
					default:
						mask = 41;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0016';
			position = -1;
			key = 54;
			lastBlock = true;
		}
		strings = decoded;
		rootName = strings[0];
		aboutPath = strings[2];
		bannerPath = strings[1];
		iconPath = strings[13];
		prefixPath = strings[16];
		logoTitle = strings[30];
		titlePath = strings[27];
		configRoot = strings[35];
		fallbackPath = strings[17];
		basePath = strings[34];
	}
}
