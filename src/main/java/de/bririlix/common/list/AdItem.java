/*
 * What an item exposes to the ad code; implementers must also be Serializable.
 */
package de.bririlix.common.list;

import java.io.Serializable;

/**
 * What the ad requests need to know of the item they are shown with.
 */
public interface AdItem extends Serializable {

    boolean blockAds();

    String getChannelName();

    String getTitle();

    String getID();
}
