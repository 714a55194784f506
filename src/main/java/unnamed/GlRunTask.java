/*
 * Runs a hit batch on the scene object in the background, passing on both stored flags and giving
 * the task itself as the progress sink; it always returns null.
 */
package unnamed;

class GlRunTask extends BackgroundTask {

    private final SceneObject model;
    private final boolean clearFirst;
    private final boolean notify;

    GlRunTask(ProgressPanel progress,
              SceneObject model, boolean clearFirst, boolean notify) {
        super(progress);
        this.model = model;
        this.clearFirst = clearFirst;
        this.notify = notify;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();
        model.runHitBatch(clearFirst, notify, this);
        return null;
    }

}
