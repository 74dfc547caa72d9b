/*
 * Read-only pair of from and position strings, with no setters.
 */
package com.calrarex.pay.pa.dto;

public class ExtBean {
    private String from;
    private String position;

    public String getFrom() {
        return from;
    }

    public String getPosition() {
        return position;
    }
}
