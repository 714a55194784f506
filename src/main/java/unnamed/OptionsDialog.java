package unnamed;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OptionsDialog
{
  public static final Dimension defaultSize = new Dimension(500, 600);
  public static final Dimension minSize = new Dimension(400, 400);
  private JPanel panel;
  private JFrame frame;

  private String title;
  private static final String[] strings;

  // decodes the string table
  static {
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = ""
            .length();
    char chunk = '*';
    int pos = -1;
    Arrays.fill(decoded, "");
    outer: while (true) {
      if (data.length() == 0) { strings = decoded; break outer; }
      int key = 42;
      pos++;
      String part = data.substring(pos, pos + chunk);
      int mode = -1;
      while (true) {
        int kind = mode;
        int kindCopy = mode;
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int seed = key;
        int state;
        if (charCount <= 1) {
          state = 0;
        } else {
          state = 1;
        }
        while (true) {
          if (state != 0) {
            int currentLimit = limit;
            char[] bufferCopy = buffer;
            int seedCopy = seed;
            limit = currentLimit;
            if (currentLimit <= index) {
              String text = new String(buffer).intern();
              int limitCopy = limit;
              switch (kind) {
                case 0:
                  decoded[count++] = text;
                  if ((pos += chunk) < dataLength) {
                    chunk = data.charAt(pos);
                    break;
                  }
                  strings = decoded;
                  break outer;
                default:
                  decoded[count++] = text;
                  if ((pos += chunk) < dataLength) {
                    chunk = data.charAt(pos);
                    continue outer;
                  }
                  data = "";
                  dataLength = ""
                          .length();
                  chunk = '\u0004';
                  pos = -1;
                  break;
              }
              key = 101;
              pos++;
              part = data.substring(pos, pos + chunk);
              mode = 0;
              break;
            }
            state = 0;
            continue;
          }
          int mixKey = seed;
          char[] target = buffer;
          int at = index;
          while (true) {
            char[] out = target;
            int slot = at;
            int mix = mixKey;
            char ch = target[at];
            int salt;
            switch (index % 7) {
              case 0:
                salt = 6;
                break;
              case 1:
                salt = 81;
                break;
              case 2:
                salt = 50;
                break;
              case 3:
                salt = 37;
                break;
              case 4:
                salt = 120;
                break;
              case 5:
                salt = 30;
                break;
              default:
                salt = 55;
                break;
            }
            out[slot] = (char) (ch ^ (mix ^ salt));
            index++;
            if (seed != 0) {
              state = 1;
              break;
            }
            mixKey = seed;
            target = buffer;
            at = seed;
          }
        }
      }
    }
  }

  public OptionsDialog(String title, boolean option, String message, JFrame frame)
  {
    String[] flags = Flags.current();
    this.frame = frame;
    this.title = title;
    this.panel = new JPanel();
    this.panel.setLayout(new BoxLayout(this.panel, 1));
    JLabel label = new JLabel();
    if (message != null) {
      label.setText(strings[2] + message + strings[3]);
      if (flags == null) {
        label.setText("");
      }
    }
    else {
      label.setText("");
    }
    this.panel.add(label, strings[1]);
  }

  public Boolean[] showCheckBoxes(String[] items, Boolean[] values)
  {
    String[] flags = Flags.current();
    Boolean[] selected = new Boolean[items.length];
    if (items.length != values.length) {
      Log.LOGGER.debug(strings[0]);
    }
    JPanel container = this.panel;
    int i = 0;
    // without flags the bounds check is skipped on the first pass
    boolean checkBounds = flags != null;
    while (!checkBounds || i < items.length) {
      checkBounds = true;
      final String str = items[i];
      if (str.startsWith(strings[4])) {
        selected[i] = false;

        String caption = str.substring(str.indexOf("") + 1);

        JLabel label = new JLabel(caption);
        label.setOpaque(true);
        label.setFont(label.getFont().deriveFont(3));
        JPanel group = new JPanel();
        group.setLayout(new BoxLayout(group, 1));
        group.setBorder(new TitledComponentBorder(label, group, BorderFactory.createEtchedBorder()));
        container = group;
        this.panel.add(group);
        if (flags != null) {
          i++;
          continue;
        }
      }
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(items[i]);
      if (i < values.length) {
        selected[i] = values[i];
        if (flags == null) {
          selected[i] = false;
        }
      }
      else {
        selected[i] = false;
      }
      item.setSelected(selected[i]);
      int ndx = i;
      item.addActionListener(event -> selected[ndx] = item.isSelected());
      container.add(item);
      i++;
    }
    if (JOptionPane.showConfirmDialog(this.frame, this.panel, this.title, 2, -1) == 2) {
      return null;
    }
    return selected;
  }

  public static void main(String[] args)
  {
    Log.init(strings[5]);
    OptionsDialog dialog = new OptionsDialog(strings[6], true, strings[7], null);
    Boolean[] result = dialog.showCheckBoxes(new String[] { "", "", "" }, new Boolean[] { Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true) });
    System.out.println(Arrays.toString(result));
  }
}
