/*
 * Binds an e-mail address to the account that logged in by phone. A tap on getcode checks the
 * address, starts a 60-second resend countdown on a background thread and requests a code. A tap
 * on sure checks the address and code and has the server verify the code; on success it binds the
 * address to the phone number kept in SharedUtil under phonenumber. Each server step is two calls:
 * the first returns a Sin whose info is passed as the sign to the second. The click handler and
 * the countdown thread share counting and countdown, and the thread changes the label only through
 * posts to handler.
 */
package com.tx.event.login;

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
import android.widget.TextView;
import android.widget.Toast;

import com.tx.event.R;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Logins;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;
import com.tx.event.util.SharedUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//已登入的电话号码绑定邮箱
public class MailloginbunodActivity extends AppCompatActivity {

    /**
     * Holds the e-mail address typed by the user; both click handlers read it at click time.
     */
    private EditText number;
    private EditText code;
    private TextView getcode;
    private Button sure;
    /**
     * The last address read from number; each click of getcode or sure overwrites it, and the
     * request methods receive it as a parameter.
     */
    private String emainl;
    /**
     * Created on the main thread, so the countdown thread posts its label changes through it.
     */
    private Handler handler = new Handler();
    /**
     * True while a resend countdown runs; it blocks further code requests.
     */
    volatile boolean counting;
    /**
     * Seconds left on the resend countdown. It is reset to 60 when the countdown ends.
     */
    volatile int countdown = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailloginbunod);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailloginbunodActivity.this.finish();
            }
        });
        number = findViewById(R.id.number);
        code = findViewById(R.id.code);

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
                // Only the background changes here; the sure handler separately requires exactly
                // four characters before it sends anything.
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
                // Read at click time, so the address is whatever the field holds now, not the one
                // from an earlier request.
                emainl = number.getText().toString();

                // Ignored while a countdown runs, so at most one request goes out per 60 seconds.
                if (!counting) {

                    if (isEmail(emainl)) {
                        // Set on the UI thread before the thread starts, so any later tap is
                        // ignored until the thread clears it.
                        counting = true;
                        code.requestFocus();
                        // The countdown starts however this request ends; a failed request shows a
                        // toast but does not stop the countdown.
                        getmailcodesin(emainl);

                        // Decrements before each post, so the label runs from 59s to 0s; at zero
                        // it is reset to 60 and counting is cleared.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                while (true) {
                                    countdown--;
                                    // left copies the count for the Runnable, which runs later on
                                    // the UI thread and must show the value of this pass, not
                                    // whatever countdown holds by then.
                                    final int left = countdown;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            getcode.setText(left + "s");
                                        }
                                    });

                                    // Example: starting from 60, the sixtieth pass brings
                                    // countdown to 0, posts 0s and ends here after about 59
                                    // seconds of sleeps.
                                    if (countdown == 0) {
                                        countdown = 60;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                getcode.setText("获取验证码");
                                            }
                                        });
                                        // Cleared only after countdown is reset to 60, and both
                                        // fields are volatile, so a tap that sees counting false
                                        // always starts from 60.
                                        counting = false;
                                        return;
                                    }

                                    try {
                                        // An interrupt only prints the trace and the loop goes on,
                                        // so that second is simply shorter.
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }


                            }
                        }.start();

                    } else {
                        // counting stays false here, so a corrected address can be sent right
                        // away.
                        Toast.makeText(MailloginbunodActivity.this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        sure = findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read fresh at click time, so the address may differ from the one
                // the code was requested for.
                emainl = number.getText().toString();
                String codes = code.getText().toString();
                if (isEmail(emainl)) {
                    // An invalid address, or a code that is not exactly four characters long,
                    // makes the tap do nothing and shows no message.
                    if (!TextUtils.isEmpty(codes) && codes.length() == 4) {

                        putmailcodesin(emainl, codes);
                    }
                }
            }
        });

    }

    /**
     * Returns false for null. Otherwise the whole string must match: a local part of letters,
     * digits, underscore, hyphen and dot, an at sign, then either a bracketed prefix of three
     * numeric groups or one or more dot-ended labels, and a last part of two to four letters or
     * one to three digits, with an optional closing bracket. A domain without any dot fails, and
     * so does a last part of five letters.
     */
    public boolean isEmail(String string) {
        if (string == null)
            return false;
        String regEx1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regEx1);
        Matcher m = p.matcher(string);
        return m.matches();
    }

    //获取邮箱验证码
    private void getmailcodesin(String email) {

        // The first call fetches the sign for this address. Both calls run on the IO scheduler and
        // report on the main thread, so the toasts and logs in the subscribers run on the UI
        // thread.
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
                        // A failure of either call shows the same network toast.
                        Toast.makeText(MailloginbunodActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Sin sin) {

                        // The second call requests the e-mail code with the sign from the first
                        // reply; a success is only logged, and nothing on screen changes.
                        ApiRetrofit.getInstance()
                                .getApiService()
                                .getmailcode(sin.getInfo(), email)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<User>() {

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(MailloginbunodActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(User user) {

                                        Log.d("print", getClass().getSimpleName() + ">>>>------获得邮件验证码------->" + email + user.toString());

                                    }
                                });
                    }
                });
    }

    /**
     * 校验邮箱验证码. Only a verified code ("邮箱登录成功") goes on to bind the e-mail to the
     * logged-in phone; any other message is shown.
     */
    private void putmailcodesin(String email, String code) {

        // The first call fetches a sign for the address and code; the second, putmailcode,
        // verifies the code with that sign.
        ApiRetrofit.getInstance()
                .getApiService()
                .putmailcodesin(email, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Toast.makeText(MailloginbunodActivity.this, "网络故障", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Sin sin) {

                        ApiRetrofit.getInstance()
                                .getApiService()
                                .putmailcode(sin.getInfo(), email, code)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Logins>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                        // Any failure of the verify call, network errors included,
                                        // is shown as a wrong code.
                                        Toast.makeText(MailloginbunodActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onNext(Logins logins) {

                                        Log.d("print", getClass().getSimpleName() + ">>>>------邮箱验证码校验------->" + logins.toString());
                                        // getMsg is compared to the literal as it stands, so the
                                        // server's text must match character for character.
                                        if (logins.getMsg().equals("邮箱登录成功")) {
                                            // The phone comes from SharedUtil key phonenumber,
                                            // which the phone login screen stores after a
                                            // successful login; this step depends on that login
                                            // having happened.
                                            mailbuond(SharedUtil.getString("phonenumber"), email);
                                        } else {
                                            Toast.makeText(MailloginbunodActivity.this, logins.getMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    }
                });

    }

    //邮箱绑定到电话号码
    private void mailbuond(String phone, String email) {
        // Same two-step pattern: mailbuondsin returns the sign, and mailbuond performs the binding
        // with the sign, phone and address.
        ApiRetrofit.getInstance().getApiService().mailbuondsin(phone, email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Sin>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MailloginbunodActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(MailloginbunodActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(User user) {
                                Log.d("print", getClass().getSimpleName() + ">>>>------邮箱绑定电话号码------->" + user.toString());
                                if (user.getMsg().equals("绑定邮箱成功")) {
                                    // Stored under key emainl, the same key the phone login screen
                                    // fills from its login reply, so later reads see the bound
                                    // address.
                                    SharedUtil.putString("emainl", email);
                                    // The screen closes only after the address is stored; on any
                                    // other message it stays open and shows a toast.
                                    finish();
                                } else {
                                    Toast.makeText(MailloginbunodActivity.this, user.getMsg(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
            }
        });
    }

}
