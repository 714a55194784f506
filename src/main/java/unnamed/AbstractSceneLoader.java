package unnamed;

import org.apache.commons.lang3.mutable.MutableInt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.Matrix4Store;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.Loader;
import org.jogamp.java3d.loaders.LoaderBase;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;

/**
 * Abstract base loader.
 *
 * <p>Provides: file/URL/stream reading, StreamTokenizer infrastructure,
 * typed read helpers (readInt, readFloat, readString, readDouble)
 * and progress reporting.
 *
 * <p>Subclasses implement createScene() and override parseEntry(), parseLine()
 * or parseScene() for format-specific parsing.
 */
public abstract class AbstractSceneLoader extends LoaderBase implements Loader {

	protected static final boolean STRICT_PARSING = true;

	/** Default no-op progress callback for streaming loads. */
	public static final BiConsumer<Long, Long> NO_PROGRESS = (loaded, total) -> {};

	public static final String LOADER_STRING;

	protected String sourceName = "";
	public String getSourceName() { return this.sourceName; }
	protected String sourceTitle = "";
	public String getSourceTitle() { return this.sourceTitle; }

	public abstract Node3 createScene();

	protected Matrix4Store sceneListener = null;

	public void setSceneListener(Matrix4Store listener) {
		this.sceneListener = listener;
	}
	public Matrix4Store getSceneListener() {
		return this.sceneListener;
	}

	@NotNull
	protected final ParserContext context;
	@NotNull public ParserContext getContext() { return this.context; }

	// ── Lifecycle state ──
	public boolean loaded = false;
	protected File parentDirectory;
	protected File sourceFile = null;
	protected String baseName = null;

	// ── Error/warning tracking ──
	protected int errorCount = 0;
	protected int warningCount = 0;
	protected int lineNumber = 0;
	protected boolean aborted = false;

	// ── Scene data: owner entry for the parsed archive ──
	@Nullable
	protected EntryOwner sceneData;

	/**
	 * Loader options.
	 * Replaced by a copy via {@link #setOptions(LoaderOptions)}.
	 */
	@NotNull
	protected LoaderOptions options = new LoaderOptions();

	/**
	 * Apply a copy of the given loader options.
	 */
	public void setOptions(@NotNull LoaderOptions newOptions) {
		this.options = new LoaderOptions(newOptions);
	}

	/** Get current loader options. */
	public LoaderOptions getOptions() { return this.options; }

	protected ConfigStore registry = new ConfigStore();
	public ConfigStore getRegistry() { return this.registry; }

	/** Progress callback: (bytesRead, totalBytes). Default: no-op. */
	protected BiConsumer<Long, Long> progressCallback = NO_PROGRESS;

	private long totalBytes;

	private static int[] cacheTable;

	public static void reportStreamProgress(@NotNull ByteReader reader, MutableInt lastPct,
				BiConsumer<Long, Long> callback, ParserContext context) {
			int avail = 0;
			try { avail = reader.available(); } catch (IOException e) {
				Log.LOGGER.error(messages[27]);
				Log.LOGGER.error(Log.stackTraceString(e));
			}
			if (avail == 0) return;
			long bytesRead = reader.position();
			long totalBytes = bytesRead + avail;
			float pct = 100f * bytesRead / totalBytes;
			if (Math.floor(pct) == lastPct.getValue()) return;
			lastPct.setValue((int) Math.floor(pct));
			if (context != null) context.reportProgress(pct);
			if (callback != null) callback.accept(bytesRead, totalBytes);
		}

		/** Set the total byte count for progress reporting. */
		protected void setTotalBytes(long bytes) { totalBytes = bytes; }

		/** Measure a file to set totalBytes for progress reporting. */
		public void measureFile(File file) {
			if (file.exists()) setTotalBytes(file.length());
			else setTotalBytes(0);
		}

	public AbstractSceneLoader() {
		this(NullReporter.INSTANCE);
	}

	public AbstractSceneLoader(@Nullable ParserContext context) {
		this.context = (context != null) ? context : NullReporter.INSTANCE;
	}

	/** Hook for subclasses; does nothing here. */
	public void onLoadStart() {}

