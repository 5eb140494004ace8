/*
 * Shows the first-start layout and closes itself when the view with id splash is tapped. The tap
 * only logs and finishes the activity, which returns to the screen below it on the back stack.
 */
package com.tx.event.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.tx.event.R;

/**
 * First-start screen. MainActivity opens it once, on the first start without a login; a tap
 * anywhere closes it.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The light status bar flag, which darkens the status bar icons, exists from Android 6.0
        // (API 23) on; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>------首次启动页关闭------->");
                SplashActivity.this.finish();
            }
        });
    }
}
