package unnamed;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * A notification entry that shows a message with an action button: a title, a text, a list of
 * keywords, and a help text the user can open. The entry tells its controller when it changed.
 */
public interface MessageEntry {

	/**
	 * The index counts into getItems; -1 means no keyword is selected.
	 */
	void setSelectedIndex(int index);

	/** The index of the selected keyword; -1 without one. */
	int getSelectedIndex();

	NotificationType getMessageType();

	void setMessage(String message);

	void setTitle(String title);

	String getTitle();

	/**
	 * Sets both texts in one call instead of setTitle followed by setMessage.
	 */
	void setTexts(String title, String message);

	/** The entry as a panel for the list shown in the given mode. */
	JPanel createPanelFor(DisplayMode mode);

	/** Lays the entry out again after its content changed. */
	void refreshView();

	AbstractButton getIconButton();

	List<String> getItems();

	void addItem(String item);

	void addItems(String[] items);

	void removeItem(String item);

	void removeItems(String[] items);

	/** Tells the controller that the entry changed. */
	void notifyController();

	/** The help for the entry; null without one. */
	Detail getHelp();
}
