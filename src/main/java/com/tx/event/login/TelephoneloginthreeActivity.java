/*
 * Lets a user log in with a phone number and an SMS code, then binds the email passed in the
 * starting Intent to that number. Every server step is a two-call chain: a first request ending in
 * "sin" yields a Sin whose getInfo() is handed to the second request, with work on the io
 * scheduler and callbacks on the main thread. The resend button starts a background thread that
 * counts down while sharing counting and countdown with the click handler, posting label text
 * through handler. A successful login writes profile values to SharedUtil, posts two EventBus
 * events, then calls mailbuond, whose reply closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.tx.event.R;
import com.tx.event.activity.WebviewActivity;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.Logins;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;
import com.tx.event.util.SharedUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//电话号码登入后绑定邮箱
public class TelephoneloginthreeActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main Looper and every Runnable the countdown thread posts runs on the UI
     * thread, where getcode may be touched.
     */
    private Handler handler = new Handler();
    private CheckBox checkBox;
    private EditText number, code;
    /**
     * Set true on the main thread when a countdown starts and cleared by the countdown thread when
     * it ends; volatile so the click handler sees the reset. While true, taps on getcode do
     * nothing, so only one countdown and one SMS request run at a time.
     */
    volatile boolean counting;
    private TextView getcode;
    private Button sure;
    /**
     * phoneNumber is re-read from the input on each getcode or sure tap. email holds the Intent
     * extra, is later both stored and sent to the binding call, and is null if the extra was not
     * supplied.
     */
    private String phoneNumber,email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephonelogintwo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }



        // The extra key "emainl" is the same key written to SharedUtil after login, so the value
        // keeps one name in both places.
        email= getIntent().getStringExtra("emainl");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        number = findViewById(R.id.number);
        code = findViewById(R.id.code);
        // Only restyles sure: four or more characters give button_logins, fewer give button_login.
        // The tap handler separately demands exactly four, so a five-character code looks enabled
        // but submitting it does nothing.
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
                // A tap during a running countdown is dropped silently, without checking the
                // number.
                if (!counting) {
                    if (isChinaMobile(phoneNumber)) {
                        // Set before the thread starts so a second tap arriving at once is
                        // rejected.
                        counting = true;
                        // The SMS request runs asynchronously; the countdown starts regardless of
                        // whether it later fails.
                        getphonecode(phoneNumber);
                        new Thread() {
                            @Override
                            public void run() {
                                // Trace from countdown = 60: the first pass shows "59s", then
                                // one-second sleeps step down to "1s"; the next pass sets 0, posts
                                // "0s" and at once the reset label, so the label returns after
                                // about 59 seconds.
                                while (true) {
                                    countdown--;
                                    // Copied into a final local because the posted Runnable runs
                                    // later on the UI thread, when countdown may already have
                                    // moved on.
                                    final int left = countdown;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getcode.setText(left + "s");
                                        }
                                    });
                                    if (countdown == 0) {
                                        // Restored to 60 before counting is cleared, so the next
                                        // tap that sees counting false starts from 60.
                                        countdown = 60;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getcode.setText("获取验证码");
                                            }
                                        });
                                        counting = false;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    } else {
                        Toast.makeText(TelephoneloginthreeActivity.this, "电话号码错误", Toast.LENGTH_SHORT).show();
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
                    // Submission needs a number accepted by isChinaMobile and a code of exactly
                    // four characters; anything else returns without a message.
                    if (isChinaMobile(phoneNumber) && !TextUtils.isEmpty(codee) && codee.length() == 4) {
                        // The agreement box must be ticked; otherwise only a toast is shown and no
                        // request is made.
                        if (checkBox.isChecked()) {
                            putphonecode(phoneNumber, codee);
                        } else {
                            Toast.makeText(TelephoneloginthreeActivity.this, "阅读并同意《不错过提醒助手隐私协议》", Toast.LENGTH_SHORT).show();
                        }
                    }

            }
        });
        // Looked up after the sure listener is registered, which works because that listener reads
        // checkBox only on a tap, after onCreate has returned.
        checkBox = findViewById(R.id.checkbox_save);
        findViewById(R.id.textso2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebviewActivity with no extras.
                Intent intent = new Intent(TelephoneloginthreeActivity.this, com.tx.event.activity.WebviewActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 判断手机号码是否合理
     */
    public static boolean isChinaMobile(String phoneNumber) throws PatternSyntaxException {
        // Null or any length other than 11 is rejected before the pattern runs.
        if (phoneNumber == null) return false;
        if (phoneNumber.length() != 11) return false;
        // Three leading digits from the listed groups, then exactly eight digits. For example
        // 13812345678 passes ("138" then "12345678"), 15412345678 fails because the 15 group
        // excludes 4, and 14612345678 fails because the 14 group allows only 5, 7 or 9.
        String regExp = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}$";
        // Compiled anew on each call.
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 发送验证码
     */
    private void getphonecode(String phone) {
        // The Sin from the first call supplies the getInfo() value the second call needs, so the
        // SMS is requested only after the first succeeds. A failure in either step shows "网络故障",
        // and the countdown already running is not stopped.
        ApiRetrofit.getInstance().getApiService().getphonecodesin(phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TelephoneloginthreeActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Sin sin) {
                        ApiRetrofit.getInstance().getApiService().getphonecode(sin.getInfo(), phone)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<User>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(TelephoneloginthreeActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(User user) {
                                        // A successful reply is only logged; the screen shows no
                                        // confirmation.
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
        // Same two-step chain as getphonecode: the Sin from putphonecodesin supplies the first
        // argument of putphonecode.
        ApiRetrofit.getInstance().getApiService().putphonecodesin(phone, smsCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TelephoneloginthreeActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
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
                                        // Any failure of this step, network or otherwise, is
                                        // reported as "验证码错误".
                                        Toast.makeText(TelephoneloginthreeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(Logins logins) {
                                        Log.d("print", getClass().getSimpleName() + ">>>>------登入电话号码成功------->" + logins.toString());
                                        // Success is judged solely by the reply message equalling
                                        // "登录成功"; any other message is shown as a toast and
                                        // nothing is stored.
                                        if (logins.getMsg().equals("登录成功")) {
                                            // Saves the email this screen received, not one from
                                            // the reply.
                                            SharedUtil.putString("emainl",email);

                                            // The number verified by this call, whatever the
                                            // field holds now.
                                            SharedUtil.putString("phonenumber",phone);
                                            // Name, avatar URL and ID are taken from the reply's
                                            // info object rather than from this screen.
                                            SharedUtil.putString("username", logins.getInfo().getWechatnickname());
                                            SharedUtil.putString("headimgurl", logins.getInfo().getWechatheader());
                                            SharedUtil.putString("openids", logins.getInfo().getWechatID());
                                            // Posted in this order right after the values are
                                            // stored and before binding finishes, so subscribers
                                            // run before the binding result is known.
                                            EventBus.getDefault().post(new FirstEvent("synchronization"));
                                            EventBus.getDefault().post(new FirstEvent("merge"));
                                            // Binding runs only after a successful login and
                                            // receives the verified phone.
                                            mailbuond(phone, email);

                                        } else {
                                            Toast.makeText(TelephoneloginthreeActivity.this, logins.getMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    }
                });
    }


    /**
     * Same two-call pattern as the other requests, sending the phone and email; only the second
     * call's reply decides the toast and closes the screen.
     */
    private void mailbuond(String phone, String email) {
        ApiRetrofit.getInstance().getApiService().mailbuondsin(phone, email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Sin>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(TelephoneloginthreeActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Sin sin) {
                ApiRetrofit.getInstance().getApiService().mailbuond(sin.getInfo(), phone, email)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<User>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(TelephoneloginthreeActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(User user) {
                                Log.d("print", getClass().getSimpleName() + ">>>>------邮箱绑定电话号码------->" + user.toString());
                                // The screen closes whether or not binding succeeded; an error in
                                // either binding call shows "网络故障" and leaves the screen open.
                                if (!user.getMsg().equals("绑定邮箱成功")) {
                                    Toast.makeText(TelephoneloginthreeActivity.this, user.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                finish();

                            }
                        });
            }
        });
    }

    /**
     * Seconds left in the resend countdown; decremented only on the countdown thread and volatile
     * so each new thread reads the reset value of 60.
     */
    volatile int countdown = 60;

}
