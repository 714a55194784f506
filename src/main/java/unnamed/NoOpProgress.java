/*
 * Progress listener that ignores every value; main passes it to the exporter's execute.
 */
package unnamed;

import java.util.function.Consumer;

class NoOpProgress implements Consumer<Float> {
    @Override
    public void accept(Float t) {
        /* does nothing */
    }
}
