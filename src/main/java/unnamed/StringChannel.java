package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A text value that can be read and written, such as the text of an editor field. */
public interface StringChannel extends Supplier<String>, Consumer<String> {
}
