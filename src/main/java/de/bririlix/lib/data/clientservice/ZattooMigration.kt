/*
 * Holds a Gson-mapped response of user id, code and url; isValid needs a non-empty code and url,
 * ignoring userId.
 */
package de.bririlix.lib.data.clientservice

import com.google.gson.annotations.SerializedName

data class ZattooMigration(
    @SerializedName("userId") val userId: Long?,
    @SerializedName("code") val code: String?,
    @SerializedName("url") val url: String?
) {
    fun isValid(): Boolean {
        return (code != null && code.isNotEmpty()
                && url != null && url.isNotEmpty())
    }
}
