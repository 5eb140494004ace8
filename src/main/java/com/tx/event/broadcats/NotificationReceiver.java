/*
 * Answers calendar reminder broadcasts by opening AlarmActivity in a new task and vibrating, at
 * most once per minute stamp: the last stamp is kept through SharedUtil under Alarmfalst, and a
 * broadcast whose stamp matches it does nothing.
 */
package com.tx.event.broadcats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.tx.event.activity.AlarmActivity;
import com.tx.event.util.SharedUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationReceiver extends BroadcastReceiver {
    private  Vibrator vibrator;
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equalsIgnoreCase("android.intent.action.EVENT_REMINDER")) {
            Log.d("printrl", this.getClass().getSimpleName() + ">>>>-----日历广播-------->");
            // Eight digits for month, day, hour and minute, with no year or seconds, so all
            // broadcasts within one minute share a stamp.
            SimpleDateFormat dataFormat = new SimpleDateFormat("MMddHHmm");
            String date = dataFormat.format(new Date(System.currentTimeMillis()));
            // 同一分钟内只启动一次闹钟
            if (!date.equals(SharedUtil.getString("Alarmfalst"))){
                SharedUtil.putString("Alarmfalst",date);
                Intent alarmIntent = new Intent(context, AlarmActivity.class);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // this flag.
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(alarmIntent);
                Log.d("printrl", this.getClass().getSimpleName() + ">>>>-----日历广播启动闹钟-------->");
                vibrator = (Vibrator) context .getSystemService(Context.VIBRATOR_SERVICE);
                // The first value is a wait, then values alternate on and off: eleven 1000 ms
                // pauses each followed by a 500 ms buzz, 16.5 s in all.
                long[] pattern = {1000, 500, 1000, 500,1000, 500, 1000, 500, 1000, 500, 1000, 500,1000, 500, 1000, 500,1000, 500, 1000, 500, 1000, 500}; // 停止 开启 停止 开启
                vibrator.vibrate(pattern, -1);           //-1 表示不重复
            }



        }
    }
}
