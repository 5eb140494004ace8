package com.tx.event.entity;

/**
 * The prepay order of WeChat Pay's unified order reply (its XML turned into JSON).
 */
public class Playentity {

    private String appid;
    private String mch_id;
    private String nonce_str;
    private String prepay_id;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getPrepay_id() {
        return prepay_id;
    }
}
