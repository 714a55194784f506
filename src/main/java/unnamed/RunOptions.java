package unnamed;

import app.math.FlagHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Maintains and manages available application run options.
 */
public final class RunOptions implements ProfileStore {

	/** Ordering for entries. */
	private static final Comparator<Instance> sortOrder;

	/** Map containing entries. */
	private Map<String, Instance> entries;

	/**
	 * Gets entries sorted by date, newest first.
	 * 
	 * @return Sorted list of entries
	 */
	public List<Instance> sortedEntries() {
		final List<Instance> sorted = new ArrayList<>(entries.values());
		sorted.sort(sortOrder);

		return sorted;
	}

	/** Determines if options are locked. */
	private boolean locked = false;

	/** Identifier for results. */
	private UUID uuid = null;

	/** Name for entry. */
	private String name = "";

	/** Path for entry. */
	private String path = "";

	/** Title of project. */
	private String title = "";

	/** Name of instance author or creator. */
	private String author = "";

	/** Description of instance. */
	private String description = "";

	/** Notes about instance. */
	private String notes = "";

	/** Determines if instance is hidden. */
	private boolean hidden = false;

	/** Edition associated with run instance. */
	private Edition kind;

	/** Determines if instance is read only. */
	private boolean readOnly;

	/** Determines if instance is archived. */
	private boolean archived;

	/** Decoded string table. */
	private static final String[] strings;

	/** File filter used when scanning directories. */
	public static final FileExtension fileFilter;

	/**
	 * Generates default entries for application.
	 * 
	 * @return Array of default entries
	 */
	private static RunOptions[] createDefaults() {
		final RunOptions c4 = new RunOptions(strings[47], strings[49], strings[8], "", "", false, Edition.EDFSTANDARD);
		final RunOptions c5 = new RunOptions(strings[35], strings[25], strings[26], "", "", false, Edition.EDFSTANDARD);
		final RunOptions c6 = new RunOptions(strings[12], strings[31], strings[33], "", "", true, Edition.EDFAVANCEE);
		final RunOptions c7 = new RunOptions(strings[20], strings[15], strings[5], "", "", false, Edition.EDFAVANCEE);
		final RunOptions c8 = new RunOptions(strings[32], strings[2], strings[3], "", "", false, Edition.EDFSTANDARD);
		final RunOptions c10 = new RunOptions(strings[21], strings[44], strings[42], "", "", false, Edition.EDFSTANDARD);
		final RunOptions c11 = new RunOptions(strings[4], strings[43], strings[19], "", "", false, Edition.EDFSTANDARD);
		final RunOptions c12 = new RunOptions(strings[23], strings[28], strings[7], "", "", true, Edition.EDFAVANCEE);
		final RunOptions c13 = new RunOptions(strings[38], strings[30], strings[9], "", "", false, Edition.EDFAVANCEE);
		final RunOptions c15 = new RunOptions(strings[6], strings[29], strings[51], "", "", false, Edition.EDFSTANDARD);
		final RunOptions a3 = new RunOptions(strings[21], strings[44], strings[42], "", "", false, Edition.EDFSTANDARD);
		final RunOptions a4 = new RunOptions(strings[4], strings[43], strings[19], "", "", false, Edition.EDFSTANDARD);
		final RunOptions a6 = new RunOptions(strings[23], strings[28], strings[7], "", "", true, Edition.EDFAVANCEE);
		final RunOptions a7 = new RunOptions(strings[38], strings[30], strings[9], "", "", false, Edition.EDFAVANCEE);
		final RunOptions a9 = new RunOptions(strings[6], strings[29], strings[51], "", "", false, Edition.EDFSTANDARD);

		return new RunOptions[] { c4, c5, c6, c7, c8, c10, c11, c12, c13, c15, a3, a4, a6, a7, a9 };
	}

	/**
	 * Instantiates a new {@code RunOptions} object given a name and path.
	 * 
	 * @param name
	 *            Name of the set
	 * @param path
	 *            Directory location
	 */
	public RunOptions(final String name, final String path) {
		this(name, path, path, "", "", "", false, Edition.UNDEFINED);
	}

	/**
	 * Instantiates a new {@code RunOptions} object using the name as path.
	 * 
	 * @param name
	 *            Name
	 * @param notes
	 *            Notes
	 * @param description
	 *            Description
	 * @param author
	 *            Author name
	 * @param download
	 *            Download source
	 * @param hidden
	 *            Determines if configuration is hidden
	 * @param kind
	 *            Edition type
	 */
	private RunOptions(final String name, final String notes, final String description, final String author,
			final String download, final boolean hidden, final Edition kind) {
		this(name, name, notes, description, author, download, hidden, kind);
	}

