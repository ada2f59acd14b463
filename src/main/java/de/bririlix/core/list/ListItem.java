/*
 * Rows of different kinds share this contract, so one list can hold them all and tell them apart
 * by getType.
 */
package de.bririlix.core.list;

import java.io.Serializable;

/**
 * Row of the app's lists; the type tells the rows apart (0 time, date or favorite, 1 category,
 * 2 channel, 3 broadcast).
 */
public interface ListItem extends Serializable {

    String getHeadLine();

    int getType();
}