	/** Load from a File source. */
	private void loadFromFile(File file) throws FileNotFoundException,
							IncorrectFormatException, ParsingErrorException {
				this.sourceFile = file;
				File target = (this.basePath != null) ? new File(this.basePath) : file;
				this.baseName = FilenameUtils.getBaseName(target.getName());
				this.parentDirectory = file.getParentFile();

				URL url = null;
				try {
					url = target.toURI().toURL();
				} catch (MalformedURLException e) {
				    Log.LOGGER.debug(Log.stackTraceString(e)); // Best effort - URL optional
				}

				this.measureFile(file);
				try (InputStream in = openStream(file)) {
					try {
						parseReader(new InputStreamReader(in, AppInfo.name), url);
					} catch (UnsupportedEncodingException e) {
						Log.LOGGER.error(messages[16] + AppInfo.name
							+ messages[28] + file);
						Log.LOGGER.error(e.getMessage());
						Log.LOGGER.info(messages[29]);
						loadFromReader(new InputStreamReader(openStream(file)));
					}
				} catch (FileNotFoundException e) {
					Log.LOGGER.error(messages[21]);
					Log.LOGGER.error(Log.stackTraceString(e));
				} catch (IOException e) {
					Log.LOGGER.error(messages[5]);
					Log.LOGGER.error(Log.stackTraceString(e));
				}
				this.loaded = true;
			}

	/** Opens an InputStream for the given file. */
	protected InputStream openStream(File file) throws FileNotFoundException, IOException {
		return new FileInputStream(file);
	}

	@Override
	public Scene load(String name) throws FileNotFoundException,
								 IncorrectFormatException, ParsingErrorException {
		return this.loadFile(new File(name));
	}

	public Scene loadFile(File file) throws FileNotFoundException,
									   IncorrectFormatException, ParsingErrorException {
		if (!this.loaded) this.loadFromFile(file);
		return null;
	}

	@Override
	public Scene load(URL url) throws FileNotFoundException, IncorrectFormatException,
									  ParsingErrorException {
		if (!this.loaded) this.loadFromUrl(url);
		return null;
	}

	@Override
	public Scene load(Reader reader) throws FileNotFoundException, IncorrectFormatException,
										   ParsingErrorException {
		if (!this.loaded) this.loadFromReader(reader);
		return null;
	}

	/** Load from a URL source. */
	private void loadFromUrl(URL url) throws FileNotFoundException,
										  IncorrectFormatException, ParsingErrorException {
		URL baseUrl = this.baseUrl;
		if (this.baseUrl == null) baseUrl = url;
		try (InputStream is = url.openStream()) {
			this.setTotalBytes(is.available());
			try {
				parseReader(new InputStreamReader(is, AppInfo.name), baseUrl);
			} catch (UnsupportedEncodingException e) {
				Log.LOGGER.error(messages[22] + AppInfo.name
					+ messages[7] + is);
				Log.LOGGER.error(e.getMessage());
				Log.LOGGER.info(messages[13]);
				loadFromReader(new InputStreamReader(is));
			}
		} catch (IOException e) {
			throw new FileNotFoundException(messages[30] + url);
		}
		this.loaded = true;
	}

	/** Load from a Reader source. */
	private void loadFromReader(Reader reader) throws FileNotFoundException,
										IncorrectFormatException, ParsingErrorException {
		this.parseReader(reader, null);
		this.loaded = true;
	}

	/** Core parse-and-read loop with buffered reading and tokenizer read entries. */
	private void parseReader(Reader reader, URL baseUrl) throws FileNotFoundException {
		if (!(reader instanceof BufferedReader)) reader = new BufferedReader(reader);
		try {
			this.parseTokens(reader, baseUrl);
		} catch (IOException e) {
			throw new ParsingErrorException(e.getMessage());
		} catch (Throwable e) {
			throw new ParsingErrorException(e.getMessage());
		} finally {
			try { reader.close(); } catch (IOException e) {
				throw new ParsingErrorException(e.getMessage());
			}
		}
		this.loaded = true;
	}

	/** Called before parsing starts. Subclasses override to initialize state. */
	public void onParseStart() {}

