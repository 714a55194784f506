/*
 * Checks CubicSolver.solveCubicRoots on one cubic with three real roots and one with a single real
 * root, and that main prints four lines.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CubicSolverTest
{
	@Test
	void threeRealRootsComeFromTheTrigonometricBranch()
	{
		// (x - 1)(x - 2)(x - 3)
		double[] roots = CubicSolver.solveCubicRoots(1, -6, 11, -6);
		// Sorting makes the comparison independent of the order the roots come back in.
		Arrays.sort(roots);
		assertArrayEquals(new double[] { 1, 2, 3 }, roots, 1e-9);
	}

	@Test
	void oneRealRootComesFromCardanosFormula()
	{
		// (x - 2)(x^2 + 1)
		assertArrayEquals(new double[] { 2 }, CubicSolver.solveCubicRoots(1, -2, 1, -2), 1e-9);
	}

	@Test
	void mainPrintsTheRootsOfItsExample()
	{
		// StdOut.capture collects what main prints.
		String out = StdOut.capture(() -> CubicSolver.main(new String[0]));
		assertEquals(4, out.lines().count());
	}
}
