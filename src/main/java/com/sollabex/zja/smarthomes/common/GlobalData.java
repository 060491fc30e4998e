/*
 * One static map holding unread message counts for the whole process.
 */
package com.sollabex.zja.smarthomes.common;

import java.util.HashMap;
import java.util.Map;

public class GlobalData {

    /** Unread message counts, keyed by device sn + alarm type ("7", "6", "11".."15", "25"). */
    public static Map<String, Integer> messageCountMap = new HashMap<>();
}
