/*
 * Tries to repair mask images against reference images for a numbered image set, and holds the
 * helpers for that repair. main picks an image set by a fixed mode, loads an origin image, a mask
 * and a reference for each index, and scores the raw mask with ImageUtils.evaluate. If the score
 * fails the consistency check, it retries with a repaired mask. Mode 3 retries by inpainting the
 * mask tile by tile, using a mask built by computeMask. Mode 4 retries by halving the mask and
 * origin with downsampleByMin. All paths, formats and log texts come from the strings table that
 * the static block fills.
 */
package app.fisheye;

import org.jetbrains.annotations.NotNull;
import app.image.Bitmap;
import app.image.ColorSpace;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import unnamed.Log;

public class ImageRepair {
  /**
   * Table of 25 entries read by index from main and downsampleByMin; it is assigned once in the
   * static block.
   */
  private static final String[] strings;

  static {
    // Every slot starts as an empty string, so an index with no decoded chunk reads as empty.
    // Chunks are stored in order into consecutive slots through count.
    String[] decoded = new String[25];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk's length is this constant. Each later chunk's length is the char that
    // follows the previous chunk in the data.
    int chunkLength = ' ';
    int pos = -1;
    int seed = 84;
    boolean lastPart = false;
    Arrays.fill(decoded, "");
    // The loop runs only when the first part has data. pos starts at -1 so the pos++ at the top
    // steps over the length char, landing on 0 for the first chunk.
    if (data.length() > 0)
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      // each char is xored with the part's seed and a key repeating every 7 chars
      do {
        int key;
        switch (k % 7) {
          case 0:
            key = 36;
            break;
          case 1:
            key = 90;
            break;
          case 2:
            key = 43;
            break;
          case 3:
            key = 101;
            break;
          case 4:
            key = 18;
            break;
          case 5:
            key = 73;
            break;
          default:
            key = 97;
            break;
        }
        chars[k] = (char) (chars[k] ^ (seed ^ key));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      // When a part's data runs out, decoding moves to a second part with its own data, chunk
      // length and seed. lastPart stops the loop after that second part.
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '\u0018';
      pos = -1;
      seed = 30;
      lastPart = true;
    }
    strings = decoded;
  }

