/*
 * Keeps one instance's identity, texts, enabled flag, date and folders, and saves or reads them as
 * XML. Folder getters fall back on one another: a missing instance folder becomes a relative path
 * named after the instance, and a missing root path becomes the instance folder. save writes one
 * instance element under an instances root to the file from getFile, and loadAll reads back every
 * instance element of a file. The id is a random UUID that loadAll replaces with the saved one
 * when present.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One installed instance of a profile: where it lives, when it was made, and whether its data is
 * kept in a single file. Instances are saved as XML files, one instance element each.
 */
public class Instance {

	public static final String FILE_SUFFIX = ".instance.xml";
	private static final String ROOT = "instances", ELEMENT = "instance";
	/**
	 * Seconds precision only, so milliseconds of the date are lost on a save and reload.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A new instance gets a fresh id; only loadAll overwrites it, and only when the file has a
	 * non-empty id.
	 */
	private String id = UUID.randomUUID().toString();
	private String name;
	private String version = "";
	private String description = "";
	private boolean enabled;
	private Date date = new Date();
	private Path instanceDir;
	private Path rootPath;
	private InstallRecord profile;

	public Instance(String name, InstallRecord profile) {
		this.name = name == null ? "" : name;
		this.profile = profile;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name != null)
			this.name = name;
	}

	/** The name, followed by the profile's label when the instance belongs to one. */
	public String getFullName() {
		String label = profile == null ? null : profile.getLabel(true);
		// The label is appended with no separator, e.g. name "A" and label "-x" give "A-x".
		return label == null || label.isEmpty() ? name : name + label;
	}

	public String getDisplayName() {
		// E.g. full name "A" and description "test" give "A (test)"; an empty description gives
		// just "A".
		return description == null || description.isEmpty() ? getFullName() : getFullName() + " (" + description + ")";
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null ? "" : version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		if (date != null)
			this.date = date;
	}

	public String getFormattedDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** The directory of the instance (the root path when it has none of its own). */
	public Path getDirectory() {
		// Unlike getInstanceDir, this does not fall back on the name, so it is null when neither
		// folder is set.
		return instanceDir != null ? instanceDir : rootPath;
	}

	public Path getInstanceDir() {
		// Without a folder, the name as a relative path, resolved against the working directory.
		return instanceDir != null ? instanceDir : Paths.get(name);
	}

	public void setInstanceDir(Path instanceDir) {
		this.instanceDir = instanceDir;
	}

	/** The folder name of the instance directory. */
	public String getDirName() {
		Path dir = getInstanceDir();
		Path last = dir.getFileName();
		// A path without a file name part, such as a filesystem root, is returned whole.
		return last != null ? last.toString() : dir.toString();
	}

	public Path getRootPath() {
		return rootPath != null ? rootPath : getInstanceDir();
	}

	public void setRootPath(Path rootPath) {
		this.rootPath = rootPath;
	}

	public InstallRecord getProfile() {
		return profile;
	}

	public void setProfile(InstallRecord profile) {
		this.profile = profile;
	}

	/** The file this instance is saved in: in its instance directory, named after it. */
	public File getFile() {
		// The sanitized name plus FILE_SUFFIX inside getInstanceDir, so renaming the instance
		// changes which file save writes.
		return getInstanceDir().resolve(AppContext2.sanitize(name) + FILE_SUFFIX).toFile();
	}

	/** Writes this instance to its file; returns whether that worked. */
	public boolean save() {
		File file = getFile();
		try {
			// The file may be relative, so the parent is taken from the absolute path to avoid a
			// null parent.
			Files.createDirectories(file.toPath().toAbsolutePath().getParent());
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT);
			doc.appendChild(root);
			root.appendChild(toElement(doc));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// Replaces the whole file, so only this instance is kept in it even if loadAll found
			// several there.
			t.transform(new DOMSource(doc), new StreamResult(file));
			return true;
		} catch (IOException | ParserConfigurationException | TransformerException e) {
			Log.LOGGER.error(Log.stackTrace(e));
			// Every failure is logged and reported as false; nothing is thrown to the caller.
			return false;
		}
	}

	private Element toElement(Document doc) {
		Element e = doc.createElement(ELEMENT);
		e.setAttribute("id", id);
		e.setAttribute("name", name);
		e.setAttribute("version", version);
		e.setAttribute("description", description);
		e.setAttribute("enabled", String.valueOf(enabled));
		e.setAttribute("date", getFormattedDate());
		// The folder is always written, even when derived from the name, so a reloaded instance
		// has it set explicitly.
		e.setAttribute("dir", getInstanceDir().toString());
		if (rootPath != null)
			e.setAttribute("root", rootPath.toString());
		return e;
	}

	/** Reads every instance saved in the file, each given the profile. */
	public static List<Instance> loadAll(File file, InstallRecord profile)
			throws SAXException, IOException, ParserConfigurationException {
		List<Instance> list = new ArrayList<>();
		// Finds instance elements at any depth, not only direct children of the root.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName(ELEMENT);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			// Missing attributes read as empty strings, so a missing name gives "" and a missing
			// enabled flag gives false.
			Instance instance = new Instance(e.getAttribute("name"), profile);
			if (!e.getAttribute("id").isEmpty())
				instance.id = e.getAttribute("id");
			instance.setVersion(e.getAttribute("version"));
			instance.setDescription(e.getAttribute("description"));
			instance.setEnabled(Boolean.parseBoolean(e.getAttribute("enabled")));
			try {
				// An unparsable or missing date is logged and the instance keeps its construction
				// time, i.e. the load time.
				instance.setDate(new SimpleDateFormat(DATE_FORMAT).parse(e.getAttribute("date")));
			} catch (java.text.ParseException ex) {
				Log.LOGGER.debug(ex.toString());
			}
			// Empty folder attributes are skipped, leaving the fallbacks of the getters in force.
			if (!e.getAttribute("dir").isEmpty())
				instance.setInstanceDir(Paths.get(e.getAttribute("dir")));
			if (!e.getAttribute("root").isEmpty())
				instance.setRootPath(Paths.get(e.getAttribute("root")));
			list.add(instance);
		}
		return list;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
