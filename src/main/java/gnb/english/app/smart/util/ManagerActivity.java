/*
 * Keeps one process-wide list of open screens: each screen is added with addActivity and dropped
 * with removeActivity, and finishAllActivity finishes every screen still listed and then empties
 * the list.
 */
package gnb.english.app.smart.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open screens, so that finishAllActivity can close them all (log out, quit).
 */
public class ManagerActivity {
	public static ManagerActivity manager;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static ManagerActivity getInstance(){
		if(manager == null){
			manager = new ManagerActivity();
		}
		return manager;
	}

	public void addActivity(Activity activity){
		activityList.add(activity);
	}

	public void removeActivity(Activity activity){
		activityList.remove(activity);
	}

	public void finishAllActivity(){
		// Looping over a copy keeps the loop working if the list changes while the screens are
		// being finished.
		for(Activity activity : new ArrayList<Activity>(activityList)){
			activity.finish();
		}
		activityList.clear();
	}
}
