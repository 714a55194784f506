package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.jdesktop.swingx.VerticalLayout;

public class RadioPanel extends BasePanel2
{

    private static final long serialVersionUID = 1L;
    protected boolean restricted;
    @Nullable
    private ButtonGroup buttonGroup;
    private JRadioButton defaultButton;
    @Deprecated
    private List<JRadioButton> buttons;
    @Deprecated
    private List<String> keys;
    @Deprecated
    private List<Integer> codes;
    @Deprecated
    private List<String> extras;
    public String selection;
    /** Applies the command of the listed button that was clicked. */
    private final java.awt.event.ActionListener actionListener = event -> this.setCommand(event.getActionCommand());
    private static final String[] strings;
    
    public boolean isRestricted()
    {
        return restricted;
    }

    RadioPanel(final DockView parent, final int numColumns) {
        super(parent, numColumns);
        this.restricted = false;
        this.buttonGroup = null;
        this.buttons = new ArrayList<JRadioButton>();
        this.keys = new ArrayList<String>();
        this.codes = new ArrayList<Integer>();
        this.extras = new ArrayList<String>();
        this.selection = RadioPanel.strings[38];
        this.init();
        this.restricted = this.getController().isRestrictedMode();
        this.setLayout(new VerticalLayout(0));
    }
    
    @Override
    public final boolean init() {
        final Counter[] guards = BasePanel2.getGuards();
        try {
            if (this.restricted) {
                this.buttonGroup = new ButtonGroup();
            }
        }
        catch (Exception ex) {
            throw ex;
        }
        this.getController().perform(ActionType.SET_ITEM_CREATE_MODE_CLASS, null);
        try {
            if (this.isRestricted()) {
                Log.LOGGER.info(RadioPanel.strings[48]);
                this.buildButtons();
                if (guards != null) {
                    return true;
                }
            }
            this.loadButtons();
            return true;
        }
        catch (Exception ex2) {
            Log.LOGGER.error(RadioPanel.strings[5]);
            Log.LOGGER.error(ex2.getLocalizedMessage());
            return true;
        }
    }
    
