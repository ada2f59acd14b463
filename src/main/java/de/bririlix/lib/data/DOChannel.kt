/*
 * Holds one channel record that Gson fills from the named JSON keys, and shows it as a list item
 * headlined by the channel name, with getters that choose an image and convert the optional color
 * to an ARGB int.
 */
package de.bririlix.lib.data

import com.google.gson.annotations.SerializedName
import de.bririlix.core.list.ListItem
import de.bririlix.core.model.color.ChannelColor

data class DOChannel(
    @SerializedName("category") val category: String? = null,
    @SerializedName("channelId") val id: String? = null,
    @SerializedName("color") private val color: ChannelColor? = null,
    @SerializedName("imageLarge") private val imageLarge: String? = null,
    @SerializedName("imageSmall") private val imageSmall: String? = null,
    @SerializedName("isEpgPlus") val isEpgPlus: Boolean = false,
    @SerializedName("name") val name: String? = null,
    @SerializedName("zattooAffiliateUrl") val zattooAffiliateUrl: String? = null,
) : ListItem {

    // UI selection state, not part of equals/hashCode/copy
    var isSelected: Boolean = false

    /**
     * An empty large image counts as missing and falls through to imageSmall, which may itself be
     * null.
     */
    val bestImage: String?
        get() =
            if (!imageLarge.isNullOrEmpty()) imageLarge else imageSmall

    val colorAsInt: Int?
        get() = color?.argb()

    /**
     * Never null, unlike colorAsInt: a missing color yields ChannelColor.DEFAULT.
     */
    val colorOrDefault: Int
        get() = color?.argb() ?: ChannelColor.DEFAULT

    // -- ListItem impl

    override fun getHeadLine(): String? = name

    override fun getType(): Int = 2

    companion object {
        const val CATEGORY_MAIN = "Hauptsender"
    }
}
