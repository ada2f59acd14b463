/*
 * Gson wrapper exposing the cinema payload stored under the JSON key "data".
 */
package de.bririlix.data;

import com.google.gson.annotations.SerializedName;

public class DOCinemaContainer {

	@SerializedName("data")
	private CinemaData mData;

	public CinemaData getData() {
		return mData;
	}
}
