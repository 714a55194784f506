package unnamed;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations.NonNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public abstract class PovDockable extends DefaultDockable {
   public static final String ID;
   @Deprecated
   protected Path path;
   @Nullable
   protected final AppContext4 owner;
   public static final int SMALL_ICON_SIZE = 18;
   public static final int LARGE_ICON_SIZE = 24;
   private static String[] names;
   private static final String[] texts;

   @NonNull
   public final AbstractUi getUi() {
      return this.owner.getUi();
   }

   @NonNull
   public final AppContext4 getOwner() {
      return this.owner;
   }

   public abstract Component buildComponent();

   @Nullable
   protected DefaultDockActionSource createActionSource() {
      return null;
   }

   protected PovDockable(AppContext4 context, Path path) {
      this.owner = Objects.requireNonNull(context, texts[1]);
      this.path = path;
   }

   public Path getPath() {
      return this.path;
   }

   public void focus() {
      this.getController().setFocusedDockable(this, true);
   }

   /** Shows this panel in its dock, as its owner asks with the {@link PovOwner} name. */
   public void show2() {
      this.showPanel();
   }

   public void hide2() {
      this.hidePanel();
   }

   /** Puts the panel's component in, when it has one yet. */
   protected void initView() {
      Component component = this.buildComponent();
      if (component != null) {
         this.add(component);
      }
   }

   /** Takes the panel's icon (whose path may come from the context's properties) and title anew. */
   protected void applySettings(AppContext3 context) {
      if (context != null) {
         this.applyIcon();
         this.refreshTitle();
      }
   }

   /** The application context that the panel's actions report to. */
   public AppContext3 getSettings() {
      return AppContext3.getInstance();
   }

   public void hidePanel() {
      this.getOwner().getFrontend().hide(this);
   }

   public void showPanel() {
      String[] names = getStrings();
      if (this.getDockParent() != null) {
         this.getDockParent().setFrontDockable(this);
         if (names != null) {
            return;
         }
      }

      this.getOwner().getFrontend().show(this);
   }

   protected void addActions(@NonNull DefaultDockActionSource source) {
      this.addDefaultActions(source);
   }

   /** Adds the actions every panel has: the button that hides it. */
   protected void addDefaultActions(@NonNull DefaultDockActionSource source) {
      SimpleButtonAction action = new SimpleButtonAction();
      action.setText(BundleMessages.lookup(texts[4]));
      action.setIcon(IconLoader.loadIconFromDir(texts[2], texts[3], SMALL_ICON_SIZE));
      action.addActionListener((e) -> {
         this.hidePanel();
      });
      source.add(new DockAction[]{action});
   }

   public boolean isShowingPanel() {
      return this.isDockableShowing();
   }

   public String getTitleName() {
      return this.getTitleText();
   }

   public Icon getIcon() {
      return this.getLargeIcon();
   }

   public boolean addToMenu(@Nullable JMenu menu) {
      if (menu == null) {
         return false;
      } else {
         JCheckBoxMenuItem item = new JCheckBoxMenuItem(this.getTitleText(), this.getTitleIcon());
         item.setSelected(this.getDockParent() != null);
         item.addActionListener((e) -> {
            String[] names = getStrings();
            if (this.isDockableShowing()) {
               this.hidePanel();
               if (names != null) {
                  return;
               }
            }

            this.showPanel();
         });
         menu.getPopupMenu().addPopupMenuListener(new PopupListener(this, item));
         menu.add(item);
         return true;
      }
   }

   protected boolean isFront() {
      return this.getDockParent().getFrontDockable() == this;
   }

   protected String getName() {
      return this.getTitleText();
   }

   protected boolean isClosable() {
      return true;
   }

   protected boolean isMovable() {
      return true;
   }

   public int getSmallIconSize() {
      return SMALL_ICON_SIZE;
   }

   public int getLargeIconSize() {
      return LARGE_ICON_SIZE;
   }

   public final ImageIcon getSmallIcon() {
      return IconLoader.loadIconFromPath(this.getIconPath(), this.getSmallIconSize());
   }

   public final ImageIcon getLargeIcon() {
      return IconLoader.loadIconFromPath(this.getIconPath(), this.getLargeIconSize());
   }

   @Nullable
   protected abstract java.nio.file.Path getIconPath();

   protected final void applyIcon() {
      ImageIcon icon = this.getSmallIcon();
      if (icon != null) {
         this.setTitleIcon(icon);
      }

   }

   public void refreshTitle() {
      this.setTitleText(this.getTitleText());
   }

   public static void setStrings(String[] strings) {
      names = strings;
   }

   public static String[] getStrings() {
      return names;
   }

   // Decodes the obfuscated string table in two rounds.
   static {
      String[] decoded = new String[5];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
              .length();
      char chunkLength = '\u0014';
      String[] initialNames = new String[5];
      int pos = -1;
      setStrings(initialNames);
      java.util.Arrays.fill(decoded, "");
      outer:
      while (true) {
         if (encoded.length() == 0) { texts = decoded; ID = PovDockable.texts[0]; break; }
         int seed = 8;
         pos++;
         String chunk = encoded.substring(pos, pos + chunkLength);
         int round = -1;
         while (true) {
            int mode = round;
            int modeCopy = round;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = seed;
            int state;
            if (charCount <= 1) {
               state = 0;
            } else {
               state = 1;
            }
            while (true) {
               if (state != 0) {
                  int limitCopy = limit;
                  char[] bufferCopy = buffer;
                  int keyCopy = key;
                  limit = limitCopy;
                  if (limitCopy <= index) {
                     String value = new String(buffer).intern();
                     int lastLimit = limit;
                     switch (mode) {
                        case 0:
                           decoded[count++] = value;
                           if ((pos += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(pos);
                              break;
                           }
                           texts = decoded;
                           ID = PovDockable.texts[0];
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((pos += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(pos);
                              continue outer;
                           }
                           encoded = "";
                           encodedLength = "".length();
                           chunkLength = '\u0005';
                           pos = -1;
                           break;
                     }
                     seed = 125;
                     pos++;
                     chunk = encoded.substring(pos, pos + chunkLength);
                     round = 0;
                     break;
                  }
                  state = 0;
                  continue;
               }
               int keyValue = key;
               char[] target = buffer;
               int targetIndex = index;
               while (true) {
                  char[] out = target;
                  int slot = targetIndex;
                  int mixKey = keyValue;
                  char current = target[targetIndex];
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 71;
                        break;
                     case 1:
                        salt = 10;
                        break;
                     case 2:
                        salt = 68;
                        break;
                     case 3:
                        salt = 13;
                        break;
                     case 4:
                        salt = 86;
                        break;
                     case 5:
                        salt = 8;
                        break;
                     default:
                        salt = 1;
                        break;
                  }
                  out[slot] = (char) (current ^ (mixKey ^ salt));
                  index++;
                  if (key != 0) {
                     state = 1;
                     break;
                  }
                  keyValue = key;
                  target = buffer;
                  targetIndex = key;
               }
            }
         }
      }
   }
}
