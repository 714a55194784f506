/*
 * Narrows a stream to the elements of a given class and passes them on typed as that class.
 */
package unnamed;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class StreamFilters {
  public static <RESULT extends INPUT, INPUT> Stream<RESULT> filterAndCast(Stream<INPUT> stream, Class<RESULT> expectedType) {
    // Filtering first means cast never fails; null elements are dropped because isInstance returns
    // false for null.
    return stream.filter(instanceOf(expectedType)).map(expectedType::cast);
  }
  
  public static <RESULT extends INPUT, INPUT> Predicate<INPUT> instanceOf(Class<RESULT> expectedType) {
    return expectedType::isInstance;
  }
}
