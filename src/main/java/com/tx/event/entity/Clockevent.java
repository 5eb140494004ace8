/*
 * Holds one reminder event as a plain serializable bean: a title, label, free-text explanation, a
 * Calendar moment, and lead-time and repeat settings kept both as single ints (advancetime, cycle)
 * and as number-plus-unit pairs. Separate int fields record voice, email, SMS and clock alert
 * settings, with email, phone and equipment identifiers alongside. Callers either fill fields
 * through setters after the no-argument constructor or pass all values at once. Nothing validates
 * or links the fields, so keeping the two forms of lead time and repetition consistent is up to
 * the caller.
 */
package com.tx.event.entity;

import java.io.Serializable;
import java.util.Calendar;

public class Clockevent implements Serializable {

    /**
     * Stays 0 unless set by the full constructor or by setId.
     */
    int id;

    String title;
    String  label;
    /**
     * The event's moment as a Calendar; the String field calendar is separate, and neither is
     * derived from the other.
     */
    Calendar cal;
    /**
     * Set independently of advanceNum and advanceUnit; no code here converts between the single
     * int and the number-plus-unit form.
     */
    int advancetime;
    int cycle;
    String  explains;
    /**
     * Together with advanceUnit this gives the lead time as a count and a unit string; the unit is
     * a free string and is not checked here.
     */
    private int advanceNum; // 提前量数字
    private String advanceUnit; // 提前量单位
    private int repetitionNum; // 重复数字
    private String repetitionUnit; // 重复单位
    /**
     * Each alert setting is a plain int; the constructors and setters store whatever value is
     * given, with no range check.
     */
    int  voiceAlerts;
    int  emailAlerts;
    int  SMSAlerts;

    int  clockAlerts;
    String eventid;
    String equipmentID;
    String  email;
    String phone;
    String calendar;

    /**
     * Neither constructor sets type, so it stays 0 until setType is called, yet toString still
     * prints it.
     */
    int type;


    public int getVoiceAlerts() {
        return voiceAlerts;
    }

    public void setVoiceAlerts(int voiceAlerts) {
        this.voiceAlerts = voiceAlerts;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public int getClockAlerts() {
        return clockAlerts;
    }

    public void setClockAlerts(int clockAlerts) {
        this.clockAlerts = clockAlerts;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEquipmentID() {
        return equipmentID;
    }

    public void setEquipmentID(String equipmentID) {
        this.equipmentID = equipmentID;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public int getEmailAlerts() {
        return emailAlerts;
    }

    public void setEmailAlerts(int emailAlerts) {
        this.emailAlerts = emailAlerts;
    }

    public int getSMSAlerts() {
        return SMSAlerts;
    }

    public void setSMSAlerts(int SMSAlerts) {
        this.SMSAlerts = SMSAlerts;
    }

    public int getRepetitionNum() {
        return repetitionNum;
    }

    public void setRepetitionNum(int repetitionNum) {
        this.repetitionNum = repetitionNum;
    }

    public String getRepetitionUnit() {
        return repetitionUnit;
    }

    public void setRepetitionUnit(String repetitionUnit) {
        this.repetitionUnit = repetitionUnit;
    }

    public int getAdvanceNum() {
        return advanceNum;
    }

    public void setAdvanceNum(int advanceNum) {
        this.advanceNum = advanceNum;
    }

    public String getAdvanceUnit() {
        return advanceUnit;
    }

    public void setAdvanceUnit(String advanceUnit) {
        this.advanceUnit = advanceUnit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public int getAdvancetime() {
        return advancetime;
    }

    public void setAdvancetime(int advancetime) {
        this.advancetime = advancetime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Calendar getCal() {
        return cal;
    }

    public void setCal(Calendar cal) {
        this.cal = cal;
    }



    /**
     * Leaves every int at 0 and every reference at null, for filling the fields through setters
     * afterwards.
     */
    public Clockevent() {

    }


    /**
     * Copies every argument into its field in one step, including id. The parameter order differs
     * from the field order (phone comes before email, clockAlerts before voiceAlerts), so
     * positional calls must follow this signature exactly.
     */
    public Clockevent(int id, String title, String label, Calendar cal, int advancetime, String explains,int cycle,int advanceNum,String advanceUnit,int repetitionNum,String repetitionUnit,int emailAlerts,int SMSAlerts,String eventid,String equipmentID,String phone,String email,String calendar,int clockAlerts,int voiceAlerts) {
        this.title = title;
        this.label = label;
        this.cal = cal;
        this.advancetime = advancetime;
        this.explains=explains;
        this.cycle=cycle;
        this.id=id;
        this.advanceNum=advanceNum;
        this.advanceUnit=advanceUnit;
        this.repetitionNum=repetitionNum;
        this.repetitionUnit=repetitionUnit;
        this.emailAlerts=emailAlerts;
        this.SMSAlerts=SMSAlerts;
        this.eventid=eventid;
        this.equipmentID=equipmentID;
        this.email=email;
        this.phone=phone;
        this.calendar=calendar;
        this.clockAlerts=clockAlerts;
        this.voiceAlerts=voiceAlerts;




    }


    /**
     * Same as the full constructor but without an id parameter, so id stays 0 along with type.
     */
    public Clockevent(String title, String label, Calendar cal, int advancetime, String explains,int cycle,int advanceNum,String advanceUnit,int repetitionNum,String repetitionUnit,int emailAlerts,int SMSAlerts,String eventid,String equipmentID,String phone,String email,String calendar,int clockAlerts,int voiceAlerts) {
        this.title = title;
        this.label = label;
        this.cal = cal;
        this.advancetime = advancetime;
        this.explains=explains;
        this.cycle=cycle;
        this.advanceNum=advanceNum;
        this.advanceUnit=advanceUnit;
        this.repetitionNum=repetitionNum;
        this.repetitionUnit=repetitionUnit;
        this.emailAlerts=emailAlerts;
        this.SMSAlerts=SMSAlerts;
        this.eventid=eventid;
        this.equipmentID=equipmentID;
        this.email=email;
        this.phone=phone;
        this.calendar=calendar;

        this.clockAlerts=clockAlerts;
        this.voiceAlerts=voiceAlerts;




    }


    /**
     * Prints every field, wrapping String values in single quotes; cal is printed through
     * Calendar's own toString.
     */
    @Override
    public String toString() {
        return "Clockevent{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", cal=" + cal +
                ", advancetime=" + advancetime +
                ", cycle=" + cycle +
                ", explains='" + explains + '\'' +
                ", advanceNum=" + advanceNum +
                ", advanceUnit='" + advanceUnit + '\'' +
                ", repetitionNum=" + repetitionNum +
                ", repetitionUnit='" + repetitionUnit + '\'' +
                ", voiceAlerts=" + voiceAlerts +
                ", emailAlerts=" + emailAlerts +
                ", SMSAlerts=" + SMSAlerts +
                ", clockAlerts=" + clockAlerts +
                ", eventid='" + eventid + '\'' +
                ", equipmentID='" + equipmentID + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", calendar='" + calendar + '\'' +
                ", type=" + type +
                '}';
    }
}
