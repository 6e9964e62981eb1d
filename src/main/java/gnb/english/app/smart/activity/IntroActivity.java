/*
 * Runs the app's startup screen, which works through a chain of checks before leaving for the next
 * screen. A spinning loading animation shows until the chain ends. In order, it checks the
 * network, loads server status, and checks whether the server or app is marked closed. It then
 * compares app and server versions, installs the speech engine and waits for it to report ready.
 * Last, it either logs in again with the saved credentials or opens the login or provision screen.
 * Each step starts the next from its completion callback, and results are passed through the
 * shared GnBInfo singleton and shared preferences.
 */
package gnb.english.app.smart.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivavan.lib.EngineSetting;
import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.AppVersionInfo;
import gnb.english.app.smart.util.CustomAnimationListener;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.InitGnBInfo;
import gnb.english.app.smart.util.LoadingThread;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.NetworkCheck;
import gnb.english.app.smart.util.PostLogin;
import gnb.english.app.smart.util.PostModel;
import gnb.english.app.smart.xml.ServerCheckXML;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class IntroActivity extends Activity {

    /**
     * Prefix for log lines and local log entries written by this screen.
     */
    private final String TAG = "IntroActivity";

    private Thread mThread;
    /**
     * Login outcome fields: the auto-login worker thread writes them and the handler reads them.
     * Their empty-string defaults mean a thread that never got a result is treated as a failure.
     */
    private String loginSocketResult = "",loginPostResult = "",loginXMLResult = "";
    /**
     * Credentials read from preferences only on the auto-login path; a successful login post
     * copies them into GnBInfo.
     */
    private String ID = "",PW = "";

    /**
     * Holds this instance once auto-login succeeds, so it stays reachable after LoadingActivity is
     * started.
     */
    public static IntroActivity introActivity;
    private Animation mAnimProgress;

    private TextView mTxvLoading;
    private ImageView mImgProgress;

    /**
     * When set, the progress animation stops restarting itself at the end of each cycle.
     */
    private boolean mAnistop;
    private LinearLayout mllLoading;

    private String mNetworkFailMsg = " 네트워크가 불안정합니다. 앱을 다시 시작해주세요.";

    private Handler mHandler;

    //---------------------------------------------------------------------------------------------

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2051;
    /**
     * Counts storage permission denials. Once it exceeds one, the next resume ends the screen
     * instead of asking again.
     */
    private int permissionCnt = 0;
    /**
     * Once any version part fails to parse, this stays true for the life of the activity and turns
     * the version check into a pass.
     */
    private boolean checkConverterEx = false; // 버전 문자열 숫자 변환 실패 여부

    //---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this screen in crash reports and the local log before anything else runs.
        FirebaseCrash.log("IntroActivity");
        LocalLog.appendLog(TAG + " - Start!");
        // Registers the activity so finishAllActivity can close it with the others.
        ManagerActivity.getInstance().addActivity(this);
        setContentView(R.layout.activity_intro);

        //----------------------------------------------------------------------------------------

        GnBInfo.getInstance().baseDir = getFilesDir().getAbsolutePath();
        // All paths hang off the app's internal files directory. If baseDir is B, dirPath becomes
        // B/GnB/gnbenglish/ and logPath B/GnB/gnbenglish/Log.
        GnBInfo.getInstance().dirPath = GnBInfo.getInstance().baseDir + "/GnB/gnbenglish/";
        GnBInfo.getInstance().enginePath = GnBInfo.getInstance().baseDir + "/GnB/kb_embedded/ESTk.db";
        GnBInfo.getInstance().logPath = GnBInfo.getInstance().baseDir + "/GnB/gnbenglish/Log";

        //----------------------------------------------------------------------------------------

        Window window = getWindow();
        // Keeps the display on while the long engine install and login steps run.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //----------------------------------------------------------------------------------------

        init();

    }

    @Override
    protected void onDestroy() {
        // Unregisters the activity so the manager does not keep a closed screen.
        super.onDestroy();

        ManagerActivity.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        // The permission check runs on every resume, so it repeats each time the activity returns
        // to the foreground.
        super.onResume();

        permissionCheck();
    }

    @Override
    public void onBackPressed() {
        // The default back action finishes only this screen; every registered activity is then
        // closed too.
        super.onBackPressed();

        ManagerActivity.getInstance().finishAllActivity();
    }

    //---------------------------------------------------------------------------------------------
    // PERMISSION_CHECK
    //---------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty results array counts as a denial. Only the first entry decides the
                // outcome, even when several permissions were requested together.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "스토리지에 접근 권한 확인.", Toast.LENGTH_SHORT).show();
                    GnBInfo.getInstance().isPermission = true;
                } else {
                    Toast.makeText(this, "스토리지 접근 권한이 없습니다.", Toast.LENGTH_SHORT).show();
                    GnBInfo.getInstance().isPermission = false;
                    // The counter grows only on denial. After two denials, permissionCheck
                    // finishes the screen on the next resume.
                    permissionCnt++;
                }
                break;
        }
    }

    //---------------------------------------------------------------------------------------------

    private void init() {
        // Order matters: views must be bound before the animation touches them, and the network
        // check decides whether the server fetch starts at all.
        initApplicationData();
        setResources();
        initAnimation();
        if (NetworkCheck.checkNetwork(getApplicationContext())) {
            readServerCheckXML();
        } else {
            netFailFinish();
        }
    }

    //---------------------------------------------------------------------------------------------

    private void permissionCheck() {

        // Example: the first denial sets the count to 1 and the next resume asks again. A second
        // denial sets it to 2, and the following resume shows the toast and finishes.
        if(permissionCnt > 1) {
            Toast.makeText(this, "스토리지 접근 권한이 없습니다. 권한 설정 확인 후 다시 실행해 주세요.", Toast.LENGTH_SHORT).show();
            permissionCnt++;
            finish();
        } else {
            // On versions above P, only microphone and phone-number access are requested. Storage
            // is not part of this branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_NUMBERS}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    // Permission is flagged as granted only when every permission this branch
                    // checks is already held.
                    GnBInfo.getInstance().isPermission = true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_NUMBERS}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    GnBInfo.getInstance().isPermission = true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From M, runtime permissions exist, so read and write storage are requested
                // together with audio and phone-state access.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    GnBInfo.getInstance().isPermission = true;
                }
            } else {
                // Below M, permissions are granted at install time, so this check normally finds
                // them held and only sets the flag.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    GnBInfo.getInstance().isPermission = true;
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private void initApplicationData() {
        // Records the app start time right after the vocabulary info is initialised.
        InitGnBInfo.getInstance().initVocaInfo();
        GnBInfo.getInstance().AppStartTime = System.currentTimeMillis();
    }
    //---------------------------------------------------------------------------------------------

    private void setDebug() {
        // Runs on each countdown tick, together with the scale setting.
        GnBInfo.getInstance().Debug = "Clear";
    }
    //---------------------------------------------------------------------------------------------

    private void setPublicScale() {
        // The screen density factor is kept globally so other code can convert dp values to
        // pixels.
        GnBInfo.getInstance().scale = getApplicationContext().getResources().getDisplayMetrics().density;
    }
    //---------------------------------------------------------------------------------------------

    private void setResources() {
        mTxvLoading = findViewById(R.id.txv_loading);
        mImgProgress = findViewById(R.id.img_progress);
        mllLoading = findViewById(R.id.ll_loading);
    }
    //---------------------------------------------------------------------------------------------

    /*
     * initAnimation(), startAnimation() : 로딩 애니메이션 함수
     * */
    private void initAnimation() {
        // The loading panel is made visible before the first rotation starts.
        mAnimProgress = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progress_rotate_anim);
        mllLoading.setVisibility(View.VISIBLE);
        startAnimation();
    }

    private void startAnimation() {
        mImgProgress.startAnimation(mAnimProgress);
        // The listener is set again on each restart. When a cycle ends, it starts another unless
        // stopToAnimation has set the stop flag, so the spin looks endless.
        mAnimProgress.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mAnistop) {
                    startAnimation();
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------------

    private void readServerCheckXML() {

        mTxvLoading.setText("서버에 접속 중입니다.");

        // The server-check fetch is placed in threadJob and the evaluation in handlerJob, so
        // checkServerInfo reads the GnBInfo fields the fetch filled.
        new LoadingThread() {
            @Override
            public void threadJob() {
                super.threadJob();
                ServerCheckXML.getInstance().serverCheckXML();
            }
            @Override
            public void handlerJob() {
                super.handlerJob();
                checkServerInfo();
            }
        }.startThread();
    }
    //---------------------------------------------------------------------------------------------

    /*
     * 앱 체크 태그
     * */

    private void checkServerInfo() {
        LocalLog.appendLog(TAG + " - checkServerInfo()");

        // Checks are ordered: server closed, then app closed, then version. Each closed case shows
        // its own description entry (0 or 1) and quits all activities on confirm.
        if (GnBInfo.getInstance().serverOpen.equals("1")) {
            mImgProgress.setVisibility(View.GONE);
            mTxvLoading.setVisibility(View.GONE);
            /* execute the dialog */
            new AlertService() {
                @Override
                public void setPositiveBtn() {
                    ManagerActivity.getInstance().finishAllActivity();
                    super.setPositiveBtn();
                }
            }.singleAlert(this, GnBInfo.getInstance().description.get(0), "확인");
        } else if (GnBInfo.getInstance().appOpen.equals("1")) {
            mImgProgress.setVisibility(View.GONE);
            mTxvLoading.setVisibility(View.GONE);
            /* execute the dialog */
            new AlertService() {
                @Override
                public void setPositiveBtn() {
                    ManagerActivity.getInstance().finishAllActivity();
                    super.setPositiveBtn();
                }
            }.singleAlert(this, GnBInfo.getInstance().description.get(1), "확인");
        } else if (checkAppVersion()) {
            mTxvLoading.setText("음성인식 엔진을 초기화합니다.");
            initEngine();
        } else {
            mImgProgress.setVisibility(View.GONE);
            mTxvLoading.setVisibility(View.GONE);

            new AlertService() {
                @Override
                public void setPositiveBtn() {
                    String marketUri;
                    // An empty store field falls back to the app's default market link; otherwise
                    // the server-supplied store URI is opened.
                    if(GnBInfo.getInstance().store.equals("")) {
                        marketUri = "market://details?id=gnb.english.app.smart";
                    } else {
                        marketUri = GnBInfo.getInstance().store;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
                    startActivity(intent);
                    ManagerActivity.getInstance().finishAllActivity();
                    super.setPositiveBtn();
                }
            }.singleAlert(this, GnBInfo.getInstance().description.get(2), "확인");
        }
    }

    //---------------------------------------------------------------------------------------------
    /*
     * 버전체크
     * */

    private boolean checkAppVersion() {

        // 영어회화 버전
        ArrayList<Integer> app_version_tmp = versionConverter(AppVersionInfo.getAppVersion(getApplicationContext()));
        // 서버 버전
        ArrayList<Integer> server_version_tmp = versionConverter(GnBInfo.getInstance().appVersion);

        // Any unparsable part in either version string skips the comparison and lets the current
        // build run.
        if(checkConverterEx == true) {
            Log.d("VERSION CHECK","NumberFormatException 발생으로 앱체크 무효화 현재버전으로 실행");
            return true;
        }

        Log.d("VERSION CHECK", "-------("+GnBInfo.getInstance().appVersion+" / "+AppVersionInfo.getAppVersion(getApplicationContext())+")-------");

        // Parts are compared from most to least significant, and the first unequal part decides.
        // Example: server 1.2.10 against app 1.2.3 gives [1,2,10,0] and [1,2,3,0]; at index 2, 10
        // > 3 returns false and the update dialog is shown.
        for(int i = 0; i < 4; i++){
            Log.d("VERSION CHECK",i + " VER : "+server_version_tmp.get(i)+ "/" + app_version_tmp.get(i));
            // equals compares the boxed Integer values; == would compare object identity.
            if(server_version_tmp.get(i).equals(app_version_tmp.get(i))) // 버전이 같을경우 다음 자리수 비교
            {
                continue;
            }
            else if(server_version_tmp.get(i) > app_version_tmp.get(i)) // 서버 버전과 현재 버전 체크
            {
                return false;
            }
            else{
                return true;
            }
        }

        // All four parts are equal, so the app is current.
        return true;
    }

    private ArrayList<Integer> versionConverter(String version){

        ArrayList<Integer> tmp_version_list = new ArrayList<>();

        // The split uses an escaped dot because split takes a regular expression.
        String[] tmp_version_arr = version.split("\\.");

        // Always aims for four parts. Missing parts are padded with 0, so 2.1 becomes [2,1,0,0].
        // Parts after the fourth are ignored.
        for (int i = 0; i < 4; i++){
            if(i < tmp_version_arr.length) {
                try {
                    int tmp_ver = Integer.parseInt(tmp_version_arr[i]);
                    tmp_version_list.add(tmp_ver);
                } catch (NumberFormatException e) {
                    // Records the failure, adds a 0 and stops, so the list can be shorter than
                    // four. checkAppVersion returns before reading it in that case.
                    checkConverterEx = true;
                    tmp_version_list.add(0);
                    break;
                }
            }
            else tmp_version_list.add(0);
        }
        return tmp_version_list;

    }

    //---------------------------------------------------------------------------------------------

    private void initEngine() {

        mTxvLoading.setText("음성인식 엔진 초기화중입니다.");

        new LoadingThread() {
            @Override
            public void threadJob() {

                // Installs the engine, then polls every half second until the shared ready flag is
                // set. An interrupt only prints its trace, and polling goes on.
                EngineSetting engineSetting = new EngineSetting(getApplicationContext());
                engineSetting.engineInstall();

                while(!GnBInfo.getInstance().isInitializeUTTScore){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "EngineSetting[" + GnBInfo.getInstance().isInitializeUTTScore + "]");
                }
                super.threadJob();
            }
            @Override
            public void handlerJob() {
                super.handlerJob();
                // Runs after the engine reports ready, and moves on to the login decision.
                startLoginActivity();
            }
        }.startThread();
    }
    //---------------------------------------------------------------------------------------------

    /*
     * 자동로그인 시 로직
     * */

    private void startLoginActivity() {
        CustomSharedPreference sp = new CustomSharedPreference(getApplicationContext());

        // Auto-login defaults to on. Saved credentials are reused only if a previous login also
        // stored the LOGIN flag; every other case goes to the login or provision screen.
        if (sp.GetSPBoolean("AUTO_LOGIN", true)) {  //자동로그인 필수. 로그인이 최소한 한번 된 후.
            if (sp.GetSPBoolean("LOGIN", false)) {

                ID = sp.GetSPString("ID", "");
                PW = sp.GetSPString("PW", "");

                startCountDown(1000, true);
            } else {
                startCountDown(1000, false);
            }
        } else {
            startCountDown(1000, false);
        }

    }
    //---------------------------------------------------------------------------------------------

    private void startCountDown(long time, final boolean login) {
        // One second with ticks every 100 ms. Each tick re-applies the debug and scale settings.
        // When it finishes, the screen branches on whether a saved login exists.
        new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                setDebug();
                setPublicScale();
            }

            @Override
            public void onFinish() {

                if (login) {

                    startLoginThread();
                } else {
                    CustomSharedPreference sp = new CustomSharedPreference(getApplicationContext());
                    setForkedActivity(sp);
                }
            }
        }.start();
    }

    //---------------------------------------------------------------------------------------------
    /*
     * 로그인 핸들러
     * */

    private void startLoginThread() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any status other than 200 is treated as a network failure, including the empty
                // default left when the post threw.
                if(!loginPostResult.equals("200")){//실패시

                    netFailFinish();
                } else {//성공시
                    // A login result of 1 means the server accepted the credentials. They are then
                    // saved again from GnBInfo and LoadingActivity opens, while this screen stays
                    // open.
                    if (loginXMLResult.equals("1")) {
                        LocalLog.appendLog(TAG + " - Finish!");
                        introActivity = IntroActivity.this;

                        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
                        intent.putExtra("status", "INTRO");
                        // 다음 Activity 를 호출한다.
                        startActivity(intent);

                        CustomSharedPreference sp = new CustomSharedPreference(getApplicationContext());
                        sp.SetSPBoolean("LOGIN", true);
                        sp.SetSPString("ID", GnBInfo.getInstance().id);
                        sp.SetSPString("PW", GnBInfo.getInstance().pw);
                    } else {
                        // Rejected credentials are wiped from preferences, so the next start does
                        // not try auto-login again with them.
                        CustomSharedPreference sp = new CustomSharedPreference(getApplicationContext());
                        sp.SetSPBoolean("LOGIN", false);
                        sp.SetSPString("ID", "");
                        sp.SetSPString("PW", "");

                        setForkedActivity(sp);
                    }
                }
                // Runs on every outcome, so the spinner stops whatever the handler chose.
                stopToAnimation();
            }
        };

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    CustomSharedPreference sp = new CustomSharedPreference(getApplicationContext());
                    // The post parameters go through the shared PostModel singleton: request code
                    // P103 and the credentials stored in preferences.
                    PostModel.getInstance().szArg1 = "P103";
                    PostModel.getInstance().szArg2 = sp.GetSPString("ID", "");
                    PostModel.getInstance().szArg3 = sp.GetSPString("PW", "");

                    // get() blocks this worker thread until the post task returns its status
                    // string.
                    loginPostResult = new PostLogin().execute().get();

                    if(loginPostResult.equals("200")){
                        Log.i(TAG, "CONNECT SUCCESS");

                        GnBInfo.getInstance().id = ID;
                        GnBInfo.getInstance().pw = PW;

                        // The login result is read only after a 200 status. Otherwise
                        // loginXMLResult stays at its last value, and the handler does not read it
                        // because it takes the failure path.
                        loginXMLResult = GnBInfo.getInstance().LoginResult;
                        Log.d("LEE", "loginXMLResult::::::" + loginXMLResult);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // Always signals the handler, even after an exception, so the UI side always
                // decides on the next step.
                mHandler.sendEmptyMessage(0);
            }
        });
        mThread.start();
    }

    //---------------------------------------------------------------------------------------------

    private void setForkedActivity(CustomSharedPreference sharedPreference) {
        // PROVISION stored as true sends the user to the login screen; otherwise the provision
        // screen opens first. In both cases this screen finishes.
        if (sharedPreference.GetSPBoolean("PROVISION", false)) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), ProvisionActivity.class));
        }
        finish();
    }

    //---------------------------------------------------------------------------------------------

    private void stopToAnimation() {
        // Setting the flag stops further restarts from the animation listener, and hiding the
        // panel removes the spinner at once.
        mAnistop = true;
        mllLoading.setVisibility(View.GONE);
    }

    //---------------------------------------------------------------------------------------------

    private void netFailFinish() {
        // A dialog is shown only while the activity is still alive. If it is already finishing,
        // all registered activities are closed instead.
        if (!isFinishing())
            AlertService.getInstance().failedAlert(this, mNetworkFailMsg);
        else {
            //----------------------------
            // Activity 들을 종료한다.
            //----------------------------
            ManagerActivity.getInstance().finishAllActivity();
        }
    }
    //---------------------------------------------------------------------------------------------
}
