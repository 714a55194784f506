/*
 * Finds the real roots of a quartic polynomial with the Commons Math Laguerre solver, which
 * returns every complex root, and keeps those whose imaginary part lies within the solver's
 * accuracy. solveRealRoots returns null when solving fails or no root is real, so callers must
 * check for null before using the array; main runs one fixed example and prints messages from the
 * labels table.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.math3.analysis.solvers.LaguerreSolver;
import org.apache.commons.math3.complex.Complex;

public class PolynomialRoots {
    public static double[] solveRealRoots(double a4, double a3, double a2, double a1, double a0) {
        LaguerreSolver solver = new LaguerreSolver();

        Complex[] roots;

        // LaguerreSolver expects the coefficients in increasing order of degree
        double[] coefficients = {a0, a1, a2, a3, a4};

        try {
            // The second argument is the starting guess for the iteration; solver failures are
            // caught below and turned into a null result.
            roots = solver.solveAllComplex(coefficients, 0);
        } catch (Exception exception) {
            Log.LOGGER.error(exception.getMessage());
            return null;

        }

        // Sized for the worst case of all roots being real, then trimmed to realRootsCount after
        // filtering.
        double[] realRoots = new double[roots.length];

        if (realRoots == null) {
            return null;
        }

        int realRootsCount = 0;
        for (int i = 0, j = 0; i < roots.length; i++) {
            // a real root comes back with an imaginary part within the solver's accuracy, not always 0
            if (Math.abs(roots[i].getImaginary()) > Math.max(solver.getRelativeAccuracy() * roots[i].abs(), solver.getAbsoluteAccuracy())) {
                continue;
            }

            // j packs the accepted roots at the front, so the first realRootsCount slots are
            // valid.
            realRoots[j++] = roots[i].getReal();
            realRootsCount++;
        }

        // An all-complex result gives null, not an empty array.
        if (realRootsCount == 0) {
            return null;
        } else {
            double[] result = new double[realRootsCount];
            for (int i = 0; i < realRootsCount; i++) {
                result[i] = realRoots[i];
            }


            return result;
        }
    }

    /**
     * Messages for main: index 1 when no root is found, 0 after the count, 2 before each root.
     */
    private static final String[] labels;

    // Decodes the packed labels
    static {
        String[] strings = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\f';
        int offset = -1;
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 94;
                        break;
                    case 4:
                        key = 48;
                        break;
                    case 5:
                        key = 127;
                        break;
                    default:
                        key = 79;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (74 ^ key));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            offset += partLength;
            // The character after each part holds the length of the next part.
            if (offset < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            break;
        }
        labels = strings;
    }

    public static void main(String[] args) throws IOException {


        // Example 4x^4 + x^3 - 3x^2 + 10x: since a0 is 0, x = 0 is a root, and the cubic factor
        // goes from -12 at x = -2 to 10 at x = -1, so another real root lies between them.
        double a4 = 4.0;
        double a3 = 1;
        double a2 = -3.0;
        double a1 = 10.0;
        double a0 = 0;

        double[] roots = PolynomialRoots.solveRealRoots(a4, a3, a2, a1, a0);

        if (roots == null) {
            System.out.println(labels[1]);

            return;
        }
        System.out.println(roots.length + labels[0]);

        for (int i = 0; i < roots.length; i++) {
            System.out.println(labels[2] + roots[i]);
        }
    }
}
