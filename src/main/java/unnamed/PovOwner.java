package unnamed;

/** Something that holds a point-of-view window and can show or hide it. */
public interface PovOwner {

	/** The window, or null when there is none. */
	PovWindow getPov();

	/** Shows the window. */
	void show2();

	/** Hides the window (and closes it when it is open). */
	void hide2();
}
