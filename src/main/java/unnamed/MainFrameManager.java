/*
 * Keeps one lazily built application JFrame and serves as its window and focus listener. getFrame
 * makes the single manager on first call, and createFrame builds a 700 by 800 frame titled from a
 * bundle lookup of strings[0] with its icon loaded from strings[1], only while no frame is held,
 * then shows it on every call. While the frame is opened, activated or focused the manager
 * registers focusHandler with the current AppContext3, and it unregisters it on deactivation,
 * focus loss or closing. Closing disposes the frame and drops the reference, so the next getFrame
 * builds a fresh one.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class MainFrameManager extends WindowAdapter {
   /**
    * Null until createFrame first runs and again after windowClosing, which makes the next
    * createFrame build a new frame.
    */
   private JFrame frame = null;
   /**
    * Accepts every input; this is the handler added to AppContext3 while the frame has focus.
    */
   private KeyHandler focusHandler = (c) -> {
      return true;
   };
   /**
    * Stays null until the first getFrame call, so getInstance returns null before then.
    */
   private static MainFrameManager instance;
   private static final String[] strings;

   // Decodes the obfuscated string table.
   static {
      // Each pass takes chunkLength chars after pos, XORs them one at a time with seed and a
      // per-position salt, interns the result into the next decoded slot, then reads the next
      // chunk's length from the char that follows.
      String[] decoded = new String[2];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
              .length();
      char chunkLength = '\u001b';
      int pos = -1;
      java.util.Arrays.fill(decoded, "");
      outer:
      while (true) {
         if (encoded.length() == 0) { strings = decoded; break; }
         pos++;
         char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
         int charCount = chars.length;
         int index = 0;
         int limit = charCount;
         char[] buffer = chars;
         int seed = 98;
         int state;
         if (charCount <= 1) {
            state = 0;
         } else {
            state = 1;
         }
         while (true) {
            if (state == 0) {
               int seedCopy = seed;
               char[] target = buffer;
               int targetIndex = index;
               while (true) {
                  char[] out = target;
                  int slot = targetIndex;
                  int key = seedCopy;
                  char current = target[targetIndex];
                  int salt;
                  // The salt depends on the char's index modulo 7, so index 8 takes case 1 and is
                  // XORed with 98 ^ 89.
                  switch (index % 7) {
                     case 0:
                        salt = 97;
                        break;
                     case 1:
                        salt = 89;
                        break;
                     case 2:
                        salt = 13;
                        break;
                     case 3:
                        salt = 35;
                        break;
                     case 4:
                        salt = 34;
                        break;
                     case 5:
                        salt = 77;
                        break;
                     default:
                        salt = 36;
                        break;
                  }
                  out[slot] = (char) (current ^ (key ^ salt));
                  index++;
                  if (seed != 0) {
                     break;
                  }
                  seedCopy = seed;
                  target = buffer;
                  targetIndex = seed;
               }
               state = 1;
               continue;
            }
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int seedValue = seed;
            limit = limitCopy;
            if (limitCopy <= index) {
               String value = new String(buffer).intern();
               int lastLimit = limit;
               decoded[count++] = value;
               // Once pos passes the end there is no next length char, so the finished table is
               // published to strings and the loop stops.
               if ((pos += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(pos);
                  break;
               }
               strings = decoded;
               MainFrameManager.instance = null;
               break outer;
            }
            state = 0;
         }
      }
   }

   public static JFrame getFrame() {
      // Creates the one manager on first use; later calls reuse it and only reshow or rebuild its
      // frame.
      if (instance == null) {
         instance = new MainFrameManager();
      }

      return instance.createFrame();
   }

   public static MainFrameManager getInstance() {
      return instance;
   }

   private JFrame createFrame() {
      if (this.frame == null) {
         this.frame = new JFrame(BundleMessages.lookup(strings[0]));
         this.frame.setSize(700, 800);
         // Added as both window and focus listener, so the register and unregister handlers below
         // fire for this frame.
         this.frame.addWindowListener(this);
         this.frame.addWindowFocusListener(this);
         ImageIcon icon = new ImageIcon(strings[1]);
         this.frame.setIconImage(icon.getImage());
      }

      this.frame.setVisible(true);
      return this.frame;
   }

   public void windowGainedFocus(WindowEvent event) {
      AppContext3.current().register(this.focusHandler);
   }

   public void windowOpened(WindowEvent event) {
      AppContext3.current().register(this.focusHandler);
   }

   public void windowActivated(WindowEvent event) {
      AppContext3.current().register(this.focusHandler);
   }

   public void windowLostFocus(WindowEvent event) {
      AppContext3.current().unregister(this.focusHandler);
   }

   public void windowClosing(WindowEvent event) {
      AppContext3.current().unregister(this.focusHandler);
      // Dropping the reference makes the next getFrame build a new frame instead of showing the
      // disposed one.
      this.frame.dispose();
      this.frame = null;
   }

   public void windowDeactivated(WindowEvent event) {
      AppContext3.current().unregister(this.focusHandler);
   }
}
