package unnamed;

import java.util.EventListener;

/**
 * The listener interface for receiving results.
 */
public interface ResultListener extends EventListener {

  /**
   * Invoked with a result.
   *
   * @param r the result
   */
  void onResult(PropertyBase r);

}
