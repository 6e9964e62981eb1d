/*
 * Shows the study modes available for the selected chapter as a three-per-row grid of buttons. The
 * first onResume after a load checks the network and resets chapter info. A user's first visit
 * shows the tutorial pager; later visits start LoadingActivity for a result. It then parses the
 * chapter XML, derives currentModes, builds the grid and disables every button. setCarrot polls
 * until today's study info arrives and then reveals the grid. Buttons become clickable again only
 * in onActivityResult. Each accepted tap clears isLoaded, so returning from a mode rebuilds the
 * whole screen.
 */
package gnb.english.app.smart.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivavan.lib.EngineRecognize;
import com.mivavan.lib.ScoreCutOffPoint;
import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.CarrotInfo;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.DoubleClickBarrier;
import gnb.english.app.smart.util.InitGnBInfo;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.NetworkCheck;
import gnb.english.app.smart.util.RecycleUtils;
import gnb.english.app.smart.util.SizeConversion;
import gnb.english.app.smart.util.SwitchApplication;
import gnb.english.app.smart.util.TutorialFragment;
import gnb.english.app.smart.xml.ChapterXML;

import java.util.ArrayList;

/**
 * The study manager button and every mode cell share this onClick, and mClickable gates it.
 */
public class ModeSelectActivity extends AppCompatActivity implements OnClickListener {
    /** Debugging */
    static final String TAG = "ModeSelectActivity";

    /** UI Vars */
    LinearLayout  BtnStudyManager;
    /**
     * The two count labels show the done count over the standard count, filled in
     * setCurrentStudyCount.
     */
    TextView txvCurrentTUCount, txvCurrentRPCount,TxvBookTitle;
    /**
     * Starts empty so setBtnClickable can loop before any grid exists. setModeLayout resizes it to
     * the grid's cell count, and addModeLayout fills only the indexes of real modes.
     */
    LinearLayout[] modeLinear = new LinearLayout[0];
    ImageView studyManagerImg;

    LinearLayout LayoutChapterContainer;
    ViewPager VPTutorial;

    /** Logic Vars */
    ArrayList<String> currentModes;
    /**
     * Gate for onClick. setBtnClickable(true) in onActivityResult is the only place that sets it
     * true.
     */
    private boolean mClickable = false;
    Handler mHandler;

    /**
     * Makes onResume build the screen only once per load. onClick resets it so the next onResume
     * rebuilds everything.
     */
    private boolean isLoaded = false;

