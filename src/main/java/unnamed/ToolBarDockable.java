/*
 * Builds a dockable panel whose icon path and title texts come from the string table. Its toolbar
 * gets two extra buttons after the inherited ones. ButtonFactory creates each button from tool
 * ids, a localized name and a NoOpMenuAction. The constructor hands its arguments to the
 * superclass and then runs initialize. initialize keeps a fixed order: state and views, then the
 * toolbar, then content from the ConfigStore, then panel layout, then an action source.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.util.Path;

import java.nio.file.Paths;
import java.util.List;

import javax.swing.JToolBar;

public class ToolBarDockable extends BaseDockPanel {
    /**
     * Entries are read only by index, for the icon path, the title texts, the button names and the
     * tool ids.
     */
    private static final java.lang.String[] strings;
    static {
        // Decodes the string table from two blocks of length-prefixed segments
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = ' ';
        int pos = -1;
        int key = 101;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
            } else if (!lastBlock) {
                data = "";
                dataLength = data.length();
                segmentLength = (char) 17;
                pos = -1;
                key = 64;
                lastBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public ToolBarDockable(@NotNull DockView parent, @NotNull Path root, @NotNull ConfigStore specs) {
        super(parent, root, specs);
        initialize(specs);
    }

    protected final void initialize(ConfigStore specs) {
        initState();
        initViews();
        this.toolBar = createToolBar();
        this.content = attachController(specs);
        // toolBar and content are both assigned before layoutPanels runs.
        layoutPanels();
        final DefaultDockActionSource source = createActionSource();
        // The same action source object is used both as the offers and as an added source.
        setActionOffers(source);
        addActionSource(source);
    }

    @Override
    protected java.nio.file.Path getIconPath() {
        return Paths.get(strings[1]);
    }

    @Override
    public java.lang.String getTitleText() {
        return LocalizedText.format(strings[8]);
    }

    @Override
    public java.lang.String getTitleName() {
        return LocalizedText.format(strings[0]);
    }

    @Override
    protected final JToolBar createToolBar() {
        JToolBar tb = super.createToolBar();

        // The separator sets the inherited buttons apart from the two added below, and the main
        // button comes before the secondary one.
        tb.add(new JToolBar.Separator());

        addMainAction(tb);
        addSecondaryAction(tb);

        return tb;
    }

    public void addMainAction(JToolBar tb) {
        NoOpMenuAction menu = new NoOpMenuAction(this, null);
        LocalizedText name = new LocalizedText(strings[3]);
        // The main button gets two tool ids, an empty label and a NoOpMenuAction with a null
        // second argument.
        List<java.lang.String> toolIds = ButtonFactory.listOf(
                strings[9], strings[2]
        );
        tb.add(ButtonFactory.create(LocalizedText.EMPTY, toolIds, strings[7], null, menu, name, 32));
    }

    public void addSecondaryAction(JToolBar tb) {
        List<java.lang.String> toolIds = ButtonFactory.listOf(new java.lang.String[] {strings[10]});
        LocalizedText name = new LocalizedText(strings[5]);
        NoOpMenuAction tool = new NoOpMenuAction(this, null);
        // Unlike the main button, this one is added with a constraint taken from the table as the
        // second argument of add.
        tb.add(ButtonFactory.create(LocalizedText.EMPTY, toolIds, strings[6], null, tool, name, 32), strings[4]);
    }

    protected MemberFilter createDefaultProvider() {
        return CurveContext.createDefault();
    }

    public void onClose() {

    }
}
