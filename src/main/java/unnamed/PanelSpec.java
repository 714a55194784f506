package unnamed;

/** What a tab of a tabbed panel shows: its title, and its key (shown as the tab's tip). */
public interface PanelSpec {

    String getTitle();

    String getKey();
}
