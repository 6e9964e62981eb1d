/*
 * Runs the role-play study mode on top of StudyMediaActivity. When playback passes the end of a
 * line spoken by the chosen actor, it pauses the video, records the learner, scores the attempt
 * and shows an evaluation image. A failed attempt is retried up to three times. A background
 * roleThread polls every 100 ms and posts RECORD_CHECK to roleHandler on the UI thread. Both sides
 * coordinate only through mRecord's status string, which moves Ready, RecordStart, Finished,
 * Result and back to Ready, or to Recycled when stopped. Lines belonging to the learner's role are
 * drawn as underscores until they are answered.
 */
package gnb.english.app.smart.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.CarrotInfo;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.SoundManager;

public class RoleplayActivity extends StudyMediaActivity {

    private static final String TAG = "Roleplay";

    /**
     * Calls roleThreadJob every 100 ms until setRunning(false). The flag is checked only once per
     * loop, so one more job can run after a stop request.
     */
    public class roleThread extends Thread {
        /**
         * Volatile so that a write from the UI thread in setRunning is seen by the polling loop.
         */
        volatile boolean isRunning = true;
        public void run() {
            while (isRunning) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                roleThreadJob();
            }
        }
        public void setRunning(boolean running) {
            isRunning = running;
        }
    }

    private ImageView ImgMic;
    private ImageView ImgEval;
    private ImageView ImgRole;
    private TextView tv_score;
    private CountDownTimer mTimer;
    private CountDownTimer mBtnTimer;

    /**
     * The Message.what code that roleThreadJob sends and roleHandlerJob acts on.
     */
    private final int RECORD_CHECK = 3;
    private int recordCount = 0;
    /**
     * Counts consecutive failed attempts on the current line. At 2 the text is revealed, and at 3
     * the line is skipped.
     */
    private int tryAgainCount = 0;
    private int currentMicIndex = 0;
    private int dummyMicIndex = 0;
    /**
     * Six animation frames, indexed by mRecord.getResourceIndex(); an index of -1 is shown as
     * frame 0.
     */
    private int[] micResources = {R.drawable.img_mic_nn1, R.drawable.img_mic_nn2, R.drawable.img_mic_nn3,
            R.drawable.img_mic_nn4, R.drawable.img_mic_nn5, R.drawable.img_mic_nn6};

    private Handler mMicHandler;
    private Handler roleHandler;
    private roleThread roleThread;
    /**
     * True while an mBtnTimer is counting, so setMicResources starts at most one at a time.
     */
    private boolean misBtnTimer = false;

    /**
     * Seeded from CarrotInfo at start, so the completion toast in setCarrotImage appears only when
     * the goal becomes met during this session.
     */
    private boolean isAlreadyStdGideMsg = false;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The mode defaults to RP when the intent carries no mode extra.
        initMode(getIntent().getStringExtra("mode") != null ? getIntent().getStringExtra("mode") : "RP");
        super.onCreate(saveInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the polling thread, recording and mic animation once the parent has torn down.
        recycleRoleThreadAndHandler();
    }

    @Override
    public void initResources() {
        ImgMic = (ImageView) findViewById(R.id.img_mic);                //녹음 중 이미지
        ImgMic.setVisibility(View.INVISIBLE);

        ImgEval = (ImageView) findViewById(R.id.img_evaluation);        //중체평가 이미지
        ImgEval.setVisibility(View.INVISIBLE);

        ImgRole = (ImageView) findViewById(R.id.img_role);              //롤플레잉
        ImgRole.setVisibility(View.VISIBLE);

        tv_score = (TextView) findViewById(R.id.txv_score);             //롤플레이 카운트 수
        tv_score.setText(StudyInfo.getInstance().getRole_cnt());

        SoundManager.getInstance();
        // The context is set before init; playReject and playCorrect in roleHandlerJob depend on
        // this setup.
        SoundManager.setContext(getApplicationContext());
        SoundManager.getInstance().init();

        isAlreadyStdGideMsg = CarrotInfo.getInstance().checkStdGideMsg("Role");

        super.initResources();
    }

    @Override
    public void videoOnPrepared(MediaPlayer mp) {
        // The recognition engine is initialised before the parent handles the prepared video.
        initEngine();

        super.videoOnPrepared(mp);
    }

    /**
     * 롤플레잉 모드에서 자막 터치 시 재생하기
     */
    @Override
    public void touchTvSubscriptRoleplay(int vfLogIdx) {

        LocalLog.appendLog("Roleplay - touchTvSubscriptRolePlay()");

        // 클릭하면 시도횟수 복구
        tryAgainCount = 0;

        // Hides the revealed text, arms the thread and handlers, then stops them at once. This
        // leaves the status as Recycled before the parent handles the touch.
        lvaSubScript.setIsCurrentTextViewShow(false);
        setRoleThreadAndHandler();
        recycleRoleThreadAndHandler();
        super.touchTvSubscriptRoleplay(vfLogIdx);
    }

    /**
     * 롤플레잉 모드에서 자막 설정하기
     */
    @Override
    public void setRoleplayTextView(TextView text, int position, boolean is_selected, String originSentence) {
        // Skips positions beyond the actor array, so a shorter script never indexes out of range.
        if (GnBInfo.getInstance().scriptInfo.actor.length > position) {
            boolean likeMyChapter = GnBInfo.getInstance().scriptInfo.actor[position].equals(getSubtitleOption());
            // Holds when the chosen subtitle option equals the last entry of actorsCode.
            boolean likeAllChapter = getSubtitleOption().equals(GnBInfo.getInstance().scriptInfo.actorsCode.get(GnBInfo.getInstance().scriptInfo.actorsCode.size() - 1));
            boolean isHiddenChapter = GnBInfo.getInstance().scriptInfo.actorAlphabet[position].equals("R");
            // A line is blanked only when it is at or after the current line, the mode is RP, the
            // actor matches and its actorAlphabet is not R.
            if (getCurrentScriptPosition() <= position && studyMode().equals("RP") && (likeMyChapter || likeAllChapter) && !isHiddenChapter) {
                if (getCurrentScriptPosition() == position) {
                    //현재 자막을 반복하는 경우
                    if (is_selected == true) {
                        Log.d("Roleplay", "CURRENT SHOW RETURN");
                        return;
                    }
                }
                text.setText(getBlankText(originSentence));
            }
        }
    }


    /**
     * 플레이버튼 클릭 - SV Override
     */
    @Override
    public void videoPlay() {
        LocalLog.appendLog("Roleplay - ========== VideoPlay ==========");
        // Resets the attempt count, starts the polling thread and redraws the list so blanks
        // reappear before playback resumes.
        tryAgainCount = 0;
        setRoleThreadAndHandler();
        lvaSubScript.notifyDataSetChanged();
        super.videoPlay();
    }

    /**
     * pause버튼 클릭 - SV Override
     */
    @Override
    public void videoPause() {
        LocalLog.appendLog("Roleplay - ========== VideoPause ==========");
        tryAgainCount = 0;
        // Stopping the thread sets the status to Recycled, so no further RECORD_CHECK messages are
        // sent while paused.
        recycleRoleThreadAndHandler();                  //쓰레드 중지
        lvaSubScript.notifyDataSetChanged();

        if (mBtnTimer != null) {
            mBtnTimer.cancel();
        }

        super.videoPause();
    }

    /**
     * <b> 캐롯 이미지 셋팅 </b>
     */

    @Override
    public void setCarrotImage() {
        super.setCarrotImage();
        // Shows the toast only on the first change from goal-not-met to goal-met.
        if(!isAlreadyStdGideMsg && CarrotInfo.getInstance().checkStdGideMsg("Role")){
            Toast.makeText(getApplicationContext(), "롤플레이 표준학습량을 완료하였습니다.\n생각단위 학습을 진행하세요.", Toast.LENGTH_LONG).show();
            isAlreadyStdGideMsg = true;
        }

        // At carrot index 5, playback pauses and study info is sent once; isAlreadySendCarrot
        // blocks any repeat.
        if (CarrotInfo.getInstance().getIndex() == 5 && !isAlreadySendCarrot) {
            videoPause();
            StudyInfo.getInstance().sendStudyInfo(this);
            isSENDBSending = true;
            isAlreadySendCarrot = true;
        }

    }

    @Override
    public void changeChapterSetThread() {
        super.changeChapterSetThread();
    }

    @Override
    public void changeChapterSetHandler() {
        super.changeChapterSetHandler();
    }

    /**
     * 롤플레이 필사영역의 텍스트 문자열 만큼 언더바 표시
     *
     * @param inputSentence
     * @return 언더바 roleText
     */

    private String getBlankText(String inputSentence) {
        // Produces one underscore per character, so "Hi there" (8 characters) gives "________",
        // and an empty sentence gives "".
        String roleText = "";
        for (int i = 0; i < inputSentence.length(); i++) {
            roleText += "_";
        }
        return roleText;
    }

    /**
     * 롤플레이 텍스트뷰 보여주기
     */

    private void showRoleplayTextView() {
        lvaSubScript.setIsCurrentTextViewShow(true);
        lvaSubScript.notifyDataSetChanged();
    }


    /**
     * 롤플레이 텍스트뷰 안보여주기
     */

    private void hideRolePlayTextView() {
        lvaSubScript.setIsCurrentTextViewShow(false);
    }

    /**
     * 스크립트 qEnd에 도달하면 녹음 시작
     */
    private void setSubscriptAndStartRecord() {
        if (getCurrentScriptPosition() < GnBInfo.getInstance().scriptInfo.lineCount) {
            // Fires once playback passes the current line's qEnd. Recording is requested only from
            // Ready with the script IDLE; roleThreadJob starts it on its next tick.
            if (getCurrentVideoPosition() > GnBInfo.getInstance().scriptInfo.qEnd[getCurrentScriptPosition()]) {
                Log.d("Roleplay", "CURRENT QEND POSITION : " + GnBInfo.getInstance().scriptInfo.qEnd[getCurrentScriptPosition()]);

                if (mRecord.getRecordStatus().equals("Ready") && getCurrentScriptStatus().equals("IDLE")) {
                    setCheckScirpt(false);
                    mRecord.setRecordStatus("RecordStart");
                }
            }
        }
    }


    /**
     * 롤플레이 핸들러/쓰레드 실행
     */
    private void setRoleThreadAndHandler() {

        LocalLog.appendLog("Roleplay - setRoleThreadAndHandler()");

        // Ready lets roleThreadJob begin posting RECORD_CHECK.
        mRecord.setRecordStatus("Ready");

        if (roleHandler == null) {
            // Created once on the calling thread's looper and reused across play and pause cycles.
            roleHandler = new Handler() {
                public void handleMessage(Message msg) {
                    roleHandlerJob(msg);
                }
            };
        }

        if (mMicHandler == null)
            mMicHandler = new Handler();


        // A new thread starts only when none is held; recycleRoleThreadAndHandler nulls the field
        // so the next call creates a fresh one.
        if (roleThread == null) {
            roleThread = new roleThread();
            roleThread.start();
        }
    }


    /**
     * 롤플레이 핸들러,쓰레드 종료
     */
    private void recycleRoleThreadAndHandler() {

        LocalLog.appendLog("Roleplay - recycleRoleThreadAndHandler");

        recycleMicResources();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mRecord.isThreadRunning = false;
        mRecord.recognizeStopProcess();

        // Recycled matches neither Ready nor Finished, so roleThreadJob stops posting messages
        // until setRoleThreadAndHandler resets the status.
        mRecord.setRecordStatus("Recycled");

        if (mMicHandler != null) {
            mMicHandler.removeMessages(0);
        }

        if (roleThread != null) {
            roleThread.setRunning(false);
            roleThread = null;
        }
        System.gc();
    }


    /**
     * 롤플레이 녹음 실행
     */
    private void startRecord() {
        // The recogniser receives the asr entry for the current line, then the running flag is
        // raised.
        mRecord.recordAndRecog(GnBInfo.getInstance().scriptInfo.asr[getCurrentScriptPosition()]);
        mRecord.isThreadRunning = true;
    }


    /**
     * 롤플레이 녹음 음성인식 마이크이미지 표시
     */
    private void setMicResources() {

        // Re-posts itself every 100 ms until the status returns to Ready, swapping the mic frame
        // only when the engine's index changes.
        Runnable mMicThread = new Runnable() {
            @Override
            public void run() {
                if (!mRecord.getRecordStatus().equals("Result")) {
                    dummyMicIndex = mRecord.getResourceIndex();
                    if (ImgMic.getVisibility() == View.INVISIBLE) {
                        ImgMic.setVisibility(View.VISIBLE);
                        ImgMic.setImageResource(micResources[0]);
                    } else {
                        if (currentMicIndex != dummyMicIndex) {
                            currentMicIndex = dummyMicIndex;
                            if (currentMicIndex == -1)
                                currentMicIndex = 0;
                            ImgMic.setImageResource(micResources[currentMicIndex]);
                        }
                    }
                }

                if (!mRecord.getRecordStatus().equals("Ready")) {
                    mMicHandler.postDelayed(this, 100);
                }

                // While the pause button is visible, a 2 s countdown hides the controller unless
                // the button becomes GONE first, which cancels it.
                if (ivPauseBtn.getVisibility() == View.VISIBLE) {
                    if (!misBtnTimer) {
                        mBtnTimer = new CountDownTimer(2000, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (ivPauseBtn.getVisibility() == View.GONE) {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            misBtnTimer = false;
                                            mBtnTimer.cancel();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFinish() {
                                misBtnTimer = false;
                                hideController();
                            }

                        }.start();
                    }

                    misBtnTimer = true;
                }
            }
        };

        mMicHandler.post(mMicThread);
    }


    /**
     * 롤플레이 녹음 음성인식 마이크이미지 종료
     */
    private void recycleMicResources() {

        LocalLog.appendLog("Roleplay - recycleMicResources");

        if (mMicHandler != null) {
            mMicHandler.removeMessages(0);
        }

        if (ImgMic != null) {
            ImgMic.setVisibility(View.INVISIBLE);
        }
        Log.d("Roleplay", "IMG MIC INVISIBLE");

        if (ImgEval != null) {
            ImgEval.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 롤플레이 엔진 결과 표시
     */
    private void setEvaluation(int score) {

        ImgMic.setVisibility(View.INVISIBLE);
        ImgEval.setVisibility(View.VISIBLE);

        // A score of -1 or less means no usable result: the mic stays up and recording restarts.
        // Scores 0 to 5 each select one evaluation image.
        if (score <= -1) {
            ImgEval.setVisibility(View.INVISIBLE);
            ImgMic.setVisibility(View.VISIBLE);
            mRecord.setRecordStatus("RecordStart");
        } else if (score == 0) {
            ImgEval.setImageDrawable(getResources().getDrawable(R.drawable.txt_tryagain_m));
        } else if (score == 1) {
            ImgEval.setImageDrawable(getResources().getDrawable(R.drawable.txt_notbad_m));
        } else if (score == 2) {
            ImgEval.setImageDrawable(getResources().getDrawable(R.drawable.txt_ok_m));
        } else if (score == 3) {
            ImgEval.setImageDrawable(getResources().getDrawable(R.drawable.txt_good_m));
        } else if (score == 4) {
            ImgEval.setImageDrawable(getResources().getDrawable(R.drawable.txt_great_m));
        } else if (score == 5) {
            ImgEval.setImageDrawable(getResources().getDrawable(R.drawable.txt_excellent_m));
        }
    }

    /**
     * 롤플레이 insert 스레드 수행
     */
    public void roleThreadJob() {

        if (getCurrentScriptPosition() < GnBInfo.getInstance().scriptInfo.lineCount) {

            // Runs on roleThread; the actor checks mirror those in setRoleplayTextView.
            boolean likeMyChapter = GnBInfo.getInstance().scriptInfo.actor[getCurrentScriptPosition()].equals(getSubtitleOption());
            boolean likeAllChapter = getSubtitleOption().equals(GnBInfo.getInstance().scriptInfo.actorsCode.get(GnBInfo.getInstance().scriptInfo.actorsCode.size() - 1));
            boolean isHiddenChapter = GnBInfo.getInstance().scriptInfo.actorAlphabet[getCurrentScriptPosition()].equals("R");

            if ((likeMyChapter || likeAllChapter) && !isHiddenChapter) {
                // RecordStart, set by setSubscriptAndStartRecord or a retry, pauses the video,
                // starts the mic animation and begins recording.
                if (mRecord.getRecordStatus().equals("RecordStart")) {
                    Log.d("Roleplay", "RECORD THREAD JOB 2");
                    videoPauseForRoleplay();
                    setMicResources();
                    startRecord();
                } else if (!mRecord.getRecordStatus().equals("Recording")) {
                    mRecord.getRecordStatus().equals("Finished");
                }
            }

            // In Ready or Finished, roleHandlerJob is triggered on the UI thread every tick,
            // except on lines whose actorAlphabet is R.
            if (mRecord.getRecordStatus().equals("Ready") || mRecord.getRecordStatus().equals("Finished")) {
                if (!isHiddenChapter)
                    sendMessage(roleHandler, RECORD_CHECK);
            }
        }
    }

    /**
     * 롤플레이 녹음 결과 UI 수행
     */
    public void roleHandlerJob(Message msg) {

        if (msg.what == RECORD_CHECK) {

            if (getCurrentScriptPosition() < GnBInfo.getInstance().scriptInfo.lineCount) {

                boolean likeMyChapter = GnBInfo.getInstance().scriptInfo.actor[getCurrentScriptPosition()].equals(getSubtitleOption());
                boolean likeAllChapter = getSubtitleOption().equals(GnBInfo.getInstance().scriptInfo.actorsCode.get(GnBInfo.getInstance().scriptInfo.actorsCode.size() - 1));

                if (likeMyChapter || likeAllChapter) {

                    // The status moves to Result before scoring, so later ticks do not score the
                    // same recording again.
                    if (mRecord.getRecordStatus().equals("Finished")) {

                        mRecord.setRecordStatus("Result");
                        final int score = mRecord.recogResultScore(mRecord.getProcessInputBuffer());
                        setEvaluation(score);

                        // Still Result unless setEvaluation switched to RecordStart for a score of
                        // -1 or less, which skips feedback and the timer.
                        if (mRecord.getRecordStatus().equals("Result")) {

                            // Failure trace: the first failure sets the count to 1 and retries.
                            // The second sets it to 2, reveals the text and retries. The third
                            // skips the line in onFinish.
                            if (score <= 0) {
                                tryAgainCount++;
                                Log.d("Roleplay", "tryAGAINCOUNT : " + tryAgainCount);
                                LocalLog.appendLog("Roleplay - Try Count = " + tryAgainCount);
                                if (tryAgainCount >= 2) {
                                    showRoleplayTextView();
                                }

                                SoundManager.getInstance().playReject();

                            } else {
                                showRoleplayTextView();
                                SoundManager.getInstance().playCorrect();
                            }

                            // The 1.5 s delay keeps the evaluation image and sound visible before
                            // the next step.
                            mTimer = new CountDownTimer(1500, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {

                                    if (score <= 0) {
                                        // After three failures the line is marked END and playback
                                        // resumes without counting a success.
                                        if (tryAgainCount >= 3) {
                                            recycleMicResources();
                                            tryAgainCount = 0;
                                            mRecord.setRecordStatus("Ready");
                                            setCurrentScriptStatus("END");
                                            videoPlayForRoleplay();
                                            hideRolePlayTextView();
                                        } else {
                                            ImgMic.setVisibility(View.VISIBLE);
                                            ImgEval.setVisibility(View.INVISIBLE);
                                            mRecord.setRecordStatus("RecordStart");
                                        }
                                    } else {
                                        recycleMicResources();
                                        // recordCount goes from 0 to 1 and is reset just after, so
                                        // increaseStudyCount always receives 1 for this line.
                                        recordCount++;
                                        StudyInfo.getInstance().increaseStudyCount("ROLE", getCurrentScriptPosition(), recordCount);
                                        tv_score.setText(StudyInfo.getInstance().getRole_cnt());
                                        recordCount = 0;
                                        tryAgainCount = 0;
                                        mRecord.setRecordStatus("Ready");
                                        setCurrentScriptStatus("END");
                                        hideRolePlayTextView();
                                        videoPlayForRoleplay();
                                    }

                                    // Refreshed after every outcome; this can trigger the one-time
                                    // send when the carrot index reaches 5.
                                    setCarrotImage();
                                    mTimer = null;
                                }
                            }.start();
                        }
                    }
                    // Runs on every RECORD_CHECK for a matching actor, whatever the result above,
                    // to detect the next qEnd crossing.
                    setSubscriptAndStartRecord();
                }
            }
        }
    }
}