	/**
	 * Instantiates a new {@code RunOptions} object.
	 * 
	 * @param name
	 *            Name
	 * @param path
	 *            Directory location
	 * @param notes
	 *            Notes
	 * @param description
	 *            Description
	 * @param author
	 *            Author name
	 * @param download
	 *            Download source
	 * @param hidden
	 *            Determines if configuration is hidden
	 * @param kind
	 *            Edition type
	 */
	private RunOptions(final String name, final String path, final String notes, final String description,
			final String author, final String download, final boolean hidden, final Edition kind) {
		this.setPath(path);
		this.setName(name);
		this.setTitle(notes);
		this.setAuthor(description);
		this.setDescription(author);
		this.setNotes(download);
		this.setHidden(hidden);
		this.setKind(kind);

		uuid = UUID.randomUUID();

		entries = new HashMap<>();
	}

	/**
	 * Determines if instance is read only.
	 * 
	 * @param readOnly
	 *            Indicates state
	 */
	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Determines if instance is read only.
	 * 
	 * @return State description
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Determines if instance is archived.
	 * 
	 * @param archived
	 *            Indicates state
	 */
	public void setArchived(final boolean archived) {
		this.archived = archived;
	}

	/**
	 * Determines if instance is archived.
	 * 
	 * @return State description
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * Gets option name.
	 * 
	 * @return Name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets option name.
	 * 
	 * @param name
	 *            Name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Gets option path.
	 * 
	 * @return Directory location
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets option path.
	 * 
	 * @param path
	 *            Directory location
	 */
	public void setPath(final String path) {
		this.path = AppContext2.sanitize(path);
	}

	/**
	 * Gets option title.
	 * 
	 * @return Title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets option title.
	 * 
	 * @param title
	 *            Title
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Gets option author.
	 * 
	 * @return Author name
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * Sets option author.
	 * 
	 * @param author
	 *            Author name
	 */
	public void setAuthor(final String author) {
		this.author = author;
	}

	/**
	 * Gets instance description.
	 * 
	 * @return Description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets instance description.
	 * 
	 * @param description
	 *            Description
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Gets instance notes.
	 * 
	 * @return Notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Sets instance notes.
	 * 
	 * @param notes
	 *            Notes
	 */
	public void setNotes(final String notes) {
		this.notes = notes;
	}

	/**
	 * Determines if instance is hidden.
	 * 
	 * @return State description
	 */
	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Determines if instance is hidden.
	 * 
	 * @param hidden
	 *            Indicates state
	 */
	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Gets edition type.
	 * 
	 * @return Edition type
	 */
	public Edition getKind() {
		return kind;
	}

	/**
	 * Sets edition type.
	 * 
	 * @param kind
	 *            Edition type
	 */
	public void setKind(final Edition kind) {
		this.kind = kind;
	}

	/**
	 * Determines if instance is locked.
	 * 
	 * @return True if instance is locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Sets locked state.
	 * 
	 * @param locked
	 *            State indicator
	 */
	public void setLocked(final boolean locked) {
		this.locked = locked;
	}

