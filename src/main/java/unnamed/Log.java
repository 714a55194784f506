package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * The program's log: one shared log4j logger, helpers that turn exceptions into text for it,
 * and small timing helpers.
 */
public class Log {

	public static final Logger LOGGER = LogManager.getLogger("app");
	/** Other names of {@link #LOGGER} used across the program. */
	public static final Logger logger = LOGGER;
	public static final Logger INSTANCE = LOGGER;

	/** The level of verbose diagnostics. */
	public static final Level debugLevel = Level.DEBUG;
	/** The level of failures that the program works around, such as a missing text. */
	public static final Level FAILURE_LEVEL = Level.ERROR;

	/** When the program (this class) started, in milliseconds. */
	public static final long startTime = System.currentTimeMillis();

	/** A start time shared by the launcher's stages, see {@link #startTimer()}. */
	public static long timer = startTime;

	/** The current log file, or null while logging goes to the console only. */
	public static Path logPath;

	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %msg%n";
	private static final AtomicLong ids = new AtomicLong();

	protected Log() {
	}

	/** Sets up console logging at debug level for a program started on its own. */
	public static void init(String name) {
		Configurator.setRootLevel(Level.DEBUG);
		LOGGER.info("Starting " + name);
	}

	/** Sends the log to the given file (and the console) at debug level. */
	public static void configure(Path file) {
		setupFileLogging(file, Level.DEBUG);
	}

	/** Adds the given file to the log's outputs, logging at the given level; returns the file. */
	public static synchronized Path setupFileLogging(Path file, Level level) {
		try {
			// A bare file name has no parent folder, so no folder needs to be made.
			if (file.getParent() != null)
				Files.createDirectories(file.getParent());
		} catch (Exception e) {
			// A failure to make the folder is only logged, and the setup goes on.
			LOGGER.error(stackTrace(e));
		}
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration config = context.getConfiguration();
		// The appender is named by absolute path, so setting up the same file again adds no second
		// appender, even when it is given by another relative path.
		String name = "file:" + file.toAbsolutePath();
		if (config.getAppender(name) == null) {
			PatternLayout layout = PatternLayout.newBuilder().withPattern(PATTERN).withConfiguration(config).build();
			FileAppender appender = FileAppender.newBuilder().setName(name).withFileName(file.toString())
					.setLayout(layout).setConfiguration(config).build();
			appender.start();
			config.addAppender(appender);
			config.getRootLogger().addAppender(appender, null, null);
		}
		// The level is set on every call, also when the appender already existed. It is the root
		// logger's level, so it applies to all outputs.
		config.getRootLogger().setLevel(level);
		// Loggers pick up the changed configuration only after this call.
		context.updateLoggers();
		logPath = file;
		return file;
	}

	/**
	 * The newest log files (at most {@code count}) in the folder of the given log file, the newest
	 * first; none when the log is not written to a file.
	 */
	public static File[] getLogFiles(Path file, int count) {
		if (file == null || file.getParent() == null)
			return new File[0];
		// Takes every .log file in the folder, as well as the current file whatever its name.
		File[] files = file.getParent().toFile().listFiles((dir, n) -> n.endsWith(".log") || n.equals(file.getFileName().toString()));
		if (files == null)
			return new File[0];
		Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
		// A count above the number of files gives them all; a negative count throws.
		return Arrays.copyOf(files, Math.min(count, files.length));
	}

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void warn(String message) {
		LOGGER.warn(message);
	}

	/** The exception's full stack trace as text, for the log. */
	public static String stackTrace(Throwable t) {
		if (t == null)
			return "null";
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	// Other names of stackTrace used across the program.
	public static String stackTraceOf(Throwable t) { return stackTrace(t); }
	public static String getStackTrace(Throwable t) { return stackTrace(t); }
	public static String stackTraceString(Throwable t) { return stackTrace(t); }
	public static String describe(Throwable t) { return stackTrace(t); }
	public static String format(Throwable t) { return stackTrace(t); }
	public static String formatException(Throwable t) { return stackTrace(t); }
	public static String formatThrowable(Throwable t) { return stackTrace(t); }
	public static String traceOf(Throwable t) { return stackTrace(t); }
	public static String trace(Throwable t) { return stackTrace(t); }

	/** What was being done, then the exception's stack trace. */
	public static String describe(Throwable t, String context) {
		return context + "\n" + stackTrace(t);
	}

	/** A number not given out before in this run. */
	public static long nextId() {
		// Atomic and starting at 1, so concurrent callers never get the same number.
		return ids.incrementAndGet();
	}

	public static long startTimer() {
		return System.currentTimeMillis();
	}

	/** The time gone by since {@code start} (milliseconds), as text. */
	public static String elapsed(long start) {
		return formatDuration(System.currentTimeMillis() - start);
	}

	/** The message followed by the time gone by since {@code start}. */
	public static String withElapsed(String message, long start) {
		return message + " (" + elapsed(start) + ")";
	}

	public static void logElapsed(String message, long start) {
		LOGGER.debug(withElapsed(message, start));
	}

	/** Logs a message together with the moment (milliseconds since the program started) it was made. */
	public static void timing(String message, long when) {
		// Here "when" is a moment from System.currentTimeMillis(), not a duration.
		LOGGER.debug(message + " at " + formatDuration(when - startTime));
	}

	public static double toSeconds(long millis) {
		return millis / 1000.0;
	}

	/** The time between two moments (milliseconds), as text. */
	public static String formatInterval(long from, long to) {
		return formatDuration(to - from);
	}

	public static String formatMillis(long millis) {
		return formatDuration(millis);
	}

	/** A duration in milliseconds as text, e.g. "1h 02m 03.456s" or "0.250s". */
	public static String formatDuration(long millis) {
		// The sign is kept apart so the parts below work on the size only. For example, -1500
		// gives "-1.500s" and 250 gives "0.250s".
		String sign = millis < 0 ? "-" : "";
		millis = Math.abs(millis);
		long h = millis / 3_600_000, m = millis / 60_000 % 60;
		String s = String.format("%d.%03ds", millis / 1000 % 60, millis % 1000);
		if (h > 0)
			return String.format("%s%dh %02dm %s", sign, h, m, s.length() < 6 ? "0" + s : s);
		if (m > 0)
			return String.format("%s%dm %s", sign, m, s.length() < 6 ? "0" + s : s);
		return sign + s;
	}
}
