/*
 * List entry pairing an integer value with its display text; the text doubles as the headline, and
 * the item reports list type 0, unlike DOChannelCategory's 1.
 */
package de.bririlix.data;

import de.bririlix.core.list.ListItem;

public final class DOTime implements ListItem {

	private static final long serialVersionUID = -3368459257831560386L;
	private String mText;
	private int mValue;

	public DOTime(int value, String text) {
		mValue = value;
		mText = text;
	}

	@Override
	public String getHeadLine() {
		return getText();
	}

	public String getText() {
		return mText;
	}

	public int getValue() {
		return mValue;
	}

	@Override
	public int getType() {
		return 0;
	}
}
