/*
 * Builds a 1530-entry hue palette that runs red, yellow, green, cyan, blue, magenta and back
 * toward red, then maps a value onto it by linear interpolation between seven stops. Constructor
 * arguments come lowest index last, so stop0 fills stops[0], and colorAt expects stops[0] down to
 * stops[6] in descending order. Each stops[i] is pinned to stopIndices[i], and neighbouring stop
 * indices lie 255 palette steps apart. The palette and both stop tables are filled before
 * createLegend runs, because the legend reads all of them.
 */
package unnamed;

import org.jogamp.vecmath.Point2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class ColorScale {
	private int paletteSize;
	private int[] reds, greens, blues;

	private int endIndex, redEnd, greenEnd, blueEnd, yellowEnd, cyanEnd;

	private float[] stops;
	private int[] stopIndices;

	private BufferedImage image;

	public BufferedImage getImage() {
		return image;
	}

	public ColorScale(float stop6, float stop5, float stop4, float stop3, float stop2, float stop1, float stop0) {
		final boolean sw = ColorUtil.isFlagSet();

		stops = new float[7];
		stopIndices = new int[7];

		// 1530 is one starting red entry plus five ramps of 255 plus a final ramp of 254, so the
		// last entry, (255,0,1), is one step short of wrapping back to index 0.
		paletteSize = 1530;

		reds = new int[paletteSize];
		greens = new int[paletteSize];
		blues = new int[paletteSize];

		int i = 0;
		reds[i] = 255;
		greens[i] = 0;
		blues[i] = 0;

		endIndex = i;

		for (int g = 1; g <= 255; g++) {
			i++;
			reds[i] = 255;
			greens[i] = g;
			blues[i] = 0;
		}

		redEnd = i;

		for (int r = 1; r <= 255; r++) {
			i++;
			reds[i] = 255 - r;
			greens[i] = 255;
			blues[i] = 0;
		}

		greenEnd = i;

		for (int b = 1; b <= 255; b++) {
			i++;
			reds[i] = 0;
			greens[i] = 255;
			blues[i] = b;
		}

		blueEnd = i;

		for (int g = 1; g <= 255; g++) {
			i++;
			reds[i] = 0;
			greens[i] = 255 - g;
			blues[i] = 255;
		}

		yellowEnd = i;

		for (int r = 1; r <= 255; r++) {
			i++;
			reds[i] = r;
			greens[i] = 0;
			blues[i] = 255;
		}

		cyanEnd = i;

		for (int b = 1; b <= 254; b++) {
			i++;
			reds[i] = 255;
			greens[i] = 0;
			blues[i] = 255 - b;
		}

		// 1275 - 1530 gives -255, so the top stop sits one ramp before index 0 and wraps to 1275,
		// magenta, the same colour as the bottom stop. The seven indices are -255, 0, 255, 510,
		// 765, 1020 and 1275.
		stopIndices[0] = cyanEnd - paletteSize;
		stopIndices[1] = endIndex;
		stopIndices[2] = redEnd;
		stopIndices[3] = greenEnd;
		stopIndices[4] = blueEnd;
		stopIndices[5] = yellowEnd;
		stopIndices[6] = cyanEnd;

		stops[0] = stop0;
		stops[1] = stop1;
		stops[2] = stop2;
		stops[3] = stop3;
		stops[4] = stop4;
		stops[5] = stop5;
		stops[6] = stop6;

		image = createLegend(500);

		if(Counter.getValue() != 0) ColorUtil.setFlag(!sw);
	}

	public Color colorAt(float d) {
		final boolean sw = ColorUtil.isFlagSet();

		// Values outside [stops[6], stops[0]] take the end colour. NaN survives the clamp, fails
		// every range test and makes the method return null.
		d = Math.max(d, stops[stops.length - 1]);
		d = Math.min(d, stops[0]);

		for (int i = 0; i < stops.length - 1; i++) {
			float cStop = stops[i + 1];
			float nStop = stops[i];
			float delta = nStop - cStop;

			int cIndex = stopIndices[i + 1];
			int nIndex = stopIndices[i];

			if (d >= cStop && d <= nStop) {
				// x is 0 at the upper stop and 1 at the lower one. With stops[1]=500, stops[2]=400
				// and d=450, x=0.5 and dy=(int)127.5=127, giving index 127 and colour (255,127,0).
				// If two neighbouring stops are equal, delta is 0 and x is NaN, which casts to dy
				// 0.
				float x = (nStop - d) / delta;
				int dy = (int) (x * (cIndex - nIndex));
				int index = nIndex + dy;
				// Only the first segment yields negative indices. Adding paletteSize before the
				// modulo keeps them in range, so -100 becomes 1430.
				index = (index + paletteSize) % paletteSize;

				int r = reds[index];
				int g = greens[index];
				int b = blues[index];

				return new Color(r, g, b);
			}
		}

		return null;
	}

	public BufferedImage createLegend(int height) {
		final boolean sw = ColorUtil.isFlagSet();

		int minIndex = stopIndices[0];
		int maxIndex = stopIndices[stopIndices.length - 1];
		// 1275 - (-255) + 1 gives 1531 rows, one per palette step from the top stop down to the
		// bottom one.
		int diffIndex = maxIndex - minIndex + 1;
		int paddingY = 5;
		int labelOffsetY = 5;
		int legendWidth = 100;
		int legendHeight = height;
		int canvasHeight = legendHeight - 2 * paddingY;

		float heightPerIndex = canvasHeight / (float) diffIndex;

		BufferedImage legendImg = new BufferedImage(1, diffIndex, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < diffIndex; y++) {
			int colorIndex = (minIndex + y + paletteSize) % paletteSize;

			int r = reds[colorIndex];
			int g = greens[colorIndex];
			int b = blues[colorIndex];

			int alpha = 255;
			int rgb = (alpha << 24) | (r << 16) | (g << 8) | b;
			legendImg.setRGB(0, y, rgb);
		}

		BufferedImage img = new BufferedImage(legendWidth, legendHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();

		g.drawImage(legendImg, 0, paddingY + labelOffsetY, 2 * paddingY, canvasHeight, null);

		Font font = new Font(ColorScale.fontName, Font.PLAIN, 15);
		g.setFont(font);

		AffineTransform xform = new AffineTransform();
		xform.setToIdentity();
		for (int i = 0; i < stopIndices.length; i++) {
			float value = stops[i];
			String text = LengthUnit.MILLIMETER.format(LengthUnit.convert(value, LengthUnit.MILLIMETER, LengthUnit.METRE), 0);

			int index = stopIndices[i];
			// Each label sits at the strip row of its index. For a height of 500, stops[1] at
			// index 0 is 255 rows down, so labelY = 10 + (int)(490/1531 × 255) = 91.
			int labelY = paddingY + labelOffsetY + (int) (heightPerIndex * (index - minIndex));

			EnvironmentUtil.drawText(g, text, new Point2d(2 * paddingY + labelOffsetY, labelY), font, false, Color.WHITE,
					Color.BLACK, 1, 0, xform);
		}

		g.dispose();

		return img;
	}
	
	private static final String fontName;
	static {
		fontName = decode("", 37);
	}

	// Each character is XORed with the key and a mask that cycles every seven characters.
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 17;
				break;
			case 1:
				mask = 50;
				break;
			case 2:
				mask = 114;
				break;
			case 3:
				mask = 110;
				break;
			case 4:
				mask = 85;
				break;
			case 5:
				mask = 7;
				break;
			default:
				mask = 46;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
