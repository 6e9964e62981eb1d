package gnb.english.app.smart.util;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.util.ArrayList;

// App의 영역별로 초기화 루틴을 클래스화하여 관리
// 초기화 클래스 객체는 <static> 변수로 생성
public class InitGnBInfo {
	// 초기화 클래스 객체 선언
	public static InitGnBInfo initInfo;
	
	/**
	 * The shared instance is kept in the public static initInfo. getInstance is the only place in
	 * this file that creates it.
	 */
	public InitGnBInfo(){
	}
	
	// 초기화 클래스 객체 생성 및 공유
	public static InitGnBInfo getInstance(){
		// The instance is created on the first call, and the same object is returned after that.
		if(initInfo == null){
			initInfo = new InitGnBInfo();
		}
		
		return initInfo;
	}
	
	// 이 아래는 초기화 루틴
	
	// 전체 정보 초기화
	public void initVocaInfo(){
		// Login 정보
		initLoginInfo();
		
		// Socket 정보
		initSocketInfo();
		
		// Books 전달 정보(Book Array 정보는 매번 초기화)
		initBooksInfo();
		
		// Select Content 정보
		initSelectContentInfo();
		
		// Download & Unzip 정보
		initDownAndUnzipInfo();
		
		// Chapter List 정보
		initChapterListInfo();
		
		// Study 정보에 사용하는 selectedChapter 정보
		initSelectedChapterInfo();
		
		// Study 정보
		initStudyInfo();
	}

	
	// Login 정보 초기화
	private void initLoginInfo() {
		// Login fields reset to empty strings, never to null.
		GnBInfo.getInstance().id = "";
		GnBInfo.getInstance().pw = "";
		GnBInfo.getInstance().gender = "";
		GnBInfo.getInstance().age = "";
		GnBInfo.getInstance().flag = "";
		GnBInfo.getInstance().user = "";
		GnBInfo.getInstance().campusCode = "";
		GnBInfo.getInstance().campus = "";
		GnBInfo.getInstance().thisWeek = "";
		GnBInfo.getInstance().today = "";
		GnBInfo.getInstance().lastWeek = "";
		GnBInfo.getInstance().yesterday = "";

	}
	
	public void initSocketInfo() {
		if(GnBInfo.getInstance().conIOList != null){
			GnBInfo.getInstance().conIOList.clear();
			GnBInfo.getInstance().conIOList = null;
		}
		GnBInfo.getInstance().conIOList = new ArrayList<>();
		
		GnBInfo.getInstance().currentSocketIndex = 0;
	}
	
	
	// Books
	private void initBooksInfo(){
		GnBInfo.getInstance().booksCount = "0";
		
		if(GnBInfo.getInstance().bookInfoArray != null){
			GnBInfo.getInstance().bookInfoArray.clear();
			// After this, bookInfoArray stays null until something assigns a new list. conIOList
			// and tuScriptInfoList are always replaced by an empty list instead.
			GnBInfo.getInstance().bookInfoArray = null;
		}
	}
	
	
	// Select Content
	public void initSelectContentInfo(){
		GnBInfo.getInstance().selectedBookCode = "";
		GnBInfo.getInstance().selectedBookTitle = "";
		GnBInfo.getInstance().selectedBookVersion = "";
		GnBInfo.getInstance().selectedBookSN = "";
	}
	
	// Download & Unzip Info
	private void initDownAndUnzipInfo(){
		GnBInfo.getInstance().currentInstallStatus = "";
		GnBInfo.getInstance().installCancel = false;
	}
	
	
	// Chapter Lists
	public void initChapterListInfo(){
		// The chapter arrays become null, not empty, while chapterCountTotal and chapterVocaOpt
		// become empty strings. Readers must check each array for null.
		GnBInfo.getInstance().partName = null;
		
		GnBInfo.getInstance().chapterCountTotal = "";
		
		GnBInfo.getInstance().chapterCount = null;
		GnBInfo.getInstance().chapterNum = null;
		GnBInfo.getInstance().chapterName = null;
		GnBInfo.getInstance().chapterCode = null;
		GnBInfo.getInstance().chapterModeOpt = null;
		GnBInfo.getInstance().chapterTUModeOpt = null;
		
		GnBInfo.getInstance().chapterVocaOpt = "";
	}
	
	
	
	// 선택된 Chapter 정보
	public void initSelectedChapterInfo(){
		GnBInfo.getInstance().selectedChapterIndex = 0;
		// "NONE" marks that no chapter is selected, rather than an empty string. The index goes
		// back to 0 alongside it.
		GnBInfo.getInstance().selectedChapterNum = "NONE";
		GnBInfo.getInstance().selectedChapterTitle = "";
		GnBInfo.getInstance().selectedChapterCode = "";
	}
	
	
	// Study 정보(Today, Accumulated)
	public void initStudyInfo(){
		GnBInfo.getInstance().studyInfoToday = "";
		GnBInfo.getInstance().studyInfoAccount = "";
		// The study type resets to "1", not to an empty string.
		GnBInfo.getInstance().studyInfoType = "1";
	}

	// TU 스크립트 정보 초기화
	public void initScriptInfo(){
		if(GnBInfo.getInstance().tuScriptInfoList != null){
			// Clearing first also empties the old list for anything still holding a reference to
			// it.
			GnBInfo.getInstance().tuScriptInfoList.clear();
		}
		GnBInfo.getInstance().tuScriptInfoList =  new ArrayList<>();
	}
	
	// Serial 입력 정보 초기화
	public void initSerialInputInfo(){
		
		GnBInfo.getInstance().serialBookCode = "";
		GnBInfo.getInstance().serialBookName = "";
		GnBInfo.getInstance().serialErrorCode = "";
		GnBInfo.getInstance().serialErrorMsg = "";
		GnBInfo.getInstance().serialNumber = "";
	}

	// Serial 등록 정보 초기화
	public void initSerialRegInfo(){

		GnBInfo.getInstance().serialConfirmFailedMsg = "";
	}
	
}
