package unnamed;

/** A line of plain text in a popup menu, e.g. its title: it shows the text and runs nothing. */
public class TextEntry extends MenuAction {

    public TextEntry(LocalizedText text) {
        super(text, null);
        // Disabled, so the line is shown but cannot be chosen.
        setEnabled(false);
    }
}
