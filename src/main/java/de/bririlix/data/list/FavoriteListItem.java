/*
 * Represents one favorite entry in a list, pairing its text, an active flag and its favorite type,
 * with the text also serving as the list headline.
 */
package de.bririlix.data.list;

import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.core.list.ListItem;

public class FavoriteListItem implements ListItem {

	private static final long serialVersionUID = -4802621100903529195L;

	private boolean mActive;
	private final String mText;
	/**
	 * The only field that changes after construction: text and type are final, and active is set
	 * once by the constructor.
	 */
	private boolean mSelected;
	private final EFavoriteType mType;

	public FavoriteListItem(String text, boolean active, EFavoriteType type) {
		this.mText = text;
		this.mActive = active;
		this.mType = type;
	}

	public EFavoriteType getFavoriteType() {
		return this.mType;
	}

	@Override
	public String getHeadLine() {
		return getText();
	}

	public String getText() {
		return this.mText;
	}

	public boolean isActive() {
		return this.mActive;
	}

	public boolean isSelected() {
		return this.mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	@Override
	public int getType() {
		return 0;
	}

}
