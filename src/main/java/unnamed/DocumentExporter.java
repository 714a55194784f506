package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Writes a text document of a project into the project's target folder. */
class DocumentExporter {
	private final Settings settings;
	private final String document;

	DocumentExporter(Settings settings, String document) {
		this.settings = settings;
		this.document = document;
	}

	/** Writes the document (this exporter's when null) to the file of that name; the file, or null when it failed. */
	Path export(String document, String name) {
		// Path.resolve puts the name under the target folder; an absolute name replaces the folder
		// altogether.
		Path file = Paths.get(settings.getTargetFolder()).resolve(name);
		try {
			// Creates the missing folders up to the file's parent, so a fresh target folder
			// doesn't make the write fail.
			Files.createDirectories(file.getParent());
			// With no options given, an existing file is overwritten and a missing one is created.
			Files.writeString(file, document != null ? document : this.document, StandardCharsets.UTF_8);
			return file;
		} catch (IOException e) {
			Log.LOGGER.error("Can't export " + name + ": " + e.getMessage());
			return null;
		}
	}
}
