package app.fisheye;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/** Copies pictures between AWT images and OpenCV matrices (8-bit BGR, 8-bit ABGR with alpha, or 8-bit grey). */
final class MatConversion {

  private MatConversion() {
  }

  /** The picture as an 8-bit matrix: one channel for grey pictures, four (ABGR) with alpha, three (BGR) otherwise. */
  static Mat toMat(BufferedImage image) {
    int width = image.getWidth(), height = image.getHeight();
    if (image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
      Mat mat = new Mat(height, width, CvType.CV_8UC1);
      // A grey image's bytes are one per pixel, row by row, as a one-channel 8-bit matrix holds
      // them.
      mat.put(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
      return mat;
    }
    if (image.getColorModel().hasAlpha()) {
      // copied value by value: drawing would drop the colour of pixels whose alpha is 0
      BufferedImage abgr = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
      // A 4-byte ABGR image stores A, B, G, R per pixel, and that order is what the four channels
      // receive.
      abgr.setRGB(0, 0, width, height, image.getRGB(0, 0, width, height, null, 0, width), 0, width);
      Mat mat = new Mat(height, width, CvType.CV_8UC4);
      mat.put(0, 0, ((DataBufferByte) abgr.getRaster().getDataBuffer()).getData());
      return mat;
    }
    BufferedImage bgr = image;
    if (image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
      // Other types are drawn into a 3-byte BGR image, whose byte order per pixel is the one
      // OpenCV uses.
      bgr = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
      bgr.getGraphics().drawImage(image, 0, 0, null);
    }
    Mat mat = new Mat(height, width, CvType.CV_8UC3);
    mat.put(0, 0, ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData());
    return mat;
  }

  /** The 8-bit matrix (one, three or four channels) as a picture. */
  static BufferedImage toImage(Mat mat) {
    int type = mat.channels() == 1 ? BufferedImage.TYPE_BYTE_GRAY
        : mat.channels() == 4 ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR;
    BufferedImage image = new BufferedImage(mat.cols(), mat.rows(), type);
    // The matrix's bytes are copied row by row into the image's buffer, in the channel order of
    // the chosen type.
    mat.get(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
    return image;
  }
}
