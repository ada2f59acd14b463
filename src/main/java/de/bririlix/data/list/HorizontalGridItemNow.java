/*
 * A grid cell for the current time, whose width and layout are both fixed by the constructor.
 */
package de.bririlix.data.list;

public class HorizontalGridItemNow implements HorizontalGridItem {

	private int mWidth;
	private int mLayout;

	public HorizontalGridItemNow(int width, int layout) {
		this.mWidth = width;
		this.mLayout = layout;
	}

	@Override
	public int getLayout() {
		return this.mLayout;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

}
