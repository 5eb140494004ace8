/*
 * Runs the WeChat sign-in after WeChat returns here. onCreate hands the intent to the SDK, which
 * calls onResp, and a successful auth code moves through getuserinfo on an io thread to
 * weixinlogin back on the main thread. getuserinfo trades the code for a token and openid, then
 * for the profile. weixinlogin makes two chained server calls, the second using info from the
 * first, and then either stores the account in preferences and posts events or sends the user to
 * the phone screen. Every error handler and the final login reply call finish.
 */
package com.tx.event.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.Logins;
import com.tx.event.entity.Sin;
import com.tx.event.entity.WeixinBean;
import com.tx.event.login.TelephonelogintwoActivity;
import com.tx.event.util.SharedUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * WeChat's callback screen: WeChat starts it with the answer to a SendAuth request. The code goes
 * to WeChat's sign-in API (access token, then user info), the user info to the app server's WeChat
 * login. The screen shows nothing and closes itself whatever the answer.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The app id goes both to createWXAPI and into the token URL beside the secret.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // An intent that does not come from WeChat reaches neither onReq nor onResp.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("print", getClass().getSimpleName() + ">>>>------微信回调------->" + baseResp.errCode);
        // Only a successful SendAuth reply goes on; a cancel, a denial or any other response type
        // closes the screen at once.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            getuserinfo(((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }

    /**
     * 用code换取access_token, 再取微信用户信息
     */
    private void getuserinfo(final String code) {
        // Both WeChat calls run in order inside one callable on an io thread; any exception there,
        // such as the IOException below, arrives in onError on the main thread.
        Observable.fromCallable(new Callable<WeixinBean>() {
            @Override
            public WeixinBean call() throws Exception {
                Gson gson = new Gson();
                JsonObject token = gson.fromJson(get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WX_APP_ID
                        + "&secret=" + WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code"), JsonObject.class);
                // A refused code comes back as errcode/errmsg without a token.
                if (token == null || !token.has("access_token")) {
                    throw new IOException("access_token: " + token);
                }
                // The openid from the token reply identifies the user for the profile call; if it
                // is absent, getAsString on the null element throws and the error path runs.
                return gson.fromJson(get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.get("access_token").getAsString()
                        + "&openid=" + token.get("openid").getAsString()), WeixinBean.class);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeixinBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in either WeChat call shows the same network toast and closes
                        // the screen.
                        Log.d("print", WXEntryActivity.class.getSimpleName() + ">>>>------微信授权失败------->" + e);
                        Toast.makeText(WXEntryActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNext(WeixinBean weixinBean) {
                        weixinlogin(weixinBean);
                    }
                });
    }

    /**
     * Blocks until the reply arrives, so it is called only inside the io callable; OkHttp does not
     * throw on error statuses, so their bodies come back as text and the access_token check
     * catches them.
     */
    private String get(String url) throws IOException {
        OkHttpClient client = ApiRetrofit.getInstance().getClient();
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            return response.body().string();
        } finally {
            // Closing in finally releases the connection even when reading the body throws.
            response.close();
        }
    }

    /**
     * 微信登录
     */
    private void weixinlogin(final WeixinBean weixinBean) {
        // These are final because the nested subscribers below use them, and the second server
        // call sends them again.
        final String openid = weixinBean.getOpenid();
        final String header = weixinBean.getHeadimgurl();
        final String name = weixinBean.getNickname();
        // Two chained calls, in the same pattern as device registration in MyApplication: the info
        // from the Sin reply is sent with the profile to the login call.
        ApiRetrofit.getInstance().getApiService().weixinloginsin(openid, header, name).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(WXEntryActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNext(Sin sin) {
                        ApiRetrofit.getInstance().getApiService().weixinlogin(sin.getInfo(), openid, header, name)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Logins>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(WXEntryActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                    @Override
                                    public void onNext(Logins logins) {
                                        Log.d("print", WXEntryActivity.class.getSimpleName() + ">>>>------微信登入------->" + logins.toString());
                                        // No account info means the server refused; its message is
                                        // shown, and the screen still closes below.
                                        if (logins.getInfo() == null) {
                                            Toast.makeText(WXEntryActivity.this, logins.getMsg(), Toast.LENGTH_SHORT).show();
                                        } else if (logins.getInfo().getPhone() == null) {
                                            // No phone on the account yet: the phone screen logs one
                                            // in and binds this WeChat to it.
                                            Intent intent = new Intent(WXEntryActivity.this, TelephonelogintwoActivity.class);
                                            // The profile travels as extras under the same names
                                            // that the success branch uses as preference keys.
                                            intent.putExtra("openids", openid);
                                            intent.putExtra("headimgurl", header);
                                            intent.putExtra("username", name);
                                            startActivity(intent);
                                        } else {
                                            // A null email removes the emainl entry, since
                                            // SharedUtil.putString clears a key given null.
                                            SharedUtil.putString("phonenumber", logins.getInfo().getPhone());
                                            SharedUtil.putString("emainl", logins.getInfo().getEmail());
                                            SharedUtil.putString("openids", openid);
                                            SharedUtil.putString("headimgurl", header);
                                            SharedUtil.putString("username", name);
                                            // The profile and two FirstEvent messages are posted
                                            // only after the account fields are stored, so a
                                            // subscriber that reads preferences already sees them.
                                            EventBus.getDefault().post(weixinBean);
                                            EventBus.getDefault().post(new FirstEvent("synchronization"));
                                            EventBus.getDefault().post(new FirstEvent("merge"));
                                        }
                                        // Runs for all three outcomes, so going back from the
                                        // phone screen does not return here.
                                        finish();
                                    }
                                });
                    }
                });
    }
}
