/*
 * A grid cell for an hour label whose width and layout both come from the caller; toString yields
 * the label text itself.
 */
package de.bririlix.data.list;

public class HorizontalGridItemHour implements HorizontalGridItem {

	private int mWidth;
	private int mLayout;
	private String mHour;

	public HorizontalGridItemHour(int width, int layout, String hour) {
		this.mWidth = width;
		this.mLayout = layout;
		this.mHour = hour;
	}

	@Override
	public int getLayout() {
		return this.mLayout;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public String toString() {
		return this.mHour;
	}

}
