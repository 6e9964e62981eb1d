/*
 * Picks a progress image from study counts: GnBInfo's studyInfoType chooses the sprout or carrot
 * set, and StudyInfo's tu and role counts, compared with their standards, choose the image.
 * checkStdGideMsg reuses those comparisons to report when exactly one goal is unmet.
 */
package gnb.english.app.smart.interfaces;

import android.util.Log;

import gnb.english.app.smart.R;
import gnb.english.app.smart.util.CustomParser;

public class CarrotInfo {
	
	public static CarrotInfo info = null;
	/**
	 * Creates the shared instance on first call and returns that same object afterwards.
	 */
	public static CarrotInfo getInstance(){
		if(info ==null){
			info = new CarrotInfo();
		}
		return info;
	}
	final static String TAG = "CarrotInfo";
	int carrot [] = new int[]{R.drawable.img_carrot_1,R.drawable.img_carrot_2,
			R.drawable.img_carrot_3,R.drawable.img_carrot_4,R.drawable.img_carrot_5,
			R.drawable.img_carrot_6};
	int sprout[] = new int[]{R.drawable.img_sprout_1,R.drawable.img_sprout_2,
			R.drawable.img_sprout_3,R.drawable.img_sprout_4,R.drawable.img_sprout_5,
			R.drawable.img_sprout_6};
	/**
	 * Copies the sprout set when studyInfoType is "0", the carrot set otherwise, then indexes it
	 * with getIndex, which returns only 0 or 5, so only the first or sixth image comes back.
	 */
	public int setCarrot(){
		int []im = new int[6];
		if(GnBInfo.getInstance().studyInfoType.equals("0")){
			Log.d(TAG, "--------SPROUT--------");
			for(int i = 0; i < sprout.length; i++){
				im[i] = sprout[i];
			}
		}else{
			Log.d(TAG, "--------CARROT--------");
			for(int i = 0; i < carrot.length; i++){
				im[i] = carrot[i];
			}
		}
		return im[getIndex()];
	}
	/**
	 * Empty count strings count as zero. Example: tu 3 of 3 with role 1 of 2 gives 0; role 2 of 2
	 * would give 5.
	 */
	public int getIndex(){
		int tu_cnt = 0;
		if(!StudyInfo.getInstance().getTu_cnt().equals("")){
			tu_cnt = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getTu_cnt());
		}
		int role_cnt =0;
		if(!StudyInfo.getInstance().getRole_cnt().equals("")){
			role_cnt = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getRole_cnt());
		}
		int tu_std = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getTu_std());
		int role_std = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getRole_std());
		if(tu_cnt >= tu_std && role_cnt >= role_std){
			return 5;
		}else{
			return 0;
		}
	}
	/**
	 * "Tu" is true when the tu standard is met but the role one is not, "Role" the reverse; any
	 * other mode, or both or neither met, gives false.
	 */
	public boolean checkStdGideMsg(String mode){
		boolean check = false;
		int tu_cnt = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getTu_cnt());
		int tu_std = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getTu_std());
		int role_cnt = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getRole_cnt());
		int role_std = CustomParser.getInstance().parseInt(StudyInfo.getInstance().getRole_std());
		
		switch(mode){
		case "Tu":
			if(role_std>role_cnt && tu_std<=tu_cnt){
				check = true;
			}
			break;
		case "Role":
			if(role_std<=role_cnt && tu_std>tu_cnt){
				check =true;
			}
			break;
		}
		return check;
	}
}
