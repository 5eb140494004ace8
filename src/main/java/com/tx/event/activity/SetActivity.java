/*
 * Shows the signed-in user on a settings screen and handles logout, account, feedback, sharing,
 * version info, an app update download and a WeChat payment. Login state lives in SharedUtil keys:
 * onResume reads them and the logout button clears them. A WeChat login result arrives as a
 * WeixinBean over EventBus, and a FirstEvent "merge" starts queryevent, which may offer to merge
 * device events into the account through synchronization. Logout also cancels every alarm rebuilt
 * from the clocktable rows and empties that table. getprepayid signs an order, posts it as XML,
 * then builds, signs and sends a PayReq from the reply.
 */
package com.tx.event.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.event.R;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Events;
import com.tx.event.entity.FirstEvent;
import com.tx.event.entity.Playentity;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;
import com.tx.event.entity.WeixinBean;
import com.tx.event.login.TelephoneloginActivity;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;
import com.tx.event.util.XmlUtil;
import com.tx.event.util.sin.SignForInster;
import com.tx.event.wxapi.WXEntryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import zlc.season.rxdownload.DownloadStatus;
import zlc.season.rxdownload.RxDownload;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so its two subscriber methods
 * only run between those calls.
 */
public class SetActivity extends AppCompatActivity {
    /**
     * The logout handler uses it to cancel alarms; cancel only matches a PendingIntent built with
     * the same request code and an equivalent intent.
     */
    AlarmManager aManager;