  public static void main(String[] args) {
    // The OpenCV native library must be loaded before any Mat is created or any OpenCV call is
    // made.
    System.loadLibrary(Core.NATIVE_LIBRARY_NAME);

    // selects which image set is processed
    int mode = 5;
    // Cases 3 and 4 each run one pass over indices 0 to 194. Any other mode value does nothing.
    switch (mode) {
      case 3:
        for (int i = 0; i < 195; i++) {
          int trianum = i;
          // process each image

          Path dir = Paths.get(strings[1]);

          Path mpath = dir.resolve(String.format(strings[20], trianum, trianum));
          Path opath = dir.resolve(String.format(strings[15], trianum, trianum));
          String referenceName = String.format(strings[2], trianum, trianum);
          BufferedImage oimage;
          try {
            // A read failure here ends the whole loop without logging. A missing mask or reference
            // only skips the current index.
            oimage = ImageIO.read(opath.toFile());
          } catch (IOException ex) {
            break;
          }
          Bitmap origin = Bitmap.wrap(oimage, ColorSpace.FORMAT_V1);
          Mat mmask = Imgcodecs.imread(mpath.toString(), Imgcodecs.IMREAD_UNCHANGED);
          Mat reference = ImageUtils.load(dir, referenceName, 8, "", 4, strings[14]);
          if (mmask.empty() || reference.empty()) {
            Log.LOGGER.error(strings[16]);
            continue;
          }
          MatchResult result;
          // eval raw mask
          result = ImageUtils.evaluate(mmask, reference, origin);
          // On failure, the raw mask is inpainted tile by tile, using a mask computed from the
          // origin, and then scored again.
          if (!result.isConsistent(10, .9)) {
            Log.LOGGER.info(strings[9] + trianum + strings[19] + trianum);
            // eval tiled mask
            Mat tiledMask = inpaintTiled(mmask, ImageRepair.computeMask(origin));
            result = ImageUtils.evaluate(tiledMask, reference, origin);
          }
          if (!result.isConsistent(10, .9)) {
            Log.LOGGER.info(strings[12] + trianum + strings[21] + trianum);
          }
        }
        break;
      case 4:
        for (int i = 0; i < 195; i++) {
          int trianum = i;
          // process each image

          Path dir = Paths.get(strings[8]);
          Path mpath = dir.resolve(String.format(strings[13], trianum, trianum));
          Path opath = dir.resolve(String.format(strings[24], trianum, trianum));
          String referenceName = String.format(strings[18], trianum, trianum);
          BufferedImage oimage;
          try {
            oimage = ImageIO.read(opath.toFile());
          } catch (IOException ex) {
            Log.LOGGER.error(strings[23]);
            break;
          }
          Bitmap origin = Bitmap.wrap(oimage, ColorSpace.FORMAT_V1);
          Mat mmask = Imgcodecs.imread(mpath.toString(), Imgcodecs.IMREAD_UNCHANGED);
          Mat reference = ImageUtils.load(dir, referenceName, 8, "", 4, strings[10]);
          if (mmask.empty() || reference.empty()) {
            Log.LOGGER.error(strings[11]);
            continue;
          }
          MatchResult result;
          Bitmap halfOrigin;
          // eval raw mask
          result = ImageUtils.evaluate(mmask, reference, origin);
          if (!result.isConsistent(10, .9)) {
            Log.LOGGER.info(strings[4] + trianum + strings[3] + trianum + strings[17]);
            // halfMask is filled as a side effect of downsampleByMin, so the mask stays aligned
            // with the downsampled origin that is returned.
            Mat halfMask = new Mat(mmask.height() / 2, mmask.width() / 2, mmask.type());
            halfOrigin = downsampleByMin(mmask, origin, halfMask);
            result = ImageUtils.evaluate(halfMask, reference, halfOrigin);
            if (!result.isConsistent(10, .9)) {
              Log.LOGGER.info(strings[6] + trianum + strings[7] + trianum + strings[0]);
              Mat retryMask = new Mat(mmask.height() / 2, mmask.width() / 2, mmask.type());
              halfOrigin = downsampleByMin(mmask, origin, retryMask);
              result = ImageUtils.evaluate(retryMask, reference, halfOrigin);
            }
          }
          if (!result.isConsistent(10, .9)) {
            Log.LOGGER.info(strings[6] + trianum + strings[7] + trianum + strings[22]);
            continue;
          }
          Log.LOGGER.info(strings[6] + trianum + strings[7] + trianum + "\n" + result.describe());
        }
        break;
      case 5:
    }
  }

