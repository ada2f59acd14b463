/*
 * List header row that shows a fixed name, such as a letter or category title, and reports list
 * item type 1, unlike DOTime's 0.
 */
package de.bririlix.data;

import de.bririlix.core.list.ListItem;

public final class DOChannelCategory implements ListItem {

	private static final long serialVersionUID = -7109566809661593978L;
	private String mName;

	public DOChannelCategory(String name) {
		mName = name;
	}

	@Override
	public String getHeadLine() {
		return mName;
	}

	@Override
	public int getType() {
		return 1;
	}
}
