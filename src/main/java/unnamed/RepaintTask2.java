/*
 * Runnable that repaints the given panel when run, so a repaint can be handed to any executor or
 * queue.
 */
package unnamed;

class RepaintTask2 implements Runnable
{

    final LevelLayerData panel;

    RepaintTask2(final LevelLayerData panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        this.panel.repaint();
    }
}
