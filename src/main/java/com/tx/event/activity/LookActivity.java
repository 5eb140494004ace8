/*
 * Shows the details of a single reminder event passed in through the intent, and lets the user
 * edit it, go back, or delete it. Deleting goes through a bottom confirmation dialog. When
 * confirmed and the stored network flag is set, the dialog removes the local database row and
 * sends a delete request to the server. It then cancels the matching alarm and calendar entry and
 * posts a refresh event before closing. The database helper is opened in onCreate and closed in
 * onDestroy.
 */
package com.tx.event.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.event.R;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Clockevent;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.User;
import com.tx.event.util.CalendarReminderUtils;
import com.tx.event.util.DensityUtil;
import com.tx.event.util.LunarCalender;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;
import com.tx.event.util.sin.SignForInster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LookActivity extends AppCompatActivity {

    private TextView eventname, time, remarks, looklabel, advance, cycle, times, cancel, sure;
    /**
     * Read from the intent in onCreate and used later by the edit and delete handlers, so it must
     * be set before either button is tapped.
     */
    private Clockevent clockevent;
    private MyDataBase myDataBase;
    private SQLiteDatabase sqLiteDatabase;
    AlarmManager aManager;
    private ImageView breaks;
    private Button edit, delete, share;
    private Dialog bottomDialogdelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_look);
        myDataBase = new MyDataBase(this);
        sqLiteDatabase = myDataBase.getReadableDatabase();
        aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        edit = findViewById(R.id.edit);
        // Edit hands the same event to AddtasksActivity and closes this screen, so returning from
        // the editor does not come back to stale details.
        edit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LookActivity.this,AddtasksActivity.class);
                intent.putExtra("clockevent",clockevent);
                startActivity(intent);
                finish();
            }
        });
        delete = findViewById(R.id.delete);
        delete.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                initdelete();
            }
        });
        breaks = findViewById(R.id.breaks);
        breaks.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        eventname = findViewById(R.id.eventname);
        time = findViewById(R.id.time);
        times = findViewById(R.id.times);
        remarks = findViewById(R.id.remarks);
        looklabel = findViewById(R.id.looklabel);
        advance = findViewById(R.id.advance);
        cycle = findViewById(R.id.cycle);
        // Assumes the launching intent always carries a "clockevent" extra; without it the next
        // line throws on a null event.
        clockevent = (Clockevent) getIntent().getSerializableExtra("clockevent");
        eventname.setText(clockevent.getTitle());
        Log.d("print",getClass().getSimpleName()+">>>>------查看------->"+clockevent.toString());
        // A null note or label falls back to a fixed placeholder text instead of showing an empty
        // field.
        if (clockevent.getExplains() == null){
            remarks.setText("无");
        }else {
            remarks.setText(clockevent.getExplains());
        }
        if (clockevent.getLabel() == null){
            looklabel.setText("无");
        }else{
            looklabel.setText(clockevent.getLabel());
        }
        time.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(clockevent.getCal().getTime()));
        // Calendar months are zero-based, so one is added before the date is passed to
        // LunarCalender; a March date gives month 3.
        times.setText(new LunarCalender(clockevent.getCal().get(Calendar.YEAR),clockevent.getCal().get(Calendar.MONTH)+1,clockevent.getCal().get(Calendar.DATE)).getChinese());
        // An advance or repetition count of 0 shows a fixed "none" text; otherwise the number is
        // joined directly to its unit string.
        if (clockevent.getAdvanceNum() == 0 ){
            advance.setText("不提前");
        }else{
            advance.setText(clockevent.getAdvanceNum()+ clockevent.getAdvanceUnit());
        }
        if (clockevent.getRepetitionNum() == 0){
            cycle.setText("不重复");
        }else{
            cycle.setText(clockevent.getRepetitionNum()+ clockevent.getRepetitionUnit());
        }
    }
    /**
     * A new dialog and content view are built on every tap, so the field keeps only the most
     * recently shown dialog.
     */
    private void initdelete() {
        bottomDialogdelete = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialogdelete.dismiss();
            }
        });
        sure = contentView.findViewById(R.id.sure);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is refused as a whole while the shared "NetWork" flag is false, so the
                // local row and the server record are not removed separately.
                if (!SharedUtil.getBoolean("NetWork")){
                    Toast.makeText(LookActivity.this,"网络故障，事件删除失败",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // Removes the local row by its numeric _ID, while the server call below uses
                    // the separate event id.
                    sqLiteDatabase.delete("clocktable",BaseColumns._ID + " = ?",new String[]{clockevent.getId() + ""});
                    Log.d("print",getClass().getSimpleName()+">>>>----删除--------->"+SharedUtil.getString("openid")+ clockevent.getEventid());
                    // The phone number is used as the device identifier when one is stored;
                    // otherwise the stored openid value is sent.
                    deleteevent(SharedUtil.getString(SharedUtil.getString("phonenumber") == null ? "openid" : "phonenumber"),clockevent.getEventid());

                    Calendar calendar = Calendar.getInstance();
                    // The advance time is in minutes and is converted to milliseconds, so the
                    // alarm moment is the event time minus the reminder lead; 10 minutes subtracts
                    // 600000 ms.
                    calendar.setTimeInMillis(clockevent.getCal().getTimeInMillis() - clockevent.getAdvancetime() * 60 * 1000L);
                    // An event at 3 March 14:30 with a 10-minute lead gives "0303142000", and
                    // parseInt gives 303142000. The largest value, "1231235900", still fits in an
                    // int.
                    String calenid = new SimpleDateFormat("MMddHHmm").format(calendar.getTime()) + "00";
                    Log.d("print",getClass().getSimpleName()+">>>>-------删除闹钟时间------>"+calenid );
                    Intent intent = new Intent(LookActivity.this, AlarmActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(LookActivity.this, Integer.parseInt(calenid), intent, 0);
                    // AlarmManager.cancel only matches a PendingIntent with the same request code
                    // and an equivalent intent, so the code and target activity here must match
                    // the ones used when scheduling.
                    aManager.cancel(pi);
                    CalendarReminderUtils.deleteCalendarEvent(LookActivity.this, calenid);
                    // Posted on the default EventBus so subscribers can reload their event lists
                    // after the deletion.
                    EventBus.getDefault().post(new FirstEvent("Refresh"));
                    finish();
                    bottomDialogdelete.dismiss();
                }
            }
        });
        bottomDialogdelete.setContentView(contentView);
        // The layout params only exist after setContentView has attached the view, so this cast
        // must come after the previous line.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The dialog is as wide as the screen minus 36 dp and sits 166 dp above the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 36);
        layoutParams.bottomMargin = DensityUtil.dp2px(this, 166);
        contentView.setLayoutParams(layoutParams);
        bottomDialogdelete.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialogdelete.show();
    }

