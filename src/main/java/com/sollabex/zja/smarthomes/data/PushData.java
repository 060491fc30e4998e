/*
 * Holds a page of push messages. It has the same shape as MsgData, with since and a list, but each
 * entry is only an id and a content string that still has to be parsed.
 */
package com.sollabex.zja.smarthomes.data;

import java.util.ArrayList;

/** Push messages: {"code":0,"data":{"since","list":[{"id","content"}]}}; content is itself a JSON string. */
public class PushData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String since;
        private ArrayList<PushList> list;

        public String getSince() {
            return since;
        }

        public ArrayList<PushList> getList() {
            return list;
        }
    }

    public static class PushList {

        private String id;
        private String content;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}
