/*
 * Turns a raw speaking score into a band from 0 to 5. getSpeakScore reads the speaker age group
 * and cut-off setting from ScoreCutOffPoint, picks one of two 5x5 threshold tables by age, chooses
 * a row by the cut-off setting, and finds the highest threshold the score reaches. The age, cut
 * line and band are kept in static fields before the band is returned.
 */
package com.mivavan.lib;

import android.util.Log;

public class SetSpeakScore {
	
	static final String TAG = "SetSpeakScore";
	
	static int mScore, mCutLine, mSpeakerAge;

	/**
	 * Each row holds five ascending lower bounds for bands 1 to 5, and the row index comes from
	 * the cut-off setting.
	 */
	static int[][] Under_14_CoP = { {200, 300, 400, 500, 600},
							 				{400, 500, 600, 700, 800},
							 				{600, 700, 800, 900, 1000},
							 				{800, 900, 1000, 1100, 1200},
							 				{1000, 1100, 1200, 1300, 1400}
											};
	
	static int[][] Over_15_CoP = { {100, 200, 300, 400, 500},
							 				{250, 350, 450, 550, 650},
							 				{350, 450, 550, 650, 750},
							 				{400, 500, 600, 700, 800},
							 				{600, 700, 800, 900, 1000}
										};
	public static int getSpeakScore(int iScore) {
		mSpeakerAge = ScoreCutOffPoint.getSpeakerAge();
		mCutLine = ScoreCutOffPoint.getScoreCutOffPoint();
		
		// Only an age value of 1 selects the under-14 table, and every other value uses the
		// over-15 table.
		if (mSpeakerAge == 1) {
			mScore = setScorePoint_14(iScore, mCutLine);
		} else {
			mScore = setScorePoint_15(iScore, mCutLine);
		}
		
		Log.d(TAG, mSpeakerAge + "_SPEAK SCORE[" + mCutLine + "] - " + iScore + "[" + mScore + "]");
		
		Log.d(TAG, "150515 : mSpeakerAge2 " + mSpeakerAge);
    	Log.d(TAG, "150515 : mScore2 " + mScore);
    	Log.d(TAG, "150515 : mCutLine2 " + mCutLine);
		
		return mScore;
	}

	private static int setScorePoint_14(int iScore, int cutoffpoint) {
		int iCopSettingIdx = checkUnder14Score(cutoffpoint);
		int[] objCop = Under_14_CoP[iCopSettingIdx];
		
		// For example, row 0 is {200, 300, 400, 500, 600}, so a score of 450 is at least 400 and
		// below 500 and gives 3. A score under 200 gives 0, and 600 or more gives 5.
		if ((iScore >= objCop[0]) && (iScore < objCop[1])) {
			return 1;
		} else if ((iScore >= objCop[1]) && (iScore < objCop[2])) {
			return 2;
		} else if ((iScore >= objCop[2]) && (iScore < objCop[3])) {
			return 3;
		} else if ((iScore >= objCop[3]) && (iScore < objCop[4])) {
			return 4;
		} else if (iScore >= objCop[4]) {
			return 5;
		}
		return 0;
	}
	
	private static int setScorePoint_15(int iScore, int cutoffpoint) {
		int iCopSettingIdx = checkOver15Score(cutoffpoint);
		int[] objCop = Over_15_CoP[iCopSettingIdx];
		
		if ((iScore >= objCop[0]) && (iScore < objCop[1])) {
			return 1;
		} else if ((iScore >= objCop[1]) && (iScore < objCop[2])) {
			return 2;
		} else if ((iScore >= objCop[2]) && (iScore < objCop[3])) {
			return 3;
		} else if ((iScore >= objCop[3]) && (iScore < objCop[4])) {
			return 4;
		} else if (iScore >= objCop[4]) {
			return 5;
		}
		return 0;
	}
	
	/**
	 * A cut line that matches none of the five constants falls back to row 0.
	 */
	private static int checkOver15Score(int iCutLine) {
		if (iCutLine == ScoreCutOffPoint.OVER_15_CoP_1) {
			return 0;
		} else if (iCutLine == ScoreCutOffPoint.OVER_15_CoP_2) {
			return 1;
		} else if (iCutLine == ScoreCutOffPoint.OVER_15_CoP_3) {
			return 2;
		} else if (iCutLine == ScoreCutOffPoint.OVER_15_CoP_4) {
			return 3;
		} else if (iCutLine == ScoreCutOffPoint.OVER_15_CoP_5) {
			return 4;
		}
		return 0;
	}
	
	/**
	 * As in checkOver15Score, an unmatched cut line falls back to row 0.
	 */
	private static int checkUnder14Score(int iCutLine) {
		if (iCutLine == ScoreCutOffPoint.UNDER_14_CoP_1) {
			return 0;
		} else if (iCutLine == ScoreCutOffPoint.UNDER_14_CoP_2) {
			return 1;
		} else if (iCutLine == ScoreCutOffPoint.UNDER_14_CoP_3) {
			return 2;
		} else if (iCutLine == ScoreCutOffPoint.UNDER_14_CoP_4) {
			return 3;
		} else if (iCutLine == ScoreCutOffPoint.UNDER_14_CoP_5) {
			return 4;
		}
		return 0;
	}

}
