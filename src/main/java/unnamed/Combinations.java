package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility for generating all K-combinations of [1..N]. Combinations are
 * generated on construction and cached in a Map.
 * Use {@link #getCombination(int)} to retrieve a combination array or
 * {@link #getAllCombinations()} to retrieve all cached combinations.
 */
public class Combinations {

    private int n;
    private int k;
    private int count;
    private int index;
    private Map<Integer, int[]> combinations = new HashMap<>();
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[2];
        int next = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 3;
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            // a chunk of at most one character is decoded before its length is checked
            boolean decodeFirst = chars.length <= 1;
            while (decodeFirst || k < chars.length) {
                decodeFirst = false;
                int key;
                switch (k % 7) {
                    case 0:
                        key = 92;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 76;
                        break;
                    case 4:
                        key = 111;
                        break;
                    case 5:
                        key = 38;
                        break;
                    default:
                        key = 79;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (37 ^ key));
                k++;
            }
            decoded[next++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
    }

    /**
     * @return the total number of combinations
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the size of the set (N)
     */
    public int getN() {
        return n;
    }

    /**
     * @return the combination size (K)
     */
    public int getK() {
        return k;
    }

    /**
     * Retrieve a specific combination by index.
     * @param index index of the combination
     * @return an int[] of length K with 1-based values
     */
    public int[] getCombination(int index) {
        return combinations.get(index);
    }

    /**
     * @return all cached combinations
     */
    public Collection<int[]> getAllCombinations() {
        return combinations.values();
    }

    /**
     * Construct and generate all K-combinations of [1..n].
     * @param n total number of elements in the set
     * @param k size of each combination
     */
    public Combinations(int n, int k) {
        this.n = n;
        this.k = k;

        // compute binomial coefficient C(n, k) iteratively
        int res = 1;
        for (int i = 1, j = n; i <= k; i++, j--) {
            res = res * j / i;
        }
        count = res;
        index = 0;

        int[] comb = new int[k];
        int[] all = new int[n];

        // prepare values [0..n-1]
        for (int i = 0; i < n; i++) {
            all[i] = i;
        }

        // generate all combinations (recursively)
        generate(0, comb, all, n);
    }

    /**
     * Recursive backtracking generator.
     * @param start current write position in comb
     * @param comb current combination array (size k)
     * @param all remaining values to choose from (size items)
     * @param items number of items in <code>all</code>
     */
    private void generate(int start, int[] comb, int[] all, int items) {
        int[] remaining = new int[n];

        // prune if not enough items left to complete combination
        if (items < k - start) {
            return;
        }

        // if we've filled the combination, record it (convert 0-based to 1-based)
        if (start == k) {
            int[] combinationCopy = new int[k];
            combinations.put(index, combinationCopy);
            for (int i = 0; i < k; i++) {
                combinationCopy[i] = comb[i] + 1;
            }
            index++;
            return;
        }

        // try each remaining candidate
        for (int i = 0; i < items; i++) {
            comb[start] = all[i];
            // next candidates are the values after all[i]
            for (int j = i + 1; j < items; j++) {
                remaining[j - i - 1] = all[j];
            }
            generate(start + 1, comb, remaining, items - i - 1);
        }
    }

    public static void main(String args[]) {
        // Example usage: print all 5-combinations of [1..8]
        Combinations combs = new Combinations(8, 5);
        for (int i = 0; i < combs.getCount(); i++) {
            int[] c = combs.getCombination(i);
            System.out.print("");
            for (int j = 0; j < combs.getK(); j++) {
                System.out.print(c[j]);
                if (j < combs.getK() - 1) {
                    System.out.print(strings[1]);
                }
            }
            System.out.println(strings[0]);
        }
        System.out.println("\n");
    }
}
