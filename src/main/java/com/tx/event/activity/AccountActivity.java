/*
 * Shows the binding state for phone, email and WeChat, and starts binding for the last two. Each
 * row checks SharedUtil first: the email row opens MailloginbunodActivity only while "emainl" is
 * null, and the WeChat row calls wxLogin only while "openids" is null, so a bound row does
 * nothing. wxLogin sends a WeChat auth request and shows a waiting dialog. That dialog closes when
 * a WeixinBean event arrives or when onResume runs on return. onResume rebuilds the shown values
 * from storage each time, masking the phone number and the email.
 */
package com.tx.event.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.event.R;
import com.tx.event.entity.WeixinBean;
import com.tx.event.login.MailloginbunodActivity;
import com.tx.event.util.SharedUtil;
import com.tx.event.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账户绑定
 */
public class AccountActivity extends AppCompatActivity {
    private TextView textView1, textView2, textView3;
    private AlertDialog alertDialog;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//版本兼容
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registration lets onEventMainThread receive WeixinBean posts; onDestroy undoes it so the
        // finished screen stops receiving them.
        EventBus.getDefault().register(this);
        //退出当前页面
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //初始化控件
        textView1 = findViewById(R.id.icontext1);
        textView2 = findViewById(R.id.icontext2);
        textView3 = findViewById(R.id.icontext3);
        //手机绑定
        findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        //邮箱绑定
        findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否绑定过邮箱
                if (SharedUtil.getString("emainl") == null) {
                    Intent intent = new Intent(AccountActivity.this, MailloginbunodActivity.class);
                    startActivity(intent);
                }
            }
        });
        //微信绑定
        findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否绑定过微信
                if (SharedUtil.getString("openids") == null) {
                    wxLogin();
                }
            }
        });
        //自定义loaddialog
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loginweixin, null);
        alertDialog = new AlertDialog.Builder(AccountActivity.this)
                .setView(view)
                .create();
    }

    //微信登录
    public void wxLogin() {
        // A new IWXAPI is created and registered on every call, with the app id taken from
        // WXEntryActivity.
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        if (api != null && api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope; the state string travels with the request and comes
            // back with the auth response.
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            api.sendReq(req);
            // Shown only after the request is sent. Leaving for WeChat and coming back triggers
            // onResume, which dismisses it.
            alertDialog.show();
        } else {
            Toast.makeText(AccountActivity.this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
        Log.d("print", this.getClass().getSimpleName() + ">>>>------执行了------->");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("print", this.getClass().getSimpleName() + ">>>>------刷新状态------->");
        //手机号码
        if (SharedUtil.getString("phonenumber") != null) {
            String s = SharedUtil.getString("phonenumber");
            // Only an 11-digit number is masked and shown: "13812345678" becomes "138" + "****" +
            // "5678" = "138****5678". Any other length leaves the text view unchanged.
            if (s.length() == 11) {
                s = s.substring(0, 3) + "****" + s.substring(7, 11);
                textView1.setText(s);
            }
            Log.d("print", this.getClass().getSimpleName() + ">>>>--------phonenumber----->" + s);
        }
        //邮箱
        if (SharedUtil.getString("emainl") != null) {
            String email = SharedUtil.getString("emainl");
            // An address shorter than seven characters is shown as it is.
            if (email.length() >= 7) {
                email = email.substring(0, 3) + "****" + email.substring(7, email.length());
            }
            textView2.setText(email);
            Log.d("print", this.getClass().getSimpleName() + ">>>>--------emainl----->" + email);
        }
        //微信绑定
        if (SharedUtil.getString("openids") != null) {
            textView3.setText("已绑定");
        }
        alertDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views, and marks WeChat as bound without reading
     * the stored "openids".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeixinBean event) {
        alertDialog.dismiss();
        textView3.setText("已绑定");
    }
}
