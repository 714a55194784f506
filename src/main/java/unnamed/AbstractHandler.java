/*
 * Gives ProgressListener2 an empty handle, so subclasses override it only when they react to
 * messages.
 */
package unnamed;

public abstract class AbstractHandler implements ProgressListener2 {

	@Override
	public void handle(SourceHolder progressMessage) {
	}
}
