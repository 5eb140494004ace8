/*
 * Screen that makes sure the storage and calendar permissions in mPermissionList are held before
 * moving on to MainActivity. On API levels below M it forwards at once. From M on, onCreate calls
 * requestPermission, which either forwards and finishes or asks for the permissions through
 * EasyPermissions. The system result is handed to EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied. A grant forwards only once the whole list is held,
 * and a denial shows the app-settings dialog, whose return runs requestPermission again.
 */
package com.tx.event.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.tx.event.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/*
 *欢迎的路由界面，在此界面进行所有必须权限的获取
 */

public class WelcomeActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * The four permissions are checked and requested together, and the screen moves on only when
     * all of them are held.
     */
    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        requestPermission();
    }

    private void requestPermission() {
        // Below API 23 permissions are granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(this, mPermissionList)) {
//                有权限，可以执行你的操作
                startActivity(new Intent(this,MainActivity.class));
                // Finishing removes this screen, so pressing back in MainActivity does not come
                // back here.
                finish();
            } else {
                // Request code 1 identifies this request, and the rationale text is what
                // EasyPermissions shows when the system asks for an explanation.
                EasyPermissions.requestPermissions(this,
                        "需要读写权限",
                        1,
                        mPermissionList);
            }
        } else {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which splits it into granted and denied lists
        // and calls the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
//        授权后回调
        for (String permission : perms) {
            Log.i("print","授权"+requestCode+":"+permission);
        }
        // perms may hold only part of the list, for example storage granted but calendar denied,
        // so the full check keeps the screen until all four are held.
        if(EasyPermissions.hasPermissions(this, mPermissionList)){
            startActivity(new Intent(this,MainActivity.class));
            finish();
            Log.d("print","打印>>>>全部授权------------->");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
//        拒绝授权回调
        StringBuffer stringBuffer=new StringBuffer() ;
        for (String str : perms) {
            Log.i("print","拒绝:"+requestCode+":"+str);
            stringBuffer.append(str);
            stringBuffer.append("\n");
        }
        // 去掉最后一个换行符
        if (stringBuffer.length() > 0) {
            // Drops the trailing newline, so "A\nB\n" becomes "A\nB"; an empty buffer is skipped.
            stringBuffer.replace(stringBuffer.length()-1,stringBuffer.length(),"");
        }
        // Offers to open the app's system settings page. The return from it arrives in
        // onActivityResult with DEFAULT_SETTINGS_REQ_CODE, where the permissions are checked again.
        new AppSettingsDialog.Builder(this)
                .setTitle("温馨提示")
                .setRationale("此功能需要" +stringBuffer+"权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好").setNegativeButton("不行")
                .build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.i("print","onPermissionsDenied:------>自定义设置授权后返回APP");
            // Checks again after the settings page closes; if something is still missing, the
            // permissions are requested again.
            requestPermission();
        }
    }
}
