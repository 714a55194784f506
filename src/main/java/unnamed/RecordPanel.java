package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class RecordPanel extends ReservationFrame implements KeyHandler, MouseListener {
    HashMap<String, SceneNode2> itemsByName = new HashMap<>();
    private HashMap<String, DataItem> editorsByName = new HashMap<>();
    ValueEditorPanel primaryHost = null;
    ValueEditorPanel backupHost = null;
    private ArrayList<Attachment> rowItems;
    JComboBox nameCombo;
    JComboBox listCombo = null;
    private JTextField pathField;
    private JComboBox spareCombo;
    private JComboBox auxCombo;
    JTextField nameField;
    private String[] itemNames;
    JComboBox leftColumnCombo;
    JComboBox rightColumnCombo;
    HashMap<String, Record2> leftEntries = new HashMap<>();
    HashMap<String, Record2> rightEntries = new HashMap<>();
    JComboBox optionCombo;
    JComboBox modeCombo;
    CheckBoxGroup sourceRenderer;
    CheckBoxGroup targetRenderer;
    CheckBoxGroup headerRenderer;
    CheckBoxGroup cellRenderer;
    CheckBoxGroup sortRenderer;
    CheckBoxGroup footerRenderer;
    JButton deleteButton = null;
    JComboBox singleChoiceCombo = null;
    ValueEditorPanel startHost = null;
    ValueEditorPanel endHost = null;
    private ReservationFrame nestedPanel = null;
    JTextField secondaryField = null;
    JCheckBox optionCheck;
    JButton addButton;
    JButton clearButton;
    JLabel statusLabel;
    JLabel hintLabel;
    JCheckBox extendedCheck;
    JRadioButton secondRadio = null;
    JPanel topPanel;
    private JCheckBox toggleCheck;
    JPanel extendedPanel;
    ReservationFrame extendedDialog;
    JCheckBox autoCheck;
    private static final String[] labelTexts;

    public static void main ( String[] args ) {
        EventQueue.invokeLater(new RecordPanelLauncher());
    }

    @Override
    public HashMap<String, SceneNode2> getGuestsByName () {
        return this.itemsByName;
    }

    public HashMap<String, DataItem> getEditorMap () {
        return this.editorsByName;
    }

    @Override
    public ArrayList<Booking> getEvents () {
        return session.getEventRecords();
    }

    /** Shows the six motion parameters of a record's track: three offsets and three turns. */
    public void showTrack ( float dx, float dy, float dz, float rx, float ry, float rz ) {
        javax.swing.JOptionPane.showMessageDialog(this, String.format("%.3f  %.3f  %.3f%n%.3f  %.3f  %.3f", dx, dy, dz, rx, ry, rz),
                getTitle(), javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }

    public RecordPanel ( String title, MainWindow windowSession, SceneNode2 node) {
        super(title, windowSession, node);
        guestPanel.setBorder(new TitledBorder( new EtchedBorder( 1, Color.DARK_GRAY, (Color) null), labelTexts[6], 2, 2, null, (Color) null));
        bookingPanel.setBorder(new TitledBorder( new EtchedBorder( 1, Color.DARK_GRAY, (Color) null), labelTexts[22], 2, 2, null, (Color) null));
        buildUi();
    }

    private void showAllDialog () {
        openDialog(true, true, true, true, true, true);
    }

    final void openDialog ( boolean showItems, boolean showDetails, boolean showMessages, boolean showWarnings, boolean showErrors, boolean showSummary ) {
        ReservationFrame dialog = new OpenDialog(this, labelTexts[53], context, this.guest, showItems, showDetails, showMessages, showWarnings, showErrors, showSummary);
        dialog.bookingPanel.setBorder(new TitledBorder( new EtchedBorder( 1, Color.DARK_GRAY, (Color) null), labelTexts[62], 2, 2, null, (Color) null));
        dialog.groupPanel.remove(dialog.listPanel);
        dialog.buildUi();
        dialog.setVisible( true);
    }

    @Override
    protected void buildBookingPanel () {
        topPanel = new JPanel();
        topPanel.setLayout(new MigLayout("", labelTexts[51], labelTexts[8]));
        bookingPanel.add(topPanel, labelTexts[61]);
        toggleCheck = new JCheckBox(labelTexts[2]);
        bookingPanel.add(toggleCheck, labelTexts[37]);
        extendedPanel = new ExtendedPanel(this);
        toggleCheck.addActionListener( new CheckBoxToggleListener(this));
        extendedPanel.setLayout(new MigLayout("", labelTexts[51], labelTexts[8]));
        populateNames();
        buildExtendedControls(true);
        addRunButton();
    }

    private void addRunButton () {
        JButton runButton = new JButton(labelTexts[59]);
        runButton.addActionListener( new RunActionListener(this));
        bookingPanel.add(runButton, labelTexts[5]);
    }

    private void populateNames () {
        int[] keys = ReservationFrame.getKeys();
        this.rowItems = null;
        if (session != null) {
            this.rowItems = session.getAttachments();
        }

        itemNames = null;
        if (booking.getNodes().size() > 0) {
            itemNames = new String[booking.getNodes().size() - 1];
        }

        int index = 0;
        Iterator iterator = booking.getNodes().iterator();
        boolean checkNext = keys != null;

        // Every node except the one shown by this panel is listed by name
        while (!checkNext || iterator.hasNext()) {
            SceneNode2 node = (SceneNode2) iterator.next();
            if (node != this.guest) {
                node.getAttachment();
                itemNames[index] = node.getName();
                itemsByName.put(node.getName(), node);
                ++index;
            }
            checkNext = true;
        }

        fillList:
        {
            if (itemNames != null && itemNames.length > 0) {
                listCombo = new JComboBox(itemNames);
                if (keys != null) {
                    break fillList;
                }
            }

            listCombo = new JComboBox();
        }

        JLabel nameLabel = new JLabel(labelTexts[30]);
        topPanel.add(nameLabel, labelTexts[10]);
        nameField = new JTextField();
        nameField.setText("");
        nameField.setColumns(10);
        topPanel.add(nameField, labelTexts[48]);
        JLabel selectionLabel = new JLabel(labelTexts[7]);
        topPanel.add(selectionLabel, labelTexts[68]);

        fillNames:
        {
            if (itemNames != null && itemNames.length > 0) {
                nameCombo = new JComboBox(itemNames);
                if (keys != null) {
                    break fillNames;
                }
            }

            nameCombo = new JComboBox();
        }

        nameCombo.addActionListener( new NameSelectionListener(this));
        topPanel.add(nameCombo, labelTexts[31]);
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new MigLayout("", labelTexts[63], labelTexts[46]));
        JLabel autoLabel = new JLabel(labelTexts[23]);
        topPanel.add(autoLabel, labelTexts[49]);
        autoCheck = new JCheckBox(labelTexts[25], true);
        topPanel.add(autoCheck, labelTexts[20]);
        autoCheck.addActionListener( new OptionCheckListener(this, optionsPanel));
        JButton addEntryButton = new JButton(labelTexts[4]);
        addEntryButton.addActionListener( new AddActionListener(this));
        optionsPanel.add(addEntryButton, labelTexts[18]);
        JButton clearEntryButton = new JButton(labelTexts[14]);
        clearEntryButton.addActionListener( new ClearActionListener(this));
        optionsPanel.add(clearEntryButton, labelTexts[15]);
    }

    private void buildExtendedControls ( boolean enabled ) {
        int[] keys = ReservationFrame.getKeys();
        extendedCheck = new JCheckBox(labelTexts[67]);

        if (Feature2.MY4D_EXTENDED.isEnabled()) {
            JLabel infoLabel = new JLabel(labelTexts[28]);
            infoLabel.setEnabled(enabled);
            extendedPanel.add(infoLabel, labelTexts[16]);
            JButton showAllButton = new JButton(labelTexts[52]);
            showAllButton.addActionListener( ev -> {
                showAllDialog();
            });
            showAllButton.setEnabled(enabled);
            extendedPanel.add(showAllButton, labelTexts[18]);
            JRadioButton firstRadio = new JRadioButton(labelTexts[41]);
            firstRadio.setMnemonic(66);
            firstRadio.setActionCommand(labelTexts[50]);
            firstRadio.setSelected(true);
            firstRadio.addActionListener( new RadioDisableListener(this));
            firstRadio.setEnabled(enabled);
            extendedPanel.add(firstRadio, labelTexts[60]);
            secondRadio = new JRadioButton(labelTexts[29]);
            secondRadio.setMnemonic(67);
            secondRadio.setActionCommand(labelTexts[70]);
            secondRadio.addActionListener( new RadioEnableListener(this));
            secondRadio.setEnabled(enabled);
            extendedPanel.add(secondRadio, labelTexts[12]);
            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(firstRadio);
            radioGroup.add(secondRadio);
            String[] singleChoices = new String[]{labelTexts[57]};

            fillSingleChoice:
            {
                if (singleChoices != null && singleChoices.length > 0) {
                    singleChoiceCombo = new JComboBox(singleChoices);
                    if (keys != null) {
                        break fillSingleChoice;
                    }
                }

                singleChoiceCombo = new JComboBox();
            }

            singleChoiceCombo.setEnabled(false);
            singleChoiceCombo.addActionListener( new NoOpActionListener(this));
            extendedPanel.add(singleChoiceCombo, labelTexts[64]);
            extendedDialog = new ExtendedDialog(this, labelTexts[9], context, this.guest);
            extendedDialog.bookingPanel.setBorder(new TitledBorder( new EtchedBorder( 1, Color.DARK_GRAY, (Color) null), labelTexts[54], 2, 2, null, (Color) null));
            extendedDialog.groupPanel.remove(extendedDialog.listPanel);
            extendedDialog.buildUi();
            extendedDialog.setVisible( false);
            deleteButton = new JButton(labelTexts[39]);
            deleteButton.setEnabled(false);
            deleteButton.addActionListener( new ShowWindowListener(this));
            extendedPanel.add(deleteButton, labelTexts[58]);
            extendedCheck = new JCheckBox(labelTexts[42]);
            extendedCheck.addActionListener( new ToggleComponentsListener(this));
            extendedCheck.setEnabled(enabled);
            extendedPanel.add(extendedCheck, labelTexts[21]);
            statusLabel = new JLabel(labelTexts[69]);
            statusLabel.setVisible( false);
            statusLabel.setEnabled(false);
            statusLabel.setEnabled(enabled);
            extendedPanel.add(statusLabel, labelTexts[71]);
            DataSource attachment = this.guest.getAttachment();
            Object selection = null;
            RecordSource source = FormUtils.getRecordSource(attachment);
            List records = source != null ? source.getRecords() : null;

            String[] leftNames = null;
            if (records != null) {
                leftNames = new String[records.size()];
                int index = 0;
                boolean checkEnd = keys != null;

                while (!checkEnd || index < records.size()) {
                    Record2 entry = (Record2) records.get(index);
                    leftNames[index] = entry.getName();
                    leftEntries.put(entry.getName(), entry);
                    ++index;
                    checkEnd = true;
                }
            }

            fillLeft:
            {
                if (leftNames != null && leftNames.length > 0) {
                    leftColumnCombo = new JComboBox(leftNames);
                    if (keys != null) {
                        break fillLeft;
                    }
                }

                leftColumnCombo = new JComboBox();
            }

            leftColumnCombo.setVisible( false);
            leftColumnCombo.setEnabled(false);
            leftColumnCombo.setEnabled(enabled);
            extendedPanel.add(leftColumnCombo, labelTexts[19]);
            addButton = new JButton(labelTexts[17]);
            addButton.addActionListener( new ExecuteCommandListener(this));
            addButton.setVisible( false);
            addButton.setEnabled(false);
            addButton.setEnabled(enabled);
            extendedPanel.add(addButton, labelTexts[73]);
            hintLabel = new JLabel(labelTexts[40]);
            hintLabel.setVisible( false);
            hintLabel.setEnabled(false);
            hintLabel.setEnabled(enabled);
            extendedPanel.add(hintLabel, labelTexts[65]);
            String selectedItem = (String) nameCombo.getSelectedItem();
            SceneNode2 selectedNode = itemsByName.get(selectedItem);
            DataSource selectedAttachment = null;
            if (selectedNode != null) {
                selectedAttachment = selectedNode.getAttachment();
            }

            RecordSource selectedSource = null;
            if (selectedAttachment != null) {
                selectedSource = FormUtils.getRecordSource(selectedAttachment);
            }

            List selectedRecords = selectedSource != null ? selectedSource.getRecords() : null;
            String[] rightNames = null;
            if (selectedRecords != null) {
                rightNames = new String[selectedRecords.size()];
                int position = 0;
                boolean checkEnd = keys != null;

                while (!checkEnd || position < selectedRecords.size()) {
                    Record2 entry = (Record2) selectedRecords.get(position);
                    rightNames[position] = entry.getName();
                    rightEntries.put(entry.getName(), entry);
                    ++position;
                    checkEnd = true;
                }
            }

            fillRight:
            {
                if (rightNames != null && rightNames.length > 0) {
                    rightColumnCombo = new JComboBox(rightNames);
                    if (keys != null) {
                        break fillRight;
                    }
                }

                rightColumnCombo = new JComboBox();
            }

            rightColumnCombo.setVisible( false);
            rightColumnCombo.setEnabled(false);
            rightColumnCombo.setEnabled(enabled);
            extendedPanel.add(rightColumnCombo, labelTexts[47]);
            clearButton = new JButton(labelTexts[33]);
            clearButton.setVisible( false);
            clearButton.setEnabled(false);
            clearButton.addActionListener( new SelectedCommandListener(this));
            clearButton.setEnabled(enabled);
            extendedPanel.add(clearButton, labelTexts[11]);
        }
    }

    @Override
    protected Object[] columnNames () {
        return new Object[]{labelTexts[0], labelTexts[38], labelTexts[35], labelTexts[13], labelTexts[72], labelTexts[55], labelTexts[1], labelTexts[44], labelTexts[45]};
    }

    @Override
    protected void loadRows () {
        int[] keys = ReservationFrame.getKeys();
        if (guest.getKeyframes().size() > 0) {
            Iterator iterator = guest.getKeyframes().iterator();
            boolean flag = keys != null;

            while (!flag || iterator.hasNext()) {
                flag = true;
                Item4 item = (Item4) iterator.next();
                Object[] row = new Object[9];
                row[0] = item.getId();
                row[1] = item.getTitle();
                row[2] = item.getNode() != null ? item.getNode().getName() : "";
                row[3] = labelTexts[32];
                row[4] = labelTexts[24];
                row[5] = labelTexts[24];
                row[6] = FormUtils.formatDuration(item.getDuration());
                row[7] = DateUtils.formatDateWith(new Date(item.getStartTime()), labelTexts[34]);
                row[8] = DateUtils.formatDateWith(new Date(item.getEndTime()), labelTexts[56]);
                tableModel.addRow(row);
            }
        }

    }

    @Override
    protected void addTableListener () {
        table.addMouseListener( new TableMouseHandler2(this));
    }

    @Override
    protected void buildButtons () {
        JButton applyButton = new JButton(labelTexts[3]);
        applyButton.addActionListener( new ApplyActionListener(this));
        buttonPanel.setLayout(new MigLayout("", labelTexts[26], labelTexts[43]));
        buttonPanel.add(applyButton, labelTexts[27]);
        JButton hideButton = new JButton(labelTexts[36]);
        hideButton.addActionListener( new HideWindowListener(this));
        buttonPanel.add(hideButton, labelTexts[66]);
    }

    static {
        String[] decoded = new String[74];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;

        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            if (packed.length() == 0) { labelTexts = decoded; break; }
            int key = 78;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int previousStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyCopy = key;
                int phase;
                if (charCount <= 1) {
                    phase = 0;
                } else {
                    phase = 1;
                }
                while (true) {
                    if (phase != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyValue = keyCopy;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String value = new String(buffer).intern();
                            int limitValue = limit;
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    labelTexts = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0019';
                                    position = -1;
                                    break;
                            }
                            key = 44;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        phase = 0;
                        continue;
                    }
                    int mixKey = keyCopy;
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char[] output = target;
                        int slot = targetIndex;
                        int xorKey = mixKey;
                        char original = target[targetIndex];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 109;
                                break;
                            case 1:
                                mask = 63;
                                break;
                            case 2:
                                mask = 112;
                                break;
                            case 3:
                                mask = 76;
                                break;
                            case 4:
                                mask = 119;
                                break;
                            case 5:
                                mask = 15;
                                break;
                            default:
                                mask = 27;
                                break;
                        }
                        output[slot] = (char) (original ^ (xorKey ^ mask));
                        index++;
                        if (keyCopy != 0) {
                            phase = 1;
                            break;
                        }
                        mixKey = keyCopy;
                        target = buffer;
                        targetIndex = keyCopy;
                    }
                }
            }
        }
    }
}
