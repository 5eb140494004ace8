/*
 * Builds request signatures by sorting parameters, joining them as key=value& pairs, appending a
 * secret key and taking an MD5 hex digest. The two public methods differ in which key is appended,
 * whether empty values are dropped, and letter case.
 */
package com.tx.event.util.sin;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名
 */
public class SignForInster {
    // 密钥占位
    private static final String APP_SIGN_KEY = "YOUR_APP_SIGN_KEY";
    private static final String MCH_KEY = "YOUR_MCH_KEY";

    /** 服务器接口签名：按 key 排序，去掉 null 值和 sign，MD5 小写 */
    public static String signForInspiry(Map<String, String> map) {
        return md5(join(map, false) + "key=" + APP_SIGN_KEY).toLowerCase();
    }

    /** 微信支付签名：按 key 排序，去掉空值和 sign，MD5 大写 */
    public static String signForInspirys(Map<String, String> map) {
        return md5(join(map, true) + "key=" + MCH_KEY).toUpperCase();
    }

    private static String join(Map<String, String> map, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural string order without touching the caller's map;
        // for {b=2, a=, sign=x}, the server form gives a=&b=2& and the payment form gives b=2&.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            String value = entry.getValue();
            if (value == null || (skipEmpty && value.isEmpty()) || "sign".equals(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey()).append("=").append(value).append("&");
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0–255 and formatting two hex digits per byte gives the 32-character
                // digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
