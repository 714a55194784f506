/*
 * Caches images under string keys and keeps a reference count beside each one. Images are read
 * through ColorUtil from a path or URL, or supplied by the caller. acquire raises a key's count,
 * or loads the image when the key is absent, and release lowers it. An entry is removed once its
 * count reaches zero. When the static threadSafe flag equals MODE_A, each public entry point locks
 * this instance and then calls a private worker that does the actual work.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;

public class ImageCache {

	/**
	 * Stores each image with an extra value, which every path here treats as an Integer reference
	 * count.
	 */
	private ConfigStore cache;
	public static final int MODE_A = 1;
	public static final int MODE_B = 2;
	private static final String[] messages;
	// decodes the message table and enables locking
	static {
		String[] decoded = new String[13];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char partLength = '\u0013';
		int offset = -1;
		int key = 46;
		boolean secondBlob = false;
		java.util.Arrays.fill(decoded, "");
		if (blob.length() > 0)
		while (true) {
			offset++;
			String part = blob.substring(offset, offset + partLength);
			char[] chars = part.toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 75;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < blobLength) {
				partLength = blob.charAt(offset);
				continue;
			}
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			partLength = ' ';
			offset = -1;
			key = 18;
			secondBlob = true;
		}
		messages = decoded;
		// Equal to MODE_A, so the public methods lock unless other code changes this public flag.
		threadSafe = 1;
	}

	public ImageCache() {
		cache = new ConfigStore();

	}

	public BufferedImage getCached(String key) {

		if (cache.contains(key)) {
			return (BufferedImage) cache.get(key);
		}

		return null;

	}

	public BufferedImage loadImage(String key, String location) {

		if (threadSafe == MODE_A) {
			synchronized (this) {
				return loadAndStore(key, location);
			}
		} else {
			return loadAndStore(key, location);
		}

	}

	/**
	 * Any exception from the read is logged and turned into a null result. A successful read
	 * replaces any existing entry and resets its count to 1.
	 */
	private BufferedImage loadAndStore(String key, String location) {

		BufferedImage bi = null;

		try {

			bi = ColorUtil.readImage(location);

		} catch (Exception e) {

			Log.LOGGER.error(messages[3] + location + messages[10]);

		}

		if (bi != null) {
			return store(key, bi);// add it to cache
		} else {
			return bi;
		}

	}

	public BufferedImage put(String key, BufferedImage image) {

		if (threadSafe == MODE_A) {
			synchronized (this) {
				return store(key, image);// add it to cache
			}
		} else {
			return store(key, image);// add it to cache
		}

	}

	/**
	 * A null image leaves the cache untouched and returns null. Otherwise the entry is written
	 * with count 1, even if the key was already present.
	 */
	private BufferedImage store(String key, BufferedImage image) {

		if (image == null) {
			return null;
		} else {
			cache.setWithExtra(key, image, 1);// ref count of 1
		}

		return image;

	}

	public BufferedImage loadImage(String key, URL location) {

		// A null URL is rejected here, before any lock is taken.
		if (location == null) {// if the url is bad, just return null
			return null;
		}

		if (threadSafe == MODE_A) {
			synchronized (this) {
				return loadFromUrl(key, location);
			}
		}else{
			return loadFromUrl(key, location);
		}

	}

	private BufferedImage loadFromUrl(String key, URL location){
		
		if (location == null) {
			return null;
		}
		
		BufferedImage bi = null;

		try {

			bi = ColorUtil.readImage(location);

		} catch (Exception e) {

			String extra = null;

			try {

				// The log prefers the URI form of the location; if converting to a URI fails, the
				// plain URL text is logged instead.
				extra = location.toURI().toString();

			} catch (Exception ex) {
				Log.LOGGER.error(messages[7]+location.toString()+messages[5]);
			}

			if (extra != null) {
				
				Log.LOGGER.error(messages[4] + extra+messages[2]);
			}

		}

		if (bi != null) {
			// put locks this instance again, which is allowed because Java monitors are reentrant.
			put(key, bi);
 // add it to cache

		}

		return bi;

	}

	public void release(String key) {

		if (threadSafe == MODE_A) {
			synchronized (this) {
				releaseLocked(key);
			}
		} else {
			releaseLocked(key);
		}

	}

	/**
	 * Keys not in the cache are ignored. For example, a count of 2 drops to 1 and the entry stays,
	 * while a count of 1 drops to 0 and the entry is removed.
	 */
	private void releaseLocked(String key) {

		if (cache.contains(key)) {

			int ref = (Integer) cache.getExtra(key);

			ref--;

			if (ref <= 0) {

				cache.remove(key);

			} else {

				cache.setExtra(key, ref);

			}
		}

	}

	
	public BufferedImage acquire(String key, String location) {
		
		if (threadSafe == MODE_A) {
			synchronized (this) {
				return acquireInternal(key, location);
			}
		} else {
			return acquireInternal(key, location);
		}

	}


	/**
	 * The result comes from the cache rather than from the load. It is null when the key was
	 * absent and the read failed.
	 */
	private BufferedImage acquireInternal(String key, String location) {
		if (cache.contains(key)) {

			int ref = (Integer) cache.getExtra(key);

			ref++;

			cache.setExtra(key, ref);

		} else {
			loadAndStore(key, location);
		}

		return getCached(key);
	}
	
	public BufferedImage acquire(String key, BufferedImage location) {
		
		if (threadSafe == MODE_A) {
			synchronized (this) {
				return acquireInternal(key, location);
			}
		}else{
			return acquireInternal(key, location);
		}
		
	}

	/**
	 * Returns the argument, not the cached image. When the key already exists, only its count
	 * rises and the stored image is kept.
	 */
	private BufferedImage acquireInternal(String key, BufferedImage location) {
		if (cache.contains(key)) {

			int ref = (Integer) cache.getExtra(key);

			ref++;

			cache.setExtra(key, ref);

		} else {

			store(key, location);

		}

		return location;
	}

	public String describeImages(Dimension maxSize) {

		String output = messages[11];

		// Entries are visited by index, from 0 to size minus 1.
		for (int i = 0; i < cache.size(); i++) {

			Object key = cache.keyAt(i);
			String keyString = (String) key;
			BufferedImage bi = (BufferedImage) cache.get(keyString);

			boolean skip = false;

			// Only images strictly smaller than maxSize in both dimensions are skipped. With a
			// maxSize of 100x100, a 50x80 image is skipped but a 50x100 image is listed. Null
			// images are always listed.
			if (
					(bi != null)
					&&
					(maxSize != null)
					&&
					(
							(bi.getWidth() < maxSize.getWidth())
							&&
							(bi.getHeight() < maxSize.getHeight())
							
					)
			){
				skip = true;
			}

			if (!skip) {

				int ref = (Integer) cache.getExtra(keyString);

				keyString += messages[0] + ref + messages[12];

				
				if (bi  == null) {
					
					keyString += messages[9];
				}else{
					
					keyString += messages[6] + bi.getWidth()
					+ messages[8] + bi.getHeight()
					+ messages[1];
					
				}

				output += "\n"+keyString;
			}

		}

		return output;

	}

	@Override
	public String toString() {

		// Passing a null size means no entry is skipped.
		return describeImages(null);

	}
	public static int threadSafe;

}
