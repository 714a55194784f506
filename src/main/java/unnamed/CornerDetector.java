/*
 * Finds Harris corners in a grayscale image held as a row-major int array and draws them as
 * crosshairs. The constructor only stores the pixels; detect then runs the pipeline in order:
 * Sobel gradients per pixel, a Gaussian-weighted structure tensor, a log-scaled Harris response
 * map, strict local maxima above a small threshold, and distance-based suppression. The tensor
 * buffers and the corners list are shared state between these steps, so toPixels shows crosshairs
 * only after detect has run. main reads an image file, shrinks it to at most 8192 pixels per side,
 * converts it to gray, runs the detector and writes the marked image next to the source.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CornerDetector {
    /**
     * Filled by detect with local maxima, then replaced by the suppression survivors; toPixels
     * draws whatever this list holds.
     */
    List<Corner> corners = new ArrayList<>();
    /**
     * Row-major intensities indexed x + y * width; the caller's array is kept by reference, not
     * copied.
     */
    private int[] pixels;
    int width, height;

    /**
     * Per-pixel Gaussian-weighted sums of Ix², Iy² and IxIy, allocated by computeTensor;
     * cornerResponse reads them, so computeTensor must run first.
     */
    private float tensorXX[], tensorYY[], tensorXY[];

    /**
     * Status messages printed by detect and main, looked up by index and filled once by the static
     * initializer.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0019';
        int pos = -1;
        // Prefilling guarantees every slot holds a non-null string even if fewer chunks are read.
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        outer:
        while (true) {
            int key = 125;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int salt;
                    switch (j % 7) {
                        case 0:
                            salt = 59;
                            break;
                        case 1:
                            salt = 45;
                            break;
                        case 2:
                            salt = 82;
                            break;
                        case 3:
                            salt = 86;
                            break;
                        case 4:
                            salt = 16;
                            break;
                        case 5:
                            salt = 37;
                            break;
                        default:
                            salt = 79;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ salt));
                    j++;
                } while (j < chars.length);

                String value = new String(chars).intern();
                decoded[count++] = value;
                pos += chunkLength;
                if (mode == 0) {
                    if (pos >= encodedLength) {
                        break outer;
                    }
                    chunkLength = encoded.charAt(pos);
                } else {
                    if (pos < encodedLength) {
                        chunkLength = encoded.charAt(pos);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = ""
                            .length();
                    chunkLength = '\u0010';
                    pos = -1;
                }
                key = 80;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Nothing is computed here; pixels must hold at least width * height entries.
     */
    public CornerDetector(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    // gaussian filter
    private double gaussian(double x, double y, double sigma) {
        // Two-dimensional normal density; with sigma 1.2, a = 1.44 and the centre weight is 1 /
        // (2π·1.44) ≈ 0.11.
        double a = sigma * sigma;
        return 1 / (2 * Math.PI * a) * Math.exp(-(x * x + y * y) / (2 * a));
    }

    // compute gradient of a pixel in X and Y directions
    private float[] gradient(int x, int y) {
        int tl = 0, tc = 0, tr = 0, ml = 0, mr = 0, bl = 0, bc = 0, br = 0;

        // neighbour coordinates, clamped to the image
        int x1 = x - 1;
        int x2 = x;
        int x3 = x + 1;
        int y1 = y - 1;
        int y2 = y;
        int y3 = y + 1;
        // At x = 0 the left column equals the centre column, so the derivative there becomes a
        // one-sided difference.
        if (x1 < 0) x1 = 0;
        if (y1 < 0) y1 = 0;
        if (x3 >= width) x3 = width - 1;
        if (y3 >= height) y3 = height - 1;

        tl = pixels[x1 + y1 * width];
        tc = pixels[x2 + y1 * width];
        tr = pixels[x3 + y1 * width];
        ml = pixels[x1 + y2 * width];
        mr = pixels[x3 + y2 * width];
        bl = pixels[x1 + y3 * width];
        bc = pixels[x2 + y3 * width];
        br = pixels[x3 + y3 * width];

        // Sobel weights 1, 2, 1; dividing by 1020 makes a vertical step from 0 to 255 give (255 +
        // 510 + 255) / 1020 = 1.0.
        float pdX = (tr + 2 * mr + br - (tl + 2 * ml + bl)) / (255.0f * 4.0f); // horizontal derivative
        float pdY = (bl + 2 * bc + br - (tl + 2 * tc + tr)) / (255.0f * 4.0f); // vertical derivative

        return new float[]{pdX, pdY};
    }

    private void computeTensor(double sigma) {
        // initialize gradient tensor buffers
        tensorXX = new float[width * height];
        tensorYY = new float[width * height];
        tensorXY = new float[width * height];

        // supplementary gradient map
        float[][][] grad = new float[width][height][];

        // compute gradient
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) grad[x][y] = gradient(x, y);
        }

        // normalization kernel size
        int g = (int)(2 * sigma);
        int wg = 1 + 2 * g;

        // generate gaussian kernel
        float[][] kernel = new float[wg][wg];
        for (int x = -g; x <= g; x++) {
            for (int y = -g; y <= g; y++) {
                kernel[x + g][y + g] = (float)gaussian(x, y, sigma);
            }
        }

        // compute gradient tensor filtered with Gaussian convolution
        for (int y0 = 0; y0 < height; y0++) {
            for (int x0 = 0; x0 < width; x0++) {
                int idx = x0 + y0 * width;

                // convolution
                for (int dy = -g; dy <= g; dy++) {
                    for (int dx = -g; dx <= g; dx++) {
                        int x = x0 + dx;
                        int y = y0 + dy;

                        // pixel position
                        if (x < 0 || x >= width) continue;
                        if (y < 0 || y >= height) continue;

                        // get weight from kernel
                        double w = kernel[dx + g][dy + g];

                        // add start positions gradient to tensor
                        tensorXX[idx] += w * grad[x][y][0] * grad[x][y][0];
                        tensorYY[idx] += w * grad[x][y][1] * grad[x][y][1];
                        tensorXY[idx] += w * grad[x][y][0] * grad[x][y][1];
                    }
                }
            }
        }
    }

    // compute corner response of a pixel
    private float cornerResponse(int x, int y, float k) {
        // Harris response det(M) − k·trace(M)²; b and c are both XY because the tensor is
        // symmetric. With a = d = 1, b = 0, k = 0.06: 1 − 0.24 = 0.76 (corner); with a = 1, d = 0:
        // −0.06 (edge).
        int idx = x + y * width;
        float a = tensorXX[idx];
        float b = tensorXY[idx];
        float c = tensorXY[idx];
        float d = tensorYY[idx];

        // corner strength
        float strength = (a * d - b * c) - k * (a + d) * (a + d);
        return strength;
    }

    // is a pixel local maximum?
    private boolean isLocalMaximum(float[] corners, int x, int y) {
        // 8 pixel region around
        int[] dx = new int[]{-1, 0, 1, 1, 1, 0, -1, -1};
        int[] dy = new int[]{-1, -1, -1, 0, 1, 1, 1, 0};

        int neighbourCount = dx.length;
        double value = corners[x + y * width];

        // check 8 pixel region
        for (int n = 0; n < neighbourCount; n++) {
            if (corners[(x + dx[n]) + (y + dy[n]) * width] >= value) return false;
        }

        return true;
    }

    // compute corner response map with harris response function
    private float[] computeResponseMap(double k) {
        // corner response map
        float[] map = new float[width * height];

        // harris corner response
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // compute response for harris
                double strength = cornerResponse(x, y, (float)k);

                // skip negative corner
                if (strength <= 0) continue;

                // logarithmic scaling
                strength = 255.0 * Math.log(strength + 1) / Math.log(256.0);

                // response pixel
                map[x + y * width] = (float)strength;
            }
        }

        return map;
    }

    // detect corners implementation
    public void detect(double g, double k, int d) {
        // compute gradient tensor
        computeTensor(g);

        // compute corner response map
        float[] map = computeResponseMap(k);

        //
        // find local maxima in map
        //

        // threshold for local maxima
        double tr = 0.001;

        // detector corner candidates from local maxima
        for (int y = 1; y < this.height - 1; y++) {
            for (int x = 1; x < this.width - 1; x++) {
                // corner strength
                float s = map[x + y * width];
                if (s <= tr) continue;

                // check for local maximum in 8 pixel region
                boolean isMax = isLocalMaximum(map, x, y);

                // save maximum
                if (isMax) corners.add(new Corner(this, x, y, s));
            }
        }

        System.out.println(corners.size() + STRINGS[0]);

        //
        // non-maximum suppression
        //
        boolean[] killed = new boolean[corners.size()];
        int i = 0;

        // ci is killed when any other corner within d that is not yet killed is at least as
        // strong. Because killed corners no longer suppress others, two equal corners 5 pixels
        // apart with d = 8 leave the second alive: the first is killed by the second, and the
        // second then skips the first.
        for (Corner ci : corners) {
            for (int j = 0; j < killed.length; j++) {
                if (killed[j]) continue;

                // distance from each other
                Corner cj = corners.get(j);
                if (cj == ci) continue;
                // The distance is truncated, so √80 ≈ 8.94 becomes 8 and still counts as within d
                // = 8.
                int dist = (int)Math.sqrt((ci.x - cj.x) * (ci.x - cj.x) + (ci.y - cj.y) * (ci.y - cj.y));

                // too close?
                if (dist > d) continue;

                // kill this corner if a close neighbour is at least as strong
                if (cj.strength < ci.strength) continue;
                killed[i] = true;
                break;
            }

            i++;
        }

        List<Corner> tmpCorners = new ArrayList<>();
        // Survivors keep their original scan order.
        for (int j = 0; j < corners.size(); j++) if (!killed[j]) tmpCorners.add(corners.get(j));

        corners = tmpCorners;

        System.out.println(corners.size() + STRINGS[7]);
    }

    // generate an interest map
    public int[] toPixels() {
        // Darkens the image to 75 % (200 becomes 150) so the full-white crosshairs stand out.
        int[] result = new int[width * height];

        // copy grayscale image
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = x + y * width;
                result[p] = (int)(pixels[p] * 0.75);
            }
        }

        // draw crosshairs on detected corners
        for (Corner c : corners) {
            // Each arm reaches 3 pixels, giving 7-pixel lines clipped at the image borders.
            for (int d = -3; d <= 3; d++) {
                if (c.x + d >= 0 && c.x + d < width) result[(c.x + d) + c.y * width] = 0xff;
                if (c.y + d >= 0 && c.y + d < height) result[c.x + (c.y + d) * width] = 0xff;
            }
        }

        return result;
    }

    /**
     * Application entry-point
     *
     * @param args program args
     */
    public static void main(String[] args) {
        // files
        Path sourceFile = Paths.get(args[0]);
        System.out.println(STRINGS[2]);
        BufferedImage image = ColorUtil.read(sourceFile);
        // When the read yields null, main returns without further output.
        if (image == null) return;
        int width, height;
        width = image.getWidth();
        height = image.getHeight();

        // scale down image (if image is bigger than 8K)
        int maximumImageSize = 8192;
        // Only shrinks: 16384×4096 gives min(0.5, 2) = 0.5 and becomes 8192×2048, while smaller
        // images keep scale ≥ 1.
        float scale = Math.min((float)maximumImageSize / width, (float)maximumImageSize / height);

        if (scale < 1) {
            System.out.println(STRINGS[4]);
            image = ColorUtil.scale(image, (int)(width * scale), (int)(height * scale));
            width = image.getWidth();
            height = image.getHeight();
        }

        // rasterize image
        System.out.println(STRINGS[1]);
        int[] pixels = new int[width * height];

        // convert to grayscale
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int rgb = image.getRGB(x, y);
                Color c = new Color(rgb);
                pixels[x + y * width] = ColorUtil.rgb(c.getRed(), c.getGreen(), c.getBlue());
            }
        }

        // initialize corner detector
        System.out.println(STRINGS[3]);
        // Sigma 1.2 gives a 5×5 kernel; corners within 8 pixels of a stronger one are suppressed.
        double sigma = 1.2;
        double k = 0.06;
        int radius = 8;

        // run corner detector
        CornerDetector harris = new CornerDetector(pixels, width, height);
        harris.detect(sigma, k, radius);

        System.out.println(STRINGS[6]);

        int[] results = harris.toPixels();
        // Single-band 8-bit raster, so setSample on band 0 expects values from 0 to 255.
        BufferedImage img2 = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

        // convert grey levels to image
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                img2.getRaster().setSample(x, y, 0, results[x + y * width]);
            }
        }

        // write image next to the source file
        ColorUtil.write(img2, sourceFile.toAbsolutePath().getParent().resolve(STRINGS[5]).toFile());
    }
}
