package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jogamp.java3d.BranchGroup;

/**
 * The renderer of a view and its settings: whether it is active and enabled, whether it is loading,
 * the scene group it draws, and the tiles (fading shapes) placed in it.
 */
public class Config4 {

	/** Largest image side a renderer makes, in pixels. */
	public static final int MAX_SIZE = 8192;
	public static volatile boolean defaultActive = true, defaultEnabled = true, overlayEnabled = true;

	/** The scene group the renderer draws. */
	public BranchGroup sceneGroup = new BranchGroup();
	private final List<FadingShape> tiles = new ArrayList<>();
	private boolean active = defaultActive, enabled = defaultEnabled, loading, framePrepared, disposed;
	private long frames;

	public boolean isActive() {
		return active && !disposed;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public List<FadingShape> getTiles() {
		return Collections.unmodifiableList(tiles);
	}

	public void addTile(FadingShape tile) {
		if (tile != null && !tiles.contains(tile))
			tiles.add(tile);
	}

	/** Gets the next frame ready: it will be drawn by the next update. */
	public void prepareFrame() {
		framePrepared = true;
	}

	/** Draws the prepared frame. */
	public void update() {
		if (framePrepared && isActive()) {
			frames++;
			framePrepared = false;
		}
	}

	public long getFrameCount() {
		return frames;
	}

	public void refresh() {
		prepareFrame();
		update();
	}

	/** Puts the view back to its start: no tiles, nothing loading. */
	public void resetView() {
		tiles.clear();
		loading = false;
		refresh();
	}

	public void release() {
		tiles.clear();
	}

	public void dispose() {
		release();
		disposed = true;
		sceneGroup = new BranchGroup();
	}
}
