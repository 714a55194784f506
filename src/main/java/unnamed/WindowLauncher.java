/*
 * Builds and shows the launcher's main window. A static initializer computes the title once when
 * the class loads. run() then sets the system look and feel, puts a LauncherPanel bound to the
 * owning Launcher into a frame, sizes and centers it, and shows it.
 */
package unnamed;

import javax.swing.JFrame;
import javax.swing.UIManager;

class WindowLauncher implements Runnable {
   private static final String windowTitle;
   final Launcher owner;

   // Decodes the window title.
   static {
      char[] chars = "".toCharArray();
      int key = 46;
      int index = 0;

      // The do-while body runs before its test, so this guard keeps an empty array from being
      // indexed.
      if (chars.length > 0)
      do {
         int mask;
         switch (index % 7) {
         case 0:
            mask = 85;
            break;
         case 1:
            mask = 105;
            break;
         case 2:
            mask = 79;
            break;
         case 3:
            mask = 79;
            break;
         case 4:
            mask = 122;
            break;
         case 5:
            mask = 110;
            break;
         default:
            mask = 66;
         }

         // Each character is XORed with key XOR a mask that cycles through seven values by index.
         chars[index] = (char)(chars[index] ^ (key ^ mask));
         index++;
      } while (index < chars.length);

      windowTitle = new String(chars).intern();
   }

   WindowLauncher(Launcher owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
         Log.LOGGER.debug(Log.stackTrace(e));
      }

      JFrame frame = new JFrame(windowTitle);
      // Three is EXIT_ON_CLOSE, so closing this window ends the JVM.
      frame.setDefaultCloseOperation(3);
      frame.getContentPane().add(new LauncherPanel(this.owner));
      frame.setSize(500, 300);
      // Fixing the minimum first keeps pack from shrinking the frame below 500 by 300.
      frame.setMinimumSize(frame.getSize());
      frame.pack();
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
   }
}