    @Deprecated
    private void loadButtons() {
        final List<?> list = (List<?>)StringListStore.getInstance().getList(RadioPanel.strings[33]);
        final Counter[] guards = BasePanel2.getGuards();
        final Iterator<?> iterator = list.iterator();
        boolean checkNext = guards != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            final String[] split = ((String)iterator.next()).split("");
            if (split == null) {
                continue;
            }
            if (split.length < 4 && guards != null) {
                continue;
            }
            final String key = split[0].trim();
            final String text = split[1].trim();
            final String icon = split[2].trim();
            final LocalizedText tooltip = new LocalizedText(null, split[3].trim());
            int code = -1;
            if (split.length >= 5) {
                try {
                    code = Integer.parseInt(split[4].trim());
                }
                catch (Exception ex) {
                    if (guards != null) {
                        continue;
                    }
                }
            }
            String extra = "";
            if (split.length >= 6) {
                extra = split[5].trim();
            }
            final JRadioButton button = ButtonFactory.createRadioButton(LocalizedText.EMPTY, ButtonFactory.toList(new String[] { icon, String.valueOf(icon) + RadioPanel.strings[55], String.valueOf(icon) + RadioPanel.strings[3] }), this.getButtonStyle(), text, null, tooltip, this.getButtonSize());
            button.addActionListener(this.actionListener);
            button.setSelected(text.equals(RadioPanel.strings[38]));
            this.buttons.add(button);
            this.keys.add(key);
            this.codes.add(Integer.valueOf(code));
            this.extras.add(extra);
            if (code == 3425) {
                if (!Feature2.RFTAG.isEnabled()) {
                    continue;
                }
                this.add(button);
                if (guards != null) {
                    continue;
                }
            }
            this.add(button);
        }
    }
    
    @Override
    public void removeAll() {
        this.buttonGroup = new ButtonGroup();
        super.removeAll();
    }
    
    private void buildButtons() {
        this.buildDefaultButton();
        this.selectDefault();
        this.buildRestrictedOption1();
        this.buildRestrictedOption2();
        this.buildRestrictedOption3();
        this.buildOption4();
        this.buildOption5();
        this.buildOption6();
        this.buildOption7();
        this.buildOption8();
        this.buildOption9();
        this.buildOption10();
        this.buildOption11();
        this.buildOption12();
        this.buildOption13();
        this.buildOption14();
        this.buildOption15();
        this.buildOption16();
        this.buildOption17();
        this.buildOption18();
    }
    
    public void buildDefaultButton() {
        this.defaultButton = this.addRadioButton(RadioPanel.strings[7], RadioPanel.strings[38], 0);
    }
    
    public void buildRestrictedOption1() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[9], RadioPanel.strings[29], 3202);
        }
    }
    
    public void buildRestrictedOption2() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[4], RadioPanel.strings[13], 3204);
        }
    }
    
    public void buildRestrictedOption3() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[8], RadioPanel.strings[30], 3203);
        }
    }
    
    public void buildOption4() {
        this.addRadioButton(RadioPanel.strings[12], RadioPanel.strings[45], 3201);
    }
    
    public void buildOption5() {
        this.addRadioButton(RadioPanel.strings[11], RadioPanel.strings[53], 3105, RadioPanel.strings[44]);
    }
    
    public void buildOption6() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[61], RadioPanel.strings[32], 3105);
        }
    }
    
    public void buildOption7() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[18], RadioPanel.strings[31], 3105, RadioPanel.strings[34]);
        }
    }
    
    public void buildOption8() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[54], RadioPanel.strings[21], 3105, RadioPanel.strings[0]);
        }
    }
    
    public void buildOption9() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[40], RadioPanel.strings[19], 3306);
        }
    }
    
    public void buildOption10() {
        if (!this.restricted && Feature2.VolumeObjectCreation.isEnabled()) {
            this.addRadioButton(RadioPanel.strings[36], RadioPanel.strings[23], 3430, RadioPanel.strings[16]);
        }
    }
    
    public void buildOption11() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[41], RadioPanel.strings[49], 3430, RadioPanel.strings[46]);
        }
    }
    
    public void buildOption12() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[17], RadioPanel.strings[39], 3430, RadioPanel.strings[37]);
        }
    }
    
    public void buildOption13() {
        if (!this.restricted && Feature2.VolumeObjectCreation.isEnabled()) {
            this.addRadioButton(RadioPanel.strings[52], RadioPanel.strings[56], 3408);
        }
    }
    
    public void buildOption14() {
        if (!this.restricted) {
            this.addRadioButton(RadioPanel.strings[1], RadioPanel.strings[15], 3424, RadioPanel.strings[59]);
        }
    }
    
    public void buildOption15() {
        if (!this.restricted && Feature2.RFTAG.isEnabled()) {
            this.addRadioButton(RadioPanel.strings[28], RadioPanel.strings[20], 3425, RadioPanel.strings[60]);
        }
    }
    
    public void buildOption16() {
        this.addRadioButton(RadioPanel.strings[43], RadioPanel.strings[57], 1005);
    }
    
    public void buildOption17() {
        if (!this.restricted && this.getController().isAdvanced()) {
            this.addRadioButton(RadioPanel.strings[27], RadioPanel.strings[24], 3408, RadioPanel.strings[26]);
        }
    }
    
    public void buildOption18() {
        if (this.getController().isAdvanced()) {
            this.addRadioButton(RadioPanel.strings[58], RadioPanel.strings[10], 1002);
        }
    }
    
    public void selectDefault() {
        this.defaultButton.setSelected(true);
    }
    
    @NotNull
    public JRadioButton addRadioButton(@NotNull final String s, @NotNull final String str, final int code) {
        return this.addRadioButton(s, str, code, null);
    }
    
    @NotNull
    public JRadioButton addRadioButton(@NotNull final String text, @NotNull final String str2, final int code, @Nullable final String s) {
        final JRadioButton radioButton = ButtonFactory.createRadioButton(LocalizedText.EMPTY, ButtonFactory.toList(text, String.valueOf(text) + RadioPanel.strings[35], String.valueOf(text) + RadioPanel.strings[14]), this.getButtonStyle(), str2, null, new LocalizedText(String.valueOf(RadioPanel.strings[2]) + str2), this.getButtonSize());
        radioButton.addActionListener(actionEvent -> {
            final Node4 node = this.getController().getSelectedNode();
            this.applyCommand((node != null) ? node.getCreateMode() : -1, code, s);
        }
        );
        this.buttonGroup.add(radioButton);
        this.add(radioButton);
        return radioButton;
    }
    
    @Override
    public boolean updateVisibility() {
        final Counter[] guards = BasePanel2.getGuards();
        if (this.restricted) {
            super.updateVisibility();
            return true;
        }
        final Iterator<JRadioButton> iterator = this.buttons.iterator();
        boolean checkNext = guards != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            final JRadioButton button = iterator.next();
            final String actionCommand = button.getActionCommand();
            boolean visible = true;
            if (actionCommand.startsWith(RadioPanel.strings[47])) {
                visible = Feature2.CloudSegmentation.isEnabled();
            }
            if (actionCommand.startsWith(RadioPanel.strings[42])) {
                visible = Feature2.VolumeObjectCreation.isEnabled();
            }
            if (actionCommand.startsWith(RadioPanel.strings[6])) {
                visible = Feature2.VolumeObjectCreation.isEnabled();
            }
            if (actionCommand.startsWith(RadioPanel.strings[50])) {
                visible = Feature2.VolumeObjectCreation.isEnabled();
            }
            if (actionCommand.startsWith(RadioPanel.strings[51])) {
                visible = this.getController().isAdvanced();
            }
            if (actionCommand.startsWith(RadioPanel.strings[25])) {
                visible = this.getController().isAdvanced();
            }
            button.setVisible(visible);
            button.setEnabled(visible);
        }
        return true;
    }
    
    @Deprecated
    public void setCommand(String s) {
        final Counter[] guards = BasePanel2.getGuards();
        final Node4 node = this.getController().getSelectedNode();
        final int n = (node != null) ? node.getCreateMode() : -1;
        int i = 0;
        boolean checkNext = guards != null;
        while (!checkNext || i < this.buttons.size()) {
            checkNext = true;
            final JRadioButton obj = this.buttons.get(i);
            if (s.equals(obj.getActionCommand()) && !this.applySelection(n, i, obj)) {
                s = RadioPanel.strings[38];
            }
            ++i;
        }
        this.updateEnabledStates(s);
        if (s != null && !s.equals(RadioPanel.strings[38])) {
            this.selection = s;
        }
    }
    
    @Deprecated
    public boolean applySelection(final int n, final int i, final JRadioButton radioButton) {
        radioButton.setSelected(true);
        return this.applyCommand(n, this.codes.get(i).intValue(), this.extras.get(i));
    }
    
    public boolean applyCommand(final int n, final int n2, final String s) {
        if (n2 > 0 && n2 == n) {
            return false;
        }
        return this.getController().setCreateMode(n2, s);
    }
    
    public void updateEnabledStates(final String anObject) {
        final Counter[] guards = BasePanel2.getGuards();
        if (this.restricted) {
            if (RadioPanel.strings[38].equals(anObject)) {
                this.selectDefault();
            }
            return;
        }
        final ConstraintDrawer instance = ConstraintDrawer.getInstance();
        final boolean contextActive = AppContext4.current() != null;
        boolean translating = false;
        boolean rotating = false;
        if (instance != null) {
            switch (getSwitchTable()[instance.mode.ordinal()]) {
                case 1: {
                    translating = contextActive;
                    break;
                }
                case 2: {
                    rotating = contextActive;
                    if (guards == null) {
                        translating = contextActive;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (anObject == null) {
            return;
        }
        final boolean enableAll = !this.getController().isBusy() && !rotating && !translating && anObject.equals(RadioPanel.strings[38]);
        final Iterator<JRadioButton> iterator = this.buttons.iterator();
        boolean checkNext = guards != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            final JRadioButton button = iterator.next();
            button.setSelected(button.getActionCommand().equals(anObject));
            if (button.getActionCommand().equals(RadioPanel.strings[38])) {
                button.setEnabled(true);
                if (guards != null) {
                    continue;
                }
            }
            button.setEnabled(enableAll || button.getActionCommand().equals(anObject));
        }
    }
    
    @Deprecated
    public void resetSelection() {
        final Counter[] guards = BasePanel2.getGuards();
        final Iterator<JRadioButton> iterator = this.buttons.iterator();
        boolean checkNext = guards != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            final JRadioButton button = iterator.next();
            if (button.getActionCommand().equals(RadioPanel.strings[22])) {
                button.setSelected(true);
                if (guards != null) {
                    continue;
                }
            }
            button.setSelected(false);
            button.setEnabled(true);
        }
    }
    
    static /* synthetic */ int[] getSwitchTable() {
        final int[] switchTable = RadioPanel.switchTable;
        if (switchTable != null) {
            return switchTable;
        }
        final int[] array = new int[TransformMode.values().length];
        try {
            array[TransformMode.DEFAULT.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            array[TransformMode.ROTATE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            array[TransformMode.TRANSLATE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        return RadioPanel.switchTable = array;
    }
    
    // Decodes the string table: length-prefixed chunks, each XORed with a per-block key
    static {
        String[] decoded = new String[62];
        int decodedIdx = 0;
        String encoded = "";
        int encodedLength = "".length();
        char blockSize = '\u000b';
        int i = -1;
        int key = 17;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            i++;
            final char[] charArray = encoded.substring(i, i + blockSize).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                charArray[j] = (char) (charArray[j] ^ (key ^ mask));
                j++;
            } while (j < charArray.length);
            decoded[decodedIdx++] = new String(charArray).intern();
            i += blockSize;
            if (i < encodedLength) {
                blockSize = encoded.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            blockSize = '&';
            i = -1;
            key = 68;
            lastBlock = true;
        }
        strings = decoded;
    }

    private static volatile int[] switchTable;
}
