package unnamed;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SliderDialog
{
  public static final Dimension defaultSize = new Dimension(500, 600);
  public static final Dimension minSize = new Dimension(400, 400);
  JPanel panel;
  private JFrame frame;

  private String title;
  JLabel messageLabel;
  private static final String[] strings;

  // decodes the string table
  static {
    String[] decoded = new String[13];
    int count = 0;
    String data = "";
    int dataLength = ""
            .length();
    char chunk = '\r';
    int pos = -1;
    Arrays.fill(decoded, "");
    outer: while (true) {
      if (data.length() == 0) { strings = decoded; break outer; }
      int key = 40;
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
              key = 119;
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
                salt = 27;
                break;
              case 1:
                salt = 119;
                break;
              case 2:
                salt = 55;
                break;
              case 3:
                salt = 1;
                break;
              case 4:
                salt = 2;
                break;
              case 5:
                salt = 63;
                break;
              default:
                salt = 38;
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

  public SliderDialog(String title, boolean option, String message, JFrame frame)
  {
    this.frame = frame;
    this.title = title;

    this.messageLabel = new JLabel();
    String[] flags = Flags.current();
    this.messageLabel.setHorizontalAlignment(0);
    this.messageLabel.setAlignmentX(0.5F);
    this.panel = new SliderPanel(this);
    this.panel.setLayout(new BoxLayout(this.panel, 1));
    if (message != null) {
      this.messageLabel.setText(strings[6] + message.replace("\n", strings[2]) + strings[9]);
      if (flags == null)
        this.messageLabel.setText("");
    }
    else {
      this.messageLabel.setText("");
    }
    this.panel.add(this.messageLabel, strings[3]);
  }

  public Integer[] showSliders(String[] labels, Integer[] values, Integer[] minimums, Integer[] maximums)
  {
    String[] flags = Flags.current();
    if (labels == null) {
      Log.LOGGER.error(strings[12]);
      return null;
    }
    Integer[] result = new Integer[labels.length];
    if (values == null)
      values = new Integer[0];
    if (labels.length != values.length)
      Log.LOGGER.debug(strings[7]);
    LabeledSlider[] sliders = new LabeledSlider[labels.length];
    int i = 0;
    // without flags the bounds check is skipped on the first pass
    boolean checkBounds = flags != null;
    while (!checkBounds || i < labels.length) {
      checkBounds = true;
      int min = 0;
      if ((minimums != null) && (i < minimums.length))
        min = minimums[i].intValue();
      int value = min;
      if ((values != null) && (i < values.length))
        value = values[i].intValue();
      int max = 100;
      if ((maximums != null) && (i < maximums.length))
        max = maximums[i].intValue();
      LabeledSlider slider = new LabeledSlider(labels[i], min, max, value);
      result[i] = value;
      sliders[i] = slider;
      if (i > 0) {
        this.panel.add(Box.createRigidArea(new Dimension(0, 5)));
      }
      this.panel.add(slider);
      i++;
    }
    if (JOptionPane.showConfirmDialog(this.frame, this.panel, this.title, 2, -1) == 2)
    {
      return null;
    }
    i = 0;
    checkBounds = flags != null;
    while (!checkBounds || i < sliders.length) {
      checkBounds = true;
      result[i] = sliders[i].getValue();
      i++;
    }
    return result;
  }

  public static void main(String[] args)
  {
    String[] flags = Flags.current();
    Log.init(strings[8]);
    Integer[] values = { Integer.valueOf(2), Integer.valueOf(25), Integer.valueOf(0) };
    // repeats until the dialog is cancelled
    boolean checkDone = flags != null;
    while (!checkDone || values != null) {
      checkDone = true;
      SliderDialog dialog = new SliderDialog(strings[5], true, strings[4], null);
      values = dialog.showSliders(new String[] { strings[1], strings[11], strings[10], strings[0] }, values, null, new Integer[] { Integer.valueOf(200), Integer.valueOf(50) });
      System.out.println(Arrays.toString(values));
    }
  }
}