/*
删除事件
 */
    private void deleteevent(String equipmentID, String eventid) {
        // The comparator gives plain string order, so "equipmentID" sorts before "eventID" when
        // the sorted map is passed to the signing helper.
        Map<String, String > params = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        params.put("equipmentID",equipmentID);
        params.put("eventID",eventid);
        // The request runs on the IO scheduler and delivers its result on the main thread, so the
        // toast in onError can touch the UI.
        ApiRetrofit.getInstance().getApiService()
                .deleteevent(SignForInster.signForInspiry(params),equipmentID,eventid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LookActivity.this,"网络故障",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNext(User user) {
                        Log.d("print",getClass().getSimpleName()+">>>>------删除------->"+user.toString());
                    }
                });
    }
    /**
     * Turns a count of minutes into a label in the largest unit it reaches, using integer
     * division. For example, 90 gives 1 hour, 2880 gives 2 days, and 10080 gives 1 week. Negative
     * input matches no branch and returns an empty string.
     */
    public  String getstr(int add){
        String string = "";
        if (add == 0){
            string = "不提前";
        }else if (add>0 && add<60){
            string = add + "分钟";
        }else if (add>=60 && add<1440){
            string = add/60 + "小时";
        }else if (add>=1440 && add<10080){
            string = (add/60)/24 + "天";
        }else if (add>=10080 && add<43200){
            string = (add/60)/24/7 + "周";
        }else if (add>=43200){
            // Months are counted as 30 days, so 43200 minutes is 1 month and 86400 is 2.
            string = (add/60)/24/30 + "个月";
        }
        return string;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate, which also releases the database used by the
        // delete handler.
        myDataBase.close();
    }

    /**
     * Uses the same minute-to-unit conversion as getstr, but the zero case shows the "no repeat"
     * text instead of "no advance".
     */
    public  String getstr1(int add){
        String string = "";
        if (add == 0){
            string = "不重复";
        }else if (add>0 && add<60){
            string = add + "分钟";
        }else if (add>=60 && add<1440){
            string = add/60 + "小时";
        }else if (add>=1440 && add<10080){
            string = (add/60)/24 + "天";
        }else if (add>=10080 && add<43200){
            string = (add/60)/24/7 + "周";
        }else if (add>=43200){
            string = (add/60)/24/30 + "个月";
        }
        return string;
    }
}
