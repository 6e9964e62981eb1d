/*
 * Reads one chapter's script file, decoded as EUC-KR, with an XML pull parser and loads it into
 * the shared GnBInfo.scriptInfo, GnBInfo.tuScriptInfoList and StudyInfo singletons, returning
 * "CLEAR" or "ERROR". One parse loop tracks the current line index and whether it is inside a
 * sentence or tus block, and sends each element's text to the per-line arrays or to the newest
 * TUScriptInfo. The play element must come before line content, since its line count sizes every
 * per-line array. Afterwards each line's speaker is resolved to an actor letter.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.ScriptInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.interfaces.TUScriptInfo;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.InitGnBInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps parse state in instance fields, so the instance shared through getInstance carries those
 * fields over between calls to studyContentXML.
 */
public class StudyContentXML {

    final String TAG = "StudyContentXML";
    /**
     * Lazily created shared instance; the public constructor does not store itself here, so only
     * getInstance fills it.
     */
    public static StudyContentXML xml = null;
    public StudyContentXML(){

    }

    public static StudyContentXML getInstance() {
        if (xml == null) {
            xml = new StudyContentXML();
        }
        return xml;
    }

    /**
     * The tu attribute of the most recent line element, "1" when that line has TU material; the
     * eng, kor, asr and snd handlers read it to decide whether to feed the newest TUScriptInfo.
     * Starts as "0" and keeps its last value between parses.
     */
    private String tuExist = "0";
    /**
     * True between the start and end of a sentence element; eng, kor and asr inside it fill the
     * per-line script arrays rather than TU data.
     */
    private boolean onSectence = false;
    /**
     * True inside a tus element, where eng, asr and snd texts go to the newest TUScriptInfo; the
     * sentence flag is checked first when both are set.
     */
    private boolean onTU = false;
    /**
     * Whether stored role or TU progress strings exist for the selected chapter; both are set once
     * per parse, before the loop.
     */
    private boolean existRoleInfo = false;
    private boolean existTuInfo = false;
    /**
     * One character per line of the stored progress strings, with an empty slot at index 0 so line
     * i reads entry i+1; only read while the matching exist flag is true.
     */
    String[] roleInfo = null;
    String[] tuInfo = null;

    /**
     * Parses the XML for chapterCode under the selected book's directory. Any exception, including
     * a missing file or malformed XML, prints its stack trace and returns "ERROR", by which point
     * the shared singletons may already be partly filled.
     */
    public String studyContentXML(String chapterCode){
        XmlPullParser parser;
        FileInputStream fis = null;

        try {
            // Path is dirPath/selectedBookCode/chapterCode/chapterCode.xml, so the file is named
            // after its own chapter folder.
            File file = new File(GnBInfo.getInstance().dirPath+"/"+GnBInfo.getInstance().selectedBookCode+"/"+chapterCode+"/"+chapterCode+".xml");

            fis = new FileInputStream(file);

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

            parserCreator.setNamespaceAware(true); //XML의 콜론(namespace) 지원을 위함
            parser = parserCreator.newPullParser();
            parser.setInput(new InputStreamReader(fis));
            // This second setInput replaces the reader given just above, so the stream is decoded
            // as EUC-KR.
            parser.setInput(fis, "euc-kr");


            int parserEvent = parser.getEventType();

            int index = 0;

            // Called before the loop, since the handlers below append to StudyInfo lists and write
            // into this fresh scriptInfo.
            StudyInfo.getInstance().initTUROLE();
            GnBInfo.getInstance().scriptInfo = new ScriptInfo();

            // An empty stored string for the selected chapter means no saved role progress; every
            // sentence then gets "0" instead of a stored value.
            existRoleInfo = !StudyInfo.getInstance().getRole_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex).equals("");
            existTuInfo = !StudyInfo.getInstance().getTu_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex).equals("");

