/*
 * Signs in with a phone number and a four-character SMS code, and offers links to the e-mail
 * login, the WeChat login and the privacy page. A tap on getcode checks the number with
 * TelephonelogintwoActivity.isChinaMobile, starts a 60-second countdown thread that posts label
 * changes through handler, and requests a code. A tap on sure also needs the privacy checkbox
 * ticked and then verifies the code. Each server step is two calls, the first returning a Sin
 * whose info is the sign for the second. A verified login stores the account in SharedUtil, posts
 * two FirstEvent messages on EventBus and closes the screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.event.R;
import com.tx.event.activity.WebviewActivity;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.Logins;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;
import com.tx.event.util.SharedUtil;
import com.tx.event.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//电话号码登入
public class TelephoneloginActivity extends AppCompatActivity {

    /**
     * Created on the main thread, so the countdown thread posts its label changes through it.
     */
    private Handler handler = new Handler();
    /**
     * Created anew by each wxLogin call and not read anywhere else here.
     */
    private IWXAPI api;
    private CheckBox checkBox;
    /**
     * number holds the phone number and code the SMS code; both are read at click time.
     */
    private EditText number, code;
    /**
     * Guards the getcode button. It is set on the UI thread and cleared by the countdown thread,
     * so it is volatile and each side sees the other's write.
     */
    volatile boolean counting;
    private TextView getcode;
    private Button sure;
    /**
     * Seconds left on the resend countdown; 60 is the start value and the value restored at the
     * end of a run.
     */
    volatile int countdown = 60;
    /**
     * Overwritten by each click of getcode or sure; the server methods receive it as a parameter.
     */
    private String phoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephonelogin);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        number = findViewById(R.id.number);
        code = findViewById(R.id.code);
        // sure is assigned below; the watcher only runs on user input after onCreate returns.
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("print", getClass().getSimpleName() + ">>>>------改变后------->" + s.length());
                // Only the background changes here; the sure handler separately demands exactly
                // four characters.
                if (s.length() >= 4) {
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
                phoneNumber = number.getText().toString();
                // Ignored while a countdown runs, so one code request goes out per 60 seconds.
                if (!counting) {
                    // Uses the static check of TelephonelogintwoActivity, so both screens accept
                    // the same numbers.
                    if (TelephonelogintwoActivity.isChinaMobile(phoneNumber)) {
                        // Set before the thread starts; taps are ignored until the thread clears
                        // it at the end of the run.
                        counting = true;
                        // The countdown runs however this request ends.
                        getphonecode(phoneNumber);
                        new Thread() {
                            @Override
                            public void run() {
                                // Decrements before each post, so the label runs from 59s to 0s;
                                // at zero it is reset to 60 and counting is cleared.
                                while (true) {
                                    countdown--;
                                    // Copied so that each posted Runnable shows the count of its
                                    // own pass rather than the value countdown holds when the UI
                                    // thread reaches it.
                                    final int left = countdown;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getcode.setText(left + "s");
                                        }
                                    });
                                    // Example: from 60 the loop posts 59s, 58s and so on; the pass
                                    // that reaches 0 posts 0s, restores 60 and leaves the loop.
                                    if (countdown == 0) {
                                        countdown = 60;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getcode.setText("获取验证码");
                                            }
                                        });
                                        // Cleared only after the reset to 60, so the next tap that
                                        // sees counting false starts a full countdown.
                                        counting = false;
                                        break;
                                    }
                                    try {
                                        // An interrupt only prints the trace, and the loop carries
                                        // on with a shorter second.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    } else {
                        // counting stays false, so a corrected number can be sent at once.
                        Toast.makeText(TelephoneloginActivity.this, "电话号码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        sure = findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = number.getText().toString();
                String codee = code.getText().toString();
                // A failed check of the number or the code is silent; only the checkbox case below
                // shows a message.
                if (TelephonelogintwoActivity.isChinaMobile(phoneNumber) && !TextUtils.isEmpty(codee) && codee.length() == 4) {
                    // checkBox is assigned further down in onCreate, but a click can only come
                    // after onCreate has returned.
                    if (checkBox.isChecked()) {
                        putphonecode(phoneNumber, codee);
                    } else {
                        // No request is sent until the privacy checkbox is ticked.
                        Toast.makeText(TelephoneloginActivity.this, "阅读并同意《不错过提醒助手隐私协议》", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        checkBox = findViewById(R.id.checkbox_save);
        findViewById(R.id.textso2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with no extras; WebviewActivity loads its page on its own.
                Intent intent = new Intent(TelephoneloginActivity.this, WebviewActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout maillogin = findViewById(R.id.maillogin);
        maillogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TelephoneloginActivity.this, MailloginActivity.class));
                // Finishing here means that going back from the e-mail login does not return to
                // this screen.
                finish();
            }
        });

        LinearLayout weixin = findViewById(R.id.weixin);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
                // This screen closes as soon as wxLogin returns, whichever branch it took.
                finish();
            }
        });
    }

    public void wxLogin() {
        // The app id is the constant of WXEntryActivity; registerApp makes it known to WeChat
        // before the install check and the request.
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's WeChat profile. The reply does not
            // return to this method; the WeChat SDK delivers it to the app's wxapi entry activity.
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            api.sendReq(req);
        }

        Log.d("print", getClass().getSimpleName() + ">>>>------执行了------->");
    }

    /**
     * 发送验证码
     */
    private void getphonecode(String phone) {
        // The first call fetches the sign for the number; both calls run on the IO scheduler and
        // report on the main thread.
        ApiRetrofit.getInstance().getApiService().getphonecodesin(phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TelephoneloginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Sin sin) {
                        // The second call sends the SMS request with that sign; a success is only
                        // logged.
                        ApiRetrofit.getInstance().getApiService().getphonecode(sin.getInfo(), phone)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<User>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(TelephoneloginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(User user) {
                                        Log.d("print", getClass().getSimpleName() + ">>>>------获得短信------->" + user.toString());
                                    }
                                });
                    }
                });
    }

    /**
     * 校验短信，登入
     */
    private void putphonecode(String phone, String smsCode) {
        // putphonecodesin returns the sign for the number and code, and putphonecode then verifies
        // them and returns the account.
        ApiRetrofit.getInstance().getApiService().putphonecodesin(phone, smsCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TelephoneloginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Sin sin) {
                        ApiRetrofit.getInstance().getApiService().putphonecode(sin.getInfo(), phone, smsCode)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Logins>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Any failure of the verify call, network errors included,
                                        // is reported as a wrong code.
                                        Toast.makeText(TelephoneloginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(Logins logins) {
                                        Log.d("print", getClass().getSimpleName() + ">>>>------登入电话号码成功------->" + logins.toString());
                                        // Exact match on the server text; any other message is
                                        // shown as a toast and nothing is stored.
                                        if (logins.getMsg().equals("登录成功")) {
                                            // The e-mail and WeChat fields are kept as the server
                                            // returns them for this account.
                                            SharedUtil.putString("phonenumber", phone);
                                            // The e-mail binding screen also writes key emainl
                                            // after a successful bind, and it reads phonenumber,
                                            // stored just above, to pick the account.
                                            SharedUtil.putString("emainl", logins.getInfo().getEmail());
                                            SharedUtil.putString("openids", logins.getInfo().getWechatID());
                                            SharedUtil.putString("headimgurl", logins.getInfo().getWechatheader());
                                            SharedUtil.putString("username", logins.getInfo().getWechatnickname());
                                            // Posted after the account keys are stored, so a
                                            // subscriber reading SharedUtil sees the new login;
                                            // the two posts differ only in the string they carry
                                            // and go out in this order.
                                            EventBus.getDefault().post(new FirstEvent("synchronization"));
                                            EventBus.getDefault().post(new FirstEvent("merge"));
                                            // Closes only after a verified login; on failure the
                                            // screen stays open for another try.
                                            finish();
                                        } else {
                                            Toast.makeText(TelephoneloginActivity.this, logins.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });
    }
}
