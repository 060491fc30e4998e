/*
 * Holds the update query reply. releaseNum is the only int; the notes, app, releaseCode and md5
 * stay strings.
 */
package com.sollabex.zja.smarthomes.data;

/** Reply of version/query: {"code":0,"data":{"releaseNotes","app","releaseCode","releaseNum","md5"}}. */
public class VersionData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String releaseNotes;
        private String app;
        private String releaseCode;
        private int releaseNum;
        private String md5;

        public String getReleaseNotes() {
            return releaseNotes;
        }

        public String getApp() {
            return app;
        }

        public String getReleaseCode() {
            return releaseCode;
        }

        public int getReleaseNum() {
            return releaseNum;
        }

        public String getMd5() {
            return md5;
        }
    }
}
