package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PolynomialRootsTest
{
	@Test
	void realRootsBesideAComplexPairAreFound()
	{
		// (x + 2)(x + 3)(x^2 + 2): the solver gives the real roots with imaginary parts of about 1e-16
		double[] roots = PolynomialRoots.solveRealRoots(1, 5, 8, 10, 12);
		assertNotNull(roots);
		Arrays.sort(roots);
		assertArrayEquals(new double[] { -3, -2 }, roots, 1e-9);
	}

	@Test
	void noRealRootGivesNull()
	{
		// (x^2 + 1)(x^2 + 4)
		assertNull(PolynomialRoots.solveRealRoots(1, 0, 5, 0, 4));
	}
}
