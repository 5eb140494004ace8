/*
 * Declares the app's HTTP calls as a Retrofit interface: each method is a POST, and each returns
 * an RxJava 1 Observable of the parsed response, which needs an RxJava call adapter on the
 * Retrofit instance. Paths beginning with a slash resolve against the host of the base URL, while
 * the two methods with full URLs are sent to those addresses as given. Almost every user and event
 * call carries a sign field and has a companion method that posts the same fields, minus sign and
 * in the same order, to /Home/Interface/signEncode and returns a Sin.
 */
package com.tx.event.api;

import com.tx.event.entity.Events;
import com.tx.event.entity.Logins;
import com.tx.event.entity.Phone;
import com.tx.event.entity.Sin;
import com.tx.event.entity.User;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {

    /*================================用户接口================================*/
    //注册/登录
    @FormUrlEncoded
    @POST("/Home/Interface/creUser")
    Observable<User> register(@Field("sign") String sign,
                              @Field("equipmentID") String equipmentID,
                              @Field("CID") String CID);

    //注册/登录加密方式
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> registersin(@Field("equipmentID") String equipmentID,
                                @Field("CID") String CID);

    //微信登录
    @FormUrlEncoded
    @POST("/Home/Interface/weChatLogin")
    Observable<Logins> weixinlogin(@Field("sign") String sign,
                                   @Field("wechatID") String wechatID,
                                   @Field("wechatheader") String wechatheader,
                                   @Field("wechatnickname") String wechatnickname);

    //微信登录加密方式
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> weixinloginsin(@Field("wechatID") String wechatID,
                                   @Field("wechatheader") String wechatheader,
                                   @Field("wechatnickname") String wechatnickname);

    //手机号码登录发送CODE
    @FormUrlEncoded
    @POST("/Home/Interface/sendVerifyMsg")
    Observable<User> getphonecode(@Field("sign") String sign,
                                  @Field("phone") String phone);

    //手机号码登录发送CODE加密方式
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> getphonecodesin(@Field("phone") String phone);

    //手机号码+验证码登录
    @FormUrlEncoded
    @POST("/Home/Interface/mobileLogin")
    Observable<Logins> putphonecode(@Field("sign") String sign,
                                    @Field("phone") String phone,
                                    @Field("code") String code);

    //手机号码+验证码登录加密
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> putphonecodesin(@Field("phone") String phone,
                                    @Field("code") String code);

    //邮箱发送CODE
    @FormUrlEncoded
    @POST("/Home/Interface/sendVerifyEmail")
    Observable<User> getmailcode(@Field("sign") String sign,
                                 @Field("email") String email);

    //邮箱发送CODE加密
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> getmailcodesin(@Field("email") String email);

    //邮箱+验证码登录
    @FormUrlEncoded
    @POST("/Home/Interface/emailLogin")
    Observable<Logins> putmailcode(@Field("sign") String sign,
                                   @Field("email") String email,
                                   @Field("code") String code);

    //邮箱+验证码登录加密方式
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> putmailcodesin(@Field("email") String email,
                                   @Field("code") String code);

    //邮箱绑定
    @FormUrlEncoded
    @POST("/Home/Interface/bindingEmail")
    Observable<User> mailbuond(@Field("sign") String sign,
                               @Field("phone") String phone,
                               @Field("email") String email);

    //邮箱绑定加密
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> mailbuondsin(@Field("phone") String phone,
                                 @Field("email") String email);

    //微信绑定
    @FormUrlEncoded
    @POST("/Home/Interface/bindingWeChat")
    Observable<User> winxinbuond(@Field("sign") String sign,
                                 @Field("phone") String phone,
                                 @Field("wechatheader") String wechatheader,
                                 @Field("wechatnickname") String wechatnickname,
                                 @Field("wechatID") String wechatID);

    //微信绑定加密
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> winxinbuondsin(@Field("phone") String phone,
                                   @Field("wechatheader") String wechatheader,
                                   @Field("wechatnickname") String wechatnickname,
                                   @Field("wechatID") String wechatID);

    //反馈意见
    @FormUrlEncoded
    @POST("/Home/Interface/addFeedback")
    Observable<User> addFeedback(@Field("sign") String sign,
                                 @Field("equipmentID") String equipmentID,
                                 @Field("phone") String phone,
                                 @Field("content") String content);

    //反馈意见加密
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> addFeedbacksin(@Field("equipmentID") String equipmentID,
                                   @Field("phone") String phone,
                                   @Field("content") String content);

    //初始数据同步
    @FormUrlEncoded
    @POST("/Home/Interface/fuseData")
    Observable<User> synchronization(@Field("sign") String sign,
                                     @Field("param") String param,
                                     @Field("toParam") String toParam);

    //初始数据同步加密
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> synchronizationsin(@Field("param") String param,
                                       @Field("toParam") String toParam);

    /*================================日程接口================================*/
    //添加日程
    @FormUrlEncoded
    @POST("/Home/Interface/addEvent")
    Observable<User> addevent(@Field("sign") String sign,
                              @Field("equipmentID") String equipmentID,
                              @Field("eventID") String eventID,
                              @Field("name") String name,
                              @Field("remindTime") String remindTime,
                              @Field("repetitionNum") int repetitionNum,
                              @Field("repetitionUnit") String repetitionUnit,
                              @Field("advanceNum") int advanceNum,
                              @Field("advanceUnit") String advanceUnit,
                              @Field("emailAlerts") int emailAlerts,
                              @Field("SMSAlerts") int SMSAlerts,
                              @Field("label") String label,
                              @Field("explain") String explain,
                              @Field("CID") String CID,
                              @Field("email") String email,
                              @Field("phone") String phone,
                              @Field("calendar") String calendar,
                              @Field("clock") int clock,
                              @Field("voiceAlerts") int voiceAlerts);

    //添加日程加密接口
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> addeventsin(@Field("equipmentID") String equipmentID,
                                @Field("eventID") String eventID,
                                @Field("name") String name,
                                @Field("remindTime") String remindTime,
                                @Field("repetitionNum") int repetitionNum,
                                @Field("repetitionUnit") String repetitionUnit,
                                @Field("advanceNum") int advanceNum,
                                @Field("advanceUnit") String advanceUnit,
                                @Field("emailAlerts") int emailAlerts,
                                @Field("SMSAlerts") int SMSAlerts,
                                @Field("label") String label,
                                @Field("explain") String explain,
                                @Field("CID") String CID,
                                @Field("email") String email,
                                @Field("phone") String phone,
                                @Field("calendar") String calendar,
                                @Field("clock") int clock,
                                @Field("voiceAlerts") int voiceAlerts);

    //查询日程
    @FormUrlEncoded
    @POST("/Home/Interface/eventInfo")
    Observable<Events> queryevent(@Field("sign") String sign,
                                  @Field("equipmentID") String equipmentID);

    //查询日程加密方式
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> queryeventsin(@Field("equipmentID") String equipmentID);

    //修改日程
    @FormUrlEncoded
    @POST("/Home/Interface/amendEvent")
    Observable<User> modifyevent(@Field("sign") String sign,
                                 @Field("equipmentID") String equipmentID,
                                 @Field("id") String id,
                                 @Field("name") String name,
                                 @Field("remindTime") String remindTime,
                                 @Field("repetitionNum") int repetitionNum,
                                 @Field("repetitionUnit") String repetitionUnit,
                                 @Field("advanceNum") int advanceNum,
                                 @Field("advanceUnit") String advanceUnit,
                                 @Field("remindForm") String remindForm,
                                 @Field("label") String label,
                                 @Field("explain") String explain);

    //修改日程加密方式
    @FormUrlEncoded
    @POST("/Home/Interface/signEncode")
    Observable<Sin> modifyeventsin(@Field("equipmentID") String equipmentID,
                                   @Field("id") String id,
                                   @Field("name") String name,
                                   @Field("remindTime") String remindTime,
                                   @Field("repetitionNum") int repetitionNum,
                                   @Field("repetitionUnit") String repetitionUnit,
                                   @Field("advanceNum") int advanceNum,
                                   @Field("advanceUnit") String advanceUnit,
                                   @Field("remindForm") String remindForm,
                                   @Field("label") String label,
                                   @Field("explain") String explain);

    //删除日程
    @FormUrlEncoded
    @POST("/Home/Interface/delEvent")
    Observable<User> deleteevent(@Field("sign") String sign,
                                 @Field("equipmentID") String equipmentID,
                                 @Field("eventID") String eventID);

    /*================================微信接口================================*/
    //微信统一下单接口
    @POST("https://api.mch.weixin.qq.com/pay/unifiedorder")
    Observable<String> getprepayid(@Body RequestBody requestBody);

    /*================================第三方接口================================*/
    //获取手机信息
    @FormUrlEncoded
    @POST("https://api.253.com/open/flashsdk/mobile-query")
    Observable<Phone> getMobile(@FieldMap Map<String, String> map);



}