            while(parserEvent != XmlPullParser.END_DOCUMENT) {
                switch(parserEvent)
                {
                    case XmlPullParser.START_TAG:  //파서의 태그 명이 시작될 때
                    {
                        // Attributes are read by position, not by name, so the XML must keep its
                        // attribute order: the title is the first book attribute and the file name
                        // the third.
                        if (parser.getName().equals("book")) {
                            GnBInfo.getInstance().scriptInfo.title = parser.getAttributeValue(0);
                            GnBInfo.getInstance().scriptInfo.fileName = parser.getAttributeValue(2);
                        } else if (parser.getName().equals("play")) {

                            // Both counts come from the first two play attributes; lineCount sizes
                            // the per-line arrays allocated below.
                            GnBInfo.getInstance().scriptInfo.lineCount = CustomParser.getInstance().parseInt(parser.getAttributeValue(0));
                            GnBInfo.getInstance().scriptInfo.tu_Learnable_lineCount = CustomParser.getInstance().parseInt(parser.getAttributeValue(1));

                            if(existRoleInfo){
                                // split("") yields one string per character, e.g. "120" gives
                                // "1","2","0", with or without a leading empty string depending on
                                // the runtime. When the first element is non-empty an empty slot
                                // is prepended, so both forms end up as "","1","2","0" with line i
                                // at index i+1.
                                String[] tempRoleInfo = StudyInfo.getInstance().getRole_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex).split("");

                                if(tempRoleInfo[0]!=null && tempRoleInfo[0].trim().length()>0){
                                    roleInfo = new String[tempRoleInfo.length+1];
                                    roleInfo[0]="";
                                    System.arraycopy(tempRoleInfo, 0, roleInfo, 1, tempRoleInfo.length);
                                }else
                                    roleInfo = tempRoleInfo;

                            }
                            // Same one-character-per-line layout, applied to the stored TU
                            // progress string.
                            if(existTuInfo) {
                                String[] tempTuInfo = StudyInfo.getInstance().getTu_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex).split("");

                                if (tempTuInfo[0] != null && tempTuInfo[0].trim().length() > 0) {
                                    tuInfo = new String[tempTuInfo.length + 1];
                                    tuInfo[0] = "";
                                    System.arraycopy(tempTuInfo, 0, tuInfo, 1, tempTuInfo.length);
                                } else
                                    tuInfo = tempTuInfo;
                            }

                            // Must run after lineCount is set, because it sizes every per-line
                            // array from it.
                            initChapterDetailInfoArray();
                        } else if (parser.getName().equals("line")) {
                            // Line attributes are positional too: the speaker code is the seventh,
                            // the tu flag the third, and the two cue times the ninth and tenth.
                            GnBInfo.getInstance().scriptInfo.actor[index] = parser.getAttributeValue(6);
                            GnBInfo.getInstance().scriptInfo.qStart[index] = CustomParser.getInstance().parseInt(parser.getAttributeValue(8));
                            GnBInfo.getInstance().scriptInfo.qEnd[index] = CustomParser.getInstance().parseInt(parser.getAttributeValue(9));
                            tuExist = parser.getAttributeValue(2);

                            // Each line whose tu flag is "1" appends its own TUScriptInfo; that
                            // line's tus content is then added to this last entry, so the list
                            // follows line order.
                            if(tuExist.equals("1")) {
                                GnBInfo.getInstance().tuScriptInfoList.add(new TUScriptInfo());
                                GnBInfo.getInstance().tuCount++;
                            }
                        } else if (parser.getName().equals("sentence")) {
                            onSectence = true;
                        } else if (parser.getName().equals("tus")) {
                            onTU = true;
                        } else if (parser.getName().equals("tu")) {

                        } else if (parser.getName().equals("eng")) {
                            // nextText leaves the parser on the closing eng tag, so the next() at
                            // the bottom of the loop moves past it.
                            if (onSectence) {
                                GnBInfo.getInstance().scriptInfo.subEng[index] = parser.nextText();
                                if(existRoleInfo && roleInfo.length-1 == GnBInfo.getInstance().scriptInfo.lineCount) {
                                    StudyInfo.getInstance().addRole_single_cnt(roleInfo[index+1]);
                                    StudyInfo.getInstance().addRole_a_single_score(roleInfo[index+1]);
                                }
                                else {
                                    StudyInfo.getInstance().addRole_single_cnt("0");
                                    StudyInfo.getInstance().addRole_a_single_score("0");
                                }
                                if(existTuInfo && tuInfo.length-1 == GnBInfo.getInstance().scriptInfo.lineCount) {
                                    StudyInfo.getInstance().addTu_single_cnt(tuInfo[index+1]);
                                    StudyInfo.getInstance().addTu_a_single_score(tuInfo[index+1]);
                                } else if(tuExist.equals("1")){
                                    StudyInfo.getInstance().addTu_single_cnt("0");
                                    StudyInfo.getInstance().addTu_a_single_score("0");
                                }
                                else {
                                    StudyInfo.getInstance().addTu_single_cnt("_");
                                    StudyInfo.getInstance().addTu_a_single_score("_");
                                }

                            } else if (onTU) {
                                if(tuExist.equals("1")) {
                                    // Ties the newest TUScriptInfo to the current line index so
                                    // its progress can be matched to StudyInfo; nothing is stored
                                    // when this line's tu flag is not "1".
                                    GnBInfo.getInstance().tuScriptInfoList.get(GnBInfo.getInstance().tuScriptInfoList.size() - 1).setTuIndexForStudyInfo(index);

                                    GnBInfo.getInstance().tuScriptInfoList.get(GnBInfo.getInstance().tuScriptInfoList.size() - 1).addEnglishItem(parser.nextText());
                                }
                            }
                        } else if (parser.getName().equals("kor")) {
                            if (onSectence) {
                                GnBInfo.getInstance().scriptInfo.subKor[index] = parser.nextText();
                            } else if (onTU) {
                                if(tuExist.equals("1")) {
                                    // TU Korean text is only logged, not stored, though nextText
                                    // still consumes it.
                                    Log.d(TAG, "TU KOR[" + index + "] : " + parser.nextText());
                                }
                            }
                        } else if (parser.getName().equals("asr")) {
                            if (onSectence) {
                                GnBInfo.getInstance().scriptInfo.asr[index] = parser.nextText();
                            } else if (onTU) {
                                if(tuExist.equals("1")) {
                                    String asrListItem = parser.nextText();

                                    GnBInfo.getInstance().tuScriptInfoList.get(GnBInfo.getInstance().tuScriptInfoList.size()-1).addAsrItem(asrListItem);
                                }
                            }
                        } else if (parser.getName().equals("snd") || parser.getName().equals("sndx")) {
                            if(onTU) {
                                if(tuExist.equals("1")) {
                                    GnBInfo.getInstance().tuScriptInfoList.get(GnBInfo.getInstance().tuScriptInfoList.size()-1).addSoundItem(parser.nextText());
                                    // After nextText the parser sits on the matching end tag,
                                    // whose name is still "sndx", so this test sees the original
                                    // element name.
                                    if(parser.getName().equals("sndx")){
                                        String asrStr = "";
                                        // Builds one extra ASR item from the items at index 0 and
                                        // every odd index, joined by single spaces; e.g. items
                                        // a,b,c,d give "a b d". The joined item is appended only
                                        // after the loop, so it is not part of its own input.
                                        for (int i =0;i<GnBInfo.getInstance().tuScriptInfoList.get(GnBInfo.getInstance().tuScriptInfoList.size()-1).getAsrListSize();i++){
                                            if(i%2!=0||i==0){

                                                if(asrStr!="")asrStr+=" ";

                                                asrStr+=GnBInfo.getInstance().tuScriptInfoList.get(GnBInfo.getInstance().tuScriptInfoList.size()-1).getAsrLists().get(i);
                                            }
                                        }

                                        GnBInfo.getInstance().tuScriptInfoList.get(GnBInfo.getInstance().tuScriptInfoList.size()-1).addAsrItem(asrStr);
                                    }
                                }
                            }

                        } else if (parser.getName().equals("actors")) {
                            // Fresh lists for each actors element; its end tag handler may append
                            // a combined "All" entry.
                            GnBInfo.getInstance().scriptInfo.actorsCode = new ArrayList<String>();
                            GnBInfo.getInstance().scriptInfo.actorsAlphabet = new ArrayList<String>();
                            GnBInfo.getInstance().scriptInfo.actorsRoleSymbol = new ArrayList<String>();
                        } else if (parser.getName().equals("actor")) {
                            // Actors whose letter attribute is "R" are left out of the lists, so
                            // lines they speak keep "R" when speakers are resolved after the loop.
                            if(!parser.getAttributeValue(2).equals("R")) {
                                GnBInfo.getInstance().scriptInfo.actorsCode.add(parser.getAttributeValue(1));
                                GnBInfo.getInstance().scriptInfo.actorsAlphabet.add(parser.getAttributeValue(2));
                                GnBInfo.getInstance().scriptInfo.actorsRoleSymbol.add(parser.nextText());
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: //파서의 태그 명이 끝날 때
                    {
                        if (parser.getName().equals("book")) {

                        } else if (parser.getName().equals("play")) {

                        } else if (parser.getName().equals("line")) {
                            // index advances once per line end but stops at lineCount-1, so it
                            // never passes the array size; any extra line elements overwrite the
                            // last slot.
                            if (index < GnBInfo.getInstance().scriptInfo.lineCount-1)
                               index++;
                        } else if (parser.getName().equals("sentence")) {
                            onSectence = false;
                        } else if (parser.getName().equals("tus")) {
                            onTU = false;
                        } else if (parser.getName().equals("tu")) {

                        } else if (parser.getName().equals("eng")) {

                        } else if (parser.getName().equals("kor")) {

                        } else if (parser.getName().equals("asr")) {

                        } else if (parser.getName().equals("snd")) {

                        } else if (parser.getName().equals("sndx")) {

                        } else if (parser.getName().equals("actors")) {
                            // With several actors, add a combined "All" entry
                            if(GnBInfo.getInstance().scriptInfo.actorsCode.size()>1){
                                // The combined code is every code concatenated in list order, e.g.
                                // "A1" and "B1" give "A1B1", with "All" as both its letter and its
                                // symbol.
                                String code = "";
                                int i=0;
                                for(i=0;i<GnBInfo.getInstance().scriptInfo.actorsCode.size();i++)
                                    code+=GnBInfo.getInstance().scriptInfo.actorsCode.get(i);
                                GnBInfo.getInstance().scriptInfo.actorsCode.add(code);
                                GnBInfo.getInstance().scriptInfo.actorsAlphabet.add("All");
                                GnBInfo.getInstance().scriptInfo.actorsRoleSymbol.add("All");
                            }
                        } else if (parser.getName().equals("actor")) {

                        } else {

                        }
                        break;
                    }
                }
                parserEvent = parser.next();
            }
            // Each line's speaker code is looked up in actorsCode; the first match supplies the
            // letter, and an unmatched code keeps the default "R".
            if(GnBInfo.getInstance().scriptInfo.actor.length>=1) {
                for (int i = 0; i < GnBInfo.getInstance().scriptInfo.actor.length; i++) {
                    GnBInfo.getInstance().scriptInfo.actorAlphabet[i] = "R";
                    for (int k = 0; k < GnBInfo.getInstance().scriptInfo.actorsCode.size(); k++) {
                        if (GnBInfo.getInstance().scriptInfo.actor[i].equals(GnBInfo.getInstance().scriptInfo.actorsCode.get(k))) {
                            GnBInfo.getInstance().scriptInfo.actorAlphabet[i] = GnBInfo.getInstance().scriptInfo.actorsAlphabet.get(k);
                            break;
                        }
                    }
                }
            }

            // Role progress for "R" lines is overwritten with "_" by line index, which relies on
            // one role entry per line having been added in line order; every other line counts
            // toward role_Learnable_lineCount.
            for (int k = 0; k < GnBInfo.getInstance().scriptInfo.actorAlphabet.length; k++) {
                if(GnBInfo.getInstance().scriptInfo.actorAlphabet[k].equals("R")){
                    StudyInfo.getInstance().replace_Role_single_cnt(k, "_");
                    StudyInfo.getInstance().replace_Role_a_single_score(k, "_");
                }else
                    GnBInfo.getInstance().scriptInfo.role_Learnable_lineCount++;
            }
            chapterDetailInfoLog();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return "ERROR";
        } catch (IOException e) {
            e.printStackTrace();
            return "ERROR";
        }
        catch (Exception e){
            // Any other exception, such as an out-of-range getAttributeValue index when a tag has
            // fewer attributes than expected, also ends the parse with "ERROR".
            e.printStackTrace();
            return "ERROR";
        } finally {
            // The stream is closed whether parsing succeeded or failed; a close failure is only
            // printed and does not change the returned result.
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // "CLEAR" only after the whole chapter parsed; any error above returns "ERROR".
        return "CLEAR";
    }

