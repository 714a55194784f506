package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import app.math.PointF2;
import net.miginfocom.swing.MigLayout;

/**
 * A {@code MouseListener} for the property table of the
 * {@code PointEditorFrame}. Depending on the clicked column it removes a
 * property after confirmation or opens an editor for the property's amount.
 *
 */
class AmountEditListener implements MouseListener {

  /**
   * A reference to the frame that the listener sits on.
   */
  final PointEditorFrame frame;

  /**
   * @param frame a reference to the frame that the listener sits on.
   */
  AmountEditListener(final PointEditorFrame frame) {
    this.frame = frame;
  }

  @Override
  public void mouseClicked(MouseEvent event) {}


  @Override
  public void mousePressed(final MouseEvent event) {
    final PointF2 mouse = new PointF2(event.getX(), event.getY());
    int i = 0;
    final String[] stringTable = ItemTableFrame.getStringTable();
    i++;
    switch (event.getButton()) {
      case MouseEvent.BUTTON3:
        break;

      case MouseEvent.BUTTON1:
        if (stringTable != null)
          break;
        return;
      default:
        return;
    }
    final int row = frame.table.getSelectedRow();
    final int column = frame.table.getSelectedColumn();
    final ItemProperty prop = frame.track.properties.get(row);

    if (column == frame.indexByName.get(strings[0])) {
      final String message =
          strings[10];

      if (JOptionPane.showConfirmDialog(frame, message,
          strings[8], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        frame.tableModel.removeRow(row);
        frame.track.removeProperty(prop);
        int count = 0;
        final Iterator iterator = frame.track.getProperties().iterator();
        if (stringTable == null) {
          while (iterator.hasNext()) {
            ((ItemProperty) iterator.next()).setIndex(count);
            frame.tableModel.setValueAt(count, count, 0);
            count++;
          }
          return;
        }
        // renumbers, then goes on to the next column check
        while (iterator.hasNext()) {
          ((ItemProperty) iterator.next()).setIndex(count);
          frame.tableModel.setValueAt(count, count, 0);
          count++;
        }
      } else {
        return;
      }
    }
    if (column == frame.indexByName.get(strings[22])) {
      final JFrame dialog = new JFrame(strings[7]);
      final JPanel recordPanel = new JPanel();
      final JPanel contentPanel = new JPanel();
      recordPanel.add(contentPanel, strings[24]);
      contentPanel.setLayout(
          new MigLayout("", strings[12], strings[20]));
      final Border eb = new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY,
          (Color) null);
      contentPanel.setBorder(
          new TitledBorder(eb, strings[21],
              TitledBorder.CENTER, TitledBorder.TOP, null, null));
      final JLabel mainLabel = new JLabel(strings[17]);
      contentPanel.add(mainLabel, strings[4]);
      final long d = prop.getAmount();
      final TimeUnit2 unit = FormUtils.largestUnit(d);
      final double initial =
          (double) d / TimeUnit2.convert(1, unit);
      final JTextField initialTextbox = new JTextField();
      initialTextbox.setText(initial + "");
      initialTextbox.setColumns(10);
      contentPanel.add(initialTextbox, strings[3]);
      final JComboBox timeSelector = new JComboBox(TimeUnit2.values());
      timeSelector.setSelectedItem(unit);
      contentPanel.add(timeSelector, strings[23]);
      final String[] alterations =
          new String[] {strings[5],
              strings[2],
              strings[1]};

      final JComboBox alterationSelector = new JComboBox(alterations);
      contentPanel.add(alterationSelector, strings[19]);
      final JPanel controlPanel = new JPanel();
      recordPanel.add(controlPanel, strings[14]);
      final JButton doneButton = new JButton(strings[9]);

      doneButton.addActionListener((arg0) -> {
        final String[] sT = ItemTableFrame.getStringTable();
        final double number = Double.parseDouble(initialTextbox.getText());
        final TimeUnit2 newUnit = (TimeUnit2) timeSelector.getSelectedItem();
        final long scaledNumber =
            (long) TimeUnit2.convert(number, newUnit);
        final String alteration = (String) alterationSelector.getSelectedItem();
        long newValue = 0;
        if (alteration.equals(strings[16])) {
          newValue = scaledNumber;
          if (sT == null) {
            prop.setAmount(newValue);
            frame.tableModel.setValueAt(
                FormUtils.formatDuration(newValue), row, column);
            dialog.setVisible(false);
            return;
          }
        }
        if (alteration.equals(strings[26])) {
          newValue = prop.getAmount() + scaledNumber;
          if (sT == null) {
            prop.setAmount(newValue);
            frame.tableModel.setValueAt(
                FormUtils.formatDuration(newValue), row, column);
            dialog.setVisible(false);
            return;
          }
        }
        if (alteration.equals(strings[18])) {
          newValue = prop.getAmount() - scaledNumber;
        }
        prop.setAmount(newValue);
        frame.tableModel.setValueAt(
            FormUtils.formatDuration(newValue), row, column);
        dialog.setVisible(false);
      });
      controlPanel.setLayout(new MigLayout("", strings[25], strings[6]));
      controlPanel.add(doneButton, strings[15]);
      final JButton cancelButton = new JButton(strings[13]);

      cancelButton.addActionListener((arg0) -> {
        dialog.setVisible(false);
      });
      controlPanel.add(cancelButton, strings[11]);
      dialog.setAlwaysOnTop(true);
      dialog.setBounds(100, 100, 450, 200);
      dialog.add(recordPanel);
      dialog.setLocationRelativeTo(null);
      dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      dialog.setVisible(true);
    }
  }


  @Override
  public void mouseReleased(final MouseEvent event) {}


  @Override
  public void mouseEntered(final MouseEvent arg0) {}


  @Override
  public void mouseExited(final MouseEvent arg0) {}


  private static final String[] strings;
  static {
    // decodes the obfuscated string table, which is stored in two parts
    final String[] decoded = new String[27];
    int count = 0;
    String encoded = "";
    int total = encoded.length();
    int chunkLength = '\u0002';
    int offset = -1;
    int seed = 115;
    boolean lastPart = false;
    java.util.Arrays.fill(decoded, "");
    if (encoded.length() > 0)
    while (true) {
      offset++;
      final char[] chars =
          encoded.substring(offset, offset + chunkLength).toCharArray();
      int j = 0;
      do {
        final int mask;
        switch (j % 7) {
          case 0:
            mask = 58;
            break;
          case 1:
            mask = 32;
            break;
          case 2:
            mask = 51;
            break;
          case 3:
            mask = 55;
            break;
          case 4:
            mask = 75;
            break;
          case 5:
            mask = 68;
            break;
          default:
            mask = 46;
            break;
        }
        chars[j] = (char) (chars[j] ^ (seed ^ mask));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < total) {
        chunkLength = encoded.charAt(offset);
      } else if (lastPart) {
        break;
      } else {
        // the remaining entries come from the second part with its own seed
        encoded = "";
        total = encoded.length();
        chunkLength = '\f';
        offset = -1;
        seed = 59;
        lastPart = true;
      }
    }
    strings = decoded;
  }
}