   /**
    * Opened in onCreate and closed in onDestroy; the logout handler reads and deletes clocktable
    * rows through sqLiteDatabase.
    */
   private MyDataBase myDataBase;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Account row, shown only while someone is signed in: onResume and the WeChat event show it,
     * logout hides it.
     */
    private RelativeLayout rl4;
    private  CircleImageView circleImageView;
    private TextView name;
    /**
     * Logout button, visible under the same conditions as rl4.
     */
    private    LinearLayout loginclose;
    /**
     * Created afresh in wxLogin and again for each payment reply.
     */
    private IWXAPI api;
    /**
     * Waiting dialog for WeChat login: wxLogin shows it and the WeixinBean event dismisses it.
     */
    private AlertDialog alertDialog;
    /**
     * Shared by the version, download and merge dialogs; each sets its message and positive button
     * before create(), and anything not reset carries over to the next dialog.
     */
    private AlertDialog.Builder builder;
    private ConnectivityManager mConnectivityManager=null;     //网络管理者
    /**
     * Refreshed each time a download is confirmed.
     */
    private NetworkInfo mActiveNetInfo=null;                   //正在活动的网络管理者

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        //创建数据库引用
        myDataBase = new MyDataBase(this);
        //打开或创建一个数据库
        sqLiteDatabase = myDataBase.getReadableDatabase();
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        builder = new AlertDialog.Builder(this);
        // Without this registration neither subscriber method would run; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        ImageView close=findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetActivity.this.finish();
            }
        });
        circleImageView=findViewById(R.id.profile_image);
        name=findViewById(R.id.name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens phone login only while no phone number is stored; with a number stored, a
                // tap does nothing. The avatar below behaves the same way.
                if (SharedUtil.getString("phonenumber")==null){
                    startActivity(new Intent(SetActivity.this,TelephoneloginActivity.class));
                }
            }
        });
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("phonenumber")==null){
                    startActivity(new Intent(SetActivity.this,TelephoneloginActivity.class));
                }
            }
        });
       loginclose= findViewById(R.id.loginclose);
       loginclose.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // These are the keys onResume checks, so once they are cleared, a resumed screen
               // shows no login.
               SharedUtil.putString("phonenumber",null);
               SharedUtil.putString("emainl",null);
               SharedUtil.putString("openids",null);
               SharedUtil.putString("headimgurl",null);
               loginclose.setVisibility(View.GONE);
               rl4.setVisibility(View.GONE);
               name.setText("点击登录");
               Glide.with(SetActivity.this)
                       .load(R.mipmap.user_1).diskCacheStrategy(DiskCacheStrategy.ALL)
                       .into(SetActivity.this.circleImageView);
           //删除之前所有闹钟
           Cursor cursor=sqLiteDatabase.query("clocktable",new String[]{"year","monday","day","HH","ss","advancetime"},null,null,null,null,null);
           // Each row rebuilds the trigger time its alarm was scheduled with, because the request
           // code comes from that time and cancel needs the same code.
           while (cursor.moveToNext()){
               String year = cursor.getString(cursor.getColumnIndex("year"));
               String monday=cursor.getString(cursor.getColumnIndex("monday"));
               String day=cursor.getString(cursor.getColumnIndex("day"));
               String HH=cursor.getString(cursor.getColumnIndex("HH"));
              String ss= cursor.getString(cursor.getColumnIndex("ss"));
              String advancetime=cursor.getString(cursor.getColumnIndex("advancetime"));
               Calendar calendar = Calendar.getInstance();
               calendar.set(Calendar.YEAR, Integer.parseInt(year));
               // Calendar months are zero-based, so a stored month 3 becomes 2.
               calendar.set(Calendar.MONTH, Integer.parseInt(monday) - 1);
               calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
               calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(HH));
               calendar.set(Calendar.MINUTE, Integer.parseInt(ss));
               // Milliseconds keep the current value, but the formatted request code only goes
               // down to seconds, so they do not affect it.
               calendar.set(Calendar.SECOND, 0);
               //定义一个实际闹钟的日历实例，使实际闹钟提前响。
               Calendar calendar1 = Calendar.getInstance();
               // With month 3, day 5, HH 8, ss 30 and advancetime 10, the trigger is 08:20:00 that
               // day; it is formatted below as 0305082000 and parsed to 305082000. The largest
               // possible code, 1231235959, still fits in an int.
               calendar1.setTimeInMillis(calendar.getTimeInMillis() - Integer.parseInt(advancetime) * 60 * 1000L);
               //闹钟触发时间，用作请求码
               String alarmtime = new SimpleDateFormat("MMddHHmmss").format(calendar1.getTime());
               Log.d("print", this.getClass().getSimpleName() + ">>>>-------删除闹钟时间------>" + alarmtime);
               // 1.创建一个意图
               Intent intent = new Intent(SetActivity.this, AlarmActivity.class);
               // 2.延时意图
               PendingIntent pi = PendingIntent.getActivity(SetActivity.this, Integer.parseInt(alarmtime), intent, 0);
               // 取消该闹钟
               aManager.cancel(pi);
           }
           // The cursor is closed before the table is cleared.
           cursor.close();
           //删除数据库中的数据
           sqLiteDatabase.delete("clocktable",null,null);
           // This activity's own FirstEvent handler only acts on "merge", so this post reaches
           // other subscribers only.
           EventBus.getDefault().post(new FirstEvent("synchronization"));
           }
       });
        // The logout listener above reads rl4 through the field; a click can only come after
        // onCreate, when it is already assigned.
        rl4= findViewById(R.id.rl4);
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetActivity.this,AccountActivity.class));
            }
        });
        findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetActivity.this,FeedbackActivity.class));
            }
        });
        findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the chooser to WeChat, so only WeChat can receive the shared
                // text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"用手机浏览器输入这个网址:  https://download.example/app");
                shareIntent.setPackage("com.tencent.mm");
                startActivity(Intent.createChooser(shareIntent,"分享"));
            }
        });
        findViewById(R.id.rl7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version comes from getPackageInfo; the positive button only closes the
                // dialog.
                builder.setMessage("当前版本："+getPackageInfo().versionName+"\n发布时间：2019-12-19 12:00");
                builder.setPositiveButton("确定 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
        findViewById(R.id.rl8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("下载最新版本");
                builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Network state is read when the user confirms; a null active network
                        // shows a toast instead of downloading.
                        mActiveNetInfo = mConnectivityManager.getActiveNetworkInfo();
                        if (mActiveNetInfo!=null) {
                            // No save path is passed; onCompleted then expects the file under the
                            // external Download folder with the same name, bucuoguo.apk.
                            RxDownload.getInstance().download("http://downloads.example/app-release.apk","bucuoguo.apk",null).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<DownloadStatus>() {
                                        // Opens the system installer for the downloaded APK;
                                        // FLAG_ACTIVITY_NEW_TASK is set on the intent before
                                        // launch.
                                        @Override
                                        public void onCompleted() {
                                            Log.d("print:","打印>>>>------下载成功------->");
                                            File file=new File(Environment.getExternalStorageDirectory()+"/Download/bucuoguo.apk");
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                                Uri phoneUri =  FileProvider.getUriForFile(SetActivity.this,getApplicationContext().getPackageName() + ".provider",file);
                                                intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.setDataAndType(phoneUri, "application/vnd.android.package-archive");
                                            }else {
                                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                            }
                                            startActivity(intent);
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                            Toast.makeText(SetActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                                        }
                                        @Override
                                        public void onNext(DownloadStatus downloadStatus) {
                                        // 打印下载进度
                                            Log.d("print:","打印>>>>------------->"+downloadStatus.getPercent());

                                        }
                                    });
                        }else {
                            Toast.makeText(SetActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.create().show();
            }
        });
        findViewById(R.id.rl9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the payment flow described at getprepayid.
                getprepayid();
            }
        });

        //登录提示弹出框
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_loginweixin, null);
        alertDialog = new AlertDialog.Builder(this).setView(inflate).create();
        // Draws a white, anti-aliased outline circle around the highlighted avatar; its radius is
        // half the highlight width plus 10 px.
        HighlightOptions options = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2 + 10, paint);
            }
        }).build();
        // Highlights the avatar as a circle with the view_guide_login layout; the "set" label
        // names this guide to NewbieGuide.
        NewbieGuide.with(this).setLabel("set").addGuidePage(GuidePage.newInstance().addHighLightWithOptions(circleImageView, HighLight.Shape.CIRCLE, options).setLayoutRes(R.layout.view_guide_login)).show();
    }
    /**
     * Picks each of length characters independently from the 62 letters and digits, so length 0
     * gives an empty string. getprepayid uses it for an 18-character nonce and a 4-character order
     * suffix.
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
    public static void main(String[] args) {
        System.out.println();
    }

    /**
     * Runs on the main thread after a WeChat login. It closes the dialog from wxLogin, shows the
     * logout and account rows, takes the name from the stored "username" and loads the avatar from
     * the event's URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeixinBean msg) {
        alertDialog.dismiss();
        loginclose.setVisibility(View.VISIBLE);
        name.setText(SharedUtil.getString("username"));
        rl4.setVisibility(View.VISIBLE);
        Log.d("print", this.getClass().getSimpleName() + ">>>>-----微信接收数据-------->" + msg.toString());
        Glide.with(this)
                .load(msg.getHeadimgurl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(circleImageView);
    }
    /**
     * No thread mode is given, so EventBus delivers on the posting thread; only "merge" is acted
     * on, with the stored "openid".
     */
    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        String msg = event.getMsg();

        if (msg.equals("merge")){
            queryevent(SharedUtil.getString("openid"));
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a destroyed activity; closing myDataBase ends
        // the sqLiteDatabase the logout handler uses.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        myDataBase.close();
    }
    /**
     * Sends a WeChat authorization request for user info and shows alertDialog until the
     * WeixinBean event dismisses it. Without WeChat installed it only shows a toast; the final log
     * runs in both cases.
     */
    public void wxLogin() {
        api = WXAPIFactory.createWXAPI(SetActivity.this, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        if (api != null && api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            api.sendReq(req);
            alertDialog.show();
        } else {
            Toast.makeText(SetActivity.this, "用户未安装微信", Toast.LENGTH_SHORT)
                    .show();
        }
        Log.d("print", this.getClass().getSimpleName() + ">>>>------执行了------->");
    }
    /**
     * Returns this app's PackageInfo, or null if the lookup throws.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedUtil.getString("openids")!=null){
            loginclose.setVisibility(View.VISIBLE);
            rl4.setVisibility(View.VISIBLE);
            name.setText(SharedUtil.getString("username"));
            Glide.with(SetActivity.this)
                    .load(SharedUtil.getString("headimgurl"))
                    .crossFade()
                    .into(circleImageView);
        }else if (SharedUtil.getString("phonenumber")!=null){
            loginclose.setVisibility(View.VISIBLE);
            rl4.setVisibility(View.VISIBLE);
            String phonenumber = SharedUtil.getString("phonenumber");
            // Only an 11-character number is masked: 13812345678 shows as 138****5678. Any other
            // length leaves the name text unchanged.
            if (phonenumber.length()==11){
              String phone= phonenumber.substring(0,3)+"****"+phonenumber.substring(7,11);
                name.setText(phone);
            }

        }else if (SharedUtil.getString("emainl")!=null){
            loginclose.setVisibility(View.VISIBLE);
            rl4.setVisibility(View.VISIBLE);
            String email = SharedUtil.getString("emainl");
            String masked= email.length()<7 ? email : email.substring(0,3)+"****"+email.substring(7,email.length());
            name.setText(masked);
    }}

    /**
     * Makes two chained requests: the first reply's info value and id go into the event query. A
     * merge dialog appears only if that query returns info.
     */
    private void queryevent(String id) {

        Log.d("print", this.getClass().getSimpleName() + ">>>>----查询id所有事件--------->" + id);
        ApiRetrofit.getInstance().getApiService().queryeventsin(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SetActivity.this, "网络故障", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Sin sin) {
                        // Runs once per reply of the first call and reuses the same id.
                        ApiRetrofit.getInstance().getApiService().queryevent(sin.getInfo(), id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Events>() {
                                    @Override
                                    public void onCompleted() {

                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                    @Override
                                    public void onNext(Events events) {
                                        // A non-null info is the only case that offers a merge;
                                        // otherwise nothing is shown.
                                        if (events.getInfo()!=null){
                                            builder.setTitle("温馨提示");
                                            builder.setMessage("是否把设备中的事件合并到账号中");
                                            builder.setPositiveButton("合并 ", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                // openid and phonenumber are read at click time, not
                                                // when the dialog was built.
                                                synchronization(SharedUtil.getString("openid"),SharedUtil.getString("phonenumber"));

                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                });

                    }
                });

    }

    /**
     * Uses the same two-step pattern as queryevent: the first reply's info goes, with openid and
     * phone, into the synchronization call, whose User reply gives the count of merged items.
     */
    private void synchronization(String openid, String phone) {
        ApiRetrofit.getInstance().getApiService().synchronizationsin(openid,phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sin>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SetActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Sin sin) {
                        ApiRetrofit.getInstance().getApiService().synchronization(sin.getInfo(),openid,phone)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<User>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(SetActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(User user) {
                                        Log.d("print", this.getClass().getSimpleName() + ">>>>--同步数据成功--->" + user.toString());
                                        // Lets other subscribers reload after the merge; this
                                        // activity's handler ignores "synchronization".
                                        EventBus.getDefault().post(new FirstEvent("synchronization"));
                                        Toast.makeText(SetActivity.this, "已经同步了" + user.getCount() + "条数据", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });

    }

    /**
     * Builds the order parameters, signs them, posts them as XML and handles the XML reply. If the
     * reply parses, a second signature is made over the app-side fields and sent to WeChat as a
     * PayReq; errors from the order request are ignored.
     */
    public void getprepayid() {
        String randomstring = getRandomString(18);
        // Keeps keys in ascending String order, so any iteration over the map, including the
        // signing helper's, sees them sorted.
        TreeMap<String, String> stringStringTreeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        stringStringTreeMap.put("appid", "YOUR_WECHAT_APP_ID");
        stringStringTreeMap.put("mch_id", "YOUR_MCH_ID");
        stringStringTreeMap.put("nonce_str", randomstring);
        stringStringTreeMap.put("body", "不错过打赏");
        long timeStamp = System.currentTimeMillis() / 1000;
        // Seconds since the epoch followed by four random characters, so two orders in the same
        // second still differ.
        String outTradeNo = timeStamp + getRandomString(4);
        stringStringTreeMap.put("out_trade_no", outTradeNo);
        stringStringTreeMap.put("total_fee", "1");
        // Null when the device has no Wi-Fi address; the TreeMap accepts it as a value.
        String localip = getlocalip(SetActivity.this);
        stringStringTreeMap.put("spbill_create_ip", localip);
        stringStringTreeMap.put("notify_url", "https://pay.example/WxpayAPI/example/notify.php");
        stringStringTreeMap.put("trade_type", "APP");
        // The signature covers only entries put before this line, so "sign" goes in afterwards;
        // any field added after this stays unsigned.
        String s = SignForInster.signForInspirys(stringStringTreeMap);
        stringStringTreeMap.put("sign", s);
        Log.d("printwei", this.getClass().getSimpleName() + ">>>>-----调用统一下单接口上传的xml-------->" + XmlUtil.mapToXml(stringStringTreeMap));
        // Posts the same XML that was logged above.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml"), XmlUtil.mapToXml(stringStringTreeMap));
        ApiRetrofit.getInstance().getApiService().getprepayid(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        Gson gson = new Gson();
                        // The XML reply is parsed into a map, written as JSON and read back, so
                        // Gson matches the map keys to Playentity's fields.
                        Map<String, String> stringObjectMap = XmlUtil.doXMLParse(s);
                        String s1 = gson.toJson(stringObjectMap);
                        Log.d("printwei", this.getClass().getSimpleName() + ">>>>-----获取到预支付订单-------->" + s1);
                        Playentity playentity = gson.fromJson(s1, Playentity.class);
                        api = WXAPIFactory.createWXAPI(SetActivity.this, WXEntryActivity.WX_APP_ID, true);
                        api.registerApp(WXEntryActivity.WX_APP_ID);
                        // playentity is null only when the parsed map is null, since Gson writes a
                        // null map as "null" and reads that back as null.
                        if (playentity != null) {
                            // Seconds since the epoch as text; the same value goes into both the
                            // signed map and the request.
                            String currentTimeMillis = System.currentTimeMillis() / 1000 + "";
                            TreeMap<String, String> signTreeMap = new TreeMap<String, String>(new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o1.compareTo(o2);
                                }
                            });
                            signTreeMap.put("appid", playentity.getAppid());
                            signTreeMap.put("partnerid", playentity.getMch_id());
                            signTreeMap.put("noncestr", playentity.getNonce_str());
                            signTreeMap.put("timestamp", currentTimeMillis);
                            signTreeMap.put("prepayid", playentity.getPrepay_id());
                            signTreeMap.put("package", "Sign=WXPay");

                            // A second signature over the six app-side fields, computed the same
                            // way as the order signature.
                            String signApp = SignForInster.signForInspirys(signTreeMap);
                            // Every field must carry exactly the value signed in signTreeMap, or
                            // the signature no longer matches the request.
                            PayReq request = new PayReq();
                            request.appId = playentity.getAppid();
                            request.partnerId = playentity.getMch_id();
                            request.prepayId = playentity.getPrepay_id();
                            request.nonceStr = playentity.getNonce_str();
                            request.timeStamp = currentTimeMillis;
                            request.packageValue = "Sign=WXPay";
                            request.sign = signApp;
                            api.sendReq(request);
                            Toast.makeText(SetActivity.this, "调起支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SetActivity.this, "返回错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Reads the Wi-Fi address as an int with the first octet in the lowest byte: 0x0101A8C0
     * becomes 192.168.1.1.
     */
    public static String getlocalip(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddrss = wifiInfo.getIpAddress();
        // Zero means the device has no Wi-Fi address, and null is returned.
        if (ipAddrss == 0) return null;
        return ((ipAddrss & 0xff) + "." + ((ipAddrss >> 8) & 0xff) + "."
                + ((ipAddrss >> 16) & 0xff) + "." + (ipAddrss >> 24 & 0xff));
    }
}
