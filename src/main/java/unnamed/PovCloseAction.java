package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.ActionGuard;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.DockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

public class PovCloseAction extends SimpleButtonAction implements ActionGuard {
   private DockActionSource source;
   private AppContext3 controller;
   private static final String[] strings;

   // Decodes the obfuscated string table in two rounds.
   static {
      String[] decoded = new String[4];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
              .length();
      char chunkLength = '\u0005';
      int pos = -1;
      java.util.Arrays.fill(decoded, "");
      outer:
      while (true) {
         if (encoded.length() == 0) { strings = decoded; break; }
         int seed = 94;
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
                           strings = decoded;
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((pos += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(pos);
                              continue outer;
                           }
                           encoded = "";
                           encodedLength = ""
                                   .length();
                           chunkLength = '\t';
                           pos = -1;
                           break;
                     }
                     seed = 85;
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
                        salt = 126;
                        break;
                     case 1:
                        salt = 15;
                        break;
                     case 2:
                        salt = 41;
                        break;
                     case 3:
                        salt = 35;
                        break;
                     case 4:
                        salt = 16;
                        break;
                     case 5:
                        salt = 57;
                        break;
                     default:
                        salt = 100;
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

   public PovCloseAction(PovDockable2 pov, AppContext3 controller) {
      this.controller = controller;
      this.setText(BundleMessages.lookup(strings[1]));
      this.source = new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.RIGHT_OF_ALL), new DockAction[]{this});
      this.setIcon(IconLoader.loadIconFromDir(strings[3], strings[0], 18));
   }

   public void action(Dockable dockable) {
      super.action(dockable);
      if (!(dockable instanceof PovDockable2)) {
         return;
      }

      PovDockable2 pov = (PovDockable2)dockable;
      PropertyMap dr = new PropertyMap();
      dr.set(strings[2], pov.getPov());
      if ((Boolean)this.controller.dispatch(ActionType.BEFORE_CLOSE_POV_WINDOW, dr)) {
         this.controller.dispatch(ActionType.CLOSE_POV_WINDOW, dr);
      }

   }

   public DockActionSource getSource(Dockable dockable) {
      return this.source;
   }

   public boolean react(Dockable dockable) {
      return dockable instanceof PovDockable2;
   }
}
