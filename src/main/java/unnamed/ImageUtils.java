package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A class to load,scale images
 */
public final class ImageUtils {
	/**
	 * Load the image stored at the given path and handle errors
	 * 
	 * @param p
	 *            The given path
	 * @return The image or null if there was an error
	 */
	public static Image loadImage(final String p) {
		Image res = null;
		// try to load the image found on the given path
		try {
			// Only IOException is caught. A missing resource yields null, which callers must check
			// before drawing or scaling.
			res = Image.createImage(p);
		} catch (IOException e) {
			Log.write(e.toString());
		}
		return res;
	}

	/**
	 * Returns an array containing the pixels of the given image
	 * 
	 * @param i
	 *            The image
	 * @return An array containing the pixels of the given image
	 */
	private static int[] getPixels(final Image i) {
		// get the width of the image
		int w = i.getWidth();
		// get the height of the image
		int h = i.getHeight();
		// create a new array to store the pixels
		int[] myPixels = new int[w * h];
		// get the pixels from the image
		i.getRGB(myPixels, 0, w, 0, 0, w, h);
		// return the pixels
		return myPixels;
	}

	/**
	 * Creates a new image from the given pixels
	 * 
	 * @param pixels
	 *            The pixels to build the image from
	 * @param w
	 *            The width of the image
	 * @param h
	 *            The height of the image
	 * @return The newly created image
	 */
	private static Image createRgbImage(final int[] pixels, final int w,
			final int h) {
		// create a new image from the pixels with alpha values turned on
		return Image.createRGBImage(pixels, w, h, true);
	}

	/**
	 * Scale an image,based on the given algorithm.
	 * 
	 * @param original
	 *            The original image
	 * @param newWidth
	 *            The width of the new image
	 * @param newHeight
	 *            The height of the new image
	 * @param type
	 *            The algorithm type (0 : nearest pixel; otherwise averaging
	 *            in two passes)
	 * @return The scaled image
	 */
	public static Image scaleImage(final Image original, final int newWidth,
			final int newHeight, final int type) {

		// Both target sizes must be positive. A zero size makes the averaging path divide by zero
		// when computing the ratios.
		int w = original.getWidth();
		int h = original.getHeight();

		int[] scaledPixels = new int[newWidth * newHeight];

		// get the pixels of the original image
		int[] pixels = getPixels(original);

		// Nearest pixel: target x maps to source x*w/newWidth. For example, w=100 and newWidth=40
		// send x=39 to 97, and integer division never reaches w.
		if (type == 0) {
			// process the image
			for (int y = 0; y < newHeight; y++) {
				for (int x = 0; x < newWidth; x++) {
					// assign the pixels of the original image to the new ones
					scaledPixels[x + y * newWidth] = pixels[(x * w / newWidth)
							+ (y * h / newHeight) * w];
				}
			}
		} else {
			// get the ratio of the width in fixed point format
			final int ratioX = (w << 13) / newWidth;
			// get the ratio of the height in fixed point format
			final int ratioY = (h << 13) / newHeight;

			// The ratios keep 13 fraction bits. w=100 and newWidth=40 give 819200/40=20480, that
			// is 2.5, and target x=1 then covers source columns 2 to 5, both ends included.
			int pixel = 0;
			int alphaSum = 0;
			int redSum = 0;
			int greenSum = 0;
			int blueSum = 0;

			int count = 0;
			int startX = 0;
			int endX = 0;

			int alpha = 0;
			int red = 0;
			int green = 0;
			int blue = 0;

			// The first pass fills this newWidth by h buffer and the second reads only from it, so
			// the passes must run in this order.
			int[] tempPixels = new int[newWidth * h];

			int y, x;
			// first pass: scale horizontally
			for (y = 0; y < h; y++) {
				for (x = 0; x < newWidth; x++) {
					count = 0;
					alphaSum = 0;
					redSum = 0;
					greenSum = 0;
					blueSum = 0;
					startX = (x * ratioX) >> 13;
					endX = ((x + 1) * ratioX) >> 13;

					// The do-while always takes one sample, so count is at least 1 and the
					// averages never divide by zero. When enlarging, start and end usually match
					// and a single pixel is copied.
					do {
						pixel = pixels[startX + y * w];
						alphaSum += (pixel & 0xFF000000) >>> 24;
						redSum += (pixel & 0x00FF0000) >> 16;
						greenSum += (pixel & 0x0000FF00) >> 8;
						blueSum += pixel & 0x000000FF;
						count++;
					} while (++startX <= endX && startX < w);

					tempPixels[x + y * newWidth] = (alphaSum / count) << 24
							| (redSum / count) << 16 | (greenSum / count) << 8
							| (blueSum / count);
				}
			}

			// second pass: scale vertically
			for (x = 0; x < newWidth; x++) {
				for (y = 0; y < newHeight; y++) {
					count = 0;
					alphaSum = 0;
					redSum = 0;
					greenSum = 0;
					blueSum = 0;
					startX = (y * ratioY) >> 13;
					endX = ((y + 1) * ratioY) >> 13;

					do {
						pixel = tempPixels[x + startX * newWidth];
						alphaSum += (pixel & 0xFF000000) >>> 24;
						redSum += (pixel & 0x00FF0000) >> 16;
						greenSum += (pixel & 0x0000FF00) >> 8;
						blueSum += pixel & 0x000000FF;
						count++;
					} while (++startX <= endX && x + startX * newWidth < tempPixels.length);

					// clamp the alpha value
					alpha = alphaSum / count > 255 ? 255 : alphaSum / count;
					// clamp the red value
					red = redSum / count > 255 ? 255 : redSum / count;
					// clamp the green value
					green = greenSum / count > 255 ? 255 : greenSum / count;
					// clamp the blue value
					blue = blueSum / count > 255 ? 255 : blueSum / count;

					// createRgbImage turns alpha processing on, so the averaged alpha byte is
					// kept.
					scaledPixels[x + y * newWidth] = (alpha) << 24 | (red) << 16
							| (green) << 8 | (blue);
				}
			}
		}
		// build a new image from the pixels and return it
		return createRgbImage(scaledPixels, newWidth, newHeight);
	}
}
