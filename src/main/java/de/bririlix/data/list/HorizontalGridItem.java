/*
 * What a grid cell gives the grid so it can pick the cell's layout and width.
 */
package de.bririlix.data.list;

/**
 * Cell of the horizontal EPG grid: the layout it is shown with and its width.
 */
public interface HorizontalGridItem {

    int getLayout();

    int getWidth();
}
