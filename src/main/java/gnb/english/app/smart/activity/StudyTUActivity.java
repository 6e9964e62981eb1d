package gnb.english.app.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import gnb.english.app.smart.interfaces.TUWord;
import gnb.english.app.smart.interfaces.TuContainer;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.DatabaseLastChapterInfo;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.FireCrash;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.NetworkCheck;
import gnb.english.app.smart.util.SizeConversion;
import gnb.english.app.smart.util.SoundManager;
import gnb.english.app.smart.xml.StudyContentXML;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class StudyTUActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

	static final String TAG = "StudyTUActivity";

	// 서버에 request 보낼 때 인식구분
	private final int SEND_REQUEST = 0;
	// request 완료 후 리턴 결과 분석위한 변수
	private final int RESULT_A = 10;

	private int currentChapter = 0;		// 현재 챕터
	private int currentTU = 0;			// 현재 TU 컨텐츠 내용
	private int maxTU = 0;				// 현재 챕터 최대 TU 개수

	private int deviceWidth = 0;		// 기기 해상도 가로값
	private int tuCurrentLevel = -1;	// 음성인식을 하기위한 recognizer index값, 현재 TU에 들어있는 asr 개수만큼 일어야 함
	private int tuUnderLineLevel = -1;	// 블라인더가 없어져야 할 index값(어디까지 언더바를 삭제해야 하는지)
	private int tryAgainCount = 0;
	private int recordCount = 0;		// 학습량 send하기 위해 저장하고 있는 record count
	private Handler mHandler;			// handler thread

	private EngineRecord mRecord;		// 녹음 thread 관련
	private CountDownTimer mTimer; 		// 시작 대기시간과 끝 대기시간을 매기는 카운터

	// UI 컴포넌트 네임
	private TextView tv_chapter, tv_score, tv_txt, tv_TUcount;
	private ImageView iv_back, iv_next, iv_icn, iv_play;
	private ImageView iv_carrot; //당근 이미지
	private LinearLayout linear_root;

	// TU Word관련 변수
	private ArrayList<TUWord> tu_words = new ArrayList<>();  					// 모든 단어들을 들고 있음.
	private ArrayList<LinearLayout> tu_lienLayout = new ArrayList<>();  		// TU 한 라인씩 만들 때 구성되는 layout
	private ArrayList<TuContainer> tu_containers = new ArrayList<>(); 	    	// TU의 한 단어씩 포함된 컨테이너들

	private boolean isPlaying = false;	// 프로그램 실행 상태
	private boolean isReadingMode = false;		// 읽기모드 상태
	private boolean sending = false;


	/*캐럿 이미지 다시 지정했을 때 바로 보내지지 않게 만들기 위한 플래그값*/
	private boolean isAlreadySendCarrot = false;
	/*1단위 전송이 진행중인지 나타내는 플래그*/
	private boolean isSENDBSending = false;
	// '표준학습량' 문구가 떠서 휴식되었는지를 결정짓는 플래그
	private boolean isAlreadyStdGideMsg = false;

	// 인식시 동작하는 마이크 아이콘 변수 파일
	private int currentMicIndex = 0;	// 현재 마이크 이미지
	private int dummyMicIndex = 0;		// recognizer에서 가져오는 이미지

	private int[] micResources = {R.drawable.img_mic_n1,R.drawable.img_mic_n2,R.drawable.img_mic_n3,
			R.drawable.img_mic_n4,R.drawable.img_mic_n5,R.drawable.img_mic_n6};

	// 인식시 동작하는 handler
	private RecordThread mRecordThread;		// recognizer thread
	private Handler mResourceHandler;		// 인식시 동작하는 handler

	// 사운드 관련 변수
	private MediaPlayer tuSound;			// 제시문 사운드

	private DrawerLayout dlDrawer;
	private ActionBarDrawerToggle dtToggle;
	private TextView[] tv_chBtn;
	private int[] chapterIndex = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManagerActivity.getInstance().addActivity(this);	// 액티비티 관리 메니저에 추가
		setContentView(R.layout.activity_studytu);		// activity_tu set

		// 화면 켜짐 유지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// intro 에서 받아 놓은 챕터별 정보 null 체크
		if(GnBInfo.getInstance().chapterModeOpt == null || GnBInfo.getInstance().Debug.equals("Error"))
		{
			// Set so onBackPressed won't start a send while the intro restarts. init() is skipped,
			// so the views and engine fields stay null.
			sending = true;

			HashMap<String, String> eventMap = new HashMap<>();

			eventMap.put("id", GnBInfo.getInstance().id);
			eventMap.put("bookcode", GnBInfo.getInstance().selectedBookCode);
			eventMap.put("debug", GnBInfo.getInstance().Debug);
			if(GnBInfo.getInstance().chapterModeOpt == null)	eventMap.put("opt", "Null");
			else	eventMap.put("opt", "presence");

			//Fire Crash 로그 전송
			FireCrash.getInstance().fireLog("TU-chapterModeOpt Error", eventMap);

			LocalLog.appendLog("StudyTUActivity - chapterModeOpt null || debug error");

			/*intro로 넘어가는 인텐트를 날려야 한다.*/
			ManagerActivity.getInstance().finishAllActivity();
			Intent in = new Intent(Intent.ACTION_MAIN);
			in.setClassName(getPackageName(), "gnb.english.app.smart.activity.IntroActivity");
			startActivity(in);

		}
		else
		{
			init();					// 프로그램 setting
			setButtonEvent();	// button 이벤트
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//완료후에 LoadingActivity 에서 전달받은 flag를 이용해서 behavior를 설정한다.
		super.onActivityResult(requestCode, resultCode, data);
		// A SEND_REQUEST result serves two flows. With isSENDBSending set, it only resumes play
		// after the carrot send. Otherwise it stores currentChapter in the DB and loads it from TU
		// 0.
		switch (requestCode) {
			case SEND_REQUEST:
				if (resultCode == RESULT_OK) {
					if(!isSENDBSending)
					{
						GnBInfo.getInstance().selectedChapterIndex = currentChapter;
						currentTU = 0;
						ChapterfireLog(currentChapter + 1);
						LocalLog.appendLog("StudyTUActivity - onActivityResult() currentChapter = " + currentChapter);

						// DB에 학습했던 마지막 챕터 정보 update.
						DatabaseLastChapterInfo.getInstance().open(this.getApplicationContext());
						DatabaseLastChapterInfo.getInstance().updateRecord("CHAPTER", currentChapter);
						DatabaseLastChapterInfo.getInstance().close();

						setChapterMenu();
						// The new chapter's TU mode picks reading or listening, as in init().
						isReadingMode = !GnBInfo.getInstance().chapterTUModeOpt[currentChapter].equals("1");
						ReadStudyContent();
						startTU("PAUSE");
					}
					else
					{
						isSENDBSending = false;
						startTU("START");
					}
				}
				else if (resultCode == RESULT_A) {
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {     // 다른 액티비티 갔다가 다시 돌아왔을 때
		super.onResume();
		DebugCheck debugTxv = new DebugCheck();
		boolean debug = debugTxv.debug(this); // success, false
		// Recomputed only in debug mode with a network; the new width applies from the next
		// reset().
		if (debug && NetworkCheck.checkNetwork(getApplicationContext()))    // txv가 보일때, 즉 디버그 모드에서만 네트워크 체크
		{
			deviceWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth()
					- SizeConversion.DPtoPX(60, getApplicationContext());
		}
	}

	@Override
	protected void onPause() {        // 떠 있던 액티비티가 다른 액티비티 새로 나타났을 때
		Log.i("TEST", "=========== ON PAUSE ===========");
		LocalLog.appendLog("StudyTUActivity - ========== ON PAUSE ==========");
		// Pausing stops sound and recognition and rebuilds the layout, unless the activity is
		// finishing.
		if(!isFinishing())
		{
			startTU("PAUSE");
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		if(dlDrawer.isDrawerOpen(GravityCompat.START))
		{
			dlDrawer.closeDrawer(GravityCompat.START);
			return;
		}
		else
		{
			// Guards against launching LoadingActivity twice; this class never clears it.
			if (!sending)
			{
				sending = true;
				stopAllProcess();		// 모든 프로세스 중지

				LocalLog.appendLog("StudyTUActivity - ========== TU Finish ==========");
				StudyInfo.getInstance().increaseStudyCount("EXIT", 0, 0);

				Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
				intent.putExtra("status", "SEND_A");
				startActivityForResult(intent, SEND_REQUEST);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("TEST", "=========== ON DESTROY ===========");
		LocalLog.appendLog("StudyTUActivity - ========== ON DESTROY ==========");
		ManagerActivity.getInstance().removeActivity(this);		// 액티비티 관리 메니저에서 삭제
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 사운드 재생이 끝나면 음성인식 진행

		Log.i("TEST", "END SOUND");
		LocalLog.appendLog("StudyTUActivity - End Sound");
		if(!isFinishing())
		{
			setIvIcon(null);
			startVoiceRecognition();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		dtToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(dtToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	private void setButtonEvent()
	{
		// 1. 음성 재생 및 중지 버튼 이벤트(Button)
		iv_play = (ImageView)findViewById(R.id.btn_media_controller);
		iv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isPlaying) startTU("PAUSE");		// 재생 중일때 클릭되면 pause
				else
				{
					LocalLog.appendLog("StudyTUActivity - ========== ON PLAY ==========");
					startTU("START");
				}	//초기 start or pause일때 play
			}
		});

		// 2. 이전 실행 버튼
		iv_back = (ImageView)findViewById(R.id.btn_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalLog.appendLog("StudyTUActivity - ========== ON BACK ==========");
				startTU("BACK");
			}
		});

		// 3. 다음 실행 버튼
		iv_next = (ImageView)findViewById(R.id.btn_next);
		iv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LocalLog.appendLog("StudyTUActivity - ========== ON NEXT ==========");
				startTU("NEXT");
			}
		});
		setButtonAlpha();
	}

	private void init()
	{
		// 1. 변수 초기화
		linear_root =(LinearLayout)findViewById(R.id.linear_tu);
		iv_icn = (ImageView)findViewById(R.id.iv_icn);
		tv_txt = (TextView)findViewById(R.id.iv_txt);

		iv_carrot = (ImageView)findViewById(R.id.img_carrot);
		iv_carrot.setImageResource(CarrotInfo.getInstance().setCarrot()); 	// 당근개수 셋팅

		tv_TUcount = (TextView) findViewById(R.id.txv_count);
		tv_chapter = (TextView) findViewById(R.id.tv_chapter);

		// 화면 상단의 실제 학습량
		tv_score = (TextView) findViewById(R.id.txv_score);
		tv_score.setText(StudyInfo.getInstance().getTu_cnt());

		// 화면 해상도 가로 값
		deviceWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth() - SizeConversion.DPtoPX(60, getApplicationContext());
		// 2. 인식 시작 및 진행에 쓰이는 핸들러
		mResourceHandler = new Handler();

		// 3. 사운드 셋팅
		SoundManager.getInstance();
		SoundManager.setContext(getApplicationContext());
		SoundManager.getInstance().init();

		// 4. 첫 시작시 읽어올 챕터 번호 설정
		currentChapter = initBeginChapter();
		// Any value other than "1" means reading mode.
		isReadingMode = !GnBInfo.getInstance().chapterTUModeOpt[currentChapter].equals("1");
		ChapterfireLog(currentChapter + 1);
		LocalLog.appendLog("StudyTUActivity - beginChapter = " + (currentChapter + 1));

		initToolbar();

		// 4. 상단 chapter 셋팅
		setChapterMenu();

		// 5. 컨텐츠를 읽어 옴
		ReadStudyContent();

		// 6. 인식엔진 관련 info
		initEngine();

		// 데이터 관련 clear.
		reset();
	}

	private int initBeginChapter() {
		int beginChapterIndex = getBeginChapterIndex();

		// A stored 0, or an unavailable stored chapter (which getBeginChapterIndex maps to 0),
		// falls back to the first available chapter. If none is available the index stays 0.
		if(beginChapterIndex == 0)
		{
			for(int i = 0; i < GnBInfo.getInstance().chapterModeOpt.length; i++) {
				// modeopt is split into single characters. Some runtimes give a leading "" and
				// some don't, so a "" is added when it is missing; aModeOpt[1] is then always the
				// first character. For example "10" becomes ["", "1", "0"]. A first character of
				// "0" marks the chapter as unavailable. The string must not be empty.
				String[] aModeOpt = GnBInfo.getInstance().chapterModeOpt[i].split("");
				// modeopt 첫 요소가 ""로 나오는 문제해결
				if(aModeOpt[0] != null && aModeOpt[0].trim().length() > 0)
				{
					String[] strings = new String[aModeOpt.length + 1];
					strings[0] = "";
					System.arraycopy(aModeOpt, 0, strings, 1, aModeOpt.length);
					aModeOpt = strings;
				}
				if(!aModeOpt[1].equals("0"))
				{
					beginChapterIndex = i;
					break;
				}
			}
		}
		// DB에 학습했던 마지막 챕터 정보 update.
		DatabaseLastChapterInfo.getInstance().open(this.getApplicationContext());
		// The chosen chapter is written back, so the next start reads the same value.
		DatabaseLastChapterInfo.getInstance().updateRecord("CHAPTER", beginChapterIndex);
		DatabaseLastChapterInfo.getInstance().close();


		return beginChapterIndex;
	}

	private int getBeginChapterIndex() {
		// DB에 저장해 놓은 학습했던 마지막 챕터 정보 체크
		DatabaseLastChapterInfo.getInstance().open(this.getApplicationContext());
		int beginChapterIndex = DatabaseLastChapterInfo.getInstance().getSelectLastChapter();
		DatabaseLastChapterInfo.getInstance().close();
		// The stored index is used directly into chapterModeOpt, so it must be below its length.
		// The same split fix as in initBeginChapter follows.
		String[] aModeOpt = GnBInfo.getInstance().chapterModeOpt[beginChapterIndex].split("");
		// modeopt 첫 요소가 ""로 나오는 문제해결
		if(aModeOpt[0] != null && aModeOpt[0].trim().length() > 0)
		{
			String[] strings = new String[aModeOpt.length + 1];
			strings[0] = "";
			System.arraycopy(aModeOpt, 0, strings, 1, aModeOpt.length);
			aModeOpt = strings;
		}

		if(!aModeOpt[1].equals("0"))
		{
			return beginChapterIndex;
		}
		else
		{
			return 0;
		}
	}

	private void initToolbar() {

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		dlDrawer = (DrawerLayout)findViewById(R.id.drawer_layout);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		dtToggle = new ActionBarDrawerToggle(this, dlDrawer,
				R.string.blank, R.string.blank){

			@Override
			public void onDrawerStateChanged(int newState) {

				// Dragging or opening the drawer pauses the current TU.
				if(newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING)
				{
					startTU("PAUSE");
				}
				super.onDrawerStateChanged(newState);
			}
		};
		dlDrawer.setDrawerListener(dtToggle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// 드로어 메뉴의 챕터 버튼 셋팅(최대 10개, 학습 가능한 챕터만 표시)
	private void setChapterMenu() {

		int[] ids = new int[] {R.id.ch_01, R.id.ch_02, R.id.ch_03, R.id.ch_04, R.id.ch_05, R.id.ch_06, R.id.ch_07,
								R.id.ch_08, R.id.ch_09, R.id.ch_10};
		// At most 10 buttons, because ids holds 10 views; chapters past the tenth are not listed.
		tv_chBtn = new TextView[GnBInfo.getInstance().chapterModeOpt.length < 10? GnBInfo.getInstance().chapterModeOpt.length : 10];
		chapterIndex = new int[tv_chBtn.length];
		int cnt = 0;
		for (int i = 0; i < tv_chBtn.length; i++) {
			String chMode = GnBInfo.getInstance().chapterModeOpt[i];
			String[] aModeOpt = chMode.split("");
			// modeopt 첫 요소가 ""로 나오는 문제해결
			if(aModeOpt[0] != null && aModeOpt[0].trim().length() > 0)
			{
				String[] strings = new String[aModeOpt.length + 1];
				strings[0] = "";
				System.arraycopy(aModeOpt, 0, strings, 1, aModeOpt.length);
				aModeOpt = strings;
			}

			if(!aModeOpt[1].equals("0"))
			{
				// Views are taken from ids in the order of available chapters (cnt), so the
				// visible buttons stay packed. tv_chBtn and chapterIndex are indexed by chapter.
				tv_chBtn[i] = (TextView)findViewById(ids[cnt]);
				tv_chBtn[i].setVisibility(View.VISIBLE);
				tv_chBtn[i].setOnClickListener(mChapterListener);
				tv_chBtn[i].setText(getChapterName(false, i));
				chapterIndex[i] = i;

				cnt++;

				//현재 챕터는 강조 색상, 나머지는 원래 색
				if (i == currentChapter)
				{
					tv_chBtn[i].setBackgroundColor(Color.parseColor("#35818e"));
					tv_chBtn[i].setTextColor(getResources().getColor(R.color.white));
					// setOnClickListener turns clicking back on, so setClickable(false) must come
					// after it for the current chapter's button.
					tv_chBtn[i].setClickable(false);
					tv_chBtn[i].setFocusable(false);
				}
				else
				{
					tv_chBtn[i].setOnClickListener(mChapterListener);
					tv_chBtn[i].setBackgroundColor(getResources().getColor(R.color.thema_color));
					tv_chBtn[i].setTextColor(getResources().getColor(R.color.white));
					tv_chBtn[i].setClickable(true);
					tv_chBtn[i].setFocusable(true);
				}
			}
			else
			{
				// A null entry marks an unavailable chapter; mChapterListener skips nulls.
				tv_chBtn[i] = null;
			}
		}

		Log.i("TEST", "CHAPTER TOTAL COUNT : " + GnBInfo.getInstance().chapterCountTotal);
		LocalLog.appendLog("StudyTUActivity - Chapter total cnt = " + GnBInfo.getInstance().chapterCountTotal);
	}

	private void ReadStudyContent()
	{

		// A chapter that loads already at carrot index 5 counts as sent, so the threshold send in
		// startTU does not fire.
		if(CarrotInfo.getInstance().getIndex() == 5)
		{
			isAlreadySendCarrot = true;
		}
		isAlreadyStdGideMsg = CarrotInfo.getInstance().checkStdGideMsg("Tu");

		GnBInfo.getInstance().selectedChapterIndex = currentChapter;

		// 2. 학습컨텐츠 다시 읽어옴 => read arraylist로 학습정보 가져옴
		String result = StudyContentXML.getInstance().studyContentXML(GnBInfo.getInstance().chapterCode[currentChapter]);	// currentStudy값을 넣음으로써 손쉽게 챕터 이동
		// On a load error the screen closes after the alert; maxTU and the grammar keep their old
		// values.
		if (result.equals("ERROR")) {

			new AlertService()
			{
				@Override
				public void setPositiveBtn() {
					super.setPositiveBtn();
					overridePendingTransition(0,0);
					finish();
				}
			}.singleAlert(this, "학습 정보를 읽어오는데 실패했습니다.", "확인");
			return ;
		}
		// XML 크기가 사이즈가 다를 수 있기 때문에 선언을 여기서 해야 함. 단어 2개일 때, 3개일 때 저장할 배열크기가 다름.
		Log.d(TAG, "[2]TU Single count : " + StudyInfo.getInstance().getRole_single_cnt().size());
		StudyInfo.getInstance().setActivity(this);

		//ETRI 엔진 문법설정
		EngineRecognize
				.getUtteranceEvaluation()
				.LoadGrammar(
						"/GnB/gnbenglish/"
								+ GnBInfo.getInstance().selectedBookCode
								+ "/"
								+ GnBInfo.getInstance().chapterCode[currentChapter]
								+ "/grammar");

		maxTU = GnBInfo.getInstance().tuScriptInfoList.size();
		for(int i = 0; i < GnBInfo.getInstance().tuScriptInfoList.size(); i++)
		{
			Log.i("TEST", "=========== TU " + i + "===========");
			for(int j = 0; j < GnBInfo.getInstance().tuScriptInfoList.get(i).getAsrListSize(); j++)
				Log.i("TEST", "ASR " + i + "-" + j + " : " + GnBInfo.getInstance().tuScriptInfoList.get(i).getAsrLists().get(j));
			Log.i("TEST", "=========== TU " + i + "===========");
		}

		// 3. TextView 값 갱신
		Log.i("TEST", "=========== TextView 갱신 ===========");

		tv_TUcount.setText((currentTU + 1) + " / " + maxTU);
		tv_chapter.setText(getChapterName(true, currentChapter));
		tv_chapter.setOnClickListener(titleClickListener);

		Log.i("TEST", "=========== TextView 갱신 완료 ===========");
	}

	private void initEngine()
	{
		// 1. 음성인식 시작
		mRecord = new EngineRecord();
		// 2. 음성 인식 결과를 받는 핸들러, mRecordthread의 상태가 결과이면 실행되게끔 되어있음.(mTRecord.Recordstate)
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.i("TEST", "mRecordThread handler");
				if (mRecordThread != null) {
					mRecordThread.setRunning(false);    // recognizer thread loop 중지 && thread 중지
					mRecordThread = null;
				}
				int recogResultLevel = mRecord.recogResultScore(mRecord.getProcessInputBuffer());	// recogResultScore = 인식한 결과값 리턴

				mResourceHandler.removeMessages(0);

				setIvIcon(recogResultLevel);
				Log.d("TU", "150515 index : " + recogResultLevel);

				// setIvIcon above has already put a negative score back to "RecordStart" and
				// restarted recognition, so this branch only runs for scores of 0 or more. A -1 is
				// neither counted as a try nor answered with the reject sound.
				if (mRecord.getRecordStatus().equals("Result")) {

					if (recogResultLevel <= 0) {
						tryAgainCount++;
						SoundManager.getInstance().playReject();
					} else {
						tryAgainCount = 0;
						SoundManager.getInstance().playCorrect();
					}

					// Blinders drop from the second failed try on, and the underline clears only
					// on success or the third try. Scores 0, 0 reveal the words; a third 0 also
					// clears the underline and moves on.
					if(recogResultLevel > 0 || tryAgainCount >= 2)
					{
						if(recogResultLevel > 0 || tryAgainCount >= 3)
							changeUnderLine(View.INVISIBLE);
						changeBlinder(View.GONE);
					}

					// Waits 800 ms before acting on the score. A failure under three tries records
					// again on the same level. The third failure resets the counter and advances
					// as if passed, but recordCount is not raised.
					mTimer = new CountDownTimer(800, 100) {
						public void onTick(long millisUntilFinished) {}
						public void onFinish() {
							if (recogResultLevel <= 0) {
								if (tryAgainCount >= 3) {
									tryAgainCount = 0;
									tuEnd();
								} else {
									startVoiceRecognition();    // try again 일때 음성 인식 체크로 이동.
								}
							} else {
								recordCount++;
								tuEnd();    // result가 성공이면 tuEnd로 이동.
							}
						}
					}.start();
				}
			}
		};
	}

	private void reset()
	{
		// Stops everything and rebuilds the layout for currentTU from level -1. Callers follow it
		// with tuSetting() to refresh the buttons and start play.
		stopAllProcess();		// clear information
		setIvIcon(null);
		wordSoundStop();

		tryAgainCount = 0;
		tuCurrentLevel = -1;
		tuUnderLineLevel = -1;

		System.gc();
		tu_words.clear();
		linear_root.removeAllViews();
		tu_lienLayout.clear();
		tu_containers.clear();

		makeTuWords();		// 화면 보여주기 위한 단어들 저장 (word arraylist)
		makeTuLayout();	// tu layout 생성(ui) -> word에 넣은 arraylist에 단어들 삽입
		setTublinder();	// 가장 길이가 긴 컨테이너에 index 값을 집어 넣음 && UI (blinder 포함한)
	}

	private void startTU(String flag)
	{
		// Every flag except "PAUSE" leaves isPlaying true, so tuSetting starts sound for them.
		isPlaying = true;
		LocalLog.appendLog("StudyTUActivity - startTU Flag = " + flag);
		switch(flag)
		{
			case "START":
			{
				setIvIcon(null);
				// TU 한문장 완료시 -> TU 개수 증가
				if(tuIsFinish())
				{
					StudyInfo.getInstance().increaseStudyCount("TU",
                            GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getTuIndexForStudyInfo(),
                            recordCount);                           // 학습량 상승 함수 호출
					iv_carrot.setImageResource(CarrotInfo.getInstance().setCarrot());	// 당근 이미지 갱신
					tv_score.setText(StudyInfo.getInstance().getTu_cnt()); // 성공 갯수 갱신.
					recordCount = 0;
					currentTU++;

					if (!isAlreadyStdGideMsg && CarrotInfo.getInstance().checkStdGideMsg("Tu")) {
						Toast.makeText(getApplicationContext(), "생각단위 표준학습량을 완료하였습니다.\n롤플레이 학습을 진행하세요.", Toast.LENGTH_LONG).show();
						isAlreadyStdGideMsg = true;
					}

					// Reaching carrot index 5 sends study info once and stops here. isSENDBSending
					// makes onActivityResult resume with "START".
					if(CarrotInfo.getInstance().getIndex() == 5 && !isAlreadySendCarrot)     // 당근 분기점 이면서 플래그가 활성화 되있지 않은 경우는
					{
	                    StudyInfo.getInstance().sendStudyInfo(StudyTUActivity.this);                 // send studyCount info
	                    isAlreadySendCarrot = true;
	                    isSENDBSending = true;
						return;
					}

					// After the last TU, the next chapter is offered if it exists and is
					// available; otherwise chapter 0. currentTU is reset before the dialog, so a
					// "PAUSE" restarts this chapter at TU 0.
					if(currentTU == maxTU)	// 해당 챕터 TU 끝
					{
						int nextChapter = currentChapter;
						if (currentChapter < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal) - 1)
						{
							nextChapter = currentChapter + 1;
							String chModeOpt = GnBInfo.getInstance().chapterModeOpt[nextChapter];
							String[] aModeOpt = chModeOpt.split("");
							// modeopt 첫 요소가 ""로 나오는 문제해결
							if(aModeOpt[0] != null && aModeOpt[0].trim().length() > 0)
							{
								String[] strings = new String[aModeOpt.length + 1];
								strings[0] = "";
								System.arraycopy(aModeOpt, 0, strings, 1, aModeOpt.length);
								aModeOpt = strings;
							}
							if(aModeOpt[1].equals("0"))
							{
								nextChapter = 0;
							}
						}
						else
						{
							nextChapter = 0;
						}
						currentTU = 0;
						final int targetChapter = nextChapter;
						new AlertService()	// 다음 장 이동 여부 팝업
						{
							@Override
							public void setPositiveBtn() {
								super.setPositiveBtn();
								startTU("PAUSE");
							}

							@Override
							public void setNegativeBtn() {
								super.setNegativeBtn();
								// currentChapter changes only on this choice, and the recognizer
								// is stopped before study info is sent.
								currentChapter = targetChapter;
								FirebaseCrash.log("Dialog click ch:[" + (currentChapter + 1) + "]");
								mRecord.recognizeStopProcess();
								StudyInfo.getInstance().sendStudyInfo(StudyTUActivity.this);
							}
						}.doubleAlert(this,
								getChapterName(true, nextChapter) + "(으)로 이동하시겠습니까?", "아니오", "예");

						return;
					}
					reset();	// 재초기화 => UI initialize함.
				}
				tuSetting();	// 기본 셋팅
				break;
			}
			case "NEXT":	// 다음 tu 실행
			{
				// NEXT and BACK keep currentTU within 0 to maxTU - 1. At either end the call
				// returns without rebuilding the layout.
				if(currentTU + 1 == maxTU) { return; }
				else currentTU++;
				reset();
				tuSetting();
				break;
			}
			case "BACK": {  // 이전 tu 실행
				if(currentTU - 1 == -1) { return; }
				else currentTU--;
				reset();
				tuSetting();
				break;
			}
			case "PAUSE":
				// currentTU can equal maxTU after a chapter's last TU. It wraps to 0 so reset()
				// reads a valid entry.
				if (currentTU == maxTU) {
					currentTU = 0;
				}
				isPlaying = false;
				reset();
				tuSetting();
				break;
			default:
				reset();
				tuSetting();
				break;
		}
	}

	public void tuEnd() // 녹음 끝나면 호출- 다시 try again을 호출하거나 다음 tu호출
	{
		// Level -1 and even levels advance the underline level and the level together, at once.
		// Odd levels wait 500 ms, drop the blinders and advance only the level. As (level,
		// underline) from (-1,-1): (0,0), (1,1), (2,1), (3,2).
		if(tuCurrentLevel % 2 == 0 || tuCurrentLevel == -1)	// 시작 전이거나 짝수 단계이면 바로 다음 단계로 진행
		{
			tuUnderLineLevel++;
			tuCurrentLevel++;
			startTU("START");
		}
		else    // 홀수 단계이면 잠시 대기 후 블라인더를 걷고 다음 단계로 진행
		{
			mTimer = new CountDownTimer(500, 100){
				@Override
				public void onTick(long arg0) {
				}
				@Override
				public void onFinish() {
					changeBlinder(View.GONE);
					tuCurrentLevel++;
					startTU("START");
					mTimer = null;
				}
			}.start();
		}
	}

	private Boolean tuIsFinish()	// tu가 한문장 끝났는지 아닌지 판단
	{
		// A TU is done when the level has passed the last sound index. With three sound files it
		// finishes at level 3.
		if(tuCurrentLevel >= GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getSoundListSize())
			return true;
		else
			return false;
	}

	private String getChapterName(boolean isSpace, int chapterIndex)
	{

		String partName = "";
		int tempCount = 0;
		// chapterCount holds the chapters of each part. The part is the first one whose running
		// total is above the index. With counts {3,4}, indexes 0–2 are part 0 and 3–6 are part 1.
		// Past the total, the part name stays "".
		for(int j = 0; j < GnBInfo.getInstance().chapterCount.length; j++) {


			if(tempCount == 0)
				tempCount = CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCount[j]);
			else
				tempCount = tempCount + CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCount[j]);

			if(chapterIndex - tempCount < 0)
			{
				partName = GnBInfo.getInstance().partName[j];
				break;
			}
		}

		// isSpace joins part and chapter with a space (title) or a newline (drawer); there is no
		// separator when the part name is empty.
		return partName
				+ (partName.equals("")?"":(isSpace?" ":"\n"))
				+ GnBInfo.getInstance().chapterName[chapterIndex];
	}

	private void changeBlinder(int visible)
	{

		// Acts only in listening mode after the first step. The loop stops at the first container
		// of a later sentence, which holds because containers are built in sentence order.
		if(!isReadingMode && tuUnderLineLevel != -1)
		{
			for(int i = 0; i < tu_containers.size(); i++) {
				if (tu_containers.get(i).getTu_index() > tuUnderLineLevel)
					break;
				tu_containers.get(i).getTxv_eng().setVisibility(View.VISIBLE);			// 영어문장
				tu_containers.get(i).getTxv_blinder().setVisibility(visible);
			}
		}
	}

	// visibility값에 따라서 언더라인삭제
	private void changeUnderLine(int visibility)
	{

		if(tuCurrentLevel == -1) return;
		// Even levels past 0 apply the mode's text and blinder state again to every sentence up to
		// the underline level; in listening mode this hides revealed words again. Level 0 and odd
		// levels change only the current sentence's underline.
		if(tuCurrentLevel != 0 && tuCurrentLevel % 2 == 0)	// 2번째(my-code), 4번째(my-code)'(tu개수만큼 다 끝)
		{
			// underline 변경 후 나머지 처리(블라인더)
			for(int i = 0; i < tu_containers.size(); i++)
			{
				if (tu_containers.get(i).getTu_index() > tuUnderLineLevel)
					break;

				if(isReadingMode)	// 읽기
				{
					tu_containers.get(i).getTxv_eng().setVisibility(View.VISIBLE);			// 영어문장
					tu_containers.get(i).getTxv_blinder().setVisibility(View.GONE);			// blinder
					tu_containers.get(i).getLayout_UnderLine().setVisibility(visibility);	// underline
				}
				else 				// 듣기 모드
				{
					tu_containers.get(i).getTxv_eng().setVisibility(View.GONE);
					tu_containers.get(i).getTxv_blinder().setVisibility(View.VISIBLE);
					tu_containers.get(i).getLayout_UnderLine().setVisibility(visibility);
				}
			}
		}
		else	// 0번째(표준음성) 또는 홀수 단계 -> 현재 문장의 언더라인만 변경
		{
			for(int i = 0; i < tu_containers.size(); i++) {
				if (tu_containers.get(i).getTu_index() == tuUnderLineLevel) {
					tu_containers.get(i).getLayout_UnderLine().setVisibility(visibility);
				}
			}
		}
	}

	private void setButtonAlpha()
	{
		Drawable drawableB = iv_back.getDrawable();
		Drawable drawableN = iv_next.getDrawable();
		Log.i("TEST", "MAX TU, CURRENT TU : " + maxTU + "/" + currentTU);
		// Next is dimmed on the last TU and back on the first (alpha 50 of 255).
		if(maxTU == (currentTU + 1))
		{
			drawableN.setAlpha(50);
		}
		else drawableN.setAlpha(255);

		if(currentTU == 0)
		{
			drawableB.setAlpha(50);
		}
		else drawableB.setAlpha(255);

	}

	// 1. tu -> "mic", "speaker", null일 경우 => header text view visibility(gone)
	private void setIvIcon(String state)
	{
		if(state == null)
		{
			iv_icn.setVisibility(View.INVISIBLE);
			tv_txt.setVisibility(View.INVISIBLE);
		}
		else
		{
			iv_icn.setVisibility(View.VISIBLE);
			tv_txt.setVisibility(View.VISIBLE);

			if(state.equals("SPEAKER"))	// 스피커 아이콘 반환
			{
				iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.icn_speaker));
			}
			else if(state.equals("MIC"))
			{
				iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.img_mic_n1));
				tv_txt.setVisibility(View.INVISIBLE);
			}
			else if(state.equals("SCORE")) {
				iv_icn.setVisibility(View.INVISIBLE);
				tv_txt.setVisibility(View.INVISIBLE);
			}

		}
	}

	// 2. mRecordThread => score값 화면 visable(header tv)
	private void setIvIcon(int score)
	{

		iv_icn.setVisibility(View.VISIBLE);
		tv_txt.setVisibility(View.INVISIBLE);
		Log.i("TEST", "RECORD : " + score);

		// 인식결과를 보내기 위해 result value 값을 setting.
		if(score == 0)
		{
			LocalLog.appendLog("StudyTUActivity - Record result = try again");
			GnBInfo.getInstance().TUScore = 0;
		}
		else if(score < 0)
		{
			LocalLog.appendLog("StudyTUActivity - Record result = Recognition fail");
			GnBInfo.getInstance().TUScore = 0;
		}
		else
		{
			LocalLog.appendLog("StudyTUActivity - Record result = ok, " + score);
			GnBInfo.getInstance().TUScore = score;
		}

		// A negative score records again on the same level without counting as a try.
		if(score <= -1)	// 인식 실패일 때 다시 녹음실행 (audio recorder)
		{
			mRecord.setRecordStatus("RecordStart");
			startVoiceRecognition();
		}
		else if(score == 0)
		{
			iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.txt_tryagain));
		}
		else if(score == 1)
		{
			iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.txt_notbad));
		}
		else if(score == 2)
		{
			iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.txt_ok));
		}
		else if(score == 3)
		{
			iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.txt_good));
		}
		else if(score == 4)
		{
			iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.txt_great));
		}
		else if(score == 5)
		{
			iv_icn.setImageDrawable(getResources().getDrawable(R.drawable.txt_excellent));
		}
	}

	private void makeTuWords()		// 단어 들고 있음. -> 코딩 복잡도를 낮추기 위해
	{
		String[] words;
		boolean isLast;

		for(int i = 0; i < GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getEnglishListSize(); i++)
		{
			words = GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getEnglishLists().get(i).split(" ");
			for(int j = 0; j < words.length; j++)
			{
				if(j == (words.length - 1))
					isLast = true;
				else
					isLast = false;
				// tu_index is the sentence's position in the English list, and isLast marks its
				// final word. Words are split on single spaces.
				tu_words.add(new TUWord(i, words[j], isLast));
			}
		}
	}

	// tu용 layout 생성
	private void makeTuLayout()	//tuword arraylist 에 tuword object들이 들어있음
	{
		String layoutTxv = "";
		int lastAdd = 0;

		for(int i = 0; i < tu_words.size(); i++)
		{

			if("".equals(layoutTxv))
			{
				layoutTxv += tu_words.get(i).getTu_word();
			}
			else
			{
				layoutTxv += " " + tu_words.get(i).getTu_word();
			}

			// Greedy wrapping. Words are added until the measured 20dip text is wider than
			// deviceWidth. Then words lastAdd..i-1 become one line and word i opens the next.
			if(strTxvWidth(getApplicationContext(), layoutTxv) > deviceWidth)	// txt view 넓이가 device 넓이보다 커지면 여기서 라인 하나 만들고 남아있는 단어들로 layout만들기
			{
				tu_lienLayout.add(tuLineLayout(getApplicationContext()));
				layoutTxv = "";

				for(int j = lastAdd; j < i; j++)	// 각 단어들 돌아가면서 하나라인 layout에 추가함.(한 라인 구성 요소마다)
				{
					if(layoutTxv == "")
					{
						layoutTxv += tu_words.get(j).getTu_word();
					}
					else
					{
						layoutTxv = layoutTxv + " " + tu_words.get(j).getTu_word();
					}

					// Within a line, consecutive words of one sentence form one TuContainer. A
					// container closes at the sentence's last word or at the line's end, so a
					// sentence split across lines gets one container per line.
					if(tu_words.get(j).islast() != true)		// 마지막 단어가 아닐때, layoutTxv에 단어 조합
					{
						if(j == (i - 1))		// 라인의 마지막 단어에 도달한 경우 -> 문장이 다음 라인으로 넘어감
						{
							TuContainer container = new TuContainer(getApplicationContext(), tu_words.get(j).tu_index, tu_lienLayout.size() - 1, layoutTxv);
							tu_containers.add(container);

							tu_lienLayout.get(tu_lienLayout.size() - 1).addView(container.getLayout_container());		// 해당 라인 레이아웃에
							tu_lienLayout.get(tu_lienLayout.size() - 1).addView(strTxv(getApplicationContext(), " "));	// 다음단어 공백 넣어주기
						}

						continue;
					}
					else    //layoutTxv에 단어 조합하다가 마지막 단어에 도달했을 떄
					{
						// 컨테이너 생성
						TuContainer container = new TuContainer(getApplicationContext(), tu_words.get(j).tu_index, tu_lienLayout.size() - 1, layoutTxv);
						// containers에 저장
						tu_containers.add(container);
						// 단어 컨테이너 레이어에 삽입
						tu_lienLayout.get(tu_lienLayout.size() - 1).addView(container.getLayout_container());
						// 다음단어 공백 넣어주기
						tu_lienLayout.get(tu_lienLayout.size() - 1).addView(strTxv(getApplicationContext(), " "));
						layoutTxv = "";					// 처리된 tu Txv는 다시 공백 ""으로 초기화
					}
				}
				linear_root.addView(tu_lienLayout.get(tu_lienLayout.size() - 1));	// root layout에 현재 line추가
				lastAdd = i;                                                            // 다음 라인은 현재 단어부터 시작
				layoutTxv = tu_words.get(i).getTu_word();			// 현재 index에 해당하는 단어를 새로운 layout에 넣어주기 위한 작업
			}

			// The last word flushes lastAdd..i into a final line; j == i closes the container even
			// mid-sentence.
			if(i == (tu_words.size() - 1))
			{

				tu_lienLayout.add(tuLineLayout(getApplicationContext()));	// 생성되는 tu layout 추가
				layoutTxv = "";								// 인덱스 갱신되기 때문에 초기화

				for(int j  = lastAdd; j <= i; j++)						// tu 한줄 생성되기 위해 단어들이 들어가는 단계
				{
					if(j == lastAdd) layoutTxv += tu_words.get(j).getTu_word();
					else
					{
						layoutTxv = layoutTxv + " " + tu_words.get(j).getTu_word();
					}

					if(tu_words.get(j).islast() == true || j == i)
					{
						// 컨테이너 생성
						TuContainer container = new TuContainer(getApplicationContext(), tu_words.get(j).tu_index, tu_lienLayout.size() - 1, layoutTxv);
						// containers에 저장
						tu_containers.add(container);
						// 단어 컨테이너 레이어에 삽입
						tu_lienLayout.get(tu_lienLayout.size() - 1).addView(container.getLayout_container());
						// 다음단어 공백 넣어주기
						tu_lienLayout.get(tu_lienLayout.size() - 1).addView(strTxv(getApplicationContext(), " "));
						// layout text 초기화
						layoutTxv = "";
					}
				}
				linear_root.addView(tu_lienLayout.get(tu_lienLayout.size() - 1));
			}
		}
	}

	// 문장마다 가장 길이가 긴 컨테이너의 블라인더에 tu 번호를 표시
	private void setTublinder()
	{
		int maxWidth = 0;
		int index = 0;

		TuContainer container = null;
		// 파랑 컨테이너(tu번호)
		for(int i = 0; i < tu_containers.size(); i++)
		{
			container = tu_containers.get(i);
			// 가장 길이가 긴 container 검색
			if(maxWidth < container.getLayout_container().getMeasuredWidth())
			{
				maxWidth = container.getLayout_container().getMeasuredWidth();
				index = i;
			}
			// index 지정 -> 현재 문장의 tu_index와 그 다음문장의 tu_index가 일치하지 않을 때
			if(tu_containers.size() - 1 == i)	// 마지막 줄 -> 마지막이면 그 뒤에는 비교할 것이 없음.
			{
				(tu_containers.get(index)).getTxv_blinder().setText("T" + (container.getTu_index() + 1));
			}
			else if(container.getTu_index() != tu_containers.get(i + 1).getTu_index())	// 알고리즘 1.컨테이너는 문장, 2. 단어들이 빠질수 없음. 3. 블라인더는 최대 문장 길이에 맞출수 밖에 없음
			{
				(tu_containers.get(index)).getTxv_blinder().setText("T" + (container.getTu_index() + 1));
			}
			else continue;

			maxWidth = 0;
		}

		// Reading mode shows the English and hides the blinders; listening mode does the reverse.
		// All underlines start hidden.
		for (int i = 0; i < tu_containers.size(); i++) {
			if (isReadingMode) {
				tu_containers.get(i).getTxv_eng().setVisibility(View.VISIBLE);
				tu_containers.get(i).getTxv_blinder().setVisibility(View.GONE);
				tu_containers.get(i).getLayout_UnderLine().setVisibility(View.INVISIBLE);
			}
			else {
				tu_containers.get(i).getTxv_eng().setVisibility(View.GONE);
				tu_containers.get(i).getTxv_blinder().setVisibility(View.VISIBLE);
				tu_containers.get(i).getLayout_UnderLine().setVisibility(View.INVISIBLE);
			}

		}

	}

	private int strTxvWidth(Context co, String str)
	{
		TextView txv = new TextView(co);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		txv.setText(str);
		txv.measure(0,0);

		return txv.getMeasuredWidth();
	}

	private TextView strTxv(Context co, String str)
	{
		TextView txv = new TextView(co);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		txv.setText(str);
		txv.measure(0,0);

		return txv;
	}

	private LinearLayout tuLineLayout(Context co)
	{
		LinearLayout layout = new LinearLayout(co);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.measure(0,0);

		return layout;
	}


	// TU 개수 표시 갱신, 재생 중이면 음성 재생 시작
	private void tuSetting()
	{
		tv_TUcount.setText((currentTU + 1) + " / " + maxTU);


		if(isPlaying)	// pause, 재생 확인
		{
			iv_play.setImageResource(R.drawable.btn_pause);
			changeUnderLine(View.VISIBLE);
			playTuSound();		// 음성 재생 메소드 ->  음성 인식 순서

		}
		else
		{
			iv_play.setImageResource(R.drawable.btn_play);
		}
		// 3. 버튼 투명도 지정
		setButtonAlpha();
	}

	private void playTuSound()
	{
		Log.i("TEST", "PLAY SOUND");
		if(tuSound == null)
		{
			tuSound = new MediaPlayer();
			tuSound.setOnCompletionListener(this);
			tuSound.setLooping(false);
		}
		wordSoundStop();
		setIvIcon("SPEAKER");

		// MediaPlayer accepts setDataSource only in the idle state, so it is reset first, even
		// when just created.
		tuSound.reset();
		Log.i("TEST", "============== SOUND INDEX : " + tuCurrentLevel + " ============");
		// Level -1 plays the last entry of the sound list before any recognition.
		if(tuCurrentLevel == -1)
			playTuSound(GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getSoundFileLists().get(GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getSoundListSize() - 1));
		else
		{
			// In reading mode no sound plays for levels 0 and up; recognition starts right away.
			if(isReadingMode)
			{
				if(!isFinishing())
				{
					setIvIcon(null);
					startVoiceRecognition();
				}
			}
			else
				playTuSound(GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getSoundFileLists().get(tuCurrentLevel));
		}
	}

	private void playTuSound(String fileName)
	{
		String newFileName = fileName + ".mp3";
		try {
			FileInputStream mf;
			GnBInfo.getInstance();
			String filePath = GnBInfo.baseDir + "/GnB/gnbenglish/" + GnBInfo.getInstance().selectedBookCode + "/" +
					GnBInfo.getInstance().chapterCode[currentChapter] + "/tu/" + newFileName;
			Log.i("TEST", "FILE NAME : " + filePath);
			File sourceFile;
			sourceFile = new File(filePath);

			Log.d("LEE", "sourceFile::::::::" + sourceFile);

			if (sourceFile.exists()) {
				mf = new FileInputStream(sourceFile);
				FileDescriptor fd = mf.getFD();

				tuSound.setDataSource(fd);
				// setDataSource(FileDescriptor) lets the caller close the descriptor as soon as it
				// returns.
				mf.close();
				tuSound.prepare();
				tuSound.start();
				Log.d("LEE", "================start===================");
			}
			else
			{
				// A missing sound file fails like any sound that can't play: the catch below goes
				// on to recognition.
				throw new FileNotFoundException(filePath);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("TEST", "PLAY SOUND EXCEPTION");
			LocalLog.appendLog("StudyTUActivity - PLAY SOUND EXCEPTION");
			if(!isFinishing())
			{
				setIvIcon(null);
				startVoiceRecognition();
			}
		}
	}

	public void wordSoundStop() {
		if (tuSound != null && tuSound.isPlaying()) {
			tuSound.pause();
			tuSound.stop();
		}
	}

    private void stopAllProcess()
	{
		// clear information
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}

		mRecord.isThreadRunning = false;
		mRecord.recognizeStopProcess();

		// clear sound MediaPlayer
		if(tuSound != null){
			// Only a playing sound is paused and stopped: from level 0 on in reading mode the player
			// stays reset (idle), where both calls are invalid.
			if(tuSound.isPlaying()) {
				tuSound.pause();
				tuSound.stop();
			}
			// Released and nulled, so playTuSound builds a new player on the next play.
			tuSound.release();
			tuSound = null;

		}

		if(mRecordThread != null)
		{
			mRecordThread.isRunning = false;
			mRecordThread = null;
		}
		if(mResourceHandler != null)	{
			// post() queues its Runnable as a message with what 0, so this also drops pending mic
			// animation frames.
			mResourceHandler.removeMessages(0);
		}
	}
	// 현재 단계의 asr 문장으로 녹음 및 인식 시작
	private void startRecord()
	{
		if(currentTU == -1 || tuCurrentLevel == -1)
			return;
		// The level indexes both lists, so getAsrLists() needs an entry for every level below
		// getSoundListSize().
		mRecord.recordAndRecog(GnBInfo.getInstance().tuScriptInfoList.get(currentTU).getAsrLists().get(tuCurrentLevel));
	}

	private void startVoiceRecognition() // tu 프로세스 중에 소리가 나오는걸로 확인
	{
		Log.i("TEST", "TU CURRENT LEVEL : " + tuCurrentLevel);
		LocalLog.appendLog("StudyTUActivity - TU Contents index num : " + tuCurrentLevel);
		setIvIcon("MIC");

		if(mRecordThread != null)	// 쓰레드는 인식 모드 전환 마다 실행중지 && 쓰레드 null
		{
			mRecordThread.setRunning(false);
			mRecordThread = null;
		}
		if(this.mRecordThread == null){
			Log.i("TEST", "mRecordThread is null");
			// A Thread can be started only once, so each recognition round gets a new
			// RecordThread.
			this.mRecordThread = new RecordThread();
		}
		if(tuCurrentLevel != -1)
		{
			Log.i("TEST", "start mRecordThread");
			Log.i("TEST", "mRecordThread is running? " + mRecordThread.isRunning);
			mRecord.setRecordStatus("RecordStart");
			mRecord.isThreadRunning = true;
			mRecordThread.start();
		}
		else
		{
			// Level -1 has no asr entry, so the end of the first sound just advances into level 0.
			tuEnd();
		}
	}

	// 3. 음성 인식 체크 threads
	private class RecordThread extends Thread { 	// Record상태에 따라서 핸들러 code 호출
		volatile boolean isRunning = true;
		@Override
		public void run() {
			// true면 계속해서 진행, false면 중지
			while (isRunning) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mRecord.getRecordStatus().equals("RecordStart")) {  // 녹음 시작
					LocalLog.appendLog("StudyTUActivity - Record Status = Record Start");
					setMicResources();
					startRecord();
				} else if (mRecord.getRecordStatus().equals("Recording")) {
				} else if (mRecord.getRecordStatus().equals("Finished")) {    // 녹음 끝

					Log.i("TEST", "------------ MIC END ------------");
					LocalLog.appendLog("StudyTUActivity - ========== MIC Finish ==========");
					// Status moves to "Result" before posting, so later polls match no branch and
					// each recording posts its result once.
					mRecord.setRecordStatus("Result");    // Result로 이동
					// 핸들러에서 인식 결과를 처리
					Message msg = Message.obtain();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}
		}

		public void setRunning(Boolean run) {
			isRunning = run;
		}
	}

	private void setMicResources()
	{
		Runnable gnbRecordAnimation = new Runnable() {
			@Override
			public void run() {

				// getResourceIndex() indexes the six entries of micResources directly, with -1
				// mapped to the first image. Frames repeat every 50 ms until the status is
				// "Ready".
				dummyMicIndex = mRecord.getResourceIndex();
				if(iv_icn.getVisibility() == View.VISIBLE && currentMicIndex != dummyMicIndex)
				{
					currentMicIndex = dummyMicIndex;
					if(currentMicIndex == -1)	currentMicIndex = 0;
					iv_icn.setImageDrawable(getResources().getDrawable(micResources[currentMicIndex]));
				}
				if(!mRecord.getRecordStatus().equals("Ready"))
					mResourceHandler.postDelayed(this, 50);
			}
		};

		mResourceHandler.post(gnbRecordAnimation);
	}

	private void ChapterfireLog(int chapterNumber)
	{
		String logString = "StudyTUActivity ch[" + chapterNumber + "]";
		FirebaseCrash.log(logString);
		Log.i("firecrash", logString);
	}

	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_chapter)
			{
				if(dlDrawer.isDrawerOpen(GravityCompat.START))
				{
					dlDrawer.closeDrawer(GravityCompat.START);
				}
				else
				{
					dlDrawer.openDrawer(GravityCompat.START);
				}
			}
		}
	};

	private View.OnClickListener mChapterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 챕터 버튼 동작
			for (int i = 0; i < tv_chBtn.length; i++)
			{
				// Matching is by view id, and chapterIndex maps the slot back to its chapter.
				if(tv_chBtn[i] != null && v.getId() == tv_chBtn[i].getId())
				{
					StudyInfo.getInstance().increaseStudyCount("EXIT", 0, 0);
					currentChapter = chapterIndex[i];
					FirebaseCrash.log("click ch[" + (currentChapter + 1) + "]");
					LocalLog.appendLog("StudyTUActivity - ========== MOVE TO CHAPTER " + (currentChapter + 1) + " ==========");

                    // Nothing is reloaded here. A SEND_REQUEST result in onActivityResult, with
                    // isSENDBSending false, is what loads currentChapter.
                    StudyInfo.getInstance().sendStudyInfo(StudyTUActivity.this);                 // send studyCount info
					dlDrawer.closeDrawer(GravityCompat.START);
				}
			}
		}
	};

}
