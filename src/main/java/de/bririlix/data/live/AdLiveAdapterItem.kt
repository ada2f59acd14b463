/*
 * Wraps one Ad as a live list item, with section position defaulting to 0.
 */
package de.bririlix.data.live

import de.bririlix.data.Ad

class AdLiveAdapterItem(override val sectionPosition: Int = 0, val ad: Ad) : LiveAdapterItem
