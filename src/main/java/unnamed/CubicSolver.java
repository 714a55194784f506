package unnamed;

import java.io.IOException;

/*
 * Solves a cubic equation ax^3 + bx^2 + cx + d = 0
 * analytically, using Cardano's method.
 */
public class CubicSolver {
    private static final String[] MESSAGES;

    // Decodes the encrypted string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000f';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer: while (true) {
            if (data.length() == 0) { MESSAGES = decoded; break outer; }
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = 14;
            int state;
            if (charCount <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int keyCopy = key;
                    char[] bufferCopy = buffer;
                    int position = index;
                    while (true) {
                        char[] output = bufferCopy;
                        int target = position;
                        int mixKey = keyCopy;
                        char original = bufferCopy[position];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 115;
                                break;
                            case 1:
                                salt = 96;
                                break;
                            case 2:
                                salt = 79;
                                break;
                            case 3:
                                salt = 41;
                                break;
                            case 4:
                                salt = 43;
                                break;
                            case 5:
                                salt = 72;
                                break;
                            default:
                                salt = 25;
                                break;
                        }
                        output[target] = (char) (original ^ (mixKey ^ salt));
                        index++;
                        if (key != 0) {
                            break;
                        }
                        keyCopy = key;
                        bufferCopy = buffer;
                        position = key;
                    }
                    state = 1;
                    continue;
                }
                int limitCopy = limit;
                char[] bufferCopy = buffer;
                int keyValue = key;
                limit = limitCopy;
                if (limitCopy <= index) {
                    String text = new String(buffer).intern();
                    int limitValue = limit;
                    decoded[count++] = text;
                    if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        break;
                    }
                    MESSAGES = decoded;
                    break outer;
                }
                state = 0;
            }
        }
    }

    public static double[] solveCubicRoots(double a, double b, double c, double d) {
        double realPart; // part of a real root
        double sqrTerm;
        double A, B, C, Q, R, theta;
        double[] roots = null;

        // reduced cubic coefficients
        A = b / 3 / a;
        B = c / a - b * b / 3 / a / a;
        C = b * b * b / a / a / a / 13.5 + d / a - b * c / 3 / a / a;

        if (Math.abs(B) < 1e-14) {
            B = 0;
        }

        if (Math.abs(C) < 1e-14) {
            C = 0;
        }

        // determine the terms for the addition
        Q = C * C / 4 + B * B * B / 27;

        if (Math.abs(Q) < 1e-14) {
            Q = 0;
        }
        // real and imaginary part of the roots
        if (Q <= 0) { // Q<=0, 3 real roots
            roots = new double[3];

            if (B != 0) {
                R = -C / 2 / Math.sqrt(-B * B * B / 27);
                sqrTerm = Math.sqrt(-B / 3);
            } else {
                R = 0;
                sqrTerm = 0;
            }

            if (Math.abs(Math.abs(R) - 1) < 1e-14) {
                theta = -Math.PI * (R - 1) / 2;
            } else {
                theta = Math.acos(R);
            }

            // rotate to find other two roots, if necessary,
            // by adding 2pi/3 and 4pi/3 to theta
            for (int m = 0; m <= 2; m++) {
                roots[m] = 2 * sqrTerm * Math.cos((theta + 2 * m * Math.PI) / 3) - A;
                roots[m] = roundTo10Digits(roots[m]);
            }
        } else { // Q>0, one real root
            roots = new double[1];

            // find the roots for the real parts
            realPart = cubicRootTerm(1, Q, C);
            realPart += cubicRootTerm(-1, Q, C);
            realPart -= A;

            // determine the real part
            roots[0] = realPart;
            roots[0] = roundTo10Digits(roots[0]);
        }

        return roots;
    }

    /***** Find the roots for the addition *****/
    public static double cubicRootTerm(double sign, double Q, double C) {
        double sqrterm = sign * Math.sqrt(Q);

        double cng = -C / 2 + sqrterm;

        return sign(cng) * Math.pow(Math.abs(cng), 1.0 / 3);
    }

    public static int sign(double x) {
        if (x > 0) {
            return 1;
        } else if (x < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public static double roundTo10Digits(double x) {
        return sign(x) * Math.floor(Math.abs(x) * 1e10 + 0.5) / 1e10;
    }

    public static void main(String[] args) throws IOException {
        double a = 100000000.0, b = 299980000.0, c = -59999.0, d = 1.0;
        double[] roots;
        roots = solveCubicRoots(a, b, c, d);

        if (roots == null) {
            System.out.println(MESSAGES[0]);
            return;
        }

        System.out.println(roots.length + MESSAGES[1]);

        for (int i = 0; i < roots.length; i++) {
            System.out.println(MESSAGES[2] + roots[i]);
        }
    }
}