	/**
	 * Gets references identifier.
	 * 
	 * @return UUID structure
	 */
	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Sets UUID.
	 * 
	 * @param uuid
	 *            UUID structure
	 */
	public void setUuid(final UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Generates file name.
	 * 
	 * @param project
	 *            Project structure
	 * @return File name
	 */
	public String fileNameFor(final Project2 project) {
		return buildFileName(name, project);
	}

	/**
	 * Generates file name.
	 * 
	 * @param name
	 *            File name
	 * @param project
	 *            Project structure
	 * @return File name
	 */
	public static String buildFileName(final String name, final Project2 project) {
		return new StringBuilder(String.valueOf(AppContext2.sanitize(name))).append("").append(project.getLabel(true))
				.append(strings[37]).toString();
	}

	/**
	 * Checks if file exists.
	 * 
	 * @param path
	 *            File location
	 * @param name
	 *            File name
	 * @param project
	 *            Project structure
	 * @return True if file exists, false otherwise
	 */
	public static boolean fileExists(final Path path, final String name, final Project2 project) {
		return path.resolve(buildFileName(name, project)).toFile().exists();
	}

	/**
	 * Finds an entry based on the given name and configuration.
	 * 
	 * @param name
	 *            Entry name
	 * @param profile
	 *            Selected configuration
	 * @return Located entry
	 */
	public Instance find(final String name, final InstallRecord profile) {
		if (profile != null) {
			return lookup(name, profile.getLabel(true));
		} else {
			return lookup(name, "");
		}
	}

	/**
	 * Gets an entry from the entry table.
	 * 
	 * @param name
	 *            Entry name
	 * @param suffix
	 *            Configuration suffix
	 * 
	 * @return Located entry
	 */
	public Instance lookup(final String name, final String suffix) {
		String key = name.toUpperCase();

		if (!CollectionUtils.isBlank(suffix)) {
			key = new StringBuilder(name).append("").append(suffix).toString();
		}

		final Instance data = entries.get(name);

		return entries.getOrDefault(key, data);
	}

	/**
	 * Locates or builds an entry based on the given context.
	 * 
	 * @param context
	 *            Client information
	 * @param profile
	 *            Selected configuration
	 * @return Located or newly created entry
	 */
	public Instance getOrCreate(final AppContext2 context, final InstallRecord profile) {
		Instance instance = find(context.getName(), profile);

		if (instance == null) {
			final String name = context.getName();

			instance = new Instance(name, profile);
			instance.setDate(context.getDate(profile, true));
			instance.setInstanceDir(context.getInstanceDir(profile));
			instance.setName(name);
			instance.setName(context.getInstanceName(profile));

			put(instance);
		}

		return instance;
	}

	/**
	 * Stores the given entry in the entry table, keyed by its upper-case full name.
	 * 
	 * @param data
	 *            Entry to store
	 * @return Provided entry after being stored
	 */
	public Instance put(final Instance data) {
		entries.put(data.getFullName().toUpperCase(), data);

		return data;
	}

	/**
	 * Loads all configuration files from the context's options directory.
	 * 
	 * @param context
	 *            Client information
	 */
	public void load(final AppContext2 context) {
		loadDirectory(context.getOptionsDir(), false);
	}

	/**
	 * Loads all configuration options from the given directory.
	 * 
	 * @param path
	 *            Configuration options directory
	 * @param recursive
	 *            Determines if search is recursive
	 * 
	 */
	public void loadDirectory(final Path path, final boolean recursive) {
		boolean print = FlagHolder.isEnabled();

		if (CollectionUtils.isMissing(path)) {
			return;
		}

		final Iterator<File> files = FileUtil.listFiles(path.toFile(), fileFilter, recursive).iterator();
		// When the flag is off, the first file is taken before checking for more
		boolean checkFirst = print;
		while (!checkFirst || files.hasNext()) {
			checkFirst = true;
			loadFile(files.next());
		}
	}

	/**
	 * Loads configuration information from the provided file.
	 *
	 * @param file
	 *            Configuration file location
	 */
	public void loadFile(final File file) {
		loadFileFor(file, null);
	}

	/**
	 * Loads all options in the provided file and assigns them the given configuration.
	 * 
	 * @param file
	 *            Options file
	 * @param profile
	 *            Selected configuration
	 * 
	 * @see RunOptions#loadFile(File)
	 */
	public void loadFileFor(final File file, final InstallRecord profile) {
		boolean print = FlagHolder.isEnabled();
		List<Instance> data = null;

		try {
			data = Instance.loadAll(file, null);
		} catch (SAXException | IOException | ParserConfigurationException e) {
			Log.LOGGER.debug(Log.stackTrace(e));
		}

		if (!CollectionUtils.isEmpty(data)) {
			setPath(data.get(0).getDirName());
		}

		if (data == null) {
			return;
		}

		final Iterator<Instance> iterator = data.iterator();
		// When the flag is off, the first entry is taken before checking for more
		boolean checkFirst = print;
		while (!checkFirst || iterator.hasNext()) {
			checkFirst = true;
			final Instance instance = iterator.next();
			instance.setProfile(profile);
			put(instance);
		}
	}

	/**
	 * Exports configuration entries to an XML file.
	 * 
	 * @param profile
	 *            Selected configuration, also used for the output file name
	 * @param all
	 *            Exports all entries if true, otherwise only the named entry
	 * @param name
	 *            Selected configuration entry
	 * @param path
	 *            Output directory
	 */
	public void exportXml(final InstallRecord profile, final boolean all, final String name, final Path path) {
		boolean print = FlagHolder.isEnabled();

		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document doc = builder.newDocument();

			final Element configElement = doc.createElement(strings[16]);
			doc.appendChild(configElement);

			configElement.setAttribute(strings[13], BuildInfo.getVersionLabel());
			configElement.setAttribute(strings[41], BuildInfo.getBuildDate());

			boolean entriesWritten = false;

			if (all) {
				final Iterator<Instance> iterator = sortedEntries().iterator();
				// When the flag is off, the first entry is taken before checking for more
				boolean checkFirst = print;
				while (!checkFirst || iterator.hasNext()) {
					checkFirst = true;
					appendEntry(doc, configElement, iterator.next(), "");
				}

				entriesWritten = print;
			}

			if (!entriesWritten) {
				final Instance c = find(name, profile);
				boolean handled = false;

				if (c != null) {
					appendEntry(doc, configElement, c, "");
					handled = print;
				}

				if (!handled) {
					if (Log.LOGGER != null) {
						Log.LOGGER.error(new StringBuilder(strings[17]).append(profile.getLabel(true))
								.append(strings[34]).toString());
						handled = print;
					}

					if (!handled) {
						System.err.println(new StringBuilder(strings[27]).append(profile.getLabel(true))
								.append(strings[39]).toString());
					}
				}
			}

			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(strings[11], strings[1]);
			transformer.setOutputProperty(strings[18], "");
			final DOMSource source = new DOMSource(doc);

			File targetFile = BuildFlags.resolveFile(path, fileNameFor(profile));
			StreamResult result = new StreamResult(targetFile);

			transformer.transform(source, result);
		} catch (ParserConfigurationException e) {
			Log.LOGGER.debug(Log.stackTrace(e));
		} catch (TransformerException e) {
			Log.LOGGER.debug(Log.stackTrace(e));
		}
	}

