/*
 * Groups a list of Clockevent items under one title; the constructor stores the given list
 * reference as is, and the getter returns that same list.
 */
package com.tx.event.entity;

import java.util.List;

public class Eventss {
    public  String  titel;

    public String getTitel() {
        return titel;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    public List<Clockevent> getClockevents() {
        return clockevents;
    }

    public void setClockevents(List<Clockevent> clockevents) {
        this.clockevents = clockevents;
    }

    List<Clockevent> clockevents;

    public Eventss(String titel, List<Clockevent> clockevents) {
        this.titel = titel;
        this.clockevents = clockevents;
    }

}
