package unnamed;

import java.util.function.Consumer;

/** A document made of named dialogs (scripts), as checked by an {@link ExistenceCheck}. */
public interface DialogDocument {

	/** A named dialog of the document. */
	interface Dialog {
		/**
		 * A dialog is known by its name alone.
		 */
		String getName();
	}

	/** Hands each dialog of the document, in order, to the action. */
	void forEachDialog(Consumer<? super Dialog> action);
}
