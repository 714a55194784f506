/*
 * Runnable that repaints the given DrawingPanel each time it runs.
 */
package unnamed;

class RepaintRunnable implements Runnable {
   final DrawingPanel canvas;

   RepaintRunnable(DrawingPanel canvas) {
      this.canvas = canvas;
   }

   @Override
   public void run() {
      this.canvas.repaint();
   }
}
