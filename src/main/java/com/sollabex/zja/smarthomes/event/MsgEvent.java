/*
 * Immutable pair of a message and a tag sent over EventBus; PIRMsgFragment posts one tagged
 * "chooseMapSize".
 */
package com.sollabex.zja.smarthomes.event;

public class MsgEvent {

    private String msg;
    private String tag;

    public MsgEvent(String msg, String tag) {
        this.msg = msg;
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public String getTag() {
        return tag;
    }
}
