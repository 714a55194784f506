/*
 * Imports a file as a new child document and returns that document's archive. importFile reads
 * flags and user data from the session, then creates the document with one shared timestamp. It
 * calls collectEntries, which loads the file through Loader2. Each resulting Bundle becomes a
 * Node4 that is either handed to the settings' inserter or added to the archive. An ExportJob then
 * runs over the archive. The overwrite field is reset on every import and is passed to
 * collectEntries as readProperties, so it decides both how bundles are split and whether an option
 * is cleared on each bundle.
 */
package unnamed;

import static unnamed.Log.LOGGER;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3f;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileImporter2 {
	/**
	 * App context handed to Document2.create and to every Bundle.create call.
	 */
	private AppContext3 store;
	private String title = "";
	private String description = "";

	/**
	 * Never returns null, because the constructor only replaces the default store with a non-null
	 * argument.
	 */
	public StringListStore getOptions() {
		return options;
	}

	private boolean autoSave = true;
	private boolean overwrite = false;
	private boolean strict = false;
	private StringListStore options = new StringListStore();
	/**
	 * Index 0 prefixes the per-bundle error log, index 1 prefixes the load-failure log, and index
	 * 2 is the option key cleared on bundles when overwrite is off.
	 */
	private static final String[] STRINGS;

	// Unpacks the class strings from length-prefixed chunks
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 28;
		int pos = -1;
		// Slots the loop never reaches stay empty strings instead of null, so later indexing into
		// STRINGS cannot yield null.
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 8;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 119;
					break;
				}
				chars[j] = (char) (chars[j] ^ (97 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			// The character after each chunk gives the next chunk's length, and the pos++ at the
			// top of the loop steps past that character.
			chunkLength = packed.charAt(pos);
		}
		STRINGS = decoded;
	}

	/**
	 * A null options argument keeps the default empty StringListStore.
	 */
	public FileImporter2(AppContext3 appContext, StringListStore options) {
		this.store = appContext;
		if (options != null) {
			this.options = options;
		}
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The session's file and stage must be non-null, since both are dereferenced. The archive is
	 * returned and the export job runs even when loading fails and no bundles are produced.
	 */
	public Archive importFile(DocumentSession source) {
		File f = source.getFile();
		Document2 parentDocument = source.getStage();
		Matrix4Store matrix = source.getReader();

		var loaded = source.isLoaded();
		var editable = source.isEditable();
		var skipintro = source.isLocked();

		// The document and every node are named after the file without its extension; for example,
		// "chair.obj" gives "chair".
		String name = FilenameUtils.removeExtension(f.getName());
		boolean entity = source.isTracked();
		boolean imported = source.isPaused();
		boolean optimize = source.isActive();

		// Only a Boolean user-data value can enable overwrite; null or any other type leaves it
		// false, which also clears any earlier setOverwrite call.
		boolean overwrite = false;
		Object data = source.getUserData();
		if (data instanceof Boolean) {
			overwrite = (boolean) data;
		}
		setOverwrite(overwrite);

		Settings settings = parentDocument.getSettings();

		// One Date is shared so the document and all its nodes carry identical created and
		// modified times.
		Date date = new Date();
		Document2 document = Document2.create(store, name, parentDocument, entity, imported, date);
		Archive archive = document.getArchive();

		// The overwrite flag doubles as readProperties: when true, each non-empty mesh gets its
		// own bundle; when false, the loader's single bundle is used.
		List<Bundle> bundles = collectEntries(f, matrix, this.overwrite, optimize);

		if (bundles != null) {

			for (Bundle b : bundles) {
				if (b == null) {
					continue;
				}

				try {
					if (!this.overwrite) {
						b.getOptions().set(STRINGS[2], (Object) "");
					}

					Node4 node = b.create(true, store, settings, false, strict);
					node.setName(name, false);
					node.setCreated(date);
					node.setModified(date, false);
					// A node goes to the inserter only when tracking is on, settings exist and an
					// inserter is set; otherwise it is added to the archive.
					if (entity && settings != null) {
						if (settings.getInserter() != null) {

							settings.getInserter().insert(node, document, new Option2(false, false, false), imported,
									-1, null);
							// an inserted node is not added to the archive here
							continue;
						}
					}

					archive.addNode(node);
				} catch (Exception e) {
					LOGGER.error(STRINGS[0] + name);
					continue;
				}
			}
		}

		ExportJob job = new ExportJob(archive, f, DataFormat.OBJ, entity, imported, true, skipintro,
				false, parentDocument, matrix, loaded, editable, null, true
				, null, null, null);
		job.generate();
		return archive;
	}

	/**
	 * Uses the AppContext3 singleton rather than an instance context, so it can be called without
	 * an importer.
	 */
	public static Archive createEmptyModel(String name) {
		Date date = new Date();
		Archive archive = new Archive(AppContext3.getInstance());
		archive.setName(name, false);
		archive.setCreated(date);
		archive.setModified(date, false);
		return archive;
	}

	/**
	 * Returns null when loading throws. When readProperties is true and the loader has no meshes,
	 * it returns an empty list.
	 */
	public static List<Bundle> collectEntries(File file, Matrix4Store matrix3, boolean readProperties,
			boolean optimize) {
		Loader2 loader = new Loader2();
		loader.setTransform(matrix3);
		loader.setOptimize(optimize);
		try {
			loader.load(file);

		} catch (Exception e) {
			LOGGER.error(STRINGS[1] + file);
			return null;
		}
		// Merging is turned off only after load has run.
		loader.setMerge(false);
		List<Bundle> bundles = new ArrayList<>();
		if (readProperties) {
			if (loader.getMeshes() == null) {
				return bundles;
			}
			PointD3[] points = loader.getPoints();
			Vec3f[] vnormals = loader.getNormals();
			for (Mesh mesh : loader.getMeshes()) {
				if (CollectionUtils.isEmpty(mesh.items)) {
					continue;
				}
				Bundle b = new Bundle(null);
				Mesh m = new Mesh(mesh.name);
				b.meshes.add(m);
				// These map a global index in the loader's arrays to a local index in this bundle,
				// so each bundle holds only the points and normals it uses.
				ConfigStore vertexConfig = new ConfigStore();
				ConfigStore normalConfig = new ConfigStore();
				List<PointD3> bPoints = new ArrayList<>();
				List<Vec3f> bNormals = new ArrayList<>();
				for (FaceIndices fi : mesh.items) {
					FaceIndices face = new FaceIndices();
					m.addItem(face);
					for (int index : fi.vertexIndices) {
						// For example, face vertex indices 7, 3, 7 give bPoints [p7, p3] and local
						// indices 0, 1, 0, because the repeated 7 is found in the map.
						int idx = vertexConfig.getInt(index, -1);
						if (idx == -1) {
							bPoints.add(points[index]);
							idx = bPoints.size() - 1;
							vertexConfig.set(index, idx);
						}
						face.addVertexIndex(idx);
					}
					if (vnormals != null) {
						for (int index : fi.normalIndices) {
							int idx = normalConfig.getInt(index, -1);
							if (idx == -1) {
								bNormals.add(vnormals[index]);
								idx = bNormals.size() - 1;
								normalConfig.set(index, idx);
							}
							face.addTextureIndex(idx);
						}
					}
				}
				b.vertices = bPoints.toArray(new PointD3[0]);
				// Normals stay null when the loader had none or no face referenced any.
				b.normals = bNormals.isEmpty() ? null : bNormals.toArray(new Vec3f[0]);
				// Built only after the compacted vertices and normals are assigned.
				b.build();
				bundles.add(b);
			}
			return bundles;
		}
		bundles.add(loader.getBundle());
		return bundles;
	}
}
