/*
 * Stand-in for the app's server, which cannot be had here: the /Home/Interface/* calls of
 * com.tx.event.api.ApiService (form-encoded POST in, JSON out, each call signed), kept in memory.
 * Beside it, two plain stand-ins: WeChat's sign-in API (/sns/oauth2/access_token, /sns/userinfo)
 * and WeChat Pay (/pay/unifiedorder: a prepay order that is never paid); and the update file
 * /app-release.apk, also when asked through this server as an HTTP proxy.
 * It cannot send SMS or mail: it prints each verify code it makes and keeps it.
 * Alone: java -cp gson.jar:CLASSES com.tx.event.server.StubServer PORT (0 = a free port).
 */
package com.tx.event.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    /** The server's own copy of the app's sign key (SignForInster). */
    static final String SIGN_KEY = "YOUR_APP_SIGN_KEY";
    static final String[] EVENT_INTS = {"repetitionNum", "advanceNum", "emailAlerts", "SMSAlerts", "voiceAlerts", "clock"};
    static final String[] EVENT_TEXTS = {"name", "repetitionUnit", "advanceUnit", "label", "explain", "phone", "email", "calendar"};
    static final String[] ORDER_FIELDS = {"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type", "sign"};

    /** One account; Gson writes it as the info of a Logins reply, leaving out what it lacks. */
    static class Account {
        String phone, email, wechatID, wechatheader, wechatnickname;
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final Map<String, String> devices = new LinkedHashMap<String, String>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    private final Map<String, Map<String, Map<String, Object>>> events = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    private final Map<String, String> wxTokens = new LinkedHashMap<String, String>();
    private final byte[] apk = new byte[4096];

    private StubServer(int port) throws IOException {
        new Random(1).nextBytes(apk);
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        http.start();
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ , the value for the api.server property. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The verify code last made for a phone or e-mail and not used yet (also printed). */
    public synchronized String verifyCode(String target) {
        return codes.get(target);
    }

    /** The event ids kept under an id (device openid or phone number). */
    public synchronized List<String> eventIds(String id) {
        return events.containsKey(id) ? new ArrayList<String>(events.get(id).keySet()) : new ArrayList<String>();
    }

    /** The feedback kept, each with its equipmentID, phone and content. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening at " + server.url());
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        // As an HTTP proxy the request line holds the absolute URL; getPath() is the path either way.
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.equals("/app-release.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        } else if (path.startsWith("/headimg/")) {
            send(exchange, 200, "image/png", headImage(path));
        } else if (path.equals("/pay/unifiedorder")) {
            send(exchange, 200, "text/xml", unifiedOrder(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        } else {
            Map<String, String> fields = new TreeMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            Object reply;
            if (path.startsWith("/Home/Interface/")) {
                reply = app(path.substring("/Home/Interface/".length()), fields);
            } else if (path.equals("/sns/oauth2/access_token")) {
                reply = accessToken(fields);
            } else if (path.equals("/sns/userinfo")) {
                reply = userInfo(fields);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    /*================================ the app's server ================================*/

    private Object app(String call, Map<String, String> f) {
        String sign = f.remove("sign");
        if (call.equals("signEncode")) {
            return map("info", sign(f));
        }
        if (!sign(f).equals(sign)) {
            return reply(0, "签名错误");
        }
        try {
            if (call.equals("creUser")) {
                if (f.get("equipmentID") == null) return reply(0, "缺少设备号");
                devices.put(f.get("equipmentID"), f.get("CID"));
                return count(reply(1, "注册成功"), eventIds(f.get("equipmentID")).size());
            } else if (call.equals("sendVerifyMsg")) {
                return sendCode(f.get("phone"));
            } else if (call.equals("sendVerifyEmail")) {
                return sendCode(f.get("email"));
            } else if (call.equals("mobileLogin")) {
                return login(f, "phone", "登录成功");
            } else if (call.equals("emailLogin")) {
                return login(f, "email", "邮箱登录成功");
            } else if (call.equals("weChatLogin")) {
                if (f.get("wechatID") == null) return reply(0, "缺少微信号");
                Account account = find("wechatID", f.get("wechatID"));
                if (account == null) {
                    account = new Account();
                    account.wechatID = f.get("wechatID");
                    accounts.add(account);
                }
                setWeChat(account, f);
                return info(reply(1, "微信登录成功"), account);
            } else if (call.equals("bindingEmail")) {
                return bind(f, "email", "绑定邮箱成功");
            } else if (call.equals("bindingWeChat")) {
                return bind(f, "wechatID", "绑定微信成功");
            } else if (call.equals("addFeedback")) {
                if (f.get("content") == null || f.get("content").trim().isEmpty()) return reply(0, "反馈内容为空");
                Map<String, String> item = new LinkedHashMap<String, String>();
                item.put("equipmentID", f.get("equipmentID"));
                item.put("phone", f.get("phone"));
                item.put("content", f.get("content"));
                feedback.add(item);
                System.out.println("[StubServer] 反馈: " + item);
                return count(reply(1, "反馈成功"), feedback.size());
            } else if (call.equals("fuseData")) {
                String from = f.get("param"), to = f.get("toParam");
                if (from == null || to == null) return reply(0, "缺少参数");
                Map<String, Map<String, Object>> moved = from.equals(to) ? null : events.remove(from);
                int n = 0;
                if (moved != null) {
                    for (Map<String, Object> event : moved.values()) {
                        event.put("equipmentID", to);
                        eventsOf(to).put((String) event.get("eventID"), event);
                        n++;
                    }
                }
                return count(reply(1, "同步成功"), n);
            } else if (call.equals("addEvent")) {
                String id = f.get("equipmentID"), eventID = f.get("eventID");
                if (id == null || eventID == null) return reply(0, "缺少参数");
                Map<String, Object> event = new LinkedHashMap<String, Object>();
                event.put("eventID", eventID);
                event.put("equipmentID", id);
                event.put("remindTime", time(f.get("remindTime")));
                for (String key : EVENT_TEXTS) event.put(key, f.get(key));
                for (String key : EVENT_INTS) event.put(key, f.get(key) == null ? 0 : Integer.parseInt(f.get(key)));
                eventsOf(id).put(eventID, event);
                return count(reply(1, "添加成功"), eventsOf(id).size());
            } else if (call.equals("eventInfo")) {
                String id = f.get("equipmentID");
                Map<String, Object> reply = reply(1, "查询成功");
                if (id != null && events.containsKey(id) && !events.get(id).isEmpty()) {
                    reply.put("info", events.get(id).values());
                }
                return reply;
            } else if (call.equals("amendEvent")) {
                String id = f.get("equipmentID");
                Map<String, Object> event = id == null || !events.containsKey(id) ? null : events.get(id).get(f.get("id"));
                if (event == null) return reply(0, "日程不存在");
                if (f.get("remindTime") != null) event.put("remindTime", time(f.get("remindTime")));
                for (String key : new String[]{"name", "repetitionUnit", "advanceUnit", "label", "explain"}) {
                    if (f.get(key) != null) event.put(key, f.get(key));
                }
                for (String key : new String[]{"repetitionNum", "advanceNum"}) {
                    if (f.get(key) != null) event.put(key, Integer.parseInt(f.get(key)));
                }
                return reply(1, "修改成功");
            } else if (call.equals("delEvent")) {
                String id = f.get("equipmentID");
                if (id == null || !events.containsKey(id) || events.get(id).remove(f.get("eventID")) == null) {
                    return reply(0, "日程不存在");
                }
                return count(reply(1, "删除成功"), events.get(id).size());
            }
        } catch (IllegalArgumentException e) {
            return reply(0, "参数错误");
        }
        return null;
    }

    private Map<String, Object> sendCode(String target) {
        if (target == null || target.isEmpty()) return reply(0, "缺少参数");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(target, code);
        System.out.println("[StubServer] 验证码 " + target + ": " + code);
        return reply(1, "验证码已发送");
    }

    /** Phone or e-mail login with its verify code; a new phone or e-mail makes a new account. */
    private Map<String, Object> login(Map<String, String> f, String key, String ok) {
        String target = f.get(key);
        if (target == null || f.get("code") == null || !f.get("code").equals(codes.get(target))) {
            return reply(0, "验证码错误");
        }
        codes.remove(target);
        Account account = find(key, target);
        if (account == null) {
            account = new Account();
            if (key.equals("phone")) account.phone = target; else account.email = target;
            accounts.add(account);
        }
        return info(reply(1, ok), account);
    }

    /**
     * Attaches an e-mail or a WeChat id to the phone's account. An account that held it without a
     * phone (made by an e-mail or WeChat login) joins the phone's account; one with another phone
     * keeps it and the binding is refused.
     */
    private Map<String, Object> bind(Map<String, String> f, String key, String ok) {
        Account account = find("phone", f.get("phone"));
        String value = f.get(key);
        if (account == null) return reply(0, "账号不存在");
        if (value == null) return reply(0, "缺少参数");
        Account other = find(key, value);
        if (other != null && other != account) {
            if (other.phone != null) return reply(0, key.equals("email") ? "该邮箱已绑定其他账号" : "该微信已绑定其他账号");
            accounts.remove(other);
            if (account.email == null) account.email = other.email;
            if (account.wechatID == null) {
                account.wechatID = other.wechatID;
                account.wechatheader = other.wechatheader;
                account.wechatnickname = other.wechatnickname;
            }
        }
        if (key.equals("email")) {
            account.email = value;
        } else {
            account.wechatID = value;
            setWeChat(account, f);
        }
        return reply(1, ok);
    }

    private void setWeChat(Account account, Map<String, String> f) {
        if (f.get("wechatheader") != null) account.wechatheader = f.get("wechatheader");
        if (f.get("wechatnickname") != null) account.wechatnickname = f.get("wechatnickname");
    }

    private Account find(String key, String value) {
        if (value == null) return null;
        for (Account account : accounts) {
            String own = key.equals("phone") ? account.phone : key.equals("email") ? account.email : account.wechatID;
            if (value.equals(own)) return account;
        }
        return null;
    }

    private Map<String, Map<String, Object>> eventsOf(String id) {
        if (!events.containsKey(id)) events.put(id, new LinkedHashMap<String, Map<String, Object>>());
        return events.get(id);
    }

    /** A remind time as "yyyy-MM-dd HH:mm:ss"; anything else is refused. */
    private static String time(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        try {
            return format.format(format.parse(value));
        } catch (Exception e) {
            throw new IllegalArgumentException("remindTime " + value);
        }
    }

    /** The app's sign: the fields sorted by key, "k=v&...&key=" + the sign key, MD5 in lower-case hex. */
    static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(fields).entrySet()) {
            if (entry.getValue() != null && !entry.getKey().equals("sign")) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(SIGN_KEY).toString());
    }

    /*================================ WeChat sign-in ================================*/

    /** A code from the WeChat app gives a token for the user that the code stands for. */
    private Object accessToken(Map<String, String> f) {
        String code = f.get("code");
        // Any non-empty code passes here, as often as it is sent, and the secret field is never
        // read; WeChat's own endpoint also checks the app secret and takes each code only once.
        // The same appid and code always give the same openid, so a repeated code signs in the
        // same user again.
        if (f.get("appid") == null || code == null || code.isEmpty() || !"authorization_code".equals(f.get("grant_type"))) {
            return map("errcode", 40029, "errmsg", "invalid code");
        }
        String openid = "o" + md5(f.get("appid") + code).substring(0, 27);
        String token = md5(openid + random.nextLong());
        wxTokens.put(token, openid);
        // expires_in says 7200 seconds, but a token stays in wxTokens for the server's whole life,
        // and no path here takes the refresh_token back. WeChat's tokens lapse after that time.
        return map("access_token", token, "expires_in", 7200, "refresh_token", md5(token), "openid", openid, "scope", "snsapi_userinfo");
    }

    private Object userInfo(Map<String, String> f) {
        String openid = wxTokens.get(f.get("access_token"));
        if (openid == null || !openid.equals(f.get("openid"))) {
            return map("errcode", 40001, "errmsg", "invalid credential");
        }
        // Only openid, nickname and headimgurl come back, with none of the unionid, sex, province,
        // city, country or privilege fields of WeChat's reply. The image link points back at this
        // server's /headimg/ path.
        return map("openid", openid, "nickname", "微信用户" + openid.substring(1, 5), "headimgurl", url() + "headimg/" + openid + ".png");
    }

    /** A plain square head image, its colour taken from the open id. */
    private static byte[] headImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() | 0x404040).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /*================================ WeChat Pay ================================*/

    /** Takes the XML order and answers a prepay order; nothing here ever pays it. */
    private String unifiedOrder(String xml) {
        Map<String, String> order = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(xml);
        while (m.find()) order.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        Map<String, String> reply = new LinkedHashMap<String, String>();
        // Each listed field only has to be present and non-empty. The sign is never checked
        // against the other fields, unlike WeChat Pay, which refuses an order with a wrong sign.
        for (String key : ORDER_FIELDS) {
            if (order.get(key) == null || order.get(key).isEmpty()) {
                reply.put("return_code", "FAIL");
                reply.put("return_msg", "缺少参数" + key);
                return xml(reply);
            }
        }
        String prepayId = "wx" + System.currentTimeMillis() + md5(order.get("out_trade_no")).substring(0, 10);
        // The success reply carries no sign field of its own, while WeChat Pay signs its replies.
        // notify_url is required but never called.
        reply.put("return_code", "SUCCESS");
        reply.put("return_msg", "OK");
        reply.put("appid", order.get("appid"));
        reply.put("mch_id", order.get("mch_id"));
        reply.put("nonce_str", md5(prepayId).substring(0, 16));
        reply.put("result_code", "SUCCESS");
        reply.put("prepay_id", prepayId);
        reply.put("trade_type", order.get("trade_type"));
        return xml(reply);
    }

    private static String xml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String value = entry.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(entry.getKey()).append('>').append(value).append("</").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /*================================ plumbing ================================*/

    private static Map<String, Object> reply(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> count(Map<String, Object> reply, int count) {
        reply.put("count", count);
        return reply;
    }

    private static Map<String, Object> info(Map<String, Object> reply, Account account) {
        reply.put("info", account);
        return reply;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
