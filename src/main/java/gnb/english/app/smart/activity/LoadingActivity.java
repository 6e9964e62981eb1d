/*
 * Shows a spinning progress screen while it runs one chain of loading steps, chosen by the
 * "status" extra, and then finishes, returns a result code or opens another activity. INTRO and
 * LOGIN upload stored study records with a date filter, then fetch the book list, check the book
 * XML flag, read notices and open MainActivity. BOOKRENEWAL and SERIAL run the same book steps and
 * then just finish, and CHAPTER reads study info and returns 99. SEND_A and SEND_B upload records
 * for the current key and return a result, while DL, LN, RP and RD pick a start chapter, parse its
 * captions and open a study screen. Each step is a LoadingThread whose threadJob fills a result
 * field and whose handlerJob checks that field, then starts the next step or shows a failure
 * alert; the steps share data through the GnBInfo, StudyInfo, PostModel and SendModel singletons
 * and two databases.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.CustomAnimationListener;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DatabaseLastChapterInfo;
import gnb.english.app.smart.util.DatabaseStudyInfo;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.LoadingThread;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.PostModel;
import gnb.english.app.smart.util.PostRegBookList;
import gnb.english.app.smart.util.PostStudy;
import gnb.english.app.smart.util.RecycleUtils;
import gnb.english.app.smart.util.SendModel;
import gnb.english.app.smart.util.SendStudyInfo;
import gnb.english.app.smart.xml.NotificationXML;
import gnb.english.app.smart.xml.StudyContentXML;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class LoadingActivity extends Activity {
	
	static final String TAG = "LoadingActivity";
	
	private TextView TxvLoading;
	private ImageView ImgProgress;
	
	private Animation AnimProgress;
	
	/**
	 * Read once from the "status" extra; it picks the layout, the loading chain, the mode
	 * character used for chapters and the study activity opened at the end.
	 */
	private String mBeforAct;
	/**
	 * Result code for a finished SEND_A upload; SEND_B returns RESULT_OK and CHAPTER returns 99.
	 */
	private final int RESULT_A = 10;
	
	
	
	/**
	 * Each result field is written by one job's threadJob and checked by the same job's
	 * handlerJob. The empty start value fails every check ("200", "1" or "Empty"), so a job that
	 * never sets its field takes the failure branch.
	 */
	private String bookPostResult = "";
	private String studyPostResult = "";
	
	private String bookXMLResult = "";
	private String studyXMLResult = "";
	
	private String studySendResult = "";
	private String sendStudyInfoXMLResult = "";
	
	/**
	 * Paired by index: mNoticeFailed[i] is shown when the step announced by mNotice[i] fails, e.g.
	 * index 1 for the book XML check and index 2 for the notice read.
	 */
	private String[] mNotice = new String[]{"교재 정보를 확인 중 입니다.","교재 정보를 읽어오고 있습니다.","공지 사항을 읽어오고 있습니다.","로딩이 완료 되었습니다."};
	private String[] mNoticeFailed = new String[]{"교재 정보에 연결 할 수 없습니다.","교재 정보를 읽어오는데 실패 했습니다.","공지 사항을 읽어오는데 실패 했습니다."};
	
	
	/**
	 * Same pairing for reading study info: index 0 for the request, index 1 for the XML flag.
	 */
	private String[] mStudyR = new String[]{"학습 정보를 확인 중 입니다.","학습 정보를 읽어오고 있습니다.","로딩이 완료 되었습니다."};
	private String[] mStudyRFailed = new String[]{"학습 정보에 연결 할 수 없습니다.","학습 정보를 읽어오는데 실패했습니다."};
	
	/**
	 * Same pairing for uploading study info: index 0 for the record send, index 1 for the XML
	 * flag.
	 */
	private String[] mStudyS = new String[]{"학습 정보 전송을 준비중입니다.","학습 정보를 전송중입니다.","학습 정보 전송이 완료 되었습니다"};
	private String[] mStudySFailed = new String[]{"학습 정보에 연결 할 수 없습니다.","학습 정보 전송에 실패했습니다."};
	
	/**
	 * Holds only the most recent job; each step assigns a new LoadingThread before calling
	 * startThread.
	 */
	LoadingThread loading;
	
	private boolean noticeXMLResult = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ManagerActivity.getInstance().addActivity(this);
		
		// Must run before initResources, since the views are looked up in the layout chosen here.
		initContentView();
		
		// Keeps the display on for as long as this screen is shown, so loading is not cut off by
		// screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Views first, then the animation that needs ImgProgress, then the loading that writes to
		// TxvLoading.
		initResources();
		initAnimation();		
		startLoading();		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters from ManagerActivity, which onCreate registered it with, before recycling
		// the view tree.
		ManagerActivity.getInstance().removeActivity(this);
		
		View view = getWindow().getDecorView();
		RecycleUtils.recursiveRecycle(view);
		
		System.gc();
	}
	@Override
	protected void onResume() {
		new DebugCheck().debug(this);
		// Disables the transition animation when this screen comes back to the front.
		overridePendingTransition(0, 0);
		super.onResume();
	}
	
	private void initResources(){
		TxvLoading = (TextView) findViewById(R.id.txv_loading);
		ImgProgress = (ImageView) findViewById(R.id.img_progress);	
	}
	
	private void initContentView(){
		mBeforAct = getIntent().getStringExtra("status");
		fireLog(mBeforAct);
		// "MAIN" selects the intro layout; both layouts need txv_loading and img_progress, since
		// initResources looks them up by those ids.
		if(getIntent().getStringExtra("status").equals("MAIN")){
			setContentView(R.layout.activity_loading_intro);
		}else{
			setContentView(R.layout.activity_loading);
		}
	}
	
	private void initAnimation(){
		AnimProgress = AnimationUtils.loadAnimation(this, R.anim.progress_rotate_anim);
		startAnimation();
	}
	
	/**
	 * Restarts the rotation from its end callback, so the spinner keeps turning until the activity
	 * goes away, whatever repeat settings the animation resource has.
	 */
	private void startAnimation() {
		ImgProgress.startAnimation(AnimProgress);
		AnimProgress.setAnimationListener(new CustomAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimation();
			}			
		});		
	}
	
	private void startLoading(){
		
		LocalLog.appendLog("LoadingActivity - Start! , BeforAct = "+mBeforAct);

		// Chooses the chain from mBeforAct; a status not listed here starts no step and the
		// spinner keeps turning.
		if(mBeforAct.equals("INTRO")||mBeforAct.equals("LOGIN")){
			TxvLoading.setText("서버에 접속 중입니다.");
			sendStudyInfoSocket("MAIN");
		}else if(mBeforAct.equals("CHAPTER")){
			TxvLoading.setText(mStudyR[0]);
			readStudyInfoSocket();
		}else if(mBeforAct.equals("SEND_A")||mBeforAct.equals("SEND_B")){
			// Uploading needs both a user id and a selected book serial; without them the activity
			// finishes with no result set, which Android reports as RESULT_CANCELED.
			if(!"".equals(GnBInfo.getInstance().id)&&!"".equals(GnBInfo.getInstance().selectedBookSN)){
				TxvLoading.setText(mStudyS[0]);
				sendStudyInfoSocket(mBeforAct);	
			}else{
				finish();
			}
		}else if(mBeforAct.equals("BOOKRENEWAL")||mBeforAct.equals("SERIAL")){
			readBooksSocket();	
		}else if(mBeforAct.equals("DL")||mBeforAct.equals("LN")||mBeforAct.equals("RP")||mBeforAct.equals("RD")){
			readBeginChapter();
		}
	}
	
	/**
	 * Fetches the book list, then hands over to readBooksXML on "200" or shows a failure alert.
	 */
	private void readBooksSocket(){

		
		loading = new LoadingThread(){

			@Override
			public void threadJob() {
				try {
					CustomSharedPreference customSharedPreference = new CustomSharedPreference(getApplicationContext());
					
					// The request arguments go through the shared PostModel fields, so they are
					// set before execute; get() then waits for the reply text.
					PostModel.getInstance().szArg1 = "P421"; //프로토콜
					PostModel.getInstance().szArg2 = GnBInfo.getInstance().id;
					PostModel.getInstance().szArg3 = "ge2-android";
					bookPostResult = new PostRegBookList().execute().get();
					
					
				} catch (InterruptedException e) {e.printStackTrace();
				} catch (ExecutionException e) {e.printStackTrace();}

				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				Log.i(TAG, "RESULT : "+bookPostResult);
				LocalLog.appendLog("LoadingActivity -  readBooksPost result = "+bookPostResult);
				// Only the exact reply "200" moves on; an exception above leaves the field at its
				// earlier value.
				if(bookPostResult.equals("200")){
					TxvLoading.setText(mNotice[1]);			
					readBooksXML();
				}else{
					TxvLoading.setText(mNoticeFailed[0]);
					setFailedAlert(mNoticeFailed[0]);
				}
			}
		};
		loading.startThread();
	}
	
	
	/**
	 * Does no network work itself; copies the book XML flag that GnBInfo holds and continues only
	 * when it is "1".
	 */
	private void readBooksXML(){
		loading = new LoadingThread(){
			@Override
			public void threadJob() {
				bookXMLResult = GnBInfo.getInstance().readBookXMLResult;
				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				LocalLog.appendLog("LoadingActivity - readBooksXML result = "+bookXMLResult);
				if(bookXMLResult.equals("1")){
					
					TxvLoading.setText(mNotice[2]);			
					readNoticeXML();
	
				}else{
					TxvLoading.setText(mNoticeFailed[1]);
					setFailedAlert(mNoticeFailed[1]);
				}
			}
		};
		loading.startThread();
	}
	
	/**
	 * Last step of the book chain; on success the status decides whether to open MainActivity or
	 * return to the caller.
	 */
	private void readNoticeXML(){
		loading = new LoadingThread(){
			@Override
			public void threadJob() {
				noticeXMLResult = NotificationXML.getInstance().notificationXML();
				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				if(noticeXMLResult){
					TxvLoading.setText(mNotice[3]);
					switch(mBeforAct) {
					case "BOOKRENEWAL":
					case "SERIAL":
						// Book renewal and serial entry came from a screen that is still open, so
						// finishing is enough to go back to it.
						returnMainActivity();
						break;
					default:
						startMainActivity();
						break;
					}
				}else{
					TxvLoading.setText(mNoticeFailed[2]);
					setFailedAlert(mNoticeFailed[2]);
				}
			}
		};
		loading.startThread();
	}
	
	/**
	 * Same request pattern as readBooksSocket, with the selected book serial as the third
	 * argument; "200" leads to readStudyInfoXML.
	 */
	private void readStudyInfoSocket(){
		
		loading = new LoadingThread(){

			@Override
			public void threadJob() {
				
				try {
					CustomSharedPreference customSharedPreference = new CustomSharedPreference(getApplicationContext());
					
					PostModel.getInstance().szArg1 = "P405"; //프로토콜
					PostModel.getInstance().szArg2 = GnBInfo.getInstance().id;
					PostModel.getInstance().szArg3 = GnBInfo.getInstance().selectedBookSN;
					studyPostResult = new PostStudy().execute().get();
					
				} catch (InterruptedException e) {e.printStackTrace();
				} catch (ExecutionException e) {e.printStackTrace();}

				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				Log.i(TAG, "RESULT : "+studyPostResult);
				LocalLog.appendLog("LoadingActivity - readStudyInfoSocket result = "+studyPostResult);
				
				if(studyPostResult.equals("200")){
					TxvLoading.setText(mStudyR[1]);				
					readStudyInfoXML();
				}else{
					TxvLoading.setText(mStudyRFailed[0]);
					setFailedAlert(mStudyRFailed[0]);
				}
			}
		};
		loading.startThread();
	}
	
	private void readStudyInfoXML(){
		loading = new LoadingThread(){
			@Override
			public void threadJob() {
				// Copies the study XML flag from GnBInfo; only "1" counts as success.
				studyXMLResult = GnBInfo.getInstance().StudyInfoXMLResult;
				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				LocalLog.appendLog("LoadingActivity - readStudyInfoXML result = "+studyXMLResult);
				if(studyXMLResult.equals("1")){
					// StudyInfo gets this activity before syncStudyInfo runs, and the caller then
					// receives result code 99.
					StudyInfo.getInstance().setActivity(LoadingActivity.this);
					StudyInfo.getInstance().syncStudyInfo();
					
					TxvLoading.setText(mStudyR[2]);
					
					setResult(99);
					finish();
					overridePendingTransition(0, 0);
				}else{
					TxvLoading.setText(mStudyRFailed[1]);
					setFailedAlert(mStudyRFailed[1]);
				}
			}
		};
		loading.startThread();
	}
	/**
	 * Returns true when the row's date (column 3, yyyyMMdd) is fewer than 63 days from today in
	 * either direction. Both dates are parsed from day strings, so they fall on midnight and the
	 * difference divides into whole days: 62 days apart gives true, 63 gives false. An empty date
	 * counts as today (0 days, true), and a date that cannot be parsed also gives true, so the row
	 * is still sent.
	 */
	private boolean comepareDate(Cursor cursor){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
    	Date nowDate = new Date();
    	Date lastDate = new Date();
    	nowDate.setTime(System.currentTimeMillis());
    	
    	
    	String now = sdf.format(nowDate);    	
    	
    	try {

    		if(cursor.getString(3) != null && !"".equals(cursor.getString(3))){
    			lastDate = sdf.parse(cursor.getString(3));
    		}else{
    			lastDate = sdf.parse(now);
    		}		
    		
    	    long diffDay = Math.abs(sdf.parse(now).getTime() - lastDate.getTime())/(24*60*60*1000);
    	    
    	    if(diffDay < 63){
    	    	LocalLog.appendLog("LoadingActivity - date under 63");
    	    	return true;    	    	
    	    }else{
    	    	LocalLog.appendLog("LoadingActivity - date upper 62");
    	    	return false; 
    	    }
    	    
    	 
    	} catch (ParseException e) {
    	 	e.printStackTrace();
    	 	return true;
    	}	
		
		
	}
	
	/**
	 * Returns true only when the row's unit count (column 4) and role count (column 5) are both at
	 * least the counts in StudyInfo; an empty StudyInfo count counts as 0. Example: row 6 and 3
	 * against 5 and 3 gives true; row 5 and 2 against 4 and 9 gives false on the role count. A
	 * column that is not a number makes parseInt throw NumberFormatException, which this method
	 * does not catch.
	 */
	private boolean compareCnt(Cursor cursor){
		
		String cursor_unitCnt = cursor.getString(4);
		String cursor_roleCnt = cursor.getString(5);
				
		String studyInfo_unitCnt = StudyInfo.getInstance().getTu_cnt();
		String studyInfo_roleCnt = StudyInfo.getInstance().getRole_cnt();
		
		int cursor_intUnitcnt = Integer.parseInt(cursor_unitCnt);
		int cursor_intRolecnt = Integer.parseInt(cursor_roleCnt);
		
		int studyInfo_intUnitcnt = 0; 
		if(!studyInfo_unitCnt.equals("")){
			studyInfo_intUnitcnt = Integer.parseInt(studyInfo_unitCnt);
		}
		int studyInfo_intRolecnt = 0;
		if(!studyInfo_roleCnt.equals("")){
			studyInfo_intRolecnt = Integer.parseInt(studyInfo_roleCnt);
		}
		LocalLog.appendLog("LoadingActivity - cursor unitCnt = "+cursor_unitCnt+", cursor roleCnt = "+cursor_roleCnt);
		LocalLog.appendLog("LoadingActivity - studyInfo unitCnt = "+studyInfo_unitCnt+", studyInfo roleCnt = "+studyInfo_roleCnt);
		
		
		if(cursor_intUnitcnt < studyInfo_intUnitcnt){
			return false;
		}else{
			if(cursor_intRolecnt < studyInfo_intRolecnt){
				return false;
			}else{
				return true;
			}
		}
		
		
		
	}
	
	/**
	 * Uploads stored study records one row at a time, then goes to sendStudyInfoXML on "200", to
	 * the book chain on "Empty", or to a retry alert.
	 */
	private void sendStudyInfoSocket(final String type){
		
		Log.i(TAG, "SEND STUDY INFO SOCKET 151120");
		
		LocalLog.appendLog("LoadingActivity - sendStudyInfoSocket type = "+type);
		loading = new LoadingThread(){
			@Override
			public void threadJob() {
				
				DatabaseStudyInfo.getInstance().open(getApplicationContext());
				// SEND_A and SEND_B select rows by the current key and MAIN selects rows by date;
				// any other type leaves the where clause as the database object last had it.
				if(type.equals("SEND_A")||type.equals("SEND_B")){
					DatabaseStudyInfo.getInstance().setWhereKey();
				}else if(type.equals("MAIN")){
					DatabaseStudyInfo.getInstance().setWhereKey_Date();
				}
				DatabaseStudyInfo.getInstance().fetchAllRecord();
				Cursor cursor = DatabaseStudyInfo.getInstance().fetchRecord();
				DatabaseStudyInfo.getInstance().close();
				
				Log.d(TAG, "CURSOR : "+cursor);
				if(cursor != null){
					
					// Each row that passes both filters is sent in turn. The first reply other
					// than "200" stops the loop, and later rows stay unsent. For MAIN, when no row
					// passes, there is nothing to send, as with no rows at all.
					if(type.equals("MAIN")) studySendResult = "Empty";
					while(cursor.moveToNext()) {
						
						if(comepareDate(cursor) && compareCnt(cursor)){
							try {
								Log.i("LGH4", 	"\nuser_id:"+cursor.getString(1)+
												"\nbook_sn:"+cursor.getString(2)+
												"\ndate:"+cursor.getString(3)+
												"\nunit:"+cursor.getString(4)+
												"\nrole:"+cursor.getString(5)+
												"\ntime:"+cursor.getString(7)+
												"\nunit_chapter:"+cursor.getString(8)+
												"\nrole_chapter:"+cursor.getString(9)+
												"\nmode_script:"+cursor.getString(10)+
												"\nandroid_script:"+cursor.getString(12));

								// Columns 1 to 5, 7 to 10 and 12 fill szArg2 to szArg11 in that
								// order; columns 6 and 11 are not sent.
								SendModel.getInstance().szArg1 = "P452"; //프로토콜
								SendModel.getInstance().szArg2 = cursor.getString(1);
								SendModel.getInstance().szArg3 = cursor.getString(2);
							
								// A row with no date is sent with GnBInfo.today in its place.
								if(cursor.getString(3)!=null && !"".equals(cursor.getString(3))){
									SendModel.getInstance().szArg4 = cursor.getString(3);
								}else{
									SendModel.getInstance().szArg4 = GnBInfo.getInstance().today;
								}
								SendModel.getInstance().szArg5 = cursor.getString(4);
								SendModel.getInstance().szArg6 = cursor.getString(5);
								SendModel.getInstance().szArg7 = cursor.getString(7);
								SendModel.getInstance().szArg8 = cursor.getString(8);
								SendModel.getInstance().szArg9 = cursor.getString(9);
								SendModel.getInstance().szArg10 = cursor.getString(10);
								SendModel.getInstance().szArg11 = cursor.getString(12);

								// get() blocks this job until the send finishes. If it throws,
								// studySendResult stays "", so the loop stops and the send fails.
								studySendResult = "";
								studySendResult = new SendStudyInfo().execute().get();

							} catch (InterruptedException e) {e.printStackTrace();
							} catch (ExecutionException e) {e.printStackTrace();}
							if(!"200".equals(studySendResult)){
								break;
							}							
						}
					}
					cursor.close();
				}else{
					if(type.equals("MAIN")){
						studySendResult = "Empty";
					}
				}
				
				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				Log.i(TAG, "RESULT : "+studySendResult);
				LocalLog.appendLog("LoadingActivity - sendStudyInfoSocket result = "+studySendResult);
				// For SEND_A and SEND_B, when no row passes the filters, studySendResult is left
				// unchanged, so the branch taken depends on its earlier value.
				if(studySendResult.equals("200")){
					TxvLoading.setText(mStudyS[1]);
					sendStudyInfoXML(type);					
				}else if(studySendResult.equals("Empty")){
					readBooksSocket();
				}
				else{
					TxvLoading.setText(mStudySFailed[0]);
					// The alert's retry button reruns sendStudyInfoSocket with the same type,
					// which queries and filters the rows again.
					setSendFailedAlert(mStudySFailed[0],type);
				}
			}
		};
		loading.startThread();
	}
	
	/**
	 * Checks the upload XML flag and then clears the sent records. SEND_B finishes with RESULT_OK
	 * whatever the flag says, and SEND_A and MAIN need the flag to be "1".
	 */
	private void sendStudyInfoXML(final String type){
		
		LocalLog.appendLog("LoadingActivity - sendStudyInfoXML result = "+type);
		loading = new LoadingThread(){
			@Override
			public void threadJob() {
				sendStudyInfoXMLResult = GnBInfo.getInstance().SendStudyInfoXMLResult;
				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				
				if (type.equals("SEND_B")) {
					final Intent intent = getIntent();
					setResult(Activity.RESULT_OK, intent);
					Log.d(TAG, "RESULT");
					finish();
					overridePendingTransition(0, 0);
				} else {
					// Only SEND_A, SEND_B and MAIN reach this method, so a "1" always leads to one
					// of the two branches below.
					if (sendStudyInfoXMLResult.equals("1")) {
						if (type.equals("SEND_A")) {

							TxvLoading.setText(mStudyS[2]);
							DatabaseStudyInfo.getInstance().open(getApplicationContext());
							DatabaseStudyInfo.getInstance().setWhereKey();
							DatabaseStudyInfo.getInstance().initRecord();
							DatabaseStudyInfo.getInstance().close();
							// Cleared only now: the where key above reads the user and serial from StudyInfo.
							StudyInfo.getInstance().initInfo();
							
							final Intent intent = getIntent();
							setResult(RESULT_A, intent);
							finish();
							overridePendingTransition(0, 0);
							
						}
						else if(type.equals("MAIN")){
							// For MAIN the records matched by the date key are cleared and
							// StudyInfo is reset, then the book chain continues as after an empty
							// upload.
							StudyInfo.getInstance().initInfo();
							DatabaseStudyInfo.getInstance().open(getApplicationContext());
							DatabaseStudyInfo.getInstance().setWhereKey_Date();
							DatabaseStudyInfo.getInstance().initRecord();
							DatabaseStudyInfo.getInstance().close();
							
							readBooksSocket();
						}
					} else {
						TxvLoading.setText(mStudySFailed[1]);
						setSendFailedAlert(mStudySFailed[1], type);						
					}
					
				}
				
			}
		};
		loading.startThread();
	}
	
	
	
	/**
	 * Finds the chapter to open and copies its code, number and title from GnBInfo's parallel
	 * arrays into the selected fields; the index must be valid for all of these arrays. Then the
	 * caption step runs.
	 */
	private void readBeginChapter(){
		TxvLoading.setText("마지막으로 저장된 챕터정보를 가져오고 있습니다.");
		
		loading = new LoadingThread(){
			int currentChapter = 0;
			@Override
			public void threadJob() {
				Log.i(TAG, "readBeginChapter - threadJob");
				currentChapter = initBeginChapter();
				
				GnBInfo.getInstance().selectedChapterIndex = currentChapter;
				GnBInfo.getInstance().selectedChapterCode =  GnBInfo.getInstance().chapterCode[currentChapter];
				GnBInfo.getInstance().selectedChapterNum =  GnBInfo.getInstance().chapterNum[currentChapter];
				GnBInfo.getInstance().selectedChapterTitle = GnBInfo.getInstance().chapterName[currentChapter];

				Log.d(TAG, "SELECTED CHAPTER INDEX : "+GnBInfo.getInstance().selectedChapterIndex);
				Log.d(TAG, "SELECTED CHAPTER CODE : "+GnBInfo.getInstance().selectedChapterCode);
				Log.d(TAG, "SELECTED CHAPTER NUM : "+GnBInfo.getInstance().selectedChapterNum);
				Log.d(TAG, "SELECTED CHAPTER TITLE : "+GnBInfo.getInstance().selectedChapterTitle);
				
				
				LocalLog.appendLog("LoadingActivity - readBeginChapter "+" SELECTED CHAPTER INDEX : "+GnBInfo.getInstance().selectedChapterIndex);
				LocalLog.appendLog("LoadingActivity - readBeginChapter "+" SELECTED CHAPTER CODE : "+GnBInfo.getInstance().selectedChapterCode);
				LocalLog.appendLog("LoadingActivity - readBeginChapter "+" SELECTED CHAPTER NUM : "+GnBInfo.getInstance().selectedChapterNum);
				LocalLog.appendLog("LoadingActivity - readBeginChapter "+" SELECTED CHAPTER TITLE : "+GnBInfo.getInstance().selectedChapterTitle);
				
				
				
				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				// Runs only after the selected chapter fields are set, since readChapterCaptionXml
				// parses the chapter named by selectedChapterCode.
				readChapterCaptionXml();				
			}
		};
		loading.startThread();	
	}
	
	/**
	 * Parses the selected chapter's captions. Only "CLEAR" opens a study screen, passing the
	 * status as "mode"; any other result shows an alert whose button closes this screen.
	 */
	private void readChapterCaptionXml(){
		
		LocalLog.appendLog("LoadingActivity - readChapterCaptionXml beforAct = "+mBeforAct);
		TxvLoading.setText("챕터 자막정보를 분석중입니다.");
		
		loading = new LoadingThread(){
			String result = "result";
			@Override
			public void threadJob() {
				
				result = StudyContentXML.getInstance().studyContentXML(GnBInfo.getInstance().selectedChapterCode);
				
				super.threadJob();
			}
			@Override
			public void handlerJob() {
				super.handlerJob();
				
				Log.i(TAG, "readChapterCaptionXml - handlerJob");
				Log.i(TAG, "result: "+result);
				
				
				if(result.equals("CLEAR")){
					Intent intent;
					// RD and RP open RoleplayActivity, and the other statuses that reach here (DL
					// and LN) open DialogueActivity.
					if(mBeforAct.equals("RD")||mBeforAct.equals("RP")){
						intent = new Intent(getApplicationContext(),RoleplayActivity.class);
						intent.putExtra("mode",mBeforAct);
						startActivity(intent);
					}else{
						intent = new Intent(getApplicationContext(),DialogueActivity.class);
						intent.putExtra("mode",mBeforAct);
						startActivity(intent);
					}
					overridePendingTransition(0, 0);					
					finish();
				}else{
					AlertService alertService = new AlertService(){

						@Override
						public void setPositiveBtn() {
							super.setPositiveBtn();
							overridePendingTransition(0, 0);
							finish();
						}
						
					};
					alertService.singleAlert(LoadingActivity.this, "학습 정보를 읽어오는데 실패했습니다.", "확인");
				}
			}
			
		};
		loading.startThread();
	}
	
	/**
	 * Keeps the stored chapter when its mode allows it; otherwise scans chapters in order and
	 * takes the first whose mode character is not "0". If none qualifies, index stays 0. The
	 * result is saved back as the last chapter, so the next load starts there.
	 */
	private int initBeginChapter(){
		int index = getBeginChapterIndex();

		if(index == 0){
			for(int i=0; i<GnBInfo.getInstance().chapterModeOpt.length; i++){
				Log.d(TAG, "CHAPTER_"+i+" : "+GnBInfo.getInstance().chapterModeOpt[i]);
				LocalLog.appendLog("LoadingActivity - initBeginChapter "+"CHAPTER_"+i+" : "+GnBInfo.getInstance().chapterModeOpt[i]);
				// split("") gives one element per character; the check below pads the array so
				// index 1 is always the first character. Example with RP (mode index 3) and
				// options "000", "010", "011": the third characters are 0, 0 and 1, so index 2 is
				// chosen; with DL (mode index 2) the second characters give index 1.
				String[] splitedMode = GnBInfo.getInstance().chapterModeOpt[i].split("");
				
				// Keep a leading empty element so the mode indices line up
				if(splitedMode[0] !=null && splitedMode[0].trim().length()>0){
					String[] newSplitedMode = new String[splitedMode.length+1];
					newSplitedMode[0]="";
					
					System.arraycopy(splitedMode, 0, newSplitedMode, 1, splitedMode.length);
					splitedMode = newSplitedMode;
				}
				if(!splitedMode[getModeIndex()].equals("0")){
					index = i;
					break;
				}
			}
			
		}
		
		DatabaseLastChapterInfo.getInstance().open(getApplicationContext());
		DatabaseLastChapterInfo.getInstance().updateRecord("CHAPTER", index);
		DatabaseLastChapterInfo.getInstance().close();
		
		
		return index;
	}
	
	/**
	 * Returns the stored last chapter if its character at getModeIndex is not "0", else 0, which
	 * makes initBeginChapter scan. The stored index must be within chapterModeOpt.
	 */
	private int getBeginChapterIndex(){
		
		DatabaseLastChapterInfo.getInstance().open(getApplicationContext());
		int chapterIndex = DatabaseLastChapterInfo.getInstance().getSelectLastChapter();
		DatabaseLastChapterInfo.getInstance().close();
		
		
		String[] splitedMode = GnBInfo.getInstance().chapterModeOpt[chapterIndex].split("");
		
		if(splitedMode[0] !=null && splitedMode[0].trim().length()>0){
			String[] newSplitedMode = new String[splitedMode.length+1];
			newSplitedMode[0]="";
			
			System.arraycopy(splitedMode, 0, newSplitedMode, 1, splitedMode.length);
			splitedMode = newSplitedMode;
		}
		
		// With "0110" padded to "", "0", "1", "1", "0", mode index 2 reads "1" and mode index 3
		// reads "1"; with "0010" index 2 reads "0", so 0 is returned.
		String opt = splitedMode[getModeIndex()];
		
		return opt.equals("0")?0:chapterIndex;
	}
	
	/**
	 * Position in the padded option array: 2 (the second character) for DL, LN and any other
	 * status, 3 (the third character) for RP and RD.
	 */
	private int getModeIndex(){
		int modeIndex = 2;
		
		if(mBeforAct.equals("DL")||mBeforAct.equals("LN")){
			modeIndex = 2;
		}else if(mBeforAct.equals("RP")||mBeforAct.equals("RD")){
			modeIndex = 3;
		}else{
			modeIndex = 2;
		}
		
		return modeIndex;
	}
	
	/**
	 * Used at the end of the INTRO and LOGIN chains; returnMainActivity, by contrast, only
	 * finishes and shows whatever screen lies below.
	 */
	private void startMainActivity(){
		
		LocalLog.appendLog("LoadingActivity - Finish!");
		
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
		overridePendingTransition(0, 0);
	}
	
	private void returnMainActivity() {
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Uses the shared AlertService instance, while upload failures build their own alert with a
	 * retry button.
	 */
	private void setFailedAlert(String str){
		AlertService.getInstance().failedAlert(LoadingActivity.this, str);
	}
	
	private void setSendFailedAlert(String str, final String type){
		AlertService alertService = new AlertService(){

			@Override
			public void setPositiveBtn() {
				super.setPositiveBtn();
				sendStudyInfoSocket(type);
			}
			
		};
		alertService.singleAlert(LoadingActivity.this, str, "재시도");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}
	
	private void fireLog(String mode) {		
		// Study statuses are logged with a readable mode name; every other status is logged as it
		// stands, including null.
		String log = "RP".equals(mode) ? "LoadingActivity nextActMode: Roleplay"
				: "RD".equals(mode)	? "LoadingActivity nextActMode: Reading"
				: "DL".equals(mode) ? "LoadingActivity nextActMode: Dialogue"
				: "LN".equals(mode)	? "LoadingActivity nextActMode: Listening" : "LoadingActivity beforAct: " + mode;
		FirebaseCrash.log(log);
	}
	
	@Override
	public void onBackPressed() {	}

}
