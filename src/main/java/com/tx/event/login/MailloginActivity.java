/*
 * Runs the email verification-code login screen. Pressing the get-code label checks the typed
 * address, starts a 60-second countdown on a background thread and requests a code through two
 * chained Retrofit calls; pressing confirm with a 4-character code sends address and code through
 * two more chained calls. On success an account without a phone goes on to
 * TelephoneloginthreeActivity; otherwise its details are saved through SharedUtil, two FirstEvent
 * messages are posted on EventBus and the screen closes. Phone and WeChat login links work only
 * while no email or openid is stored.
 */
package com.tx.event.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.event.R;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.Logins;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;
import com.tx.event.util.SharedUtil;
import com.tx.event.wxapi.WXEntryActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MailloginActivity extends AppCompatActivity {

    /**
     * Created anew on each wxLogin call.
     */
    private IWXAPI api;
    private EditText number;
    private EditText code;
    private TextView getcode;
    private Button  sure;
    /**
     * Re-read from the number field on every get-code and confirm click; the confirm callbacks
     * later store or forward this field, not the method argument.
     */
    private String  emainl;
    /**
     * Created while the activity is built, so it posts to the main thread; the countdown thread
     * changes the label only through it, because views may only be touched on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Written by both the UI thread and the countdown thread, hence volatile; while true, further
     * get-code clicks are ignored.
     */
    volatile boolean counting;
    /**
     * Seconds left; the countdown thread sets it back to 60 when it reaches 0.
     */
    volatile int countdown = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maillogin);
        // The light status bar flag exists only from API 23 (M), so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailloginActivity.this.finish();
            }
        });
        number = findViewById(R.id.number);
        code = findViewById(R.id.code);

        // The watcher uses sure, which is assigned further down; this works because the callback
        // only runs on later edits, after onCreate has finished.
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("print", getClass().getSimpleName() + ">>>>------改变后------->" + editable);

                // The button looks active from 4 characters on, but confirm only submits when the
                // code is exactly 4 characters long.
                if (editable.length() >= 4) {
                    sure.setBackgroundResource(R.drawable.button_logins);
                } else {
                    sure.setBackgroundResource(R.drawable.button_login);

                }
            }
        });

        getcode = findViewById(R.id.getcode);
        getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emainl = number.getText().toString();

                // A click during a running countdown does nothing and shows no message.
                if (!counting) {

                    // Only an address that passes isEmail starts the request and the countdown;
                    // anything else just shows a format-error toast.
                    if (isEmail(emainl)) {
                        counting = true;
                        code.requestFocus();
                        getmailcodesin(emainl);

                        // The thread decrements before posting, so the first label is "59s". After
                        // 60 steps about one second apart it reaches 0, resets and exits.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                while (true) {
                                    countdown--;
                                    // Copied to a final local because countdown keeps changing
                                    // before the posted Runnable runs on the main thread.
                                    final int left = countdown;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            getcode.setText(left + "s");
                                        }
                                    });

                                    // At 0, countdown goes back to 60 and the label is restored, then counting
                                    // is cleared so the next click starts a new countdown.
                                    if (countdown == 0) {
                                        countdown = 60;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                getcode.setText("获取验证码");
                                            }
                                        });
                                        counting = false;
                                        return;
                                    }

                                    // An interrupt is only logged; the loop goes on counting.
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }


                            }
                        }.start();

                    } else {
                        Toast.makeText(MailloginActivity.this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        sure = findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emainl = number.getText().toString();
                String codes = code.getText().toString();
                if (isEmail(emainl)) {
                    // An empty code or one not exactly 4 characters long is ignored silently.
                    if (!TextUtils.isEmpty(codes) && codes.length()==4) {

                        putmailcodesin(emainl,codes);
                    }


                }
            }
        });
        LinearLayout phonelogin = findViewById(R.id.phonelogin);
        phonelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Phone login opens only while no "emainl" value is stored; otherwise a toast says
               // the account is already bound.
               if(SharedUtil.getString("emainl")== null) {

                   startActivity(new Intent(MailloginActivity.this, TelephoneloginActivity.class));
                   finish();
               }else {

                       Toast.makeText(MailloginActivity.this,"已经绑定",Toast.LENGTH_SHORT).show();

                   }

            }
        });

        LinearLayout weixin = findViewById(R.id.weixin);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // WeChat login is offered only while no "openids" value is stored.
                if (SharedUtil.getString("openids") == null) {

                  wxLogin();
                    // The screen closes right after wxLogin, even when the only outcome was the
                    // not-installed toast.
                    finish();

                }else {
                    Toast.makeText(MailloginActivity.this,"已经绑定",Toast.LENGTH_SHORT).show();

                }
            }
        });


    }

    public boolean isEmail(String string) {
        if (string == null)
            return false;
        String regEx1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regEx1);
        Matcher m = p.matcher(string);
        return m.matches();
    }

    public  void  wxLogin(){

        // The app is registered with its id before the install check; the log line at the end runs
        // in both branches.
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        } else {
            // Asks for an auth code with user-info scope; the state string is sent with the
            // request.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            api.sendReq(req);
        }

        Log.d("print", getClass().getSimpleName() + ">>>>------执行了------->" );
    }

    //获取邮箱验证码
    private void getmailcodesin(String email) {

        // Two-step request: the returned Sin's info is sent with the email to getmailcode. A
        // failure of either step shows "网络故障".
        ApiRetrofit.getInstance()
                .getApiService()
                .getmailcodesin(email)
                .subscribeOn(Schedulers.io()) //决定在哪个线程里被订阅
                .observeOn(AndroidSchedulers.mainThread())//决定在哪个线程中去触发观察者
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MailloginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Sin sin) {

                        // The info from the first reply is the first argument of the second
                        // request.
                        ApiRetrofit.getInstance()
                                .getApiService()
                                .getmailcode(sin.getInfo(), email)
                                .subscribeOn(Schedulers.io()) //决定在哪个线程里被订阅
                                .observeOn(AndroidSchedulers.mainThread())//决定在哪个线程中去触发观察者
                                .subscribe(new Subscriber<User>() {

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(MailloginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(User user) {

                                        // A successful reply is only logged; nothing is shown to
                                        // the user, and the countdown already runs.
                                        Log.d("print",getClass().getSimpleName()+">>>>------获得邮件验证码------->"+email+user.toString() );

                                    }
                                });
                    }
                });
    }

    /**
     * Same two-step pattern as getmailcodesin: a failure of the first step shows the network-error
     * toast, while any error in the second step, network faults included, shows "验证码错误".
     */
    private void putmailcodesin(String email,String code) {

        ApiRetrofit.getInstance()
                .getApiService()
                .putmailcodesin(email, code)
                .subscribeOn(Schedulers.io()) //决定在哪个线程里被订阅
                .observeOn(AndroidSchedulers.mainThread())//决定在哪个线程中去触发观察者
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {

                        Toast.makeText(MailloginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Sin sin) {

                        ApiRetrofit.getInstance()
                                .getApiService()
                                .putmailcode(sin.getInfo(), email, code)
                                .subscribeOn(Schedulers.io()) //决定在哪个线程里被订阅
                                .observeOn(AndroidSchedulers.mainThread())//决定在哪个线程中去触发观察者
                                .subscribe(new Subscriber<Logins>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                        Toast.makeText(MailloginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onNext(Logins logins) {

                                        Log.d("print",getClass().getSimpleName()+">>>>------登入成功邮箱------->"+logins.toString());
                                        // Only the exact message "邮箱登录成功" counts as success. Any
                                        // other message is shown, and the screen stays.
                                        if(logins.getMsg().equals("邮箱登录成功")){

                                            // The account has no phone, so the email is passed
                                            // under key "emainl" to TelephoneloginthreeActivity, which binds one.
                                            if(logins.getInfo().getPhone()== null){

                                                // The email is passed on and this screen closes;
                                                // nothing is saved to SharedUtil on this path.
                                                Intent intent = new Intent(MailloginActivity.this, TelephoneloginthreeActivity.class);
                                                intent.putExtra("emainl", emainl);
                                                startActivity(intent);
                                                finish();

                                            }else{
                                            Log.d("print",getClass().getSimpleName()+">>>>-----邮箱已经绑定过电话号码-------->");
                                            // Once "emainl" and "openids" are stored, the
                                            // phone-login and weixin click handlers answer with
                                            // the already-bound toast instead of opening their
                                            // logins.
                                            SharedUtil.putString("emainl", emainl);
                                            SharedUtil.putString("phonenumber", logins.getInfo().getPhone());
                                            SharedUtil.putString("openids", logins.getInfo().getWechatID());
                                            SharedUtil.putString("headimgurl", logins.getInfo().getWechatheader());
                                            SharedUtil.putString("username", logins.getInfo().getWechatnickname());

                                                // "synchronization" is posted before "merge", both
                                                // to the default EventBus, and the screen closes
                                                // after both have been posted.
                                                EventBus.getDefault().post(new FirstEvent("synchronization"));
                                                EventBus.getDefault().post(new FirstEvent("merge"));
                                                finish();

                                            }



                                        }else {

                                            // The server message itself is shown as the toast
                                            // text.
                                            Toast.makeText(MailloginActivity.this, logins.getMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    }
                });

    }


}
