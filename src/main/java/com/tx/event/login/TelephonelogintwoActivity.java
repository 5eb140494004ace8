/*
 * Binds a phone number to an account whose openids, headimgurl and username arrive in the starting
 * Intent: the user requests an SMS code, submits it, and on a successful login the app stores
 * these values plus the reply's email in SharedUtil and sends them to winxinbuond. Each request is
 * a pair of calls where the Sin returned by the first supplies getInfo() to the second, executed
 * on the io scheduler and observed on the main thread. A background countdown thread shares
 * counting and countdown with the getcode click handler and updates the label through handler. The
 * binding reply finishes the screen.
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

//微信登入绑定电话号码
public class TelephonelogintwoActivity extends AppCompatActivity {

    /**
     * Bound to the main Looper because the field is initialised during construction on the main
     * thread; the countdown thread uses it to run label updates on the UI thread.
     */
    private Handler handler = new Handler();
    private CheckBox checkBox;
    private EditText number, code;
    /**
     * Gate shared between the click handler, which sets it, and the countdown thread, which clears
     * it; volatile so the clear is visible. While it is true, getcode taps are ignored, keeping a
     * single countdown and SMS request in flight.
     */
    volatile boolean counting;
    private TextView getcode;
    private Button sure;
    /**
     * Remaining seconds; written by the countdown thread and reset to 60 when it reaches 0.
     */
    volatile int countdown = 60;
    /**
     * The first three come from the Intent once in onCreate and are null for any missing extra;
     * phoneNumber is overwritten by every getcode or sure tap.
     */
    private String openids, headimgurl, username, phoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephonelogintwo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Intent intent = getIntent();
        // These values are not shown on the screen; they are saved to SharedUtil and sent to the
        // binding call only after login succeeds.
        openids = intent.getStringExtra("openids");
        headimgurl = intent.getStringExtra("headimgurl");
        username = intent.getStringExtra("username");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        number = findViewById(R.id.number);
        code = findViewById(R.id.code);
        // The background only signals readiness: four or more characters select button_logins. The
        // sure handler requires exactly four, so a longer code gets the active style yet is never
        // submitted.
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
                phoneNumber=number.getText().toString();
                // Taps while a countdown runs are ignored with no toast.
                if (!counting) {
                    if (isChinaMobile(phoneNumber)) {
                        // Set before starting the thread so an immediate second tap cannot start
                        // another countdown.
                        counting = true;
                        getphonecode(phoneNumber);
                        // The countdown begins as soon as the request is issued, even if that
                        // request later fails.
                        new Thread() {
                            @Override
                            public void run() {
                                // Example: countdown 60 becomes 59 and "59s" is shown, then one
                                // step per second; when it hits 0 the label shows "0s" and is
                                // immediately replaced by the reset text, countdown goes back to
                                // 60 and counting is cleared.
                                while (true) {
                                    countdown--;
                                    // Snapshot for the posted Runnable, which runs later on the UI
                                    // thread after countdown may have changed.
                                    final int left = countdown;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getcode.setText(left + "s");
                                        }
                                    });
                                    if (countdown == 0) {
                                        countdown = 60;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getcode.setText("获取验证码");
                                            }
                                        });
                                        // Cleared only after countdown is restored, so a new tap
                                        // begins at 60.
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
                        Toast.makeText(TelephonelogintwoActivity.this, "电话号码错误", Toast.LENGTH_SHORT).show();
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
                    // An invalid number or a code not exactly four characters long makes the tap
                    // do nothing.
                    if (isChinaMobile(phoneNumber) && !TextUtils.isEmpty(codee) && codee.length() == 4) {
                        // No request is sent unless the agreement box is ticked.
                        if (checkBox.isChecked()) {
                            putphonecode(phoneNumber, codee);
                        } else {
                            Toast.makeText(TelephonelogintwoActivity.this, "阅读并同意《不错过提醒助手隐私协议》", Toast.LENGTH_SHORT).show();
                        }
                    }
            }
        });
        // Assigned after the sure listener is set up; the listener reads it only when tapped, by
        // which point onCreate has finished.
        checkBox = findViewById(R.id.checkbox_save);
        findViewById(R.id.textso2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows WebviewActivity, started without extras.
                Intent intent = new Intent(TelephonelogintwoActivity.this, WebviewActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 判断手机号码是否合理
     */
    public static boolean isChinaMobile(String phoneNumber) throws PatternSyntaxException {
        // Rejects null and any string not 11 characters long before matching.
        if (phoneNumber == null) return false;
        if (phoneNumber.length() != 11) return false;
        // Accepts numbers whose first three digits fit one of the groups and whose remaining eight
        // are digits: 17012345678 passes via the 17 group with 0, 17212345678 fails because 2 is
        // not in that set, and 12345678901 fails because no group starts with 12.
        String regExp = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 发送验证码
     */
    private void getphonecode(String phone) {
        // getphonecodesin returns a Sin whose info value getphonecode needs, so the second call
        // waits on the first; a failure in either shows "网络故障".
        ApiRetrofit.getInstance().getApiService().getphonecodesin(phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TelephonelogintwoActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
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
                                        Toast.makeText(TelephonelogintwoActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(User user) {
                                        // The reply is only logged.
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
        // putphonecodesin supplies the Sin whose info is passed to putphonecode together with the
        // phone and code.
        ApiRetrofit.getInstance().getApiService().putphonecodesin(phone, smsCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TelephonelogintwoActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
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
                                        // Every error from the verifying call, including a network
                                        // error, is reported as "验证码错误".
                                        Toast.makeText(TelephonelogintwoActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(Logins logins) {
                                        Log.d("print", getClass().getSimpleName() + ">>>>------登入电话号码成功------->" + logins.toString());
                                        // Only the exact reply message "登录成功" counts as success;
                                        // otherwise the message is shown and nothing is stored or
                                        // bound.
                                        if (logins.getMsg().equals("登录成功")) {

                                            // The number verified by this call, whatever the
                                            // field holds now.
                                            SharedUtil.putString("phonenumber",phone);
                                            // The email comes from the login reply, while name,
                                            // avatar and ID come from this screen's Intent.
                                            SharedUtil.putString("emainl", logins.getInfo().getEmail());
                                            SharedUtil.putString("username", username);
                                            SharedUtil.putString("headimgurl", headimgurl);
                                            SharedUtil.putString("openids", openids);
                                            // Posted once the values are stored and before binding
                                            // completes, in the order synchronization then merge.
                                            EventBus.getDefault().post(new FirstEvent("synchronization"));
                                            EventBus.getDefault().post(new FirstEvent("merge"));
                                            // Binding is attempted only after a successful login,
                                            // with the verified number and the Intent values.
                                            winxinbuond(phone, headimgurl, username, openids);

                                        } else {
                                            Toast.makeText(TelephonelogintwoActivity.this, logins.getMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    }
                });
    }


    /**
     * Mirrors the other two-call requests, sending the phone and the three Intent values; only the
     * second call's reply decides the toast and finishes the screen.
     */
    private void winxinbuond(String phone, String header, String name, String openid) {
        ApiRetrofit.getInstance().getApiService().winxinbuondsin(phone, header, name, openid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Sin>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(TelephonelogintwoActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Sin sin) {
                ApiRetrofit.getInstance().getApiService().winxinbuond(sin.getInfo(), phone, header, name, openid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<User>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(TelephonelogintwoActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(User user) {
                                Log.d("print", getClass().getSimpleName() + ">>>>------绑定到电话号码------->" + user.toString());
                                // The screen closes after any binding reply, showing the message
                                // only when it is not the success text. An error in either binding
                                // call shows "网络故障" and leaves the screen open.
                                if (!user.getMsg().equals("绑定微信成功")) {
                                    Toast.makeText(TelephonelogintwoActivity.this, user.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                finish();

                            }
                        });
            }
        });
    }
}