    /**
     * Number of tutorial pages; selecting the page at index MAX_TUTORIAL_PAGE-1 ends the tutorial.
     */
    private final int MAX_TUTORIAL_PAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalLog.appendLog("ModeSelectActivity - Start!");
        // Registering with ManagerActivity lets finishAllActivity close this screen too. onDestroy
        // unregisters it.
        ManagerActivity.getInstance().addActivity(this);
        setContentView(R.layout.activity_modeselect);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The result is ignored here. onResume repeats the check and only sets up the screen when
        // it returns true.
        new DebugCheck().debug(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerActivity.getInstance().removeActivity(this);
        // Drops the pending setCarrot polling runnable so it cannot touch views after destruction.
        if(mHandler != null) mHandler.removeCallbacksAndMessages(null);

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "RESULTCODE : " + resultCode );
        LocalLog.appendLog("ModeSelectActivity - onActivityResult result = " + resultCode);
        // Called when LoadingActivity (request code 0) returns. It refreshes counts and the carrot
        // image and unlocks the buttons whatever resultCode is, which is only logged.
        setCurrentStudyCount();
        studyManagerImg.setImageResource(CarrotInfo.getInstance().setCarrot());
        setBtnClickable(true);
    }

    @Override
    protected void onResume() {
        fireLog();
        LocalLog.appendLog("ModeSelectActivity - onResume BookCode = " + GnBInfo.getInstance().selectedBookCode);
        LocalLog.appendLog("ModeSelectActivity - onResume BookTitle = " + GnBInfo.getInstance().selectedBookTitle);
        // Passing 0, 0 disables the transition animation for this screen.
        overridePendingTransition(0, 0);
        super.onResume();

        if(new DebugCheck().debug(this)){
            if (NetworkCheck.checkNetwork(getApplicationContext())) {
                // Runs on every resume that has network, even when the screen is already loaded.
                initChapterListInfo();
                if(!isLoaded){
                    isLoaded = true;
                    // On the first pass initResources has not run, so the views are still null and
                    // buttons can only be disabled on later passes.
                    if(LayoutChapterContainer !=null) setBtnClickable(false);
                    initResources();

                    CustomSharedPreference shared = new CustomSharedPreference(getApplicationContext());
                    // The per-user key "<id>_TUTORIAL" is false on the first visit. That visit
                    // sets it to true and shows the tutorial, and loading waits until the tutorial
                    // ends. Later visits load at once.
                    if (shared.GetSPBoolean(GnBInfo.getInstance().id + "_TUTORIAL", false)) {
                        loadStudyInfo();
                    } else {
                        shared.SetSPBoolean(GnBInfo.getInstance().id + "_TUTORIAL", true);
                        VPTutorial.setVisibility(View.VISIBLE);
                        VPTutorial.bringToFront();
                    }

                    // The grid is only built when the chapter XML loads. setStudyModeVisible must
                    // run before setModeLayout because it fills currentModes.
                    if(ChapterXML.getInstance().get_xml()) {
                        InitGnBInfo.getInstance().initSelectedChapterInfo();
                        setStudyModeVisible();
                        setModeLayout();
                        // Called again after setModeLayout so the newly built cells start
                        // disabled. The earlier call only reached the previous grid's cells.
                        setBtnClickable(false);
                        setCarrot();
                    }else {
                        Toast.makeText(this, "챕터리스트 정보를 불러오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
                        // On failure the grid is not built and selection content info is reset;
                        // isLoaded stays true, so later resumes do not retry.
                        InitGnBInfo.getInstance().initSelectContentInfo();
                    }


                }
            }else{
                // Without network, the alert's confirm button closes every activity registered
                // with ManagerActivity.
                AlertService alertService = new AlertService(){
                    @Override
                    public void setPositiveBtn() {
                        ManagerActivity.getInstance().finishAllActivity();
                        super.setPositiveBtn();
                    }
                };
                alertService.singleAlert(ModeSelectActivity.this, "네트워크 연결 상태가 원활하지 않습니다. 네트워크 연결상태를 확인하신 후 이용해주세요.", "확인");
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs. The tutorial fragments read the orientation when the adapter creates them.
        Log.i(TAG, "onConfigurationChanged !!! : " + newConfig.orientation);

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while loading. Each accepted tap locks all buttons and clears isLoaded,
        // so the rebuild on return relocks them until onActivityResult.
        if (mClickable) {
            isLoaded = false;
            setBtnClickable(false);

            // The study manager cell opens WebViewActivity with title "SM". Every other cell
            // carries an Integer tag that indexes currentModes.
            if (v.getId() == BtnStudyManager.getId()) {
                LocalLog.appendLog("ModeSelectActivity - onClick " + " = SM");
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("TITLE", "SM");
                startActivity(i);
            } else {
                LocalLog.appendLog("ModeSelectActivity - onClick " + " = " + currentModes.get((Integer)v.getTag()));
                if (currentModes.get((Integer)v.getTag()).equals("VOCARACE")) {
                    Log.i(TAG, "VOCARACE !!!");
                    // Voca Race leaves this app through SwitchApplication with the package name
                    // "gnb.voca".
                    SwitchApplication.getInstance().startVocaApplication(this, "gnb.voca");
                } else if (currentModes.get((Integer)v.getTag()).equals("DL")) {
                    Log.i(TAG, "DIALOGUE !!!");

                    // Entry time is stored in epoch seconds before the mode starts.
                    StudyInfo.getInstance().setEntryTime(System.currentTimeMillis() / 1000);

                    Intent i = new Intent(getApplicationContext(), LoadingActivity.class);
                    i.putExtra("status", "DL");
                    startActivity(i);
                } else if (currentModes.get((Integer)v.getTag()).equals("LN")) {
                    Log.i(TAG, "LISTENING !!!");
                    StudyInfo.getInstance().setEntryTime(System.currentTimeMillis() / 1000);

                    Intent i = new Intent(getApplicationContext(), LoadingActivity.class);
                    i.putExtra("status", "LN");
                    startActivity(i);
                } else if (currentModes.get((Integer)v.getTag()).equals("TU")) {
                    Log.i(TAG, "THOUGHT UNIT !!!");
                    StudyInfo.getInstance().setEntryTime(System.currentTimeMillis() / 1000);

                    // Thought Unit opens StudyTUActivity directly. DL, LN and RP go through
                    // LoadingActivity with their code as "status".
                    Intent i = new Intent(getApplicationContext(), StudyTUActivity.class);
                    startActivity(i);
                } else if (currentModes.get((Integer)v.getTag()).equals("RP")) {
                    Log.i(TAG, "ROLE PLAY !!!");
                    StudyInfo.getInstance().setEntryTime(System.currentTimeMillis() / 1000);

                    Intent i = new Intent(getApplicationContext(), LoadingActivity.class);
                    i.putExtra("status", "RP");
                    startActivity(i);
                }
            }
        }
    }
    /**
     * Supplies four TutorialFragments, each created with its page index and the current
     * orientation.
     */
    private final class pagerAdapter extends FragmentPagerAdapter {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // getItem returns null for any other position.
            if (position >= 0 && position < MAX_TUTORIAL_PAGE) {
                switch (position) {
                    case 0:
                        return TutorialFragment.newInstance(
                                0,
                                getResources().getConfiguration().orientation);
                    case 1:
                        return TutorialFragment.newInstance(
                                1,
                                getResources().getConfiguration().orientation);
                    case 2:
                        return TutorialFragment.newInstance(
                                2,
                                getResources().getConfiguration().orientation);
                    case 3:
                        return TutorialFragment.newInstance(
                                3,
                                getResources().getConfiguration().orientation);
                }
            }

            return null;
        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE tells the ViewPager that no existing fragment keeps its place, so all
            // are recreated whenever the data set is reported changed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return MAX_TUTORIAL_PAGE;
        }
    }

    @Override
    public void onBackPressed() {
        // Back during the tutorial skips it, the same as reaching the last page. Otherwise chapter
        // info is reset and the screen closes.
        if(VPTutorial.getVisibility() == View.VISIBLE) {
            loadStudyInfo();
            return;
        }else {
            initChapterListInfo();
            this.finish();
        }
    }

    /**
     * Both resets go through the shared InitGnBInfo singleton, so they affect state that other
     * screens read.
     */
    private void initChapterListInfo() {
        // initialize study info
        InitGnBInfo.getInstance().initStudyInfo();

        // initialize chapter info
        InitGnBInfo.getInstance().initSelectedChapterInfo();
    }

    private void loadStudyInfo() {
        // Hides the tutorial first so the pager no longer covers the screen after LoadingActivity
        // returns.
        VPTutorial.setVisibility(View.GONE);
        InitGnBInfo.getInstance().initSelectedChapterInfo();

        // initSelectedChapterInfo ends up running twice here, once directly and once inside
        // initChapterListInfo.
        initChapterListInfo();

        LocalLog.appendLog("ModeSelectActivity - Finish!");
        Intent i = new Intent(getApplicationContext(),LoadingActivity.class);
        i.putExtra("status", "CHAPTER");
        // Request code 0. The result arrives in onActivityResult, which is where the buttons get
        // unlocked.
        startActivityForResult(i, 0);
    }

    private void initResources() {

        // Must run before any other method touches these views. onResume calls it once per load,
        // before the tutorial check.
        TxvBookTitle = (TextView)findViewById(R.id.txv_booktitle);
        TxvBookTitle.setText(GnBInfo.getInstance().selectedBookTitle);

        txvCurrentTUCount = (TextView) findViewById(R.id.txv_tu_count);
        txvCurrentRPCount = (TextView) findViewById(R.id.txv_rp_count);
        LayoutChapterContainer = (LinearLayout) findViewById(R.id.chapter_container_layout);

        // tutorial pager; reaching the last page starts loading the study info
        VPTutorial = (ViewPager)findViewById(R.id.vp_tutorial);
        VPTutorial.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        VPTutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "TUTORIAL POSITION : " + position + "/" + (MAX_TUTORIAL_PAGE-1));
                // Selecting the last page (index 3 when MAX_TUTORIAL_PAGE is 4) ends the tutorial
                // and starts loading.
                if(position >= (MAX_TUTORIAL_PAGE-1)) loadStudyInfo();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "TUTORIAL STATE : " + state);
            }
        });

        BtnStudyManager  = (LinearLayout) findViewById(R.id.btn_study_manager);
        BtnStudyManager.setOnClickListener(this);
        studyManagerImg = (ImageView)findViewById(R.id.btn_study_manager_img);
        // Default carrot image until CarrotInfo supplies one in setCarrot or onActivityResult.
        studyManagerImg.setImageResource(R.drawable.img_carrot_1);
    }

    private void setModeLayout() {
        // Clears the previous grid, so a rebuild after returning from a mode does not duplicate
        // rows.
        LayoutChapterContainer.removeAllViews();
        // Rounds the mode count up to a multiple of 3, the number of grid cells. For example 4
        // modes gives 4 + (3 - 1) = 6, 3 gives 3, and 0 gives 0.
        int horizontalLayoutNum = currentModes.size() % 3 == 0 ? currentModes.size() : currentModes.size() + (3 - currentModes.size() % 3);
        modeLinear = new LinearLayout[horizontalLayoutNum];
        // A row is created even with no modes, but it is only added when it holds cells.
        LinearLayout horizontalLayout = newHorizontalLayout();

        /*********** add mode button layouts *************/
        int pos = 0;
        for (int i = 0; i < currentModes.size(); i++) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            horizontalLayout.addView(addModeLayout(i), param);
            pos++;

            // Every third mode closes the row. With 4 modes the row is added after i = 2, and mode
            // 3 starts a new row, leaving pos at 1.
            if ((i + 1) % 3 == 0) {
                LayoutChapterContainer.addView(horizontalLayout);
                horizontalLayout = newHorizontalLayout();
                pos = 0;
            }
        }

        /************* add borders in case of incomplete layout **************/
        if (pos != 0) {
            for (; pos < 3; pos++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                horizontalLayout.addView(addModeLayout(-1), param);
            }
            LayoutChapterContainer.addView(horizontalLayout);
        }
    }

    private LinearLayout newHorizontalLayout() {
        // Weight 1 shares the container's height among the rows.
        LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setLayoutParams(param);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    /**
     * An argument of -1 builds a 60dp placeholder that is not stored in modeLinear and has no
     * listener. Any other index builds a real cell, stores it, and tags it with its index for
     * onClick.
     */
    private LinearLayout addModeLayout(int pos) {
        if (pos != -1) {
            modeLinear[pos] = addModeLayoutInImageAndText(pos);
            modeLinear[pos].setTag(pos);
            modeLinear[pos].setOnClickListener(this);

            return modeLinear[pos];
        } else {
            LayoutParams pl = new LinearLayout.LayoutParams(SizeConversion.DPtoPX(60, getApplicationContext()),
                    SizeConversion.DPtoPX(60, getApplicationContext()));
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setLayoutParams(pl);

            return layout;
        }
    }

    private LinearLayout addModeLayoutInImageAndText(int pos) {
        LayoutParams pl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(pl);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Only the first row (indexes 0-2) gets 25dp top padding; every cell gets 25dp bottom
        // padding.
        layout.setPadding(0, SizeConversion.DPtoPX(pos < 3 ? 25 : 0, getApplicationContext()), 0, SizeConversion.DPtoPX(25, getApplicationContext()));

        // for empty layout
        if (pos >= currentModes.size()) {
            return layout;
        }
        // add images
        pl = new LinearLayout.LayoutParams(SizeConversion.DPtoPX(52, getApplicationContext()),
                SizeConversion.DPtoPX(52, getApplicationContext()));
        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ScaleType.FIT_CENTER);
        iv.setBackgroundResource(getModeResource(pos));
        iv.setLayoutParams(pl);

        // add texts
        pl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pl.topMargin = SizeConversion.DPtoPX(5, getApplicationContext());
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(Color.parseColor("#969696"));
        tv.setText(getModeText(pos));
        tv.setLayoutParams(pl);

        layout.addView(iv, 0);
        layout.addView(tv, 1);
        // The touch listener only recolors the label while pressed. Returning false leaves the
        // event unconsumed, so the cell's click listener still receives the tap.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Child 1 is the label added above; index 0 is the icon.
                TextView tv = (TextView) layout.getChildAt(1);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        tv.setTextColor(Color.parseColor("#0C6676"));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        tv.setTextColor(Color.parseColor("#969696"));
                        break;
                }

                return false;
            }
        });

        return layout;
    }

    private int getModeResource(int pos) {
        // Maps a mode code to its button drawable. An unrecognised code gives 0.
        if (currentModes.get(pos).equals("VOCARACE"))
            return R.drawable.btn_voca;
        else if (currentModes.get(pos).equals("DL"))
            return R.drawable.btn_dialogue;
        else if (currentModes.get(pos).equals("LN"))
            return R.drawable.btn_listening;
        else if (currentModes.get(pos).equals("TU"))
            return R.drawable.btn_thought_unit;
        else if (currentModes.get(pos).equals("RP"))
            return R.drawable.btn_roleplay;

        return 0;
    }

    private String getModeText(int pos) {
        // Maps a mode code to its label. An unrecognised code gives "".
        if (currentModes.get(pos).equals("VOCARACE"))
            return "Voca Race";
        else if (currentModes.get(pos).equals("DL"))
            return "Dialogue";
        else if (currentModes.get(pos).equals("LN"))
            return "Listening";
        else if (currentModes.get(pos).equals("TU"))
            return "Thought Unit";
        else if (currentModes.get(pos).equals("RP"))
            return "Role Play";

        return "";
    }

    private void setCurrentStudyCount() {
        String currTU = StudyInfo.getInstance().getTu_cnt();
        String currRP = StudyInfo.getInstance().getRole_cnt();

        // An empty count shows as 0. For example, tu_cnt "" with tu_std "10" renders "0/10".
        currTU = currTU.equals("") ? "0" : currTU;
        currRP = currRP.equals("") ? "0" : currRP;

        txvCurrentTUCount.setText(currTU + "/" + StudyInfo.getInstance().getTu_std());
        txvCurrentRPCount.setText(currRP + "/" + StudyInfo.getInstance().getRole_std());
    }

    private void setStudyModeVisible() {
        // Each entry of chapterModeOpt is a digit string. Flag 1 is Thought Unit, flag 2 is
        // Dialogue ("1") or Listening ("2"), and flag 3 is Role Play. The code needs at least
        // three characters per entry.
        String[] modeFlags = null;
        modeFlags = GnBInfo.getInstance().chapterModeOpt[0].split("");
        // Depending on the Java version, split("") may or may not return a leading "" element.
        // This step shifts the characters right when that element is absent, so flags always sit
        // at indexes 1-3. For example "120" becomes ["", "1", "2", "0"].
        if (modeFlags[0] != null && modeFlags[0].trim().length() > 0) {
            String[] arCopy = new String[modeFlags.length + 1];
            arCopy[0] = "";
            System.arraycopy(modeFlags, 0, arCopy, 1, modeFlags.length);
            modeFlags = arCopy;
        }

        // Slot 0 is reused for the voca option; any non-empty value enables Voca Race.
        modeFlags[0] = GnBInfo.getInstance().chapterVocaOpt;

        // Merges the remaining chapter entries, and a flag still "0" takes the first non-zero
        // value found. For example, first "000" then "110" gives flags 1 = "1" and 2 = "1" while
        // flag 3 stays "0", producing DL and TU.
        for (int i = 1; i < GnBInfo.getInstance().chapterModeOpt.length; i++) {
            String[] chapterFlags = GnBInfo.getInstance().chapterModeOpt[i].split("");
            if (chapterFlags[0] != null && chapterFlags[0].trim().length() > 0) {
                String[] arCopy = new String[chapterFlags.length + 1];
                arCopy[0] = "";
                System.arraycopy(chapterFlags, 0, arCopy, 1, chapterFlags.length);
                chapterFlags = arCopy;
            }

            if (modeFlags[1].equals("0") && !chapterFlags[1].equals("0")) {
                modeFlags[1] = chapterFlags[1];
            }

            if (modeFlags[2].equals("0") && !chapterFlags[2].equals("0")) {
                modeFlags[2] = chapterFlags[2];
            }

            if (modeFlags[3].equals("0") && !chapterFlags[3].equals("0")) {
                modeFlags[3] = chapterFlags[3];
            }
        }

        // The grid order follows the order of these adds: Voca Race, Dialogue or Listening,
        // Thought Unit, Role Play.
        currentModes = new ArrayList<String>();
        if (!modeFlags[0].equals("")) {
            currentModes.add("VOCARACE");
        }
        if(modeFlags[2].equals("1")) {
            currentModes.add("DL");
        }
        if(modeFlags[2].equals("2")) {
            currentModes.add("LN");
        }
        if(modeFlags[1].equals("1")) {
            currentModes.add("TU");
        }
        if(modeFlags[3].equals("1")) {
            currentModes.add("RP");
        }
    }
    /**
     * Re-posts itself every 100 ms on the handler until studyInfoToday is non-empty. It has no
     * timeout and is stopped only by onDestroy. It then shows the counts and study manager button
     * and sets the speech engine's speaker group and score cutoff. Both come from per-user levels
     * that default to 1. Finally it reveals the grid.
     */
    private void setCarrot(){
        // poll until today's study info has arrived
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (GnBInfo.getInstance().studyInfoToday.equals("")) {
                    mHandler.postDelayed(this, 100);
                } else {
                    setCurrentStudyCount();
                    BtnStudyManager.setVisibility(LinearLayout.VISIBLE);
                    studyManagerImg.setImageResource(CarrotInfo.getInstance().setCarrot());

                    CustomSharedPreference shared = new CustomSharedPreference(
                            getApplicationContext());

                    EngineRecognize.getUtteranceEvaluation().SetSpeakerGroup(
                            shared.GetSPInt(
                                    GnBInfo.getInstance().id + "_AGE_LEVEL", 1));
                    ScoreCutOffPoint
                            .setScoreCutOffPoint(
                                    getApplicationContext(),
                                    shared.GetSPInt(
                                            GnBInfo.getInstance().id + "_LEVEL",
                                            1));
                    LayoutChapterContainer.setVisibility(View.VISIBLE);
                    Log.d(TAG,
                            "150515 SCORE CUT OFF POINT : "
                                    + ScoreCutOffPoint.getScoreCutOffPoint());
                    Log.d(TAG, "150515 SPEAK AGE : "
                            + ScoreCutOffPoint.getSpeakerAge());

                    mHandler.removeMessages(0);
                }
            }
        };
        // The handler is created once, on the thread that calls onResume, and reused by later
        // reloads.
        if(mHandler == null) mHandler = new Handler();
        mHandler.post(r);
    }

    /**
     * Stores the gate and applies it through DoubleClickBarrier to the study manager button and
     * every modeLinear entry.
     */
    private void setBtnClickable(boolean clickable){
        mClickable = clickable;
        DoubleClickBarrier.setClickableLinear(BtnStudyManager, mClickable);
        for(int i=0; i<modeLinear.length; i++){
            DoubleClickBarrier.setClickableLinear(modeLinear[i], mClickable);
        }
    }

    private void fireLog(){
        String bookCode = GnBInfo.getInstance().selectedBookCode;
        String bookTitle = GnBInfo.getInstance().selectedBookTitle;
        // Adds a crash-report breadcrumb, including the book code and title only when both are
        // non-null.
        if(bookCode==null || bookTitle == null) {
            FirebaseCrash.log("ModeSelectActivity");
        }else{
            FirebaseCrash.log("ModeSelectActivity bookCode["+bookCode+"] booktitle["+bookTitle+"]");
        }
    }
}