	/**
	 * Line-by-line StreamTokenizer parser backing File, URL and Reader origins.
	 *
	 * <p>Delegates each word token to
	 * {@link AbstractSceneLoader#parseEntry(StreamTokenizer, URL)},
	 * and reports progress every 100/1000/10000/100000 entries depending on file size.
	 */
	private void parseTokens(Reader reader, URL baseUrl) throws IOException {
				onParseStart();
				long byteCounter = 0;
				int tick = 100;
				if (this.totalBytes > 20000000) tick = 1000;
				if (this.totalBytes > 200000000) tick = 10000;
				if (this.totalBytes > 2000000000) tick = 100000;
				String fileName = baseUrl != null ? FilenameUtils.getBaseName(baseUrl.toString()) : "";

				StreamTokenizer st = Defaults.createTokenizer(reader);

				// Parse line-by-line
				try {
					while (true) {
						
							if (st.nextToken() == StreamTokenizer.TT_EOF || aborted) break;

							switch (st.ttype) {
								case StreamTokenizer.TT_EOL:
									// skip empty lines
									break;
								case StreamTokenizer.TT_WORD:
									try {
										byteCounter += this.parseEntry(st, baseUrl);
										if (lineNumber % tick == 0) this.notifyProgress(byteCounter, totalBytes);
									} catch (Exception e) {
										Log.LOGGER.error(messages[0] + fileName
												+ messages[24] + st.lineno());
									    Log.LOGGER.error(Log.stackTraceString(e));
									}
									lineNumber++;
									break;
								default:
									throw new IncorrectFormatException(messages[26] + st.sval
											+ messages[20] + st.lineno());
							}
					}
				} catch (Exception e) {
					throw e;
				}
	}

	/**
	 * Called for each word token in parseTokens. Subclasses parse their format here.
	 *
	 * @return the number of bytes consumed (for progress tracking)
	 */
	@SuppressWarnings("unused")
	public int parseEntry(StreamTokenizer st, URL baseUrl) throws IOException {
		Log.LOGGER.debug(messages[19]);
		return 0;
	}

	public static int readInt(StreamTokenizer st) throws IOException {
		int nextToken = st.nextToken();
		if (nextToken != StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(
					messages[9]
					+ st.lineno());
		}
		try {
			return Integer.parseInt(st.sval);
		} catch (NumberFormatException e) {
			throw new IncorrectFormatException(
					messages[12]
					+ st.sval
					+ messages[6]
					+ st.lineno());
		}
	}

	public static String readString(StreamTokenizer st) throws IOException {
		int nextToken = st.nextToken();
		if (nextToken != StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(
					messages[8]
					+ st.lineno());
		}
		return st.sval;
	}

	public static float readFloat(StreamTokenizer st) throws IOException {
		int nextToken = st.nextToken();
		if (nextToken != StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(
					messages[2]
					+ st.lineno());
		}
		try {
			return Float.parseFloat(st.sval);
		} catch (NumberFormatException e) {
			throw new IncorrectFormatException(
					messages[18]
					+ st.sval
					+ messages[4]
					+ st.lineno());
		}
	}

	public static double readDouble(StreamTokenizer st) throws IOException {
		int nextToken = st.nextToken();
		if (nextToken != StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(
					messages[3]
					+ st.lineno());
		}
		try {
			return Double.parseDouble(st.sval);
		} catch (NumberFormatException e) {
			throw new IncorrectFormatException(
					messages[18]
					+ st.sval
					+ messages[15]
					+ st.lineno());
		}
	}

