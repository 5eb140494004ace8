/*
 * Full-screen alarm shown over the lock screen with the wallpaper as its background. It displays
 * the reminder "text" from the launching intent, today's date with the weekday and a live clock.
 * On creation it stores its start time under "Alarmfalst", plays the default alarm ringtone, and
 * starts a repeating vibration and a one-second timer. The snooze button and the timer's 60th tick
 * both schedule this same activity ten minutes later and then finish; an upward fling finishes
 * without scheduling anything. However the screen ends, onDestroy stops the ringtone, vibration
 * and timer.
 */
package com.tx.event.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.event.R;
import com.tx.event.util.Lunar;
import com.tx.event.util.SharedUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends AppCompatActivity {
    private Ringtone ringtone;
    private Vibrator vibrator;
    private Timer timer;
    private GestureDetector detector;
    /**
     * Number of timer ticks so far, written only on the timer thread; reaching 60 triggers the
     * automatic snooze.
     */
    int i;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * there and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Read from the launching intent in onCreate and copied into the snooze intent, so the next
     * alarm shows the same reminder.
     */
    private String text, timealarm;
    private TextView times;
    private AlarmManager aManager;//闹铃管理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_from_top, R.anim.out_to_top);
        // Zero-padded month, day, hour and minute: month 3, day 5 at 08:30 stores "03050830".
        SimpleDateFormat s = new SimpleDateFormat("MMddHHmm");
        String format = s.format(new Date());
        SharedUtil.putString("Alarmfalst", format);
        Window window = getWindow();
        // Keeps the screen on, turns it on and shows this window above the keyguard, so the alarm
        // appears on a locked device.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        window.setBackgroundDrawable(wallpaperDrawable);
        setContentView(R.layout.activity_alarm);
        aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        /**
         * 十分钟后提醒
         */
        ImageView time10 = findViewById(R.id.time10);
        time10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // A tap at 08:30:45 moves the calendar to 08:40:45 and then to 08:40:00, so the
                // snooze fires on a whole minute.
                calendar.add(Calendar.MINUTE, 10);
                calendar.set(Calendar.SECOND, 0);
                Intent intent = new Intent(AlarmActivity.this, AlarmActivity.class);
                intent.putExtra("text", text);
                intent.putExtra("timealarm", timealarm);
                // Request code 1 is shared with the automatic snooze, so both produce the same
                // PendingIntent. AlarmManager replaces an earlier alarm set with an equal
                // PendingIntent; FLAG_UPDATE_CURRENT gives it this alarm's "text" and "timealarm".
                PendingIntent pendingIntent = PendingIntent.getActivity(AlarmActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                aManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                // Sound, vibration and timer stop before finish so the ringing ends at once; left
                // running, the timer would snooze again at tick 60.
                ringtone.stop();
                vibrator.cancel();
                timer.cancel();
                Log.d("print", this.getClass().getSimpleName() + ">>>>-----十分钟后提醒-------->");
                finish();
            }
        });
        //缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // Grows from 90% to full size about its centre over 700 ms, then shrinks back, repeating
        // without end.
        scaleAnimation.setDuration(700);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        time10.startAnimation(scaleAnimation);
        //平移动画
        ImageView iv = findViewById(R.id.imageView4);
        // Moves the image 100 px up over one second, then jumps back and repeats.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -100f);//起始X坐标，终点X坐标，起始Y坐标，终点Y坐标
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setDuration(1000);
        iv.startAnimation(translateAnimation);
        TextView textcont = findViewById(R.id.textcont);
        times = findViewById(R.id.textView);
        TextView textView3 = findViewById(R.id.textView3);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd");
        String time = simpleDateFormat.format(new Date());
        String week = Lunar.getWeek(Calendar.getInstance());//获取星期
        textView3.setText(time + week);
        Intent intent = getIntent();
        text = intent.getStringExtra("text");
        timealarm = intent.getStringExtra("timealarm");
        Log.d("print", this.getClass().getSimpleName() + ">>>>----闹铃--------->" + timealarm);
        textcont.setText(text);
        //播放系统默认铃声
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM));
        ringtone.play();
        //准备进行震动
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = {1000, 500, 1000, 500};//停止 开启 停止 开启
        // Values alternate wait and vibrate in milliseconds, starting with a wait; repeat index 0
        // loops the whole pattern until cancel.
        vibrator.vibrate(pattern, 0);
        timer = new Timer();
        // The first run has no delay and later runs come one second apart, so i is 1 after the
        // first run and 60 on the run about 59 seconds later.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("print", this.getClass().getSimpleName() + ">>>>---倒计时---------->" + i);
                i++;
                // The timer runs on its own thread, so the clock text is set through the
                // main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                        times.setText(simpleDateFormat.format(new Date()));
                    }
                });
                // Performs the same snooze as the button, with the same request code, after about
                // a minute with no action.
                if (i == 60) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, 10);
                    calendar.set(Calendar.SECOND, 0);
                    Intent intent = new Intent(AlarmActivity.this, AlarmActivity.class);
                    intent.putExtra("text", text);
                    intent.putExtra("timealarm", timealarm);
                    PendingIntent pendingIntent = PendingIntent.getActivity(AlarmActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    aManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    ringtone.stop();
                    vibrator.cancel();
                    timer.cancel();
                    Log.d("print", this.getClass().getSimpleName() + ">>>>-----默认十分钟后提醒-------->");
                    finish();

                }
            }
        }, 0, 1000);
        //侦听界面滑动动作
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Start Y minus end Y is positive for upward motion. A fling from y=900 to y=700
                // gives 200, which is over 120, so the alarm is dismissed with no snooze.
                if (e1.getY() - e2.getY() > 120) {
                    //从下往上滑动
                    ringtone.stop();
                    vibrator.cancel();
                    finish();
                    timer.cancel();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or a rotation ends this screen too: its sound, vibration and timer end with it.
        ringtone.stop();
        vibrator.cancel();
        timer.cancel();
    }

    //触摸事件回调处
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // detector is set at the end of onCreate. Touch events are passed to it so that onFling
        // can see swipes.
        if (detector != null) {
            return detector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager am = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task and only logs it.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String className = tasks.get(0).topActivity.getClassName();
        Log.d("print", this.getClass().getSimpleName() + ">>>>-----栈顶-------->" + className);
    }

    /**
     * True when the top activity of the most recent task has exactly the fully qualified name of
     * cls.
     */
    private boolean isActivityTop(Class cls) {
        ActivityManager am = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String className = tasks.get(0).topActivity.getClassName();
        if (className.equals(cls.getName()))
            return true;
        return false;
    }
}
