/*
 * A grid cell that gathers several broadcasts into one teaser cell, filled by repeated
 * addBroadcastItem calls, with a width that can be changed after construction.
 */
package de.bririlix.data.list;

import de.bririlix.R;
import de.bririlix.lib.data.DOBroadcastEntity;

import java.util.ArrayList;
import java.util.List;

public class HorizontalGridItemMore implements HorizontalGridItem {

	private List<DOBroadcastEntity> mBroadcasts = new ArrayList<DOBroadcastEntity>();
	private int mWidth;

	public HorizontalGridItemMore(int width) {
		this.mWidth = width;
	}

	public void addBroadcastItem(DOBroadcastEntity broadcast) {
		this.mBroadcasts.add(broadcast);
	}

	/**
	 * Returns the backing list itself, so changes made by the caller alter this cell's contents.
	 */
	public List<DOBroadcastEntity> getBroadcasts() {
		return this.mBroadcasts;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	@Override
	public int getLayout() {
		return R.layout.list_horizontal_grid_item_teaser;
	}

}