    /**
     * Prepares scriptInfo for a new line count: empties any existing actor lists, allocates every
     * per-line array with lineCount slots, then calls InitGnBInfo.initScriptInfo. Runs from the
     * play handler, so the arrays exist before any line or sentence content is stored.
     */
    private void initChapterDetailInfoArray(){
        if(GnBInfo.getInstance().scriptInfo.actorsCode!=null)
            GnBInfo.getInstance().scriptInfo.actorsCode.clear();
        if(GnBInfo.getInstance().scriptInfo.actorsCode!=null)
            GnBInfo.getInstance().scriptInfo.actorsRoleSymbol.clear();
        if(GnBInfo.getInstance().scriptInfo.actorsAlphabet!=null)
            GnBInfo.getInstance().scriptInfo.actorsAlphabet.clear();
        // With lineCount 0 the arrays are empty, so any later line element writes out of range and
        // the parse returns "ERROR".
        GnBInfo.getInstance().scriptInfo.subKor = new String[GnBInfo.getInstance().scriptInfo.lineCount];
        GnBInfo.getInstance().scriptInfo.subEng = new String[GnBInfo.getInstance().scriptInfo.lineCount];
        GnBInfo.getInstance().scriptInfo.asr = new String[GnBInfo.getInstance().scriptInfo.lineCount];
        GnBInfo.getInstance().scriptInfo.actor = new String[GnBInfo.getInstance().scriptInfo.lineCount];
        GnBInfo.getInstance().scriptInfo.actorAlphabet = new String[GnBInfo.getInstance().scriptInfo.lineCount];
        GnBInfo.getInstance().scriptInfo.qStart = new int[GnBInfo.getInstance().scriptInfo.lineCount];
        GnBInfo.getInstance().scriptInfo.qEnd = new int[GnBInfo.getInstance().scriptInfo.lineCount];

        InitGnBInfo.getInstance().initScriptInfo();
    }

