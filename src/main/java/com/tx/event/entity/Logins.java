package com.tx.event.entity;

/**
 * Reply of the login calls: the account in info. A field the account lacks (a phone, say) is null.
 */
public class Logins {

    private String msg;
    private InfoBean info;

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String phone;
        private String email;
        private String wechatID;
        private String wechatheader;
        private String wechatnickname;

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getWechatID() {
            return wechatID;
        }

        public String getWechatheader() {
            return wechatheader;
        }

        public String getWechatnickname() {
            return wechatnickname;
        }
    }
}
