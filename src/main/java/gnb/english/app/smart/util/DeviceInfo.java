/*
 * Shared holder for a Context that reports the pixel size of the default display. setContext must
 * be called before getDeviceWidth or getDeviceHeight, which look up the WindowManager on every
 * call.
 */
package gnb.english.app.smart.util;

import android.content.Context;
import android.view.WindowManager;

public class DeviceInfo {

    public static DeviceInfo deviceInfo;
    private Context mContext;


    public static DeviceInfo getInstance() {
        if (deviceInfo == null)
            deviceInfo = new DeviceInfo();
        return deviceInfo;
    }


    public void setContext(Context ctx)
    {
        mContext = ctx;
    }


    public int getDeviceWidth()
    {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public int getDeviceHeight()
    {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }




}
