/*
 * Holds the user's profile reply: icon, nickname, telephone and email, all strings and all
 * read-only.
 */
package com.sollabex.zja.smarthomes.data;

/** Reply of user/getinfo: {"code":0,"data":{"icon","nickname","telephone","email"}}. */
public class UserInfoData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String icon;
        private String nickname;
        private String telephone;
        private String email;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getEmail() {
            return email;
        }
    }
}
