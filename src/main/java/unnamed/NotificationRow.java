package unnamed;

import java.util.List;

import javax.swing.AbstractButton;

/**
 * An entry of the notification list that shows itself as a row: a title, a text, a progress bar,
 * a button, keywords it is found by and details the user can open. It keeps the time it was last
 * touched, so the list can drop old rows.
 */
public interface NotificationRow {

	/** The row as a panel for the list shown in the given mode. */
	javax.swing.JPanel render(DisplayMode displayMode);

	/**
	 * -1 stands for no value; see getValue.
	 */
	void setValue(int value);

	/** The value of the row; -1 without one. */
	int getValue();

	String getLabelText();

	void setLabelText(String text);

	NotificationType getRowType();

	float getProgress();

	ProgressPanel getSlider();

	AbstractButton getButton();

	/** The list lays its rows out again. */
	void refreshLayout();

	List<String> getItems();

	void addItem(String item);

	void addItems(String[] items);

	void removeItem(String item);

	void removeItems(String[] items);

	StringListStore getDetail();

	void addDetail(String title, String content);

	void clearDetail();

	/** Takes the row out of its list. */
	void unregister();

	/** Marks the row as changed now. */
	void touch();

	/**
	 * The time of the last touch, which getElapsed counts from.
	 */
	long getTimestamp();

	/** The time since the row was last touched, in milliseconds. */
	long getElapsed();
}