	/**
	 * Ensure this loader has parsed the file, reading it line by line.
	 */
	public void ensureLoaded(File sourceFile) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
			if (!loaded) parseFile(sourceFile);
		}

	private void parseFile(File source) {
				sourceFile = source;
				File target = (basePath != null) ? new File(basePath) : source;
				try {
					baseName = target.getName();
					if (baseName.contains("")) baseName = baseName.substring(0, baseName.lastIndexOf(""));
				} catch (Exception e) {
					throw e;
				}

				parentDirectory = source.getParentFile();
				try {
					target.toURI().toURL();
				} catch (Exception e) {
					Log.LOGGER.error(messages[23] + source + messages[32] + e.getMessage());
				}

				try {
					InputStream is = openStream(source);
					InputStreamReader isr = new InputStreamReader(is, AppInfo.name);
					this.parseStream(isr);
					isr.close();
					is.close();
				} catch (Exception e) {
					Log.LOGGER.error(messages[17] + source + messages[14] + e.getMessage());
				}
				this.loaded = true;
			}

	/** Parse an InputStreamReader line-by-line. Subclasses can override. */
	public void parseStream(InputStreamReader isr) throws Exception {
		onParseStart();
		BufferedReader br = new BufferedReader(isr);
		String strLine;
		lineNumber = 0;
		while ((strLine = br.readLine()) != null) {
			parseLine(strLine);
			lineNumber++;
		}
		try {
			br.close();
		} catch (Exception e) {
		    Log.LOGGER.debug(Log.stackTraceString(e)); // Cleanup - ignore close failure
		}
	}

	/** Parse a single line. Does nothing here; subclasses override with format-specific logic. */
	@SuppressWarnings("unused")
	public void parseLine(String line) throws IOException {
	}

		/**
		 * Load raw bytes from disk and dispatch to parseScene(ByteReader) for scene creation.
		 */
		public byte[] loadBytes(File file) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
			if (!loaded) return readBytes(file);
			return null;
		}

		/** Reads the file into memory and parses it with parseScene; returns null on failure. */
	private byte[] readBytes(File file) {
				sourceFile = file;
				File target = (basePath != null) ? new File(basePath) : file;
				baseName = FileExtension.baseNameOf(target.getName());
				parentDirectory = file.getParentFile();
				try {
					baseUrl = target.toURI().toURL();
				} catch (Exception e) {
					getContext().error(messages[10] + file);
					loaded = true;
					return null;
				}

				try {
					InputStream in = openStream(file);
					ByteArrayOutputStream byteFrame = new ByteArrayOutputStream(in.available());
					IOUtils.copy(in, byteFrame);
					in.close();
					byte[] data = byteFrame.toByteArray();
					ByteReader stream = new ByteReader(new ByteArrayInputStream(data));

					onParseStart();
					Archive arc = parseScene(stream);

					if (sceneData != null) {
						sceneData.bytes = data;
						arc.setOwner(sceneData);
					}

					stream.close();
					if (arc == null) data = null;
					loaded = true;
					return data;
				} catch (Exception e) {
					int imgCount = (this instanceof ArchiveLoader) ? ((ArchiveLoader) this).getProcessedCount() : -1;
					String countStr = imgCount != -1 ? messages[1]
							+ imgCount
							+ messages[25]
							: "";
					getContext().error(
							messages[11]
							+ countStr + file);
					getContext().reportException(e);
					loaded = true;
				}
				return null;
			}

	/** Parse a scene from a ByteReader. Returns the parsed Archive. */
	public Archive parseScene(ByteReader stream) throws Exception {
		return null;
	}

	/** Sets the progress callback; null restores the no-op default. */
	public void setProgressCallback(BiConsumer<Long, Long> callback) {
		if (callback != null) this.progressCallback = callback;
		else this.progressCallback = NO_PROGRESS;
	}

	/** Passes (bytesRead, totalBytes) to the progress callback. */
	public void notifyProgress(Long bytesRead, Long totalBytes) {
		if (progressCallback != null) progressCallback.accept(bytesRead, totalBytes);
	}

	private static final String[] messages;
	static {
			setCacheTable(new int[4]);

			String[] decoded = new String[33];
			int outIndex = 0;

			// Two encoded blocks; every entry is followed by the length of the next one.
			String type = "";
			int length = type.length();
			char entryLength = '\u0014';
			int key = 11;
			boolean lastBlock = false;
			int at = -1;
			java.util.Arrays.fill(decoded, "");
			if (type.length() > 0)
			while (true) {
				at++;
				char[] charArray = type.substring(at, at + entryLength).toCharArray();

				int keyCount = 0;
				do {
					int mask;
					switch (keyCount % 7) {
					case 0:
						mask = 33;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 71;
						break;
					case 3:
						mask = 6;
						break;
					case 4:
						mask = 67;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 87;
					}
					charArray[keyCount] = (char) (charArray[keyCount] ^ (key ^ mask));
					keyCount++;
				} while (keyCount < charArray.length);

				decoded[outIndex++] = new String(charArray).intern();
				at += entryLength;
				if (at < length) {
					entryLength = type.charAt(at);
					continue;
				}
				if (lastBlock) {
					break;
				}
				type = "";
				length = type.length();
				entryLength = '\u000e';
				key = 61;
				lastBlock = true;
				at = -1;
			}
			messages = decoded;
			LOADER_STRING = messages[31];
		}

	// ── Loader option setters ──
	public void setVerbose(boolean v) {

	}

	public static void setCacheTable(int[] cacheTable) {
			AbstractSceneLoader.cacheTable = cacheTable;
		}

	public static int[] getCacheTable() {
		return cacheTable;
	}
}
