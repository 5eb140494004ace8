/*
 * Sets up app-wide state at process start. It initialises SharedUtil, keeps a connectivity flag in
 * preferences current, and registers the device with the server when no openid has been saved.
 * Registration is two chained server calls, the second sending the info returned by the first, and
 * only a reply with code 1 saves the id.
 */
package com.tx.event.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;

import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: updateNetWork and the openid check below both go through SharedUtil,
        // whose context is set here.
        SharedUtil.init(this);
        //网络状态，网络变化时更新
        updateNetWork();
        // The receiver is never unregistered, so it refreshes the NetWork flag on every
        // connectivity broadcast for as long as the process lives.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetWork();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        //设备id
        if (SharedUtil.getString("openid") == null) {
            // A fresh UUID is made on each launch until the server accepts one; errors are
            // ignored, so a failed registration simply repeats at the next start.
            registersin(UUID.randomUUID().toString(), SharedUtil.getString("gettuiid"));
        }
    }

    private void updateNetWork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network is stored as false.
        SharedUtil.putBoolean("NetWork", info != null && info.isConnected());
    }

    //注册设备，服务器接受后保存 openid
    private void registersin(final String equipmentID, final String CID) {
        ApiRetrofit.getInstance().getApiService().registersin(equipmentID, CID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Sin sin) {
                        ApiRetrofit.getInstance().getApiService().register(sin.getInfo(), equipmentID, CID)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<User>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(User user) {
                                        // The saved openid is the locally generated UUID, not a
                                        // value from the reply.
                                        if (user.getCode() == 1) {
                                            SharedUtil.putString("openid", equipmentID);
                                        }
                                    }
                                });
                    }
                });
    }
}
