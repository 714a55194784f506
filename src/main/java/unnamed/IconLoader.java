/*
 * Resolves icon files by trying a fixed list of suffixes in turn, rasterizing SVG matches through
 * SvgRasterizer and loading other matches through EnvironmentUtil. When no suffix matches, it
 * falls back to a fixed resource. The static block must fill the string table and the suffixes
 * before any method runs, and the constructor throws, so the class is used only statically. The
 * loadIcon overloads normalise their input and end in the Path-based loadIcon, which appends to
 * the shared loadedPaths list that saveLoadedPaths writes out. Separately, drawBadges layers
 * overlay images onto a copy of an icon, and readImage fetches images through ResourceCache.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.IntPoint;
import app.image.ImageRequest;
import app.image.Listener;
import app.image.ResourceCache;
import app.image.SourceKind;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

import org.apache.commons.io.FilenameUtils;

public class IconLoader {

	/**
	 * Shared mutable list that loadIcon appends to on every lookup; duplicates accumulate across
	 * calls.
	 */
	public final static List<Path> loadedPaths;
	/**
	 * Order matters: index 0 is tried only when the SVG display feature is enabled, and index 1
	 * also appears in the fallback warning.
	 */
	private static String[] suffixes;
	public final static String appDirName;
	public final static String iconsDirName;
	public final static String cacheDirName;
	public final static String defaultName;
	public final static String resourceRoot;
	private static final String[] strings;

	static {
		String[] decoded = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		// each entry is preceded by its length; the first table is decoded with key 84, the second with key 32
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		outer: while (true) {
			int key = 84;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				// entries of at most one char are decoded before the length check
				boolean checkLength = chars.length > 1;
				while (true) {
					if (checkLength && chars.length <= index) {
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 107;
							break;
						case 1:
							mask = 103;
							break;
						case 2:
							mask = 14;
							break;
						case 3:
							mask = 62;
							break;
						case 4:
							mask = 59;
							break;
						case 5:
							mask = 74;
							break;
						default:
							mask = 6;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					checkLength = true;
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				// Phase 0 marks entries from the second table; once the first table runs out, the
				// packed fields are reset to the second table and the key changes.
				if (phase == 0) {
					if (position >= packedLength) {
						break outer;
					}
					chunkLength = packed.charAt(position);
				} else {
					if (position < packedLength) {
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u001b';
					position = -1;
				}
				key = 32;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				phase = 0;
			}
		}
		strings = decoded;
		// Each name is bound by a fixed index into the decoded table, so reordering the table
		// shifts every one of them.
		resourceRoot = strings[28];
		iconsDirName = strings[10];
		defaultName = strings[0];
		cacheDirName = strings[26];
		appDirName = strings[11];
		loadedPaths = new ArrayList<>();
		suffixes = new String[]{strings[1], strings[15], strings[23], strings[32], strings[5]};
	}

	private IconLoader() {
		// Always throws, so no instance can exist.
		throw new IllegalStateException(strings[25]);
	}

	public static boolean resourceExists(URL url) {
		if (url == null) {
			return false;
		}
		// Opening the stream successfully is enough; if it fails, the URL's file part is checked
		// on disk instead.
		try (InputStream inputStream = url.openStream()) {
			if (inputStream != null) {
				return true;
			}
		} catch (IOException ignored) {
		}
		// falls back to the file system when the URL cannot be opened
		return new File(url.getFile()).exists();
	}

	@Nullable
	public static ImageIcon loadIcon(Path path, String baseName, int iconSize, Color adjustColor, String flag) {
		// Starts at suffix 0 only when SVG display is on; otherwise the search begins at suffix 1.
		int index = Feature2.SVGIconDisplay.isEnabled() ? 0 : 1;
		while (true) {
			if (index >= suffixes.length) {
				// Every suffix has been tried without a match, so a fixed resource is returned and
				// a warning names the suffix-1 path.
				URL safeURI = ResourceLoader.getPrefixedUrl(strings[19]);
				ImageIcon imageIcon = SvgRasterizer.loadSvgIcon(safeURI, iconSize, adjustColor);
				Log.LOGGER.warn(strings[3] + path + baseName + flag + suffixes[1] + strings[16]);
				return imageIcon;
			}

			// At index 0, or when flag is null, the flag joins the name only if it equals
			// strings[18]. At later indexes a non-null flag always joins it. For example, index 0
			// with flag strings[17] tries baseName plus suffix alone.
			URL safeURI = index <= 0 || flag == null ? strings[18].equals(flag) ? ResourceLoader.getPrefixedPathUrl(path.resolve(baseName + flag + suffixes[index])) : ResourceLoader.getPrefixedPathUrl(path.resolve(baseName + suffixes[index]))
					: ResourceLoader.getPrefixedPathUrl(path.resolve(baseName + flag + suffixes[index]));

			// Paths are recorded without the flag, even when the tried name included it.
			if (index != 0) {
				loadedPaths.add(path.resolve(baseName + suffixes[index]));
			}

			if (resourceExists(safeURI)) {
				// Only a suffix equal to strings[14] (ignoring case) uses adjustColor; other
				// formats are loaded at iconSize without tinting.
				ImageIcon imageIcon = suffixes[index].equalsIgnoreCase(strings[14])
						? SvgRasterizer.loadSvgIcon(safeURI, iconSize, adjustColor)
						: EnvironmentUtil.loadPlainIcon(safeURI, iconSize);
				imageIcon.setDescription(safeURI.toString());
				return imageIcon;
			}
			++index;
		}
	}

	@Nullable
	/** Same as {@link #loadIconFromDir(String, String, int)}. */
	public static ImageIcon loadIcon(@NotNull String path, @Nullable String fileName, int iconSize) {
		return loadIconFromDir(path, fileName, iconSize);
	}

	/** Same as {@link #loadIcon(String, String, int)}. */
	public static ImageIcon load(String path, String fileName, int iconSize) {
		return loadIcon(path, fileName, iconSize);
	}

	public static ImageIcon loadIconFromPath(@Nullable Path path, int iconSize) {
		return path == null ? null : loadIconFromDir(Objects.toString(path.getParent(), ""), path.getFileName().toString(), iconSize);
	}

	public static ImageIcon loadIconFromString(@NotNull String path, int iconSize) {
		return IconLoader.loadIconFromDir(FilenameUtils.getPath(path), FilenameUtils.getName(path), iconSize);
	}

	@Nullable
	public static ImageIcon loadIconFromDir(@NotNull String path, @Nullable String fileName, int iconSize) {
		Color color = null;
		String flag = "";
		// With an empty directory, fileName is split itself, so "dir/a.png" alone becomes
		// directory "dir/" and name "a.png".
		if (path.isEmpty() && fileName != null) {
			path = FilenameUtils.getPath(fileName);
			fileName = FilenameUtils.getName(fileName);
		}
		if (fileName != null) {
			// The extension is discarded here, so the suffix list decides which file is tried.
			// Each branch strips its marker, keeps it as the flag, and picks a tint: RGB
			// (35,170,255) for the first and third branches, (255,162,33) for the second.
			fileName = FilenameUtils.getBaseName(fileName);
			if (fileName.endsWith(strings[12])) {
				fileName = fileName.replace(strings[18], "");
				flag = strings[18];
				color = new Color(35, 170, 255);
			} else if (fileName.endsWith(strings[21])) {
				fileName = fileName.replace(strings[17], "");
				flag = strings[17];
				color = new Color(255, 162, 33);
			} else if (fileName.endsWith(strings[29])) {
				fileName = fileName.replace(strings[27], "");
				flag = strings[27];
				color = new Color(35, 170, 255);
			}
		}
		// Without a marker the flag stays empty and the colour null, so no tint is applied.
		return IconLoader.loadIcon(Paths.get(path), fileName, iconSize, color, flag);
	}

	public static ImageIcon loadIconFromUrl(String type, URL path, int iconSize) {
		// type acts as the directory; if it is empty, the URL's file part is split by
		// loadIconFromDir.
		return loadIconFromDir(type, path.getFile(), iconSize);
	}

	public static List<Path> getLoadedPaths() {
		return loadedPaths;
	}

	public static void saveLoadedPaths(Path path) {
		int[] post = Probe.probe();
		// On any creation error the method logs it and returns without writing.
		FileUtil.createParentDirs(path);
		try {
			path.toFile().createNewFile();
		} catch (IOException e) {
			Log.LOGGER.error(e);
			return;
		}
		// PrintWriter truncates the file, then writes one recorded path per line in the order it
		// was recorded.
		try (PrintWriter writer = new PrintWriter(path.toFile())) {
			for (Path iconPath : loadedPaths) {
				writer.println(iconPath);
			}
		} catch (FileNotFoundException e) {
			Log.LOGGER.error(e);
		}
	}

	public static ImageIcon addBadge(ImageIcon icon, String type) {
		// The icon's image must be a BufferedImage for this cast to succeed.
		BufferedImage newImage = drawBadges(type, (BufferedImage) icon.getImage());
		return new ImageIcon(newImage);
	}

	public static BufferedImage drawBadges(String type, BufferedImage baseImage) {
		// Draws onto a new ARGB copy of the same size, so the base image is untouched. Each
		// matched type substring stacks a 16-pixel overlay at the top-left, in the order checked.
		BufferedImage newImage = new BufferedImage(baseImage.getWidth(), baseImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D badged = newImage.createGraphics();
		badged.drawImage(baseImage, 0, 0, null);
		if (type.contains(strings[6])) {
			badged.drawImage(SvgRasterizer.renderUrl(ResourceLoader.getPrefixedUrl(strings[8]), 16), 0, 0, null);
		}
		if (type.contains(strings[20])) {
			badged.drawImage(SvgRasterizer.renderUrl(ResourceLoader.getPrefixedUrl(strings[30]), 16), 0, 0, null);
		}
		if (type.contains(strings[2])) {
			badged.drawImage(SvgRasterizer.renderUrl(ResourceLoader.getPrefixedUrl(strings[4]), 16), 0, 0, null);
		}
		if (type.contains(strings[22])) {
			badged.drawImage(SvgRasterizer.renderUrl(ResourceLoader.getPrefixedUrl(strings[31]), 16), 0, 0, null);
		}
		if (type.contains(strings[13])) {
			try {
				// The 170x170 image is centred and then shifted right 5 and down 40. For a 256x256
				// base, x = (256-170)/2+5 = 48 and y = 43+40 = 83.
				IntPoint size = new IntPoint(170, 170);
				ImageRequest request = ImageRequest.of(SourceKind.APP_PACKAGE, Paths.get(strings[7]));
				badged.drawImage(ColorUtil.renderImage(ResourceCache.registry.getOrCreate(request).withListener(Listener.defaultListener()).toImage(), size.x, size.y),
						(newImage.getWidth() - size.x) / 2 + 5, (newImage.getHeight() - size.y) / 2 + 40, null);
			} catch (RuntimeException e) {
				// A RuntimeException is only logged, so the image is still returned with the
				// earlier badges.
				Log.LOGGER.error(strings[9]);
				Log.LOGGER.error(Log.stackTraceOf(e));
			}
		}
		badged.dispose();
		return newImage;
	}

	public static ImageIcon loadScaledIcon(String fileName, int side) {
		BufferedImage image = loadImage(fileName);

		// A missing image yields null after logging, so callers must handle null.
		if (image == null) {
			Log.LOGGER.error(strings[24] + fileName);
			return null;
		}
		java.awt.Image scaledImage = new ImageIcon(image).getImage();
		// Scales to a side-by-side square regardless of the source's aspect ratio.
		Image scaled = scaledImage.getScaledInstance(side, side, Image.SCALE_SMOOTH);
		return new ImageIcon(scaled);
	}

	@Deprecated
	public static BufferedImage loadImage(String imageFile) {
		return readImage(Paths.get(imageFile));
	}

	public static BufferedImage readImage(Path file) {
		// The request pairs the APP_PACKAGE source kind with the given path.
		return ResourceCache.registry.getOrCreate(ImageRequest.of(SourceKind.APP_PACKAGE, file))
				.withListener(Listener.defaultListener())
				.toBufferedImage();
	}

}
