/*
 * Gson-mapped ad unit settings; the position and sticky checks are exact, case-sensitive
 * membership tests on its private lists.
 */
package de.bririlix.data

import com.google.gson.annotations.SerializedName

import de.bririlix.enums.AdUnitType

class AdUnit(
    @SerializedName("type")
    val adUnitType: AdUnitType,

    @SerializedName("adUnit")
    val adUnitId: String,

    @SerializedName("allowedPositions")
    private val allowedPositions: List<String>,

    @SerializedName("allowedKeywords")
    private val allowedKeywords: List<String>
) {

    fun isAllowedPosition(pos: String): Boolean {
        return allowedPositions.contains(pos)
    }

    /**
     * Sticky only when allowedKeywords holds exactly KEYWORD_STICKY.
     */
    fun isStickyAllowed(): Boolean = allowedKeywords.contains(KEYWORD_STICKY)

    companion object {
        private const val KEYWORD_STICKY = "sm=sticky"
    }
}
