/*
 * Builds a flat elliptical fan mesh in the z = 0 plane. It samples 24 perimeter points, adds the
 * origin as the last vertex, and joins each perimeter edge to that center in one triangle. All
 * triangles share a single +z normal.
 */
package unnamed;

import app.math.PointF2;
import app.math.PointD3;
import app.math.Vec3f;

import java.util.ArrayList;
import java.util.List;

public class ShapeBuilder
{
	/**
	 * Points are spaced evenly in parameter angle, counterclockwise from (a, 0). A count of zero
	 * gives an empty list.
	 */
	public static List<PointF2> ellipsePoints(double semiMajorAxis, double semiMinorAxis, int cNumPoints)
	{
		List<PointF2> results = new ArrayList<>();
		double x, y;
		for (int i = 0; i < cNumPoints; i++)
		{
			double angleRad = 2.0 * Math.PI * (double) i / (double) cNumPoints;
			x = semiMajorAxis * Math.cos(angleRad);
			y = semiMinorAxis * Math.sin(angleRad);
			results.add(new PointF2((float) x, (float) y));
		}
		return results;
	}
	public static Bundle buildMesh (double semiMajorAxis, double semiMinorAxis)
	{
		Bundle bundle = new Bundle(null);
		List<PointF2> perimeterPoints = ellipsePoints(semiMajorAxis, semiMinorAxis, 24);
		int n = perimeterPoints.size();
		bundle.vertices = new PointD3[n + 1];
		int v = 0;
		for (PointF2 point : perimeterPoints)
		{
			bundle.vertices[v++] = new PointD3(point.x, point.y, 0.0);
		}
		bundle.vertices[v++] = new PointD3(0.0, 0.0, 0.0);
		bundle.normals = new Vec3f[1];
		bundle.normals[0] = new Vec3f((float)0.0, (float)0.0, (float)1.0);
		bundle.meshes = new ArrayList<>();
		Mesh mesh = new Mesh("");
		bundle.meshes.add(mesh);
		// The center vertex is the last slot, after all `n` perimeter vertices.
		int center = bundle.vertices.length - 1;
		for (int i = 0; i < n; i++)
		{
			FaceIndices face = new FaceIndices();
			mesh.addItem(face);
			face.addVertexIndex(i);
			// The modulo closes the last triangle back to vertex 0.
			face.addVertexIndex((i + 1) % n);
			face.addVertexIndex(center);
			// Every face uses texture index 0 for all three corners.
			face.addTextureIndex(0);
			face.addTextureIndex(0);
			face.addTextureIndex(0);
		}
		bundle.finish();
		return bundle;
	}
}
