/*
 * Holds one video entry from JSON: an ad-blocking flag plus a list of playable variants, each a
 * URL with its width.
 */
package de.bririlix.lib.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DOVideo implements Serializable {

	private static final long serialVersionUID = -7671409456212206823L;

	@SerializedName("blockAds")
	private int mBlockAds;

	@SerializedName("video")
	private List<DOActualVideo> mActualVideos;

	/**
	 * The flag arrives as an int: any positive value blocks ads, while 0 or a negative value
	 * allows them.
	 */
	public boolean blockAds() {
		return mBlockAds > 0;
	}

	public List<DOActualVideo> getActualVideos() {
		return this.mActualVideos;
	}

	public void setActualVideos(List<DOActualVideo> actualVideos) {
		this.mActualVideos = actualVideos;
	}

	public void setBlockAds(int bLOCKADS) {
		mBlockAds = bLOCKADS;
	}

	/**
	 * One playable variant of the video, a URL paired with its width as read from the url and
	 * width keys.
	 */
	public static class DOActualVideo implements Serializable {

		private static final long serialVersionUID = 1626542377409990740L;

		@SerializedName("width")
		private int mWidth;

		@SerializedName("url")
		private String mUrl;

		public String getUrl() {
			return this.mUrl;
		}

		public int getWidth() {
			return this.mWidth;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		public void setWidth(int width) {
			this.mWidth = width;
		}

	}
}
