/*
 * Six public int counters owned by a Document3, all starting at zero; callers change the fields
 * directly.
 */
package unnamed;

public class Counters {
	public int countA;
	public int countB;
	public int countC;
	public int countD;
	public int countE;
	public int countF;
	final Document3 owner;

	public Counters(Document3 f) {
		owner = f;
		countA = 0;
		countB = 0;
		countC = 0;
		countD = 0;
		countE = 0;
		countF = 0;
	}

}
