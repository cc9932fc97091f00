package com.melralor.es.ue.queue.model;

import java.io.Serializable;

/**
 * One opening interval of a queue. GroupedListCreator groups the weekly schedule by getDay and
 * puts a clone at level 0 before each day as its header, so the class is Cloneable and carries a
 * level: 0 for a day header, QueueConstants.TOTAL_GROUPED - 1 for the hours.
 */
public class ScheduleDay implements Serializable, Cloneable {

    private static final long serialVersionUID = 5246201241643950555L;

    private String day;
    private String start;
    private String end;
    private int level;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
