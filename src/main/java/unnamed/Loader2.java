package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3f;

/**
 * Reads a Wavefront OBJ mesh file: its vertices and normals (moved by the transform, when given) and
 * its faces, by group. Merged, the groups are given as one mesh; otherwise each group is a mesh.
 * With optimize, faces with fewer than three distinct vertices are left out.
 */
public class Loader2 {

	private Matrix4Store transform;
	private boolean optimize;
	/**
	 * Merging is on by default, so getMeshes gives a single mesh unless it is turned off.
	 */
	private boolean merge = true;
	private final List<PointD3> points = new ArrayList<>();
	private final List<Vec3f> normals = new ArrayList<>();
	private final List<Mesh> groups = new ArrayList<>();

	public void setTransform(Matrix4Store transform) {
		this.transform = transform;
	}

	public void setOptimize(boolean optimize) {
		this.optimize = optimize;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	public void load(File file) throws IOException {
		// Each load starts afresh, since face indices refer only to the vertices and normals of
		// this file.
		points.clear();
		normals.clear();
		groups.clear();
		Mesh current = null;
		String material = null;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			for (String line; (line = in.readLine()) != null;) {
				// A blank line splits to one empty token and falls through to the default case.
				String[] t = line.trim().split("\\s+");
				switch (t[0]) {
				case "v":
					// A "v" line with fewer than three numbers throws here, and the catch below
					// turns that into an IOException naming the file.
					PointD3 p = new PointD3(Double.parseDouble(t[1]), Double.parseDouble(t[2]), Double.parseDouble(t[3]));
					if (transform != null)
						transform.transform(p);
					points.add(p);
					break;
				case "vn":
					Vec3f n = new Vec3f(Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]));
					if (transform != null)
						transform.transform(n);
					normals.add(n);
					break;
				case "o":
				case "g":
					// The name is the rest of the line, so names with spaces stay whole; a bare
					// "o" or "g" takes the file name.
					current = new Mesh(t.length > 1 ? line.trim().substring(t[0].length()).trim() : file.getName());
					groups.add(current);
					break;
				case "usemtl":
					material = t.length > 1 ? t[1] : null;
					break;
				case "f":
					// Faces that come before any group go into a mesh named after the file.
					if (current == null) {
						current = new Mesh(file.getName());
						groups.add(current);
					}
					FaceIndices face = readFace(t);
					face.material = material;
					// With optimize, a face such as 1 2 2 has only two distinct vertices and is
					// dropped.
					if (!optimize || new HashSet<>(face.vertexIndices).size() >= 3)
						current.addItem(face);
					break;
				default:
					break;
				}
			}
		} catch (RuntimeException e) {
			// Bad numbers and indices past the end of a line become IOExceptions that carry the
			// file name.
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	/** A face line: vertex[/texture[/normal]] entries, 1-based or negative (from the end). */
	private FaceIndices readFace(String[] t) {
		FaceIndices face = new FaceIndices();
		for (int i = 1; i < t.length; i++) {
			String[] parts = t[i].split("/");
			// Negative vertex indices count back from the vertices read so far, not from the end
			// of the file.
			face.addVertexIndex(index(parts[0], points.size()));
			if (parts.length > 1 && !parts[1].isEmpty())
				face.addTextureIndex(index(parts[1], Integer.MAX_VALUE));
			if (parts.length > 2 && !parts[2].isEmpty())
				face.addNormalIndex(index(parts[2], normals.size()));
		}
		return face;
	}

	private static int index(String s, int count) {
		int i = Integer.parseInt(s);
		// With 10 vertices read, 1 gives 0 and -1 gives 9. The result is not range-checked here.
		return i < 0 ? count + i : i - 1;
	}

	/** The meshes read: one holding every face when merged, else one a group; null before a load. */
	public List<Mesh> getMeshes() {
		// Also null after loading a file with no faces and no groups, not only before a load.
		if (groups.isEmpty())
			return null;
		if (!merge)
			return groups;
		// The merged mesh takes the first group's name and adds the same face objects the groups
		// hold.
		Mesh all = new Mesh(groups.get(0).name);
		for (Mesh m : groups)
			for (FaceIndices f : m.items)
				all.addItem(f);
		List<Mesh> one = new ArrayList<>();
		one.add(all);
		return one;
	}

	/** The whole file as one bundle: its vertices, normals and meshes (as {@link #getMeshes} gives them). */
	public Bundle getBundle() {
		Bundle b = new Bundle(null);
		b.vertices = getPoints();
		b.normals = getNormals();
		List<Mesh> meshes = getMeshes();
		if (meshes != null)
			b.meshes.addAll(meshes);
		return b;
	}

	public PointD3[] getPoints() {
		return points.toArray(new PointD3[0]);
	}

	/** The normals read, null when the file has none. */
	public Vec3f[] getNormals() {
		return normals.isEmpty() ? null : normals.toArray(new Vec3f[0]);
	}
}
