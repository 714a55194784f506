/*
 * Builds the list of widgets shown for a survey's properties. createItems lays out labelled
 * fields, each bound to a key through the given BindingFactory. It then appends the optional
 * HTML-generation group, a save button unless access is read-only, and the base provider's items.
 * buildProperties adapts a Settings object into such a factory, reading and writing its named
 * properties. Labels come from a static table filled once in the static initializer, and one
 * static busy flag is shared by every HTML group built.
 */
package unnamed;

import unnamed.BindingFactory.Property;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Fournit les Property du Survey
 */
public class SurveyPropertyProvider extends ItemProviderBase {

    private static final String[] STRINGS;
    /**
     * Being static, this flag is shared by every HTML group across all provider instances; it
     * starts false.
     */
    private static AtomicBoolean htmlBusy;

    /**
     * Construit la liste des propriétés du relevé
     */
    @Override
    public List<ComponentSource> createItems(BindingFactory creator) {

        // Single-line fields share the default spec; only the comment field below uses the
        // text-area layout.
        MigLayoutProvider layoutBuilder = UiStyles.createDefaultSpec();
        // Read before building so that, at the end, the counter can be set to this value plus one.
        int counter = LayoutBase.getCounter();
        MigLayoutProvider layoutBuilder2 = UiStyles.textAreaLayout();
        List<ComponentSource> items = new ArrayList<>();

        // The tripod height row is shown only when AppContext3 yields true; false is the fallback
        // passed in.
        boolean showTripodHeight = AppContext3.getOrDefault(ready -> ready.showTripodHeight(), false);

        // Rows appear in insertion order, and each label is picked from STRINGS by index, so these
        // indexes and the table order must stay in step.
        items.add(new LabelledWidget(new LocalizedText(STRINGS[9]), ColumnKey.ID, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[16]), ColumnKey.ID_PARENT, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[23]), ColumnKey.OWNER_PROJECT, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[20]), Property.NAME, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[26]), ColumnKey.PATH_FULL, creator, layoutBuilder));

        items.add(new LabelledWidget(new LocalizedText(STRINGS[1]), ColumnKey.DATA_DIR, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[2]), ColumnKey.CUSTOMER, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[12]), Property.CREATOR, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[18]), ColumnKey.CREATOR_EMAIL, creator, layoutBuilder));

        items.add(new LabelledWidget(new LocalizedText(STRINGS[4]), ColumnKey.DATE_SURVEY, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[29]), ColumnKey.NAME_SITE, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[3]), ColumnKey.OWNER_SITE, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[22]), ColumnKey.AREA_SITE, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[15]), ColumnKey.PALIER, creator, layoutBuilder));

        items.add(new LabelledWidget(new LocalizedText(STRINGS[21]), Property.COMMENT, creator, layoutBuilder2));

        items.add(new LabelledWidget(new LocalizedText(STRINGS[6]), ColumnKey.SURVEYOR, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[8]), ColumnKey.CUSTOMER_EMAIL, creator, layoutBuilder));

        items.add(new LabelledWidget(new LocalizedText(STRINGS[30]), ColumnKey.NUM_STATIONS, creator, layoutBuilder));
        if (showTripodHeight) {
            items.add(new LabelledWidget(new LocalizedText(STRINGS[19]), ColumnKey.TRIPOD_HEIGHT, creator, layoutBuilder));
        }
        items.add(new LabelledWidget(new LocalizedText(STRINGS[17]), ColumnKey.NUM_UHD, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[14]), Property.MOD_BY, creator, layoutBuilder));
        items.add(new LabelledWidget(new LocalizedText(STRINGS[25]), Property.DATE_MOD, creator, layoutBuilder));

        // Adds nothing unless the MSCREATOR feature is on; the save button follows, then the base
        // provider's items close the list.
        addGenerateHtmlItems(creator, items);

        addSaveItem(creator, items);

        items.addAll(super.createItems(creator));

        // When Counter reports a non-zero state, the counter is set to its start value plus one,
        // overwriting any change made while building items.
        if (Counter.getState() != 0)
            LayoutBase.setCounter(++counter);
        return items;
    }

    /**
     * Affiche le panel de génération de html
     */
    public void addGenerateHtmlItems(BindingFactory creator, List<ComponentSource> items) {
        // Returns with items untouched when the feature is disabled.
        if (!Feature2.MSCREATOR.isEnabled())
            return;

        MigLayoutProvider layoutBuilder = UiStyles.createDefaultSpec();
        // The base provider's items go into the outer list ahead of the group, not inside it.
        items.addAll(super.createItems(creator));
        List<ComponentSource> items2 = new ArrayList<>();

        items2.add(new LabelledWidget(new LocalizedText(STRINGS[28]), ColumnKey.INFO, creator, layoutBuilder));
        items2.add(new LabelledWidget(new LocalizedText(STRINGS[5]), ColumnKey.HTML_OWNER_SITE, creator, layoutBuilder));
        items2.add(new LabelledWidget(new LocalizedText(STRINGS[0]), ColumnKey.HTML_NAME_SITE, creator, layoutBuilder));
        items2.add(new LabelledWidget(new LocalizedText(STRINGS[27]), ColumnKey.PRODUCER_LOGO, creator, layoutBuilder));
        items2.add(new LabelledWidget(new LocalizedText(STRINGS[10]), ColumnKey.CUSTOMER_LOGO, creator, layoutBuilder));
        items2.add(new LabelledWidget(new LocalizedText(STRINGS[11]), ColumnKey.SCENIC_IMAGE, creator, layoutBuilder));

        // The button runs a GenerateHtmlAction built from this provider and the same binding
        // factory.
        ButtonFactory buttonCreator = new ButtonFactory(new LocalizedText(STRINGS[13]), LocalizedText.EMPTY, (String) null, (String) null, 32, AccessMode.ENABLED, true, JButton.class,
                (Cursor) null, (String) null, (Action) new GenerateHtmlAction(this, "", creator));
        // The button widget is given no label and no layout of its own.
        items2.add(new ButtonWidget(null, ColumnKey.GENERATE_HTML, creator, buttonCreator, (LayoutBase) null));

        // withState ties the group to the static htmlBusy flag, so groups from any instance see
        // the same state.
        GroupItem2 groupItem = new GroupItem2(new LocalizedText(STRINGS[7]), items2).withState(htmlBusy);

        // The group is added only when it reports itself non-empty.
        if (!groupItem.isEmpty())
            items.add(groupItem);

    }

    /**
     * Affiche un bouton de sauvegarde
     */
    private void addSaveItem(BindingFactory creator, List<ComponentSource> items) {

        // Pas de bouton de sauvegarde en lecture seule
        if (((Settings) creator).getAccessMode() == AccessMode.READ_ONLY)
            return;

        // Reached only when the access mode is not READ_ONLY; creator must be a Settings, or the
        // cast above throws ClassCastException.
        ButtonFactory buttonCreator = new ButtonFactory(new LocalizedText(STRINGS[24]), LocalizedText.EMPTY, (String) null, (String) null, 32, AccessMode.ENABLED, true, JButton.class,
                (Cursor) null, (String) null, (Action) new SaveAction(this, "", creator));

        // The save button goes straight into the outer list, after the HTML group when there is
        // one.
        items.add(new ButtonWidget(null, ColumnKey.SAVE, creator, buttonCreator, (LayoutBase) null));
    }

    @Override
    public ComponentSource createTitleItem(BindingFactory creator) {
        // No title row is provided; callers receive null.
        return null;
    }

    @Override
    public List<ComponentSource> getChildItems(BindingFactory creator) {
        // A new empty list on each call, so a caller may add to it without affecting later calls.
        return new ArrayList<>();
    }

    @Override
    public List<ComponentSource> getFooterItems(BindingFactory creator) {
        // Likewise a fresh empty list: this provider has no footer rows.
        return new ArrayList<>();
    }

    /**
     * Les propriétés d'un relevé donné par ses réglages : les valeurs sont lues et écrites dans les
     * propriétés nommées des réglages.
     */
    public List<ComponentSource> buildProperties(final Settings survey) {
        // A null survey yields an empty list rather than failing.
        if (survey == null)
            return new ArrayList<>();
        return createItems(new BindingFactory() {
            @Override
            public Object getValue(Key key) {
                // Reads go straight to the survey's value for the key.
                return survey.getValue(key);
            }

            @Override
            public boolean setValue(Key key, Object value, boolean adjusting) {
                // A null key is refused with false, and nothing is written.
                if (key == null)
                    return false;
                // Writes under the key's name and always reports success; the adjusting flag is
                // not consulted.
                survey.setProperty(key.name(), value);
                return true;
            }
        });
    }

    static {
        // Déchiffre la table des chaînes, en deux parties aux clés différentes
        int[] mask = { 125, 52, 104, 119, 33, 10, 61 };
        // One slot per label; createItems and its helpers use every index from 0 to 30.
        String[] strings = new String[31];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 25;
        int offset = -1;
        int key = 110;
        boolean secondPart = false;
        // Every slot starts as a string, so a lookup never yields null.
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                // Each character is XORed with the current key combined with the mask entry for
                // its position, the mask repeating every seven characters.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            // After each chunk, the next character gives the length of the following chunk; once
            // the data runs out, the second part is loaded with its own key, and the loop ends
            // after that part.
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 25;
            offset = -1;
            key = 27;
            secondPart = true;
        }
        // The table is published only after it has been fully built.
        STRINGS = strings;
        htmlBusy = new AtomicBoolean(false);
    }
}
