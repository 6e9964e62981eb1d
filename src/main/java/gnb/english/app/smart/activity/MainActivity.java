/*
 * Drives the home screen: it shows the signed-in user, a rotating notice bar, a grid of book
 * covers and a drop-down settings menu, and sends taps on to other activities or to companion
 * apps. onCreate binds the views through setResources. Each onResume then either reloads book data
 * through LoadingActivity or, once storage permission is held, loads the covers: setBookImg
 * fetches each cover over HTTP into mBookBM under a loading dialog, and setBooksLayout arranges
 * them in rows. Tapping a cover decodes the book's flag string. For installable content it
 * compares the stored version file with the listed version, then either opens ModeSelectActivity
 * or runs a download and unzip on a worker thread. A main-thread Handler polls that worker every
 * 100 ms through the shared mInstallStatus string, and most book and user data lives on the
 * GnBInfo singleton, which these methods both read and write.
 */
package gnb.english.app.smart.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.BookInfo;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.BitmapUtil;
import gnb.english.app.smart.util.CustomAnimationListener;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.CustomProgress;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DatabaseLastChapterInfo;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.DeviceInfo;
import gnb.english.app.smart.util.DoubleClickBarrier;
import gnb.english.app.smart.util.Download;
import gnb.english.app.smart.util.InitGnBInfo;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.NetworkCheck;
import gnb.english.app.smart.util.RecycleUtils;
import gnb.english.app.smart.util.SizeConversion;
import gnb.english.app.smart.util.SwitchApplication;
import gnb.english.app.smart.util.UnZip;
import gnb.english.app.smart.util.VersionFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Home activity; it also acts as the click listener for its fixed buttons and as the view factory
 * for the notice TextSwitcher.
 */
public class MainActivity extends Activity implements View.OnClickListener, ViewSwitcher.ViewFactory {

    static final String TAG = "MainActivity";

    /**
     * Static handle to the most recently created instance, assigned in onCreate so that other code
     * can reach this screen.
     */
    public static MainActivity mainActivity = null;
    private int mHeights, mWidths;
    private int mBookSize;
    private LinearLayout ll_setting;

    private ImageView BtnVoca;
    private ImageView BtnListen;
    private ImageView BtnSerial;
    private ImageView BtnStudyMan;
    private ImageView BtnCustomer;
    private ImageView ivSettingIcn;
    private ImageView[] ImgBooks;
    private ImageView ImgNoBook;
    private LinearLayout LayoutBooksContainer;
    private Handler mInstallHandler;
    private Thread mInstallThread;
    /**
     * Install state shared between the download worker and the polling runnable: IDLE, RUN,
     * FINISH, CANCEL, or a failure status that checkFinish copies from GnBInfo.
     */
    private String mInstallStatus = "IDLE";
    private TextSwitcher TxsNotification;

    private ImageView m_ivNoticeIcon;
    private LinearLayout m_llNoticeLayout;

    /**
     * Index into GnBInfo's notice list of the notice now on screen; it wraps to 0 after the last
     * one.
     */
    private int mNotificationCount = 0;

    private TextView TxvCampus;
    private TextView TxvUser;


    // Setting menu
    private RelativeLayout rlSettingList;
    private LinearLayout llSettingListOffLayout;
    private ListView LvSettingList;

    /**
     * True while the settings drop-down is shown; toggleSettingListView, the overlay touch handler
     * and onPause keep it in step with the icon and the list's visibility.
     */
    private boolean isOpenMenu = false;

    /**
     * Set after the research-book web page is opened from the settings menu, so that the next
     * onResume reloads book data through LoadingActivity.
     */
    private boolean misbookrenewal = false;
    /**
     * When true, the next onResume rebuilds the covers once permission is held; it starts true and
     * is set again before any screen that may change the book list.
     */
    private boolean misloadBookImage = true;

    /**
     * Timer for the current notice; it is replaced on every cycle and cancelled in onDestroy.
     */
    private CountDownTimer mNotiTimer = null;

    /**
     * Cover drawables, one per entry of GnBInfo's bookInfoArray and at the same index; an entry
     * stays null when its download throws.
     */
    private Drawable[] mBookBM;
    /**
     * Request code that ties the storage permission dialog to its answer in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2051;
    /**
     * Count of permissionCheck calls during this activity's life; from the third call on, the user
     * gets an alert instead of another request.
     */
    private int permissionCnt = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalLog.appendLog("MainActivity - Start!");
        LocalLog.removeOldLog();
        LocalLog.deleteZipFile();
        // Registers with ManagerActivity so that onBackPressed and the out-of-memory path can
        // close every tracked activity at once.
        ManagerActivity.getInstance().addActivity(this);
        mainActivity = this;
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Gives DeviceInfo the application context; setBooksLayout later asks it for the device
        // width.
        DeviceInfo.getInstance().setContext(getApplicationContext());

        // The intro and login screens are finished here, so Back from home cannot return to them.
        finishBehindActivity();

