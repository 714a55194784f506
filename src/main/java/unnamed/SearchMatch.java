package unnamed;

/** One hit of a search: the item found, the text that matched and the hit it was found under (if any). */
public class SearchMatch {

    /**
     * Null for a hit found at the top level.
     */
    private final SearchMatch parent;
    private final Node4 item;
    /**
     * Never null: null text is stored as empty.
     */
    private String matchText = "";

    public SearchMatch(SearchMatch parent, Node4 item) {
        this.parent = parent;
        this.item = item;
    }

    public SearchMatch getParent() {
        return parent;
    }

    public Node4 getItem() {
        return item;
    }

    public String getMatchText() {
        return matchText;
    }

    public void setMatchText(String text) {
        this.matchText = text == null ? "" : text;
    }

    @Override
    public String toString() {
        // Lists and trees show a hit by its matched text.
        return matchText;
    }
}
