package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * Creates configured {@link DocumentSession} instances.
 */
public class DocumentFactory {
	/**
	 * Create a document session without a parser context.
	 *
	 * @param path the file to load
	 * @return a new document session
	 */
	public static DocumentSession createDefault(final @NotNull Path path) {
		return openWithListener(path, (ParserContext)null);
	}

	/**
	 * Create a document session with an optional parser context.
	 *
	 * @param path the file to load
	 * @param listener optional parser context
	 * @return a new document session
	 */
	public static DocumentSession openWithListener(final @NotNull Path path, final @Nullable ParserContext listener) {
		final DocumentSession session = new DocumentSession(path.toFile(), listener);
		applySettings(session, (ConfigProvider)null);
		return session;
	}

	/**
	 * Create a document session using the provided configuration provider.
	 *
	 * @param path the file to load
	 * @param provider the configuration provider (null => defaults)
	 * @param listener optional parser context
	 * @return a new document session
	 */
	public static DocumentSession openWithSettings(final @NotNull Path path, final @Nullable ConfigProvider provider,
			final @Nullable ParserContext listener) {
		final DocumentSession session = new DocumentSession(path.toFile(), listener);
		applySettings(session, provider);
		return session;
	}

	/**
	 * Create a document session with a specific camera configuration.
	 *
	 * @param path the file to load
	 * @param config the camera configuration
	 * @return a new document session
	 */
	public static DocumentSession openWithConfig(final @NotNull Path path, final Camera config) {
		final DocumentSession session = new DocumentSession(path.toFile());
		applyConfig(session, config);
		return session;
	}

	/**
	 * Create an empty document session.
	 *
	 * @return a new empty document session
	 */
	public static DocumentSession createEmpty() {
		final DocumentSession session = new DocumentSession();
		applySettings(session, (ConfigProvider)null);
		return session;
	}

	private static void applySettings(final @NotNull DocumentSession session, final @Nullable ConfigProvider provider) {
		final int[] cache = AbstractSceneLoader.getCacheTable();

		Camera config;
		if (provider == null) {
			config = new Camera(false, null);
			if (cache == null) {
				config = provider.getCamera();
			}
		}
		else {
			config = provider.getCamera();
		}

		applyConfig(session, config);
	}

	private static void applyConfig(final @NotNull DocumentSession session, final @NotNull Camera config) {
		session.setRenderer(config.getSettings());
		session.setPaused(false);
		session.setOptionFlags(false, false, false);
		session.setLoaded(true);
		session.setVisible(false);
		session.setAutoSave(true);
		session.setLocked(false);
		session.setTracked(false);
	}


	private DocumentFactory() {
	}

	public static ExportTask newWorkspace() {
		final ExportTask dst = new ExportTask();
		initWorkspace(dst);
		return dst;
	}

	private static void initWorkspace(final ExportTask dst) {
	}
}
