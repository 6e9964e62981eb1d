/*
 * Keeps application-wide state in public fields on one GnBInfo object reached through getInstance:
 * login and serial results, the book list and selected book, chapter data, the loaded script,
 * socket connections and scores. Other classes read and write these fields directly, as CarrotInfo
 * reads studyInfoType, so values depend on the order callers set them.
 */
package gnb.english.app.smart.interfaces;

import android.app.Application;
import android.os.Environment;

import gnb.english.app.smart.socket.ConIO;

import java.util.ArrayList;

public class GnBInfo extends Application {
	public String Debug = "Error";
	public boolean isInitializeUTTScore = false;
	/**
	 * Holds the external storage state string from Environment, not a directory path.
	 */
	public String environmentPath = Environment.getExternalStorageState();
	/**
	 * These four paths are static, so every GnBInfo instance shares them.
	 */
	public static String baseDir = "";
	public static String dirPath = "";
	public static String logPath = "";
	public static String enginePath = "";
	public String imgPath = "http://books.example/common/booktitle/";
	public String logzipName = "";
	public float scale = 1.f;
	
	public ArrayList<ConIO> conIOList = new ArrayList<ConIO>();
	/**
	 * Index into conIOList, starting at 0.
	 */
	public int currentSocketIndex = 0;
	
	
	
	public static GnBInfo info = null;
	
	/**
	 * Returns the object stored in info, building one with the public constructor on first call if
	 * none has been assigned.
	 */
	public static GnBInfo getInstance(){
		if(info==null){
			info = new GnBInfo();
		}
		return info;
	}
	public GnBInfo(){}
	
	public String id = "";
	public String pw = "";
	
	public boolean isPermission = false;
	public String LoginResult = "";
	public String SerialResistrationResult = "";
	public String SerialCheckResult = "";
	public String readBookXMLResult = "";
	public String StudyInfoXMLResult = "";
	public String SendStudyInfoXMLResult = "";
	public String loginExp = "";
	public String gender = "";
	public String age = "";
	public String flag = "";
	public String user = "";
	public String campusCode = "";
	public String campus = "";
	public String thisWeek = "";
	public String today = "";
	public String lastWeek = "";
	public String yesterday = "";
	public String serverOpen = "1";
	public String appOpen = "1";
	public String appVersion = "";
	public ArrayList<String> description = null;
	public String store = "";
	public ArrayList<String> notice = null;

	/**
	 * Book count is kept as a string, separate from bookInfoArray's size.
	 */
	public String booksCount = "0";
	public ArrayList<BookInfo> bookInfoArray = new ArrayList<BookInfo>();
	public String selectedBookCode = "";
	public String selectedBookTitle = "";
	public String selectedBookVersion = "";
	public String selectedBookSN = "";
	public String currentInstallStatus = "";
	public boolean installCancel = false;
	
	public String studyInfoToday = "";
	public String studyInfoAccount = "";
	/**
	 * Default "1" makes CarrotInfo choose carrot images; "0" switches it to sprouts.
	 */
	public String studyInfoType = "1";
	public String studyInfoCutPoint = "0";
	
	public String unitPow = "1";
	public String rolePow = "2";
	public String aplPow = "1";

	public String[] partName = null;

	/**
	 * Chapter arrays stay null until assigned; selectedChapterIndex starts at 0 and
	 * selectedChapterNum at "NONE" before any chapter is chosen.
	 */
	public String[] chapterCount = null;
	public String chapterCountTotal = "";
	
	public String[] chapterNum = null;
	public String[] chapterName = null;
	public String[] chapterCode = null;
	public String[] chapterModeOpt = null;
	public String[] chapterTUModeOpt = null;
	public String chapterVocaOpt = "";
	public int selectedChapterIndex = 0;
	public String selectedChapterNum = "NONE";
	public String selectedChapterTitle = "";
	public String selectedChapterCode = "";
	
	public ScriptInfo scriptInfo = new ScriptInfo();
	public int tuCount = 0;
	public ArrayList<TUScriptInfo> tuScriptInfoList = new ArrayList<TUScriptInfo>();
	public String serialErrorMsg = "";
	public String serialErrorCode = "";
	public String serialBookName = "";
	public String serialBookCode = "";
	public String serialNumber = "";
	public String serialConfirmFailedMsg = "";
	public boolean serialReg = false;

	public long AppStartTime = 0;
	public int TUScore = 0;
	public int RoleScore = 0;

}
