package unnamed;

/** How the point layers are drawn: as Java 3D scene graph, or from the octree in memory or on file. */
public enum RenderMode {
	JAVA3D,
	OCTREE,
	OCTREEFILE
}
