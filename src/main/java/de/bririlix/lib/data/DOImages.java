/*
 * Maps size keys to image URLs and picks the URL that fits a requested width, falling back to the
 * largest available size when the matching key is missing. Keys size1 to size4 run from smallest
 * to largest.
 */
package de.bririlix.lib.data;

import java.util.HashMap;

public class DOImages extends HashMap<String, String> {

	private static final int IMAGE_SIZE_HUGE = 952;

	private static final long serialVersionUID = -5761730163864899762L;

	private static final int IMAGE_SIZE_LARGE = 476;

	private static final int IMAGE_SIZE_MEDIUM = 320;

	private static final int IMAGE_SIZE_SMALL = 130;

	public static final String KEY_CATCHLINE = "catchline";
	public static final String KEY_SIZE_1 = "size1";
	public static final String KEY_SIZE_2 = "size2";
	public static final String KEY_SIZE_3 = "size3";
	public static final String KEY_SIZE_4 = "size4";

	public static final String VALUE_CATCHLINE_POSTER = "Plakat";

	/**
	 * Tries size4 first and walks down to size1, returning null only when all four keys are
	 * missing.
	 */
	public String getBestQualityImageUrl() {
		String imageUrl;
		imageUrl = this.get(KEY_SIZE_4);
		if (imageUrl == null) {
			imageUrl = this.get(KEY_SIZE_3);
			if (imageUrl == null) {
				imageUrl = this.get(KEY_SIZE_2);
				if (imageUrl == null) {
					imageUrl = this.get(KEY_SIZE_1);
				}
			}
		}

		return imageUrl;
	}

	public String getUrlForImage(int width) {
		String urlForImage = null;
		// Width 200 exceeds 130 but not 320, so size2 is chosen; width 1000 exceeds 952, matches
		// no bucket and goes straight to the best-quality fallback.
		if (width <= IMAGE_SIZE_SMALL) {
			urlForImage = this.get(KEY_SIZE_1);
		} else if (width <= IMAGE_SIZE_MEDIUM) {
			urlForImage = this.get(KEY_SIZE_2);
		} else if (width <= IMAGE_SIZE_LARGE) {
			urlForImage = this.get(KEY_SIZE_3);
		} else if (width <= IMAGE_SIZE_HUGE) {
			urlForImage = this.get(KEY_SIZE_4);
		}

		if (urlForImage != null) {
			return urlForImage;
		} else {
			urlForImage = getBestQualityImageUrl();
		}

		return urlForImage;
	}

}
