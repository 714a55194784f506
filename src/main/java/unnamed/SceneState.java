package unnamed;

/**
 * State that the scene's shapes and views share. So far: the shared index table, which shapes
 * read while they fade in (absent until someone sets it).
 */
public class SceneState {

	private static int[] sharedIndices;

	public static int[] getSharedIndices() {
		return sharedIndices;
	}

	public static void setSharedIndices(int[] values) {
		sharedIndices = values;
	}
}
