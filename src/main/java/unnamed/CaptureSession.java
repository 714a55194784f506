package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.Timer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;

/**
 * Records a view into a video file: paints the view at a fixed frame rate and writes each frame.
 * The progress (0..100) is the part of the longest recording already used; at 100 the recording ends.
 */
public class CaptureSession {

	private static final int FRAMES_PER_SECOND = 10;
	/**
	 * 18000 frames, which is 30 minutes at 10 frames a second.
	 */
	private static final int MAX_FRAMES = FRAMES_PER_SECOND * 60 * 30;

	private AudioDevice device;
	private final Consumer<Float> progress;
	private VideoWriter writer;
	private Timer timer;
	private int width, height, frames;

	public CaptureSession(AudioDevice device, Consumer<Float> progress) {
		this.device = device;
		this.progress = progress;
	}

	public AudioDevice getDevice() {
		return device;
	}

	/** Records from another view; the frames keep the size of the file. */
	public void setDevice(AudioDevice device) {
		this.device = device;
	}

	/** Opens the file and starts writing frames; false when the view or the file can't be used. */
	public synchronized boolean start(Path file) {
		// Refused while a recording is already open.
		if (device == null || writer != null || device.getWidth() <= 0 || device.getHeight() <= 0)
			return false;
		try {
			ColorUtil.prepare();
			// Width and height are rounded down to even numbers, a size video encoders commonly
			// require. 801 becomes 800.
			width = device.getWidth() & ~1;
			height = device.getHeight() & ~1;
			writer = new VideoWriter(file.toString(), VideoWriter.fourcc('M', 'J', 'P', 'G'), FRAMES_PER_SECOND,
					new Size(width, height), true);
			if (!writer.isOpened()) {
				// A writer that failed to open is still released before it is dropped.
				writer.release();
				writer = null;
				return false;
			}
		} catch (Throwable e) {
			Log.LOGGER.error(e.getMessage(), e);
			writer = null;
			return false;
		}
		frames = 0;
		// A Swing timer runs captureFrame on the event thread, where views are painted, every 100
		// ms.
		timer = new Timer(1000 / FRAMES_PER_SECOND, e -> captureFrame());
		timer.start();
		return true;
	}

	private synchronized void captureFrame() {
		if (writer == null)
			return;
		// BGR byte order matches OpenCV's 8-bit three-channel frames, so the raster bytes copy
		// straight into the Mat.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		device.paint(g);
		g.dispose();
		Mat frame = new Mat(height, width, CvType.CV_8UC3);
		frame.put(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
		writer.write(frame);
		frame.release();
		frames++;
		// 900 frames reports 5 percent.
		float percent = Math.min(100f, frames * 100f / MAX_FRAMES);
		if (progress != null)
			progress.accept(percent);
		// At the limit the recording ends itself.
		if (frames >= MAX_FRAMES)
			release();
	}

	/** Stops the recording and closes the file; false when nothing was being recorded. */
	public synchronized boolean release() {
		if (writer == null)
			return false;
		// The timer stops before the writer is released. A tick already queued finds writer null
		// and does nothing.
		if (timer != null)
			timer.stop();
		timer = null;
		writer.release();
		writer = null;
		return true;
	}
}
