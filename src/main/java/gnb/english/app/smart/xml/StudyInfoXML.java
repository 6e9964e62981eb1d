/*
 * Parses a study-progress XML response from an HTTP entity, decoded as EUC-KR, with a pull parser,
 * and writes each value into the StudyInfo singleton and a few values into GnBInfo. StudyInfo is
 * reset before parsing, and the user id and selected book serial are stamped on it when the
 * document starts. A currentTag value records whether the parser is inside a unit or a role
 * element, so the shared child names std, count and chapter reach the right setters. Delimited
 * sentence strings are split into per-chapter arrays, then the collected state is logged and the
 * result code is both stored in GnBInfo and returned.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.CustomParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StudyInfoXML {
    /**
     * Shared instance, created on the first getInstance call; it is public, so other code can also
     * read or replace it directly.
     */
    public static StudyInfoXML xml;

    static final String TAG = "StudyInfoXML";

	public StudyInfoXML() {
	}

	public static StudyInfoXML getInstance() {
		if (xml == null)
			xml = new StudyInfoXML();

		return xml;
	}

	/**
	 * Returns the first attribute of the result element, "" if no result element appears, or
	 * "ERROR" if parsing throws; StudyInfo is re-initialised first, whatever the outcome.
	 */
	public String studyInfoXML(HttpEntity entity) {
		String result = "ERROR";	// 결과값
		String resultCode = "";
		String currentTag = "";
		StudyInfo.getInstance().initInfo();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// The response body is decoded as EUC-KR, so the server's Korean text arrives as
			// proper Java strings.
			xpp.setInput(entity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// START_DOCUMENT is the first event, so the identifiers are set before any tag
				// values arrive.
				case XmlPullParser.START_DOCUMENT:
					// 학습정보 구분자 입력
					StudyInfo.getInstance().setUser_id(GnBInfo.getInstance().id);
					StudyInfo.getInstance().setSerial_num(GnBInfo.getInstance().selectedBookSN);
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("result")) {
						// Reads the first attribute by position, not by name, so the server must
						// put the code first.
						resultCode = xpp.getAttributeValue(0);
						Log.i(TAG, "STUDY INFO RESULT : " + resultCode);
					}

					// tag name 찾기
					else if (xpp.getName().equals("unit")) {
						// Marks the unit section so the following std, count and chapter tags go
						// to the tutor setters until the closing unit tag clears this.
						currentTag = "unit";
					} else if (currentTag.equals("unit")
							&& xpp.getName().equals("std")) {
						StudyInfo.getInstance().setTu_std(xpp.nextText());
					} else if (currentTag.equals("unit")
							&& xpp.getName().equals("count")) {
						String tuCount;
						tuCount = xpp.nextText();
						// An empty count is stored as "0" rather than an empty string.
						if (tuCount.equals("") || tuCount == null)
							tuCount = "0";
						StudyInfo.getInstance().setTu_cnt(tuCount);
					} else if (currentTag.equals("unit")
							&& xpp.getName().equals("chapter")) {
						StudyInfo.getInstance().setTu_Chpt_study_info(
								xpp.nextText());
					}

					else if (xpp.getName().equals("role")) {
						// Same routing as unit, but std, count and chapter now go to the role
						// setters.
						currentTag = "role";
					} else if (currentTag.equals("role")
							&& xpp.getName().equals("std")) {
						StudyInfo.getInstance().setRole_std(xpp.nextText());
					} else if (currentTag.equals("role")
							&& xpp.getName().equals("count")) {
						String roleCount;
						roleCount = xpp.nextText();
						if (roleCount.equals("") || roleCount == null)
							roleCount = "0";
						StudyInfo.getInstance().setRole_cnt(roleCount);
					} else if (currentTag.equals("role")
							&& xpp.getName().equals("chapter")) {
						StudyInfo.getInstance().setRole_Chpt_study_info(
								xpp.nextText());
					}

					else if (xpp.getName().equals("time")) {
						// The time text is turned into an int through CustomParser before it is
						// stored.
						StudyInfo.getInstance().setStudy_time(
								CustomParser.getInstance().parseInt(
										xpp.nextText()));
					} else if (xpp.getName().equals("account")) {
						// The account element carries its type as the first attribute and the
						// account as its body text.
						GnBInfo.getInstance().studyInfoType = xpp.getAttributeValue(0);
						GnBInfo.getInstance().studyInfoAccount = xpp.nextText();
					} else if (xpp.getName().equals("sentence")) {		// Mod 학습 문장 수
						String[] dev;
						
						// Each chapter is written as "tu,role,apl", with chapters separated by
						// '|'; for example "5,3,1|2,0,0" gives chapter 0 tu=5, role=3, apl=1 and
						// chapter 1 tu=2, role=0, apl=0.
						StudyInfo.getInstance().setMod_study_cnt(xpp.nextText());

						// system 전체학습 문장 갯수 입력 - 서버에서 '|' Split 데이터 입력
						if (StudyInfo.getInstance().getMod_study_cnt() != "" && StudyInfo.getInstance().getMod_study_cnt() != null) {
							// With a positive limit of chapterCountTotal, split yields at most
							// that many pieces and keeps trailing empty ones, so there is one slot
							// per chapter when the counts match.
							dev = StudyInfo.getInstance()
									.getMod_study_cnt()
									.split(
											"\\|",
											CustomParser.getInstance().parseInt(
													GnBInfo.getInstance().chapterCountTotal));
							StudyInfo.getInstance().setStudy_total_cnt(dev);
						} else {
							// With no sentence data, the chapter array is sized from
							// chapterCountTotal alone.
							StudyInfo.getInstance().initStudy_total_cnt(
									CustomParser.getInstance().parseInt(
											GnBInfo.getInstance().chapterCountTotal));
						}
						
						// 기존 학습 정보(Mod) 챕터별 문장 수 재구현 함수
						StudyInfo.getInstance().initTu_chpt_cnt(
								StudyInfo.getInstance()
										.getStudy_total_cnt_length());
						StudyInfo.getInstance().initRole_chpt_cnt(
								StudyInfo.getInstance()
										.getStudy_total_cnt_length());

						StudyInfo.getInstance().initApl_chpt_cnt(
								StudyInfo.getInstance()
										.getStudy_total_cnt_length());

						for (int i = 0; i < StudyInfo.getInstance()
								.getStudy_total_cnt_length(); i++) {
							String[] devSlash;
							
							// A null or empty chapter entry leaves empty strings in all three
							// arrays for that chapter.
							if (StudyInfo.getInstance()
									.getStudy_total_cnt(i) != null
									&& !StudyInfo.getInstance()
											.getStudy_total_cnt(i).equals("")) {
								// A limit of 3 yields at most three parts; any further commas stay
								// inside the third part.
								devSlash = StudyInfo
										.getInstance()
										.getStudy_total_cnt(i)
										.split("\\,", 3);
								StudyInfo.getInstance().setTu_chpt_cnt(i,
										devSlash[0]);
								StudyInfo.getInstance().setRole_chpt_cnt(i,
										devSlash[1]);
								StudyInfo.getInstance().setApl_chpt_cnt(i,
										devSlash[2]);
							} else {
								StudyInfo.getInstance().setTu_chpt_cnt(i, "");
								StudyInfo.getInstance().setRole_chpt_cnt(i, "");
								StudyInfo.getInstance().setApl_chpt_cnt(i, "");
							}
						}
					}

					else if (xpp.getName().equals("sentence_a")) {		// Android 학습 문장 수
						String[] dev;
						String[] devSlash_a = { "", "", "", "", "", "",
						"", "", "", "", "", "", "" };
						
						// The Android string is a flat '|' list with four values per chapter:
						// tutor count, tutor score, role count, role score. For example,
						// "4|80|2|90|3|70|1|60" gives chapter 1 the values 3, 70, 1, 60 from
						// positions 4 to 7.
						StudyInfo.getInstance().setAndroid_study_cnt(
								xpp.nextText());

						// system 전체학습 문장 갯수 입력 - 서버에서 '|' Split 데이터 입력
						if (StudyInfo.getInstance().getAndroid_study_cnt() != "" && StudyInfo.getInstance().getAndroid_study_cnt() != null) {
							// This split, limited by the chapter count, only sets the chapter
							// array length and the per-chapter emptiness checks below; the values
							// themselves come from the full split further down.
							dev = StudyInfo
									.getInstance()
									.getAndroid_study_cnt()
									.split(
											"\\|",
											CustomParser.getInstance().parseInt(
													GnBInfo.getInstance().chapterCountTotal));
							StudyInfo.getInstance().setStudy_total_sentence_cnt(dev);
						} else {
							StudyInfo.getInstance().initStudy_total_sentence_cnt(
									CustomParser.getInstance().parseInt(
											GnBInfo.getInstance().chapterCountTotal));
						}
						
						// 개별 학습 정보 챕터별 문장 수 재구현 함수
						StudyInfo.getInstance().initTu_a_chpt_cnt(
								StudyInfo.getInstance()
										.getStudy_total_sentence_cnt_length());
						StudyInfo.getInstance().initTu_a_chpt_score(
								StudyInfo.getInstance()
										.getStudy_total_sentence_cnt_length());
						
						StudyInfo.getInstance().initRole_a_chpt_cnt(
								StudyInfo.getInstance()
										.getStudy_total_sentence_cnt_length());
						StudyInfo.getInstance().initRole_a_chpt_score(
								StudyInfo.getInstance()
										.getStudy_total_sentence_cnt_length());
						
						String tempAndroidStudyCnt = StudyInfo.getInstance().getAndroid_study_cnt();
						String[] devSentenceCnt = {"", "", "", "", "", "", 
								"", "", "", "", "", "", "", "", "", "", 
								"", "", "", "", "", "", "", "", "", "", 
								"", "", "", "", "", "", "", "", "", "", 
								"", "", "", "", "", "", "", "", "", "", 
								"", ""};
						// A limit of -1 keeps every trailing empty field, so the positions i*4+k
						// stay aligned with the chapters.
						devSentenceCnt = tempAndroidStudyCnt.split("\\|", -1);

						for(int i = 0; i < devSentenceCnt.length; i++) {
						}
						
						// 챕터마다 튜터 수, 튜터 점수, 롤 수, 롤 점수의 4개 값
						for (int i = 0; i < StudyInfo.getInstance()
								.getStudy_total_sentence_cnt_length(); i++) {
							String[] devSlash;
							
							if (StudyInfo.getInstance().getStudy_total_sentence_cnt(i) != null
									&& !StudyInfo.getInstance().getStudy_total_sentence_cnt(i).equals("")) {
								// Chapter i reads its four values at offsets i*4 to i*4+3 of the
								// flat split.
								StudyInfo.getInstance().setTu_a_chpt_cnt(i, devSentenceCnt[i * 4 + 0]);
								StudyInfo.getInstance().setTu_a_chpt_score(i, devSentenceCnt[i * 4 + 1]);
								
								StudyInfo.getInstance().setRole_a_chpt_cnt(i, devSentenceCnt[i * 4 + 2]);
								StudyInfo.getInstance().setRole_a_chpt_score(i, devSentenceCnt[i * 4 + 3]);
							} else {
								StudyInfo.getInstance().setTu_a_chpt_cnt(i, "");
								StudyInfo.getInstance().setRole_a_chpt_cnt(i, "");
								StudyInfo.getInstance().setTu_a_chpt_score(i, "");
								StudyInfo.getInstance().setRole_a_chpt_score(i, "");
							}
						}
					}

					else if (xpp.getName().equals("today")) {
						// The date from the today element is kept in both GnBInfo and StudyInfo.
						GnBInfo.getInstance().studyInfoToday = xpp.nextText();
						StudyInfo.getInstance().setDate(GnBInfo.getInstance().studyInfoToday);
					}

					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					// unit 또는 role 영역의 학습정보 입력 완료하면 tag를 지운다.
					if (xpp.getName().equals("unit")
							|| xpp.getName().equals("role")) {
						currentTag = "";

					}
					break;
				}
				// next() moves past the text that nextText() has already consumed inside the
				// branches above.
				eventType = xpp.next();
			}
			// Logging and the result assignment run only if the whole document parsed without an
			// exception; otherwise result stays "ERROR".
			this.studyInfoLog();
			result = resultCode;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The result is published in GnBInfo for other code to read, and returned as well.
		GnBInfo.getInstance().StudyInfoXMLResult = result;
		return result;
	}

	/**
	 * Writes the parsed StudyInfo to the log; the per-chapter loop shows the raw entry and the
	 * tutor and role counts only, not the application counts or the Android values.
	 */
	private void studyInfoLog() {
		// studyInfo를 로그처리한다.
		Log.i(TAG, "==========STUDY INFO==========");
		Log.i(TAG, "ID : " + StudyInfo.getInstance().getUser_id());
		Log.i(TAG, "SERIAL : " + StudyInfo.getInstance().getSerial_num());

		Log.i(TAG, "unit std : " + StudyInfo.getInstance().getTu_std());
		Log.i(TAG, "unit count : " + StudyInfo.getInstance().getTu_cnt());
		Log.i(TAG, "unit chapter : "
				+ StudyInfo.getInstance().getTu_Chpt_study_info());

		Log.i(TAG, "role std : " + StudyInfo.getInstance().getRole_std());
		Log.i(TAG, "role count : " + StudyInfo.getInstance().getRole_cnt());
		Log.i(TAG, "role chapter : "
				+ StudyInfo.getInstance().getRole_Chpt_study_info());

		Log.i(TAG, "sentence : " + StudyInfo.getInstance().getMod_study_cnt());
		Log.i(TAG, "sentence_a : " + StudyInfo.getInstance().getAndroid_study_cnt());
		for (int i = 0; i < StudyInfo.getInstance()
				.getStudy_total_cnt_length(); i++) {
			Log.i(TAG, "----------");
			Log.i(TAG, "STUDY TOTAL CNT(" + i + ") : "
					+ StudyInfo.getInstance().getStudy_total_cnt(i));
			Log.i(TAG, "CH" + (i + 1) + " TU : "
					+ StudyInfo.getInstance().getTu_chpt_cnt(i));
			Log.i(TAG, "CH" + (i + 1) + " ROLE : "
					+ StudyInfo.getInstance().getRole_chpt_cnt(i));
			Log.i(TAG, "----------");
		}
		Log.i(TAG, "TIME : " + StudyInfo.getInstance().getStudy_time());
		Log.i(TAG, "DATE : " + StudyInfo.getInstance().getDate());

	}

}
