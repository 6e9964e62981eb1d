package gnb.english.app.smart.util;

import android.content.Context;

import gnb.english.app.smart.interfaces.GnBInfo;

/**
 * dp and px conversions; PXtoDP uses the density that IntroActivity stored in GnBInfo.scale.
 */
public class SizeConversion {

	public static int DPtoPX(int dp, Context context){
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int PXtoDP(int px){
		return Math.round(px / GnBInfo.getInstance().scale);
	}
}
