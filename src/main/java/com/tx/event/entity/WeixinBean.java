package com.tx.event.entity;

/**
 * WeChat's user info (/sns/userinfo), also posted on the EventBus once a WeChat login is through.
 */
public class WeixinBean {

    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
