package com.mivavan.lib;

import android.util.Log;

/**
 * JNI wrapper. The native symbols are built from the package, class and method names, so renaming
 * any of them breaks the binding to the library.
 */
public class UtteranceEvaluation {
	static{

		try{
			// This runs once when the class is initialized, so the library is loaded before any
			// native call.
			System.loadLibrary("ETRIUtteranceEvaluation");
		}catch(Exception ex){
			Log.d("LEE", "ex:"+ex.getMessage());
		}
	}

	public native String Init(String ModelPath, String cfgFilePath, String uttName, int BlankTime);
	public native int LoadGrammar(String grammarPath);
	public native int Finalize();

	public native int SetConfig(String para_name, String para_value);
	public native int SetThreshold(String PhoneName, float threshold); 
	public native float GetThreshold(String PhoneName); 
	public native int SetSpeakerGroup(int mGroupNo);

	public native int ProcessInputBuffer(byte[] Buffer, int BufferLen);
	public native int ProcessInputMFCC(byte[] Buffer, int BufferLen);
	public native int StopProcess();
	public native int SavePCMData(String FileName, int OutPathCode);

	public native int SetScriptText(String ScriptStr, int CurScripID, int PrevScriptID);
	public native String SetScriptID(int CurScripID, int PrevScriptID, int NextScriptID);
	public native int GetCurrentScriptID();
	public native String GetCurrentScriptText();
	public native int GetPrevScriptID();
	public native int GetNextScriptID();

	/* result data */
	public native String GetUttName();			/* return: utterance name */
	public native String GetUttNameOpt(int option);	/* return: utterance name */
	public native int GetUttScore();			/* return: utterance score */
	public native int GetUttScore_opt(String ph_id);

	public native int GetAsrStartTime();
	public native int GetAsrEndTime();
	public native int GetAsrDurationTime();

	public native float GetUttConfidenceScore();

	/**
	 * Results are read by word index and then by phone index within that word. The counts come
	 * from GetNoWords and GetNoPhsOfWord.
	 */
	public native int GetNoWords();				/* return: no_words */
	public native int GetNoPhsOfWord(int iWordIdx);		/* return: no_phones of iWordIdx-th word */
	public native String GetWordName(int iWordIdx);		/* return: word name of iWordIdx-th word */
	public native String GetWordNameOpt(int iWordIdx, int option); 	/* return: word name of iWordIdx-th word */
	public native int GetWordScore(int iWordIdx);		/* return: word score of iWordIdx-th word */
	public native int GetWordScore_opt(int iWordIdx, String ph_id);
	public native String GetPhoneName(int iWordIdx, int iPhoneIdx);		/* return: phone name of iPhoneIdx-th phone of iWordIdx-th word */
	public native String GetPhoneNameOpt(int iWordIdx, int iPhoneIdx, int option); /* return: phone name of iPhoneIdx-th phone of iWordIdx-th word */
	public native int GetPhoneScore(int iWordIdx, int iPhoneIdx);		/* return: phone score of iPhoneIdx-th phone of iWordIdx-th word */
	public native int GetFrameEnergy();

}
