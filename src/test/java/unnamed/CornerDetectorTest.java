package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CornerDetectorTest
{
	@Test
	void mainFindsTheFourCornersOfASquare(@TempDir Path dir) throws Exception
	{
		// A black 64 × 64 image with a white square over pixels 16 to 47, so its corners sit at
		// (16,16), (47,16), (16,47) and (47,47).
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 16; x < 48; x++)
		{
			for (int y = 16; y < 48; y++)
			{
				image.setRGB(x, y, 0xffffff);
			}
		}
		// the output's name is hidden (empty): main writes to the source's folder, here a link that the write replaces
		Path link = Files.createSymbolicLink(dir.resolve("link"), Files.createDirectory(dir.resolve("images")));
		Path file = link.resolve("square.png");
		ImageIO.write(image, "png", file.toFile());
		String out = StdOut.capture(() -> CornerDetector.main(new String[] { file.toString() }));
		// Only lines that are bare numbers are kept.
		List<String> counts = out.lines().filter(l -> l.matches("\\d+")).toList();
		// candidates from local maxima, then the corners left after non-maximum suppression
		assertEquals("4", counts.get(counts.size() - 1));
		// the written grey image: the square at three quarters of white, its corners marked white
		BufferedImage grey = ImageIO.read(link.toFile());
		// 0.75 × 255 = 191.25, stored as 191 in the grey raster.
		assertEquals(191, grey.getRaster().getSample(32, 32, 0));
		// (16, 16) is the square's top-left corner pixel.
		assertEquals(255, grey.getRaster().getSample(16, 16, 0));
	}
}
