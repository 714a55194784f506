/*
 * PropertyBase event tagged with the PovWindow it applies to.
 */
package unnamed;

public class ScopedEvent extends PropertyBase {

        public PovWindow scope;

        public ScopedEvent(final PovWindow scope) {

                this.scope = scope;
        }
}