        // Binds views and listeners only; the covers are loaded later in onResume, after the
        // permission check.
        setResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"ONPAUSE MAIN");

        LocalLog.appendLog("MainActivity - onPause()");
        // Collapses the settings menu without animation, so it is closed when the user comes back.
        isOpenMenu = false;
        ivSettingIcn.setImageResource(R.drawable.topmenu_set_off);
        rlSettingList.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {

        // The timer is stopped before teardown so that its onFinish cannot switch text on a
        // destroyed screen.
        if(mNotiTimer != null) {
            mNotiTimer.cancel();
        }

        super.onDestroy();
        ManagerActivity.getInstance().removeActivity(this);

        // Passes the whole view tree to RecycleUtils once the activity is gone, then hints to the
        // runtime that a garbage collection would help.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {

        // Records a crash-report breadcrumb, with the user ID when known, before any other resume
        // work.
        fireLog();
        LocalLog.appendLog("MainActivity - onResume()");
        // Zero animation resources suppress the transition into this screen.
        overridePendingTransition(0,0);
        super.onResume();

        // All resume work is skipped when DebugCheck.debug returns false.
        if (new DebugCheck().debug(this)) {
            // Book renewal takes priority over loading covers; without a network the flag stays
            // set, so the renewal is tried again on the next resume.
            if (misbookrenewal) {
                if (NetworkCheck.checkNetwork(getApplicationContext())) {
                    misbookrenewal = false;
                    misloadBookImage = true;
                    // misloadBookImage is set again so the covers are rebuilt when the user
                    // returns from LoadingActivity.
                    Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
                    intent.putExtra("status", "BOOKRENEWAL");
                    LocalLog.appendLog("MainActivity - call LoadingActivity");
                    startActivity(intent);
                } else {
                    AlertService.getInstance().failedAlert(this, "네트워크 연결 상태가 원활하지 않습니다. 네트워크 연결상태를 확인하신 후 이용해주세요.");
                }
                return;
            }

            // Covers load only once storage permission is known. When permissionCheck finds it
            // already granted, they load at once; when it asks, misloadBookImage stays true, so a
            // later resume (the one after the permission dialog closes) does the load.
            if (misloadBookImage) {
                if (GnBInfo.getInstance().isPermission != true) {
                    permissionCheck();
                }
                if (GnBInfo.getInstance().isPermission == true) {
                    misloadBookImage = false;
                    setBookImg();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view IDs; cover images get their own listeners in addBookImage, so
        // their taps never reach this method.
        if (v.getId() == BtnVoca.getId()) {
            LocalLog.appendLog("MainActivity - call VR");
            // Switches to the companion app with the given package name through SwitchApplication.
            SwitchApplication.getInstance().startVocaApplication(this, "gnb.voca");
        } else if (v.getId() == BtnListen.getId()) {
            LocalLog.appendLog("MainActivity - call LU");
            SwitchApplication.getInstance().startListenApplication(this, "gnb.listenup");
        } else if (v.getId() == BtnSerial.getId() || v.getId() == ImgNoBook.getId()) {
            LocalLog.appendLog("MainActivity - call SerialInputActivity");
            misloadBookImage=true;
            startActivity(new Intent(getApplicationContext(), SerialInputActivity.class));
        } else if (v.getId() == BtnStudyMan.getId()) {
            LocalLog.appendLog("MainActivity - call SM");
            // The web screen picks its page from the TITLE extra; SM, CS and N each select a
            // different one.
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("TITLE", "SM");
            startActivity(intent);
        } else if (v.getId() == BtnCustomer.getId()) {
            LocalLog.appendLog("MainActivity - call CS");
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("TITLE", "CS");
            startActivity(intent);
        } else if(v.getId() == ll_setting.getId()) {
            toggleSettingListView();
        } else if (v.getId() == TxsNotification.getId()) {
            LocalLog.appendLog("MainActivity - call N");
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("TITLE", "N");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and then every other activity tracked by ManagerActivity
        // is finished too, so the app's screens close together.
        super.onBackPressed();
        ManagerActivity.getInstance().finishAllActivity();
    }

    @Override
    public View makeView() {

        // The TextSwitcher calls this for each of its two children; every notice appears as a
        // single grey 12 dp line, cut with an ellipsis when it is too long.
        TextView t = new TextView(this);
        t.setGravity(Gravity.LEFT);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        t.setTextColor(Color.parseColor("#787878"));
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setSingleLine(true);

        return t;
    }

    /**
     * Holds a settings row's title and icon views; it is stored as the row's tag so a recycled row
     * can skip findViewById.
     */
    private class ViewHolder {
        public TextView tvTitle;
        public ImageView ivIcon;
    }

    /**
     * Feeds the settings drop-down with parallel arrays of labels and icons; their order decides
     * what each position does in the click handler.
     */
    public class ListViewAdapterForSetting extends BaseAdapter {
        private String[] setting;
        private int[] icon;
        private Context context;

        public ListViewAdapterForSetting(Context context) {
            this.context = context;
            // A parsed GnBInfo flag of 201 or more adds the research-book entry at position 2 and
            // moves logout to position 3; below 201 there are three entries and logout sits at
            // position 2.
            if(CustomParser.getInstance().parseInt(GnBInfo.getInstance().flag) >= 201) {
                setting = new String[]{"다운로드 목록", "음성인식 설정", "연구용 교재 등록", "다른 아이디로 로그인"};
                icon = new int[4];
                icon[0] = R.drawable.topmenu_setmenu_dwn;
                icon[1] = R.drawable.topmenu_setmenu_set;
                icon[2] = R.drawable.topmenu_setmenu_subbook;
                icon[3] = R.drawable.topmenu_setmenu_anlog;
            } else {
                setting = new String[] {"다운로드 목록", "음성인식 설정", "다른 아이디로 로그인"};
                icon = new int[3];
                icon[0] = R.drawable.topmenu_setmenu_dwn;
                icon[1] = R.drawable.topmenu_setmenu_set;
                icon[2] = R.drawable.topmenu_setmenu_anlog;
            }
        }

        @Override
        public int getCount() {
            return this.setting.length;
        }

        @Override
        public Object getItem(int position) {
            return this.setting[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View v;
            // Inflates a row only when no recycled view is passed in; otherwise it reuses the
            // holder cached on the view.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_settinglist, null);
                holder.tvTitle = (TextView) v.findViewById(R.id.txv_setting_title);
                holder.ivIcon = (ImageView) v.findViewById(R.id.iv_setting_icon);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // Preferences helper captured by the click handler for use when logging out.
            final CustomSharedPreference CSP = new CustomSharedPreference(getApplicationContext());

            holder.tvTitle.setText(setting[position]);
            holder.ivIcon.setImageResource(icon[position]);
            // The listener sits on the title text, so only taps on the label act; the menu is
            // closed before the chosen action starts.
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSettingListView();
                    switch (position) {
                        case 0:
                            // The download list may add or remove books, so the covers are rebuilt
                            // on return.
                            misloadBookImage = true;
                            LocalLog.appendLog("MainActivity - call BookManageActivity");
                            startActivity(new Intent(getApplicationContext(), BookManageActivity.class));
                            break;

                        case 1:
                            LocalLog.appendLog("MainActivity - call EngineSettingActivity");
                            startActivity(new Intent(getApplicationContext(), EngineSettingActivity.class));
                            break;

                        case 2:
                        // Positions 2 and 3 depend on the same flag test used in the constructor,
                        // so it is repeated here. For example, with flag 150 there are three
                        // entries and position 2 logs out; with flag 201, position 2 opens the RS
                        // page instead.
                        case 3:
                            if(CustomParser.getInstance().parseInt(GnBInfo.getInstance().flag) >= 201) {
                                if(position == 2) {
                                    LocalLog.appendLog("MainActivity - call RS");
                                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                                    intent.putExtra("TITLE", "RS");
                                    startActivity(intent);
                                    // Marks the book list for renewal, which onResume carries out
                                    // when the user returns from the page.
                                    misbookrenewal = true;
                                } else if (position ==3) {
                                    doLogOut();
                                }
                            }
                            else if(position == 2){
                                doLogOut();
                            }

                            break;
                    }
                }

                // Clears the saved login flag and credentials before opening the login screen,
                // then resets voca info and finishes this screen, so no stored login is reused.
                public void doLogOut() {
                    CSP.SetSPBoolean("LOGIN", false);
                    CSP.SetSPString("ID", "");
                    CSP.SetSPString("PW", "");
                    LocalLog.appendLog("MainActivity - call LoginActivity");
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    initAllInfo();
                    finish();
                }
            });

            return v;
        }

        /**
         * Resets the voca-related information held by InitGnBInfo as part of logging out.
         */
        private void initAllInfo() {
            InitGnBInfo.getInstance().initVocaInfo();
        }
    }


    /**
     * Requests write access to external storage and records a grant on GnBInfo.isPermission. Each
     * call increments permissionCnt; the third and later calls only show an alert, so a user who
     * keeps refusing is not asked again. When access is missing, the request dialog opens and the
     * method returns without setting the flag; the answer arrives in onRequestPermissionsResult.
     */
    private void permissionCheck()
    {
        permissionCnt++;

        if(permissionCnt > 2)
        {
            AlertService.getInstance().failedAlert(this, "스토리지 접근 권한이 없습니다. 접근 권한을 확인하고 이용해주시기 바랍니다.");
            return;
        }

        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return;
        }
        // Reached only when access is already granted, which lets onResume load the covers within
        // the same call.
        GnBInfo.getInstance().isPermission = true;
    }


    /**
     * Stores the dialog's answer on GnBInfo.isPermission; an empty result array counts as denied,
     * and any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                    String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "스토리지에 접근 권한 확인.", Toast.LENGTH_SHORT).show();
                    GnBInfo.getInstance().isPermission = true;
                }
                else
                {
                    Toast.makeText(this, "스토리지 접근 권한이 없습니다.", Toast.LENGTH_SHORT).show();
                    GnBInfo.getInstance().isPermission = false;
                }
                break;
        }
    }


    /**
     * 나의 정보를 셋팅한다...
     */
    private void setResources() {

        llSettingListOffLayout = (LinearLayout) findViewById(R.id.ll_settingListAlphaLayout);
        TxvCampus = (TextView)findViewById(R.id.user_cam_txv);
        TxvUser = (TextView)findViewById(R.id.user_name_txv);

        // Campus and user name are shown as GnBInfo holds them when this screen is created; resume
        // does not refresh them.
        TxvCampus.setText(GnBInfo.getInstance().campus);
        TxvUser.setText(GnBInfo.getInstance().user);

        BtnVoca = (ImageView) findViewById(R.id.btn_voca);
        BtnListen = (ImageView) findViewById(R.id.btn_listen);
        BtnSerial = (ImageView) findViewById(R.id.btn_serial);
        BtnStudyMan = (ImageView) findViewById(R.id.btn_study_man);
        BtnCustomer = (ImageView) findViewById(R.id.btn_customer);
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
        ivSettingIcn = (ImageView) findViewById(R.id.btn_setting);
        ImgNoBook = (ImageView) findViewById(R.id.img_no_books);
        ImgNoBook.setOnClickListener(this);

        BtnVoca.setOnClickListener(this);
        BtnListen.setOnClickListener(this);
        BtnSerial.setOnClickListener(this);
        BtnStudyMan.setOnClickListener(this);
        BtnCustomer.setOnClickListener(this);
        ll_setting.setOnClickListener(this);

        // setNoti must run before the book grid is built, because setBooksLayout inserts the
        // notice row that setNoti creates.
        setNoti();

        rlSettingList = (RelativeLayout)findViewById(R.id.ll_settingList);


        // The adapter's labels are fixed when it is built here, using the flag value GnBInfo holds
        // at creation.
        final ListViewAdapterForSetting adapter = new ListViewAdapterForSetting(getApplicationContext());
        LvSettingList = (ListView)findViewById(R.id.lv_settingListView);
        LvSettingList.setAdapter(adapter);
        LvSettingList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The dimmed area behind the menu closes it with the rise-up animation and hides the list
        // only when that animation ends. It returns true, so every touch on it is consumed, even
        // when the menu is already closed.
        llSettingListOffLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isOpenMenu==true){
                    isOpenMenu = false;
                    ivSettingIcn.setImageResource(R.drawable.topmenu_set_off);
                    Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.riseup_anim);
                    anim.setAnimationListener(new CustomAnimationListener(){
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            rlSettingList.setVisibility(View.GONE);
                        }
                    });

                    LvSettingList.startAnimation(anim);
                }
                return true;
            }
        });

        adapter.notifyDataSetChanged();
        // Raises the list above its sibling views so that the dimming overlay does not cover it.
        LvSettingList.bringToFront();
    }

    /**
     * Builds the notice row in code: a 19 dp icon and a TextSwitcher inside a 30 dp high
     * horizontal layout. The row is not attached here; setBooksLayout adds it as the first child
     * of the books container each time it rebuilds. Rotation starts only when GnBInfo has at least
     * one notice, so a null or empty list leaves the switcher blank.
     */
    private void setNoti() {
        LocalLog.appendLog("MainActivity - setNoti()");
        LayoutBooksContainer = (LinearLayout) findViewById(R.id.books_container_layout);

        m_llNoticeLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,SizeConversion.DPtoPX(30,getApplicationContext()));
        m_llNoticeLayout.setLayoutParams(linLayoutParam);
        m_llNoticeLayout.setVerticalGravity(Gravity.CENTER);
        m_llNoticeLayout.setOrientation(LinearLayout.HORIZONTAL);

        m_ivNoticeIcon = new ImageView(this);
        LinearLayout.LayoutParams ivIconParam = new LinearLayout.LayoutParams(SizeConversion.DPtoPX(19,getApplicationContext()),SizeConversion.DPtoPX(19,getApplicationContext()));
        ivIconParam.leftMargin = SizeConversion.DPtoPX(19,getApplicationContext());
        m_ivNoticeIcon.setLayoutParams(ivIconParam);
        m_ivNoticeIcon.setImageResource(R.drawable.noti);

        TxsNotification = new TextSwitcher(this);
        LinearLayout.LayoutParams txsParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txsParam.leftMargin = SizeConversion.DPtoPX(11,getApplicationContext());
        TxsNotification.setLayoutParams(txsParam);
        TxsNotification.setFactory(this);
        // Tapping the notice text opens the notice page through onClick.
        TxsNotification.setOnClickListener(this);

        if(GnBInfo.getInstance().notice != null && GnBInfo.getInstance().notice.size() > 0) {
            setTextSwitcherAnimation();
        }

        m_llNoticeLayout.addView(m_ivNoticeIcon);
        m_llNoticeLayout.addView(TxsNotification);
    }

    /**
     * Asks once per user ID for an age group, which the prompt says can be changed later in the
     * speech recognition settings. While the key made of the ID plus _AGE_LEVEL_SELECT is false,
     * the two-button alert is shown. The positive button stores level 1 and the negative stores 0
     * under the ID plus _AGE_LEVEL. Both set the select key, so the question does not come back
     * for that ID.
     */
    private void setSpeakerAge() {
        final CustomSharedPreference CSP = new CustomSharedPreference(getApplicationContext());
        if (!CSP.GetSPBoolean(GnBInfo.getInstance().id + "_AGE_LEVEL_SELECT", false)) {
            AlertService AD = new AlertService() {
                @Override
                public void setPositiveBtn() {
                    CSP.SetSPInt(GnBInfo.getInstance().id+"_AGE_LEVEL", 1);
                    CSP.SetSPBoolean(GnBInfo.getInstance().id+"_AGE_LEVEL_SELECT", true);
                    super.setPositiveBtn();
                }

                @Override
                public void setNegativeBtn() {
                    CSP.SetSPInt(GnBInfo.getInstance().id+"_AGE_LEVEL", 0);
                    CSP.SetSPBoolean(GnBInfo.getInstance().id+"_AGE_LEVEL_SELECT", true);
                    super.setNegativeBtn();
                }
            };
            AD.doubleAlert(this, "사용자의 현재 나이를 선택 해주세요.\n이 설정은 음성인식 설정에서 수정 할 수 있습니다.", "14세 이하", "15세 이상");
        }
    }

    /**
     * Builds a cover URL from GnBInfo's image path, the book code and a suffix. For book code B12
     * and suffix _v, the result is imgPath followed by B12_v.jpg; an empty suffix gives the plain
     * cover.
     */
    private String contentPath(int i, String type)
    {
        return GnBInfo.getInstance().imgPath + GnBInfo.getInstance().bookInfoArray.get(i).getBookCode() + type +   ".jpg";
    }

    /**
     * Loads every cover and then builds the grid. A books count equal to the string 0 just shows
     * the empty-library image, which opens serial input when tapped. Otherwise mBookBM is sized to
     * the book list and a non-cancelable loading dialog runs the work. Its setThread downloads one
     * cover per book into mBookBM, and its setHandler lays out the grid from those covers and asks
     * the age question.
     */
    private void setBookImg() {
        LocalLog.appendLog("MainActivity - setBookImg()");
        // The count is compared as text, so only the exact string 0 selects the empty-library
        // view.
        if (GnBInfo.getInstance().booksCount.equals("0")) {
            ImgNoBook.setVisibility(View.VISIBLE);
        } else {
            ImgNoBook.setVisibility(View.GONE);
            // Sized to bookInfoArray rather than to booksCount, so its indexes line up with the
            // book list.
            mBookBM = new Drawable[GnBInfo.getInstance().bookInfoArray.size()];

            CustomLoadingLayout CLL = new CustomLoadingLayout(this, R.style.DialogTheme) {
                @Override
                public void setThread() {
                    if(GnBInfo.getInstance().bookInfoArray.size() > 0) {
                        String strBookFlag = null;
                        for (int i = 0; i < GnBInfo.getInstance().bookInfoArray.size(); i++) {
                            // Version stored on disk for this book, or NO FILE when none exists.
                            String checkContent = contentExistCheck(i);
                            strBookFlag = GnBInfo.getInstance().bookInfoArray.get(i).getBookFlag();
                            // Splits the flag into single characters; each position is an on/off
                            // switch read below.
                            String[] strFlag =  strBookFlag.split("");

                            // keep flag indices 1-based
                            if( strFlag !=null && strFlag[0].trim().length()>0)
                            {
                                // For example, if flag 0000000010 splits into ten characters
                                // starting with 0, an empty string is put in front, so strFlag[9]
                                // becomes the ninth character, 1.
                                String[] b = new String[strFlag.length+1];
                                b[0] = "";
                                System.arraycopy( strFlag, 0, b, 1, strFlag.length);
                                strFlag = b;
                            }

                            Log.d("LEE", "strBookFlag:"+strBookFlag);
                            Log.d("LEE", "strBookFlag:"+strBookFlag.length());
                            Log.d("LEE", "strBookFlag:"+strFlag.length);

                            for(String a : strFlag)
                                Log.d("LEE", "a:"+a);

                            // Flag 9 set means the book has installable content. A missing or
                            // outdated version file selects the _d cover, while a version that
                            // matches the list selects the plain cover.
                            if (strFlag[9].equals("1")) {
                                if (checkContent.equals("NO FILE")) {
                                    conversionBitmap(contentPath(i,"_d"), i);
                                } else if (!checkContent.equals(GnBInfo.getInstance().bookInfoArray.get(i).getBookVer())) {
                                    conversionBitmap(contentPath(i,"_d"), i);
                                } else if (checkContent.equals(GnBInfo.getInstance().bookInfoArray.get(i).getBookVer())) {
                                    conversionBitmap(contentPath(i,""), i);
                                }
                            } else {
                                Log.d(TAG, "strBookFlag:"+strFlag.length);

                                // Otherwise flag 7, or flag 10 when the flag is long enough to
                                // have it, selects the _v cover, and any other book gets the plain
                                // cover. The length test skips flag 10 when the flag has fewer
                                // than ten characters.
                                if(strFlag[7].equals("1") || (strFlag.length > 10 && strFlag[10].equals("1"))) {
                                        conversionBitmap(contentPath(i,"_v"), i);
                                } else {
                                    conversionBitmap(contentPath(i,""), i);
                                }
                            }
                        }
                    }
                }

                @Override
                public void setHandler() {
                    // Builds the grid from the covers stored in mBookBM, then shows the one-time
                    // age prompt.
                    setBooksLayout();
                    setSpeakerAge();
                }
            };
            CLL.setTxv("교재 정보를 불러오고 있습니다.");
            CLL.setCancelable(false);
            CLL.showLoad();
        }
    }


    /**
     * Reads dirPath/bookCode/version.ver and returns its text, or the sentinel NO FILE when the
     * file is absent. Callers compare the result with the book's listed version: equal means the
     * content is installed and current; anything else means a download is needed.
     */
    private String contentExistCheck(int position) {
        String path = GnBInfo.getInstance().dirPath + GnBInfo.getInstance().bookInfoArray.get(position).getBookCode() + "/version.ver";
        File file = new File(path);

        if (file.exists()) {
            Log.d("VERSION", "XML BOOK VERSION[" + GnBInfo.getInstance().bookInfoArray.get(position).getBookVer() + "]");

            return versionFileRead(file);
        } else {
            return "NO FILE";
        }
    }

    /**
     * Deletes the book's version file; the install worker calls this first, clearing the record of
     * the old version before the content is replaced.
     */
    private void removeVersionFile(int position) {
        String path = GnBInfo.getInstance().dirPath + GnBInfo.getInstance().bookInfoArray.get(position).getBookCode() + "/version.ver";
        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Joins every line of the file with no separator, so a file holding 1.2 and a trailing newline
     * yields 1.2, which matches a listed version of 1.2.
     */
    private String versionFileRead(File file)  {

        InputStream is = null;
        StringBuffer sb = null;
        try
        {
            is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String str = null;
            sb = new StringBuffer();
            while ((str = br.readLine()) != null)
            {
                sb.append(str);
            }
            is.close();
            Log.d("VERSION", "FILE BOOK VERSION[" + sb.toString() + "]");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Rebuilds the grid: it clears the container, puts the notice row first, then fills horizontal
     * rows with equal-sized covers. Cover width is 140 dp when the device width is below 720 and
     * 160 dp otherwise, converted to pixels; height keeps a 445 by 609 ratio. Books per row is the
     * device width divided by the cover width, capped at 5. For example, a device width of 1080 at
     * density 2 gives 320 px covers, 437 px high, three per row.
     */
    private void setBooksLayout() {
        LocalLog.appendLog("MainActivity - setBookLayout()");
        // removeAllViews also detaches the notice row, so it can be added again without already
        // having a parent.
        LayoutBooksContainer.removeAllViews();
        LayoutBooksContainer.addView(m_llNoticeLayout);

        final int BOOK_SIZE = DeviceInfo.getInstance().getDeviceWidth() < 720 ? 140 : 160 ;
        mBookSize = BOOK_SIZE;

        mWidths = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BOOK_SIZE, this.getResources().getDisplayMetrics());
        mHeights = mWidths * 609 / 445;

        final int bookMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, this.getResources().getDisplayMetrics());
        int tmpRowCount = (int) Math.floor(DeviceInfo.getInstance().getDeviceWidth() / mWidths);
        final int rowCount = tmpRowCount > 5 ? 5 : (int) Math.floor(DeviceInfo.getInstance().getDeviceWidth() / mWidths);


        LinearLayout hLayout = newHorizontalLayout();

        int position = 0;
        // One ImageView slot per book; placeholder views are not stored in this array.
        ImgBooks = new ImageView[GnBInfo.getInstance().bookInfoArray.size()];
        for (int i = 0; i < GnBInfo.getInstance().bookInfoArray.size(); i++) {
            position = i;
            LinearLayout.LayoutParams paParam = new LinearLayout.LayoutParams(mWidths, mHeights);
            paParam.setMargins(bookMargin / 2, 0, bookMargin / 2, bookMargin);
            hLayout.addView(addBookImage(i), paParam);
            // position becomes the number of books placed so far, and a row is attached at each
            // multiple of rowCount. With 7 books at 3 per row, rows close after books 3 and 6, and
            // book 7 starts a third row.
            if (++position % rowCount == 0) {
                LayoutBooksContainer.addView(hLayout);
                hLayout = newHorizontalLayout();
            }
        }

        // fill the last row with invisible placeholders
        if (position % rowCount != 0 && position != 0) {
            // Pads the last partial row with invisible covers so its books line up under the full
            // rows: 7 books at 3 per row leave 1, so 2 placeholders are added. With no books, or
            // an exact multiple, nothing is added.
            int mod = position % rowCount;
            for (int i = mod; i < rowCount; i++) {
                LinearLayout.LayoutParams paParam = new LinearLayout.LayoutParams(mWidths, mHeights);
                paParam.setMargins(bookMargin / 2, 0, bookMargin / 2, bookMargin);
                hLayout.addView(addBookImage(-1), paParam);
            }
            LayoutBooksContainer.addView(hLayout);
        }
    }

    /**
     * Makes one full-width horizontal row that centres its covers.
     */
    private LinearLayout newHorizontalLayout() {
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(lParam);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        return layout;
    }

    /**
     * Creates the view for a grid slot and stores it in ImgBooks at that index; index -1 gives a
     * placeholder instead. A real cover gets a listener that calls setBookClickEvent for its
     * index, which replaces the activity listener set just before, since a view keeps only one
     * click listener. A placeholder shows the first cover but is INVISIBLE, so it takes a cover's
     * space without being seen or tapped.
     */
    private View addBookImage(final int index) {

        if (index != -1) {
            ImgBooks[index] = new ImageView(this);
            ImgBooks[index].setImageDrawable(mBookBM[index]);
            ImgBooks[index].setOnClickListener(this);

            if (index < GnBInfo.getInstance().bookInfoArray.size()) {
                ImgBooks[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("LGH", "onClick");
                        setBookClickEvent(index);
                    }
                });
            }

            return ImgBooks[index];
        } else {
            ImageView img = new ImageView(this);
            img.setImageDrawable(mBookBM[0]);
            img.setVisibility(View.INVISIBLE);

            return img;
        }
    }

    /**
     * Downloads one cover image over HTTP, adds a drop shadow with BitmapUtil, stores the result
     * in mBookBM[i] and returns it. The whole response is buffered before decoding, and an image
     * that cannot be decoded is replaced by the blank book drawable. URL, I/O and argument errors
     * are logged and return null, leaving mBookBM[i] unset. Running out of memory finishes every
     * tracked activity and starts IntroActivity again.
     */
    private Drawable conversionBitmap(String url, int i) {

        InputStream content = null;
        try {
            Log.d("LEE", "path::"+url);

            URL conUrl = new URL(url);

            HttpGet httpRequest = null;
            try {
                httpRequest = new HttpGet(conUrl.toURI());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            content = bufHttpEntity.getContent();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, halving the memory for covers that
            // need no transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 1;
            options.inDither = true;

            Bitmap bm = BitmapFactory.decodeStream(content, null, options);
            content.close();

            if (bm == null) {
                bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_book_blank);
            }


            BitmapUtil bu = new BitmapUtil();
            Bitmap result_bm = bu.getDropShadow(bm);
            mBookBM[i] = new BitmapDrawable(getResources(), result_bm);


            return mBookBM[i];
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

            String packageName = getPackageName();
            Log.d(TAG, "CLASS NAME : " + this.getClass().getName() + "-" + packageName);

            ManagerActivity.getInstance().finishAllActivity();
            Intent restartIntent = new Intent(Intent.ACTION_MAIN);
            restartIntent.setClassName(packageName, "gnb.english.app.smart.activity.IntroActivity"); // Intent를 실행시키기 위한 패키지명과 클래스명을 적는다.
            startActivity(restartIntent);

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles a tap on cover i using the same padded flag characters as setBookImg. With flag 9
     * set, the book is stored as the selected book on GnBInfo; a missing or outdated version file
     * then starts a download, and a matching version goes straight to mode selection. With flag 9
     * clear and flag 7 set, or flag 10 set on a long enough flag, the tap hands over to the voca
     * app. Any other flag does nothing beyond the brief click lock.
     */
    private void setBookClickEvent(int i) {
        BookInfo bookInfo = GnBInfo.getInstance().bookInfoArray.get(i);
        if (bookInfo != null) {
            String strBookFlag = bookInfo.getBookFlag();
            Log.d(TAG, "bookFlag::" + strBookFlag);

            if (strBookFlag != null && strBookFlag.length() > 0) {


                String[] strFlag =  strBookFlag.split("");

                // keep flag indices 1-based
                if( strFlag !=null && strFlag[0].trim().length()>0)
                {
                    String[] b = new String[strFlag.length+1];
                    b[0] = "";
                    System.arraycopy( strFlag, 0, b, 1, strFlag.length);

                    strFlag = b;
                }


                // Locks every cover for two seconds before acting, so repeated taps cannot start a
                // second download or activity.
                doubleClickPrevention(ImgBooks, i);

                if (strFlag[9].equals("1")) {
                    Log.d(TAG, "-----------------------");
                    GnBInfo.getInstance().selectedBookCode = bookInfo.getBookCode();
                    GnBInfo.getInstance().selectedBookTitle = bookInfo.getBookTitle();
                    GnBInfo.getInstance().selectedBookVersion = bookInfo.getBookVer();
                    GnBInfo.getInstance().selectedBookSN = bookInfo.getBookSN();

                    mInstallStatus = "IDLE";
                    // The version file is read afresh in each branch; only a match with the listed
                    // version counts as installed and current.
                    if (contentExistCheck(i).equals("NO FILE")) {
                        startContentDownload(i);
                    } else if (contentExistCheck(i).equals(bookInfo.getBookVer())) {
                        startModeSelectActivity();
                    } else {
                        startContentDownload(i);
                    }
                } else if (strFlag[9].equals("0") && strFlag[7].equals("1")) {
                    SwitchApplication.getInstance().startVocaApplication(this, "gnb.voca");
                } else if(strFlag.length > 10 && strFlag[10].equals("1")) {
                    SwitchApplication.getInstance().startVocaApplication(this, "gnb.voca");
                }
            }
        }
    }

    /**
     * Disables the tapped cover and then the whole array through DoubleClickBarrier, and
     * re-enables the array after 2000 ms. The re-enable runs on a Handler bound to the calling
     * thread's looper, which is the main thread for a click.
     */
    private void doubleClickPrevention(final ImageView[] imageViews, int index) {
        DoubleClickBarrier.setClickableImageView(imageViews[index], false);
        DoubleClickBarrier.setClickableImageViewArray(imageViews, false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DoubleClickBarrier.setClickableImageViewArray(imageViews, true);
            }
        }, 2000);
    }

    /**
     * Installs the content of the given book with two cooperating parts. A runnable on a
     * main-thread Handler refreshes the progress dialog every 100 ms while mInstallStatus is RUN.
     * A worker thread downloads, unzips unless the download failed, and sets the final status
     * through checkFinish. On the next poll the dialog closes: FINISH writes the version file and
     * opens mode selection, CANCEL ends silently, and any other status shows a failure toast; the
     * status then returns to IDLE.
     */
    private void startContentDownload(final int position) {
        LocalLog.appendLog("MainActivity - startContentDownload()");
        showProgress();

        // Set before the poller is posted, so the poller's first run keeps polling.
        mInstallStatus = "RUN";
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CustomProgress.getInstance().updateProgress();
                if (mInstallStatus.equals("RUN")) {
                    mInstallHandler.postDelayed(this, 100);
                } else {
                    CustomProgress.getInstance().dismiss();

                    if (mInstallStatus.equals("FINISH")) {
                        VersionFile versionFile = new VersionFile();
                        if (versionFile.makeVersionFile()) {
                            // Covers are rebuilt on return, because the chosen cover suffix
                            // depends on whether the installed version matches the list.
                            misloadBookImage = true;
                            startModeSelectActivity();
                        } else {
                            Toast.makeText(MainActivity.this, "버전 파일 생성에 실패했습니다.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (!mInstallStatus.equals("CANCEL")) {
                        Toast.makeText(MainActivity.this, "다운로드 및 설치에 실패했습니다.", Toast.LENGTH_SHORT).show();
                    }

                    mInstallStatus = "IDLE";
                    // Drops the empty message the worker sent at the end; it carries no work of
                    // its own.
                    mInstallHandler.removeMessages(0);
                }
            }
        };

        // The Handler is created on the main thread before the worker starts, because the worker
        // sends to it when it is done.
        mInstallHandler = new Handler();
        mInstallHandler.post(runnable);

        final Runnable runInstallRunnable = new Runnable() {
            @Override
            public void run() {

                removeVersionFile(position);

                Download download =  new Download();
                download.startDownload();

                // Unzip is skipped when the download reported DOWN_FAIL; checkFinish still runs to
                // turn that status into the result.
                if (!GnBInfo.getInstance().currentInstallStatus.equals("DOWN_FAIL")) {
                    UnZip unzip = new UnZip();
                    unzip.startUnzip();
                }

                checkFinish();

                mInstallHandler.sendEmptyMessage(0);
            }
        };
        mInstallThread = new Thread(runInstallRunnable);
        mInstallThread.start();
    }


    /**
     * Sets up the shared CustomProgress dialog with this activity and theme and stretches its
     * window to fill the screen. It then resets GnBInfo's install status to DOWN_READY and the
     * dialog's text and progress to 0, and shows the dialog.
     */
    private void showProgress() {
        CustomProgress.getInstance(MainActivity.this, R.style.ProgressTheme);
        WindowManager.LayoutParams params = CustomProgress.getInstance().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        CustomProgress.getInstance().getWindow().setAttributes(params);

        GnBInfo.getInstance().currentInstallStatus = "DOWN_READY";
        CustomProgress.getInstance().setNotice("다운로드 준비중입니다."); // 공지글, 참고글
        CustomProgress.getInstance().setStatus(""); // 현재 status;
        CustomProgress.getInstance().setProgress(0);
        CustomProgress.getInstance().updateProgress();
        CustomProgress.getInstance().show();
    }

    /**
     * Turns GnBInfo's install state into mInstallStatus. A pending cancel wins over any failure
     * and is cleared so it does not cancel the next install. DOWN_FAIL, UNZIP_FAIL and
     * VERSION_FAIL are copied as they are, and any other state counts as FINISH.
     */
    private void checkFinish() {
        if (GnBInfo.getInstance().installCancel) {
            LocalLog.appendLog("MainActivity - checkFinish() Cancel");
            mInstallStatus = "CANCEL";
            GnBInfo.getInstance().installCancel = false;
        } else {
            if (GnBInfo.getInstance().currentInstallStatus.equals("DOWN_FAIL") ||
                    GnBInfo.getInstance().currentInstallStatus.equals("UNZIP_FAIL") ||
                    GnBInfo.getInstance().currentInstallStatus.equals("VERSION_FAIL")) {
                LocalLog.appendLog("MainActivity - checkFinish() fail");
                mInstallStatus = GnBInfo.getInstance().currentInstallStatus;
            } else {
                LocalLog.appendLog("MainActivity - checkFinish() finish");
                mInstallStatus = "FINISH";
            }
        }
    }

    /**
     * Resets study and selected-chapter info, reads the last-chapter record while the database is
     * open, closes it, then opens mode selection.
     */
    private void startModeSelectActivity() {
        LocalLog.appendLog("MainActivity - startModeSelectActivity()");
        InitGnBInfo.getInstance().initStudyInfo();
        InitGnBInfo.getInstance().initSelectedChapterInfo();
        // Open, fetch and close must run in this order; the record is read only between open and
        // close.
        DatabaseLastChapterInfo.getInstance().open(getApplicationContext());
        DatabaseLastChapterInfo.getInstance().fetchRecord();
        DatabaseLastChapterInfo.getInstance().close();

        startActivity(new Intent(getApplicationContext(), ModeSelectActivity.class));
    }

    /**
     * Finishes the intro and login screens through their static references and clears each
     * reference, so the finished instance is not reached again.
     */
    private void finishBehindActivity() {
        if (IntroActivity.introActivity != null) {
            IntroActivity.introActivity.finish();
            IntroActivity.introActivity = null;
        }

        if (LoginActivity.loginActivity != null) {
            LoginActivity.loginActivity.finish();
            LoginActivity.loginActivity = null;
        }
    }

    /**
     * Sets the slide-in and slide-out animations, shows the notice at mNotificationCount (0 at
     * start) and starts the five-second cycle.
     */
    private void setTextSwitcherAnimation() {
        Animation in = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.slide_out_right);
        TxsNotification.setInAnimation(in);
        TxsNotification.setOutAnimation(out);
        TxsNotification.setText(GnBInfo.getInstance().notice.get(mNotificationCount));
        setCountDown();
    }

    /**
     * Starts a 5000 ms timer whose only effect is onFinish; the 1500 ms ticks do nothing. Each
     * finish shows the next notice and starts a fresh timer, so notices change every five seconds
     * until onDestroy cancels the latest timer.
     */
    private void setCountDown() {
        mNotiTimer = new CountDownTimer(5000, 1500) {
            @Override
            public void onFinish() {
                nextNoticifation();
            }
            @Override
            public void onTick(long l) {
            }
        }.start();
    }

    /**
     * Advances the notice index and wraps after the last notice: with 3 notices the index goes 0,
     * 1, 2, 0. The switcher animates the change, and then the next cycle starts.
     */
    private void nextNoticifation() {
        if (mNotificationCount < GnBInfo.getInstance().notice.size()-1) {
            mNotificationCount++;
        } else {
            mNotificationCount = 0;
        }

        TxsNotification.setText(GnBInfo.getInstance().notice.get(mNotificationCount));
        setCountDown();
    }

    /**
     * Opens or closes the settings menu, keeping isOpenMenu and the icon in step. Closing plays
     * the rise-up animation and hides the container only when it ends, so the list is seen
     * leaving. Opening shows the container, fades it in and drops the list down; after the drop,
     * it dims the background with black at alpha 128 of 255, about half opacity.
     */
    private void toggleSettingListView() {

        if(isOpenMenu==true){
            isOpenMenu = false;
            ivSettingIcn.setImageResource(R.drawable.topmenu_set_off);
            Animation anim = AnimationUtils.loadAnimation(this,R.anim.riseup_anim);
            anim.setAnimationListener(new CustomAnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                    rlSettingList.setVisibility(View.GONE);
                }
            });

            LvSettingList.startAnimation(anim);
        } else {
            isOpenMenu = true;
            ivSettingIcn.setImageResource(R.drawable.topmenu_set_on);
            rlSettingList.setVisibility(View.VISIBLE);
            rlSettingList.startAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha_up_anim));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.dropdown_anim);
            anim.setAnimationListener(new CustomAnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                    rlSettingList.setBackgroundColor(Color.argb(128, 0, 0, 0));
                }
            });
            LvSettingList.startAnimation(anim);
        }
    }

    /**
     * Adds a Firebase crash-log line naming this screen, including the user ID when GnBInfo has
     * one.
     */
    private void fireLog() {
        if (null != GnBInfo.getInstance().id) {
            FirebaseCrash.log("MainActivity ID:" + GnBInfo.getInstance().id);
        } else {
            FirebaseCrash.log("MainActivity");
        }
    }
}
