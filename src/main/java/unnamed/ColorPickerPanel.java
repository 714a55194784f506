package unnamed;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

public class ColorPickerPanel extends JFXPanel {
   private static final long serialVersionUID = 1L;
   private static final int PICKER_WIDTH = 72;
   private static final int PICKER_HEIGHT = 26;
   private static final int PICKER_PADDING = 4;
   private ColorPicker picker;
   private boolean popupShown;
   private final ArrayList<ActionListener> actionListeners;
   private static int[] state;
   private static final String[] strings;

   // Decodes the packed string table.
   static {
      String[] decoded = new String[5];
      int[] flags = new int[2];
      int count = 0;
      setState(flags);
      String packed = "";
      int packedLength = ""
              .length();
      char chunkLength = '\r';
      int offset = -1;
      java.util.Arrays.fill(decoded, "");
      if (packed.length() > 0)
      outer:
      while (true) {
         int seed = 90;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int mode = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            boolean checkEnd = charCount > 1;
            while (true) {
               if (checkEnd) {
                  if (charCount <= index) {
                     String value = new String(chars).intern();
                     switch (mode) {
                        case 0:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(offset);
                              break;
                           }
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(offset);
                              continue outer;
                           }
                           packed = "";
                           packedLength = ""
                                   .length();
                           chunkLength = '\u000b';
                           offset = -1;
                           break;
                     }
                     seed = 45;
                     offset++;
                     chunk = packed.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }
                  checkEnd = false;
                  continue;
               }
               int position = index;
               while (true) {
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 48;
                        break;
                     case 1:
                        salt = 6;
                        break;
                     case 2:
                        salt = 127;
                        break;
                     case 3:
                        salt = 51;
                        break;
                     case 4:
                        salt = 34;
                        break;
                     case 5:
                        salt = 72;
                        break;
                     default:
                        salt = 85;
                        break;
                  }
                  chars[position] = (char) (chars[position] ^ (seed ^ salt));
                  index++;
                  if (seed != 0) {
                     checkEnd = true;
                     break;
                  }
                  position = seed;
               }
            }
         }
      }
      strings = decoded;
   }

   public ColorPickerPanel() {
      this.actionListeners = new ArrayList();
      this.popupShown = false;
      this.initUi();
   }

   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.picker.setDisable(!enabled);
      if (!this.picker.isDisable()) {
         this.picker.setMinSize(68.0D, 22.0D);
      } else {
         this.picker.setMinSize(-1.0D, -1.0D);
      }

   }

   public void setToolTipText(String text) {
      super.setToolTipText(text);
      Tooltip tooltip = null;
      if (!CollectionUtils.isEmpty(text)) {
         tooltip = new Tooltip(text);
      }

      this.picker.setTooltip(tooltip);
   }

   private void initUi() {
      Scene scene = new Scene(new Group());
      scene.getStylesheets().add(strings[1]);
      this.picker = new ColorPicker(Color.BURLYWOOD);
      this.picker.setMinSize(68.0D, 22.0D);
      this.picker.setOpacity(1.0D);
      this.refreshStyle();
      this.picker.showingProperty().addListener((value, oldValue, newValue) -> {
         this.onShowingChanged(value, oldValue, newValue);
      });
      this.picker.layout();
      this.setEnabled(this.isEnabled());
      this.setVisible(this.isEnabled());
      this.setToolTipText(this.getToolTipText());
      ((Group)scene.getRoot()).getChildren().add(this.picker);
      this.picker.setOnAction((event) -> {
         this.fireAction((ActionEvent)(Object)event);
      });
      Platform.runLater(() -> {
         this.setScene(scene);
      });
   }

   private void onShowingChanged(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
      if (Boolean.TRUE.equals(newValue)) {
         PopupWindow window = this.findPopupWindow();
         if (window == null) {
            return;
         }

         window.getScene().getRoot().getChildrenUnmodifiable().get(0).lookupAll(strings[3]).stream().forEach((node) -> {
            int[] flags = getState();
            Color fill = (Color)((Rectangle)(Object)node).getFill();
            if (!this.popupShown) {
               ((Rectangle)(Object)node).setFill(fill.saturate());
               if (flags != null) {
                  return;
               }
            }

            ((Rectangle)(Object)node).setFill(fill);
         });
         this.popupShown = true;
      }

   }

   private void refreshStyle() {
      String hex = toHexString(this.picker.getValue());
      this.picker.setStyle((new StringBuilder()).insert(0, strings[4]).append(hex).append("").toString());
      this.picker.layout();
   }

   private void fireAction(ActionEvent event) {
      int[] flags = getState();
      java.awt.event.ActionEvent awtEvent = new java.awt.event.ActionEvent(this, 0, strings[2]);
      Iterator iterator = this.actionListeners.iterator();
      boolean checkNext = flags != null;
      while (true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               this.refreshStyle();
               return;
            }

            checkNext = false;
            continue;
         }

         ((ActionListener)iterator.next()).actionPerformed(awtEvent);
         checkNext = true;
      }
   }

   public static String toRgbString(Color color) {
      return String.format(strings[0], Integer.valueOf((int)(color.getRed() * 255.0D)), Integer.valueOf((int)(color.getGreen() * 255.0D)), Integer.valueOf((int)(color.getBlue() * 255.0D)));
   }

   public static String toHexString(Color color) {
      String green = Integer.toHexString((int)(color.getGreen() * 255.0D));
      if (green.equals("")) {
         green = (new StringBuilder()).insert(0, green).append("").toString();
      }

      String red = Integer.toHexString((int)(color.getRed() * 255.0D));
      if (red.equals("")) {
         red = (new StringBuilder()).insert(0, red).append("").toString();
      }

      String blue = Integer.toHexString((int)(color.getBlue() * 255.0D));
      if (blue.equals("")) {
         blue = (new StringBuilder()).insert(0, blue).append("").toString();
      }

      String alpha = Integer.toHexString((int)(color.getOpacity() * 255.0D));
      if (alpha.equals("")) {
         alpha = (new StringBuilder()).insert(0, alpha).append("").toString();
      }

      String stringed = (new StringBuilder()).insert(0, "").append(red).append(green).append(blue).append(alpha).toString();
      return stringed;
   }

   public void addActionListener(ActionListener listener) {
      this.actionListeners.add(listener);
   }

   public void removeActionListener(ActionListener listener) {
      this.actionListeners.remove(listener);
   }

   public java.awt.Color getAwtColor() {
      Color value = this.picker.getValue();
      float red = (float)value.getRed();
      float green = (float)value.getGreen();
      float blue = (float)value.getBlue();
      float alpha = (float)value.getOpacity();
      java.awt.Color color = new java.awt.Color(red, green, blue, alpha);
      return color;
   }

   public void setAwtColor(java.awt.Color color) {
      if (color == null) {
         return;
      }

      double red = (double)color.getRed() / 255.0D;
      double green = (double)color.getGreen() / 255.0D;
      double blue = (double)color.getBlue() / 255.0D;
      double alpha = (double)color.getAlpha() / 255.0D;
      Color fxColor = new Color(red, green, blue, alpha);
      Platform.runLater(() -> {
         this.picker.setValue(fxColor);
         this.refreshStyle();
      });
   }

   private PopupWindow findPopupWindow() {
      int[] flags = getState();
      Iterator iterator = Window.getWindows().iterator();
      boolean checkNext = flags != null;
      while (true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               return null;
            }

            checkNext = false;
            continue;
         }

         Window window = (Window)iterator.next();
         if (window instanceof PopupWindow) {
            return (PopupWindow)(Object)window;
         }

         checkNext = true;
      }
   }

   public static void setState(int[] flags) {
      ColorPickerPanel.state = flags;
   }

   public static int[] getState() {
      return state;
   }
}
