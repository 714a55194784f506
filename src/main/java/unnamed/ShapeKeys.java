package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keys under which a primitive's generated geometry is kept: the parameters it is made from, so
 * that equal parameters give equal keys.
 */
public final class ShapeKeys {

	private ShapeKeys() {
	}

	public static List<Object> of(Object... parameters) {
		// Cloning the arguments means later changes to the caller's array leave the key alone. The
		// list compares element by element, but array parameters compare by identity.
		return Collections.unmodifiableList(Arrays.asList(parameters.clone()));
	}
}
