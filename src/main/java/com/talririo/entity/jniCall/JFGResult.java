/*
 * Holds two public int fields, event and code, with no behaviour of its own.
 */
package com.talririo.entity.jniCall;

public class JFGResult {
    public int event;
    public int code;
}
