/*
 * Shows the user's reminder events from a local SQLite table in a grouped list, and keeps that
 * table in step with events fetched from a server. onCreate sets up the search box, then the
 * views, then starts the server sync. The sync rewrites clocktable, schedules alarms and ends in
 * load, which reads the table into the shared dates list, sorts it and hands it to addtype to
 * group for the adapter. Title search, the label and expiry filter in a bottom dialog, pull to
 * refresh and EventBus messages all rebuild the same dates list and end in addtype. Every database
 * read turns a row back into a Clockevent the same way, with the month stored one-based and the
 * minute kept in the ss column.
 */
package com.tx.event.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.tx.event.R;
import com.tx.event.adapter.EventsAdapter;
import com.tx.event.adapter.LabelsearchAdapter;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Clockevent;
import com.tx.event.entity.Events;
import com.tx.event.entity.Eventss;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.Sin;
import com.tx.event.util.DensityUtil;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;
import com.tx.event.util.SoftKeyBoardListener;
import com.tx.event.util.Times;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity{
    private RecyclerView recyclerViewevent;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView set;
    private EditText editTextsearch;
    private SoftKeyBoardListener softKeyBoardListener;
    /**
     * One handle used for every read, insert and delete in this activity, opened in init; any
     * method that touches it must run after init.
     */
    private SQLiteDatabase sqLiteDatabase;
    private MyDataBase myDataBase;
    /**
     * Working list shared by load, loads, the title search and the label filter; each clears and
     * refills it before addtype groups it, so it always holds the result of the last of those
     * calls.
     */
    private List<Clockevent> dates=new ArrayList<>();
    /**
     * Server events built from the last sync response; cleared at the start of each response and
     * compared with dates by event id to decide local deletes and inserts.
     */
    private List<Clockevent> datesserver=new ArrayList<>();//云端数据库
    private TextView screen;//筛选
    private EventsAdapter eventAdapter;
    private Dialog bottomDialogscreen;
    private LabelsearchAdapter labelAdapter;
    private RadioGroup radioGrouprg;
    /**
     * Label names read from clocklable for the filter dialog; cleared at the start of each
     * loadlabel call so repeated dialogs do not stack duplicates.
     */
    List<String> dateslable=new ArrayList<>();
    /**
     * Obtained in onCreate before init and the sync, so the sync callbacks can schedule alarms
     * through it.
     */
    private AlarmManager aManager;
    /**
     * Holds the info list of the latest server response; the sync loop reads it through a loop
     * variable of the same name that shadows it.
     */
    private List<Events.InfoBean> info;
    /**
     * Time choice from the filter dialog's radio group: null when nothing is picked, otherwise one
     * of the two literal strings matched in queryeventdate.
     */
    String timechoice;
    /**
     * Label picked in the filter dialog, or null; reset each time the dialog opens and on its
     * cancel button.
     */
    String label;
    /**
     * Order matters here: initeditText must run before init, because init reads editTextsearch in
     * the refresh check and hands it to the newbie guide as a highlight, and init must run before
     * synchronizationDatabase, whose final load needs sqLiteDatabase and eventAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //设置statuebar字体颜色的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // LIGHT_STATUS_BAR exists only from API 23, hence the version check; older devices
            // keep the default status bar.
            int option =    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;//布局延伸到状态栏，状态栏黑色字
            decorView.setSystemUiVisibility(option);}
        //闹钟服务
        aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // When no openid is stored the user only sees a notice; the button just closes the dialog,
        // and startup continues with whatever key synchronizationDatabase finds.
        if(SharedUtil.getString("openid")==null){
            //AlertDialog的创建
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            //标题的设置
            builder.setTitle("温馨提示");
            //内容的设置
            builder.setMessage("当前设备id获取失败,请用手机号登入");
            builder.setPositiveButton("确定 ",new DialogInterface.OnClickListener( ) {
                //积极按钮的点击事件
                @Override
                public void onClick(DialogInterface dialog, int which) {}});
            builder.create (). show (); //dialog对象的显示
        }

        //判断是否是首次打开app
        if (!SharedUtil.getBoolean( "first" )) {
            if (!SharedUtil.getBoolean("login")) {
                startActivity(new Intent(this, SplashActivity.class));
            }
            SharedUtil.putBoolean("first", true);
        }
        initeditText();
        init();
        synchronizationDatabase();

    }
    /**
     * Picks which stored identifier to send to the server: the phone number when one is saved,
     * otherwise the openid; if neither is saved, queryevent receives null.
     */
    private void synchronizationDatabase() {
        String key=null;
        if(SharedUtil.getString("phonenumber")==null){
            key="openid";
        }else{
            key="phonenumber";
        }
        queryevent(SharedUtil.getString(key));
    }
    /**
     * Converts a count and a time unit into minutes, taking a month as 30 days and a year as 365
     * days: 2 with 小时 gives 120, and 1 with 周 gives 10080. An unknown unit gives 0, which the sync
     * reads as no repeat, and a null unit throws, as any switch on a null String does. The int
     * result holds up to 4085 years; 4086 × 525600 passes the int limit and wraps.
     */
    private int getadvancetime(int num,String time){
        int advancetime=0;
        switch (time){
            case "分钟":
                advancetime=num;
                break;
            case "小时":
                advancetime=60*num;
                break;
            case "天":
                advancetime=60*24*num;
                break;
            case "周":
                advancetime=60*24*7*num;
                break;
            case "月":
                advancetime=60*24*30*num;
                break;
            case "年":
                advancetime=60*24*365*num;
                break;

        }
        return advancetime;
    }
    /**
     * 初始化加载Views
     */
    private void init() {
        // getReadableDatabase on SQLiteOpenHelper normally returns a writable database, and the
        // sync inserts and deletes through this same handle.
        myDataBase=new MyDataBase(this);
        sqLiteDatabase=myDataBase.getReadableDatabase();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives messages
        // for the whole life of the activity.
        EventBus.getDefault().register(this);
        fab=findViewById( R.id.fab );
        // Request code 1 is passed, but onActivityResult only calls super, so the returned result
        // is never read here.
        fab.setOnClickListener( new View.OnClickListener (){
            @Override
            public void onClick(View v){
                //打开添加事件页面
                startActivityForResult(new Intent(MainActivity.this,AddtasksActivity.class),1);

            }
        });

        screen=findViewById(R.id.screen);
        screen.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDialogscreen();
            }
        });
        // 刷新部分 -----------------------------------------------------------------
        swipeRefreshLayout = findViewById(R.id.srl);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.appcolors));
        // load runs synchronously on the main thread, so the spinner can be stopped right after
        // it. When the search box holds text the refresh only stops the spinner, so a pull does
        // not replace the search results with the full list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                Log.d("print","------>开始刷新，加载数据");
                if(editTextsearch.getText().length()==0) {
                    load();
                    swipeRefreshLayout.setRefreshing(false);

                }else{
                    swipeRefreshLayout.setRefreshing(false);

                }
            }
        });
        //-------------------------------------------------------------------------
        //设置
        set=findViewById(R.id.set);
        set.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,SetActivity.class));
            }
        });
        //-------------------------------------------------------------------------
        recyclerViewevent=findViewById(R.id.recyclerviewevent);
        recyclerViewevent.setLayoutManager( new LinearLayoutManager(MainActivity.this,LinearLayoutManager.VERTICAL,false));
        eventAdapter=new EventsAdapter(this);
        recyclerViewevent.setAdapter( eventAdapter );
        // The adapter holds Eventss groups from addtype; a click yields one Clockevent, which is
        // passed to LookActivity as the clockevent extra.
        eventAdapter.setOnItemClickListener( new EventsAdapter.OnItemClickListener() {
            @Override
            public void onClick(Clockevent clockevent) {
                Intent intent1=new Intent(MainActivity.this,LookActivity.class);
                intent1.putExtra("clockevent",clockevent);
                startActivity(intent1);
            }
        } );

        //新手引导
        Animation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(600);
        enterAnimation.setFillAfter(true);

        Animation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(600);
        exitAnimation.setFillAfter(true);
        // The guide steps through the filter view, the settings icon, the search box and the add
        // button in that order; editTextsearch is already found because initeditText runs before
        // init.
        NewbieGuide.with(this)
                .setLabel("page")
                .setOnPageChangedListener(new OnPageChangedListener() {
                    @Override
                    public void onPageChanged(int page) {
                    }
                })
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(screen)
                        .setLayoutRes(R.layout.view_guide_screen)
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(set)
                        .setLayoutRes(R.layout.view_guide_set)
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation) )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(editTextsearch)
                        .setLayoutRes(R.layout.view_guide_edittextsearch)
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation) )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(fab)
                        .setLayoutRes(R.layout.view_guide_fab)
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation) )
                .show();
        //-------------------------------------------------------------------------

    }

    /**
     * 搜索框监听事件
     */
    private void initeditText() {
        //初始化搜索框
        editTextsearch=findViewById(R.id.search);
        // The watcher drives a live title search: every non-empty edit queries clocktable directly
        // and regroups the results, and emptying the box restores the full sorted list through
        // load.
        editTextsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("print",getClass().getSimpleName()+">>>>------改变前------->"+s+start+count+after);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("print",getClass().getSimpleName()+">>>>------改变时------->"+s+start+before+count);
                // This matches deleting the last remaining text. The filter flag is cleared and the
                // full list reloaded; afterTextChanged then leaves the empty box alone.
                if( (s.length()==0) && (start==0) && (before>0)&&(count==0)) {
                    //返回键
                    SharedUtil.putBoolean("checkBoxxx",false);
                    // For example, a box holding "ab" cleared in one deletion arrives here with s
                    // empty, start 0, before 2 and count 0.
                    load();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                Log.d("print",getClass().getSimpleName()+">>>>------改变后------->"+s);
                // Runs on every edit; an emptied box was handled in onTextChanged. The pattern
                // "%" + text + "%" matches any title containing the text.
                if (s.length() == 0) {
                    return;
                }
                // Results keep the table's row order, because unlike load no sortByTime runs
                // before addtype. Typing 会 builds the pattern %会%, bound as the query argument.
                dates.clear();
                Cursor cursor=sqLiteDatabase.query("clocktable",new String[]{"_id","title","label","year","monday","day","HH","ss","advancetime","explains","cycle","advanceNum",
                                "advanceUnit","repetitionNum","repetitionUnit","emailAlerts","SMSAlerts","envetid","equipmentID","phone","email","calendar","clockAlerts","voiceAlerts"},
                        "title" +" LIKE ? ", new String[]{"%"+s+"%"},null,null,null);
                    // The count check only skips an empty loop; an empty result still leaves dates
                    // cleared, so addtype gives the adapter no groups.
                    if(cursor.getCount()>0){
                        while (cursor.moveToNext()){
                            //以列名的形式拿到列的下标(索引)
                            int id=cursor.getInt(cursor.getColumnIndex("_id"));
                            //根据获取的cursor的下标把cursor中数据取出
                            String title=cursor.getString(cursor.getColumnIndex("title"));
                            String label=cursor.getString(cursor.getColumnIndex("label"));
                            String year=cursor.getString(cursor.getColumnIndex("year"));
                            String monday=cursor.getString(cursor.getColumnIndex("monday"));
                            String day=cursor.getString(cursor.getColumnIndex("day"));
                            String hh=cursor.getString(cursor.getColumnIndex("HH"));
                            String ss=cursor.getString(cursor.getColumnIndex("ss"));
                            String advancetime=cursor.getString(cursor.getColumnIndex("advancetime"));
                            String explains=cursor.getString(cursor.getColumnIndex("explains"));
                            String cycle=cursor.getString(cursor.getColumnIndex("cycle"));
                            String advanceNum=cursor.getString(cursor.getColumnIndex("advanceNum"));
                            String advanceUnit=cursor.getString(cursor.getColumnIndex("advanceUnit"));
                            String repetitionNum=cursor.getString(cursor.getColumnIndex("repetitionNum"));
                            String repetitionUnit=cursor.getString(cursor.getColumnIndex("repetitionUnit"));
                            String emailAlerts=cursor.getString(cursor.getColumnIndex("emailAlerts"));
                            String SMSAlerts=cursor.getString(cursor.getColumnIndex("SMSAlerts"));
                            String clock=cursor.getString(cursor.getColumnIndex("clockAlerts"));
                            String voiceAlerts=cursor.getString(cursor.getColumnIndex("voiceAlerts"));
                            String envetid=cursor.getString(cursor.getColumnIndex("envetid"));
                            String equipmentID=cursor.getString(cursor.getColumnIndex("equipmentID"));
                            String phone=cursor.getString(cursor.getColumnIndex("phone"));
                            String email=cursor.getString(cursor.getColumnIndex("email"));
                            String calendar=cursor.getString(cursor.getColumnIndex("calendar"));
                            // Calendar.getInstance starts from the current moment, so after the
                            // five set calls the seconds and milliseconds still hold the values of
                            // the moment the row was read. Each Integer.parseInt throws
                            // NumberFormatException on a null or non-numeric value, so every
                            // numeric column must be filled.
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.set(Calendar.YEAR, Integer.parseInt(year));
                            // Months are stored one-based and Calendar months are zero-based: a
                            // stored 3 becomes Calendar.MONTH 2, which is March.
                            calendar1.set(Calendar.MONTH, Integer.parseInt(monday)-1);
                            calendar1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                            calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hh));
                            // The ss column carries the minute of the event; the sync writes
                            // Calendar.MINUTE into it.
                            calendar1.set(Calendar.MINUTE,Integer.parseInt(ss));
                            Clockevent clockevent=new Clockevent( id, title, label, calendar1,
                                    Integer.parseInt(advancetime),explains,Integer.parseInt(cycle), Integer.parseInt(advanceNum),
                                    advanceUnit,Integer.parseInt(repetitionNum),repetitionUnit,Integer.parseInt(emailAlerts), Integer.parseInt(SMSAlerts),envetid,equipmentID,phone,email,calendar,Integer.parseInt(clock)
                            ,Integer.parseInt(voiceAlerts));
                            dates.add(clockevent);
                        }
                    }
                cursor.close();
                // checkBoxxx is true after each non-empty search and false once the box is
                // emptied.
                SharedUtil.putBoolean("checkBoxxx",true);
                addtype();

            }
        });
        // 关键步骤 获取焦点是重点
        editTextsearch.setFocusable(false);
        editTextsearch.setFocusableInTouchMode(false);
        editTextsearch.setCursorVisible(false);
        // 键盘的收缩与展开事件
        softKeyBoardListener = new SoftKeyBoardListener(this);
        // Focus and the cursor follow the keyboard, so the box is editable only while the keyboard
        // is up.
        softKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                editTextsearch.setFocusable(true);
                // 获得焦点
                editTextsearch.setFocusableInTouchMode(true);
                // 获得鼠标焦点
                editTextsearch.setCursorVisible(true);
                editTextsearch.requestFocus();
            }
            @Override
            public void keyBoardHide(int height) {
                editTextsearch.setFocusable(false);
                editTextsearch.setFocusableInTouchMode(false);
                editTextsearch.setCursorVisible(false);
            }
        });

        // 点击edittext 的响应方法 使键盘弹出来
        editTextsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput opens the keyboard when it is closed and closes it when it is
                // open, so clicks on the box alternate the two; opening it triggers keyBoardShow
                // above.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // 每第二次触摸时让搜索框可获取焦点
        editTextsearch.setOnTouchListener(new View.OnTouchListener() {
            // The counter belongs to this listener object and counts touch events: a tap whose
            // down and up events both arrive here brings it to 2, which makes the box focusable
            // and resets it to 0.
            int flag=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flag=flag+1;
                if(flag==2){
                    flag=0;
                    editTextsearch.setFocusable(true);
                    editTextsearch.setFocusableInTouchMode(true);
                    editTextsearch.setCursorVisible(true);
                }
                // Returning false leaves the event unconsumed, so the box still handles it and its
                // click listener still fires.
                return false;
            }

        });
    }
    /**
     * Rebuilds the full list: reads every clocktable row into dates, sorts ascending by event time
     * and passes the list to addtype, which replaces the adapter's data. Called by pull to
     * refresh, by clearing the search box, by the filter dialog with no choice, by the Refresh
     * message and at the end of every sync response.
     */
    private void load() {
        dates.clear();
        // Columns are named so that getColumnIndex finds each one; the null selection and ordering
        // arguments read every row in table order.
        Cursor cursor=sqLiteDatabase.query("clocktable",new String[]{"_id","title","label","year","monday","day","HH","ss","advancetime","explains","cycle","advanceNum",
                        "advanceUnit","repetitionNum","repetitionUnit","emailAlerts","SMSAlerts","envetid","equipmentID","phone","email","calendar","clockAlerts","voiceAlerts"} ,
                null, null,null,null,null);

        while (cursor.moveToNext()){
            //以列名的形式拿到列的下标(索引)
            int id=cursor.getInt(cursor.getColumnIndex("_id"));
            //根据获取的cursor的下标把cursor中数据取出
            String title=cursor.getString(cursor.getColumnIndex("title"));
            String label=cursor.getString(cursor.getColumnIndex("label"));
            String year=cursor.getString(cursor.getColumnIndex("year"));
            String monday=cursor.getString(cursor.getColumnIndex("monday"));
            String day=cursor.getString(cursor.getColumnIndex("day"));
            String hh=cursor.getString(cursor.getColumnIndex("HH"));
            String ss=cursor.getString(cursor.getColumnIndex("ss"));
            String advancetime=cursor.getString(cursor.getColumnIndex("advancetime"));
            String explains=cursor.getString(cursor.getColumnIndex("explains"));
            String cycle=cursor.getString(cursor.getColumnIndex("cycle"));
            String advanceNum=cursor.getString(cursor.getColumnIndex("advanceNum"));
            String advanceUnit=cursor.getString(cursor.getColumnIndex("advanceUnit"));
            String repetitionNum=cursor.getString(cursor.getColumnIndex("repetitionNum"));
            String repetitionUnit=cursor.getString(cursor.getColumnIndex("repetitionUnit"));
            String emailAlerts=cursor.getString(cursor.getColumnIndex("emailAlerts"));
            String SMSAlerts=cursor.getString(cursor.getColumnIndex("SMSAlerts"));
            String clock=cursor.getString(cursor.getColumnIndex("clockAlerts"));
            String voiceAlerts=cursor.getString(cursor.getColumnIndex("voiceAlerts"));
            String envetid=cursor.getString(cursor.getColumnIndex("envetid"));
            String equipmentID=cursor.getString(cursor.getColumnIndex("equipmentID"));
            String phone=cursor.getString(cursor.getColumnIndex("phone"));
            String email=cursor.getString(cursor.getColumnIndex("email"));
            String calendar=cursor.getString(cursor.getColumnIndex("calendar"));
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.YEAR, Integer.parseInt(year));
            calendar1.set(Calendar.MONTH, Integer.parseInt(monday)-1);
            calendar1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hh));
            calendar1.set(Calendar.MINUTE,Integer.parseInt(ss));

            Clockevent clockevent=new Clockevent( id, title, label, calendar1,
                    Integer.parseInt(advancetime),explains,Integer.parseInt(cycle), Integer.parseInt(advanceNum),
                    advanceUnit,Integer.parseInt(repetitionNum),repetitionUnit,Integer.parseInt(emailAlerts), Integer.parseInt(SMSAlerts),envetid,equipmentID,phone,email,calendar,Integer.parseInt(clock)
                    ,Integer.parseInt(voiceAlerts));

            dates.add(clockevent);
        }
        cursor.close();
        // Sorting before addtype keeps each group in time order, since addtype appends events to
        // the groups in list order.
        sortByTime(dates,true);
        addtype();
    }
    /**
     * 查询本地数据库所有数据
     */
    private void loads() {
        dates.clear();
        Cursor cursor=sqLiteDatabase.query("clocktable",new String[]{"_id","title","label","year","monday","day","HH","ss","advancetime","explains","cycle","advanceNum",
                        "advanceUnit","repetitionNum","repetitionUnit","emailAlerts","SMSAlerts","envetid","equipmentID","phone","email","calendar","clockAlerts","voiceAlerts"} ,
                null, null,null,null,null);

        while (cursor.moveToNext()){
            //以列名的形式拿到列的下标(索引)
            int id=cursor.getInt(cursor.getColumnIndex("_id"));
            //根据获取的cursor的下标把cursor中数据取出
            String title=cursor.getString(cursor.getColumnIndex("title"));
            String label=cursor.getString(cursor.getColumnIndex("label"));
            String year=cursor.getString(cursor.getColumnIndex("year"));
            String monday=cursor.getString(cursor.getColumnIndex("monday"));
            String day=cursor.getString(cursor.getColumnIndex("day"));
            String hh=cursor.getString(cursor.getColumnIndex("HH"));
            String ss=cursor.getString(cursor.getColumnIndex("ss"));
            String advancetime=cursor.getString(cursor.getColumnIndex("advancetime"));
            String explains=cursor.getString(cursor.getColumnIndex("explains"));
            String cycle=cursor.getString(cursor.getColumnIndex("cycle"));
            String advanceNum=cursor.getString(cursor.getColumnIndex("advanceNum"));
            String advanceUnit=cursor.getString(cursor.getColumnIndex("advanceUnit"));
            String repetitionNum=cursor.getString(cursor.getColumnIndex("repetitionNum"));
            String repetitionUnit=cursor.getString(cursor.getColumnIndex("repetitionUnit"));
            String emailAlerts=cursor.getString(cursor.getColumnIndex("emailAlerts"));
            String SMSAlerts=cursor.getString(cursor.getColumnIndex("SMSAlerts"));
            String clock=cursor.getString(cursor.getColumnIndex("clockAlerts"));
            String voiceAlerts=cursor.getString(cursor.getColumnIndex("voiceAlerts"));
            String envetid=cursor.getString(cursor.getColumnIndex("envetid"));
            String equipmentID=cursor.getString(cursor.getColumnIndex("equipmentID"));
            String phone=cursor.getString(cursor.getColumnIndex("phone"));
            String email=cursor.getString(cursor.getColumnIndex("email"));
            String calendar=cursor.getString(cursor.getColumnIndex("calendar"));
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.YEAR, Integer.parseInt(year));
            calendar1.set(Calendar.MONTH, Integer.parseInt(monday)-1);
            calendar1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hh));
            calendar1.set(Calendar.MINUTE,Integer.parseInt(ss));

            Clockevent clockevent=new Clockevent( id, title, label, calendar1,
                    Integer.parseInt(advancetime),explains,Integer.parseInt(cycle), Integer.parseInt(advanceNum),
                    advanceUnit,Integer.parseInt(repetitionNum),repetitionUnit,Integer.parseInt(emailAlerts), Integer.parseInt(SMSAlerts),envetid,equipmentID,phone,email,calendar,Integer.parseInt(clock)
                    ,Integer.parseInt(voiceAlerts));

            dates.add(clockevent);
        }
        cursor.close();
    }
    /**
     * 按提醒时间的状态把事件分组（过期、今日、本周、本月、未来），生日标签单独一组
     */
    private void addtype() {
        final List<Eventss> eventss=new ArrayList<>();
        // Each list stays null until its first event, so a group that gets no event is never added
        // and the adapter sees only non-empty groups.
        List<Clockevent>expireddate=null;
        List<Clockevent>todaydate=null;
        List<Clockevent>birthdaydate=null;
        List<Clockevent>weekdate=null;
        List<Clockevent>monthdate=null;
        List<Clockevent>futuredate=null;

        for(int i=0;i<dates.size();i++){
            // The test asks whether the literal 生日 contains the label, so a label of exactly 生日
            // lands here, as does any label that is part of that text; these events skip the time
            // check.
            if(dates.get(i).getLabel()!=null&&"生日".contains(dates.get(i).getLabel())){
                if(birthdaydate==null){
                    birthdaydate=new ArrayList<>();
                }
                birthdaydate.add(dates.get(i));
            }else{
                long date=dates.get(i).getCal().getTimeInMillis()-(dates.get(i).getAdvancetime()*60*1000L);
                switch (Times.istimestate(date)){
                    case 0://过期
                        if(expireddate==null){
                            expireddate=new ArrayList<>();
                        }
                        expireddate.add(dates.get(i));
                        break;
                    case 1://今日
                        if(todaydate==null){
                            todaydate=new ArrayList<>();
                        }
                        todaydate.add(dates.get(i));
                        break;
                    case 2://本周
                        if(weekdate==null){
                            weekdate=new ArrayList<>();
                        }
                        weekdate.add(dates.get(i));
                        break;
                    case 3://本月
                        if(monthdate==null){
                            monthdate=new ArrayList<>();
                        }
                        monthdate.add(dates.get(i));
                        break;
                    case 4://未来
                        if(futuredate==null){
                            futuredate=new ArrayList<>();
                        }
                        futuredate.add(dates.get(i));
                        break;

                }
            }

        }
        // Groups are added in a fixed order, expired, today, this week, this month, future, then
        // birthdays, whatever the order of dates.
        if(expireddate!=null){
            eventss.add(new Eventss("过期事件",expireddate));
        }
        if(todaydate!=null){
            eventss.add(new Eventss("今日事件",todaydate));
        }
        if(weekdate!=null){
            eventss.add(new Eventss("本周事件",weekdate));
        }
        if(monthdate!=null){
            eventss.add(new Eventss("本月事件",monthdate));
        }
        if(futuredate!=null){
            eventss.add(new Eventss("未来事件",futuredate));
        }
        if(birthdaydate!=null){
            eventss.add(new Eventss("生日",birthdaydate));
        }
        // A fresh group list is built on every call and handed to the adapter.
        eventAdapter.setDatas(eventss);
    }
    /**
     * 把全部日程按时间排序
     * @param date 日程的集合
     * @param ascending true 按时间从早到晚，false 按时间从晚到早
     */
        private static void sortByTime(List<Clockevent> date,final boolean ascending) {
        Collections.sort(date, new Comparator<Clockevent>() {
            @Override
            public int compare(Clockevent leftData, Clockevent rightData) {
                // getTime turns each Calendar into a Date whose millisecond value is what gets
                // compared.
                Date d1 = leftData.getCal().getTime();
                Date d2 = rightData.getCal().getTime();

                if (ascending){
                    if(d1.getTime()<d2.getTime()){
                        return -1;
                    }
                    if (d1.getTime()>d2.getTime()){
                        return 1;
                    }else{
                        return 0;
                    }
                }else {
                    if(d1.getTime()>d2.getTime()){
                        return -1;
                    }
                    if (d1.getTime()<d2.getTime()){
                        return 1;
                    }else{
                        return 0;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();



    }
    /**
     * 有数据更新时触发
     * @param firstEvent
     */
    @Subscribe
    public void onEventMainThread(FirstEvent firstEvent){
        // Two separate checks on the message text: Refresh rereads the local table, and
        // synchronization reruns the server sync, which itself ends in load. getMsg must not
        // return null, since equals is called on it.
        if(firstEvent.getMsg().equals("Refresh")){
            //刷新数据
            load();
        }
        if(firstEvent.getMsg().equals("synchronization")){
            //同步云端数据
            synchronizationDatabase();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init; without it EventBus would keep a reference to the
        // destroyed activity and keep delivering messages to it.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 筛选弹窗
     */
    private void initDialogscreen() {
        // A new Dialog, adapter and set of listeners are built on every open, and label and
        // timechoice are reset to null, so an earlier choice never carries into a new dialog.
        bottomDialogscreen = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_screen, null);
        //初始化recycleview
        RecyclerView recyclerView=contentView.findViewById(R.id.rcview6);
        // FlexboxLayoutManager lays the label chips out in rows that wrap onto a new line when the
        // width runs out.
        recyclerView.setLayoutManager(new FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP ));
        labelAdapter=new LabelsearchAdapter(this);
        recyclerView.setAdapter( labelAdapter );
        labelAdapter.setOnItemClickListener( new LabelsearchAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int pos, boolean deleteMode,String labelsearch) {
                // Only the last clicked label is kept; pos and deleteMode are not used here.
                label=labelsearch;
            }
            @Override
            public void onLongClick(View v, int pos) {}
        } );
        loadlabel();
        timechoice=null;
        label=null;
        contentView.findViewById(R.id.cancelmain).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearCheck makes the radio group report a cleared id to the listener below; that
                // id matches neither case, and timechoice is nulled right after anyway.
                radioGrouprg.clearCheck();
                labelAdapter.clear();
                timechoice=null;
                label=null;
            }
        } );
        contentView.findViewById(R.id.suremain).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no label and no time choice the dialog restores the full list; if either is
                // set, queryeventdate runs and treats the other as no restriction.
                if(label==null&&timechoice==null){
                    load();
                }else{
                    queryeventdate(label,timechoice);
                }
                bottomDialogscreen.dismiss();

            }
        } );
        // Assigned after the cancel listener that uses it, which works because that listener reads
        // the field only when clicked, after this line has run.
        radioGrouprg = contentView.findViewById(R.id.rg);
        radioGrouprg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only rb4 and rb5 set a value; any other id, including the cleared id from
                // clearCheck, leaves timechoice as it was.
                switch (checkedId)
                {
                    case R.id.rb4:
                        timechoice="全部";
                        break;
                    case R.id.rb5:
                        timechoice="过期";
                        break;
                }
            }
        });

        bottomDialogscreen.setContentView(contentView);
        // inflate was given a null parent, so the view has no layout params until setContentView
        // attaches it, and reading them here depends on that order. The dialog spans the screen
        // width less 26 dp and sits 36 dp above the bottom edge.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels -  DensityUtil.dp2px(this,26);
        layoutParams.bottomMargin = DensityUtil.dp2px(this, 36);
        contentView.setLayoutParams(layoutParams);
        // Gravity BOTTOM anchors the dialog window to the bottom of the screen, and the window
        // animation style sets how it appears and leaves.
        bottomDialogscreen.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialogscreen.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialogscreen.show();
    }
    /**
     * 查询lable表
     * recycleview
     * 初始化标签数据
     */
    public void loadlabel() {
        // Fills dateslable from clocklable and hands it to the adapter. On the first run, when the
        // lable flag is unset, it seeds three labels, sets the flag, then calls itself once;
        // setting the flag before the recursive call makes that call take the read branch instead
        // of seeding again.
        dateslable.clear();
        Cursor cursor = sqLiteDatabase.query("clocklable", new String[]{"_id", "label"}, null, null, null, null, null);
                // With the flag set but no rows, the adapter is given no data and keeps whatever
                // it held.
                if(SharedUtil.getBoolean("lable")){
                    if(cursor.getCount()>0) {
                        while (cursor.moveToNext()) {
                            String labels = cursor.getString( cursor.getColumnIndex( "label" ) );
                            dateslable.add( labels);
                        }
                        labelAdapter.setDatas( dateslable);
                    }
                }else{
                    //第一次安装初始化标签
                    SharedUtil.putBoolean("lable",true);
                    // One ContentValues is reused, and each put replaces the label value, so the
                    // three inserts write 生日, 生活 and 对象 as separate rows.
                    ContentValues values = new ContentValues();
                    values.put("label", "生日");
                    sqLiteDatabase.insert("clocklable", null, values);
                    values.put("label", "生活");
                    sqLiteDatabase.insert("clocklable", null, values);
                    values.put("label", "对象");
                    sqLiteDatabase.insert("clocklable", null, values);
                    loadlabel();
                }
                // The outer cursor was opened before the seeding inserts and is closed only after
                // the recursive call has finished with its own cursor.
                cursor.close();
    }
    /**查询并同步数据库
     *
     * @param openid
     */
    private void queryevent(String openid) {
        // Runs two chained requests on the io scheduler and handles their results on the main
        // thread: queryeventsin turns the identifier into a Sin, whose info is sent with the same
        // identifier to queryevent, and the resulting Events are merged into clocktable. The
        // openid parameter may hold a phone number, since synchronizationDatabase picks either
        // key. A failure of the first request shows a network toast; a failure of the second shows
        // nothing and leaves the list unchanged.
        Log.d("print",getClass().getSimpleName()+">>>>----查询id所有事件--------->"+openid);
        ApiRetrofit.getInstance().getApiService()
                .queryeventsin(openid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {}
                    @Override
                    public void onError(Throwable e) {Toast.makeText(MainActivity.this,"网络故障",Toast.LENGTH_SHORT).show();}
                    @Override
                    public void onNext(Sin sin) {
                        // The second request is subscribed inside onNext of the first, so it
                        // starts only after the first answer arrives.
                        ApiRetrofit.getInstance().getApiService()
                                .queryevent(sin.getInfo(), openid)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Events>() {
                                    @Override
                                    public void onCompleted() {}
                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                    @Override
                                    public void onNext(Events eventcallBack) {
                                        Log.d("print",getClass().getSimpleName()+">>>>------查询------->"+eventcallBack.toString());
                                        // Emptied first so it holds exactly the events of this
                                        // response. A null info list empties clocktable further
                                        // down, while a non-null list runs the per-event alarm
                                        // setup and then the merge.
                                        datesserver.clear();
                                        info = eventcallBack.getInfo();
                                        if(info!=null) {
                                            for (Events.InfoBean info : info) {
                                                // If remindTime does not parse, deadTime stays 0 and
                                                // the event's Calendar is set to the epoch.
                                                long deadTime = 0;
                                                try {
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    deadTime = (format.parse(info.getRemindTime()).getTime());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                Calendar calendar1 = Calendar.getInstance();
                                                calendar1.setTimeInMillis(deadTime);
                                                // The advance and the repeat interval are both
                                                // converted to minutes by getadvancetime; 1 with 天
                                                // gives 1440 for either.
                                                int advancetime=getadvancetime(info.getAdvanceNum(),info.getAdvanceUnit());
                                                int repetitiontime=getadvancetime(info.getRepetitionNum(),info.getRepetitionUnit());
                                                Clockevent clockevent = new Clockevent(info.getName(), info.getLabel(),calendar1, advancetime,info.getExplain(),repetitiontime,info.getAdvanceNum(), info.getAdvanceUnit(),info.getRepetitionNum(),info.getRepetitionUnit(),
                                                        info.getEmailAlerts(), info.getSMSAlerts(),info.getEventID(),info.getEquipmentID(),info.getPhone(),info.getEmail(),info.getCalendar(),info.getClock(),
                                                        info.getVoiceAlerts());
                                                datesserver.add(clockevent);

                                                Calendar calendar2 = Calendar.getInstance();
                                                // The alarm time is the reminder moment, the event
                                                // time minus advancetime minutes in milliseconds: an
                                                // event at 09:00 with 15 minutes advance gives
                                                // 08:45.
                                                calendar2.setTimeInMillis(clockevent.getCal().getTimeInMillis() - (clockevent.getAdvancetime() * 60 * 1000L));
                                                // Taken when the reminder lies in the future or at
                                                // most one second in the past: a reminder 5 minutes
                                                // ahead gives a difference of -300000 ms, which is
                                                // below 1000.
                                                if(System.currentTimeMillis()-calendar2.getTimeInMillis()<1000){
                                                    // The request code is the reminder time as month,
                                                    // day, hour, minute and second digits; the largest,
                                                    // 1231235959, still fits in an int. Two events with
                                                    // the same reminder second get the same code and so
                                                    // the same PendingIntent, and the later alarm
                                                    // replaces the earlier one in AlarmManager.
                                                    String timenumber = new SimpleDateFormat("MMddHHmmss").format(calendar2.getTime());
                                                    Log.d("print", getClass().getSimpleName() + ">>>>-------设置闹钟时间------>" + timenumber);
                                                    Intent intent = new Intent(MainActivity.this, AlarmActivity.class);
                                                    intent.putExtra("text", clockevent.getTitle());
                                                    PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this,
                                                            Integer.parseInt(timenumber), intent, 0);
                                                    // Alarms are set only when the event's clock flag is
                                                    // 1; other events are still stored, just without an
                                                    // alarm. A repeat of 1 天 gives 1440 minutes, an
                                                    // interval of 86400000 ms.
                                                    if(info.getClock()==1){
                                                        // repetitiontime holds the repeat interval in
                                                        // minutes from getadvancetime. Zero means the event
                                                        // does not repeat, so it gets a single exact alarm
                                                        // instead of a repeating one.
                                                        if(repetitiontime==0){
                                                            aManager.setExact(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), pendingIntent);
                                                        }else{
                                                            //alarmManager设置重复闹钟
                                                            aManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar2.getTimeInMillis(),repetitiontime*60*1000L,pendingIntent);
                                                        }
                                                    }
                                                }else {
                                                    // A reminder more than one second in the past still
                                                    // gets an alarm when the event's cycle is non-zero
                                                    // and its clock flag is 1. AlarmManager delivers an
                                                    // alarm whose start lies in the past right away,
                                                    // then repeats it at the interval.
                                                    if(clockevent.getCycle()!=0){
                                                        String timenumber = new SimpleDateFormat("MMddHHmmss").format(calendar2.getTime());
                                                        Intent intent = new Intent(MainActivity.this, AlarmActivity.class);
                                                        intent.putExtra("text", clockevent.getTitle());
                                                        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this,
                                                                Integer.parseInt(timenumber), intent, 0);
                                                        if(info.getClock()==1){
                                                            aManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar2.getTimeInMillis(),repetitiontime*60*1000L,pendingIntent);
                                                        }
                                                    }
                                                }
                                                Log.d("print", getClass().getSimpleName() + ">>>>-----云端数据库时间名称-------->" + clockevent.getTitle() + "事件名称" + info.getEquipmentID());
                                            }
                                            // All rows are read only to learn whether the local
                                            // table is empty, which decides between a merge and a
                                            // plain copy.
                                            Cursor cursor = sqLiteDatabase.query("clocktable", null,null,null, null, null, null);

                                            Log.d("print",getClass().getSimpleName()+">>>>------看看表的数据------->"+cursor.getCount());
                                            if(cursor.getCount()>0){
                                                // loads refills dates from the table so both lists
                                                // can be compared by event id; the load call at the
                                                // end replaces dates again.
                                                loads();
                                                // For each local row the whole server list is
                                                // scanned, so the work grows with the product of the
                                                // two sizes. Every local row must have a non-null
                                                // event id, since equals is called on it.
                                                for(Clockevent clockevent:dates){
                                                    boolean isDelete=true;
                                                    for(Clockevent clockevent1:datesserver){
                                                        // A local row is kept only when a server event has
                                                        // the same id.
                                                        if(clockevent.getEventid().equals(clockevent1.getEventid())){
                                                            isDelete=false;
                                                        }
                                                    }
                                                    if(isDelete) {
                                                        Log.d("print", getClass().getSimpleName() + ">>>>---删除了本地数据库---------->" + clockevent.getTitle());
                                                        // Rows are deleted by envetid, so every local row
                                                        // with that id goes, not only the one being checked.
                                                        sqLiteDatabase.delete( "clocktable", "envetid = ?", new String[]{clockevent.getEventid()} );
                                                        Log.d("print", getClass().getSimpleName() + ">>>>---删除了本地数据库---------->" + clockevent.getTitle());

                                                    }
                                                }
                                                // Inserts run after the deletes while dates still
                                                // holds the rows read before them; a deleted row
                                                // matched no server id, so comparing against that
                                                // older list gives the same result.
                                                for(Clockevent clockevent:datesserver){
                                                    boolean isAdd=true;
                                                    for(Clockevent clockevent1:dates){
                                                        // The same id test decides whether a server event
                                                        // is already stored locally.
                                                        if(clockevent.getEventid().equals(clockevent1.getEventid())){
                                                            isAdd=false;
                                                        }
                                                    }
                                                    if(isAdd){
                                                        Log.d("print",getClass().getSimpleName()+">>>>---增加本地数据库---------->"+clockevent.getTitle());
                                                        //添加到新的本地数据库
                                                        ContentValues values=new ContentValues();
                                                        values.put("title",clockevent.getTitle());
                                                        values.put("label",clockevent.getLabel());
                                                        values.put("year",clockevent.getCal().get(Calendar.YEAR));
                                                        // The month goes back to the stored one-based form
                                                        // and the minute goes into ss, matching how the read
                                                        // methods rebuild the Calendar; the seconds of the
                                                        // server time are not stored.
                                                        values.put("monday",clockevent.getCal().get(Calendar.MONTH)+1);
                                                        values.put("day",clockevent.getCal().get(Calendar.DAY_OF_MONTH));
                                                        values.put("HH",clockevent.getCal().get(Calendar.HOUR_OF_DAY));
                                                        values.put("ss",clockevent.getCal().get(Calendar.MINUTE));
                                                        values.put("cycle",clockevent.getCycle());
                                                        values.put("advancetime",clockevent.getAdvancetime());
                                                        values.put("explains",clockevent.getExplains());
                                                        values.put("advanceNum",clockevent.getAdvanceNum());
                                                        values.put("advanceUnit",clockevent.getAdvanceUnit());
                                                        values.put("repetitionNum",clockevent.getRepetitionNum());
                                                        values.put("repetitionUnit",clockevent.getRepetitionUnit());
                                                        values.put("emailAlerts",clockevent.getEmailAlerts());
                                                        values.put("SMSAlerts",clockevent.getSMSAlerts());
                                                        values.put("envetid",clockevent.getEventid());
                                                        values.put("equipmentID",clockevent.getEquipmentID());
                                                        values.put("phone",clockevent.getPhone());
                                                        values.put("email",clockevent.getEmail());
                                                        values.put("calendar",clockevent.getCalendar());
                                                        values.put("clockAlerts",clockevent.getClockAlerts());
                                                        values.put("voiceAlerts",clockevent.getVoiceAlerts());
                                                        // No _id is supplied, so the table assigns one; the
                                                        // server's id is kept in envetid.
                                                        sqLiteDatabase.insert("clocktable",null,values);
                                                    }
                                                }


                                            }else{
                                                Log.d("print",getClass().getSimpleName()+">>>>----同步服务器数据--------->");
                                                // With an empty local table every server event is
                                                // inserted as a new row, using the same column
                                                // mapping as the merge above.
                                                for(Clockevent clockevent:datesserver){
                                                    Log.d("print",getClass().getSimpleName()+">>>>----本地数据库为空---增加------>"+clockevent.getTitle()+clockevent.getLabel());
                                                    ContentValues values=new ContentValues();
                                                    values.put("title",clockevent.getTitle());
                                                    values.put("label",clockevent.getLabel());
                                                    values.put("year",clockevent.getCal().get(Calendar.YEAR));
                                                    values.put("monday",clockevent.getCal().get(Calendar.MONTH)+1);
                                                    values.put("day",clockevent.getCal().get(Calendar.DAY_OF_MONTH));
                                                    values.put("HH",clockevent.getCal().get(Calendar.HOUR_OF_DAY));
                                                    values.put("ss",clockevent.getCal().get(Calendar.MINUTE));
                                                    values.put("cycle",clockevent.getCycle());
                                                    values.put("advancetime",clockevent.getAdvancetime());
                                                    values.put("explains",clockevent.getExplains());
                                                    values.put("advanceNum",clockevent.getAdvanceNum());
                                                    values.put("advanceUnit",clockevent.getAdvanceUnit());
                                                    values.put("repetitionNum",clockevent.getRepetitionNum());
                                                    values.put("repetitionUnit",clockevent.getRepetitionUnit());
                                                    values.put("emailAlerts",clockevent.getEmailAlerts());
                                                    values.put("SMSAlerts",clockevent.getSMSAlerts());
                                                    values.put("envetid",clockevent.getEventid());
                                                    values.put("equipmentID",clockevent.getEquipmentID());
                                                    values.put("phone",clockevent.getPhone());
                                                    values.put("email",clockevent.getEmail());
                                                    values.put("calendar",clockevent.getCalendar());
                                                    values.put("clockAlerts",clockevent.getClockAlerts());
                                                    values.put("voiceAlerts",clockevent.getVoiceAlerts());
                                                    sqLiteDatabase.insert("clocktable",null,values);
                                                }
                                            }
                                            cursor.close();
                                        }else{
                                            // A response with a null info list empties clocktable,
                                            // whereas the merge branch keeps the rows whose ids
                                            // the server still returns.
                                            sqLiteDatabase.delete( "clocktable", null, null );
                                        }

                                        // Runs after every successful response, so the list shows
                                        // the table exactly as the sync left it.
                                        load();
                                    }
                                });

                    }
                });
    }

    /**筛选
     *
     * @param labelsearch
     * @param timechoice
     */
    private void queryeventdate(String labelsearch, final String timechoice) {
        // Applies the filter dialog's choice: a label narrows the rows with LIKE, so 生活 also
        // matches a label such as 生活日常. The time choice then keeps every row for 全部, or for 过期
        // only the rows whose reminder moment Times.isObsolete accepts. The remaining events are
        // sorted ascending and regrouped by addtype.
        dates.clear();
        Cursor cursor ;
            if (labelsearch != null) {
                cursor = sqLiteDatabase.query("clocktable", new String[]{"_id", "title", "label", "year", "monday", "day", "HH", "ss", "advancetime", "explains", "cycle", "advanceNum",
                                "advanceUnit", "repetitionNum", "repetitionUnit", "emailAlerts", "SMSAlerts", "envetid", "equipmentID", "phone", "email", "calendar", "clockAlerts", "voiceAlerts"},
                        "label" + " LIKE ? ", new String[]{"%" + labelsearch + "%"}, null, null, null);
            } else {
                cursor = sqLiteDatabase.query("clocktable", new String[]{"_id", "title", "label", "year", "monday", "day", "HH", "ss", "advancetime", "explains", "cycle", "advanceNum",
                                "advanceUnit", "repetitionNum", "repetitionUnit", "emailAlerts", "SMSAlerts", "envetid", "equipmentID", "phone", "email", "calendar", "clockAlerts", "voiceAlerts"},
                        null, null, null, null, null);
            }
        if(cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                //以列名的形式拿到列的下标(索引)
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                //根据获取的cursor的下标把cursor中数据取出
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String label = cursor.getString(cursor.getColumnIndex("label"));
                String year = cursor.getString(cursor.getColumnIndex("year"));
                String monday = cursor.getString(cursor.getColumnIndex("monday"));
                String day = cursor.getString(cursor.getColumnIndex("day"));
                String hh = cursor.getString(cursor.getColumnIndex("HH"));
                String ss = cursor.getString(cursor.getColumnIndex("ss"));
                String advancetime = cursor.getString(cursor.getColumnIndex("advancetime"));
                String explains = cursor.getString(cursor.getColumnIndex("explains"));
                String cycle = cursor.getString(cursor.getColumnIndex("cycle"));
                String advanceNum = cursor.getString(cursor.getColumnIndex("advanceNum"));
                String advanceUnit = cursor.getString(cursor.getColumnIndex("advanceUnit"));
                String repetitionNum = cursor.getString(cursor.getColumnIndex("repetitionNum"));
                String repetitionUnit = cursor.getString(cursor.getColumnIndex("repetitionUnit"));
                String emailAlerts = cursor.getString(cursor.getColumnIndex("emailAlerts"));
                String SMSAlerts = cursor.getString(cursor.getColumnIndex("SMSAlerts"));
                String clock = cursor.getString(cursor.getColumnIndex("clockAlerts"));
                String voiceAlerts = cursor.getString(cursor.getColumnIndex("voiceAlerts"));
                String envetid = cursor.getString(cursor.getColumnIndex("envetid"));
                String equipmentID = cursor.getString(cursor.getColumnIndex("equipmentID"));
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                String email = cursor.getString(cursor.getColumnIndex("email"));
                String calendar = cursor.getString(cursor.getColumnIndex("calendar"));
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.YEAR, Integer.parseInt(year));
                calendar1.set(Calendar.MONTH, Integer.parseInt(monday) - 1);
                calendar1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hh));
                calendar1.set(Calendar.MINUTE, Integer.parseInt(ss));

                Clockevent clockevent = new Clockevent(id, title, label, calendar1,
                        Integer.parseInt(advancetime), explains, Integer.parseInt(cycle), Integer.parseInt(advanceNum),
                        advanceUnit, Integer.parseInt(repetitionNum), repetitionUnit, Integer.parseInt(emailAlerts), Integer.parseInt(SMSAlerts), envetid, equipmentID, phone, email, calendar, Integer.parseInt(clock)
                        , Integer.parseInt(voiceAlerts));

                // A null time choice, as when only a label was picked, keeps every row the query
                // returned.
                if (timechoice != null) {
                    switch (timechoice) {
                        case "全部":
                            dates.add(clockevent);
                            break;
                        case "过期":
                            // The reminder moment is again the event time minus advancetime
                            // minutes, the same value addtype uses to group events.
                            if (Times.isObsolete(clockevent.getCal().getTimeInMillis() - (clockevent.getAdvancetime() * 60 * 1000L))) {
                                dates.add(clockevent);
                            }
                            break;

                    }
                } else {
                    dates.add(clockevent);
                }
            }
        }
        cursor.close();
        // dates was cleared at the start, so when nothing matches, addtype hands the adapter an
        // empty list.
        sortByTime(dates, true);
        addtype();

    }

}
