/*
 * Serializable search state: a query plus genre, day and time filters, where -1 means that filter
 * is off.
 */
package de.bririlix.data;

import java.io.Serializable;

/**
 * The search's text and filters; -1 is no filter.
 */
public class FilterState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String query;
    /**
     * Because of these -1 defaults, a new state filters nothing until a setter is called.
     */
    private int genre = -1;
    private int day = -1;
    private int time = -1;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    /**
     * Days from today, or -1 for the whole week.
     */
    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
