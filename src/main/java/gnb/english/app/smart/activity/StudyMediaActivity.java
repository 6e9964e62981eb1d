/*
 * Plays a chapter's study video beside a scrolling subtitle list, keeps the highlighted line in
 * step with playback, and lets the learner switch chapters from a side drawer. Chapter, script and
 * book data are read from the GnBInfo singleton. setResources points the VideoView at the
 * chapter's file, and the prepared callback fills the list and unlocks the drawer. While playing,
 * a MediaThread ticks every 100 ms to count down the auto-hide of the play/pause button and to
 * advance the current script line, posting messages to mHandler so that views change on the main
 * thread. Chapter changes and exit go through StudyInfo and LoadingActivity, and an OK result
 * reloads the chapter through changeChapter.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mivavan.lib.EngineRecognize;
import com.mivavan.lib.EngineRecord;
import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.CarrotInfo;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.interfaces.SubScriptData;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.CustomDialog;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.DatabaseLastChapterInfo;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.DoubleClickBarrier;
import gnb.english.app.smart.util.FireCrash;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.NetworkCheck;
import gnb.english.app.smart.util.SizeConversion;
import gnb.english.app.smart.xml.StudyContentXML;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyMediaActivity extends AppCompatActivity {

    private static final String TAG = "StudyMediaActivity";

    // 전처리 변수
    private final int SEND_REQUEST = 0;
    /**
     * Auto-hide delay for the play/pause button in milliseconds; doTimer subtracts 100 on each 100
     * ms thread tick, so 2000 hides it after about 20 ticks, roughly two seconds.
     */
    private final int DEFAULT_TIMEOUT = 2000;
    /**
     * Used both as the floor of currentTimer and as the message code that hides the controller, so
     * the value 0 has two meanings.
     */
    private final int DISABLE_TIMER = 0;
    private final int ENABLE_TIMER = 1;
    /**
     * Message codes for mHandler; handlerJob sends each one to setControllerUI and also checks it
     * for CHANGE_BACKGROUND.
     */
    private final int HIDE_CONTROLLER = 3;
    private final int CHANGE_BACKGROUND = 2;
    /**
     * Result code from the LoadingActivity that makes onActivityResult finish this screen instead
     * of changing chapter.
     */
    private final int RESULT_FINISH = 10;

    // layout variables
    private LinearLayout llSubscriptLayout;
    private RelativeLayout rlVideo;
    /**
     * Recreated on every setThreadAndHandler; it is built on the UI thread, so its handleMessage
     * runs there even though MediaThread posts to it.
     */
    public Handler mHandler;
    public ImageView ivPauseBtn;
    public ListViewAdapter lvaSubScript;
    public ListView lvSubscript;

    // 수업 시 사용 변수
    public EngineRecord mRecord = new EngineRecord();
    /**
     * Nulled by recycleThreadAndHandler after its loop is told to stop, so the next play creates a
     * fresh thread; a Java Thread cannot be started twice.
     */
    public MediaThread mThread;
    public boolean isAlreadySendCarrot = false; // 캐롯 전송 유무
    /**
     * When set, an OK result from the send screen only resumes playback and clears this flag
     * instead of changing chapter.
     */
    public boolean isSENDBSending = false;
    private VideoView VVVideo;
    private TextView tvSubScriptOpt;
    private TextView txvTitle;
    private ImageView ImgCarrot;

    //Used Dialog
    private CustomDialog mChaptermovecd;

    // Video Layout Variables
    private LinearLayout llSubscriptOpt;
    /**
     * Study mode code (DL, LN, RP or RD) set by initMode; while it is still empty, every mode
     * check fails and initLinear falls back to flag index 2.
     */
    private String mode = "";
    /**
     * Holds ENG, KOR or NONE in DL/LN modes, or an actor code in RP/RD modes; actor codes fall
     * through to the English text in addListView and modifyListView.
     */
    private String subtitleOption = "ENG"; // 자막 옵션
    private String currentScriptStatus = "IDLE"; // 현재 스크립트의 상태
    /**
     * Indexed by chapter, not by button slot; chapters without the current mode keep a null entry.
     */
    private TextView[] tvChBtn;
    /**
     * Maps a button's array index to its chapter index; initLinear fills it with the identity i to
     * i for every chapter that gets a button.
     */
    private int[] chapterIndex = null;
    /**
     * Last orientation passed to setOrientationLayoutParam; the adapter reads it to decide whether
     * to show the first and last margin rows.
     */
    private int currentRotate = 0;
    /**
     * Video position saved in onPause and restored by a seek in onResume.
     */
    private int pausePosition = 0;
    private int currentChapter = 0;
    /**
     * Index into actorsCode and actorsRoleSymbol for the actor whose lines are shown in RP/RD
     * modes.
     */
    private int currentRoleTypeIndex = 0;
    private int currentScriptPosition = 0;
    /**
     * Remaining milliseconds before the controller hides; a value above 0 also tells the video
     * touch listener that the controller is currently shown.
     */
    private int currentTimer = DEFAULT_TIMEOUT;
    /**
     * Makes onResume run init only once; onCreate also sets it on the error path so that no views
     * are initialised there.
     */
    private boolean isCreated = false; // 생성 유무
    /**
     * Reset by setResources before each new video URI so the prepared listener does the list and
     * drawer setup once per loaded video.
     */
    private boolean isPrepared = false; // 준비 유무
    private boolean isTimerable = false; // 타이머 사용 유무
    /**
     * Stops setExitFunction from launching the send screen more than once; it is never cleared in
     * this class.
     */
    private boolean isSending = false; // 전송 유무
    /**
     * When false, checkScriptPosition leaves the current line alone; roleplay pauses clear it and
     * every play sets it again.
     */
    private boolean ischeckScript =true;

    // Android Layout
    public DrawerLayout dlDrawer;
    public ActionBarDrawerToggle dtToggle;

    // LISTENER
    private View.OnClickListener pauseBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d("StudyMediaActivity", "BTN CLICK " + VVVideo.isPlaying());
            showController();
            // Pause applies while either the video plays or the recorder reports Recording; in
            // RP/RD modes the video is first rewound to the start of the current line so that
            // resuming replays that line.
            if (VVVideo.isPlaying() || mRecord.getRecordStatus().equals("Recording")) {
                if(studyMode().equals("RP") || studyMode().equals("RD")){
                    int currentposition = GnBInfo.getInstance().scriptInfo.qStart[getCurrentScriptPosition()];
                    setCurrentVideoPosition(currentposition);
                }
                videoPause();
            }
            else {
                videoPlay();
            }
        }
    };
    /**
     * Toggles the controller: a positive timer means the button is showing, so the tap hides it,
     * otherwise it shows it for DEFAULT_TIMEOUT; returning false leaves the touch unconsumed.
     */
    private View.OnTouchListener videoLayoutListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            Log.d("StudyMediaActivity", "VIDEOCLCICK");
            if (currentTimer > 0) {
                Log.d("StudyMediaActivity", "VIDEOCLCICK HIDE CONTROLLER");
                LocalLog.appendLog("StudyMediaActivity - videoclick hide controller");
                hideController();
            }
            else {
                Log.d("StudyMediaActivity", "VIDEOCLCICK SHOW CONTROLLER");
                LocalLog.appendLog("StudyMediaActivity - videoclick show controller");
                showController();
            }

            return false;
        }
    };
    private MediaPlayer.OnPreparedListener videoPreparedListner = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (!isPrepared) {
                videoOnPrepared(mp);
                videoFirstSetting();
                removeListView();
                addListView(subtitleOption);
                resetPosition();
                setDrawerEvent(true);
                isPrepared = true;
            }
        }
    };
    /**
     * On reaching the end, playback is paused and the user is offered the next chapter that has
     * content for the current mode, or chapter 0 when the current chapter is the last counted one.
     */
    private MediaPlayer.OnCompletionListener videoCompletionListner = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg0) {

            Log.d("StudyMediaActivity", "영상 재생 종료.");
            LocalLog.appendLog("StudyMediaActivity - video play end");
            videoPause();

            int nextChapter;
            // chapterCountTotal is a string parsed here; when the current chapter is the last by
            // that count, the else branch goes straight to chapter 0.
            if (currentChapter < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal) - 1) {

                nextChapter = currentChapter + 1;
                int fallback = nextChapter;

                // Scans forward for a chapter whose mode flag is not "0". If the last index is
                // passed without a match, the fallback becomes 0; for example, with 5 chapters,
                // current 1 and chapters 2 to 4 flagged "0", the scan visits 2, 3 and 4, sets
                // fallback to 0 at 4, and then stops at 5 with 0.
                while (true) {
                    if (nextChapter >= GnBInfo.getInstance().chapterModeOpt.length) {
                        nextChapter = fallback;
                        break;
                    }

                    // Splitting on the empty string gives one entry per character, and on some
                    // Java versions a leading empty entry; the block below adds that leading entry
                    // when it is missing, so index 1 is always the first character, index 2 the
                    // second and index 3 the third.
                    String[] split = GnBInfo.getInstance().chapterModeOpt[nextChapter].split("");
                    if (split[0] != null && split[0].trim().length() > 0) {
                        String[] modifiedSplit = new String[split.length + 1];
                        modifiedSplit[0] = "";
                        System.arraycopy(split, 0, modifiedSplit, 1, split.length);
                        split = modifiedSplit;
                    }

                    // 해당 챕터에 모드가 있는지 판별
                    if (studyMode().equals("DL") || studyMode().equals("LN")) {
                        if (!split[2].equals("0")) {
                            break;
                        }
                    } else if (studyMode().equals("RP") || studyMode().equals("RD")) {
                        if (!split[3].equals("0")) {
                            break;
                        }
                    }

                    // 최대카운트까지 해당 모드가 없을경우 다시 0챕터로
                    if (nextChapter == GnBInfo.getInstance().chapterModeOpt.length - 1) {
                        // Reached only at the last index without a match, so running past the end
                        // lands on chapter 0 instead of the first candidate.
                        fallback = 0;
                    }
                    nextChapter++;
                }
            } else {
                nextChapter = 0;
            }

            final int idx = nextChapter;
            // A fresh dialog is built each time so that its buttons capture the new idx; the
            // isShowing check keeps a second completion from stacking another one.
            if (!mChaptermovecd.isShowing()) {

                mChaptermovecd = new CustomDialog(StudyMediaActivity.this, R.style.DialogTheme) {

                    @Override
                    public void isLeftButtonClick() {
                        // Declining the move rewinds the same chapter to its first frame and first
                        // line and shows the controller.
                        super.isLeftButtonClick();
                        videoFirstSetting();
                        resetPosition();
                        showController();
                    }

                    @Override
                    public void isRightButtonClick() {
                        super.isRightButtonClick();
                        // Accepting stores the target chapter as the last chapter in the local
                        // database and then starts the send flow; the chapter itself is reloaded
                        // only when the send screen returns OK.
                        currentChapter = idx;
                        FirebaseCrash.log("Alert click ch:[" + (currentChapter +1) + "]");
                        LocalLog.appendLog("StudyMediaActivity - Alert cancel click. ch = [" + (currentChapter + 1) + "]");
                        DatabaseLastChapterInfo.getInstance().open(getApplicationContext());
                        DatabaseLastChapterInfo.getInstance().updateRecord("CHAPTER", currentChapter);
                        DatabaseLastChapterInfo.getInstance().close();
                        resetPosition();
                        sendStudyInfo();
                    }
                };

                mChaptermovecd.setCancelable(false);
                mChaptermovecd.setThemeColor("#0C6676", "#138898");
                mChaptermovecd.setButtonCount(2);
                mChaptermovecd.setButtonText("아니오","예");
                mChaptermovecd.setTitleText("GnB English");
                mChaptermovecd.setContentText(getChapterName(true, idx) + "(으)로 이동하시겠습니까?");
                mChaptermovecd.showHUD();
            }
        }

    };

    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txv_title) {
                if (dlDrawer.isDrawerOpen(GravityCompat.START)) {
                    dlDrawer.closeDrawer(GravityCompat.START);
                } else {
                    dlDrawer.openDrawer(GravityCompat.START);
                }
            }
        }
    };

    /**
     * Ignored until the video is prepared and while the drawer is open, so the list is never
     * rebuilt mid-setup.
     */
    private View.OnClickListener subScriptOptListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isPrepared && !dlDrawer.isDrawerOpen(GravityCompat.START)) {
                if (studyMode().equals("DL") || studyMode().equals("LN")) {
                    // DL/LN modes cycle ENG to KOR to NONE and back to ENG, based on the label
                    // currently shown.
                    if (tvSubScriptOpt.getText().equals("ENG")) {
                        subtitleOption = "KOR";
                    } else if (tvSubScriptOpt.getText().equals("KOR")) {
                        subtitleOption = "NONE";
                    } else if (tvSubScriptOpt.getText().equals("NONE")) {
                        subtitleOption = "ENG";
                    }
                    tvSubScriptOpt.setText(subtitleOption);
                } else if (studyMode().equals("RP") || studyMode().equals("RD")) {
                    // RP/RD modes rewind to the start of the current line and pause before
                    // switching the actor.
                    int currentposition = GnBInfo.getInstance().scriptInfo.qStart[getCurrentScriptPosition()];
                    setCurrentVideoPosition(currentposition);
                    videoPause();
                    showController();

                    // Guards against an index left past the end of actorsCode, for example when
                    // the actor list is empty.
                    if (currentRoleTypeIndex >= GnBInfo.getInstance().scriptInfo.actorsCode.size()) {
                        return;
                    }

                    String text = "";
                    // The actor advances cyclically only when the current option matches the actor
                    // at the index: with 2 actors, index 1 goes to 0. If it does not match, the
                    // label is cleared to an empty string and the index stays.
                    if (subtitleOption.equals(GnBInfo.getInstance().scriptInfo.actorsCode.get(currentRoleTypeIndex))) {
                        if (currentRoleTypeIndex < GnBInfo.getInstance().scriptInfo.actorsCode.size() - 1) {
                            currentRoleTypeIndex++;
                        } else {
                            currentRoleTypeIndex = 0;
                        }
                        subtitleOption = GnBInfo.getInstance().scriptInfo.actorsCode.get(currentRoleTypeIndex);
                        text = GnBInfo.getInstance().scriptInfo.actorsRoleSymbol.get(currentRoleTypeIndex);
                    }
                    tvSubScriptOpt.setText(text);
                }
                // Only the text of existing rows is rewritten, so the selection and scroll
                // position are kept.
                modifyListView(subtitleOption);
            }
        }

    };
    /**
     * Makes sure that a drag pauses only on the first ACTION_MOVE of a gesture; ACTION_UP clears
     * it for the next gesture.
     */
    private boolean actionReset = false;
    private View.OnTouchListener subScriptListViewListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View arg0, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!actionReset) {
                        actionReset = true;
                        // In RP/RD modes the video is rewound to the start of the highlighted line
                        // before pausing, as in the pause button.
                        if (studyMode().equals("RP") || studyMode().equals("RD")) {
                            LocalLog.appendLog("StudyMediaActivity - move currentScript Position");
                            int currentposition = GnBInfo.getInstance().scriptInfo.qStart[getCurrentScriptPosition()];
                            setCurrentVideoPosition(currentposition);
                        }
                        videoPause();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    actionReset = false;
                    break;
            }

            // Returning false leaves the event to the ListView so scrolling still works.
            return false;
        }
    };


    /***
     * Life cycle and override methods *
     ***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen so that finishAllActivity on the error path, and unregistration in
        // onDestroy, cover it.
        ManagerActivity.getInstance().addActivity(this);
        setContentView(R.layout.activity_newstudymedia);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without chapter mode flags, or with the debug flag set to Error, nothing can be laid
        // out, so the screen logs the state and restarts the app at IntroActivity instead of
        // building views.
        if(GnBInfo.getInstance().chapterModeOpt == null || GnBInfo.getInstance().Debug.equals("Error")) {
            // Setting both flags keeps onResume from calling init and keeps the exit path from
            // sending study info for this aborted screen.
            isCreated = true;
            isSending = true;

            HashMap<String, String> map = new HashMap<>();
            map.put("id", GnBInfo.getInstance().id);
            map.put("bookcode", GnBInfo.getInstance().selectedBookCode);
            map.put("debug", GnBInfo.getInstance().Debug);
            if(GnBInfo.getInstance().chapterModeOpt == null){
                map.put("opt","Null");
                LocalLog.appendLog("StudyMediaActivity - error opt null");
            } else {
                LocalLog.appendLog("StudyMediaActivity - error opt presence");
                map.put("opt","presence");
            }
            FireCrash.getInstance().fireLog("SM-chapterModeOpt Error",map);

            ManagerActivity.getInstance().finishAllActivity();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(getPackageName(), "gnb.english.app.smart.activity.IntroActivity");
            startActivity(intent);
        } else {
            // The toolbar must come first because initLinear and the later listeners use dlDrawer
            // and dtToggle.
            initToolbar();
            initLinear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // // 디버깅 체크 및 인터넷 체크
        if (new DebugCheck().debug(this) && NetworkCheck.checkNetwork(getApplicationContext())) {
            // init runs only after the debug and network checks pass, and only once; if a check
            // fails, the screen stays uninitialised until a later resume passes.
            if (!isCreated) {
                isCreated = true;
                init();
            }

            if (VVVideo != null) {
                // Restores the position that onPause saved; on the first resume pausePosition is
                // 0.
                VVVideo.seekTo(pausePosition);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VVVideo != null) {
            videoPause();
            // The position is read after pausing so that it matches the frame shown when the
            // screen comes back.
            pausePosition = VVVideo.getCurrentPosition();
        }
    }

    @Override
    public void onBackPressed() {
        // // 사이드메뉴 드로어 오픈 유무에 따른 뒤로가기 키 처리
        if (dlDrawer.isDrawerOpen(GravityCompat.START)) {
            dlDrawer.closeDrawer(GravityCompat.START);
        } else {
            setExitFunction();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleThreadAndHandler(); // 핸들러 및 쓰레드 삭제
        ManagerActivity.getInstance().removeActivity(this);
        if (VVVideo != null) {
            VVVideo.stopPlayback();
        }
    }

    /***
     * Override toolbar / rotate event *
     ***/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the drawer toggle handles the home button, false is returned and the menu item is
        // not passed on to the superclass.
        if (dtToggle.onOptionsItemSelected(item)) {
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("StudyMediaActivity", "ROTATE : " + newConfig.orientation);
        // Orientation changes are handled in place instead of by recreating the activity, so only
        // the layout params are recomputed.
        setOrientationLayoutParam(newConfig.orientation);
    }

    /***
     * OnActivityResult *
     ***/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SEND_REQUEST results are handled; the send screen is opened with it from both
        // setExitFunction and StudyInfo.sendStudyInfo.
        switch (requestCode) {
            case SEND_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // // 전송중 가능
                    if (!isSENDBSending) {
                        // currentChapter was already set by the chapter button or the completion
                        // dialog before the send, so changeChapter loads that chapter.
                        ChapterfireLog(mode, currentChapter + 1);
                        LocalLog.appendLog("StudyMediaActivity - mode = " + mode + ", chapter = " + (currentChapter + 1));
                        changeChapter();
                    } else {
                        // A result that came from a mid-study send only resumes the video.
                        videoPlay();
                        isSENDBSending = false;
                    }
                } else if (resultCode == RESULT_FINISH) {
                    // // 앱 종료로 인한 UI 종료
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /***
     * postCreate
     ***/
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's restored open or closed state
        // after onCreate.
        dtToggle.syncState();
    }

    // 학습 종료 시 학습 정보 전송 화면으로 이동
    private void setExitFunction() {
        // Stops the tick thread first so that no timer or script message is handled while the
        // screen hands off to the send screen.
        recycleThreadAndHandler();
        if (!isSending) {
            isSending = true;
            llSubscriptLayout.setVisibility(View.GONE);
            rlVideo.setVisibility(View.GONE);
            // Records an EXIT count and hides the video and subtitles before LoadingActivity is
            // started with status SEND_A.
            StudyInfo.getInstance().increaseStudyCount("EXIT", 0, 0);
            Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
            intent.putExtra("status", "SEND_A");
            startActivityForResult(intent, SEND_REQUEST);
        }
    }

    /***
     * Initialize class *
     ***/
    public void init() {

        // // 수업 액티비티 설정
        StudyInfo.getInstance().setActivity(this);

        // StudyInfo is bound to this activity before resources are set up.
        initResources();
    }

    /**
     * Stores the mode and takes the starting chapter from GnBInfo.selectedChapterIndex;
     * setResources and initLinear branch on this mode, so it needs to be set before they run.
     */
    public void initMode(String mode) {
        this.mode = mode;
        currentChapter = GnBInfo.getInstance().selectedChapterIndex;

        ChapterfireLog(mode, currentChapter + 1);
        LocalLog.appendLog("StudyMediaActivity - mode = " + mode + " currentChapter = " + currentChapter);
    }

    public void videoFirstSetting() {
        // // 비디오 최초 실행 설정
        // 비디오 실행을 최초 한번 실행하여 이미지 노출
        VVVideo.start();
        // Starting and then pausing makes the VideoView draw a frame, and seeking to 1 ms keeps
        // that frame at the very start of the clip.
        VVVideo.pause();
        VVVideo.seekTo(1);
        showController();
    }

    /***
     * Change ChapterInfo & Data *
     ***/
    private void initChapterInfo() {
        // currentChapter must be a valid index into chapterCode, chapterNum and chapterName; these
        // selected fields are what initData and setResources read.
        GnBInfo.getInstance().selectedChapterIndex = currentChapter;
        GnBInfo.getInstance().selectedChapterCode = GnBInfo.getInstance().chapterCode[currentChapter];
        GnBInfo.getInstance().selectedChapterNum = GnBInfo.getInstance().chapterNum[currentChapter];
        GnBInfo.getInstance().selectedChapterTitle = GnBInfo.getInstance().chapterName[currentChapter];

        Log.d(TAG, "SELECTED CHAPTER INDEX : " + GnBInfo.getInstance().selectedChapterIndex);
        Log.d(TAG, "SELECTED CHAPTER CODE : " + GnBInfo.getInstance().selectedChapterCode);
        Log.d(TAG, "SELECTED CHAPTER NUM : " + GnBInfo.getInstance().selectedChapterNum);
        Log.d(TAG, "SELECTED CHAPTER TITLE : " + GnBInfo.getInstance().selectedChapterTitle);
        LocalLog.appendLog("StudyMediaActivity - SELECTED CHAPTER INDEX : " + GnBInfo.getInstance().selectedChapterIndex);
        LocalLog.appendLog("StudyMediaActivity - SELECTED CHAPTER CODE : " + GnBInfo.getInstance().selectedChapterCode);
        LocalLog.appendLog("StudyMediaActivity - SELECTED CHAPTER NUM : " + GnBInfo.getInstance().selectedChapterNum);
        LocalLog.appendLog("StudyMediaActivity - SELECTED CHAPTER TITLE : " + GnBInfo.getInstance().selectedChapterTitle);
    }

    private void initData() {
        // 학습 정보를 읽지 못하면 알림 후 종료
        if (StudyContentXML.getInstance().studyContentXML(GnBInfo.getInstance().selectedChapterCode).equals("ERROR")) {
            // If the chapter's study content cannot be read, the user is told and the screen
            // finishes without a transition animation once the button is pressed.
            new AlertService() {
                @Override
                public void setPositiveBtn() {
                    super.setPositiveBtn();
                    StudyMediaActivity.this.overridePendingTransition(0, 0);
                    StudyMediaActivity.this.finish();
                }
            }.singleAlert(this, "학습 정보를 읽어오는데 실패했습니다.", "확인");
            return;
        }

        // Reached only after a successful load, so StudyInfo is bound again only for a chapter
        // whose content was read.
        StudyInfo.getInstance().setActivity(this);
    }

    private void changeChapter() {
        LocalLog.appendLog("StudyMediaActivity - changeChapter");
        // Playback is stopped before the reload so the old file is released and no completion
        // callback fires during the change.
        VVVideo.stopPlayback();

        // The loader calls setThread, which runs the data work before its superclass step, and
        // setHandler, which runs its superclass step before the view rebuild.
        CustomLoadingLayout loader = new CustomLoadingLayout(this, R.style.DialogTheme) {
            @Override
            public void setThread() {
                changeChapterSetThread();
                super.setThread();
            }

            @Override
            public void setHandler() {
                super.setHandler();
                changeChapterSetHandler();
            }
        };
        loader.setTxv("챕터 정보를 변경중입니다.");
        loader.showLoad();
    }

    public void changeChapterSetThread() {
        // Persists the new chapter as the last one studied, then loads its info and content.
        DatabaseLastChapterInfo.getInstance().open(getApplicationContext());
        DatabaseLastChapterInfo.getInstance().updateRecord("CHAPTER", currentChapter);
        DatabaseLastChapterInfo.getInstance().close();

        // // 변경된 챕터정보 설정
        initChapterInfo();
        initData();
    }

    public void changeChapterSetHandler() {
        // Clears the old rows, rebuilds the chapter buttons, and hides the video until
        // setResources sets the new URI and shows it again.
        removeListView();
        initLinear();
        VVVideo.setVisibility(View.INVISIBLE);
        setResources();
    }

    /***
     * The methods of the thread and handler *
     ***/
    public void setThreadAndHandler() {
        Log.d(TAG, "Thread와 Handler 변수 선언 후 이벤트 시작");

        if (mHandler != null) {
            mHandler = null;
        }

        // A new Handler replaces the old one on every play; messages still queued on the old one
        // are still delivered to it.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                handlerJob(msg);
            }
        };

        // The thread is created only when none exists and started only when it is not alive, so
        // repeated plays do not start a second loop.
        if (mThread == null) {
            mThread = new MediaThread();
        }

        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    public void recycleThreadAndHandler() {
        // The timer is reset so that the next controller countdown starts from a full two seconds.
        currentTimer = DEFAULT_TIMEOUT;
        if (mThread != null) {
            // The loop exits after its current 100 ms sleep and its last tick; the reference is
            // dropped so that setThreadAndHandler builds a new thread.
            mThread.setRunning(false);
            mThread = null;
            currentTimer = DEFAULT_TIMEOUT; // // 쓰레드 재시작을 위한 TIMER 재설정
        }
    }

    public void handlerJob(Message msg) {
        // Controller visibility is applied first; a CHANGE_BACKGROUND message then refreshes the
        // list and scrolls to the current line.
        setControllerUI(msg);
        if (msg.what == CHANGE_BACKGROUND) {
            Log.d(TAG, "CHANGE BACKGROUND LISTVIEW");
            lvaSubScript.setBackground(getCurrentScriptPosition());
        }
    }

    /***
     * Video media Play or Pause *
     ***/
    public void videoPlay() {
        // Nothing happens if the video is already playing; otherwise line tracking is turned back
        // on, playback starts, the tick thread is supplied and the button icon is updated.
        if (!VVVideo.isPlaying()) {
            setCheckScirpt(true);
            VVVideo.start();
            // 쓰레드 및 핸들러 재공급
            setThreadAndHandler();

            updateBtnResourcesPausePlay();
        }
    }

    ///롤플레이  일지시는 다시 시작을 하기 위해
    public void videoPlayForRoleplay() {
        // Like videoPlay, but the play/pause icon is left as it is.
        if (!VVVideo.isPlaying()) {
            setCheckScirpt(true);
            VVVideo.start();
            // 쓰레드 및 핸들러 재공급
            setThreadAndHandler();
        }
    }
    public void videoPause() {
        // The tick thread stops with playback, so the line highlight and controller timer freeze
        // until the next play.
        VVVideo.pause();
        recycleThreadAndHandler(); // 핸들러 및 쓰레드 삭제
        updateBtnResourcesPausePlay();
    }

    ///롤플레이  일지시 하기 위해
    public void videoPauseForRoleplay() {
        // Line tracking is turned off so that the current line is not advanced while the roleplay
        // turn is in progress.
        setCheckScirpt(false);
        VVVideo.pause();
        // Needs mHandler to exist, which is the case once setThreadAndHandler has run; the hide
        // message is queued before the thread is stopped.
        mHandler.sendMessage(getMessage(mHandler, HIDE_CONTROLLER));
        recycleThreadAndHandler(); // 핸들러 및 쓰레드 삭제
    }


    /**
     * Empty here; it is called from the prepared listener before the first-frame setup.
     */
    public void videoOnPrepared(MediaPlayer mp) {
        // 재생 준비가 되었을때
    }

    /***
     * Getter & Setter *
     ***/
    public String studyMode() {
        return mode;
    }

    public int getCurrentVideoPosition() {
        return VVVideo.getCurrentPosition();
    }

    /**
     * Seeks the VideoView to the given position in milliseconds; the RP/RD handlers pass qStart
     * values here.
     */
    public void setCurrentVideoPosition(int psition) {
        // // [롤플레이] VideoView position 재설정
        VVVideo.seekTo(psition);
    }

    public int getCurrentScriptPosition() {
        return currentScriptPosition;
    }

    public void setCurrentScriptPosition(int currentScriptPosition) {
        Log.d("StudyMediaActivity", "SET CURRENT SCRIPT POSITION : " + currentScriptPosition);
        LocalLog.appendLog("StudyMediaActivity - setCurrentScriptPosition = " + currentScriptPosition);
        // Each change of line resets the roleplay status to IDLE.
        setCurrentScriptStatus("IDLE"); // // [롤플레이] Script Status 재설정
        this.currentScriptPosition = currentScriptPosition;
        // Only the adapter's highlight index changes; the callers refresh the rows afterwards
        // through notifyDataSetChanged or a CHANGE_BACKGROUND message.
        lvaSubScript.setCurrentSelectedPosition(currentScriptPosition);
    }

    public String getCurrentScriptStatus() {
        return currentScriptStatus;
    }

    public void setCurrentScriptStatus(String currentScriptStatus) {
        this.currentScriptStatus = currentScriptStatus;
    }

    public void setCheckScirpt(boolean ischeck) {
        ischeckScript = ischeck;
    }

    /**
     * Wraps the message code in a Message obtained from the same handler and sends it there.
     */
    public void sendMessage(Handler handler, int message) {
        handler.sendMessage(getMessage(handler, message));
    }

    public String getSubtitleOption() {
        return subtitleOption;
    }

    /***
     * Init classified resources *
     ***/
    public void updateBtnResourcesPausePlay() {
        // The icon tracks both the video and the recorder, so it shows pause while a recording
        // runs even if the video is stopped.
        if (VVVideo.isPlaying() || mRecord.getRecordStatus().equals("Recording")) {
            ivPauseBtn.setImageResource(R.drawable.btn_pause_m);
        }
        else {
            ivPauseBtn.setImageResource(R.drawable.btn_play_m);
        }
    }

    public void initResources() {

        // An empty dialog is created here so that the isShowing check in the completion listener
        // has a non-null target.
        mChaptermovecd = new CustomDialog(StudyMediaActivity.this, R.style.DialogTheme);
        VVVideo = (VideoView) findViewById(R.id.vv_Video);
        rlVideo = (RelativeLayout) findViewById(R.id.layout_video);
        ivPauseBtn = (ImageView) findViewById(R.id.btn_pause);
        txvTitle = (TextView) findViewById(R.id.txv_title);
        // 자막 관련 리소스
        llSubscriptOpt = (LinearLayout) findViewById(R.id.layout_subOpt);
        tvSubScriptOpt = (TextView) findViewById(R.id.btn_subOption);

        ImgCarrot = (ImageView) findViewById(R.id.img_carrot);

        // 자막 정보 출력 부분 관련 리소스
        llSubscriptLayout = (LinearLayout) findViewById(R.id.layout_subscript);
        lvaSubScript = new ListViewAdapter(this);
        lvSubscript = (ListView) findViewById(R.id.lv_subscript);

        // setResources needs every view found above, so it must come after the findViewById calls.
        setResources();

        // 이미 캐롯을 지급한 상태이면 isAlreadySendCarrot을 true로 설정
        if (CarrotInfo.getInstance().getIndex() == 5) {
            // The flag is set only when CarrotInfo reports index 5.
            isAlreadySendCarrot = true;
        }

        setCarrotImage();
        // The layout is applied once for the orientation at start-up; later changes arrive through
        // onConfigurationChanged.
        setOrientationLayoutParam(getResources().getConfiguration().orientation);
    }

    private void setResources() {
        // Listeners are re-attached on every chapter change because changeChapterSetHandler calls
        // this method again.
        ivPauseBtn.setOnClickListener(pauseBtnListener);
        txvTitle.setText(getChapterName(true, GnBInfo.getInstance().selectedChapterIndex));
        txvTitle.setOnClickListener(titleClickListener);
        VVVideo.setOnTouchListener(videoLayoutListener);
        llSubscriptOpt.setOnClickListener(subScriptOptListener);

        lvaSubScript.setCurrentMode(studyMode());
        lvSubscript.setAdapter(lvaSubScript);
        lvSubscript.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvSubscript.setOnTouchListener(subScriptListViewListener);
        lvSubscript.setVisibility(View.VISIBLE);

        // Option 초기화
        currentRoleTypeIndex = 0;
        // DL/LN modes start on English subtitles; RP/RD modes start on the last actor, for example
        // index 2 when there are 3 actors.
        if (studyMode().equals("DL") || studyMode().equals("LN")) {
            tvSubScriptOpt.setText("ENG");
            subtitleOption = "ENG";
        } else if (studyMode().equals("RP") || studyMode().equals("RD")) {
            // // Roleplay나 Reading의 경우 마지막 Actor 자막 표시
            int actorCount = GnBInfo.getInstance().scriptInfo.actorsCode.size();
            // An empty actor list gives index -1 here, and the get calls below depend on at least
            // one actor.
            currentRoleTypeIndex = actorCount - 1;
            tvSubScriptOpt.setText(GnBInfo.getInstance().scriptInfo.actorsRoleSymbol.get(currentRoleTypeIndex));
            subtitleOption = GnBInfo.getInstance().scriptInfo.actorsCode.get(currentRoleTypeIndex);
        }

        try {
            // Cleared before the new URI so that the prepared listener runs its setup again for
            // this video.
            isPrepared = false;
            // The file path is GnBInfo.dirPath followed by the book code, the chapter code and the
            // script's file name, separated by slashes.
            VVVideo.setVideoURI(Uri.parse(GnBInfo.dirPath + GnBInfo.getInstance().selectedBookCode + "/" + GnBInfo.getInstance().selectedChapterCode + "/" + GnBInfo.getInstance().scriptInfo.fileName));
            VVVideo.setOnPreparedListener(videoPreparedListner);
            VVVideo.setOnCompletionListener(videoCompletionListner);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Undoes the INVISIBLE set in changeChapterSetHandler.
        VVVideo.setVisibility(View.VISIBLE);
    }

    private void initToolbar() {
        // Finds the toolbar and drawer and installs the toolbar as the action bar before the
        // toggle is created.
        Toolbar tbToolbar = (Toolbar) findViewById(R.id.toolbar);
        dlDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        setSupportActionBar(tbToolbar);

        ActionBar ab = getSupportActionBar();
        // The home button becomes the drawer toggle.
        ab.setDisplayHomeAsUpEnabled(true); // 메인 아이콘의 유무 결정(메인 아이콘은 Toggle)

        // ActionBar
        dtToggle = new ActionBarDrawerToggle(this, dlDrawer, R.string.blank, R.string.blank) {
            // // 드로어가 "움직이면" 동영상을 멈춤
            @Override
            public void onDrawerStateChanged(int newState) {
                // 열리고 있거나, 닫히고 있을 경우
                if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
                    // Playback is paused whenever the drawer moves.
                    videoPause();
                    // The controller is shown so the user sees the paused state while the drawer
                    // moves.
                    showController();

                    // [롤플레이] 드로어가 열리거나 닫히고 있을 경우 포지션 이동
                    if (studyMode().equals("RP")) {
                        // Only RP rewinds to the start of the current line here; RD keeps the
                        // paused position.
                        int currentposition = GnBInfo.getInstance().scriptInfo.qStart[getCurrentScriptPosition()];
                        setCurrentVideoPosition(currentposition);
                    }
                }
                super.onDrawerStateChanged(newState);
            }
        };
        // The toggle is added as a drawer listener so that it receives the state changes above and
        // animates the indicator.
        dlDrawer.addDrawerListener(dtToggle);

        // FullScreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Ten button slots in the drawer, which caps the number of chapter buttons at ten.
     */
    private int[] areaIds = new int[]{R.id.ch_01, R.id.ch_02, R.id.ch_03, R.id.ch_04, R.id.ch_05, R.id.ch_06, R.id.ch_07, R.id.ch_08, R.id.ch_09, R.id.ch_10};

    private void initLinear() {
        // Picks which character of a chapter's mode flags is checked: index 2 for DL/LN and as the
        // default, index 3 for RP/RD.
        int opt = 2;
        if (studyMode().equals("DL") || studyMode().equals("LN")) {
            opt = 2;
        } else if (studyMode().equals("RP")) {
            opt = 3;
        } else if (studyMode().equals("RD")) {
            opt = 3;
        }

        // The array size is the chapter count capped at 10; chapters past the tenth get no button.
        tvChBtn = new TextView[GnBInfo.getInstance().chapterModeOpt.length < 10 ? GnBInfo.getInstance().chapterModeOpt.length : 10]; // 챕터 추가 버튼
        chapterIndex = new int[tvChBtn.length];

        int createButtonCount = 0;
        for (int i = 0; i < tvChBtn.length; i++) {
            // Uses the same character split and leading-entry padding as the completion listener,
            // so split[opt] is the flag for this mode.
            String[] split = GnBInfo.getInstance().chapterModeOpt[i].split("");
            if (split[0] != null && split[0].trim().length() > 0) {

                String[] modifiedSplit = new String[split.length + 1];
                modifiedSplit[0] = "";
                System.arraycopy(split, 0, modifiedSplit, 1, split.length);
                split = modifiedSplit;
            }

            // A flag of "0" means the chapter has no content for this mode, so it gets no button
            // and a null entry.
            if (!split[opt].equals("0")) { // 해당 챕터의 모드가 없을경우 버튼 생성하지 않음

                // Buttons fill the slots in order while the array keeps the chapter index: if
                // chapter 1 is skipped, chapter 0 uses ch_01 and chapter 2 uses ch_02.
                tvChBtn[i] = (TextView) findViewById(areaIds[createButtonCount]);
                tvChBtn[i].setVisibility(View.VISIBLE);
                tvChBtn[i].setOnClickListener(getChapterListener(i));
                tvChBtn[i].setText(getChapterName(false, i));

                chapterIndex[i] = i;
                createButtonCount++;

                // 현재 진행중인 챕터와 동일한 버튼일경우 스타일 고정
                if (i == currentChapter) {
                    // The current chapter's button gets a fixed highlight and is made unclickable
                    // so it cannot be chosen again.
                    tvChBtn[i].setBackgroundColor(Color.parseColor("#35818e"));
                    tvChBtn[i].setTextColor(getResources().getColor(R.color.white));
                    tvChBtn[i].setClickable(false);
                    tvChBtn[i].setFocusable(false);
                } else {
                    tvChBtn[i].setBackgroundColor(getResources().getColor(R.color.thema_color));
                    tvChBtn[i].setTextColor(getResources().getColor(R.color.white));
                    tvChBtn[i].setClickable(true);
                    tvChBtn[i].setFocusable(true);
                }
            } else {
                tvChBtn[i] = null;
            }
        }

        Log.i("StudyMediaActivity", "CHAPTER TOTAL COUNT : " + GnBInfo.getInstance().chapterCountTotal);
    }

    private void doubleClickPrevention(final TextView[] tv, int index) {

        // Disables every chapter button, including the tapped one, so that a second tap during the
        // send is ignored.
        DoubleClickBarrier.setClickableView(tv[index], false);

        // 버튼 클릭 방지
        for (TextView textView : tv) {
            DoubleClickBarrier.setClickableView(textView, false);
        }

        Runnable clickable = new Runnable() {

            @Override
            public void run() {
                for (TextView textView : tv) {
                    DoubleClickBarrier.setClickableView(textView, true);
                }
            }
        };
        // The handler is created on the UI thread, so the buttons are enabled again there one
        // second later.
        Handler handler = new Handler();
        handler.postDelayed(clickable, 1000);
    }

    public void setCarrotImage() {
        // The carrot image resource is chosen by CarrotInfo.setCarrot.
        ImgCarrot.setImageResource(CarrotInfo.getInstance().setCarrot());
    }

    /***
     * 해당 액티비티에서 가장 많이 쓰는 변수, 메소드 *
     ***/
    private void showController() {
        // Resets the auto-hide countdown to two seconds and shows the button with the matching
        // icon.
        updateTimeController(DEFAULT_TIMEOUT);
        updateBtnResourcesPausePlay();
        setVisibleUI(View.VISIBLE);
    }

    private void updateTimeController(int time) {
        // The countdown only proceeds while the tick thread is running, so the timer is frozen
        // during a pause.
        currentTimer = time;
        isTimerable = true;
    }

    public void hideController() {
        // Setting the timer to 0 makes the next video tap show the controller again.
        currentTimer = DISABLE_TIMER;
        isTimerable = false;
        setVisibleUI(View.GONE);
    }

    private void doTimer() {
        if (isTimerable) {
            // 타이머가 동작할때만
            if (currentTimer <= DISABLE_TIMER) {
                // When the countdown reaches 0, the timer stops and one hide message is sent; no
                // more messages follow until the controller is shown again.
                currentTimer = DISABLE_TIMER;
                isTimerable = false;

                mHandler.sendMessage(getMessage(mHandler, DISABLE_TIMER));
            } else {
                // Runs on MediaThread; every tick while counting down posts a show message, so the
                // button stays visible until the timer expires.
                currentTimer -= 100;
                mHandler.sendMessage(getMessage(mHandler, ENABLE_TIMER));
            }
        }
    }

    private void setControllerUI(Message msg) {
        // The message codes map to actions: HIDE_CONTROLLER also resets the timer, while
        // DISABLE_TIMER and ENABLE_TIMER only change visibility.
        switch (msg.what) {
            case HIDE_CONTROLLER:
                hideController();
                break;
            case DISABLE_TIMER:
                setVisibleUI(View.GONE);
                break;
            case ENABLE_TIMER:
                setVisibleUI(View.VISIBLE);
                break;
        }
    }

    private void setVisibleUI(int status) {
        // Views may not exist yet, for example after the onCreate error path, so a null button is
        // skipped.
        if (ivPauseBtn != null) {
            if (status == View.VISIBLE) {
                ivPauseBtn.bringToFront();
            }
            ivPauseBtn.setVisibility(status);
        }
    }

    private void setDrawerEvent(boolean isEnable) {
        txvTitle.setClickable(isEnable);
        // Enabling or disabling affects the title tap, the toolbar indicator and the swipe lock
        // together, so the drawer cannot be opened while a chapter change is pending.
        dtToggle.setDrawerIndicatorEnabled(isEnable);

        if (isEnable) {
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void checkScriptPosition() {
        // 비디오 위치가 다음 자막의 시작을 넘으면 자막 포지션을 이동하고 배경 변경
        int idx = (getCurrentScriptPosition() + 1);

        // Stops at the last line, so there is no next start time to compare.
        if (idx >= GnBInfo.getInstance().scriptInfo.qStart.length) {
            return;
        }

        // Runs on MediaThread every 100 ms and advances at most one line per tick; it never moves
        // backward, so rewinds depend on resetPosition or a row tap.
        if (ischeckScript) {
            if (getCurrentVideoPosition() > GnBInfo.getInstance().scriptInfo.qStart[idx]) {
                int currentScriptPosition = getCurrentScriptPosition();
                setCurrentScriptPosition(idx);
                Log.d(TAG, "CURRENT SCRIPT POSITION AND CHANGE BACKGROUND: " + currentScriptPosition);
                LocalLog.appendLog("StudyMediaActivity - current scriptPosition = " + currentScriptPosition);
                // The logged value is the line before the change; the list refresh is done by the
                // handler because this runs off the UI thread.
                sendMessage(mHandler, CHANGE_BACKGROUND);
            }
        }
    }

    /***
     * Override View items methods *
     ***/
    public void addListView(String sub) {
        Log.d(TAG, "SCRIPT INFO : " + GnBInfo.getInstance().scriptInfo.subEng.length);
        // One row is added per English line; KOR reads subKor at the same index, so both arrays
        // need the same length.
        for (int i = 0; i < GnBInfo.getInstance().scriptInfo.subEng.length; i++) {
            if (sub.equals("ENG")) {
                lvaSubScript.addItem(i, GnBInfo.getInstance().scriptInfo.subEng[i]);
            } else if (sub.equals("KOR")) {
                lvaSubScript.addItem(i, GnBInfo.getInstance().scriptInfo.subKor[i]);
            } else if (sub.equals("NONE")) {
                // NONE shows each English line as underscores of the same length, for example
                // "Hi!" becomes "___".
                lvaSubScript.addItem(i, getReplaceScriptUnderbar(GnBInfo.getInstance().scriptInfo.subEng[i]));
            } else {
                lvaSubScript.addItem(i, GnBInfo.getInstance().scriptInfo.subEng[i]);
            }
        }

        lvaSubScript.notifyDataSetChanged();
    }

    public void modifyListView(String sub) {

        // Rows are limited to both the adapter count and the script length, so a shorter script
        // does not overrun the arrays.
        for (int i = 0; i < lvaSubScript.getCount(); i++) {
            if (i >= GnBInfo.getInstance().scriptInfo.subEng.length) {
                break;
            }

            if (sub.equals("ENG")) {
                lvaSubScript.modifyItem(i, GnBInfo.getInstance().scriptInfo.subEng[i]);
            } else if (sub.equals("KOR")) {
                lvaSubScript.modifyItem(i, GnBInfo.getInstance().scriptInfo.subKor[i]);
            } else if (sub.equals("NONE")) {
                lvaSubScript.modifyItem(i, getReplaceScriptUnderbar(GnBInfo.getInstance().scriptInfo.subEng[i]));
            } else {
                lvaSubScript.modifyItem(i, GnBInfo.getInstance().scriptInfo.subEng[i]);
            }
        }

        lvaSubScript.notifyDataSetChanged();
    }

    public void removeListView() {
        // The highlight is also cleared to -1, so no row is shown as current until a position is
        // set again.
        lvaSubScript.removeItem();
        lvaSubScript.notifyDataSetChanged();
    }

    private String getReplaceScriptUnderbar(String str) {
        String rst = "";
        // Builds one underscore per character of the input; an empty line gives an empty string.
        for (int i = 0; i < str.length(); i++) {
            rst += "_";
        }

        return rst;
    }

    public void resetPosition() {
        Log.d(TAG, "RESET POSITION");
        LocalLog.appendLog("StudyMediaActivity - reset Position");
        // Also resets the roleplay status to IDLE, then refreshes the list and scrolls its first
        // row to the top.
        setCurrentScriptPosition(0);
        lvaSubScript.setCurrentSelectedPosition(0);
        lvaSubScript.setBackground(0);
        lvaSubScript.notifyDataSetChanged();
        lvSubscript.smoothScrollToPositionFromTop(0, 0);
    }

    /***
     * Register or Override Listener methods *
     ***/
    private String getChapterName(boolean isTxv, int idx) {
        String partName = "";
        int count = 0;
        // Accumulates the per-part chapter counts until idx falls inside a part. For example,
        // counts {"3","4"} and idx 5: 5-3 = 2 is not negative, then 5-7 = -2 is, so partName[1] is
        // used.
        for (int i = 0; i < GnBInfo.getInstance().chapterCount.length; i++) {
            if (count == 0) {
                count = CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCount[i]);
            } else {
                count += CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCount[i]);
            }

            if (idx - count < 0) {
                partName = GnBInfo.getInstance().partName[i];
                break;
            }
        }

        // The part name and chapter name are joined by a space for the title and by a newline for
        // drawer buttons; when no part matches, only the chapter name is returned.
        return partName + (!partName.equals("") ? (isTxv ? " " : "\n") : "") + GnBInfo.getInstance().chapterName[idx];
    }

    private View.OnClickListener getChapterListener(final int index) {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Buttons are disabled before the null check, so a tap on any chapter blocks the
                // others for a second.
                doubleClickPrevention(tvChBtn, index);

                if (tvChBtn[index] != null) {
                    StudyInfo.getInstance().increaseStudyCount("EXIT",0,0);
                    currentChapter = chapterIndex[index];
                    currentScriptPosition = 0;
                    FirebaseCrash.log("click ch[" + (currentChapter +1) + "]");
                    LocalLog.appendLog("StudyMediaActivity - click ch[" + (currentChapter + 1) + "]");
                    sendStudyInfo();
                    dlDrawer.closeDrawer(GravityCompat.START);
                    // The drawer stays locked until the next video is prepared, which keeps a
                    // second chapter from being chosen mid-change.
                    setDrawerEvent(false);
                }
            }
        };

        return listener;
    }

    private Message getMessage(Handler handler, int what) {
        // Takes a pooled Message from the handler, so the message is already targeted at it.
        Message msg = handler.obtainMessage();
        msg.what = what;

        return msg;
    }

    private void sendStudyInfo() {
        // The list is hidden while the send screen runs; setResources shows it again after the
        // reload.
        lvSubscript.setVisibility(View.GONE);
        StudyInfo.getInstance().sendStudyInfo(this);
    }

    private void ChapterfireLog(String mode, int currentChapter) {

        String currentMode = "";
        // Maps the mode code to a readable name for the crash log; anything else, including the
        // empty mode, logs as unknown.
        if ("RP".equals(mode)) {
            currentMode = "Roleplay";
        } else if ("RD".equals(mode)) {
            currentMode = "Reading";
        } else if ("DL".equals(mode)) {
            currentMode = "Dialogue";
        } else if ("LN".equals(mode)) {
            currentMode = "Listening";
        } else {
            currentMode = "unknown";
        }
        FirebaseCrash.log("mode:" + currentMode + " ch[" + currentChapter + "]");

    }

    /***
     * Override Thread Run or Handle message methods *
     ***/
    public class MediaThread extends Thread {

        /**
         * volatile, so that the stop written on the UI thread is seen by the loop.
         */
        volatile boolean isRunning = true;

        public void run() {

            while (isRunning) {

                try {
                    // Sets the 100 ms tick that both the controller countdown and the line
                    // tracking rely on; an interrupt is only printed and the loop keeps going.
                    sleep(100);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // // MediaThread 잡 설정
                threadJob();
            }
        }

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
    }

    /**
     * Called on MediaThread each tick: first the controller countdown, then the script line check.
     */
    public void threadJob() {
        // 컨트롤러 타이머 처리
        doTimer();
        // 현재 비디오 위치에 따른 자막 위치 체크
        checkScriptPosition();
    }

    /**
     * Caches a row's views in its tag so that recycled rows skip the lookups.
     */
    private class ViewHolder {

        public TextView tvSubscript;
        public RelativeLayout marginBottom;
        public RelativeLayout marginTop;
        public ImageView ivIcon;

    }

    /**
     * Holds one SubScriptData per script line, tracks the highlighted row, and styles rows by
     * mode; its list index matches the script index used for qStart.
     */
    public class ListViewAdapter extends BaseAdapter {

        /**
         * Highlight colours: ENABLE_COLOR marks the current line, DISABLE_COLOR the others.
         */
        private final int ENABLE_COLOR = Color.parseColor("#0C6676");
        private final int DISABLE_COLOR = Color.parseColor("#6A6A6A");
        private Context context = null;
        private int currentSelectedPosition = 0;
        private boolean isCurrentTextViewShow = false;
        private String currentMode = "";

        /**
         * Rows are filled by addItem, changed in place by modifyItem and emptied by removeItem;
         * callers must call notifyDataSetChanged afterwards.
         */
        private ArrayList<SubScriptData> listData = new ArrayList<SubScriptData>();

        public ListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;

            // Inflates a new row only when no recycled view is given, otherwise reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_subscript, null);

                holder.tvSubscript = (TextView) convertView.findViewById(R.id.tv_subscript);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.marginTop = (RelativeLayout) convertView.findViewById(R.id.margin_top);
                holder.marginBottom = (RelativeLayout) convertView.findViewById(R.id.margin_bottom);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // // 리스트 Margin layout
            doMarginLayout(position, holder);
            // // 리스트 Margin touch event
            doMarginTouchEvent(holder);
            // // 현재 포지션 설정
            doCurrentPositionViewSetting(position, holder);

            final SubScriptData mData = listData.get(position);

            holder.tvSubscript.setText(mData.getSubScriptTxt());
            // Roleplay 보이기 유무 설정, 하단 메소드에 맞게 처리하면 됨
            StudyMediaActivity.this.setRoleplayTextView(holder.tvSubscript, position, isCurrentTextViewShow, mData.getSubScriptTxt());

            // Tapping a line hides the controller, seeks to that line's start time, makes it
            // current, scrolls it to the top, runs the roleplay hook and then plays.
            holder.tvSubscript.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    hideController();

                    // The row position indexes qStart directly, so list rows and script lines must
                    // stay in the same order.
                    int currentposition = GnBInfo.getInstance().scriptInfo.qStart[position];
                    seekTo(currentposition);

                    setCurrentScriptPosition(position);
                    notifyDataSetChanged();
                    lvSubscript.smoothScrollToPositionFromTop(position, 0);

                    // // 현재포지션 터치 발생시
                    touchTvSubscriptRoleplay(position);

                    videoPlay();
                }

            });

            return convertView;
        }

        /**
         * The padding rows above the first line and below the last line show only in portrait; in
         * landscape both stay hidden.
         */
        public void doMarginLayout(int position, ViewHolder holder) {
            // // 스크립트 첫번째와 끝번째 Margin 표시 설정
            if (position != 0 || currentRotate == Configuration.ORIENTATION_LANDSCAPE) {
                holder.marginTop.setVisibility(View.GONE);
            } else {
                holder.marginTop.setVisibility(View.VISIBLE);
            }

            // The bottom margin is shown only on the last row in portrait.
            if (position == getCount() - 1 && currentRotate != Configuration.ORIENTATION_LANDSCAPE) {
                holder.marginBottom.setVisibility(View.VISIBLE);
            } else {
                holder.marginBottom.setVisibility(View.GONE);
            }
        }

        /**
         * Margin rows swallow touches so that taps on the padding do not reach the row's
         * listeners.
         */
        public void doMarginTouchEvent(ViewHolder holder) {
            // Margin Layout위로 터치 방지
            holder.marginTop.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
            holder.marginBottom.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
        }

        public void doCurrentPositionViewSetting(int position, ViewHolder holder) {
            // A selection of -1, set after removeItem, leaves every row unhighlighted.
            if (position != currentSelectedPosition || currentSelectedPosition == -1) {

                // RP/RD rows mark the current line with a filled background and white text; other
                // modes colour the text and show the icon.
                if (currentMode.equals("RP") ||
                        currentMode.equals("RD")) {
                    holder.tvSubscript.setBackgroundColor(Color.WHITE);
                    holder.tvSubscript.setTextColor(DISABLE_COLOR);
                } else {
                    holder.tvSubscript.setTextColor(DISABLE_COLOR);
                    holder.ivIcon.setVisibility(View.GONE);
                }

                holder.tvSubscript.setTypeface(null, Typeface.NORMAL);
            } else {

                if (currentMode.equals("RP") ||
                        currentMode.equals("RD")) {
                    holder.tvSubscript.setBackgroundColor(ENABLE_COLOR);
                    holder.tvSubscript.setTextColor(Color.WHITE);
                } else {
                    holder.tvSubscript.setTextColor(ENABLE_COLOR);
                    holder.ivIcon.setVisibility(View.VISIBLE);
                }

                holder.tvSubscript.setTypeface(null, Typeface.BOLD);
            }
        }

        /**
         * Stored and passed to setRoleplayTextView for each row.
         */
        public void setIsCurrentTextViewShow(boolean isCurrentTextViewShow) {
            this.isCurrentTextViewShow = isCurrentTextViewShow;
        }

        public void setCurrentSelectedPosition(int currentSelectedPosition) {
            this.currentSelectedPosition = currentSelectedPosition;
        }

        /**
         * Refreshes the rows and jumps the list to the given position; handlerJob calls it with
         * the current line.
         */
        public void setBackground(int position) {
            lvaSubScript.notifyDataSetChanged();
            lvSubscript.setSelection(position);
        }

        public void setCurrentMode(String currentMode) {
            this.currentMode = currentMode;
        }

        /**
         * The index is stored with the text so that each row keeps its script line number.
         */
        public void addItem(int index, String subScriptTxt) {
            SubScriptData addInfo = new SubScriptData();
            addInfo.setIndex(index);
            addInfo.setSubScriptTxt(subScriptTxt);
            listData.add(addInfo);
        }

        /**
         * Only the text changes, so the row keeps its index and highlight.
         */
        public void modifyItem(int position, String subScriptTxt) {
            SubScriptData modifyInfo = listData.get(position);
            modifyInfo.setSubScriptTxt(subScriptTxt);
        }

        /**
         * Clears all rows and the highlight; addListView refills them.
         */
        public void removeItem() {
            listData.clear();
            currentSelectedPosition = -1;
        }
    }

    /**
     * Also called on each orientation change; the stored rotation drives the adapter's margin
     * rows.
     */
    public void setOrientationLayoutParam(int rotate) {
        currentRotate = rotate;

        // Landscape places video and subtitles side by side, each half the screen width, below the
        // top bar.
        if (currentRotate == Configuration.ORIENTATION_LANDSCAPE) {
            int deviceWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            // For example, a 1920-pixel-wide display gives 960 pixels to each side.
            int width = (deviceWidth / 2);
            // // 비디오 뷰의 Width 설정 및 RelativeLayout 설정
            RelativeLayout.LayoutParams aboveParam = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            aboveParam.addRule(RelativeLayout.BELOW, R.id.layout_top);
            aboveParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlVideo.setLayoutParams(aboveParam);
            // // 자막뷰의 Width 설정 및 RelativeLayout 설정
            RelativeLayout.LayoutParams alignParam = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            alignParam.addRule(RelativeLayout.BELOW, R.id.layout_top);
            alignParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llSubscriptLayout.setLayoutParams(alignParam);
            llSubscriptLayout.setPadding(0, 0, 0, 0);
        } else {
            // Portrait stacks the subtitles below the video with 15 dp padding on both sides.
            int margin = SizeConversion.DPtoPX(15, getApplicationContext());
            // // 비디오 뷰의 Width 설정 및 RelativeLayout 설정
            RelativeLayout.LayoutParams aboveParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            aboveParam.addRule(RelativeLayout.BELOW, R.id.layout_top);
            rlVideo.setLayoutParams(aboveParam);
            // // 자막뷰의 Width 설정 및 RelativeLayout 설정
            RelativeLayout.LayoutParams alignParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            alignParam.addRule(RelativeLayout.BELOW, R.id.layout_video);
            llSubscriptLayout.setLayoutParams(alignParam);
            llSubscriptLayout.setPadding(margin, 0, margin, 0);
        }

        // Rows are refreshed so that the margin rows match the new orientation.
        lvaSubScript.notifyDataSetChanged();
    }

    /**
     * Empty here; the adapter calls it on every line tap, and a subclass can override it.
     */
    public void touchTvSubscriptRoleplay(int position) {
    }

    /**
     * Same as setCurrentVideoPosition; the adapter's row tap uses this one.
     */
    public void seekTo(int position) {
        VVVideo.seekTo(position);
    }

    /**
     * Empty here; the adapter calls it on every row bind with the line text, and a subclass can
     * override it.
     */
    public void setRoleplayTextView(TextView tvSubscript, int position, boolean isCurrentTextViewShow, String str) {
    }

    public void initEngine() {
        LocalLog.appendLog("StudyMediaActivity - initEngine()");
        // The grammar path is built from the selected book code and the current chapter's code,
        // and the file is passed to the recognizer's LoadGrammar.
        String grammarFile = "/GnB/gnbenglish/" + GnBInfo.getInstance().selectedBookCode + "/" + GnBInfo.getInstance().chapterCode[currentChapter] + "/grammar";
        EngineRecognize.getUtteranceEvaluation().LoadGrammar(grammarFile);
    }
}
