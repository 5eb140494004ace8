/*
 * Feedback form: the user types a comment and an optional phone number, and the app submits them
 * to the server in two chained requests. Clicking submit with text clears both fields and calls
 * addFeedbacksin, while an empty comment only shows a toast. Both requests run on the io scheduler
 * and deliver results on the main thread. Final success hides the form panel and shows the success
 * panel; any failure goes to failed, which puts the cleared text back. A text watcher recolours
 * the submit label as the comment changes.
 */
package com.tx.event.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.event.R;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;
import com.tx.event.util.SharedUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AppCompatActivity {

    private TextView suer;
    private EditText editTextfeedback, editTextiphone;
    private LinearLayout feedback, feedbacksuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        //退出当前页面
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        feedback = findViewById(R.id.feedback);
        feedbacksuccess = findViewById(R.id.feedbacksuccess);
        //提交意见反馈
        suer = findViewById(R.id.suer);
        // The listener reads editTextfeedback and editTextiphone, which are assigned a few lines
        // below. This works because clicks can only arrive after onCreate returns.
        suer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedbacktext = editTextfeedback.getText().toString();
                // TextUtils.isEmpty is true for "" as well as null, so an empty comment sends
                // nothing; the phone field may be empty.
                if (!TextUtils.isEmpty(feedbacktext)) {
                    // Sends the stored "openid". Both fields are cleared as soon as the request
                    // starts, and filled in again if it fails.
                    addFeedbacksin(SharedUtil.getString("openid"), editTextiphone.getText().toString(), feedbacktext);
                    // The values were already read into strings, so clearing the fields here does
                    // not change the request in flight.
                    editTextfeedback.setText("");
                    editTextiphone.setText("");
                } else {
                    Toast.makeText(FeedbackActivity.this, "请填写您的宝贵意见", Toast.LENGTH_SHORT).show();
                }
            }
        });
        editTextfeedback = findViewById(R.id.editTextfeedback);
        editTextiphone = findViewById(R.id.editTextiphone);
        editTextfeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted; it is 0 for a pure deletion.
                if (count == 0) {
                    suer.setTextColor(getResources().getColor(R.color.black));
                }
            }

            // Runs after every change, including the setText("") done on submit.
            @Override
            public void afterTextChanged(Editable editable) {
                suer.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    //意见反馈接口
    private void addFeedbacksin(final String openid, final String phone, final String content) {
        // Two-step submission. The first call returns a Sin, and its info is passed with the same
        // openid, phone and content to addFeedback. Only a successful second call swaps the form
        // for the success panel. An error in either step gives the form its text back and says so.
        ApiRetrofit.getInstance().getApiService().addFeedbacksin(openid, phone, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        failed(phone, content);
                    }

                    @Override
                    public void onNext(final Sin sin) {
                        // Starts only after the first response arrives, and passes sin.getInfo()
                        // as the first argument ahead of the original three fields.
                        ApiRetrofit.getInstance().getApiService().addFeedback(sin.getInfo(), openid, phone, content)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<User>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        failed(phone, content);
                                    }

                                    @Override
                                    public void onNext(User user) {
                                        Log.d("print", this.getClass().getSimpleName() + ">>>>-----反馈成功------>" + user.toString());
                                        // Hides the form and shows the confirmation in its place.
                                        feedback.setVisibility(View.GONE);
                                        feedbacksuccess.setVisibility(View.VISIBLE);

                                    }
                                });
                    }
                });
    }

    /**
     * Restores exactly the strings that were sent, captured as final parameters, because the
     * fields were emptied when the request started; it then reports a network failure.
     */
    private void failed(String phone, String content) {
        editTextfeedback.setText(content);
        editTextiphone.setText(phone);
        Toast.makeText(FeedbackActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
    }
}
