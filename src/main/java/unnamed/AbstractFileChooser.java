package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JDialog;

/** Basisklasse für Dateiauswahl-Dialoge. */
public abstract class AbstractFileChooser extends JDialog {
	private static final long serialVersionUID = -5460344758856904363L;
	/** Der Application-Kontext. */
	@NotNull
	protected AppContext3 context;
	/** Die ausgewählten Files. */
	@NotNull
	protected List<File> selectedFiles = new ArrayList<File>();

	/**
	 * Liefert die ausgewählten Files.
	 * @return Dateiliste.
	 */
	@NotNull
	public List<File> getSelectedFiles() {
		return this.selectedFiles;
	}

	/**
	 * Erzeugt einen Instanz der Klasse.
	 * @param owner Der Eltern-Dialog.
	 * @param context Der Application-Kontext.
	 */
	protected AbstractFileChooser(Window owner, AppContext3 context) {
		super(owner, ModalityType.APPLICATION_MODAL);
		this.context = Objects.requireNonNull(context);
	}

	/**
	 * Liefert die erlaubten Dateifilter.
	 * @return Dateifilterliste.
	 */
	@Nullable
	public abstract List<ExtensionFilter> getExtensionFilters();

	/**
	 * Liefert den Dialog-Modus.
	 * @return Dialog-Modus.
	 */
	@NotNull
	public abstract DialogMode getMode();

	/**
	 * Liefert die anfänglich aktivierte Datei.
	 * @return Anfänglich gewählte Datei.
	 */
	@Nullable
	public abstract File getInitialFile();

	/**
	 * Verarbeitet die ausgewählte Datei.
	 * @param initialFile Datei.
	 */
	protected abstract boolean acceptFile(@Nullable File initialFile);

	/**
	 * Liefert den Default-Filter ausgewählt.
	 * @return ausgewählter Filter.
	 */
	@Nullable
	public abstract ExtensionFilter getDefaultFilter();

	/**
	 * Verarbeitet den ausgewählten Filter.
	 * @param selectedFilter Filter.
	 */
	protected abstract boolean acceptFilter(@Nullable ExtensionFilter selectedFilter);

	/**
	 * Liefert den Customizer für die FileChooser-Anpassung.
	 * @return Customizer. Standard-Implementierung liefert {@code null}.
	 */
	protected LocalizedText getCustomizer() {
		return null;
	}

	/**
	 * Liefert, ob die erlaubten Dateifilter vor der Anzeige sortiert werden sollen.
	 * @return Liefert {@code true}, wenn die Dateifilter sortiert werden sollen, sonst {@code false}.
	 */
	protected boolean isSortingEnabled() {
		return true;
	}

	/**
	 * Liefert das File, das jeweils als zuerst genutztes Directory genutzt wird.
	 * @param activeFile
	 *            Das aktive {@link File}. Ist es {@code null}, wird das Verzeichnis des Projekts gewählt.
	 * @param c
	 *            Der {@link AppContext2}.
	 * @param project
	 *            Das Projekt.
	 * @return Das zu benutzende Startverzeichnis.
	 */
	public static File resolveFile(@Nullable File activeFile, @NotNull AppContext2 c, @NotNull Project2 project) {
		if(CollectionUtils.isNull(activeFile)) activeFile = c.getProjectDirectory(project).toFile();

		if (!activeFile.exists()) {
			activeFile = c.getDefaultDirectory(project, false).toFile();
		}
		return activeFile;
	}

	/**
	 * Modaler Dateidialog zur Auswahl.
	 * @return true, wenn Files ausgewählt wurden, ansonsten false.
	 */
	public boolean chooseFiles() {
		final List<ExtensionFilter> extensionFilters = this.getExtensionFilters();
		if (this.isSortingEnabled()) {
			FilterSorter.sort(extensionFilters);
		}
		ChooserResult chooserResult=FileDialogs2.showDialog(
			this.getMode(),
			this.getInitialFile(),
			"",
			extensionFilters,
			this.getDefaultFilter(),
			getCustomizer()
		);
		
		if (chooserResult==null) {
			return false;
		}
		if(chooserResult.isApproved()) {
			this.selectedFiles=chooserResult.getFiles();
			this.acceptFile(FileUtil.normalize(this.getSelectedFiles().get(0)));
			this.acceptFilter(chooserResult.getSelectedFilter());
			return true;
		}
		return false;
	}

}
