/*
 * Checks Combinations on 3-element subsets of 5 elements. It checks the count, the first and last
 * subsets with 1-based values, that each subset is strictly increasing and that none repeats. It
 * also checks how many lines main prints.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CombinationsTest
{
	@Test
	void enumeratesEveryKSubsetOnceInOrder()
	{
		Combinations combs = new Combinations(5, 3);
		// 5 choose 3 gives 5*4*3/(3*2*1) = 10.
		assertEquals(10, combs.getCount());
		assertArrayEquals(new int[] { 1, 2, 3 }, combs.getCombination(0));
		assertArrayEquals(new int[] { 3, 4, 5 }, combs.getCombination(9));
		Set<String> seen = new HashSet<>();
		for (int[] c : combs.getAllCombinations())
		{
			assertEquals(true, c[0] < c[1] && c[1] < c[2]);
			seen.add(c[0] + "," + c[1] + "," + c[2]);
		}
		// Ten distinct triples against a count of ten means no combination repeats.
		assertEquals(10, seen.size());
	}

	@Test
	void mainPrintsOneLinePerCombination()
	{
		String out = StdOut.capture(() -> Combinations.main(new String[0]));
		// Empty lines are left out of the count.
		assertEquals(56, out.lines().filter(l -> !l.isEmpty()).count());
	}
}
