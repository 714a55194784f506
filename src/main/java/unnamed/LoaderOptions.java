package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** What a scene loader reads and how: the target document and archive, the source and the reading options. */
public class LoaderOptions {

	/** The document the loaded objects go to. */
	public Document2 document;
	/** The archive to load into; null for a new one. */
	public Archive archive;
	/** The file to read. */
	public File sourceFile;
	/** Where referenced files are looked for; null for next to the source. */
	public Path referencesPath;
	/** The entries of the zipped source by folder, once read; null until then. */
	public Map<String, List<ZipEntryPath>> zipIndex;
	/** Export options the entries are read with. */
	public ExportOptions exportOptions;
	/** The colour given to objects that have none. */
	public Color color;
	/** At most this many entries are read; 0 or less for all. */
	public int entryLimit;
	/** Whether the art of the entries is released once read. */
	public boolean releaseArt;
	/** Whether sequences are numbered locally even when the source numbers them. */
	public boolean forceLocalSeq;

	public LoaderOptions() {
	}

	/** A copy of the options (the objects they point to are shared). */
	public LoaderOptions(LoaderOptions other) {
		// A shallow copy: the document, archive, zip index and export options are the same objects
		// in both copies, so a change to any of them shows in both.
		this.document = other.document;
		this.archive = other.archive;
		this.sourceFile = other.sourceFile;
		this.referencesPath = other.referencesPath;
		this.zipIndex = other.zipIndex;
		this.exportOptions = other.exportOptions;
		this.color = other.color;
		this.entryLimit = other.entryLimit;
		this.releaseArt = other.releaseArt;
		this.forceLocalSeq = other.forceLocalSeq;
	}
}
