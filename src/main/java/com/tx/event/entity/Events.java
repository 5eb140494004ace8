/*
 * Holds the parsed event list reply: info is a list of InfoBean records, each a flat set of one
 * event's fields, read through getters only. With no setters, the fields are filled by reflection
 * from JSON keys of the same names by the Retrofit client's Gson converter, so a renamed field no
 * longer receives its value.
 */
package com.tx.event.entity;

import java.util.List;

/**
 * Reply of /Home/Interface/eventInfo: the events kept under one id; info is null when there are none.
 */
public class Events {

    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One event; remindTime is "yyyy-MM-dd HH:mm:ss", the alert flags are 0 or 1.
     */
    public static class InfoBean {
        private String eventID;
        private String equipmentID;
        private String name;
        private String remindTime;
        /**
         * Primitive ints such as this one read 0 when the reply lacks the key, while missing
         * String fields stay null.
         */
        private int repetitionNum;
        private String repetitionUnit;
        private int advanceNum;
        private String advanceUnit;
        private int emailAlerts;
        /**
         * The capital letters match the reply key as it stands; a field named by the usual Java
         * convention would not be filled.
         */
        private int SMSAlerts;
        private int voiceAlerts;
        private int clock;
        private String label;
        private String explain;
        private String phone;
        private String email;
        /**
         * Kept as sent; nothing here parses it.
         */
        private String calendar;

        public String getEventID() {
            return eventID;
        }

        public String getEquipmentID() {
            return equipmentID;
        }

        public String getName() {
            return name;
        }

        public String getRemindTime() {
            return remindTime;
        }

        public int getRepetitionNum() {
            return repetitionNum;
        }

        public String getRepetitionUnit() {
            return repetitionUnit;
        }

        public int getAdvanceNum() {
            return advanceNum;
        }

        public String getAdvanceUnit() {
            return advanceUnit;
        }

        public int getEmailAlerts() {
            return emailAlerts;
        }

        public int getSMSAlerts() {
            return SMSAlerts;
        }

        public int getVoiceAlerts() {
            return voiceAlerts;
        }

        public int getClock() {
            return clock;
        }

        public String getLabel() {
            return label;
        }

        public String getExplain() {
            return explain;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getCalendar() {
            return calendar;
        }
    }
}
