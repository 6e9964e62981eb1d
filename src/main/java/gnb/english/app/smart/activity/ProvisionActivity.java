/*
 * Shows the terms text and records whether the user accepts it before login can continue. On
 * creation the screen registers itself with ManagerActivity and fills a TextView from a raw text
 * resource. Yes stores PROVISION as true, opens LoginActivity and finishes this screen. No or Back
 * stores or skips the choice and then closes every activity ManagerActivity tracks.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.RecycleUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProvisionActivity extends Activity implements View.OnClickListener {

    TextView TxvProvision;
    ScrollView SvProvision;
    Button BtnYes, BtnNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log("ProvisionActivity");
        // Registering here lets destroyActivity's finishAllActivity close this screen too;
        // onDestroy removes it again.
        ManagerActivity.getInstance().addActivity(this);
        setContentView(R.layout.activity_provision);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerActivity.getInstance().removeActivity(this);
        // Views are recycled only after super.onDestroy and removal from ManagerActivity.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        new DebugCheck().debug(this);
        // Passing 0 for both animations shows the screen without a transition.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        CustomSharedPreference sp = new CustomSharedPreference(getApplicationContext());

        // Both buttons share this listener, so the clicked view is matched by id.
        if (view.getId() == BtnYes.getId()) {
            // The flag is written before LoginActivity starts; finish keeps this screen off the
            // back stack.
            sp.SetSPBoolean("PROVISION", true);
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else if (view.getId() == BtnNo.getId()) {
            // Declining stores false and then closes the whole app's tracked activities, not just
            // this one.
            sp.SetSPBoolean("PROVISION", false);
            destroyActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // The default finish runs first, then every tracked activity is closed as well.
        super.onBackPressed();
        destroyActivity();
    }

    /**
     * <b>객체 초기화</b>
     */
    private void initResources() {
        TxvProvision = (TextView) findViewById(R.id.txv_provision);
        // Must run after setContentView, because findViewById needs the inflated layout.
        TxvProvision.setText(OpenText().toString());

        SvProvision = (ScrollView) findViewById(R.id.sv_provision);
        SvProvision.setOverScrollMode(View.OVER_SCROLL_NEVER);

        BtnYes = (Button) findViewById(R.id.btn_yes);
        BtnNo = (Button) findViewById(R.id.btn_no);

        BtnYes.setOnClickListener(this);
        BtnNo.setOnClickListener(this);
    }

    /**
     * <b>약관 파일 읽기</b>
     *
     * @return StringBuffer
     */
    private StringBuffer OpenText() {
        InputStream is = getResources().openRawResource(R.raw.provision);
        StringBuffer Text = new StringBuffer();

        try {
            // Bytes are decoded as KSC5601 and read line by line; each line gets a newline
            // appended, so the result ends with one.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "KSC5601"));
            String str;

            while ((str = reader.readLine()) != null) {
                Text.append(str + "\n");
            }
            reader.close();

        } catch (FileNotFoundException e) {
            // On an error the text read so far is still returned, and the reader is not closed on
            // this path.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Text;
    }

    /**
     * <b>엑티비티 종료</b>
     */
    private void destroyActivity() {
        ManagerActivity.getInstance().finishAllActivity();
    }

}
