/*
 * Single callback receiving the sort or filter type the toolbar chose.
 */
package de.bririlix.interfaces;

import de.bririlix.enums.ESortFilterType;

/**
 * A screen whose list the toolbar's sort buttons sort.
 */
public interface Sortable {

    void sort(ESortFilterType type);
}
