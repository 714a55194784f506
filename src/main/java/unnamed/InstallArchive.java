package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

/**
 * A copy of the installation packed into one archive (a jar with a manifest): the files added,
 * stored relative to a base folder, and attributes such as the version. The launcher writes one
 * to the transfer folder so that another machine can take the installation over.
 */
public class InstallArchive {

	public static final String VERSION = "Install-Version";
	public static final String DATE = "Install-Date";

	private final File file;
	private final Manifest manifest = new Manifest();
	private final List<Path> entries = new ArrayList<>();
	private Path baseDir;

	private InstallArchive(File file) {
		this.file = file;
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
	}

	/** An archive to be made from the source (a file or a folder). */
	public static InstallArchive open(File source) {
		InstallArchive archive = new InstallArchive(source);
		// Entries are named relative to the source's parent, so they keep the source's own folder
		// name. Adding /a/b/c.txt from source /a/b stores "b/c.txt".
		archive.baseDir = source.toPath().toAbsolutePath().getParent();
		return archive;
	}

	/** The archive written at the path before, or null when there is none. */
	public static InstallArchive read(Path path) throws IOException {
		if(!Files.isRegularFile(path))
			return null;
		// A read archive holds only the manifest's main attributes and no entries. writeTo then
		// returns false until entries are added.
		InstallArchive archive = new InstallArchive(path.toFile());
		try (JarFile jar = new JarFile(path.toFile())) {
			Manifest m = jar.getManifest();
			if(m != null)
				archive.manifest.getMainAttributes().putAll(m.getMainAttributes());
		}
		return archive;
	}

	public void setBaseDir(Path baseDir) {
		this.baseDir = baseDir.toAbsolutePath();
	}

	/** Sets an attribute of the manifest; one whose name speaks of a version is also the archive's version. */
	public void setAttribute(String name, String value) {
		// putValue throws IllegalArgumentException for a name the manifest cannot hold. The value
		// is then dropped and the version is left as it was.
		try {
			manifest.getMainAttributes().putValue(name, value);
		} catch(IllegalArgumentException e) {
			Log.LOGGER.warn("Not an attribute name: '" + name + "'");
			return;
		}
		// "App-Version" set to 2.1 also sets Install-Version to 2.1. The name is lower-cased with
		// the default locale before the test.
		if(!VERSION.equals(name) && name.toLowerCase().contains("version"))
			manifest.getMainAttributes().putValue(VERSION, value);
	}

	public String getVersion() {
		return manifest.getMainAttributes().getValue(VERSION);
	}

	public String getDate() {
		String date = manifest.getMainAttributes().getValue(DATE);
		// Without a stored date, the archive file's modification time is shown. For a missing file
		// lastModified gives 0, so the shown date is the epoch in local time.
		return date != null ? date : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()));
	}

	/** Adds the file, or every file under the folder. */
	public void addEntries(Path path) throws IOException {
		if(Files.isDirectory(path))
			try (Stream<Path> files = Files.walk(path)) {
				// Only regular files are added, so empty folders do not appear in the archive.
				// Adding the same file twice lists it twice.
				files.filter(Files::isRegularFile).forEach(entries::add);
			}
		else if(Files.isRegularFile(path))
			entries.add(path);
		else
			throw new IOException("Nothing to add at " + path);
	}

	/** Writes the archive to the path (through a temporary file); false when there is nothing to write. */
	public boolean writeTo(Path target) throws IOException {
		if(entries.isEmpty())
			return false;
		// Every write stamps the current time, replacing any date read with the archive.
		manifest.getMainAttributes().putValue(DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		Path parent = target.toAbsolutePath().getParent();
		Files.createDirectories(parent);
		// The temporary file sits in the target's folder so the move stays on one file system. The
		// target is replaced only after the jar is fully written.
		Path temp = Files.createTempFile(parent, "install", ".tmp");
		try {
			try (OutputStream out = Files.newOutputStream(temp); JarOutputStream jar = new JarOutputStream(out, manifest)) {
				for(Path entry : entries) {
					Path abs = entry.toAbsolutePath();
					// A file outside the base folder is stored under its bare name, so two such
					// files with one name give equal entry names. JarOutputStream rejects a
					// duplicate name with a ZipException.
					String name = (baseDir != null && abs.startsWith(baseDir) ? baseDir.relativize(abs) : abs.getFileName()).toString();
					// Jar entry names use '/', whatever the platform's separator.
					jar.putNextEntry(new JarEntry(name.replace(File.separatorChar, '/')));
					Files.copy(abs, jar);
					jar.closeEntry();
				}
			}
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} finally {
			// After a successful move the temporary file is gone and this does nothing. After a
			// failure it removes the partial file.
			Files.deleteIfExists(temp);
		}
	}
}