	/**
	 * Appends given data as a new element to an available element.
	 *
	 * @param doc
	 *            XML data structure used to append element data
	 * @param element
	 *            Parent element
	 * @param c
	 *            Entry to be used as data source
	 * @param loc
	 *            Location to be used; the application's location is used if empty
	 */
	protected void appendEntry(final Document doc, final Element element, final Instance c, final String loc) {
		boolean print = FlagHolder.isEnabled();
		final Element root = doc.createElement(strings[10]);
		element.appendChild(root);

		root.setAttribute(strings[50], c.getName());
		root.setAttribute(strings[45], c.getDisplayName());

		appendTextElement(doc, root, strings[40], getPath());
		appendTextElement(doc, root, strings[22], c.getDescription());
		appendTextElement(doc, root, strings[0], c.getInstanceDir().toString());
		appendTextElement(doc, root, strings[24], String.valueOf(c.isEnabled()));
		appendTextElement(doc, root, strings[46], c.getRootPath().toString());
		appendTextElement(doc, root, strings[36], c.getFormattedDate());
		appendTextElement(doc, root, strings[48],
				(loc == null || loc.equals("")) ? AppContext2.getInstance().getLocation() : loc);

		if (Counter.current() == 0) {
			FlagHolder.setEnabled(!print);
		}
	}

	/**
	 * Constructs a new element based on the provided data and appends it.
	 * 
	 * @param doc
	 *            Main container for data
	 * @param element
	 *            Element used as parent for the current text field
	 * @param tag
	 *            Reference name for next element
	 * @param text
	 *            Text associated with the current tag
	 */
	private void appendTextElement(final Document doc, final Element element, final String tag, final String text) {
		final Element textElement = doc.createElement(tag);
		textElement.appendChild(doc.createTextNode(text));
		element.appendChild(textElement);
	}

	/*
	 * Decodes the string table and initializes the static fields.
	 */
	static {
		final String[] decoded = new String[52];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = '\u0004';
		int pos = -1;
		int key = 47;
		boolean secondBlob = false;

		java.util.Arrays.fill(decoded, "");
		if (blob.length() > 0)
		while (true) {
			pos++;
			final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;

			do {
				final int mask;
				switch (j % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 101;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);

			decoded[count++] = new String(chars).intern();

			// Each chunk is followed by the length of the next one
			if ((pos += chunkLength) < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}

			if (secondBlob) {
				break;
			}

			blob = "";
			blobLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 26;
			secondBlob = true;
		}

		strings = decoded;

		sortOrder = Comparator.comparing(Instance::getDate).reversed();

		fileFilter = new AppResources(RunOptions.strings[14]);
	}
}