    /**
     * Debug dump of the parsed title, file name, each line's texts and speaker, the actor list,
     * and each line's role and TU progress values.
     */
    private void chapterDetailInfoLog(){
        Log.d(TAG, "---------------------------------");
        Log.d(TAG, "-----" + GnBInfo.getInstance().scriptInfo.title + "-----");
        Log.d(TAG, "----------[" + GnBInfo.getInstance().scriptInfo.fileName + "]--------");
        for (int i = 0; i < GnBInfo.getInstance().scriptInfo.lineCount; i++) {
            Log.d(TAG, "ENG : " + GnBInfo.getInstance().scriptInfo.subEng[i]);
            Log.d(TAG, "KOR : " + GnBInfo.getInstance().scriptInfo.subKor[i]);
            Log.d(TAG, "ASR : " + GnBInfo.getInstance().scriptInfo.asr[i]);
            Log.d(TAG, "ROLE : " + GnBInfo.getInstance().scriptInfo.actor[i]);
        }
        for (int i = 0; i < GnBInfo.getInstance().scriptInfo.actorsCode.size(); i++) {
            Log.d(TAG, "A_ROLE : " + GnBInfo.getInstance().scriptInfo.actorsCode.get(i));
            Log.d(TAG, "A_ROLE_S : " + GnBInfo.getInstance().scriptInfo.actorsRoleSymbol.get(i));
        }
        Log.d(TAG, "---------------------------------");
        Log.d(TAG, "---------STUDY INFO---------");
        // Reads one role and one TU progress entry per line index, matching the one entry per
        // sentence added during parsing.
        for (int i = 0; i < GnBInfo.getInstance().scriptInfo.lineCount; i++) {

            Log.d(TAG, "ROLE : " + StudyInfo.getInstance().getRole_single_cnt(i));
            Log.d(TAG, "TU : " + StudyInfo.getInstance().getTu_single_cnt(i));
        }
        Log.d(TAG, "---------STUDY INFO---------");
    }

}
