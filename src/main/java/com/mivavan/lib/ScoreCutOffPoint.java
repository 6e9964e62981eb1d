/*
 * Keeps a process-wide score cut-off, chosen from a speaker age level stored in shared preferences
 * and a seek-bar position. The getters only return what setScoreCutOffPoint last stored in the
 * static fields.
 */
package com.mivavan.lib;

import android.content.Context;
import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomSharedPreference;

public class ScoreCutOffPoint
{
	static final String TAG = ScoreCutOffPoint.class.getSimpleName();
	
	/**
	 * The default of 400 equals the age-1, progress-1 entry, which matches the defaults used by
	 * setScoreCutOffPoint.
	 */
	private static int mCutOffPoint = 400; //기본값
	private static int mSeekBarProgress = 1;
	
	public static final int UNDER_14_CoP_1 = 200;
	public static final int UNDER_14_CoP_2 = 400;
	public static final int UNDER_14_CoP_3 = 600;
	public static final int UNDER_14_CoP_4 = 800;
	public static final int UNDER_14_CoP_5 = 1000;
	
	public static final int OVER_15_CoP_1 = 100;
	public static final int OVER_15_CoP_2 = 250;
	public static final int OVER_15_CoP_3 = 350;
	public static final int OVER_15_CoP_4 = 400;
	public static final int OVER_15_CoP_5 = 600;
	
	public static int mSpeakerAge = 0;

	public static void setScoreCutOffPoint(Context context,int sb)
	{
		CustomSharedPreference CSP = new CustomSharedPreference(context);
		// The age level comes from the key id + "_AGE_LEVEL" and defaults to 1, so a user with no
		// saved level gets the UNDER_14 table.
		mSpeakerAge = CSP.GetSPInt(GnBInfo.getInstance().id +"_AGE_LEVEL",1);
		mSeekBarProgress = sb;
		
		// Age 0 picks the OVER_15 table and age 1 the UNDER_14 table; progress 0 to 4 picks
		// entries 1 to 5, so age 1 with progress 2 gives 600. Any other age or progress leaves the
		// previous cut-off in place, though the progress is still stored.
		if (mSpeakerAge == 0) {
			if (mSeekBarProgress == 0) {
				mCutOffPoint = OVER_15_CoP_1;
			}else if (mSeekBarProgress == 1) {
				mCutOffPoint = OVER_15_CoP_2;
			}else if (mSeekBarProgress == 2) {
				mCutOffPoint = OVER_15_CoP_3;
			}else if (mSeekBarProgress == 3) {
				mCutOffPoint = OVER_15_CoP_4;
			}else if (mSeekBarProgress == 4) {
				mCutOffPoint = OVER_15_CoP_5;
			}
		
		}else if (mSpeakerAge == 1) {
			if (mSeekBarProgress == 0) {
				mCutOffPoint = UNDER_14_CoP_1;
			}else if (mSeekBarProgress == 1) {
				mCutOffPoint = UNDER_14_CoP_2;
			}else if (mSeekBarProgress == 2) {
				mCutOffPoint = UNDER_14_CoP_3;
			}else if (mSeekBarProgress == 3) {
				mCutOffPoint = UNDER_14_CoP_4;
			}else if (mSeekBarProgress == 4) {
				mCutOffPoint = UNDER_14_CoP_5;
			}
		}
	}
	
	public static int getScoreCutOffPoint()
	{
		Log.d(TAG, "CUTOFFPOINT : "+mCutOffPoint);
		return mCutOffPoint;
	}
	
	public static int getSpeakerAge() {
		Log.d(TAG, "SPEAKER AGE : "+mSpeakerAge);
		return mSpeakerAge;
	}
	
	public static int getSeekBarProgress() {
		return mSeekBarProgress;
	}

}
