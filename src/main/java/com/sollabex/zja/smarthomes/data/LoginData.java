/*
 * Holds the sign-in reply; the token is the only value read from it.
 */
package com.sollabex.zja.smarthomes.data;

/** Reply of user/signin: {"code":0,"data":{"token"}}. */
public class LoginData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
