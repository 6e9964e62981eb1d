/*
 * Activities call debug with themselves to check the app-wide Debug flag in GnBInfo. When the flag
 * equals "Error", it finishes every activity tracked by ManagerActivity, starts IntroActivity in
 * the same package, and returns false so the caller stops its work. Any other value returns true.
 */
package gnb.english.app.smart.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

public class DebugCheck {

	static final String  TAG     = "DebugCheck";
    /**
     * 디버그 상태가 Error이면 모든 액티비티를 종료하고 인트로 화면을 다시 띄움
     */
    public boolean debug(Activity act)
    {
        Log.i("DebugCheck", act.getLocalClassName() +" DEBUG : " + GnBInfo.getInstance().Debug);

        // GnBInfo's Debug must be non-null here, because equals is called on it.
        if(GnBInfo.getInstance().Debug.equals("Error"))
        {

            String packageName = act.getPackageName();

            Log.d(TAG, "CLASS NAME : " + getClass().getName() +"-"+ packageName);

            /*
             모든 액티비티의 종료
             */
            ManagerActivity.getInstance().finishAllActivity();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            // setClassName takes the package and the fully qualified activity class name.
            mainIntent.setClassName(packageName, "gnb.english.app.smart.activity.IntroActivity");
            act.startActivity(mainIntent);

            return false;                           // 시스템 에러로 인해 작업을 마침

        } else
        {
            return true;
        }
    }

}
