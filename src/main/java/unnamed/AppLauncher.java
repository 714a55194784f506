/*
 * Starts the application and carries it through a fixed startup sequence. resolve picks the user
 * interface from the arguments, build reads build metadata and handles early options, and
 * runProject parses options, runs an optional single-instance check, prepares a per-process
 * settings file, checks required paths and a required jar, loads configuration and locale,
 * resolves a licence, opens and vets the project record, records a session, applies access gates,
 * and finally passes control to the context's run method. apply turns any non-success outcome into
 * a process exit. Shared static state includes the decoded string table, the settings file, the
 * detection switch, the remote-check flag, the remote client and the current launcher.
 * parseOptions must run before proceedWithCheck, because it is the only place usesRemoteCheck is
 * set.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import bench.ComputeContext;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.jar.JarFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;

public class AppLauncher extends Pipeline {
	/**
	 * Each key is filled from the string table in the static initializer, so its index there is
	 * its identity. parseOptions and parseArgs also write map entries through raw indices that
	 * match these keys: 132 for OUTPUT_KEY, 78 for DISPLAY_KEY, 109 for SUBTYPE_KEY, 145 for
	 * MODE_KEY, 23 for SOURCE_KEY and 81 for PROFILE_KEY.
	 */
	public static final String OUTPUT_KEY, CHANNEL_KEY, TOKEN_KEY, PROJECT_KEY, DEBUG_KEY, PATH_KEY, LOCALE_KEY, FORMAT_KEY, SOURCE_KEY, MODE_KEY,
	DISPLAY_KEY, SWITCH_KEY, SUBTYPE_KEY, COMMAND_KEY, PROFILE_KEY, LICENCE_KEY;

	/**
	 * Relative jar location taken from ResourceLoader. checkLicenseFile appends it to the install
	 * directory and also looks for it in a system property value.
	 */
	private static String jarSuffix;
	/**
	 * Set from the DISPLAY_KEY parameter in runProject. When true, transferInstall returns before
	 * doing any work.
	 */
	private static boolean skipDetection;
	/**
	 * Created lazily by getInstance on first use and shared by the remote check, listener
	 * registration and shutdown.
	 */
	protected static RemoteCheckClient instance;
	/**
	 * Set by the constructor, so the most recently built launcher receives the handleApp and
	 * shutdown callbacks.
	 */
	private static AppLauncher current;
	/**
	 * Only parseOptions sets this, and only proceedWithCheck reads it.
	 */
	private static boolean usesRemoteCheck;

	/**
	 * Supplies the extension used both to name per-process settings files and to find old ones in
	 * cleanOldFiles.
	 */
	public static final FileExtension fileType;
	/**
	 * Assigned by initOutput and removed by deleteOutput, either through the exit hook or from
	 * apply on abort outcomes.
	 */
	protected static File outputFile;

	private static final String[] strings;

	static {
		// the string table is stored as two XOR-encoded blocks of length-prefixed chunks
		String[] decoded = new String[176];
		int count = 0;
		String[] blocks = { "", "" };
		// Length of the first chunk of each block. Every later chunk length is the character that
		// follows the previous chunk.
		char[] firstLengths = { 'D', '?' };
		int[] keys = { 76, 24 };
		int[] masks = { 5, 38, 68, 40, 24, 87, 110 };
		// Pre-filling means any slot not produced by decoding reads as an empty string rather than
		// null.
		java.util.Arrays.fill(decoded, "");
		for(int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int length = data.length();
			char chunkLength = firstLengths[block];
			int pos = -1;
			// An empty block is skipped entirely, so count does not advance for it.
			if(data.length() > 0)
			while(true) {
				// pos starts at -1 so the first increment lands on 0. After that the increment
				// steps over the length character. For example, a first chunk of length 3 reads
				// characters 0 to 2, the length of the next chunk is read at index 3, and that
				// chunk starts at 4.
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				int index = 0;
				do {
					// The key for each character is the block key XORed with a mask chosen by
					// position modulo 7. For block 0 at index 8 this is masks[1], giving 76 ^ 38 =
					// 106.
					chars[index] = (char) (chars[index] ^ (keys[block] ^ masks[index % 7]));
					index++;
				} while(index < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				// Stops once the end of the block is reached. Otherwise the character at pos holds
				// the next chunk length.
				if(pos >= length)
					break;
				chunkLength = data.charAt(pos);
			}
		}
		strings = decoded;

		DEBUG_KEY = strings[1];
		SOURCE_KEY = strings[23];
		PROFILE_KEY = strings[81];
		SWITCH_KEY = strings[59];
		FORMAT_KEY = strings[18];
		COMMAND_KEY = strings[84];
		DISPLAY_KEY = strings[78];
		LOCALE_KEY = strings[36];
		OUTPUT_KEY = strings[132];
		PATH_KEY = strings[34];
		MODE_KEY = strings[145];
		CHANNEL_KEY = strings[152];
		TOKEN_KEY = strings[156];
		PROJECT_KEY = strings[14];
		LICENCE_KEY = strings[133];
		SUBTYPE_KEY = strings[109];
		// This must run after the string table exists, because the keys above depend on it. This
		// assignment and the ones below are ordinary static setup.
		jarSuffix = ResourceLoader.getBasePath();
		skipDetection = false;
		fileType = new AppResources(strings[163]);
	}

	/**
	 * Lazily creates the shared remote client. Later calls return the same object.
	 */
	protected static RemoteCheckClient getInstance() {
		if(instance == null)
			instance = new RemoteCheckClient();
		return instance;
	}

	protected AppLauncher() {
		current = this;
	}

	public static void main(String[] args) {
		// Constructing the launcher first stores it in current before the inherited run entry
		// point starts.
		AppLauncher app = new AppLauncher();
		run(app, args);
	}

	@Override
	protected void apply(Operation op) {
		// Any outcome other than SUCCESS ends the JVM, with the enum ordinal as the exit status,
		// so reordering Operation changes exit codes. The three abort-like outcomes first delete
		// this process's settings file.
		if(op != Operation.SUCCESS) {
			if(op == Operation.USER_ABORT || op == Operation.LICENCE_REJECTED || op == Operation.NOTALLOAWED_BYADMIN)
				AppLauncher.deleteOutput();
			System.exit(op.ordinal());
		}
	}

	@Override
	protected AbstractUi resolve(String[] argv) {
		AbstractUi ui;
		// Uses the GUI when it accepts the arguments. Otherwise it uses the console UI supplied
		// for these arguments, or a plain AbstractUi when ConsoleUi returns no supplier.
		if(GuiUi.accepts(argv))
			ui = new GuiUi();
		else {
			Supplier<? extends AbstractUi> fromArgs = ConsoleUi.fromArgs(argv);
			Supplier<AbstractUi> abstractUi = AbstractUi::new;
			ui = fromArgs != null ? fromArgs.get() : abstractUi.get();
		}
		return ui;
	}

	@Override
	protected Operation build(AppContext3 context, String[] argv) {
		context.prepare();
		Path filePath = null;
		// In development mode, build metadata comes from three properties resources. Otherwise it
		// comes from the manifest of the jar that holds this class. A failure to open that jar is
		// only logged at debug level.
		if(Flags.isDevelopment())
			try {
				Properties properties = new Properties();
				properties.load(getClass().getClassLoader().getResourceAsStream(strings[27]));
				Properties contextProperties = new Properties();
				contextProperties.load(AppContext3.class.getClassLoader().getResourceAsStream(strings[37]));
				Properties extraProperties = new Properties();
				extraProperties.load(getClass().getClassLoader().getResourceAsStream(strings[33]));
				BuildInfo.applyProperties(contextProperties, properties, extraProperties);
			} catch(IOException e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		else
			try {
				URI uri = AppLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI();
				System.out.println(strings[151] + uri);
				File file = Paths.get(uri).toFile();
				System.out.println(strings[69] + file + "");
				try (JarFile jar = new JarFile(file)) {
					BuildInfo.readManifest(jar.getManifest());
				} catch(IOException e) {
					Log.LOGGER.debug(Log.stackTrace(e));
				}
			} catch(URISyntaxException e1) {
				Log.LOGGER.debug(Log.stackTrace(e1));
			}

		System.out.println(strings[99] + String.join(strings[166], argv));
		// Early pass over the raw arguments. One option takes the following argument as an
		// absolute file path for setupLocation. Another prints the version and build date and
		// returns SUCCESS without running any startup.
		if(argv != null && argv.length > 0)
			for(int i = 0; i < argv.length; i++) {
				String argument = argv[i].toLowerCase();
				if(argument.equals(strings[117])) {
					System.out.println(strings[52]);
					filePath = Paths.get(argv[++i]).toAbsolutePath();
				}
				else if(argument.equals(strings[161])) {
					System.out.println(strings[77] + BuildInfo.getVersionLabel() + strings[125] + BuildInfo.getBuildDate());
					return Operation.SUCCESS;
				}
			}

		System.out.println(strings[129]);

		// Timer started here is logged and restarted in runProject just before the context runs.
		Log.timer = Log.startTimer();
		// Any exception escaping runProject is logged (to stderr if no logger exists yet), shown
		// to the user as an error, and reported as FAILED.
		try {
			return runProject(context, argv, filePath);
		} catch(Exception e) {
			if(Log.LOGGER != null)
				Log.LOGGER.error(Log.stackTrace(e));
			else
				System.err.println(Log.stackTrace(e));
			context.showMessage(new LocalizedText(strings[80], Log.stackTrace(e)), new LocalizedText(strings[28]), MessageLevel.ERROR, null);
		}
		return Operation.FAILED;
	}

	private Operation runProject(AppContext3 context, String[] argv, Path filePath) {
		// Parsing must come first, because it sets usesRemoteCheck and the global feature flags
		// that later steps read.
		Map<String, String> parameters = parseArgs(argv);

		AppContext2 ctx = AppContext2.current();
		if(parameters.containsKey(SUBTYPE_KEY))
			ctx.setSubtype(parameters.get(SUBTYPE_KEY));
		BundleMessages.loadBundle();

		// A false result means another running instance took the request, so this process ends
		// with SUCCESS.
		if(!proceedWithCheck(parameters)) {
			Log.LOGGER.info(strings[102]);
			return Operation.SUCCESS;
		}

		// Its boolean result is not checked; startup continues even if the settings file is not
		// writable.
		initOutput(ctx, context);
		LookAndFeelManager.applyTheme(LookAndFeelManager.getSelectedTheme());

		setupLocation(filePath, ctx);

		Path dataPath = ctx.getDataDir();
		ctx.registerPath(dataPath, strings[107]);
		if(Flags.isDevelopment())
			ctx.registerPath(ctx.getDataDir(), strings[30]);

		// A missing required path gives NOTALLOAWED_BYADMIN, for which apply also deletes the
		// settings file.
		if(!checkOutputPath(context, ctx))
			return Operation.NOTALLOAWED_BYADMIN;

		if(!checkLicenseFile(context, ctx))
			return Operation.FAILED;

		ctx.loadConfiguration();

		// When no language is configured, interactive runs ask through a dialog, and the language
		// stays unset if the dialog is not accepted. Non-interactive runs take whatever code the
		// combo box selects for the system language.
		if(CollectionUtils.isEmpty(AppContext.getLanguage())) {
			String defaultLanguage = Locale.getDefault().getLanguage();
			if(ctx.isInteractive()) {
				LanguageDialog dialog = new LanguageDialog(null, null, defaultLanguage);
				dialog.setVisible(true);
				if(dialog.accepted) {
					AppContext.setLanguage(dialog.currentLocale);
				}
			}
			else {
				LocaleComboBox comboBox = new LocaleComboBox();
				comboBox.selectByCode(defaultLanguage);
				AppContext.setLanguage(comboBox.getSelectedCode());
			}
		}

		// The chosen locale becomes the JVM default and is pushed to the message bundles and to
		// Binder before any localized output.
		Locale locale = new Locale(AppContext2.getLocaleCode());
		Locale.setDefault(locale);
		BundleMessages.applyLocale(locale);
		Binder.setLocale(locale);
		Binder.publish(locale);
		System.out.println(strings[88] + locale.getLanguage());

		final String fileVault = ctx.getVaultPath();
		System.out.println(strings[64] + fileVault);
		System.out.println(strings[144] + ctx.getVersionInfo());
		final String buildNumber = ctx.getBuildNumber();

		System.out.println(strings[12] + buildNumber);
		System.out.println(strings[42] + System.getenv(strings[96]));
		System.out.println(strings[91] + ctx.getBuildNumber());
		final String machineId = ctx.getMachineId();

		// The profile store is keyed by vault path and machine id. attachTo loads it and can be
		// overridden.
		ProfileStore store = new RunOptions(fileVault, machineId);
		attachTo(ctx, store);

		// A null or not-ready handler skips the whole block and ends in LICENCE_REJECTED.
		LicenseHandler handler = resolveLicence(ctx, parameters);

		if(handler != null && handler.isReady()) {

			// From here, every early exit goes through finish so the licence handler is released.
			// Only the final return keeps it.
			Settings settings = context.loadSettings(parameters, ctx, store);
			if(settings == null) {
				Log.LOGGER.warn(strings[168]);

				return finish(Operation.USER_ABORT, handler);
			}

			// Boolean.valueOf yields true only for the text true in any case, and false for
			// anything else.
			if(parameters.containsKey(DISPLAY_KEY))
				AppLauncher.skipDetection = Boolean.valueOf(parameters.get(DISPLAY_KEY));

			Object registry = AppRegistry.open(settings, ctx, store);
			// Anything other than an InstallRecord, including null, is treated as no project.
			if(!(registry instanceof InstallRecord)) {
				Log.LOGGER.info(strings[76]);
				Log.LOGGER.error(strings[74]);
				context.showMessage(new LocalizedText(strings[123]), new LocalizedText(strings[24]), MessageLevel.ERROR, null);
				return finish(Operation.NO_PROJECT, handler);
			}
			final InstallRecord project = (InstallRecord) registry;

			Environment env = project.getEnvironment();
			if(env == null) {
				context.showMessage(new LocalizedText(strings[175]), new LocalizedText(strings[154]), MessageLevel.ERROR, ResourceLoader.getLogoIcon());

				return finish(Operation.PROJECT_SECURITY, handler);
			}

			// Project security has two gates: the environment must exist, and it must allow this
			// machine id.
			if(!env.isAllowed(ctx.getMachineId())) {
				context.showMessage(new LocalizedText(strings[135]), new LocalizedText(strings[10]), MessageLevel.ERROR, ResourceLoader.getBannerIcon());
				return finish(Operation.PROJECT_SECURITY, handler);
			}

			ctx.setAttribute(strings[73], env);
			List<?> entries = env.getEntries();
			ctx.setAttribute(strings[126], entries);

			ctx.registerPath(project.getDataPath(), strings[115]);

			// The session record is saved before its id is copied to the project, so the project
			// always refers to a stored record.
			Instance sessionRecord = store.createInstance(buildNumber, project);
			sessionRecord.setVersion(project.getVersion());
			sessionRecord.save();
			project.setInstanceId(sessionRecord.getId());

			Level runtimeLevel = Level.INFO;
			// Debug level is chosen only when the SWITCH_KEY parameter equals the same value
			// parseOptions stores for its flag options. A missing parameter defaults to the other
			// value.
			if(parameters.getOrDefault(SWITCH_KEY, strings[114]).equals(strings[4])) {
				AppContext3.debugEnabled = true;
				runtimeLevel = Level.DEBUG;
			}
			AppContext3.setLogLevel(runtimeLevel);

			// Diagnostics are written using the level chosen just above, and attachProject later
			// hands the resulting file to the context.
			Path runtimeFile = DiagnosticsReporter.writeDiagnostics(store, ctx, project, runtimeLevel);

			Log.LOGGER.info(strings[93] + String.join(strings[7], argv));
			Log.LOGGER.info(strings[35] + AppContext3.getSystemInfo().toString());

			applyDefaults(parameters);

			registerProcess(parameters);

			attachProject(ctx, store, project, runtimeFile);

			Path settingsDir = ctx.getSettingsDir();
			store.exportXml(project, false, ctx.getBuildNumber(), settingsDir);
			CustomFileChooser.setDefaultDirectory(ctx.getProjectDir(project, false).toFile());

			transferInstall(argv, ctx, store, project);

			DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
			dfs.setDecimalSeparator('.');
			dfs.setGroupingSeparator(' ');

			// A lock on the project's lock file means another session holds the project, giving
			// DUPLICATE_PROJECT.
			if(AppContext2.isLocked(ctx.getLockFile(false))) {

				context.showMessage(new LocalizedText(strings[20]), new LocalizedText(strings[124]), MessageLevel.ERROR, ResourceLoader.getLogoIcon());

				return finish(Operation.DUPLICATE_PROJECT, handler);
			}

			// The first failing gate in checkAccess decides the outcome.
			Operation check = checkAccess(context, ctx, handler, project);
			if(check != Operation.SUCCESS)
				return finish(check, handler);

			Log.LOGGER.info(strings[45]);
			Log.logElapsed(strings[95], Log.timer);
			Log.timer = Log.startTimer();

			Operation result = context.run(ctx, settings, parameters);

			// Only a successful run with an AbstractUi registers the remote listener and an exit
			// hook that calls shutdown.
			if(result == Operation.SUCCESS && context instanceof AbstractUi) {
				getInstance().register( ((AbstractUi)context).getRemoteListener());
				AppContext3.addExitHook(event -> AppLauncher.shutdown(), ContextKey.EMPTY_TEXT);
			}

			return result;
		}
		return Operation.LICENCE_REJECTED;
	}

	private LicenseHandler resolveLicence(AppContext2 ctx, Map<String, String> parameters) {
		// Handler selection order: a token stored in the data directory first, then a key from the
		// parameters or a data file, then a default handler from createLicence.
		LicenseHandler handler = null;

		String token = readToken(ctx);
		if(!CollectionUtils.isEmpty(token)) {
			handler = new LicenseHandler(ctx, token);
			ctx.setLicenseHandler(handler);
		}

		if(handler == null || !handler.isReady()) {
			String key = loadKeyFromMap(ctx, parameters);

			// A handler built from a key is returned without a readiness check; runProject
			// performs that check.
			if(key != null) {
				handler = createLicenceFromKey(ctx, key);
				return handler;
			}
			handler = createLicence(ctx);
		}

		return handler;
	}

	/**
	 * Returns null when ctx is null or the token file cannot be read. Read errors are logged only
	 * at debug level.
	 */
	private String readToken(AppContext2 ctx) {
		if(ctx != null) {
			Path licencePath = ctx.getDataDir().resolve(strings[153]);

			try {
				String key = FileUtil.readString(licencePath);
				Log.LOGGER.info(strings[140], key);
				return key;
			} catch(IOException e) {
				Log.LOGGER.debug(e.getMessage());
			}
		}
		return null;
	}

	private Operation finish(Operation op, LicenseHandler handler) {
		if(handler != null)
			handler.release();
		return op;
	}

	/**
	 * Falls back to reading a key file in the data directory and returns null when that file
	 * cannot be read.
	 */
	private String loadKeyFromMap(AppContext2 ctx, Map<String, String> parameters) {
		if(parameters.containsKey(strings[25]))
			return parameters.get(PROFILE_KEY);

		Path licencePath = ctx.getDataDir().resolve(strings[169]);

		try {
			String key = FileUtil.readString(licencePath);
			Log.LOGGER.info(strings[53]);
			return key;
		} catch(IOException e) {
			Log.LOGGER.debug(e.getMessage());
		}
		return null;
	}

	/**
	 * The home directory becomes the parent of the path given with the early option in build, if
	 * any.
	 */
	private void setupLocation(@Nullable Path filePath, @NotNull AppContext2 ctx) {
		ctx.setMainClass(AppLauncher.class);

		if(filePath != null)
			ctx.setHomeDir(filePath.getParent().toString());
	}

	/**
	 * First tries the install directory plus jarSuffix. If that file is absent, it searches for
	 * the suffix in a system property value after a substring replacement. If the suffix starts at
	 * index 10, the prefix is characters 0 to 8, dropping the character at 9, and then the suffix
	 * is appended again.
	 */
	private boolean checkLicenseFile(AppContext3 context, AppContext2 ctx) {

		String absolutePath = ctx.getInstallDir() + jarSuffix;
		File jarFile = new File(absolutePath);
		boolean licenceAvailable = jarFile.exists();

		if(!licenceAvailable) {
			System.err.println(strings[136] + absolutePath);
			String exec = System.getProperty(strings[97]).replace(strings[134], " ");
			if(exec.contains(jarSuffix)) {
				int idx = exec.indexOf(jarSuffix) - 1;
				absolutePath = exec.substring(0, idx);
				absolutePath = absolutePath + "" + jarSuffix;
				jarFile = new File(absolutePath);
				licenceAvailable = jarFile.exists();
			}
		}
		if(!licenceAvailable) {
			context.showAlert(new LocalizedText(strings[19], jarFile.getAbsolutePath()), new LocalizedText(strings[139]), MessageLevel.ERROR, null);
			return false;
		}
		return true;
	}

	/**
	 * The shared ComputeContext is reset only when the FORMAT_KEY parameter differs from its
	 * default value.
	 */
	private void applyDefaults(Map<String, String> parameters) {
		String formatParam = parameters.getOrDefault(FORMAT_KEY, strings[114]);
		if(!formatParam.equals(strings[114]))
			ComputeContext.instance().reset();
	}

	/**
	 * Empty when the platform does not report the command of the current process.
	 */
	public static Optional<String> getCommand() {
		return ProcessHandle.current().info().command();
	}

	/**
	 * Runs an external command with this process's executable path and keeps the last token of its
	 * output as an id. An empty id ends the method unless the reset parameter equals the compared
	 * value, in which case a second command is run. Any exception is logged and startup continues.
	 */
	private void registerProcess(Map<String, String> parameters) {

		String id = "";
		boolean isReset = parameters.getOrDefault(strings[121], strings[82]).equals(strings[114]);

		String path = getCommand().get();

		Log.LOGGER.info(strings[57], path);

		try {

			id = CommandRunner.runAndGetLastToken(strings[174], path);
			if(CollectionUtils.isEmpty(id)) {
				Log.LOGGER.info(strings[167]);

				if(!isReset)
					return;

				Log.LOGGER.info(strings[21]);
				CommandRunner.runCommand(strings[111], path, strings[116]);
				Log.LOGGER.info(strings[6], path);
				return;
			}

			Log.LOGGER.info(strings[113], id);

		} catch(Exception e) {
			Log.LOGGER.error(strings[100], Log.stackTrace(e));
		}
	}

	/**
	 * Order matters: the store and a default project must be set before initialize and
	 * loadPreferences. The theme is then re-applied from loaded preferences, and fireLoaded runs
	 * last so listeners see the project and diagnostics file.
	 */
	private void attachProject(AppContext2 ctx, ProfileStore store, InstallRecord project, Path runtimeFile) {

		ctx.setProfileStore(store);

		if(!ctx.hasDefaultProject())
			ctx.setDefaultProject((Project2) project);

		ctx.initialize();
		ctx.loadPreferences();

		LookAndFeelManager.applyTheme(ctx.getTheme());

		ctx.setDiagnosticsFile(runtimeFile);
		ctx.setProject((Project2) project);
		ctx.fireLoaded();

	}

	private Operation checkAccess(AppContext3 context, AppContext2 ctx, LicenseHandler handler, InstallRecord project) {

		Log.LOGGER.info(strings[43]);

		Feature2 eval = Feature2.EVAL;
		if(eval.isEnabled())
			eval.setEnabled(true);

		// isLicenceValid can be overridden; by default it only asks the handler whether it is
		// licensed.
		boolean accept = isLicenceValid(handler, project, ctx);
		if(!accept) {
			context.showAlert(new LocalizedText(strings[47]), new LocalizedText(strings[16]), MessageLevel.ERROR, null);
			return Operation.LICENCE_REJECTED;
		}

		// Later gates reject even a licensed handler when a feature flag forbids what this project
		// or mode requires.
		Feature2 smartOnly = Feature2.SMART_ONLY;
		if(smartOnly.isEnabled()) {
			context.showAlert(new LocalizedText(strings[68]), new LocalizedText(strings[124]), MessageLevel.ERROR, null);
			return Operation.LICENCE_REJECTED;
		}

		Feature2 protect = Feature2.ProtectedProjectReading;
		if(!protect.isEnabled() && project.isProtected()) {
			context.showAlert(new LocalizedText(strings[128]), new LocalizedText(strings[60]), MessageLevel.ERROR, ResourceLoader.getBannerIcon());
			return Operation.LICENCE_REJECTED;
		}
		protect = Feature2.ProtectedProjectReading;
		if(!protect.isEnabled() && project.isEncrypted()) {
			context.showAlert(new LocalizedText(strings[41]), new LocalizedText(strings[162]), MessageLevel.ERROR, ResourceLoader.getBannerIcon());
			return Operation.LICENCE_REJECTED;
		}

		Feature2 msWriting = Feature2.MSCREATOR;
		if(!msWriting.isEnabled() && context.isCreatorMode()) {

			context.showAlert(new LocalizedText(strings[83]), new LocalizedText(strings[118]), MessageLevel.ERROR, ResourceLoader.getBannerIcon());

			return Operation.LICENCE_REJECTED;
		}

		return Operation.SUCCESS;
	}

	protected boolean isLicenceValid(LicenseHandler handler, InstallRecord project, AppContext2 ctx) {
		return handler.isLicensed();
	}

	/**
	 * Validates the default handler. If it is unlicensed and of the one handler type that supports
	 * it, an activation prompt is shown and the licence is checked again. Returns null if the
	 * handler is still unlicensed.
	 */
	protected LicenseHandler createLicence(AppContext2 ctx) {
		LicenseHandler handler = new LicenseHandler(ctx, Product.MYSURVEYAPPLICATION);
		ctx.setLicenseHandler(handler);
		handler.validate(false);

		if(handler.isLicensed())
			return handler;

		if(handler.getType() == ItemType.CRYPTLEX) {
			ActivationPrompt.show(null, ctx);
		}

		return handler.isLicensed() ? handler : null;
	}

	/**
	 * Registers the handler without validating it; the caller checks readiness afterwards.
	 */
	private LicenseHandler createLicenceFromKey(AppContext2 ctx, String key) {
		LicenseHandler handler = new LicenseHandler(ctx, Product.MYSURVEYAPPLICATION, key);
		ctx.setLicenseHandler(handler);
		return handler;
	}

	protected void attachTo(AppContext2 ctx, ProfileStore store) {
		store.load(ctx);
	}

	/**
	 * A null required path, or one that exists, passes. A missing path shows a warning built from
	 * the context's own title and message texts and returns false.
	 */
	private boolean checkOutputPath(AppContext3 context, AppContext2 ctx) {
		Path outputPath = ctx.getRequiredPath();
		if(CollectionUtils.isNull(outputPath) || outputPath.toFile().exists()) {
			if(CollectionUtils.isNull(outputPath))
				return true;
			Log.LOGGER.info(strings[2] + outputPath);
			return true;
		}
		Log.LOGGER.info(strings[89] + outputPath);
		context.showAlert(new LegacyMessage(ctx.getRequiredPathTitle()), new LegacyMessage(ctx.getRequiredPathMessage()), MessageLevel.WARNING, null);
		Log.LOGGER.info(strings[55]);
		return false;
	}

	private void transferInstall(String[] args, AppContext2 ctx, ProfileStore store, InstallRecord project) {

		// Skipped in development mode, when skipDetection is set, or when transfer is disabled in
		// the context.
		if(Flags.isDevelopment())
			return;
		if(skipDetection) {
			Log.LOGGER.info(strings[0]);
			return;
		}

		if(!ctx.isTransferEnabled()) {
			Log.LOGGER.info(strings[29]);
			return;
		}

		String sourceName = ctx.getInstallFileName();
		Path sourcePath = Paths.get(ctx.getInstallDir(), sourceName);

		try {
			String userName = strings[105] + project.getName() + strings[32];

			Path defaultTarget = Paths.get(System.getProperty(strings[8]), strings[143]);
			Path transferTarget = null;
			boolean exists = false;
			// If the configured transfer directory cannot be turned into a path, or cannot be
			// created, a default directory under a system property location is used instead.
			try {
				transferTarget = Paths.get(ctx.getTransferDir(project));
			} catch(Exception e) {
				Log.LOGGER.error(strings[11] + ctx.getTransferDir(project));
			}
			if(!CollectionUtils.isNull(transferTarget)) {
				exists = true;
				if(!transferTarget.toFile().exists())
					exists = transferTarget.toFile().mkdirs();
			}

			if(!exists) {
				Log.LOGGER.error(strings[155] + transferTarget + strings[108]);
				transferTarget = defaultTarget;
			}

			// an explicit source archive may be given on the command line
			for(int i = 0; i < args.length; i++) {
				if(strings[147].equals(args[i]) && i < args.length - 1)
					sourcePath = Paths.get(args[++i]);
			}
			Log.LOGGER.info(strings[51] + sourcePath + strings[158] + transferTarget);
			Path targetName = transferTarget.resolve(userName);

			InstallArchive sourceArchive = InstallArchive.open(sourcePath.toFile());
			sourceArchive.setBaseDir(sourcePath.getParent());
			sourceArchive.setAttribute(strings[106], project.getVersion().toString());

			sourceArchive.addEntries(sourcePath);

			// The existing archive at the target name is only read so that its version and date
			// can be logged before it is overwritten.
			InstallArchive existingArchive = InstallArchive.read(targetName);
			Log.LOGGER.info(strings[148] + sourcePath + strings[157] + targetName);
			if(existingArchive != null)
				Log.LOGGER.info(strings[79] + existingArchive.getVersion() + strings[13] + existingArchive.getDate());

			if(!sourceArchive.writeTo(targetName)) {
				Log.LOGGER.error(strings[26]);
				return;
			}
			Log.LOGGER.info(strings[170]);
		} catch(IOException e) {
			Log.LOGGER.error(strings[90]);
			Log.LOGGER.error(Log.stackTrace(e));
		}
	}

	/**
	 * Names the file after the process id, for example 1234 plus the extension, so that
	 * cleanOldFiles can recover 1234 from the base name and test whether that process is still
	 * running.
	 */
	public static File getSettingsFile(Path basePath) {
		String fileName = ProcessHelper.getPid() + fileType.getExtension();
		return basePath.resolve(fileName).toFile();
	}

	/**
	 * Returns false when the folder is null, missing or cannot be listed. Returns true when at
	 * least one file belonging to a stopped process was found, even if deleting it failed. In
	 * development mode that case returns false.
	 */
	public static boolean cleanOldFiles(Path basePath) {

		if(CollectionUtils.isNull(basePath) || !basePath.toFile().exists()) {
			Log.LOGGER.warn(strings[38]);
			return false;
		}

		File[] fileList = basePath.toFile().listFiles((dir, name) -> name.toLowerCase().endsWith(fileType.getExtension()));
		if(fileList == null) {
			Log.LOGGER.warn(strings[137]);
			return false;
		}

		boolean processed = false;

		// remove files left behind by processes that are no longer running
		for(File file : fileList) {
			boolean activeProcess = ProcessHelper.isRunning(FilenameUtils.getBaseName(file.getName()));
			if(!activeProcess) {
				Log.LOGGER.warn(strings[138] + file);
				boolean deleted = file.delete();
				if(!deleted)
					Log.LOGGER.error(strings[46] + file);
				processed = true;
			}
		}

		if(Flags.isDevelopment() && processed) {
			Log.LOGGER.error(strings[9]);
			return false;
		}

		return processed;
	}

	/**
	 * Stale files suggest an earlier abnormal exit, so the user is asked whether to enable safe
	 * mode unless it is already on. The file for this process is then created and registered for
	 * deletion on exit.
	 */
	private static boolean initOutput(AppContext2 ctx, AppContext3 context) {
		Path outputFolder = ctx.getSettingsDir();
		boolean cleaned = cleanOldFiles(outputFolder);

		if(cleaned)
			if(!Feature2.SafeMode.isEnabled()) {
				boolean resolve = context.ask(new LocalizedText(strings[171]), new LocalizedText(strings[40]), MessageLevel.QUESTION);
				if(resolve)
					Feature2.SafeMode.setEnabled(true);
			}

		outputFile = getSettingsFile(outputFolder);
		Log.LOGGER.debug(strings[49] + outputFile);
		boolean accessible = FileUtil.ensureWritable(outputFile);
		if(!accessible) {
			Log.LOGGER.error(strings[65]);
			return false;
		}

		AppContext3.addExitHook(event -> AppLauncher.deleteOutput(), new ContextKey(strings[15]));
		return true;
	}

	/**
	 * Logs before the null check. Returns false when no file was ever assigned, true when it is
	 * already gone, and otherwise the result of the delete.
	 */
	public static boolean deleteOutput() {

		Log.LOGGER.info(strings[31] + outputFile);
		if(outputFile == null)
			return false;

		if(!outputFile.exists())
			return true;

		return outputFile.delete();
	}

	protected boolean proceedWithCheck(Map<String, String> parameters) {
		if(AppLauncher.usesRemoteCheck)
			return runRemoteCheck(parameters);
		return true;
	}

	/**
	 * When another instance is serving, the parameters are passed to it. If it accepts them, this
	 * launch stops. Otherwise this process polls every 500 ms until that instance is gone. A
	 * RemoteException lets startup continue, while an interruption restores the interrupt flag and
	 * stops startup.
	 */
	private boolean runRemoteCheck(Map<String, String> parameters) {

		try {

			boolean isServerActive = getInstance().isRunning();
			if(isServerActive) {
				System.out.println(strings[131]);
				boolean active = getInstance().call(parameters);
				if(active)
					return false;
				// wait until the other instance has finished
				do {
					Thread.sleep(500);
				} while(getInstance().isRunning());
			}
			else
				System.out.println(strings[110]);

		} catch(RemoteException e) {
			// remote check unavailable, proceed
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();

			Log.LOGGER.error(strings[5]);

			return false;
		}
		return true;
	}

	/**
	 * A single argument that names an existing file is taken as the output entry. Any other
	 * argument list goes through parseOptions.
	 */
	private static Map<String, String> parseArgs(String[] argv) {
		Map<String, String> parameters = new HashMap<>();

		if(CollectionUtils.isEmpty(argv))
			return parameters;

		if(argv.length == 1) {
			boolean isPath = Paths.get(argv[0]).toFile().exists();
			if(isPath) {
				parameters.put(strings[132], argv[0]);

				return parameters;
			}

			return parseOptions(argv);
		}
		return parseOptions(argv);
	}

	/**
	 * Options are matched case-insensitively, and later duplicates overwrite earlier entries.
	 * Options that take values consume the next argument only when one exists. Flag options change
	 * global state such as usesRemoteCheck, feature flags and the profiler as soon as they are
	 * parsed.
	 */
	private static Map<String, String> parseOptions(String[] argv) {
		Map<String, String> parameters = new HashMap<>();
		for(int i = 0; i < argv.length; i++) {
			String option = argv[i];
			String lower = option.toLowerCase();
			if(lower.equals(strings[75]) || lower.equals(strings[86]) || lower.equals(strings[127]) || lower.equals(strings[119]) || lower.equals(strings[122])) {
				if(i < argv.length - 1) {
					String tag = argv[++i];
					parameters.put(strings[132], tag);
					parameters.put(strings[58], strings[165]);
				}
			}
			else if(lower.equals(strings[56]))
				parameters.put(strings[78], strings[4]);
			else if(lower.equals(strings[66]) || lower.equals(strings[101]) || lower.equals(strings[172]) || lower.equals(strings[39]) || lower.equals(strings[159])) {
				if(i < argv.length - 1) {
					String filePath = argv[++i];
					parameters.put(strings[67], filePath);
				}
			}
			else if(lower.equals(strings[94])) {
				if(i < argv.length - 1)
					parameters.put(strings[160], argv[++i]);
			}
			else if(lower.equals(strings[150]))
				usesRemoteCheck = true;
			else if(lower.equals(strings[146]))
				Feature2.POCFeatures.setEnabled(true);
			else if(lower.equals(strings[112]))
				Feature2.SafeMode.setEnabled(true);
			else if(lower.equals(strings[44]))
				Profiler.setEnabled(true);
			else if(lower.equals(strings[71])) {
				try {
					// Needs two following arguments: with 5 arguments and the option at index 2,
					// the test 2 < 3 passes and indexes 3 and 4 are read. Both values are rounded
					// to 5 places.
					if(i < argv.length - 2) {
						double min = CollectionUtils.parseDouble(argv[++i].replace("", ""));
						double max = CollectionUtils.parseDouble(argv[++i].replace("", ""));
						parameters.put(strings[164], String.format(strings[62], CollectionUtils.round(min, 5), CollectionUtils.round(max, 5)));
					}
				} catch(Throwable e) {
					System.err.print(Log.stackTrace(e));
					System.err.println();
				}
			}
			else if(lower.equals(strings[142]))
				parameters.put(strings[54], strings[4]);
			else if(lower.equals(strings[70]))
				parameters.put(strings[23], strings[4]);
			else if(lower.equals(strings[141]))
				parameters.put(strings[48], strings[4]);
			else if(lower.equals(strings[61])) {
				try {
					// Needs three following arguments for min, mean and max, each rounded to 5
					// places. Parse errors are printed to stderr and the loop continues.
					if(i < argv.length - 3) {
						double min = CollectionUtils.parseDouble(argv[++i].replace("", ""));
						double mean = CollectionUtils.parseDouble(argv[++i].replace("", ""));
						double max = CollectionUtils.parseDouble(argv[++i].replace("", ""));
						parameters.put(strings[120], String.format(strings[98], CollectionUtils.round(min, 5), CollectionUtils.round(mean, 5), CollectionUtils.round(max, 5)));
					}
				} catch(Throwable e) {
					System.err.print(Log.stackTrace(e));
					System.err.println();
				}
			}
			else if(lower.equals(strings[3]) || lower.equals(strings[50])) {
				if(i < argv.length - 1) {
					String value = argv[++i];
					parameters.put(strings[85], value + "");
				}
				else
					System.out.println(CollectionUtils.format(strings[92], new Object[] { option }));
			}
			else if(lower.equals(strings[72]) || lower.equals(strings[173])) {
				if(i < argv.length - 1) {
					String value = argv[++i];
					parameters.put(strings[109], value);
				}
				else
					System.out.println(CollectionUtils.format(strings[87], new Object[] { option }));
			}
			else if(lower.equals(strings[22]) || lower.equals(strings[17]))
				parameters.put(strings[63], strings[4]);
			else if(lower.equals(strings[149]) || lower.equals(strings[103]) || lower.equals(strings[130]))
				parameters.put(strings[145], strings[4]);
			else if(lower.equals(strings[81]) || lower.equals(strings[104])) {
				// A trailing profile option with no value stores an empty string.
				if(i < argv.length - 1)
					parameters.put(strings[81], argv[++i]);
				else
					parameters.put(strings[81], "");
			}
		}
		return parameters;
	}

	/**
	 * Requires that a launcher has been constructed, since it calls through current.
	 */
	public static void handleApp(AbstractUi ui) {
		current.onAppStarted(ui);
	}

	protected void onAppStarted(AbstractUi app) {
	}

	/**
	 * Stops the shared remote client first, then calls the launcher's hook when one exists.
	 */
	public static void shutdown() {
		getInstance().stop();
		if(current != null)
			current.onShutdown();
	}

	protected void onShutdown() {

	}
}
