/*
 * Gson-mapped payload holding the broadcast list read from the JSON key "movies"; the cinema type
 * has no JSON name and can be set through setType after parsing.
 */
package de.bririlix.data;

import com.google.gson.annotations.SerializedName;

import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.types.CinemaType;

import java.util.List;

public class CinemaData {

	@SerializedName("movies")
	private List<DOBroadcastEntity> mMovies;

	private CinemaType mType;

	public List<DOBroadcastEntity> getMovies() {
		return mMovies;
	}

	public CinemaType getType() {
		return this.mType;
	}

	public void setType(CinemaType type) {
		this.mType = type;
	}
}
