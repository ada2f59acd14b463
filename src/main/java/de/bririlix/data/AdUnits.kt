/*
 * Wraps a nullable ad unit list; a null list or no match returns null.
 */
package de.bririlix.data

import de.bririlix.enums.AdUnitType

class AdUnits(private val adUnits: List<AdUnit>?) {

    fun getAdUnitByType(adUnitType: AdUnitType): AdUnit? {
        // When types repeat, the first match wins.
        return adUnits?.firstOrNull { it.adUnitType == adUnitType }
    }
}
