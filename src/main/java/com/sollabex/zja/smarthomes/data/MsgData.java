/*
 * Holds a page of device messages, which PIRMsgFragment parses with Gson. Gson fills fields by
 * name, so the field names must match the reply's keys. The since value comes with each page and
 * is sent back when loading further pages.
 */
package com.sollabex.zja.smarthomes.data;

import java.io.Serializable;
import java.util.ArrayList;

/** Device messages: {"code":0,"data":{"since","list":[{"id","sn","alarmType","alarmTime","fileType","fileUrl","leftPower"}]}}. */
public class MsgData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String since;
        private ArrayList<MsgList> list;

        public String getSince() {
            return since;
        }

        public ArrayList<MsgList> getList() {
            return list;
        }
    }

    /**
     * Every value, alarmType and leftPower included, is a string.
     */
    public static class MsgList implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String sn;
        private String alarmType;
        private String alarmTime;
        private String fileType;
        private String fileUrl;
        private String leftPower;

        public String getId() {
            return id;
        }

        public String getSn() {
            return sn;
        }

        public String getAlarmType() {
            return alarmType;
        }

        public String getAlarmTime() {
            return alarmTime;
        }

        public String getFileType() {
            return fileType;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getLeftPower() {
            return leftPower;
        }
    }
}
