/*
 * Screen for per-user speech scoring settings, stored under keys built from the current user id.
 * Two radio buttons pick the speaker group and store it as the age level. Each radio click
 * reapplies the stored level, and the seek bar stores a level and applies it as the score cut-off.
 * The reset button deletes the engine files and waits behind a loading dialog until the shared
 * initialized flag is set again. It then shows an alert whose confirm button closes the screen.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.mivavan.lib.EngineRecognize;
import com.mivavan.lib.EngineSetting;
import com.mivavan.lib.ScoreCutOffPoint;
import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.RecycleUtils;

public class EngineSettingActivity extends Activity implements View.OnClickListener{

	Button BtnEngineInit;
	RadioButton RBAge14, RBAge15;
	SeekBar SbLevelProgress;
	CustomSharedPreference CSP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManagerActivity.getInstance().addActivity(this);
		setContentView(R.layout.activity_engine_setting);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initResources();
	}

	@Override
	protected void onResume() {
		FirebaseCrash.log("EngineSettingActivity");
		new DebugCheck().debug(this);
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		ManagerActivity.getInstance().removeActivity(this);
		// Releases the view tree's resources when the screen closes, then requests a collection.
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
	}

	private void initResources(){
		CSP = new CustomSharedPreference(getApplicationContext());
		BtnEngineInit = (Button) findViewById(R.id.engin_init_btn);
		BtnEngineInit.setOnClickListener(this);
		RBAge14 = (RadioButton) findViewById(R.id.radio_14);
		RBAge15 = (RadioButton) findViewById(R.id.radio_15);
		RBAge14.setOnClickListener(this);
		RBAge15.setOnClickListener(this);
		// Any stored value other than 1 selects RBAge15; with nothing stored, the default 1
		// selects RBAge14.
		if(CSP.GetSPInt(GnBInfo.getInstance().id+"_AGE_LEVEL", 1) == 1){
			RBAge14.setChecked(true);
			RBAge15.setChecked(false);
		}else{
			RBAge14.setChecked(false);
			RBAge15.setChecked(true);
		}

		initSeekbar();
	}
	
	private void initSeekbar(){
		SbLevelProgress = (SeekBar) findViewById(R.id.sb_duration);
		// Progress is set before the listener is attached, so opening the screen writes nothing.
		SbLevelProgress.setProgress(ScoreCutOffPoint.getSeekBarProgress());
		SbLevelProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs on every change, so dragging saves and applies each intermediate value.
				CSP.SetSPInt(GnBInfo.getInstance().id+"_LEVEL", progress);
				ScoreCutOffPoint.setScoreCutOffPoint(getApplicationContext(), progress);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == RBAge14.getId()){
			// RBAge14 maps to speaker group and age level 1, RBAge15 to 0. The stored level,
			// default 1, is then reapplied.
			EngineRecognize.getUtteranceEvaluation().SetSpeakerGroup(1);	
			CSP.SetSPInt(GnBInfo.getInstance().id+"_AGE_LEVEL", 1);
			ScoreCutOffPoint.setScoreCutOffPoint(getApplicationContext(), CSP.GetSPInt(GnBInfo.getInstance().id+"_LEVEL", 1));
		}else if(v.getId() == RBAge15.getId()){
			EngineRecognize.getUtteranceEvaluation().SetSpeakerGroup(0);
			CSP.SetSPInt(GnBInfo.getInstance().id+"_AGE_LEVEL", 0);
			ScoreCutOffPoint.setScoreCutOffPoint(getApplicationContext(), CSP.GetSPInt(GnBInfo.getInstance().id+"_LEVEL", 1));
		}else if(v.getId() == R.id.engin_init_btn){
			BtnEngineInit.setClickable(false);
			// Cleared before the engine is removed, so the wait loop ends only when the flag is
			// set again after this reset, not on a value left from earlier.
			GnBInfo.getInstance().isInitializeUTTScore = false;
			CustomLoadingLayout CL = new CustomLoadingLayout(this, R.style.DialogTheme) {

				@Override
				public void setThread() {
					EngineSetting ES = new EngineSetting(EngineSettingActivity.this.getApplicationContext());
					ES.removeEngine(GnBInfo.getInstance().enginePath);
					// Polls every 500 ms with no time limit; if the flag is never set, this never
					// returns.
					while(true){
						if(GnBInfo.getInstance().isInitializeUTTScore){
							break;
						}else{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void setHandler() {
					AlertService AS = new AlertService(){

						@Override
						public void setPositiveBtn() {
							// The screen closes on confirmation, so the reset button disabled
							// above is not turned back on here.
							EngineSettingActivity.this.finish();
							super.setPositiveBtn();
						}
						
					};
					AS.singleAlert(EngineSettingActivity.this, "엔진 초기화가 완료되었습니다.", "확인");
				}	
			};
			CL.setCancelable(false);
			CL.setTxv("엔진 초기화 중입니다.");
			CL.showLoad();
		}
	}
}
