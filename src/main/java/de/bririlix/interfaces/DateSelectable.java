/*
 * Single callback: implementers receive the chosen day as a Calendar.
 */
package de.bririlix.interfaces;

import java.util.Calendar;

/**
 * A screen that shows the day picked in the toolbar.
 */
public interface DateSelectable {

    void onDateSelected(Calendar date);
}
