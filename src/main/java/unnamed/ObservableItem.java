package unnamed;

import javax.swing.Icon;

/**
 * An item that accepts {@link StateListener}s for changes of its state.
 */
public interface ObservableItem extends Exportable {

  default AppContext3 getPanelState() {
    return AppContext3.current();
  }

  <L extends StateListener> void addListener(L listener);

  public String getName();

  public String getListName();

  public String getKey();

  /** The title of the item's tab: its list name. */
  default String getTitle() {
    return getListName();
  }

  /** Lets the table follow the item: it listens to the item's state from now on. */
  default void bindTable(PlainTreeTable table) {
    addListener(table);
  }

  /**
   * Gets the icon associated with this object; null by default.
   */
  default Icon getIcon() {
    return null;
  }

  @Override
  default boolean isRemovable() {
    return false;
  }

  @Override
  default boolean isSameItem(Exportable other) {
    return false;
  }

  @Override
  default boolean isChildOf(Exportable other) {
    return false;
  }
}
