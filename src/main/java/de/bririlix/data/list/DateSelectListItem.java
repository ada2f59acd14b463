/*
 * Represents one selectable date in a list: a display string paired with a Calendar, plus a
 * selection flag that starts false and is toggled from outside. The display string also serves as
 * the list headline.
 */
package de.bririlix.data.list;

import de.bririlix.core.list.ListItem;

import java.util.Calendar;

public class DateSelectListItem implements ListItem {

	private static final long serialVersionUID = -4802621100903529195L;

	private String mDatePresentation;
	private boolean mSelected;
	/**
	 * Stored as the given reference without copying, so later changes to the caller's Calendar
	 * show through here.
	 */
	private Calendar mDate;

	public DateSelectListItem(String datePresentation, Calendar date) {
		this.mDatePresentation = datePresentation;
		this.mDate = date;
	}

	public Calendar getDate() {
		return this.mDate;
	}

	public String getDatePresentation() {
		return this.mDatePresentation;
	}

	@Override
	public String getHeadLine() {
		return getDatePresentation();
	}

	public boolean isSelected() {
		return this.mSelected;
	}

	public void setDate(Calendar date) {
		this.mDate = date;
	}

	public void setDatePresentation(String datePresentation) {
		this.mDatePresentation = datePresentation;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	@Override
	public int getType() {
		return 0;
	}

}
