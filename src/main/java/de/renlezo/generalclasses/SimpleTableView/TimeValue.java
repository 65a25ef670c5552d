/*
 * Holds a duration in whole seconds and shows it as minutes and seconds, with negative durations
 * shown as empty text. It can order durations either as a Comparator between two instances or
 * through compareTo, and both use the raw second count, including negative ones.
 */
package de.renlezo.generalclasses.SimpleTableView;

import java.util.Comparator;

@SuppressWarnings({"unused", "rawtypes"})
public class TimeValue implements Comparator, Comparable {

    private int minutes = 0;
    private int seconds = 0;
    private boolean invalid = false;
    private long totalSeconds = 0L;

    public TimeValue(long totalSeconds) {
        super();
        this.totalSeconds = totalSeconds;
        // negative values are shown as an empty text
        if(totalSeconds < 0L) {
            this.invalid = true;
            return;
        }
        // Minutes are not capped at 60; for example 3725 seconds gives minutes 62 and seconds 5,
        // shown as "62:05".
        this.minutes = (int) (totalSeconds / 60);
        this.seconds = (int)(totalSeconds - this.minutes * 60);
        this.invalid = false;
    }

    public String toString() {
        if(this.invalid) {
            return "";
        }
        return String.format("%02d:%02d", this.minutes, this.seconds);
    }

    // The receiver is not used; if either argument is not a TimeValue the result is 0.
    public int compare(Object first, Object second) {
        int result = 0;
        if(first instanceof TimeValue) {
            long firstSeconds = ((TimeValue)first).totalSeconds;
            if(second instanceof TimeValue) {
                long secondSeconds = ((TimeValue)second).totalSeconds;
                if(firstSeconds < secondSeconds) {
                    result = -1;
                }
                else if(firstSeconds > secondSeconds) {
                    result = 1;
                }
            }
        }

        return result;
    }

    public int compareTo(Object other) {
        int result = 0;
        if(other instanceof TimeValue) {
            long otherSeconds = ((TimeValue)other).totalSeconds;
            if(this.totalSeconds < otherSeconds) {
                result = -1;
            }
            else if(this.totalSeconds > otherSeconds) {
                result = 1;
            }
        }
        else {
            result = -1;
        }

        return result;
    }

}
