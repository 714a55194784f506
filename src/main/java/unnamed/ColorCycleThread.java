/*
 * Runs an animation loop for a ColorCycleComponent: each pass it checks the owner's running flag,
 * updates phase-specific state, repaints the owner and sleeps for the owner's delay. Phase 3
 * advances the owner's shift by 10 each pass, and phase 4 with a gradient sets the foreground to a
 * cosine-weighted blend of the gradient's two colours.
 */
package unnamed;

import java.awt.Color;

class ColorCycleThread extends Thread
{
    double angle = 0.0;
    final ColorCycleComponent owner;

    ColorCycleThread(final ColorCycleComponent owner)
    { this.owner = owner; }

    @Override // Runnable
    public void run()
    {
        final int[] counts = FileUtil.readCounts();
        // With no counts the running flag is checked from the first pass; with counts the first
        // pass always runs, and the flag is checked from the second pass on.
        boolean checkRunning = (counts == null);
        while (true)
        {
            if (checkRunning && !owner.running)
              { return; }
            checkRunning = true;
            boolean blend = true;
            if (owner.phase == 3)
            {
              owner.shift += 10;
              blend = (counts != null);
            }
            if (blend && (owner.phase == 4) && (owner.gradient != null))
            {
              // A step of pi/10 gives 20 passes per full colour swing; mix1 and mix2 always sum to
              // 1, so at angle pi/10 cos is about 0.951 and the blend is about 97.6% colour 1.
              angle += Math.PI / 10.0;
              final double phase2 = Math.cos(angle);
              final double mix1 = (1.0 + phase2) / 2.0;
              final double mix2 = (1.0 - phase2) / 2.0;
              angle %= 2.0 * Math.PI;
              final Color c1 = owner.gradient.getColor1(); final Color c2 = owner.gradient.getColor2();
              // Each channel is clamped to 0..255 before building the Color.
              final int r = Math.min(Math.max((int) ((c1.getRed() * mix1) + (c2.getRed() * mix2)), 0), 255);
              final int g = Math.min(Math.max((int) ((c1.getGreen() * mix1) + (c2.getGreen() * mix2)), 0), 255);
              final int b = Math.min(Math.max((int) ((c1.getBlue() * mix1) + (c2.getBlue() * mix2)), 0), 255);
              owner.setForeground(new Color(r, g, b));
            }
            owner.repaint();
            try
            { sleep(owner.delay); }
            catch (final InterruptedException ex)
            {
              // An interrupt ends the thread only when no counts were read; otherwise the loop
              // carries on with its next pass.
              if (counts == null)
                { return; }
            }
        }
    }
}
