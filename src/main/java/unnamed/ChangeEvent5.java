package unnamed;

/** The value of a list editor: which list of a site is shown. */
public class ChangeEvent5 {

	private final ListKind kind;
	private final SiteNode site;

	/**
	 * Neither value is checked.
	 */
	public ChangeEvent5(ListKind kind, SiteNode site) {
		this.kind = kind;
		this.site = site;
	}

	public ListKind getKind() {
		return kind;
	}

	public SiteNode getSite() {
		return site;
	}
}
