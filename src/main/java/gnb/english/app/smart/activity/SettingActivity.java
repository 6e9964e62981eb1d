/*
 * Shows a four-row settings list whose rows open other screens or rewrite saved login values.
 * onCreate registers the activity with ManagerActivity, then initResources appends the app version
 * and sizes TxvSettingTitle before initListView attaches the adapter. The adapter indexes that
 * array, so this order is required. Each row keeps its title view in TxvSettingTitle at its
 * position and uses it as the row's tag. A click is dispatched by position: rows 0 and 1 start
 * activities, row 2 toggles auto-login, and row 3 clears the saved login and returns to
 * LoginActivity.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.InitGnBInfo;
import gnb.english.app.smart.util.ManagerActivity;

public class SettingActivity extends Activity {

	static final String TAG = "SettingActivity";

    /**
     * Labels indexed by row position. Entry 2 is overwritten on every getView call to match the
     * stored AUTO_LOGIN flag, so the array is shared, mutable state.
     */
    String[] setting = {
            "다운로드 목록",
            "음성인식 설정",
            "자동 로그인 끄기",
            "다른 아이디로 로그인"
    };
	
	ListView LvSettingList;
			
	//TITLE
	TextView TxvTitle;
	
	//VERSION
	TextView TxvVersion;
	
	//LIST
	ListViewAdapter LvAdapter;
	/**
	 * One title view per position, filled when that row is inflated. The same object is the row's
	 * tag, marking which position the row was built for.
	 */
	TextView TxvSettingTitle[];

    //LAYOUT
    LinearLayout LayoutItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManagerActivity.getInstance().addActivity(SettingActivity.this);
		setContentView(R.layout.activity_setting);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must run before initListView, since getView writes into the array this call allocates.
		initResources();
		initListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ManagerActivity.getInstance().removeActivity(SettingActivity.this);
	}
	
	@Override
	protected void onResume() {
		FirebaseCrash.log(TAG);
		DebugCheck dc = new DebugCheck();
		dc.debug(SettingActivity.this);
		overridePendingTransition(0,0);
		super.onResume();
	}	
	
	private void initListView() {

        LvSettingList = (ListView) findViewById(R.id.lv_settinglist);
		LvAdapter = new ListViewAdapter(SettingActivity.this);
		LvSettingList.setAdapter(LvAdapter);
		LvSettingList.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	private void initResources() {
		TxvTitle = (TextView) findViewById(R.id.txv_booktitle);
		TxvVersion = (TextView) findViewById(R.id.txv_version);
		
		PackageInfo pi;
		String version = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		TxvVersion.setText(TxvVersion.getText() + " v" + version);
		
		// Same length as setting, so every position the adapter reports has a slot.
		TxvSettingTitle = new TextView[setting.length];
	}

    private void initAllInfo() {

        // Called only from row 3, after the saved login is cleared, to reset vocabulary info in
        // the shared InitGnBInfo singleton.
        InitGnBInfo igi = InitGnBInfo.getInstance();
        igi.initVocaInfo();
    }

	private class ListViewAdapter extends BaseAdapter {

		private Context mContext;
		
		public ListViewAdapter(Context C) {
			this.mContext = C;
		}
		
		
		@Override
		public int getCount() {
			return setting.length;
		}

		@Override
		public Object getItem(int position) {
			return setting[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			
			 // A row built for another position is not reused: its title view and visibility
			 // belong to that position.
			 if(v == null || v.getTag() != TxvSettingTitle[position]) { 
				 LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				 v = vi.inflate(R.layout.item_setting_list, null); 

				 TxvSettingTitle[position] = (TextView) v.findViewById(R.id.txv_setting_title);

                 // Visibility is set only when the row is inflated, not when it is reused. For
                 // example, a flag of "150" parses to 150 and hides the row, while "200" shows it.
                 if(position == 2) {

                     LayoutItem = (LinearLayout) v.findViewById(R.id.layout_item_setting);

                     CustomParser cp = CustomParser.getInstance();
                     LayoutItem.setVisibility(cp.parseInt(GnBInfo.getInstance().flag) >= 200 ?
                             View.VISIBLE : View.GONE);
                 }

				 v.setTag(TxvSettingTitle[position]);
			 }

            // A new preference wrapper is made on each bind; the click listener below captures it.
            final CustomSharedPreference CSP = new CustomSharedPreference(getApplicationContext());

            // Refreshed on every bind so the label set at the end of getView follows the stored
            // flag after scrolling or resuming.
            setting[2] = CSP.GetSPBoolean("AUTO_LOGIN", true) ?
                    "자동 로그인 끄기" : "자동 로그인 켜기";
			
			// Replaces any earlier listener on this title view; it captures the final position.
			TxvSettingTitle[position].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("SETTING", "ITEM : "+setting[position]);
					switch(position) {
					
					case 0:
						startActivity(new Intent(getApplicationContext(), BookManageActivity.class));
						break;

                    case 1:
                        startActivity(new Intent(getApplicationContext(), EngineSettingActivity.class));
                        break;
					
					case 2:

						// A missing key counts as true. Turning the option off clears LOGIN, ID
						// and PW. Turning it on copies id and pw back from GnBInfo. The text is
						// set directly because setting[2] is only recomputed on the next bind.
						if(CSP.GetSPBoolean("AUTO_LOGIN", true) == true) {
							TxvSettingTitle[position].setText("자동 로그인 켜기");
                            CSP.SetSPBoolean("AUTO_LOGIN", false);
                            CSP.SetSPBoolean("LOGIN", false);
                            CSP.SetSPString("ID", "");
                            CSP.SetSPString("PW", "");
						}
						else {
							TxvSettingTitle[position].setText("자동 로그인 끄기");
                            CSP.SetSPBoolean("AUTO_LOGIN", true);
                            CSP.SetSPBoolean("LOGIN", true);
                            CSP.SetSPString("ID", GnBInfo.getInstance().id);
                            CSP.SetSPString("PW", GnBInfo.getInstance().pw);
						}
						break;

                    case 3:

                        // Clears the saved login, opens LoginActivity, resets shared info, then
                        // finishes MainActivity through its static field and this activity.
                        // MainActivity.mainActivity must be non-null here.
                        CSP.SetSPBoolean("LOGIN", false);
                        CSP.SetSPString("ID", "");
                        CSP.SetSPString("PW", "");

                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        initAllInfo();
                        MainActivity.mainActivity.finish();
                        finish();
                        break;
					}
					
				}
			});

            TxvSettingTitle[position].setText(setting[position]);

			return v;
		}
	}

}
