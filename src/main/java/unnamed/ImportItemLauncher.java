/*
 * Exports an archive's document to a file through an asynchronous export task, with a modal
 * progress dialog while it runs. Before the task starts, the selected item is validated and
 * merged. Afterwards the originating archive and owner entry are updated and the outcome is
 * broadcast. exportDocument works out a default name and folder and delegates to exportDocumentTo.
 * Message text and map keys come from a static string table that is built once when the class
 * loads.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;

public class ImportItemLauncher {
	/**
	 * Progress dialog shared by all exports and created on first use. Its parent and modality are
	 * fixed by that first call; later calls only change the heading.
	 */
	private static Helpers helpers = null; 

	private ImportItemLauncher() {
	}

	@NotNull
	public static ResourceSettings exportDocument(final Window aParent, final Archive archive, final AppContext appContext, final AppContext3 appContext3) {
		final Path		chartPath		= appContext.getDefaultPath();
		final String	projectName	= appContext.getProjectName();
		final String	title			= archive.getProperty(Property3.FILE_PATH);
		String	name			= "";
		// Defaults are the application's default path and an empty name. When the archive's file
		// path property is set, its folder and base name are used instead, e.g. "/data/song.xml"
		// gives "/data" and "song".
		Path		targetPath	= chartPath;

		if (!CollectionUtils.isEmpty(title)) {
			targetPath	= Paths.get(title).getParent();
			name			= FilenameUtils.getBaseName(title);
		}

		// Passes no table item, so the branch that reads the null hash site argument is never
		// reached from here.
		return exportDocumentTo(aParent, archive, appContext, name, targetPath, projectName, "", "", null, false, null);
	}

	@NotNull
	public static ResourceSettings exportDocumentTo(@Nullable final Window aParent, final Archive archive, final AppContext appContext, final String aName, final Path aPath,
 final String chartPath, final String chartValue, final String referenceValue, @Nullable final FileItem aTableItem, final boolean isOfflineModeActive, final String aHashSite) {

		final Settings						aSettings				= archive.getContext();
		final Document2					aProject				= archive.getDocument();
		final Path							resultPath			= aPath.resolve(ExportUtils.FileNames.toFileName(aName.trim(), true));
		final String							mode					= SubscriptionTable.getMode();
		final File								exportFile			= resultPath.toFile();
		CompletableFuture<ResourceSettings>	future;

		// The export runs only when the target file already exists; otherwise the method returns a
		// model whose only content is an error naming that file.
		if (FileUtil.exists(exportFile)) {
			// The archive's last-modified time is captured before exporting and handed to the
			// task.
			final long oldModified	= aProject.getArchive().getLastModified().getTime();
			// The timer id is used after success to append the elapsed time to the status message.
			final long perfID			= Log.startTimer();

			Log.LOGGER.info(strings[12] + archive.getName() + strings[1] + aName + strings[18] + aPath + "");

			final String title = strings[0] + aName + strings[15] + aPath + strings[4];

			// The progress dialog is created once and reused.
			if (helpers == null) { helpers = new Helpers(aParent, Dialog.ModalityType.APPLICATION_MODAL, title, true, true, ""); }
			helpers.setHeading(title);

			// Create the progress bar consumer
			final BiConsumer<Float, String> progressBarConsumer = (progress, message) -> {
				helpers.setProgress(progress / 100f);
				helpers.setMessage(message);
			};

			// Any IOException in this block becomes an already completed future carrying an error,
			// so the wait below returns at once.
			try {
				// Validate Chart before export.
				checkValidation(archive, aName, aTableItem, isOfflineModeActive, aSettings, aProject);
				
				//Create directories:
				final File tempDirectory = Files.createTempDirectory(strings[6]).toFile();
				
				final AppContext3 musicContext3 = AppContext3.getInstance();

				future = ExportTask.exportProject(
						exportFile, aName, tempDirectory, aProject, chartPath, oldModified,
						appContext, musicContext3.getAccount(), musicContext3.getKey(), chartValue, referenceValue,
						progressBarConsumer, aHashSite
					);
			} catch (final IOException exception) {
				final ResourceSettings aModel = new ResourceSettings();
				aModel.getStorage().addError(strings[17]);
				future = CompletableFuture.completedFuture(aModel);
			}

			// hide is registered before show because an application-modal show blocks this thread
			// until the dialog is hidden. A task that is already done skips the dialog.
			if (!future.isDone()) {
				future.thenRun(helpers::hide);
				// Open dialog for user.
				helpers.show();
			}
			ResourceSettings desiredResult;

			// Interruption restores the thread's interrupt flag. Both failure paths produce an
			// ERROR result instead of throwing.
			try {
				desiredResult = future.get(); // Provides thread-safe access to the result
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				desiredResult = new ResourceSettings();
				desiredResult.setType(ChangeSource.ERROR);
				desiredResult.getStorage().addError(strings[16]);
			} catch (final ExecutionException e) {
				desiredResult = new ResourceSettings();
				desiredResult.setType(ChangeSource.ERROR);
				desiredResult.getStorage().addException(e);
			}

			// Only a FILEOK result gets the status message, the archive update, the owner refresh
			// and the broadcast.
			if (desiredResult.getType() == ChangeSource.FILEOK) {
				// Erzeuge die Statusmeldung.
				final String aMessage = strings[14] + aName + "";
				desiredResult.getStorage().addInfo(Log.withElapsed(aMessage, perfID));

				// Anpassung der Originaldatei im Archiv (Spur).
				if (aTableItem != null) {
					final Path pathToOriginFileInArchive	= desiredResult.getFile().toPath();
					final PendingState aState				= aTableItem.getPendingState();
					ConfigProvider offlineManager	= null;
					if (aTableItem.getSource() != null) { offlineManager = aTableItem.getSource().getConfigProvider(); }

					// An item with no pending state is looked up under Subscriptions, otherwise
					// under ValidationProcess, in the config provider of the item's source. The
					// found archive is then searched for the exported file's path.
					final Category2 aCategory2				= (aState == null) ? Category2.Subscriptions : Category2.ValidationProcess;
					final Archive aArchive				= (offlineManager != null) ? offlineManager.findArchive(aCategory2) : null;
					final Archive installedOffline	= Archive.locate(aArchive, pathToOriginFileInArchive);

					// Fall back to the given archive when none was found.
					final Archive	useFile			= (installedOffline == null) ? archive : installedOffline;
					// NONE is chosen when the hash site contains a fixed marker from the string
					// table, OK otherwise.
					final ChangeSource	filesDontExistYet	= (aHashSite.contains(strings[3])) ? ChangeSource.NONE : ChangeSource.OK;

					useFile.updateSource(filesDontExistYet, pathToOriginFileInArchive.toString(), chartPath, referenceValue, chartValue);
				}

				if (aTableItem == null || mode == null) {
					Log.LOGGER.warn(strings[2]);
				}

				// The owner entry is refreshed only for managed archives; the long archive id is
				// cast to int, which truncates values outside the int range.
				if (ConfigProvider.isManaged(archive) && aTableItem != null && aTableItem.getOwner() != null) {
					final EntryOwner aImportItem = aTableItem.getOwner();
					aImportItem.status		= strings[5];
					aImportItem.setCategory(archive.getDescriptor());
					aImportItem.setArchive(archive);
					aImportItem.id		= (int) archive.getId();
					aImportItem.modified		= false;
					aImportItem.pending			= false;

					if (desiredResult != null) {
						aImportItem.data		= desiredResult.getData();
						aImportItem.name		= desiredResult.getName();
						aImportItem.description	= desiredResult.getDescription();
					}
				}

				// The archive and the export file are broadcast under two keys as a GROUP_SHARED
				// message.
				final ConfigStore settingsMap = new ConfigStore();
				settingsMap.set(strings[7], archive);
				settingsMap.set(strings[13], exportFile);

				AppContext3.getInstance().send(MsgType.GROUP_SHARED, settingsMap);

				if (mode != null) {
					return desiredResult;
				}
			}
			// Reached by every non-FILEOK result and by FILEOK when mode is null. It appends an
			// error entry naming the result and publishes the log.
			final EntryListener aLog = desiredResult.getStorage(); aLog.addError(strings[8] + aName + strings[11] + desiredResult); aLog.publish();

			return desiredResult; }
		final ResourceSettings	aModel	= new ResourceSettings();
		aModel.getStorage().addError(strings[10] + exportFile);
		return aModel; }

	/**
	 * Returns without action when there is no item, or when the item has no pending state and
	 * offline mode is off. Otherwise it resolves the item's local archive the same way the export
	 * does, but by the item's own path, and passes it on.
	 */
	protected static void checkValidation(final Archive archive, final String aName, @Nullable final FileItem anItem, final boolean isOfflineModeActive, final Project2 aSettings, final Document2 aProject) {
		// When no original item was selected, skip merging and message intern.
		if (anItem == null) { return; }

		final boolean	eligibleForUpdate	= (anItem.getPendingState() != null) || isOfflineModeActive;

		if (!eligibleForUpdate) { return; }

		final PendingState			processState				= anItem.getPendingState();
		ConfigProvider			offlineManager			= null;

		if (anItem.getSource() != null) { offlineManager = anItem.getSource().getConfigProvider(); }

		final Category2				localCategory			= (processState == null) ? Category2.Subscriptions : Category2.ValidationProcess;
		final Archive			localSourceArchive	= (offlineManager != null) ? offlineManager.findArchive(localCategory) : null;
		final Archive			localTargetArchive	= Archive.locate(localSourceArchive, anItem.getPath());
		final Project2				projectSettings			= aSettings;

		applyValidationResult(archive, aName, anItem, projectSettings, aProject, localTargetArchive);
	}

	/**
	 * Stops when there is no located archive or it already belongs to ValidationProcess. A
	 * differing name gets a new document that takes the item label and the archive metadata and
	 * receives the export archive's content. Unless mode is set, the located archive is then
	 * merged into the ValidationProcess archive.
	 */
	protected static void applyValidationResult(final Archive archive, final String aName, final FileItem anItem, final Project2 aSettings, final Document2 aProject, final Archive aCWA) {
		final String		mode				= SubscriptionTable.getMode();
		final Category2	targetCategory	= Category2.ValidationProcess;

		// Abort
		if (aCWA == null) { return; } else if (aCWA.getDescriptor().getCode() == targetCategory.getCode()) { return; }

		// Merge
		final Camera aController = aProject.getController();
		final Archive targetArchive = aSettings.getConfigProvider().findArchive(targetCategory);

		// Check for name changes
		if (!aCWA.getName().equals(aName)) {
			// Parent id 0 is used when no ValidationProcess archive exists.
			final Document2 copyDocument = aController.createDocument(aName, 0, (targetArchive != null) ? targetArchive.getId() : 0L, null);
			final Archive copyProject = copyDocument.getArchive();

			// Do name replacements.
			copyProject.setAttribute(strings[9], anItem.getLabel(), true);
			copyProject.getMetadata().copyFrom(archive.getMetadata());

			aController.merge(archive.getDocument(), copyDocument, true);
			if (mode != null) { return; }
		}
		aController.merge(aCWA.getDocument(), targetArchive.getDocument(), true);
	}

	/**
	 * Nineteen text fragments, indexed by the code above, are filled once at class load.
	 */
	private static final String[] strings;
	static {
		String[] temp = new String[19];
		int n = 0;
		String string = "";
		int stringLen = "".length();
		// The source is read as chunks. j is the first chunk's length, and each later length is
		// read from the character that follows the previous chunk.
		char j = '\u0016';
		int k = -1;
		int key = 12;
		boolean lastPart = false;
		// Prefilling keeps unfilled slots as empty strings rather than null.
		java.util.Arrays.fill(temp, "");
		if (string.length() > 0)
		while (true) {
			k += 1;
			char[] temp2 = string.substring(k, k + j).toCharArray();
			int i = 0;
			// Each character is masked with the part key and a rotating value.
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 70;
						break;
				}
				// The mask index restarts at zero for each chunk. XOR with the same value restores
				// the original character.
				temp2[i] = (char) (temp2[i] ^ (key ^ mask));
				i += 1;
			} while (i < temp2.length);
			temp[n++] = new String(temp2).intern();
			k += j;
			if (k < stringLen) {
				j = string.charAt(k);
				continue;
			}
			// n keeps counting across both parts, so the second part fills the slots after the
			// first. Together the two parts must yield at most 19 chunks.
			if (lastPart) {
				break;
			}
			// The second part uses another key.
			string = "";
			stringLen = "".length();
			// The second part starts again from its own first length and key.
			j = '/';
			k = -1;
			key = 54;
			lastPart = true;
		}
		strings = temp;
	}
}
