/*
 * Pushes the context's current hit output to a scene object in the background, enabled at factor
 * 1.0; it always returns null.
 */
package unnamed;

class GlUpdateTask extends BackgroundTask {

    private final SceneObject renderer;

    GlUpdateTask(ProgressPanel progress, SceneObject renderer) {
        super(progress);
        this.renderer = renderer;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        renderer.setHitOutput(true,
                AppContext3.getInstance().getHitOutput(),
                1.0);
        return null;
    }

}