  /**
   * Inpaints src with Telea inpainting in 108-pixel tiles. Each tile is padded by 10 pixels of
   * context on every side where the image allows. After inpainting, only the unpadded core of each
   * tile is kept. Cores are joined left to right with hconcat into a row, and rows are stacked
   * with vconcat.
   */
  private static Mat inpaintTiled(Mat src, Mat mask) {
    Mat dst = null;
    int blockheight = 108;
    int bhalf = 10;
    // Tile count rounds up. For a height of 250 there are (249)/108+1 = 3 rows. Row 2 has bm=216,
    // bys=206 and bye=min(334,250)=250, which gives a core of rows 10..44 inside the padded block,
    // that is, image rows 216..250.
    for (int y = 0; y < (src.height() - 1) / blockheight + 1; y++) {
      Mat dsti = null;
      int bm = y * blockheight;
      // start and end rows
      int byi = bm - bhalf;
      int bys = Math.max(byi, 0);
      int bye = Math.min(bm + blockheight + bhalf, src.height());
      int bmys = bm - bys;
      // bmys is the padding actually present above the core: 0 on the first tile and 10 elsewhere.
      // bmye clips the core to the padded block at the image edge.
      int bmye = Math.min(bmys + blockheight, bye - bys);
      Range by = new Range(bys, bye);
      Range bmy = new Range(bmys, bmye);
      // these correspond to the rows of src etc.
      // now for colls
      for (int x = 0; x < (src.width() - 1) / blockheight + 1; x++) {
        int bxm = x * blockheight;
        int bxi = bxm - bhalf;
        int bxs = Math.max(bxi, 0);
        int bxe = Math.min(bxm + blockheight + bhalf, src.width());
        int bmxs = bxm - bxs;
        int bmxe = Math.min(bmxs + blockheight, bxe - bxs);
        Range bx = new Range(bxs, bxe);
        Range bmx = new Range(bmxs, bmxe);
        // get mask and block to inpaint (blocki, maski)
        Mat block = src.submat(by, bx);
        Mat blockm = mask.submat(by, bx);
        // inpaint block -> blockout
        Mat blockout = new Mat(block.size(), CvType.CV_8UC3);
        // The inpaint radius is 5. Photo.inpaint fills the pixels where the mask is nonzero, which
        // here are the 255 pixels from computeMask.
        Photo.inpaint(block, blockm, blockout, 5, Photo.INPAINT_TELEA);
        // copy result to dst
        if (dsti == null) {
          dsti = blockout.submat(bmy, bmx);
          continue;
        }
        Core.hconcat(Arrays.asList(dsti, blockout.submat(bmy, bmx)), dsti);
      }
      if (dst == null) {
        dst = dsti;
        continue;
      }
      Core.vconcat(Arrays.asList(dst, dsti), dst);
    }
    return dst;
  }

  @NotNull
  private static Bitmap downsampleByMin(@NotNull Mat mask, @NotNull Bitmap image, @NotNull Mat other) {
    // Sizes must match, because the mask and image pixels are read at the same coordinates. On a
    // mismatch the image is returned unchanged and other is left as is.
    if (mask.height() != image.height() || mask.width() != image.width()) {
      Log.LOGGER.error(strings[5]);
      return image;
    }
    int newWidth = mask.width() / 2;
    int newHeight = mask.height() / 2;
    Mat distance = ImageRepair.toInfinityMat(image);
    Mat buffer = MatConversion.toMat(image.pixels());
    Mat result = new Mat(newHeight, newWidth, buffer.type());
    for (int y = 0; y < newHeight; y++) {
      for (int x = 0; x < newWidth; x++) {
        int pos = 0;
        // pos encodes the chosen pixel in the 2x2 block, with pos/2 as the row offset and pos%2 as
        // the column offset; pos 3 means (1,1). Strict comparisons keep the earlier pixel on ties.
        // Because zeros became infinity, a zero is chosen only when all four are zero. Odd last
        // rows or columns are dropped.
        if (distance.get(y * 2, x * 2 + 1)[0] < distance.get(y * 2 + pos / 2, x * 2 + pos % 2)[0]) pos = 1;
        if (distance.get(y * 2 + 1, x * 2)[0] < distance.get(y * 2 + pos / 2, x * 2 + pos % 2)[0]) pos = 2;
        if (distance.get(y * 2 + 1, x * 2 + 1)[0] < distance.get(y * 2 + pos / 2, x * 2 + pos % 2)[0]) pos = 3;
        result.put(y, x, buffer.get(y * 2 + pos / 2, x * 2 + pos % 2));
        other.put(y, x, mask.get(y * 2 + pos / 2, x * 2 + pos % 2));
      }
    }
    return Bitmap.wrap(MatConversion.toImage(result), ColorSpace.FORMAT_V1);
  }

