/*
 * A Swing panel that shows details of one Layer2 and lets the user pick a LabelStyle value, toggle
 * a check box and choose a LengthUnit. setMeasurement fills or hides the widgets from a layer, and
 * the owner reads the user's choices back through getSelectedValue, isCheckSelected and
 * getSelectedUnit. Each listener calls owner.applySelections on a user change. The shared updating
 * flag silences those listeners, and setMeasurement itself, while a value is being set from code,
 * so the panel does not echo it back to the owner.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import app.math.PointD3;
import app.math.PointF3;

import java.awt.event.ActionEvent;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MeasurePanel
  extends JPanel
{
  /**
   * Holds the 18 strings the constructor uses as label texts and MigLayout constraints, looked up
   * by fixed index; every slot starts as an empty string, so no lookup yields null.
   */
  private static final String[] texts;
  // Decodes the panel's texts from two packed blocks of length-prefixed segments.
  static
  {
    final String[] s = new String[18];
    int i = 0;
    String packed = "";
    int packedLength = "".length();
    char segmentLength = '\b';
    int offset = -1;
    int mask = 31;
    boolean lastBlock = false;
    java.util.Arrays.fill(s, "");
    // Each pass skips the length character at offset, XORs each character of the segment with mask
    // ^ key, and interns the result; the key cycles with position mod 7, so position 8 uses the
    // same key as position 1.
    if (packed.length() > 0)
    while (true) {
      ++offset;
      final char[] charArray = packed.substring(offset, offset + segmentLength).toCharArray();
      int c = 0;
      do {
        final int key;
        switch (c % 7) {
          case 0:
            key = 111;
            break;
          case 1:
            key = 116;
            break;
          case 2:
            key = 9;
            break;
          case 3:
            key = 119;
            break;
          case 4:
            key = 107;
            break;
          case 5:
            key = 89;
            break;
          default:
            key = 67;
            break;
        }
        charArray[c] = (char)(charArray[c] ^ (mask ^ key));
        ++c;
      } while (c < charArray.length);
      s[i++] = new String(charArray).intern();
      // After a segment, offset points at the next length character; the loop's ++offset then
      // steps past it before the next substring.
      if ((offset += segmentLength) < packedLength) {
        segmentLength = packed.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // the remaining texts come from the second block with another mask
      packed = "";
      packedLength = "".length();
      segmentLength = '\n';
      offset = -1;
      mask = 21;
      lastBlock = true;
    }
    texts = s;
  }
  @NotNull
  private final LabelStyle[] choices;
  @NotNull
  private final ComboBoxModel<LabelStyle> choiceModel;
  private JLabel headerLabel;
  private JLabel nameLabel;
  private JLabel sizeLabel;
  private JLabel descriptionLabel;
  private JLabel deviceLabel;
  private JComboBox<LabelStyle> choiceCombo;
  private JCheckBox checkBox;
  private JLabel unitLabel;
  private JComboBox unitCombo;
  /**
   * While true, the three listeners skip applySelections and setMeasurement returns at once.
   */
  private boolean updating;
  private SceneDialog owner;
  
  /**
   * Linear search by value. When no choice matches, it falls back to index 0, the default style,
   * so an unknown scale still selects an entry.
   */
  private int indexOfValue(final long value) {
    for (int i = 0; i < this.choices.length; ++i) {
      if (value == this.choices[i].getValue()) {
        return i;
      }
    }
    return 0;
  }
  
  public void setUpdating(final boolean updating) {
    this.updating = updating;
  }
  
  public boolean isUpdating() {
    return this.updating;
  }
  
  public boolean isCheckSelected() {
    return this.checkBox.isSelected();
  }
  
  /**
   * Widgets are added in a fixed order with the constraints from texts, and all three listeners
   * forward user changes to the same owner method.
   */
  public MeasurePanel(@NotNull final SceneDialog owner) {
    this.updating = false;
    this.owner = owner;
    this.setLayout(new MigLayout("", MeasurePanel.texts[9], MeasurePanel.texts[13]));
    this.headerLabel = new JLabel(MeasurePanel.texts[11]);
    this.add(this.headerLabel, MeasurePanel.texts[12]);
    this.nameLabel = new JLabel(MeasurePanel.texts[15]);
    this.add(this.nameLabel, MeasurePanel.texts[3]);
    this.sizeLabel = new JLabel(MeasurePanel.texts[5]);
    this.add(this.sizeLabel, MeasurePanel.texts[0]);
    this.descriptionLabel = new JLabel(MeasurePanel.texts[14]);
    this.add(this.descriptionLabel, MeasurePanel.texts[4]);
    this.deviceLabel = new JLabel(MeasurePanel.texts[7]);
    this.add(this.deviceLabel, MeasurePanel.texts[8]);
    this.choices = new LabelStyle[] { LabelStyle.createDefault(), LabelStyle.of(new PointD3()), LabelStyle.of(new PointF3()) };
    this.choiceModel = new DefaultComboBoxModel<LabelStyle>(this.choices);
    this.choiceCombo = new JComboBox<LabelStyle>(this.choiceModel);
    this.choiceCombo.addActionListener(e -> {
      if (this.isUpdating()) {
        return;
      }
      else {
        this.owner.applySelections();
      }
    });
    this.add(this.choiceCombo, MeasurePanel.texts[10]);
    this.checkBox = new JCheckBox(MeasurePanel.texts[16]);
    this.checkBox.addActionListener(e -> {
      if (this.isUpdating()) {
        return;
      }
      else {
        this.owner.applySelections();
      }
    });
    this.add(this.checkBox, MeasurePanel.texts[17]);
    this.unitLabel = new JLabel(MeasurePanel.texts[1]);
    this.add(this.unitLabel, MeasurePanel.texts[6]);
    this.unitCombo = new JComboBox();
    this.unitCombo.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
    this.unitCombo.setSelectedItem(LengthUnit.METRE);
    this.unitCombo.addActionListener(e -> {
      if (this.isUpdating()) {
        return;
      }
      else {
        this.owner.applySelections();
      }
    });
    this.add(this.unitCombo, MeasurePanel.texts[2]);
    // Starts with every widget hidden until a layer is shown.
    this.setMeasurement(null);
  }
  
  public long getSelectedValue() {
    // getSelectedIndex returns -1 when nothing is selected; that case is read as the first choice.
    int index = this.choiceCombo.getSelectedIndex();
    if (index == -1) {
      index = 0;
    }
    final LabelStyle labelStyle = this.choices[index];
    return labelStyle.getValue();
  }
  
  public LengthUnit getSelectedUnit() {
    // The cast holds because the model is built only from LengthUnit.values().
    return (LengthUnit)this.unitCombo.getSelectedItem();
  }
  
  public void setMeasurement(final Layer2 layer) {
    if (this.isUpdating()) {
      return;
    }
    // With no layer, every widget is hidden and the earlier texts stay as they were.
    if (layer == null) {
      this.headerLabel.setVisible(false);
      this.nameLabel.setVisible(false);
      this.sizeLabel.setVisible(false);
      this.descriptionLabel.setVisible(false);
      this.deviceLabel.setVisible(false);
      this.choiceCombo.setVisible(false);
      this.checkBox.setVisible(false);
      this.unitLabel.setVisible(false);
      this.unitCombo.setVisible(false);
    }
    else {
      final String label = layer.getFullName(false);
      this.headerLabel.setVisible(true);
      this.nameLabel.setVisible(true);
      // A null full name shows as an empty label.
      this.nameLabel.setText((label != null) ? label : "");
      this.sizeLabel.setVisible(true);
      this.descriptionLabel.setVisible(true);
      this.descriptionLabel.setText((layer.getTitle() != null) ? layer.getTitle() : "");
      final Archive dataset = layer.getDataset();
      // The name, size and description rows show for any layer, while the style, check box and
      // unit controls show only when the layer has a dataset.
      this.deviceLabel.setVisible(dataset != null);
      this.choiceCombo.setVisible(dataset != null);
      // The flag is raised around each selection set from code so that its ActionEvent does not
      // trigger applySelections with a half-filled panel.
      this.setUpdating(true);
      this.choiceCombo.setSelectedIndex(this.indexOfValue(layer.getScale()));
      this.setUpdating(false);
      this.checkBox.setVisible(dataset != null);
      this.checkBox.setEnabled(true);
      this.setUpdating(true);
      this.checkBox.setSelected(layer.isVisible());
      this.setUpdating(false);
      this.unitLabel.setVisible(dataset != null);
      this.unitCombo.setVisible(dataset != null);
      this.checkBox.setEnabled(true);
      this.unitCombo.setSelectedItem(layer.getUnits());
      this.setUpdating(false);
    }
  }
}
