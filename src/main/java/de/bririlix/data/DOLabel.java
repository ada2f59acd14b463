/*
 * Gson wrapper exposing the label payload read from the JSON key "data".
 */
package de.bririlix.data;

import com.google.gson.annotations.SerializedName;

public final class DOLabel {
	
	@SerializedName("data")
	private DOLabelData mData;
	
	public DOLabelData getData() {
		return mData;
	}
}
