// Stand-in for the vendor camera SDK's com.Player.Source.TAlarmFrame (not served by any registry):
// an alarm a playing device reports, with the fields the app reads.
package com.Player.Source;

public class TAlarmFrame {
    public String AlarmInfo;
    public int nAlarmType;
}
