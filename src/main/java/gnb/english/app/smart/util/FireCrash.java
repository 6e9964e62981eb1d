/*
 * Sends an error to Firebase Crash Reporting. It first logs one line with the time since app start
 * and every cause entry, then reports an Exception carrying the message.
 */
package gnb.english.app.smart.util;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.util.HashMap;
import java.util.Map;

public class FireCrash {

    private static FireCrash fireCrash;

    public static FireCrash getInstance() {
        if (fireCrash == null)
            fireCrash = new FireCrash();
        return fireCrash;
    }

    /*
     *  @params : error_msg, cause
     */
    public void fireLog(String message, HashMap<String, String> cause)
    {
        long elapsed = System.currentTimeMillis() - GnBInfo.getInstance().AppStartTime;

        // An AppStartTime of 0 means the start time was never set, so the difference is replaced
        // with 0.
        if(GnBInfo.getInstance().AppStartTime == 0) {
            elapsed = 0;                // 앱 시작 시간이 없을 경우 경과 시간을 0으로 함
        }

        // For example, an elapsed time of 2500 gives "2500/2(ms/s)", since the seconds part uses
        // integer division.
        String elapsed_string = elapsed + "/" + String.valueOf(elapsed /1000) +"(ms/s)";
        String causeAll = "RUN["+elapsed_string+"] ";

        // HashMap does not keep a fixed order, so the cause entries may show up in any order in
        // the log line.
        for (Map.Entry<String, String> entry : cause.entrySet()) {
            causeAll += entry.getKey() + "["+entry.getValue()+"] ";
        }

        // The log line is written before report is called, so it is recorded ahead of the report.
        FirebaseCrash.log(causeAll);
        FirebaseCrash.report(new Exception(message));
    }

}
