/*
 * Runnable task that calls repaint on its DrawingPanel when run.
 */
package unnamed;

class RepaintTask implements Runnable {
   final DrawingPanel canvas;

   RepaintTask(DrawingPanel canvas) {
      this.canvas = canvas;
   }

   @Override
   public void run() {
      this.canvas.repaint();
   }
}
