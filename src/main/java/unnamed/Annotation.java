package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A note placed in the scene: a scene node that stands for a named setting of a document and is
 * picked, selected and shown like the other nodes.
 */
public class Annotation extends Node4 {

	private final Document2 document;
	private final Item2 setting;
	private final List<Item2> group = new ArrayList<>();
	/**
	 * Starts with an empty title and text, so it is never null.
	 */
	private Detail metadata = new Detail("", "");
	private boolean hovered;

	public Annotation() {
		// Without a document the note takes the document of its group.
		this(null, null, null);
	}

	/** The note of the setting of the document (either may be null), made in the application's context. */
	public Annotation(AppContext app, Document2 document, Item2 setting) {
		// The app context is not stored: only the document and the setting are kept.
		super();
		this.document = document;
		this.setting = setting;
	}

	/** The document the note belongs to: the one it was made for, else that of its group. */
	@Override
	public Document2 getDocument() {
		// The note's own document wins; without one, the document the node otherwise has is used.
		return document != null ? document : super.getDocument();
	}

	/** The owner of the note: the document it belongs to. */
	@Override
	public Document2 getOwner() {
		return getDocument();
	}

	/** The setting the note stands for, or null. */
	public Item2 getSetting() {
		return setting;
	}

	/** The place (view item) the note was made at: the setting it stands for. */
	public Item2 getLocator() {
		// The same object as getSetting.
		return setting;
	}

	/** The items the note groups (shown and picked together). */
	public List<Item2> group() {
		// The live list: adding to it changes the group.
		return group;
	}

	/** The node holding the note. */
	public Node4 getContainer() {
		return getParentNode();
	}

	/** The title and text of the note. */
	public Detail getMetadata() {
		return metadata;
	}

	public void setMetadata(String title, String text) {
		// Replaced as a whole, not changed in place.
		metadata = new Detail(title, text);
	}

	/** Whether the mouse is on the note. */
	public boolean isHovered() {
		return hovered;
	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}
}
