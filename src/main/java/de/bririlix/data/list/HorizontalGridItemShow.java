/*
 * A grid cell for a single broadcast, drawn with the same teaser layout as the grouped cell and
 * carrying a flag that forces the loupe for this broadcast.
 */
package de.bririlix.data.list;

import de.bririlix.R;
import de.bririlix.lib.data.DOBroadcastEntity;

public class HorizontalGridItemShow implements HorizontalGridItem {

	private DOBroadcastEntity mBroadcast;
	private int mWidth;
	private boolean mForceLoupe;

	public HorizontalGridItemShow(DOBroadcastEntity broadcast, int width, boolean forceLoupe) {
		this.mBroadcast = broadcast;
		this.mWidth = width;
		this.mForceLoupe = forceLoupe;
	}

	public DOBroadcastEntity getBroadcast() {
		return this.mBroadcast;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	public boolean isLoupeForced() {
		return this.mForceLoupe;
	}

	/**
	 * Width stays mutable, so the cell can be resized after it is built.
	 */
	public void setWidth(int width) {
		this.mWidth = width;
	}

	@Override
	public int getLayout() {
		return R.layout.list_horizontal_grid_item_teaser;
	}

}
