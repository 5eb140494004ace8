/*
 * Collects a timed event's title, time (solar or lunar), repeat cycle, advance notice, alert
 * methods, label and note, then saves it in one pass. That pass writes a row to the local
 * clocktable, sends two chained server requests, sets an AlarmManager alarm and adds a system
 * calendar entry. The activity's fields hold the working state; each bottom dialog writes into
 * them only when confirmed, and onClickDate reads them all at the end. Alert-method choices live
 * in SharedUtil preference keys, which also serve as defaults for the next new event. When started
 * with a Clockevent extra, it loads that event, and on save first removes its old row, server
 * record, alarm and calendar entry before writing the new ones.
 */
package com.tx.event.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.tx.event.R;
import com.tx.event.adapter.LabelAdapter;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Clockevent;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;
import com.tx.event.util.CalendarReminderUtils;
import com.tx.event.util.DensityUtil;
import com.tx.event.util.Lunar;
import com.tx.event.util.LunarCalender;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;
import com.tx.event.util.sin.SignForInster;
import com.ycuwq.datepicker.calendar.DatePickers;
import com.ycuwq.datepicker.cycle.TimeAndCompanyPicker;
import com.ycuwq.datepicker.date.DatePicker;
import com.ycuwq.datepicker.time.HourAndMinutePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddtasksActivity extends AppCompatActivity {
    private ImageView close;
    private TextView suer;
    private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8;
    private TextView text2, text3, text4, text5, text6;
    private EditText text1, text8;
    private Dialog bottomDialog2, bottomDialog3, bottomDialog3s, bottomDialog4, bottomDialog4s, bottomDialog5, bottomDialog6, bottomDialog8, bottomDialog6lable;
    private DatePicker datePicker;
    private DatePickers datePickers;
    private RadioGroup group1;
    private TimeAndCompanyPicker timeAndCompanyPicker, timeAndCompanyPicker1;
    /**
     * Event time chosen by the user. init sets its seconds to zero, and the dialogs' cal.set calls
     * replace date, hour and minute but leave seconds alone, so it stays on a whole minute.
     */
    private Calendar cal;
    private TextView cancel2, sure2, time, times;
    private TextView timeadvance, timerepeat;
    private EditText edittextex6, editcheckbox5, editcheckbox6;
    private TextView text6add;
    private HourAndMinutePicker hourAndMinutePicker;
    /**
     * Label names read by loadlabel. The list is cleared and refilled on each load before being
     * passed to labelAdapter.
     */
    List<String> dates = new ArrayList<>();
    private CheckBox checkBox1, checkBox4, checkBox5, checkBox6;
    /**
     * Pending choice in the repeat dialog; null means nothing is picked. Both initDialog3 and that
     * dialog's cancel button reset it to null.
     */
    String repeatlable = "";
    /**
     * Pending choice in the advance dialog, with the same null rule as repeatlable.
     */
    String advancelable = "";
    /**
     * Advance notice in minutes. It is subtracted from cal to get the alarm trigger and is used in
     * the expiry checks. Example: an advance of 2 hours is stored as 120.
     */
    private int advancetime;
    private String label;
    private String explain;
    private MyDataBase myDataBase;
    private SQLiteDatabase sqLiteDatabase;
    private Clockevent clockevent;
    private LabelAdapter labelAdapter;
    private String title;
    /**
     * Alert switches use 1 for on and 2 for off. These values are stored in clocktable and sent to
     * the server as they are.
     */
    int SMSAlerts;
    int emailAlerts;
    int voiceAlerts;
    int clockAlerts;
    /**
     * Event id shared by the local row and the server record. A new event gets a fresh random
     * UUID; an edited event keeps its loaded id.
     */
    String envetid;
    /**
     * advanceNum/advanceUnit and repetitionNum/repetitionUnit are the count and unit shown to the
     * user, and they reopen the custom pickers at the same position.
     */
    private int advanceNum;
    private String advanceUnit;
    /**
     * Repeat period in minutes, where 0 means no repeat. onClickDate uses it as the AlarmManager
     * repeat interval.
     */
    private int cycle;
    private int repetitionNum;
    private String repetitionUnit;
    /**
     * Either solar or lunar, set by the date dialog according to which picker was visible on
     * confirm.
     */
    String calendar;
    private LinearLayout linearLayout;
    private TextView more;
    private LinearLayout linearlayoutmore;
    /**
     * Pieces of the alert row text. Each is a leading space plus a method name, or empty, so
     * joining them gives a space-separated list.
     */
    private String srt1, srt4, srt5, srt6;
    AlarmManager aManager;
    /**
     * Local clocktable _id of the event being edited. It stays 0 for a new event, and onClickDate
     * uses that to skip removing an old record.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtasks);
        // The light status bar flag only exists from API 23, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        init();
    }


    private void init() {
        // The database is opened once for the activity's life, and onDestroy closes the helper.
        // The handle from getReadableDatabase is also used for inserts and deletes;
        // SQLiteOpenHelper returns a writable database from that call unless opening for write
        // fails.
        myDataBase = new MyDataBase(this);
        sqLiteDatabase = myDataBase.getReadableDatabase();
        aManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);


        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus is null when no view has focus, so the keyboard is hidden only
                // when there is a focused window token to hide it from.
                if (AddtasksActivity.this.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(AddtasksActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                finish();
            }
        });
        suer = findViewById(R.id.suer);
        suer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDate();
            }
        });
        rl1 = findViewById(R.id.rl1);
        text1 = findViewById(R.id.text1);
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        rl2 = findViewById(R.id.rl2);
        text2 = findViewById(R.id.text2);
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initDialog2();
            }
        });
        rl3 = findViewById(R.id.rl3);
        text3 = findViewById(R.id.text3);
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog3();
            }
        });
        rl4 = findViewById(R.id.rl4);
        text4 = findViewById(R.id.text4);
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initDialog4();
            }
        });

        rl5 = findViewById(R.id.rl5);
        text5 = findViewById(R.id.text5);

        // The preference checkbox1 is stored inverted: true means the clock alert is off, so srt1
        // shows 闹钟 only when it is false. The other three keys mean on when true.
        srt1 = SharedUtil.getBoolean("checkbox1") ? "" : " 闹钟";
        srt4 = SharedUtil.getBoolean("checkbox4") ? " 语音" : "";
        srt5 = SharedUtil.getBoolean("checkbox5") ? " 短信" : "";
        srt6 = SharedUtil.getBoolean("checkbox6") ? " 邮箱" : "";
        text5.setText(srt1 + srt4 + srt5 + srt6);

        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog5();
            }
        });
        rl6 = findViewById(R.id.rl6);
        text6 = findViewById(R.id.text6);
        rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog6();
            }
        });
        rl7 = findViewById(R.id.rl7);

        rl8 = findViewById(R.id.rl8);
        text8 = findViewById(R.id.text8);
        rl8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linearLayout = findViewById(R.id.gonemore);
        more = findViewById(R.id.more);
        linearlayoutmore = findViewById(R.id.linearlayoutmore);
        // Reveals the extra rows once. The expander and its text hide themselves, and nothing in
        // this class hides the section again.
        linearlayoutmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                linearlayoutmore.setVisibility(View.GONE);
            }
        });
        // Defaults for a new event: label 无, no advance, no repeat, and both units set to 分钟 so
        // getunitindex opens the custom pickers at index 0.
        label = "无";
        text6.setText(label);
        // The default time is the next whole minute. Example: opening at 10:15:42 gives 10:16:00.
        // That passes onClickDate's checks only until 10:16:00 arrives, when the advance check
        // gives 0 and rejects it.
        cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        text2.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(cal.getTime()));
        calendar = "solar";
        advancetime = 0;
        text4.setText("不提前");
        advanceNum = 0;
        advanceUnit = "分钟";
        cycle = 0;
        text3.setText("不重复");
        repetitionNum = 0;
        repetitionUnit = "分钟";
        // clockAlerts follows the inverted checkbox1 key: true gives 2 (off) and false gives 1
        // (on). The other three map true to 1 and false to 2.
        clockAlerts = SharedUtil.getBoolean("checkbox1") ? 2 : 1;
        voiceAlerts = SharedUtil.getBoolean("checkbox4") ? 1 : 2;
        SMSAlerts = SharedUtil.getBoolean("checkbox5") ? 1 : 2;
        emailAlerts = SharedUtil.getBoolean("checkbox6") ? 1 : 2;

        envetid = UUID.randomUUID() + "";
        // A non-null extra switches to edit mode, and every field below is overwritten from the
        // stored event.
        clockevent = (Clockevent) getIntent().getSerializableExtra("clockevent");
        if (clockevent != null) {
            title = clockevent.getTitle();
            text1.setText(title);
            // Copies the event's millis into this activity's own Calendar rather than sharing the
            // event's object, then zeroes seconds again.
            cal.setTimeInMillis(clockevent.getCal().getTimeInMillis());
            cal.set(Calendar.SECOND, 0);
            text2.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(cal.getTime()));
            cycle = clockevent.getCycle();
            // The repeat row shows count plus unit, for example 2 and 天 give 2天. A count of 0
            // shows 不重复. The advance row below follows the same rule.
            if (clockevent.getRepetitionNum() == 0) {
                text3.setText("不重复");
            } else {
                text3.setText(clockevent.getRepetitionNum() + clockevent.getRepetitionUnit());
            }
            advancetime = clockevent.getAdvancetime();
            if (clockevent.getAdvanceNum() == 0) {
                text4.setText("不提前");
            } else {
                text4.setText(clockevent.getAdvanceNum() + clockevent.getAdvanceUnit());
            }
            label = clockevent.getLabel();
            text6.setText(label);
            explain = clockevent.getExplains();
            text8.setText(explain);


            id = clockevent.getId();
            advanceNum = clockevent.getAdvanceNum();
            advanceUnit = clockevent.getAdvanceUnit();
            repetitionNum = clockevent.getRepetitionNum();
            repetitionUnit = clockevent.getRepetitionUnit();
            clockAlerts = clockevent.getClockAlerts();
            voiceAlerts = clockevent.getVoiceAlerts();
            SMSAlerts = clockevent.getSMSAlerts();
            emailAlerts = clockevent.getEmailAlerts();


            // In edit mode the row text comes from the event's own alert ints, not from the
            // preferences.
            srt1 = clockAlerts == 1 ? " 闹钟" : "";
            srt4 = voiceAlerts == 1 ? " 语音" : "";
            srt5 = SMSAlerts == 1 ? " 短信" : "";
            srt6 = emailAlerts == 1 ? " 邮箱" : "";
            text5.setText(srt1 + srt4 + srt5 + srt6);
            // Writes the event's alert choices back into the shared preference keys, keeping
            // checkbox1 inverted, so dialog 5 opens with them. Phone and email go to the keys
            // onClickDate reads. A later new event also starts from these values.
            SharedUtil.putBoolean("checkbox1", clockAlerts != 1);
            SharedUtil.putBoolean("checkbox4", voiceAlerts == 1);
            SharedUtil.putBoolean("checkbox5", SMSAlerts == 1);
            SharedUtil.putBoolean("checkbox6", emailAlerts == 1);
            SharedUtil.putString("editcheckbox5", clockevent.getPhone());
            SharedUtil.putString("editcheckbox6", clockevent.getEmail());
            // Keeping the loaded id means onClickDate deletes and then re-adds the server record
            // under the same event id.
            envetid = clockevent.getEventid();
            calendar = clockevent.getCalendar();
            TextView textView = findViewById(R.id.back_wifi_list);
            textView.setText("编辑");


        }
    }


    /**
     * Validates and commits the form. The order is: network flag, expiry of cal, expiry of cal
     * minus the advance; then, when editing, removal of the old row, server record, alarm and
     * calendar entry; then insert, server add, alarm, calendar entry, refresh broadcast and
     * finish. Each failed check shows a toast and returns before anything is written or removed.
     */
    private void onClickDate() {
        // 判断网络
        if (!SharedUtil.getBoolean("NetWork")) {
            // Only a stored preference flag is read here; no connection is attempted.
            Toast.makeText(this, "网络故障，事件添加失败", Toast.LENGTH_SHORT).show();
            return;
        }
        //判断时间是否过期
        if (System.currentTimeMillis() - cal.getTimeInMillis() > 1000) {
            // Reached when now is more than one second past cal. With cal at 10:16:00, a save at
            // 10:16:00.9 passes and one at 10:16:01.5 lands here.
            Toast.makeText(this, "设置时间过期", Toast.LENGTH_SHORT).show();
            return;
        }
        //判断提前时间是否过期
        if (cal.getTimeInMillis() / 1000 / 60 - advancetime - System.currentTimeMillis() / 1000 / 60 < 1) {
            Toast.makeText(this, "提前提醒时间过期", Toast.LENGTH_SHORT).show();
            return;
        }


        // The launching intent is returned unchanged through setResult(2, intent) at the end.
        Intent intent = getIntent();
        //判断是否需要删除原有数据
        if (id != 0) {

            // Editing replaces rather than updates. The old row is deleted here, and a new row
            // with a new _id is inserted further down.
            sqLiteDatabase.delete("clocktable", "_id = ?", new String[]{id + ""});
            // Uses the stored phone number as the device id when one is saved, else the value
            // under openid. The same choice feeds equipmentID for the new record.
            deleteevent(SharedUtil.getString(SharedUtil.getString("phonenumber") == null ? "openid" : "phonenumber"), clockevent.getEventid());


            //删除重复闹钟取消闹钟系统
            Calendar calendarset = Calendar.getInstance();
            // Recomputes the trigger the old alarm was set with, old cal minus old advance, so the
            // request code derived from it matches the one used when that alarm was scheduled.
            calendarset.setTimeInMillis(clockevent.getCal().getTimeInMillis() - clockevent.getAdvancetime() * 60 * 1000L);
            calendarset.set(Calendar.SECOND, 0);
            // MMddHHmmss always fits in an int. The largest value, 1231235959, is below
            // Integer.MAX_VALUE of 2147483647, so parseInt below never overflows.
            SimpleDateFormat formatID = new SimpleDateFormat("MMddHHmmss");
            String calenid = formatID.format(calendarset.getTime());
            Log.d("print", this.getClass().getSimpleName() + ">>>>-------删除闹钟时间------>" + calenid);
            Intent intent1 = new Intent(AddtasksActivity.this, AlarmActivity.class);
            // AlarmManager.cancel matches on request code and an Intent equal under filterEquals,
            // which ignores extras. This bare intent therefore finds the alarm that was set with
            // ringtone, text and timealarm extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(AddtasksActivity.this, Integer.parseInt(calenid), intent1, 0);
            aManager.cancel(pendingIntent);

            //删除系统日历时间
            CalendarReminderUtils.deleteCalendarEvent(AddtasksActivity.this, calenid);


        }
        // An empty title, or one equal to one of the listed space-only strings, is saved as 未命名.
        title = text1.getText().toString();
        if (TextUtils.isEmpty(title) || title.equals(" ") || title.equals("  ") || title.equals("  ")) {
            title = "未命名";
        }
        // An empty note is saved as 无.
        explain = text8.getText().toString();
        if (TextUtils.isEmpty(explain)) {
            explain = "无";
        }
        // This local Clockevent shadows the field, which still holds the event loaded for editing.
        // Phone and email come from the editcheckbox5 and editcheckbox6 preference keys that
        // dialog 5 fills.
        Clockevent clockevent = new Clockevent(title, label, cal, advancetime, explain, cycle, advanceNum, advanceUnit, repetitionNum, repetitionUnit, emailAlerts, SMSAlerts, envetid, SharedUtil.getString(SharedUtil.getString("phonenumber") == null ? "openid" : "phonenumber"), SharedUtil.getString("editcheckbox5"), SharedUtil.getString("editcheckbox6"), calendar, clockAlerts, voiceAlerts);
        ContentValues values = new ContentValues();
        values.put("title", clockevent.getTitle());
        values.put("label", clockevent.getLabel());
        // The month is stored 1-based under the column monday, the hour under HH and the minute
        // under ss. Seconds are not stored.
        values.put("year", clockevent.getCal().get(Calendar.YEAR));
        values.put("monday", clockevent.getCal().get(Calendar.MONTH) + 1);
        values.put("day", clockevent.getCal().get(Calendar.DAY_OF_MONTH));
        values.put("HH", clockevent.getCal().get(Calendar.HOUR_OF_DAY));
        values.put("ss", clockevent.getCal().get(Calendar.MINUTE));
        values.put("cycle", clockevent.getCycle());
        values.put("advancetime", clockevent.getAdvancetime());
        values.put("explains", clockevent.getExplains());
        values.put("advanceNum", clockevent.getAdvanceNum());
        values.put("advanceUnit", clockevent.getAdvanceUnit());
        values.put("repetitionNum", clockevent.getRepetitionNum());
        values.put("repetitionUnit", clockevent.getRepetitionUnit());
        values.put("emailAlerts", clockevent.getEmailAlerts());
        values.put("SMSAlerts", clockevent.getSMSAlerts());
        values.put("envetid", clockevent.getEventid());
        values.put("equipmentID", clockevent.getEquipmentID());
        values.put("phone", clockevent.getPhone());
        values.put("email", clockevent.getEmail());
        values.put("calendar", clockevent.getCalendar());
        values.put("clockAlerts", clockevent.getClockAlerts());
        values.put("voiceAlerts", clockevent.getVoiceAlerts());
        // The local insert happens before the server call, so the row exists even if both requests
        // later fail. In the server call, the email argument is filled only when emailAlerts is 1
        // and is null otherwise.
        sqLiteDatabase.insert("clocktable", null, values);

        //添加到服务器
        addevent(clockevent.getEquipmentID(), clockevent.getEventid(), clockevent.getTitle(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(clockevent.getCal().getTime()), clockevent.getRepetitionNum(), clockevent.getRepetitionUnit(), clockevent.getAdvanceNum(), clockevent.getAdvanceUnit(), clockevent.getEmailAlerts(), clockevent.getSMSAlerts(), clockevent.getLabel(), clockevent.getExplains(), SharedUtil.getString("gettuiid"), clockevent.getEmailAlerts() == 1 ? SharedUtil.getString("editcheckbox6") : null, clockevent.getPhone(), clockevent.getCalendar(), clockevent.getClockAlerts(), clockevent.getVoiceAlerts());

        Log.d("print", this.getClass().getSimpleName() + ">>>>-----闹钟-------->" + clockevent.getClockAlerts());

        Log.d("print", this.getClass().getSimpleName() + ">>>>-----短信-------->" + clockevent.getSMSAlerts() + SharedUtil.getString("editcheckbox5"));
        Log.d("print", this.getClass().getSimpleName() + ">>>>-----语音-------->" + clockevent.getVoiceAlerts() + SharedUtil.getString("editcheckbox5"));
        Log.d("print", this.getClass().getSimpleName() + ">>>>---邮箱---------->" + clockevent.getEmailAlerts() + SharedUtil.getString("editcheckbox6"));
        // Trigger time is cal minus advancetime minutes. Example: an event at 09:30 with a
        // 10-minute advance triggers at 09:20:00, and calenid ends in 092000 after its MMdd part.
        Calendar calendarset = Calendar.getInstance();
        calendarset.setTimeInMillis(clockevent.getCal().getTimeInMillis() - clockevent.getAdvancetime() * 60 * 1000L);
        SimpleDateFormat formatID = new SimpleDateFormat("MMddHHmmss");
        String calenid = formatID.format(calendarset.getTime());
        Log.d("print", this.getClass().getSimpleName() + ">>>>-------设置闹钟时间------>" + calenid);
        Intent intent1 = new Intent(AddtasksActivity.this, AlarmActivity.class);
        // ringtone is true when checkbox1 is false, which is when the clock alert is on. timealarm
        // carries the trigger time as HH:mm.
        intent1.putExtra("ringtone", !SharedUtil.getBoolean("checkbox1"));
        intent1.putExtra("text", clockevent.getTitle());
        intent1.putExtra("timealarm", new SimpleDateFormat("HH:mm").format(calendarset.getTime()));

        // The request code is calenid parsed as an int, the same derivation the edit path uses
        // when it cancels.
        PendingIntent pendingIntent = PendingIntent.getActivity(AddtasksActivity.this, Integer.parseInt(calenid), intent1, 0);

        // An alarm is set only when the clock alert is on (clockAlerts 1). The calendar entry
        // below is added whatever the alert choice.
        if (clockAlerts == 1) {
            if (cycle == 0) {
                // One-shot RTC_WAKEUP alarm at the wall-clock trigger time, which wakes the
                // device.
                aManager.setExact(AlarmManager.RTC_WAKEUP, calendarset.getTimeInMillis(), pendingIntent);
            } else {

                // Repeats every cycle minutes, converted to milliseconds with a long multiply. A
                // daily cycle of 1440 gives 86,400,000 ms. Months and years repeat on fixed 30-
                // and 365-day intervals, because cycle holds minutes only.
                aManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarset.getTimeInMillis(), cycle * 60 * 1000L, pendingIntent);

            }
        }

        // The entry uses the trigger time rather than cal, so it lands at the advance-notice
        // moment.
        CalendarReminderUtils.addCalendarEvent(AddtasksActivity.this, clockevent.getTitle(), calenid, calendarset.getTimeInMillis(), 0);


        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        // Broadcasts FirstEvent with Refresh to any EventBus subscriber before the activity
        // closes.
        EventBus.getDefault().post(new FirstEvent("Refresh"));
        setResult(2, intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Closing the helper closes sqLiteDatabase, so nothing may touch the database after this.
        // The callbacks in addevent and deleteevent only show toasts and write logs.
        super.onDestroy();
        myDataBase.close();
    }

    /**
     * Builds a new date-time dialog on each tap and reassigns the picker fields to its views. A
     * Switch chooses between the solar DatePicker and the lunar DatePickers, with only one visible
     * at a time, and that visibility is how the confirm and time listeners tell which is active.
     * Only confirm writes cal and calendar.
     */
    private void initDialog2() {


        bottomDialog2 = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content2, null);
        time = contentView.findViewById(R.id.time);
        times = contentView.findViewById(R.id.times);
        cancel2 = contentView.findViewById(R.id.cancel2);
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (datePicker.getVisibility() == View.VISIBLE) {
                    // Cancel resets the visible date picker and the time picker to now. It leaves
                    // the dialog open and cal unchanged.
                    datePicker.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    Log.d("printe", this.getClass().getSimpleName() + ">>>>------------->" + Calendar.getInstance().get(Calendar.YEAR) + "----" + Calendar.getInstance().get(Calendar.MONTH) + "1----" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

                } else {
                    datePickers.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    Log.d("printe", this.getClass().getSimpleName() + ">>>>------------->" + Calendar.getInstance().get(Calendar.YEAR) + "----" + Calendar.getInstance().get(Calendar.MONTH) + "1----" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                }
                hourAndMinutePicker.setTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
            }
        });
        sure2 = contentView.findViewById(R.id.sure2);
        sure2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (datePicker.getVisibility() == View.VISIBLE) {
                    // The pickers give 1-based months while Calendar expects 0-based, hence the
                    // minus one. Seconds keep their value of zero.
                    cal.set(datePicker.getYear(), datePicker.getMonth() - 1, datePicker.getDay(), hourAndMinutePicker.getHour(), hourAndMinutePicker.getMinute());
                    calendar = "solar";

                    text2.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(cal.getTime().getTime()));
                } else {
                    // Values from the lunar picker are set into cal as they are, and calendar
                    // becomes lunar so the saved record carries it. text2 shows the times text
                    // followed by the time.
                    cal.set(datePickers.getYears(), datePickers.getMonths() - 1, datePickers.getDays(), hourAndMinutePicker.getHour(), hourAndMinutePicker.getMinute());


                    calendar = "lunar";
                    text2.setText(times.getText() + new SimpleDateFormat(" HH:mm").format(cal.getTime().getTime()));
                }


                // The dialog closes only here; cancel keeps it open.
                bottomDialog2.dismiss();

            }
        });
        datePicker = contentView.findViewById(R.id.datePicker);
        datePickers = contentView.findViewById(R.id.datePickers);
        hourAndMinutePicker = contentView.findViewById(R.id.hourAndMinutePicker);
        // Toggling swaps which date picker is visible and rebuilds the preview from the picker now
        // shown.
        Switch aSwitch = contentView.findViewById(R.id.calendar);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    datePicker.setVisibility(View.GONE);
                    datePickers.setVisibility(View.VISIBLE);

                    // Preview format: the picker's date string, then Lunar.getLunarweek for year,
                    // month and day+1 passed as strings, then two spaces and HH:mm zero-padded by
                    // gettime.
                    time.setText(datePickers.getDate() + Lunar.getLunarweek(datePickers.getYears() + "", datePickers.getMonths() + "", (datePickers.getDays() + 1) + "") + "  " + gettime(hourAndMinutePicker.getHour()) + ":" + gettime(hourAndMinutePicker.getMinute()));

                } else {
                    datePickers.setVisibility(View.GONE);
                    datePicker.setVisibility(View.VISIBLE);

                    time.setText(datePicker.getDate() + Lunar.getLunarweek(datePicker.getYear() + "", datePicker.getMonth() + "", (datePicker.getDay() + 1) + "") + "  " + gettime(hourAndMinutePicker.getHour()) + ":" + gettime(hourAndMinutePicker.getMinute()));
                }
            }
        });


        // Both pickers start from cal, with the month shifted to 1-based.
        datePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        hourAndMinutePicker.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        time.setText(datePicker.getDate() + Lunar.getLunarweek(datePicker.getYear() + "", datePicker.getMonth() + "", (datePicker.getDay() + 1) + "") + "  " + gettime(hourAndMinutePicker.getHour()) + ":" + gettime(hourAndMinutePicker.getMinute()));
        // times gets the LunarCalender text for the solar picker's date. Both date listeners below
        // refresh it on each selection.
        times.setText(new LunarCalender(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay()).getChinese());
        datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {

                time.setText(datePicker.getDate() + Lunar.getLunarweek(year + "", month + "", (day + 1) + "") + "  " + gettime(hourAndMinutePicker.getHour()) + ":" + gettime(hourAndMinutePicker.getMinute()));
                times.setText(new LunarCalender(year, month, day).getChinese());

            }
        });

        datePickers.setOnDateSelectedListener(new DatePickers.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {

                time.setText(datePickers.getDate() + Lunar.getLunarweek(year + "", month + "", (day + 1) + "") + "  " + gettime(hourAndMinutePicker.getHour()) + ":" + gettime(hourAndMinutePicker.getMinute()));
                times.setText(new LunarCalender(year, month, day).getChinese());
            }
        });

        // A time change rebuilds the preview from whichever date picker is visible.
        hourAndMinutePicker.setOnTimeSelectedListener(new HourAndMinutePicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int hour, int minute) {
                if (datePickers.getVisibility() == View.VISIBLE) {
                    time.setText(datePickers.getDate() + Lunar.getLunarweek(datePickers.getYears() + "", datePickers.getMonths() + "", (datePickers.getDays() + 1) + "") + "  " + gettime(hourAndMinutePicker.getHour()) + ":" + gettime(hourAndMinutePicker.getMinute()));
                } else {
                    time.setText(datePicker.getDate() + Lunar.getLunarweek(datePicker.getYear() + "", datePicker.getMonth() + "", (datePicker.getDay() + 1) + "") + "  " + gettime(hourAndMinutePicker.getHour()) + ":" + gettime(hourAndMinutePicker.getMinute()));
                }
            }
        });
        // Setting the content view first attaches the inflated view, which was inflated with no
        // root, to a parent, so getLayoutParams below returns parameters to adjust.
        bottomDialog2.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The dialog spans the screen width minus 26dp and sits 36dp above the bottom edge. Each
        // bottom dialog in this class uses the same sizing.
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 26f);
        params.bottomMargin = DensityUtil.dp2px(this, 36f);
        contentView.setLayoutParams(params);
        bottomDialog2.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog2.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog2.show();

    }

    /**
     * Pads to two digits for the HH:mm preview: 7 gives 07 and 15 gives 15.
     */
    public String gettime(int i) {
        if (i < 10) {

            return "0" + i;
        } else {
            return i + "";
        }

    }


    /**
     * Offers preset repeats plus a custom entry. The radio choice waits in repeatlable and is
     * applied only on confirm, which sets repetitionUnit, repetitionNum and cycle together. The
     * 自定义 choice hands off to initDialog3s instead.
     */
    private void initDialog3() {

        // Reset on each opening so a choice from an earlier opening is not applied again.
        repeatlable = null;
        bottomDialog3 = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content3, null);
        // group1 is also reassigned by initDialog4, so it always refers to the most recently built
        // dialog's radio group.
        group1 = contentView.findViewById(R.id.rg);
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        repeatlable = "不重复";
                        break;
                    case R.id.rb2:
                        repeatlable = "每天";
                        break;
                    case R.id.rb3:
                        repeatlable = "每周";
                        break;
                    case R.id.rb4:
                        repeatlable = "每月";
                        break;
                    case R.id.rb5:
                        repeatlable = "每年";
                        break;
                    case R.id.rb6:
                        repeatlable = "自定义";
                        break;
                }
            }
        });
        TextView cancel3 = contentView.findViewById(R.id.cancel3);

        cancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the radios and the pending choice but leaves the dialog open. A confirm
                // after this closes it with nothing changed.
                group1.clearCheck();
                repeatlable = null;
            }
        });
        TextView sure3 = contentView.findViewById(R.id.sure3);
        sure3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A null repeatlable means nothing was picked or cancel was pressed. Confirm then
                // closes without touching the repeat settings.
                if (repeatlable != null) {
                    // The case strings must match those set by the radio listener exactly; a
                    // mismatch would fall through without changing anything.
                    switch (repeatlable) {
                        case "不重复":

                            repetitionUnit = "分钟";
                            repetitionNum = 0;
                            cycle = 0;
                            text3.setText("不重复");
                            break;
                        case "每天":

                            repetitionUnit = "天";
                            repetitionNum = 1;
                            // 24 × 60 = 1440 minutes.
                            cycle = 24 * 60;
                            text3.setText("1天");
                            break;
                        case "每周":

                            repetitionUnit = "周";
                            repetitionNum = 1;
                            // 1440 × 7 = 10,080 minutes.
                            cycle = 24 * 60 * 7;
                            text3.setText("1周");
                            break;
                        case "每月":

                            repetitionUnit = "月";
                            repetitionNum = 1;
                            // A month is counted as 30 days: 43,200 minutes.
                            cycle = 24 * 60 * 30;
                            text3.setText("1个月");
                            break;
                        case "每年":

                            repetitionUnit = "年";
                            repetitionNum = 1;
                            // A year is counted as 365 days: 525,600 minutes.
                            cycle = 24 * 60 * 365;
                            text3.setText("1年");
                            break;
                        case "自定义":

                            // Opens the custom dialog. This dialog is dismissed right after, and
                            // the repeat fields stay as they were until the custom dialog is
                            // confirmed.
                            initDialog3s();
                            break;
                    }
                }

                bottomDialog3.dismiss();
            }
        });
        bottomDialog3.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 26f);
        params.bottomMargin = DensityUtil.dp2px(this, 36f);
        contentView.setLayoutParams(params);
        bottomDialog3.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog3.show();

    }

    /**
     * Custom repeat entry. A TimeAndCompanyPicker gives a count and a unit index; its listener
     * only updates the timerepeat preview, and confirm converts the pair into the repeat fields.
     */
    private void initDialog3s() {
        bottomDialog3s = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content3s, null);
        timerepeat = contentView.findViewById(R.id.timerepeat);
        // Placeholder label, replaced further down once the picker is seeded.
        timerepeat.setText("不重复");


        contentView.findViewById(R.id.cancel3s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the picker to count 0 in minutes without closing or saving. A
                // confirm afterwards clears the repeat.
                timeAndCompanyPicker1.setTime(0, 0);

            }
        });
        contentView.findViewById(R.id.sure3s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count is stored as repetitionNum even when it is 0.
                int count = timeAndCompanyPicker1.getHour();
                repetitionNum = count;
                // Here getHour() supplies the count and getMinute() the unit index, in the same
                // 0–5 order getunitindex() returns. cycle is in minutes. Example: 3 with unit 2 (days)
                // gives 3 * 60 * 24 = 4320. A count of 0 means no repeat.
                switch (timeAndCompanyPicker1.getMinute()) {
                    case 0:
                        cycle = count;
                        repetitionUnit = "分钟";
                        // A count of 0 gives cycle 0 and the 不重复 label, while repetitionUnit is
                        // still set to 分钟.
                        if (cycle == 0) {
                            text3.setText("不重复");
                        } else {
                            text3.setText(count + "分钟");
                        }

                        break;
                    case 1:
                        repetitionUnit = "小时";
                        cycle = count * 60;
                        if (cycle == 0) {
                            text3.setText("不重复");
                        } else {
                            text3.setText(count + "小时");
                        }
                        break;
                    case 2:
                        repetitionUnit = "天";
                        cycle = count * 60 * 24;
                        if (cycle == 0) {
                            text3.setText("不重复");
                        } else {
                            text3.setText(count + "天");
                        }
                        break;
                    case 3:
                        repetitionUnit = "周";
                        cycle = count * 60 * 24 * 7;
                        if (cycle == 0) {
                            text3.setText("不重复");
                        } else {
                            text3.setText(count + "周");
                        }
                        break;
                    case 4:
                        repetitionUnit = "月";
                        cycle = count * 60 * 24 * 30;
                        if (cycle == 0) {
                            text3.setText("不重复");
                        } else {
                            text3.setText(count + "个月");
                        }
                        break;
                    case 5:
                        repetitionUnit = "年";
                        // Example: 2 years gives 2 × 525,600 = 1,051,200 minutes.
                        cycle = count * 60 * 24 * 365;
                        if (cycle == 0) {
                            text3.setText("不重复");
                        } else {
                            text3.setText(count + "年");
                        }
                        break;
                }


                bottomDialog3s.dismiss();
            }
        });
        timeAndCompanyPicker1 = contentView.findViewById(R.id.timeandCompanypicker1);
        // The picker opens on the current count and unit. Moving it changes only the label;
        // repetitionNum, repetitionUnit and cycle change on confirm.
        timeAndCompanyPicker1.setTime(repetitionNum, getunitindex(repetitionUnit));
        // Whether a repeat exists is decided by cycle, not repetitionNum. The opening label shows
        // count and unit without the 每 prefix that the listener adds.
        if (cycle != 0) {
            timerepeat.setText(repetitionNum + repetitionUnit);
        } else {
            timerepeat.setText("不重复");
        }
        timeAndCompanyPicker1.setOnTimeSelectedListener(new TimeAndCompanyPicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int time, int company) {
                // Picker moves only relabel the preview; a count of 0 in any unit reads 不重复.
                switch (company) {
                    case 0:
                        if (time == 0) {
                            timerepeat.setText("不重复");
                        } else {
                            timerepeat.setText("每" + time + "分钟");
                        }

                        break;
                    case 1:
                        if (time == 0) {
                            timerepeat.setText("不重复");
                        } else {
                            timerepeat.setText("每" + time + "小时");
                        }
                        break;
                    case 2:
                        if (time == 0) {
                            timerepeat.setText("不重复");
                        } else {
                            timerepeat.setText("每" + time + "天");
                        }
                        break;
                    case 3:
                        if (time == 0) {
                            timerepeat.setText("不重复");
                        } else {
                            timerepeat.setText("每" + time + "周");
                        }
                        break;
                    case 4:
                        if (time == 0) {
                            timerepeat.setText("不重复");
                        } else {
                            timerepeat.setText("每" + time + "个月");
                        }
                        break;
                    case 5:
                        if (time == 0) {
                            timerepeat.setText("不重复");
                        } else {
                            timerepeat.setText("每" + time + "年");
                        }
                        break;
                }
            }
        });
        bottomDialog3s.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 26f);
        params.bottomMargin = DensityUtil.dp2px(this, 36f);
        contentView.setLayoutParams(params);
        bottomDialog3s.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog3s.show();
    }


    /**
     * Preset advance notice, following the same pattern as initDialog3. The choice waits in
     * advancelable until confirm, which sets advanceUnit, advanceNum and advancetime together and
     * then re-runs the expiry check against cal.
     */
    private void initDialog4() {

        // Reset so each opening starts with no pending choice.
        advancelable = null;
        bottomDialog4 = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content4, null);
        // Takes over the shared group1 field from the repeat dialog.
        group1 = contentView.findViewById(R.id.rg);
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        advancelable = "不提前";
                        break;
                    case R.id.rb2:
                        advancelable = "提前5分钟";
                        break;
                    case R.id.rb3:
                        advancelable = "提前10分钟";
                        break;
                    case R.id.rb4:
                        advancelable = "提前15分钟";
                        break;
                    case R.id.rb5:
                        advancelable = "提前30分钟";
                        break;
                    case R.id.rb6:
                        advancelable = "自定义";
                        break;
                }
            }
        });
        TextView cancel4 = contentView.findViewById(R.id.cancel4);

        cancel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the radios and the pending choice; the dialog stays open.
                group1.clearCheck();
                advancelable = null;
            }
        });
        TextView sure4 = contentView.findViewById(R.id.sure4);
        sure4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (advancelable != null) {
                    // Case strings must match those set by the radio listener exactly.
                    switch (advancelable) {
                        case "不提前":

                            advanceUnit = "分钟";
                            advanceNum = 0;
                            advancetime = 0;
                            text4.setText("不提前");
                            break;
                        case "提前5分钟":


                            advanceUnit = "分钟";
                            advanceNum = 5;
                            // For minute presets advancetime equals advanceNum, because the unit
                            // is already minutes.
                            advancetime = 5;
                            text4.setText("5分钟");
                            break;
                        case "提前10分钟":


                            advanceUnit = "分钟";
                            advanceNum = 10;
                            advancetime = 10;


                            text4.setText("10分钟");
                            break;
                        case "提前15分钟":


                            advanceUnit = "分钟";
                            advanceNum = 15;
                            advancetime = 15;
                            text4.setText("15分钟");
                            break;
                        case "提前30分钟":


                            advanceUnit = "分钟";
                            advanceNum = 30;
                            advancetime = 30;
                            text4.setText("30分钟");
                            break;
                        case "自定义":

                            // Opens the custom dialog. The check below then runs on the unchanged
                            // advance and, if it passes, closes this dialog while initDialog4s
                            // stays up.
                            initDialog4s();
                            break;
                    }
                }
                // Same whole-minute rule as onClickDate, applied after the fields are set. If it
                // fails, the toast shows and this dialog stays open. Example: cal 10:40 and now
                // 10:12 give 640 - 30 - 612 = -2 for a 30-minute advance and are rejected; 15
                // minutes gives 13 and passes.
                if (cal.getTimeInMillis() / 1000 / 60 - advancetime - System.currentTimeMillis() / 1000 / 60 < 1) {
                    Toast.makeText(AddtasksActivity.this, "设置时间过期", Toast.LENGTH_SHORT).show();
                    return;
                }
                bottomDialog4.dismiss();
            }
        });
        bottomDialog4.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 26f);
        params.bottomMargin = DensityUtil.dp2px(this, 36f);
        contentView.setLayoutParams(params);
        bottomDialog4.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog4.show();

    }


    /**
     * Custom advance entry, mirroring initDialog3s. The picker's count and unit index become
     * advanceNum, advanceUnit and advancetime in minutes on confirm, and the same expiry check
     * then decides whether the dialog closes.
     */
    private void initDialog4s() {
        bottomDialog4s = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content4s, null);
        timeadvance = contentView.findViewById(R.id.timeadvance);
        timeadvance.setText("不提前");

        contentView.findViewById(R.id.cancel4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the picker to count 0 in minutes without closing or changing any field.
                timeAndCompanyPicker.setTime(0, 0);

            }
        });
        contentView.findViewById(R.id.sure4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getHour supplies the count and getMinute the unit index, in the 0–5 order
                // getunitindex returns.
                int count = timeAndCompanyPicker.getHour();
                advanceNum = count;
                switch (timeAndCompanyPicker.getMinute()) {
                    case 0:
                        advancetime = count;
                        if (advancetime == 0) {
                            text4.setText("不提前");
                        } else {
                            text4.setText(count + "分钟");
                        }


                        advanceUnit = "分钟";
                        break;
                    case 1:

                        // Example: 2 hours gives 120 minutes.
                        advancetime = count * 60;
                        if (advancetime == 0) {
                            text4.setText("不提前");
                        } else {
                            text4.setText(count + "小时");
                        }


                        advanceUnit = "小时";
                        break;
                    case 2:

                        // Each day adds 1440 minutes, so 3 days gives 4320.
                        advancetime = count * 60 * 24;
                        if (advancetime == 0) {
                            text4.setText("不提前");
                        } else {
                            text4.setText(count + "天");
                        }


                        advanceUnit = "天";
                        break;
                    case 3:

                        advancetime = count * 60 * 24 * 7;
                        if (advancetime == 0) {
                            text4.setText("不提前");
                        } else {
                            text4.setText(count + "周");
                        }


                        advanceUnit = "周";
                        break;
                    case 4:

                        // Months count as 30 days and years, below, as 365 days, matching the
                        // repeat dialog.
                        advancetime = count * 60 * 24 * 30;
                        if (advancetime == 0) {
                            text4.setText("不提前");
                        } else {
                            text4.setText(count + "个月");
                        }


                        advanceUnit = "月";
                        break;
                    case 5:

                        advancetime = count * 60 * 24 * 365;
                        if (advancetime == 0) {
                            text4.setText("不提前");
                        } else {
                            text4.setText(count + "年");
                        }


                        advanceUnit = "年";
                        break;
                }
                // Runs after the fields are set. If it fails, the toast shows and the dialog stays
                // open for another choice.
                if (cal.getTimeInMillis() / 1000 / 60 - advancetime - System.currentTimeMillis() / 1000 / 60 < 1) {
                    Toast.makeText(AddtasksActivity.this, "设置时间过期", Toast.LENGTH_SHORT).show();
                    return;
                }
                bottomDialog4s.dismiss();
            }
        });
        timeAndCompanyPicker = contentView.findViewById(R.id.timeandCompanypicker);
        // The picker opens on the current advance. Moving it changes only the label; the advance
        // changes on confirm.
        timeAndCompanyPicker.setTime(advanceNum, getunitindex(advanceUnit));
        // Whether an advance exists is decided by advancetime. The opening label shows count and
        // unit without the 提前 prefix that the listener adds.
        if (advancetime != 0) {
            timeadvance.setText(advanceNum + advanceUnit);
        } else {
            timeadvance.setText("不提前");
        }
        timeAndCompanyPicker.setOnTimeSelectedListener(new TimeAndCompanyPicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int time, int company) {
                // Picker moves only relabel the preview; a count of 0 in any unit reads 不提前.
                switch (company) {
                    case 0:
                        if (time == 0) {
                            timeadvance.setText("不提前");
                        } else {
                            timeadvance.setText("提前" + time + "分钟");
                        }
                        break;
                    case 1:
                        if (time == 0) {
                            timeadvance.setText("不提前");
                        } else {
                            timeadvance.setText("提前" + time + "小时");
                        }
                        break;
                    case 2:
                        if (time == 0) {
                            timeadvance.setText("不提前");
                        } else {
                            timeadvance.setText("提前" + time + "天");
                        }
                        break;
                    case 3:
                        if (time == 0) {
                            timeadvance.setText("不提前");
                        } else {
                            timeadvance.setText("提前" + time + "周");
                        }
                        break;
                    case 4:
                        if (time == 0) {
                            timeadvance.setText("不提前");
                        } else {
                            timeadvance.setText("提前" + time + "个月");
                        }
                        break;
                    case 5:
                        if (time == 0) {
                            timeadvance.setText("不提前");
                        } else {
                            timeadvance.setText("提前" + time + "年");
                        }
                        break;

                }
            }
        });
        bottomDialog4s.setContentView(contentView);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 26f);
        params.bottomMargin = DensityUtil.dp2px(this, 36f);
        contentView.setLayoutParams(params);
        bottomDialog4s.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog4s.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog4s.show();
    }


    /**
     * Alert-method dialog. Each checkbox listener writes its preference key at once, so choices
     * persist even if the dialog is cancelled. Confirm saves the phone and email text and rebuilds
     * text5 and the four alert ints from those keys. One rule holds throughout: at least one
     * method stays on, and the clock method counts as on when checkbox1 is false.
     */
    private void initDialog5() {
        bottomDialog5 = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content5, null);
        contentView.findViewById(R.id.cancel5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard from both fields and closes. Checkbox preferences already
                // written by the listeners are kept.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editcheckbox5.getWindowToken(), 0);  //强制隐藏键盘
                imm.hideSoftInputFromWindow(editcheckbox6.getWindowToken(), 0);
                bottomDialog5.dismiss();


            }
        });

        contentView.findViewById(R.id.sure5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No method is on when checkbox1 is true (clock off) and the other three keys are
                // false.
                if (SharedUtil.getBoolean("checkbox1") && !SharedUtil.getBoolean("checkbox4") && !SharedUtil.getBoolean("checkbox5") && !SharedUtil.getBoolean("checkbox6")) {
                    Toast.makeText(AddtasksActivity.this, "必须选择一个提醒方式", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The phone and email text are saved as typed, even when the methods that use
                    // them are off.
                    SharedUtil.putString("editcheckbox5", editcheckbox5.getText().toString());
                    SharedUtil.putString("editcheckbox6", editcheckbox6.getText().toString());
                }


                srt1 = SharedUtil.getBoolean("checkbox1") ? "" : " 闹钟";
                srt4 = SharedUtil.getBoolean("checkbox4") ? " 语音" : "";
                srt5 = SharedUtil.getBoolean("checkbox5") ? " 短信" : "";
                srt6 = SharedUtil.getBoolean("checkbox6") ? " 邮箱" : "";
                text5.setText(srt1 + srt4 + srt5 + srt6);

                // Recomputes the alert ints from the preferences, replacing whatever the checkbox
                // listeners set on the fields.
                clockAlerts = SharedUtil.getBoolean("checkbox1") ? 2 : 1;
                voiceAlerts = SharedUtil.getBoolean("checkbox4") ? 1 : 2;
                SMSAlerts = SharedUtil.getBoolean("checkbox5") ? 1 : 2;
                emailAlerts = SharedUtil.getBoolean("checkbox6") ? 1 : 2;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editcheckbox5.getWindowToken(), 0);  //强制隐藏键盘
                imm.hideSoftInputFromWindow(editcheckbox6.getWindowToken(), 0);
                bottomDialog5.dismiss();

            }
        });

        checkBox1 = contentView.findViewById(R.id.checkbox1);

        // Shown checked when the inverted key is false, meaning the clock alert is on.
        checkBox1.setChecked(!SharedUtil.getBoolean("checkbox1"));
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stores the inverse. If that leaves no method on, it re-checks the box; that call
                // re-enters this listener with true, which stores false, and the next line stores
                // the same value.
                SharedUtil.putBoolean("checkbox1", !isChecked);
                if (SharedUtil.getBoolean("checkbox1") && !SharedUtil.getBoolean("checkbox4") && !SharedUtil.getBoolean("checkbox5") && !SharedUtil.getBoolean("checkbox6")) {
                    Toast.makeText(AddtasksActivity.this, "必须选择一个提醒方式", Toast.LENGTH_SHORT).show();
                    checkBox1.setChecked(true);
                    SharedUtil.putBoolean("checkbox1", false);
                    return;
                }
            }
        });
        checkBox4 = contentView.findViewById(R.id.checkbox4);
        checkBox5 = contentView.findViewById(R.id.checkbox5);

        checkBox6 = contentView.findViewById(R.id.checkbox6);
        editcheckbox5 = contentView.findViewById(R.id.editcheckbox5);
        // Watches the phone field. Exactly 11 characters that pass isChinaMobile check the voice
        // box; any other text unchecks both SMS and voice. Each toggle runs that box's listener
        // once the listener is attached.
        editcheckbox5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 11 && isChinaMobile(s.toString())) {
                    if (!checkBox4.isChecked()) {
                        checkBox4.setChecked(true);
                    }
                } else {
                    if (checkBox5.isChecked()) {
                        checkBox5.setChecked(false);
                    }
                    if (checkBox4.isChecked()) {
                        checkBox4.setChecked(false);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editcheckbox6 = contentView.findViewById(R.id.editcheckbox6);
        editcheckbox6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the email box when the text passes isEmail and unchecks it otherwise.
                if (isEmail(s.toString())) {

                    if (!checkBox6.isChecked()) {
                        checkBox6.setChecked(true);
                    }

                } else {

                    if (checkBox6.isChecked()) {
                        checkBox6.setChecked(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //显示历史电话邮箱
        if (SharedUtil.getString("phonenumber") != null) {
            // The text watchers are already attached, so prefilling can toggle checkboxes. Their
            // own listeners are not attached yet, so those toggles write no preferences, and the
            // setChecked calls below then restore the stored states. A saved phonenumber takes
            // precedence over the last typed phone, and emainl over the last typed email.
            editcheckbox5.setText(SharedUtil.getString("phonenumber"));
        } else {
            editcheckbox5.setText(SharedUtil.getString("editcheckbox5"));
        }
        if (SharedUtil.getString("emainl") != null) {
            editcheckbox6.setText(SharedUtil.getString("emainl"));
        } else {
            editcheckbox6.setText(SharedUtil.getString("editcheckbox6"));
        }


        checkBox4.setChecked(SharedUtil.getBoolean("checkbox4"));
        checkBox5.setChecked(SharedUtil.getBoolean("checkbox5"));
        checkBox6.setChecked(SharedUtil.getBoolean("checkbox6"));
        // The listeners are attached after the restore above, so restoring does not fire them.
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedUtil.putBoolean("checkbox4", isChecked);
                //语音
                if (isChecked) {
                    // Voice needs a non-empty phone that passes isChinaMobile. A valid phone is
                    // also saved under editcheckbox5. On failure the box is unchecked, which
                    // re-enters this listener with false and sets voiceAlerts to 2.
                    String phone = editcheckbox5.getText().toString();
                    if (TextUtils.isEmpty(phone) || !isChinaMobile(phone)) {
                        Toast.makeText(AddtasksActivity.this, "请输入11位电话号码", Toast.LENGTH_SHORT).show();
                        checkBox4.setChecked(false);
                        SharedUtil.putBoolean("checkbox4", false);
                        editcheckbox5.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editcheckbox5, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        voiceAlerts = 1;
                        SharedUtil.putString("editcheckbox5", phone);

                    }

                } else {
                    voiceAlerts = 2;
                }
                // If no method is left on, the clock method is switched back on rather than the
                // change being refused: checkBox1 is re-checked and checkbox1 stores false.
                if (SharedUtil.getBoolean("checkbox1") && !SharedUtil.getBoolean("checkbox4") && !SharedUtil.getBoolean("checkbox5") && !SharedUtil.getBoolean("checkbox6")) {
                    Toast.makeText(AddtasksActivity.this, "必须选择一个提醒方式", Toast.LENGTH_SHORT).show();
                    checkBox1.setChecked(true);
                    SharedUtil.putBoolean("checkbox1", false);
                    return;
                }
            }
        });
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedUtil.putBoolean("checkbox5", isChecked);
                //短信
                if (isChecked) {
                    // SMS follows the same phone check as voice, storing the phone under
                    // editcheckbox5 on success.
                    String phone = editcheckbox5.getText().toString();
                    if (TextUtils.isEmpty(phone) || !isChinaMobile(phone)) {
                        Toast.makeText(AddtasksActivity.this, "请输入11位电话号码", Toast.LENGTH_SHORT).show();
                        checkBox5.setChecked(false);
                        SharedUtil.putBoolean("checkbox5", false);
                        editcheckbox5.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editcheckbox5, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        SMSAlerts = 1;
                        SharedUtil.putString("editcheckbox5", phone);

                    }
                } else {
                    SMSAlerts = 2;
                }
                // Same fallback as the voice box: with nothing on, the clock method is turned back
                // on.
                if (SharedUtil.getBoolean("checkbox1") && !SharedUtil.getBoolean("checkbox4") && !SharedUtil.getBoolean("checkbox5") && !SharedUtil.getBoolean("checkbox6")) {
                    Toast.makeText(AddtasksActivity.this, "必须选择一个提醒方式", Toast.LENGTH_SHORT).show();
                    checkBox1.setChecked(true);
                    SharedUtil.putBoolean("checkbox1", false);
                    return;
                }
            }
        });
        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedUtil.putBoolean("checkbox6", isChecked);
                //邮箱
                if (isChecked) {
                    // Email needs text that passes isEmail. A valid address is saved under
                    // editcheckbox6, and on failure focus moves to the email field.
                    String email = editcheckbox6.getText().toString();
                    Log.d("print", this.getClass().getSimpleName() + ">>>>-------editcheckbox6str------>" + email);

                    if (TextUtils.isEmpty(email) || !isEmail(email)) {
                        Toast.makeText(AddtasksActivity.this, "请输入您的邮箱", Toast.LENGTH_SHORT).show();
                        checkBox6.setChecked(false);
                        SharedUtil.putBoolean("checkbox6", false);
                        editcheckbox6.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editcheckbox6, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        emailAlerts = 1;
                        SharedUtil.putString("editcheckbox6", email);
                    }
                } else {
                    emailAlerts = 2;
                }
                // Same fallback: with nothing on, the clock method is turned back on.
                if (SharedUtil.getBoolean("checkbox1") && !SharedUtil.getBoolean("checkbox4") && !SharedUtil.getBoolean("checkbox5") && !SharedUtil.getBoolean("checkbox6")) {
                    Toast.makeText(AddtasksActivity.this, "必须选择一个提醒方式", Toast.LENGTH_SHORT).show();
                    checkBox1.setChecked(true);
                    SharedUtil.putBoolean("checkbox1", false);
                    return;
                }
            }
        });
        bottomDialog5.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 26f);
        params.bottomMargin = DensityUtil.dp2px(this, 36f);
        contentView.setLayoutParams(params);
        bottomDialog5.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog5.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog5.show();


    }

    public boolean isEmail(String strEmail) {
        if (strEmail != null) {

            String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            // The pattern is compiled on every call.
            Pattern p = Pattern.compile(strPattern);
            Matcher m = p.matcher(strEmail);
            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * Rejects null and any length other than 11 before running the prefix pattern. Example:
     * 13812345678 matches 13[0-9] followed by 8 digits; 12812345678 fails because no alternative
     * starts with 12.
     */
    public static boolean isChinaMobile(String telephone) throws PatternSyntaxException {// 判断手机号
        if (telephone == null) {
            return false;
        }
        if (telephone.length() != 11) {// 手机号11位
            return false;
        }
        String telRegex = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(telephone);
        return m.matches();
    }

    /**
     * Label picker. It lists labels from the clocklable table, adds new ones, and deletes or
     * selects them through the adapter. A selection is held in label and shown in text6 only on
     * confirm.
     */
    private void initDialog6() {
        bottomDialog6 = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content6, null);

        RecyclerView rcview6 = contentView.findViewById(R.id.rcview6);
        edittextex6 = contentView.findViewById(R.id.edittextex6);
        text6add = contentView.findViewById(R.id.text6add);
        text6add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text is ignored. The field is cleared before the duplicate scan, and
                // duplicates are matched by exact string equality.
                String str = edittextex6.getText().toString();
                if (!TextUtils.isEmpty(str)) {

                    edittextex6.setText("");

                    Cursor cursor1 = sqLiteDatabase.query("clocklable", new String[]{"_id", "label"}, null, null, null, null, null);
                    if (cursor1.getCount() > 0) {
                        while (cursor1.moveToNext()) {

                            String strlable = cursor1.getString(cursor1.getColumnIndex("label"));
                            if (strlable.equals(str)) {
                                Toast.makeText(AddtasksActivity.this, "重复添加", Toast.LENGTH_SHORT).show();
                                // The cursor is closed before the early return, and again after
                                // the loop on the normal path.
                                cursor1.close();
                                return;
                            }


                        }
                    }
                    cursor1.close();

                    ContentValues values = new ContentValues();
                    values.put("label", str);
                    // After inserting, loadlabel re-reads the whole table so the adapter shows the
                    // new label.
                    sqLiteDatabase.insert("clocklable", null, values);
                    loadlabel();

                }


            }
        });

        // Labels flow left to right and wrap onto new rows.
        rcview6.setLayoutManager(new FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP));
        labelAdapter = new LabelAdapter(this);

        rcview6.setAdapter(labelAdapter);

        labelAdapter.setOnItemClickListener(new LabelAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position, boolean deleteMode, String data) {
                // In delete mode, every clocklable row with that text is removed and the adapter
                // drops the tapped position. Otherwise the tap only records the selection.
                if (deleteMode) {
                    sqLiteDatabase.delete("clocklable", "label = ?", new String[]{data});
                    labelAdapter.remove(position);
                } else {
                    label = data;
                }

            }

            @Override
            public void onLongClick(View v, int position) {
                // A long press vibrates for 100 ms.
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }
        });
        loadlabel();

        contentView.findViewById(R.id.cancel6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While labelAdapter.deleteMode is set, cancel first clears it and redraws. Only a
                // second cancel closes the dialog.
                if (labelAdapter.deleteMode) {

                    // Clearing the flag and redrawing puts the adapter back into selection mode.
                    labelAdapter.deleteMode = false;
                    labelAdapter.notifyDataSetChanged();

                } else {
                    bottomDialog6.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.sure6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm copies the held selection into the label row and closes.
                text6.setText(label);
                bottomDialog6.dismiss();
            }
        });
        bottomDialog6.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 26f);
        params.bottomMargin = DensityUtil.dp2px(this, 36f);
        contentView.setLayoutParams(params);
        bottomDialog6.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog6.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog6.show();
    }


    /**
     * Fills dates from clocklable and passes it to labelAdapter. On the first run ever, marked by
     * the lable preference being false, it seeds three default labels and calls itself once to
     * read them back.
     */
    public void loadlabel() {

        dates.clear();
        Cursor cursor1 = sqLiteDatabase.query("clocklable", new String[]{"_id", "label"}, null, null, null, null, null);
        if (SharedUtil.getBoolean("lable")) {
            if (cursor1.getCount() > 0) {
                while (cursor1.moveToNext()) {
                    String strlable = cursor1.getString(cursor1.getColumnIndex("label"));


                    dates.add(strlable);
                }
                // setDatas is called only when the table has rows, so with an empty table the
                // adapter keeps its previous list.
                labelAdapter.setDatas(dates);


            }
        } else {
            // The flag is set before seeding, so the recursive call takes the read branch and the
            // defaults are inserted only once. One ContentValues is reused, and each put replaces
            // the previous label value.
            SharedUtil.putBoolean("lable", true);
            ContentValues values = new ContentValues();
            values.put("label", "生日");
            sqLiteDatabase.insert("clocklable", null, values);
            values.put("label", "生活");
            sqLiteDatabase.insert("clocklable", null, values);
            values.put("label", "对象");
            sqLiteDatabase.insert("clocklable", null, values);
            // The recursive call opens and closes its own cursor; the outer cursor is closed on
            // the next line.
            loadlabel();

        }
        cursor1.close();


    }

    /**
     * Maps a unit string to the picker's unit index 0–5, and any unrecognised unit to 4. The
     * argument must be non-null, since equals is called on it.
     */
    public int getunitindex(String str) {
        if (str.equals("分钟")) {

            return 0;
        } else if (str.equals("小时")) {

            return 1;
        } else if (str.equals("天")) {

            return 2;
        } else if (str.equals("周")) {

            return 3;
        } else if (str.equals("月")) {

            return 4;
        } else if (str.equals("年")) {

            return 5;
        } else {
            return 4;
        }
    }


    /**
     * 添加后台
     *
     * @param equipmentID    设备编号
     * @param eventid        事件id
     * @param title          事件名称
     * @param strDate        日期时间
     * @param repetitionNum  重复周期
     * @param repetitionUnit 重复单位
     * @param advanceNum     提前时间
     * @param advanceUnit    提前单位
     * @param emailAlerts    邮箱提醒
     * @param SMSAlerts      短信提醒
     * @param label          时期标签
     * @param explains       说明
     * @param gettuiid       个推id
     * @param email          邮箱
     * @param phone          电话号码
     * @param calendar       历法
     * @param clockAlerts    闹钟提醒
     * @param voiceAlerts    语音提醒
     */
    private void addevent(String equipmentID, String eventid, String title, String strDate, int repetitionNum, String repetitionUnit, int advanceNum, String advanceUnit, int emailAlerts, int SMSAlerts, String label, String explains, String gettuiid, String email, String phone, String calendar, int clockAlerts, int voiceAlerts) {
        // Two chained requests: the info from the addeventsin response becomes the first argument
        // of addevent. An error in either is shown as a toast, and the local row and alarm stay
        // in place either way.
        ApiRetrofit.getInstance().getApiService().addeventsin(equipmentID, eventid, title, strDate, repetitionNum, repetitionUnit, advanceNum, advanceUnit, emailAlerts, SMSAlerts, label, explains, gettuiid, email, phone, calendar, clockAlerts, voiceAlerts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the first request fails; nothing local is undone.
                        Toast.makeText(AddtasksActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Sin sin) {

                        // Runs only after the first request succeeds. It is subscribed from onNext
                        // on the main thread and scheduled again on the io scheduler, with all
                        // other arguments passed through unchanged.
                        ApiRetrofit.getInstance().getApiService().addevent(sin.getInfo(), equipmentID, eventid, title, strDate, repetitionNum, repetitionUnit, advanceNum, advanceUnit, emailAlerts, SMSAlerts, label, explains, gettuiid, email, phone, calendar, clockAlerts, voiceAlerts)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<User>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(AddtasksActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(User user) {
                                        // Success is only logged; no local state changes.
                                        Log.d("print", this.getClass().getSimpleName() + ">>>>-----添加-------->" + user.toString());
                                    }
                                });


                    }
                });
    }

    /**
     * 删除后台
     *
     * @param equipmentID 设备编号
     * @param eventID     事件id
     */
    private void deleteevent(String equipmentID, String eventID) {


        // A TreeMap with natural string order keeps the keys sorted, so equipmentID precedes
        // eventID ('q' sorts before 'v') whatever order they are put in.
        Map map = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        map.put("equipmentID", equipmentID);
        map.put("eventID", eventID);
        // The value signForInspiry returns for the sorted map is sent as the first argument,
        // alongside the raw device id and event id.
        String sin = SignForInster.signForInspiry(map);
        ApiRetrofit.getInstance().getApiService().deleteevent(sin, equipmentID, eventID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The local row, alarm and calendar entry are removed in onClickDate
                        // whether or not this request succeeds.
                        Toast.makeText(AddtasksActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(User user) {
                        Log.d("print", this.getClass().getSimpleName() + ">>>>------删除------->" + user.toString());


                    }
                });

    }

}
