/*
 * A fixed three-step run: resolve a context from the arguments, build an Operation from that
 * context and the same arguments, then apply it, with each step supplied by a subclass.
 */
package unnamed;

public abstract class Pipeline {

    protected static final void run(Pipeline pipeline, String[] args) {
        AppContext3 context = pipeline.resolve(args);
        Operation operation = pipeline.build(context, args);
        pipeline.apply(operation);
    }

    protected abstract AppContext3 resolve(String[] args);

    protected abstract Operation build(AppContext3 context, String[] args);

    protected abstract void apply(Operation operation);

}
