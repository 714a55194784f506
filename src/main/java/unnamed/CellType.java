package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.math.Matrix4Store;

/**
 * A file format the application can read: its name, description and extensions, its kind, what it
 * can do (write, export), which files it takes, and the import of a file into a scene object.
 */
public interface CellType {

	/** The format info of formats that have none. */
	LocalizedText Resources = LocalizedText.EMPTY;

	/** The format of files no known format takes. */
	CellType UNKNOWN = new NoneFormat();

	/** The formats files are checked against, in order. */
	List<CellType> KNOWN = new CopyOnWriteArrayList<>(List.of(UNKNOWN));

	/** The format exports are written in when none is chosen: the one for files of no known format. */
	CellType STANDARD = UNKNOWN;

	String getDescription();

	LocalizedText getFormatInfo();

	AppResources[] getExtensions();

	String getLabel();

	boolean canExport();

	/** Whether the format can hold items of the extension. */
	boolean supportsItem(FileExtension extension);

	/** The group a document of the format is read into. */
	Archive createDescriptor(DocumentSession options);

	Category getKind();

	boolean canWrite();

	/** Whether the format reads files of the extension. */
	boolean acceptsItem(FileExtension extension);

	/** Reads the file into the target, noting what it found in the metadata. */
	boolean importFile(File file, SceneObject targetItem, StringListStore metadata, Matrix4Store matrixStore);

	/**
	 * Formats can be removed unless they override this.
	 */
	default boolean isRemovable() {
		return true;
	}

	/** The known formats, the formats of {@link DataFormat} among them (they add themselves once loaded). */
	static List<CellType> known() {
		// Calling values() forces DataFormat to initialise, so its constants add themselves to
		// KNOWN before the list is read. Without it the list may hold UNKNOWN alone.
		DataFormat.values();
		return KNOWN;
	}

	/** The known formats that read the file, by its extension; a new list, empty if none does. */
	static List<CellType> detect(Path file) {
		// Each call returns a fresh list, so callers may change it freely.
		List<CellType> result = new ArrayList<>();
		AppResources extension = new AppResources(file);
		// The order of KNOWN is kept, so earlier formats come first in the result.
		for (CellType type : known())
			if (type.acceptsItem(extension))
				result.add(type);
		return result;
	}
}
