/*
 * Builds a horizontal Swing tool bar that edits the state of a ModelEditorPanel and also displays
 * that state. The constructor builds every control once. The radio listeners call applyMode, which
 * writes the tool, view and select modes into the panel and then calls refresh. refresh reads the
 * panel's selected Item back to set visibility, enablement, selection, tooltips and the status
 * label. A static debug flag switches several refresh branches, and every text and icon name comes
 * from the strings table that the static initializer fills before any instance exists.
 */
package unnamed;

import app.math.Vec3d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ModeToolBar
{

  public JToolBar getToolBar()
  {
    return toolBar;
  }

  /**
   * Panel that holds the modes and the selected item; the listeners, applyMode and refresh all
   * read it, and applyMode writes it.
   */
  ModelEditorPanel settings;
  private JToolBar toolBar;
  private JRadioButton modeRadio = null;
  private JRadioButton alternateRadio = null;
  private JRadioButton leftRadio = null;
  private JRadioButton rightRadio = null;
  private JRadioButton plainRadio = null;
  private JRadioButton fillRadio = null;
  private JRadioButton outlineRadio = null;
  private JRadioButton gridRadio = null;
  private JRadioButton guideRadio = null;
  private JRadioButton snapRadio = null;
  private JButton connectButton = null;
  private JButton copyButton = null;
  private JButton pasteButton = null;
  private JButton cutButton = null;
  private JButton helpButton = null;
  private JLabel statusLabel = null;
  private ProgressPanel helper = new ProgressPanel();
  /**
   * Set to true only as the last step of buildToolBar; refresh returns at once while it is false.
   */
  private boolean built = false;
  /**
   * Assigned the system clipboard each time the label's copy item runs.
   */
  private Clipboard clipboard = null;
  /**
   * Shared by all instances; the static initializer sets it to false, so isRelease is true unless
   * setDebug(true) is called.
   */
  private static boolean debugFlag;

  public ModeToolBar(ModelEditorPanel settings)
  {
    this.settings = settings;
    // Built eagerly, so getToolBar returns a finished tool bar from the moment construction ends.
    this.toolBar = buildToolBar();
  }

  private JToolBar buildToolBar()
  {
    final JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
    toolBar.setFloatable(false);
    // Left side
    String iconName = strings[59];
    // Pixel size passed to every button factory call and icon load, so all controls match.
    int size = 26;
   
    // Nested tool bar that groups the mode and view toggles in one etched frame; editButtons below
    // uses the same compound border.
    JToolBar viewScale = new JToolBar();
    viewScale.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

    LocalizedText modeRadioLabel = LocalizedText.EMPTY;
    String modeRadioPath = iconName + strings[0];
    LocalizedText dialect = new LocalizedText(strings[32]);
    modeRadio = ButtonFactory.createRadioButton(modeRadioLabel,
        ButtonFactory.composeIconName(strings[25], strings[14], strings[54]), modeRadioPath, null, null, dialect, size);

    // Tool mode 1 with view mode 1, keeping the panel's current select mode; applyMode may still
    // replace the view mode based on the selected item's kind.
    modeRadio.addActionListener(e -> {
      applyMode(1, 1, settings.getSelectMode());
    });
    viewScale.add(modeRadio);

    LocalizedText alternateTip = new LocalizedText(strings[60]);
    alternateRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY,
        ButtonFactory.composeIconName(strings[56], strings[49], strings[61]), modeRadioPath, null, null, alternateTip, size);
    alternateRadio.addActionListener(e -> {
      applyMode(1, 2, settings.getSelectMode());
    });
    
    // refresh can disable this radio, so it gets its own disabled icon loaded at the shared size.
    alternateRadio.setDisabledIcon(IconLoader.loadIcon(modeRadioPath, strings[21], size));
    viewScale.add(alternateRadio);

    LocalizedText leftTip = new LocalizedText(strings[6]);
    leftRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY,
        ButtonFactory.composeIconName(strings[46], strings[8], strings[74]), modeRadioPath, null, null, leftTip, size);
    // Tool mode 2 keeps the current view mode and sets select mode 2; rightRadio below sets select
    // mode 1, and refresh selects whichever radio matches.
    leftRadio.addActionListener(e -> {
      applyMode(2, settings.getViewMode(), 2);
    });
    viewScale.add(leftRadio);

    LocalizedText rightTip = new LocalizedText(strings[73]);
    rightRadio = ButtonFactory.createRadioButton(LocalizedText.EMPTY,
        ButtonFactory.composeIconName(strings[67], strings[15], strings[18]), modeRadioPath, null, null, rightTip, size);
    rightRadio.addActionListener(e -> {
      applyMode(2, settings.getViewMode(), 1);
    });
    viewScale.add(rightRadio);

    String plainIcon = strings[27];
    LocalizedText plainTip = new LocalizedText(strings[35]);
    plainRadio = ButtonFactory.createIconRadioButton(LocalizedText.EMPTY, plainIcon, plainIcon,
        plainIcon, plainIcon, iconName, null, new ToggleOptionOneAction(this, ""),
        plainTip, size);
    viewScale.add(plainRadio);
    // The plain, fill and outline toggles start selected; the grid toggle instead mirrors
    // settings.isUseShadows(), and snap and guide keep the factory default.
    plainRadio.setSelected(true);

    String fillIcon = strings[34];
    String fillAlternateIcon = strings[7];
    LocalizedText fillTip = new LocalizedText(strings[78]);
    fillRadio = ButtonFactory.createIconRadioButton(LocalizedText.EMPTY, fillIcon, fillAlternateIcon,
        fillAlternateIcon, fillAlternateIcon, iconName, null, new FillToggleAction(this, ""),
        fillTip, size);
    viewScale.add(fillRadio);
    fillRadio.setSelected(true);

    String outlineIcon = strings[42];
    LocalizedText outlineTip = new LocalizedText(strings[40]);
    outlineRadio = ButtonFactory.createIconRadioButton(LocalizedText.EMPTY, outlineIcon, outlineIcon,
        outlineIcon, outlineIcon, iconName, null,
        new OutlineToggleAction(this, ""), outlineTip, size);
    viewScale.add(outlineRadio);
    outlineRadio.setSelected(true);

    LocalizedText gridTip = new LocalizedText(strings[12]);
    gridRadio = ButtonFactory.createIconRadioButton(LocalizedText.EMPTY, strings[39], strings[50],
        strings[22], strings[57], iconName, null, new GridToggleAction(this, ""),
        gridTip, size);
    viewScale.add(gridRadio);
    gridRadio.setSelected(settings.isUseShadows());

    String snapIcon = strings[63];
    LocalizedText snapTip = new LocalizedText(strings[20]);
    snapRadio = ButtonFactory.createIconRadioButton(LocalizedText.EMPTY, snapIcon, snapIcon, snapIcon,
        snapIcon, iconName, null, new SnapToggleAction(this, ""), snapTip, size);
    viewScale.add(snapRadio);

    String guideIcon = strings[66];
    LocalizedText guideTip = new LocalizedText(strings[75]);
    guideRadio = ButtonFactory.createIconRadioButton(LocalizedText.EMPTY, guideIcon, guideIcon,
        guideIcon, guideIcon, iconName, null,
        new GuideToggleAction(this, ""), guideTip, size);
    viewScale.add(guideRadio);

    toolBar.add(viewScale);
    toolBar.addSeparator();

    JToolBar editButtons = new JToolBar();
    editButtons.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

    editButtons.addSeparator();

    settings.getSelected();
    String connectIcon = strings[69];
    LocalizedText connectTip = new LocalizedText(strings[45]);
    connectButton = ButtonFactory.createButton(LocalizedText.EMPTY, connectIcon,
        connectIcon,
        connectIcon,
        connectIcon,
        iconName, null, new ConnectAction(this, ""), connectTip, size);
    // All four edit buttons start enabled according to the feature flag; refresh later overrides
    // them from the selected item's capability and kind.
    connectButton.setEnabled(Feature2.PLATINE_DETECTION.isEnabled());
    editButtons.add(connectButton);
    editButtons.addSeparator();
    // Set after the button is added so the dimmed look uses a dedicated icon whenever refresh
    // disables the button.
    connectButton.setDisabledIcon(IconLoader.loadIcon(iconName, strings[51], size));

    String copyIcon = strings[72];
    LocalizedText copyTip = new LocalizedText(strings[28]);
    copyButton = ButtonFactory.createButton(LocalizedText.EMPTY, copyIcon,
        copyIcon,
        copyIcon,
        copyIcon,
        iconName, null, new CopyAction(this, ""), copyTip, size);
    copyButton.setEnabled(Feature2.PLATINE_DETECTION.isEnabled());
    editButtons.add(copyButton);
    editButtons.addSeparator();
    copyButton.setDisabledIcon(IconLoader.loadIcon(iconName, strings[10], size));

    LocalizedText pasteTip = new LocalizedText(strings[29]);
    pasteButton = ButtonFactory.createButton(LocalizedText.EMPTY, strings[76],
        strings[37],
        strings[9],
        strings[2],
        iconName, null, new RefreshAction(this, ""), pasteTip, size);
    pasteButton.setEnabled(Feature2.PLATINE_DETECTION.isEnabled());
    editButtons.add(pasteButton);
    editButtons.addSeparator();
    pasteButton.setDisabledIcon(IconLoader.loadIcon(iconName, strings[38], size));

    LocalizedText cutTip = new LocalizedText(strings[70]);
    cutButton = ButtonFactory.createButton(LocalizedText.EMPTY, strings[33],
        strings[47],
        strings[58],
        strings[5],
        iconName, null, new CommandOneAction(this, ""), cutTip, size);
    cutButton.setEnabled(Feature2.PLATINE_DETECTION.isEnabled());
    editButtons.add(cutButton);
    editButtons.addSeparator();
    cutButton.setDisabledIcon(IconLoader.loadIcon(iconName, strings[11], size));

    toolBar.add(editButtons);

    String helpIcon = strings[13];
    LocalizedText helpTip = new LocalizedText(strings[4]);
    helpButton = ButtonFactory.createButton(LocalizedText.EMPTY, helpIcon,
        helpIcon,
        helpIcon,
        helpIcon,
        iconName, null, new CommandTwoAction(this, ""), helpTip, size);
    // Glue absorbs the spare width, pushing the help button and the status label to the right end.
    toolBar.add(Box.createHorizontalGlue());
    toolBar.add(helpButton);

    statusLabel = new JLabel(strings[44]);
    statusLabel.setFont(new Font(strings[24], Font.BOLD, 14));
    statusLabel.setBorder(new EmptyBorder(5, 20, 5, 10));
    // Right-click menu on the status label; passing true makes the copy strip the type prefix that
    // refresh writes before the name.
    addLabelMenu(statusLabel, LocalizedText.format(strings[30], new Object[0]), true);
    toolBar.add(statusLabel);

    // Marks construction complete so refresh may touch the controls; invalidate asks Swing to lay
    // the bar out again.
    built = true;
    toolBar.invalidate();
    return toolBar;
  }

  /**
   * Adds a popup menu with one item that copies the label's text, read at click time, to the
   * system clipboard.
   */
  private void addLabelMenu(final JLabel label, final String menuItem, final boolean removePixelData) {
    JPopupMenu menu = new JPopupMenu();
    attachPopupMenu(label, menu);
    JMenuItem copyItem = new JMenuItem(menuItem);
    menu.add(copyItem);
    copyItem.addActionListener((e) -> {
      String text = label.getText();
      if (removePixelData) {
        // Keeps only what follows the position of the first strings[17] plus one character;
        // refresh builds the selectable status text as type, then this entry, then name.
        if (text.contains(strings[17]))
          text = text.substring(text.indexOf(strings[17]) + 1);
        if (text.contains(""))
          text = text.substring(0, text.indexOf(""));
      }    
      // Trims leading and trailing whitespace before the text goes to the clipboard.
      text = text.trim();
      StringSelection selection = new StringSelection(text);
      clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(selection, null);
    });
  }

  private static void attachPopupMenu(Component invoker, final JPopupMenu popupMenu) {
    invoker.addMouseListener(new PopupMouseListener(popupMenu));
  }

  /**
   * Re-derives every control's state from the panel on each call and keeps no memory of earlier
   * calls beyond what it left on the controls.
   */
  public void refresh()
  {
    // Read before the built check; in release mode the debug-only overrides below are skipped.
    boolean released = isRelease();
    if (!built)
      return;
    // Always true, so every control is made visible first, and controls hidden for a non-editable
    // item on an earlier call come back before the checks below.
    boolean opaque = true;
    Item cell = settings.getSelected();

    modeRadio.setVisible(opaque);
    alternateRadio.setVisible(opaque);
    leftRadio.setVisible(opaque);
    rightRadio.setVisible(opaque);
    plainRadio.setVisible(opaque);
    fillRadio.setVisible(opaque);
    outlineRadio.setVisible(opaque);
    gridRadio.setVisible(opaque);
    snapRadio.setVisible(opaque);
    guideRadio.setVisible(opaque);
    connectButton.setVisible(opaque);
    copyButton.setVisible(opaque);
    cutButton.setVisible(opaque);
    pasteButton.setVisible(opaque);
    helpButton.setVisible(opaque);
    statusLabel.setVisible(opaque);
    // With nothing selected the method stops here, leaving tooltips, selection and enablement as
    // the previous call set them.
    if (cell == null)
      return;

    Vec3d norm = cell.getNormal();

    boolean facingModel = false;
    // Exact comparison: only a normal whose y is exactly 1 or -1, such as (0, -1, 0), counts as
    // facing; (0, 0.99, 0.1) does not.
    if (Math.abs(norm.y) == 1)
      facingModel = true;

    if (facingModel)
    {
      leftRadio.setToolTipText(LocalizedText.format(strings[19], new Object[0]));
      rightRadio.setToolTipText(LocalizedText.format(strings[62], new Object[0]));
    }
    // In release mode this runs only when not facing, so the two tooltip pairs exclude each other;
    // in debug mode it always runs and overwrites the facing pair.
    if (!facingModel || !released)
    {
      leftRadio.setToolTipText(LocalizedText.format(strings[71], new Object[0]));
      rightRadio.setToolTipText(LocalizedText.format(strings[43], new Object[0]));
    }
    String message = "";
    // View mode 1 handles the alternate radio and the mode radios; any other view mode only syncs
    // left and right from the select mode.
    switch (settings.getViewMode())
    {
      case 1:
        message = cell.getKind();
        if (message.equals(strings[41]) || 
            message.equals(strings[3]) || message.equals(strings[36]) || message.equals(strings[80]))
        {
          // Disabled for the four listed kinds in release mode; debug mode re-enables it at once.
          alternateRadio.setEnabled(false);
          if (!released)
            alternateRadio.setEnabled(true);
        } else
          alternateRadio.setEnabled(true);
        
        // With the view mode read as 1 in this case, modeRadio becomes selected and alternateRadio
        // is cleared.
        modeRadio.setSelected(settings.getViewMode() == 1);
        alternateRadio.setSelected(settings.getViewMode() != 1);

        // In release mode under view mode 1, the left and right selection is left unchanged.
        if (!released)
        {
          leftRadio.setSelected(settings.getSelectMode() == 2);
          rightRadio.setSelected(settings.getSelectMode() == 1);
        }
        break;
      default:
        leftRadio.setSelected(settings.getSelectMode() == 2);
        rightRadio.setSelected(settings.getSelectMode() == 1);
    }
    // Hides the view toggles and most edit buttons for non-editable items; the mode radios, the
    // connect button and the status label stay visible.
    boolean editable = cell.isEditable();
    plainRadio.setVisible(editable);
    fillRadio.setVisible(editable);
    outlineRadio.setVisible(editable);
    gridRadio.setVisible(editable);
    snapRadio.setVisible(editable);
    guideRadio.setVisible(editable);
    copyButton.setVisible(editable);
    cutButton.setVisible(editable);
    pasteButton.setVisible(editable);
    helpButton.setVisible(editable);
    String typeValue = cell.getTypeName();
    // Type names that begin with strings[52] are shown in the status label as strings[1] instead.
    if (cell.getTypeName().startsWith(strings[52]))
      typeValue = strings[1];
    // Copy width starts at 50 here and widens to 100 only in the enabled branch below.
    copyButton.setMinimumSize(new Dimension(50, 40));
    // Capability 2 gates connect, copy and cut here, and paste further down.
    boolean selectable = cell.hasCapability((byte) 2);
    if (!selectable) {
      connectButton.setEnabled(false);
      connectButton.setToolTipText(LocalizedText.format(strings[77], new Object[0]));
      copyButton.setEnabled(false);
      copyButton.setToolTipText(LocalizedText.format(strings[26], new Object[0]));
      cutButton.setEnabled(false);
      statusLabel.setText(typeValue + strings[79] + cell.getName() + LocalizedText.format(strings[23], new Object[0]));
      statusLabel.setToolTipText(statusLabel.getText());
      statusLabel.setFont(new Font(strings[31], Font.ITALIC, 14));
      statusLabel.setForeground(Color.GRAY);
    }
    // In release mode exactly one of the two blocks runs; in debug mode an incapable item runs
    // both, and this one wins, leaving the buttons enabled and the label bold black.
    if (selectable || !released) {
      connectButton.setEnabled(true);
      connectButton.setToolTipText(LocalizedText.format(strings[48], new Object[0]));
      copyButton.setEnabled(true);
      copyButton.setToolTipText(LocalizedText.format(strings[65], new Object[0]));
      cutButton.setEnabled(true);
      statusLabel.setText(typeValue + strings[17] + cell.getName());
      statusLabel.setToolTipText(statusLabel.getText());
      statusLabel.setFont(new Font(strings[31], Font.BOLD, 14));
      statusLabel.setForeground(Color.BLACK);

      copyButton.setMinimumSize(new Dimension(100, 40));
    }
    pasteButton.setMinimumSize(new Dimension(50, 40));
    message = cell.getKind();
    // Paste is enabled only for a capable, active item whose kind equals strings[41]; the early
    // return keeps it enabled in release mode, while debug mode falls through to the final line,
    // which disables it.
    if (cell.hasCapability((byte) 2))
    {
      if (cell.isActive())
      {
        if (message.equals(strings[41]))
        {
          pasteButton.setEnabled(true);
          pasteButton.setToolTipText(LocalizedText.format(strings[53], new Object[0]));
          pasteButton.setMinimumSize(new Dimension(100, 40));
          if (released)
            return;
        }
      }
    }
    // Reached whenever any paste condition fails, and also in debug mode after the paste block.
    pasteButton.setEnabled(false);

  }

  /**
   * Stores the three modes in the panel and then redraws through refresh; listeners pass either
   * tool mode 1 with a view mode, or tool mode 2 with a select mode.
   */
  public void applyMode(int toolMode, int viewMode, int selectMode)
  {
    Item selectedItem = settings.getSelected();
    // For tool mode 1, four kinds force view mode 1 whatever the caller passed; for example,
    // alternateRadio's view mode 2 becomes 1 for those kinds.
    if (selectedItem != null && toolMode == 1)
    {
      String message = selectedItem.getKind();
      if (message.equals(strings[64]) || message.equals(strings[55])
          || message.equals(strings[68]) || message.equals(strings[16]))
      {
        viewMode = 1;
      }
    }
    // refresh runs last so it reads the modes stored just before it.
    settings.setToolMode(toolMode);
    settings.setViewMode(viewMode);
    settings.setSelectMode(selectMode);
    settings.switchToOrthographic();
    refresh();
  }

  public static void setDebug(boolean debugFlag) {
    ModeToolBar.debugFlag = debugFlag;
  }

  public static boolean isDebug() {
    return ModeToolBar.debugFlag;
  }
  
  /**
   * Release is the inverse of the debug flag; refresh checks it on every call.
   */
  public static boolean isRelease() {
    return !isDebug();
  }
  

  /**
   * Filled once by the static initializer; each text, font and icon name in this class is looked
   * up here by index.
   */
  private static final String[] strings;

  // Decodes the packed string table: each entry is prefixed by its length and XOR-masked.
  static {
    // 81 slots, matching the indices used above; each is preset so that no slot is null even if
    // fewer entries are read.
    String[] res = new String[81];
    int pos = 0;
    String str = "";
    int rlen = "".length();
    // Class initialization clears the debug flag, so the class starts in release mode.
    setDebug(false);
    // Length of the first entry; each later length is read from the character that follows an
    // entry.
    int buflen = 5;
    int i = -1;
    int key = 53;
    boolean lastBlock = false;
    java.util.Arrays.fill(res, "");
    if (str.length() > 0)
    while (true)
    {
      i++;
      // i sits on a length character and is moved past it, so the next buflen characters form one
      // entry.
      char[] chr = str.substring(i, i + buflen).toCharArray();
      int r = 0;
      // the first character is unmasked before the length is checked
      do
      {
        int z;
        // Each character's mask is key XOR a value chosen by position modulo 7, so the pattern
        // repeats every seven characters; for example, position 8 takes the case-1 value 44,
        // giving 53 ^ 44 = 25 under the first key.
        switch (r % 7)
        {
        case 0:
          z = 9;
          break;
        case 1:
          z = 44;
          break;
        case 2:
          z = 9;
          break;
        case 3:
          z = 112;
          break;
        case 4:
          z = 19;
          break;
        case 5:
          z = 37;
          break;
        default:
          z = 7;
          break;
        }
        chr[r] = (char) (chr[r] ^ (key ^ z));
        r++;
      } while (r < chr.length);
      // Entries are stored in reading order, so pos matches the index later used in strings[...].
      res[pos++] = new String(chr).intern();
      // Continues with the next entry only while the position stays inside the current block.
      if ((i += buflen) < rlen)
      {
        buflen = str.charAt(i);
        continue;
      }
      // Exits after the second block; otherwise the loop moves on to the second block.
      if (lastBlock)
        break;
      // second block, masked with another key
      str = "";
      rlen = "".length();
      buflen = 2;
      i = -1;
      // The second block uses key 68 with the same seven-step pattern and keeps filling from the
      // current pos.
      key = 68;
      lastBlock = true;
    }
    // Assigned only after all reading ends, so instances always see the finished array.
    strings = res;
  }
}
