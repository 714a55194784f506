package unnamed;

import javax.swing.WindowConstants;

/**
 * The window a record panel opens to show its data: the item and detail sections are shown as asked,
 * the list as soon as any kind of message or the summary is asked for.
 */
class OpenDialog extends ReservationFrame {

    private static final long serialVersionUID = 1L;

    final RecordPanel owner;
    private final boolean showItems;
    private final boolean showDetails;
    private final boolean showList;

    OpenDialog(RecordPanel owner, String title, MainWindow window, SceneNode2 node, boolean showItems, boolean showDetails,
               boolean showMessages, boolean showWarnings, boolean showErrors, boolean showSummary) {
        super(title, window, node);
        this.owner = owner;
        this.showItems = showItems;
        this.showDetails = showDetails;
        // The four flags are only kept as one: any of them shows the whole list.
        this.showList = showMessages || showWarnings || showErrors || showSummary;
        // Closing disposes of the window rather than hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    @Override
    protected void buildSections() {
        // The superclass builds the panels first; the visibility set afterwards overrides what
        // building gave them.
        super.buildSections();
        guestPanel.setVisible(showItems);
        bookingPanel.setVisible(showDetails);
        listPanel.setVisible(showList);
    }
}