  /**
   * Returns a single-channel float map of valueAt per pixel, with 0 turned into positive infinity
   * so that zero pixels lose every minimum comparison.
   */
  private static Mat toInfinityMat(Bitmap image) {
    Mat mask = new Mat(image.height(), image.width(), CvType.CV_32FC1);
    for (int x = 0; x < image.width(); x++) {
      for (int y = 0; y < image.height(); y++) {
        double s = image.valueAt(x, y);
        if (s == 0) {
          s = Double.POSITIVE_INFINITY;
        }
        mask.put(y, x, s);
      }
    }
    return mask;
  }

  /**
   * Builds an 8-bit mask that is 255 at zero-valued pixels and at valid pixels that stand out
   * above their local mean. The mean and spread are found by normalized Gaussian blurring over the
   * valid pixels only.
   */
  private static Mat computeMask(Bitmap image) {
    Mat mGuess = new Mat(image.height(), image.width(), CvType.CV_32FC1);
    Mat mDetailed = new Mat(image.height(), image.width(), CvType.CV_8UC1);
    Mat mRes = mDetailed;
    Mat mBlurGuess = new Mat(image.height(), image.width(), CvType.CV_32FC1);
    Mat mBlurMask = new Mat(image.height(), image.width(), CvType.CV_32FC1);
    Mat mSum2 = new Mat(image.height(), image.width(), CvType.CV_32FC1);
    for (int x = 0; x < image.width(); x++) {
      for (int y = 0; y < image.height(); y++) {
        double v = image.valueAt(x, y);
        mGuess.put(y, x, v);
        // mRes first holds 0/1 validity for blurring. It is overwritten with 0/255 only after
        // mBlurMask has been computed from it.
        mRes.put(y, x, v == 0 ? 0 : 1);
      }
    }

    int kx = 7, ky = 7;
    Imgproc.GaussianBlur(mGuess, mBlurGuess, new Size(kx, ky), 0);
    // Dividing the blurred values by the blurred validity gives a local mean that ignores zero
    // pixels.
    Imgproc.GaussianBlur(mRes, mBlurMask, new Size(kx, ky), 0);

    // subtract
    for (int x = 0; x < image.width(); x++) {
      double blurMask;
      double piSquared;
      double temp;
      for (int y = 0; y < image.height(); y++) {
        blurMask = mBlurMask.get(y, x)[0];
        // The negated test also clamps NaN. The floor avoids division by zero where no valid pixel
        // is near.
        if (!(blurMask > 0.0001)) {
          blurMask = 0.0001;
        }
        piSquared = mBlurGuess.get(y, x)[0] / blurMask;
        temp = mGuess.get(y, x)[0] - piSquared;
        // Zero pixels add no deviation, so they do not inflate their neighbours' spread.
        if (mGuess.get(y, x)[0] == 0) temp = 0;
        mSum2.put(y, x, temp * temp);
      }
    }

    Imgproc.GaussianBlur(mSum2, mSum2, new Size(kx, ky), 0);

    for (int x = 0; x < image.width(); x++) {
      for (int y = 0; y < image.height(); y++) {
        double blurMask = mBlurMask.get(y, x)[0];
        if (!(blurMask > 0.0001)) {
          blurMask = 0.0001;
        }
        double pi = mBlurGuess.get(y, x)[0] / blurMask;
        // The blurred squared deviation over the blurred validity, square-rooted, gives the local
        // standard deviation held in piSquared.
        double piSquared = Math.sqrt(mSum2.get(y, x)[0] / blurMask);
        boolean mask = true;
        // Valid pixels are marked when the spread exceeds 0.05 and the value exceeds mean plus
        // spread/8. For example, with mean 0.5 and spread 0.2 the threshold is 0.525, so a value
        // of 0.6 is marked 255.
        if (mGuess.get(y, x)[0] != 0)
          mask = piSquared > 0.05 && mGuess.get(y, x)[0] > pi + piSquared / 8;
        mRes.put(y, x, mask ? 255 : 0);
      }
    }
    return mRes;
  }
}
