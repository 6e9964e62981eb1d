/*
 * Keeps one learner's study progress in a process-wide singleton and writes it to the study
 * database: overall TU, ROLE and APL counts, elapsed study time, per-line practice counts and
 * scores, and per-chapter summaries held as pipe-separated strings. setActivity must come first,
 * because it fetches the stored record and every later database write opens the database through
 * the stored activity's application context. Each practice event enters through
 * increaseStudyCount. That call raises the relevant per-line count, recomputes the selected
 * chapter's percentage, adds elapsed time and rebuilds the chapter summaries. It then writes each
 * key with its own open/update/close cycle. Chapter count, selected chapter, line counts and the
 * TU score are read from GnBInfo, so those must be set before any of this runs.
 */
package gnb.english.app.smart.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import gnb.english.app.smart.activity.LoadingActivity;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.DatabaseStudyInfo;
import gnb.english.app.smart.util.LocalLog;

import java.util.ArrayList;
import java.util.Arrays;

public class StudyInfo{
    private static final String TAG = "StudyInfo";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process;
     * getInstance never replaces an existing instance, so initInfo is the way to clear its state.
     */
    public static StudyInfo info;
    public static StudyInfo getInstance(){
        if(info == null){
            Log.d(TAG, "NEW StudyInfo");
            info = new StudyInfo();
        }

        return info;
    }
    private Activity mAct;
    /**
     * Must run before updateDB, syncStudyInfo or increaseStudyCount, since those open the database
     * through mAct; it also immediately loads the stored record and writes the current date back.
     */
    public void setActivity(Activity act){
        mAct = act;
        setStudyInfo();
    }

    // 1. 사용자ID
    private String user_id = "";
    // 2. 시리얼넘버
    private String serial_num = "";
    // 3. 날짜
    private String date = "";
    // 4. 기준 TU카드
    private String tu_std = "";
    // 5. 기준 ROLE카드
    private String role_std = "";
    // 6. 실행 TU카드수
    private String tu_cnt = "";
    // 7. 연습완성 ROLE카드수
    private String role_cnt = "";
    // 8. APL실행 횟수
    private String apl_cnt = "";
    // 9. 챕터 별 실행 현황
    private String chpt_study_info = "";
    // 9_2. 타유닛 챕터 별 실행 현황
    private String tu_chpt_study_info = "";
    // 9_3. 롤 챕터 별 실행 현황
    private String role_chpt_study_info = "";
    // 10. MOD방식 학습 대사수
    private String mod_study_cnt = "";
    // 11. ANDROID방식 학습 대사수
    private String android_study_cnt = "";
    // 12. 학습 시간
    private int study_time = 0;
    /**
     * Seconds since the epoch at which the current timing span began; it must be set before the
     * first increaseStudyTime call, or the whole epoch offset is added to study_time.
     */
    private long entryTime = 0L;
    // 13. MOD방식 TU 학습 정보
    private String[] study_total_cnt = null;
    // 14. ANDROID방식 TU , ROLE 학습 정보
    private String[] study_total_sentence_cnt = null;

    /**
     * Per-chapter arrays indexed by chapter; nothing allocates them here, and their init methods
     * create them null-filled, so each needs at least chapterCountTotal slots before the summary
     * builders read it.
     */
    private String[] tu_chpt_cnt = null;
    private String[] role_chpt_cnt = null;
    private String[] apl_chpt_cnt = null;
    private String[] tu_a_chpt_cnt = null;
    private String[] role_a_chpt_cnt = null;
    private String[] tu_a_chpt_score = null;
    private String[] role_a_chpt_score = null;

    /**
     * Clears the scalar fields, study_total_cnt and the TU and ROLE chapter arrays, and recreates
     * the per-line lists; entryTime, study_total_sentence_cnt, apl_chpt_cnt and the four Android
     * chapter arrays keep their values.
     */
    public void initInfo(){
        user_id = "";
        serial_num = "";
        date = "";
        tu_std = "";
        role_std = "";
        tu_cnt = "";
        role_cnt = "";
        apl_cnt = "";
        study_time = 0;
        chpt_study_info = "";
        tu_chpt_study_info = "";
        role_chpt_study_info = "";
        mod_study_cnt = "";
        android_study_cnt = "";
        study_total_cnt = null;
        tu_chpt_cnt = null;
        role_chpt_cnt = null;
        initTUROLE();
    }

    /**
     * Replaces all four per-line lists with new empty ones; until this has run once they are null
     * and every add, get or replace call on them throws.
     */
    public void initTUROLE(){
        if(tu_single_cnt != null){
            tu_single_cnt.clear();
            tu_single_cnt = null;
        }
        tu_single_cnt = new ArrayList<String>();

        if(role_single_cnt != null){
            role_single_cnt.clear();
            role_single_cnt = null;
        }
        role_single_cnt = new ArrayList<String>();

        if(tu_a_single_score != null){
            tu_a_single_score.clear();
            tu_a_single_score = null;
        }
        tu_a_single_score = new ArrayList<String>();

        if(role_a_single_score != null){
            role_a_single_score.clear();
            role_a_single_score = null;
        }
        role_a_single_score = new ArrayList<String>();
    }

    // 1.
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getUser_id() {
        return user_id;
    }

    // 2.
    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }
    public String getSerial_num() {
        return serial_num;
    }

    // 3.
    public void setDate(String date) {
        this.date = date;
    }
    public String getDate() {
        return date;
    }

    // 4.
    public String getTu_std() {
        return tu_std;
    }
    public void setTu_std(String tu_std) {
        this.tu_std = tu_std;
    }
    // 5.
    public String getRole_std() {
        return role_std;
    }
    public void setRole_std(String role_std) {
        this.role_std = role_std;
    }

    // 6.
    public String getTu_cnt() {
        return tu_cnt;
    }
    public void setTu_cnt(String tu_cnt) {
        this.tu_cnt = tu_cnt;
    }
    // 7.
    public String getRole_cnt() {
        return role_cnt;
    }
    public void setRole_cnt(String role_cnt) {
        this.role_cnt = role_cnt;
    }
    // 8. apl_cnt
    public void setApl_cnt(String apl_cnt) {
        this.apl_cnt = apl_cnt;
    }
    public String getApl_cnt() {
        return apl_cnt;
    }

    // 12. Study_Time
    public void setStudy_time(int time) {
        this.study_time = time;
    }
    public int getStudy_time() {
        return study_time;
    }

    // 13. Study_Total_cnt
    public void initStudy_total_cnt(int chapterCnt){
        study_total_cnt = new String[chapterCnt];
        // Unlike the per-chapter arrays below, this array starts filled with empty strings rather
        // than nulls.
        Arrays.fill(study_total_cnt, "");

    }
    public String getStudy_total_cnt(int idx) {
        return study_total_cnt[idx];
    }
    public int getStudy_total_cnt_length(){
        return study_total_cnt.length;
    }
    /**
     * Keeps the caller's array itself, so later changes the caller makes to it show up here too.
     */
    public void setStudy_total_cnt(String[] study) {
        study_total_cnt = study;
    }

    // 14. Study_Total_Sentence_Cnt
    public void initStudy_total_sentence_cnt(int chapterCnt){
        study_total_sentence_cnt = new String[chapterCnt];
        Arrays.fill(study_total_sentence_cnt, "");
    }
    public String getStudy_total_sentence_cnt(int idx) {
        return study_total_sentence_cnt[idx];
    }
    public int getStudy_total_sentence_cnt_length(){
        return study_total_sentence_cnt.length;
    }
    public void setStudy_total_sentence_cnt(String[] sentence) {
        study_total_sentence_cnt = sentence;
    }

    // 9. 챕터 별 실행현황
    public void setChpt_study_info(String chpt) {
        chpt_study_info = chpt;
    }
    public String getChpt_study_info() {
        return chpt_study_info;
    }
    public void setTu_Chpt_study_info(String chpt) {
        tu_chpt_study_info = chpt;
    }
    public String getTu_Chpt_study_info() {
        return tu_chpt_study_info;
    }
    public void setRole_Chpt_study_info(String chpt) {
        role_chpt_study_info = chpt;
    }
    public String getRole_Chpt_study_info() {
        return role_chpt_study_info;
    }

    // 9. 챕터 별 실행현황
    public void initTu_chpt_cnt(int cnt){
        // Slots start null; adjustStudyTotalInfo calls equals on every slot, so each one needs a
        // value before that runs.
        tu_chpt_cnt = new String[cnt];
    }
    public String getTu_chpt_cnt(int idx){
        return tu_chpt_cnt[idx];
    }
    public void setTu_chpt_cnt(int idx, String cnt){
        tu_chpt_cnt[idx] = cnt;
    }

    public void initTu_a_chpt_cnt(int cnt){
        tu_a_chpt_cnt = new String[cnt];
    }
    public String getTu_a_chpt_cnt(int idx){
        return tu_a_chpt_cnt[idx];
    }
    public void setTu_a_chpt_cnt(int idx, String cnt){
        tu_a_chpt_cnt[idx] = cnt;
    }
    public void initTu_a_chpt_score(int score){
        tu_a_chpt_score = new String[score];
    }
    public String getTu_a_chpt_score(int idx){
        return tu_a_chpt_score[idx];
    }
    public void setTu_a_chpt_score(int idx, String score){
        tu_a_chpt_score[idx] = score;
    }

    public void initRole_chpt_cnt(int cnt){
        role_chpt_cnt = new String[cnt];
    }
    public String getRole_chpt_cnt(int idx){
        return role_chpt_cnt[idx];
    }
    public void setRole_chpt_cnt(int idx, String cnt){
        role_chpt_cnt[idx] = cnt;
    }
    public void initRole_a_chpt_cnt(int cnt){
        role_a_chpt_cnt = new String[cnt];
    }
    public String getRole_a_chpt_cnt(int idx){
        return role_a_chpt_cnt[idx];
    }
    public void setRole_a_chpt_cnt(int idx, String cnt){
        role_a_chpt_cnt[idx] = cnt;
    }
    public void initRole_a_chpt_score(int score){
        role_a_chpt_score = new String[score];
    }
    public String getRole_a_chpt_score(int idx){
        return role_a_chpt_score[idx];
    }
    public void setRole_a_chpt_score(int idx, String score){
        role_a_chpt_score[idx] = score;
    }


    public void initApl_chpt_cnt(int apl){
        apl_chpt_cnt = new String[apl];
    }
    public String getApl_chpt_cnt(int idx){
        return apl_chpt_cnt[idx];
    }
    public void setApl_chpt_cnt(int idx, String apl){
        apl_chpt_cnt[idx] = apl;
    }

    // 10. MOD_Study_CNT
    public void setMod_study_cnt(String mod) {
        mod_study_cnt = mod;
    }
    public String getMod_study_cnt() {
        return mod_study_cnt;
    }

    // 11. Android_Study_CNT
    public void setAndroid_study_cnt(String android) {
        android_study_cnt = android;
    }
    public String getAndroid_study_cnt() {
        return android_study_cnt;
    }

    /**
     * One entry per script line, addressed by the line's order; each holds a numeric string.
     */
    private ArrayList<String> tu_single_cnt;
    private ArrayList<String> role_single_cnt;
    private ArrayList<String> tu_a_single_score;
    private ArrayList<String> role_a_single_score;
    /**
     * Returns the live list rather than a copy, so a caller that modifies it changes this state.
     */
    public ArrayList<String> getTu_single_cnt() {
        return tu_single_cnt;
    }
    public String getTu_single_cnt(int idx) {
        return tu_single_cnt.get(idx);
    }
    public void addTu_single_cnt(String cnt) {
        tu_single_cnt.add(cnt);
    }
    public void replace_TU_single_cnt(int idx, String cnt) {
        // set needs idx to exist already, so the list must first be filled with addTu_single_cnt
        // up to that line.
        tu_single_cnt.set(idx, cnt);
    }
    public ArrayList<String> getRole_single_cnt() {
        return role_single_cnt;
    }
    public String getRole_single_cnt(int idx) {
        return role_single_cnt.get(idx);
    }
    public void addRole_single_cnt(String cnt) {
        role_single_cnt.add(cnt);
    }
    public void replace_Role_single_cnt(int idx, String cnt) {
        role_single_cnt.set(idx, cnt);
    }

    public ArrayList<String> getTu_a_single_score() {
        return tu_a_single_score;
    }
    public String getTu_a_single_score(int idx) {
        return tu_a_single_score.get(idx);
    }
    public void addTu_a_single_score(String cnt) {
        tu_a_single_score.add(cnt);
    }
    public void replace_TU_a_single_score(int idx, String cnt) {
        tu_a_single_score.set(idx, cnt);
    }
    public ArrayList<String> getRole_a_single_score() {
        return role_a_single_score;
    }
    public String getRole_a_single_score(int idx) {
        return role_a_single_score.get(idx);
    }
    public void addRole_a_single_score(String cnt) {
        role_a_single_score.add(cnt);
    }
    public void replace_Role_a_single_score(int idx, String cnt) {
        role_a_single_score.set(idx, cnt);
    }


    public long getEntryTime() {
        return entryTime;
    }
    public void setEntryTime(long time) {
        entryTime = time;
    }


    /**
     * Role practice on line order. Below a per-line count of 9, it adds value to the overall role
     * count, raises that line's count by one, sets its score to 5 and recomputes the chapter rate;
     * study time advances either way. Example: role_cnt "12", value 1 and line count "3" become
     * "13" and "4".
     */
    public void increaseRoleCount(int order, int value){
        // From 9 upward only study time changes, which stops each line's count at 9.
        if(CustomParser.getInstance().parseInt(getRole_single_cnt(order)) >= 9){

        }else{
            setRole_cnt(CustomParser.getInstance().parseString(CustomParser.getInstance().parseInt(getRole_cnt()) + value));
            int singleCnt = CustomParser.getInstance().parseInt(getRole_single_cnt(order));
            replace_Role_single_cnt(order, CustomParser.getInstance().parseString(singleCnt+1));
            replace_Role_a_single_score(order, CustomParser.getInstance().parseString(5));
            setRole_Chpt_study_info(adjustLearningRatePerChapter("ROLE"));
        }
        increaseStudyTime();

    }

    /**
     * Follows the same flow as increaseRoleCount for TU lines, except that the line's score comes
     * from GnBInfo's current TUScore rather than a fixed 5.
     */
    public void increaseTUCount(int order, int value){
        if(CustomParser.getInstance().parseInt(getTu_single_cnt(order)) >= 9){

        }else{
            setTu_cnt(CustomParser.getInstance().parseString(CustomParser.getInstance().parseInt(getTu_cnt()) + value));
            int singleCnt = CustomParser.getInstance().parseInt(getTu_single_cnt(order));
            replace_TU_single_cnt(order, CustomParser.getInstance().parseString(singleCnt + 1));
            replace_TU_a_single_score(order, CustomParser.getInstance().parseString(GnBInfo.getInstance().TUScore));
            setTu_Chpt_study_info(adjustLearningRatePerChapter("TU"));
        }
        increaseStudyTime();
    }
    /**
     * Adds the seconds elapsed since entryTime to study_time and restarts the span at now, so
     * repeated calls never count the same interval twice. Example: entryTime 1000, now 1060 and
     * study_time 300 give 360, and entryTime becomes 1060.
     */
    public void increaseStudyTime(){
        Log.d(TAG, "STUDY TIME : " + getStudy_time());
        Log.d(TAG, "CURRENT TIME : " + (System.currentTimeMillis()/1000L));
        Log.d(TAG, "ENTRY TIME : " + getEntryTime());
        Log.d(TAG, "CURRENT TIME - ENTRY TIME : " + (int)((System.currentTimeMillis()/1000L) - getEntryTime()));
        int t = (int)((System.currentTimeMillis()/1000L) - getEntryTime()) + getStudy_time();
        Log.d(TAG, "TIME : " + t);
        setStudy_time(t);
        setEntryTime((int)(System.currentTimeMillis()/1000L));
    }

    /**
     * Returns the stored ROLE or TU chapter string as exactly chapterCountTotal pipe-separated
     * fields, writing "0" for chapters without a field; any other category gives all zeros.
     * Example: empty ROLE info with 3 chapters gives "0|0|0".
     */
    public String initLearningRatePerChapter(String cate){
        String rates = "";
        String[] ch;
        if(cate.equals("ROLE")){
            if("".equals(getRole_Chpt_study_info()) || getRole_Chpt_study_info() == null){
                ch = new String[CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)];
            }else{
                // The limit keeps trailing empty fields and caps the count at chapterCountTotal. A
                // stored string with fewer fields leaves the array short, and the loop below then
                // throws. Stored empty fields stay empty rather than becoming "0".
                ch = getRole_Chpt_study_info().split("\\|", CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal));
            }
        }else{
            if(cate.equals("TU")){
                if("".equals(getTu_Chpt_study_info()) || getTu_Chpt_study_info() == null){
                    ch = new String[CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)];
                }else{
                    ch = getTu_Chpt_study_info().split("\\|", CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal));
                }
            }else
                ch = new String[CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)];
        }

        for(int i = 0; i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal); i++){
            if(ch[i] == null){
                rates+="0";
            }else {
                rates += ch[i];
            }
            if(i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)-1){
                rates+="|";
            }
        }
        return rates;
    }
    /**
     * Recomputes the selected chapter's percentage for ROLE or TU and returns the whole chapter
     * string. The percentage is the number of per-line counts above 0, times 100, divided by the
     * learnable line count and truncated: 4 studied lines out of 10 give "40".
     */
    public String adjustLearningRatePerChapter(String cate){
        ArrayList<String> total = new ArrayList<>();
        float lineCount = 0;

        String[] ch = null;
        if(cate.equals("ROLE")){
            lineCount = GnBInfo.getInstance().scriptInfo.role_Learnable_lineCount;
            total = getRole_single_cnt();
            if("".equals(getRole_Chpt_study_info()) || getRole_Chpt_study_info() == null){
                ch = new String[CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)];
            }else{
                ch = getRole_Chpt_study_info().split("\\|", CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal));
            }
        }else{
            if(cate.equals("TU")){
                lineCount = GnBInfo.getInstance().scriptInfo.tu_Learnable_lineCount;
                total = getTu_single_cnt();
                if("".equals(getTu_Chpt_study_info()) || getTu_Chpt_study_info() == null){
                    ch = new String[CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)];
                }else{
                    ch = getTu_Chpt_study_info().split("\\|", CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal));
                }
            }else
                ch = new String[CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)];
        }
        if(cate.equals("ROLE") || cate.equals("TU")) {
            // The selected slot is set to "0" when missing, empty or parsing to 0, so at the check
            // below it is never empty and always receives the new percentage; selectedChapterIndex
            // must be below the array length.
            if(ch[GnBInfo.getInstance().selectedChapterIndex] == null){
                ch[GnBInfo.getInstance().selectedChapterIndex] = "0";
            }else if("".equals(ch[GnBInfo.getInstance().selectedChapterIndex])){
                ch[GnBInfo.getInstance().selectedChapterIndex] = "0";
            }
            else if(CustomParser.getInstance().parseInt(ch[GnBInfo.getInstance().selectedChapterIndex]) == 0)
                ch[GnBInfo.getInstance().selectedChapterIndex] = "0";
            int studiedLines = 0;

            // count lines studied at least once
            for (int i = 0; i < total.size(); i++) {
                if (CustomParser.getInstance().parseInt(total.get(i)) > 0) {
                    studiedLines += 1;
                }
            }

            // lineCount is a float, so a zero count does not throw: no studied lines gives NaN,
            // which casts to 0, and any studied line gives infinity, which casts to
            // Integer.MAX_VALUE.
            double percent = studiedLines * 100.0;
            percent = percent / lineCount;
            int wholePercent = (int) percent;
            if(!ch[GnBInfo.getInstance().selectedChapterIndex].equals("")){
                ch[GnBInfo.getInstance().selectedChapterIndex] = CustomParser.getInstance().parseString(wholePercent);
            }
        }

        String rates = "";
        // Here chapters without a field are joined as empty text, unlike
        // initLearningRatePerChapter, which writes "0"; a category other than ROLE or TU yields
        // separators only.
        for(int i = 0; i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal); i++){
            if(ch[i] == null){
                rates+="";
            }else {
                rates += ch[i];
            }
            if(i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)-1){
                rates+="|";
            }
        }

        Log.d(TAG, "CHAPTER CNT : " + rates);

        return rates;
    }

    /**
     * Stores the selected chapter's concatenated TU and ROLE per-line counts, then joins every
     * chapter as "tu,role,apl" with pipes between chapters; a chapter with either count empty adds
     * no text. Example: "102", "30" and APL "2" give "102,30,2".
     */
    public String adjustStudyTotalInfo(){
        setTu_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex, addupCntString("TU"));
        setRole_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex, addupCntString("ROLE"));

        String txt = "";
        for(int i = 0; i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal); i++){
            if(!(getTu_chpt_cnt(i)).equals("") && !(getRole_chpt_cnt(i)).equals("")){
                txt += getTu_chpt_cnt(i)+","+getRole_chpt_cnt(i)+",";
                // A null APL slot is appended as the text "null".
                txt  += getApl_chpt_cnt(i);
            }
            if(i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)-1){
                txt+="|";
            }
        }
        Log.d(TAG, "adjustStudyTotalInfo : " + txt);
        return txt;
    }
    /**
     * Stores the selected chapter's TU and ROLE counts and scores, then joins every chapter as
     * four underscore-wrapped fields in the order TU count, TU score, ROLE count, ROLE score.
     * Example: "12", "35", "0" and "5" give "_12_|_35_|_0_|_5_".
     */
    public String anroidStudyTotalInfo(){
        setTu_a_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex, addupCntString("TU"));
        setTu_a_chpt_score(GnBInfo.getInstance().selectedChapterIndex, addupScoreString("TU"));
        setRole_a_chpt_cnt(GnBInfo.getInstance().selectedChapterIndex, addupCntString("ROLE"));
        setRole_a_chpt_score(GnBInfo.getInstance().selectedChapterIndex, addupScoreString("ROLE"));
        String txt = "";
        for(int i = 0; i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal); i++){
            if(getTu_a_chpt_cnt(i) == null ||
                    (getTu_a_chpt_cnt(i)).equals("") ||
                    getRole_a_chpt_cnt(i) == null ||
                    (getRole_a_chpt_cnt(i)).equals("") ||
                    getTu_a_chpt_score(i) == null ||
                    (getTu_a_chpt_score(i)).equals("") || getRole_a_chpt_score(i) == null || getRole_a_chpt_score(i).equals("")){
                // If any of the four values is null or empty the chapter is written as three bare
                // separators, which keeps the same four-field width.
                txt +="|||";
            }else{
                txt += "_"+getTu_a_chpt_cnt(i)+"_|_"+getTu_a_chpt_score(i)+"_|_"+getRole_a_chpt_cnt(i)+"_|_"+getRole_a_chpt_score(i)+"_";
            }
            if(i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal)-1){
                txt+="|";
            }
        }
        Log.d(TAG, "anroidStudyTotalInfo : " + txt);
        return txt;
    }
    /**
     * Concatenates one per-line count for each of scriptInfo.lineCount lines with no separator, so
     * ["1","0","2"] gives "102". An empty list gives "". A non-empty list shorter than lineCount
     * throws on the first missing index.
     */
    private String addupCntString(String check){
        String txt = "";
        for(int i = 0; i < GnBInfo.getInstance().scriptInfo.lineCount; i++){
            if(check.equals("TU")){
                if(getTu_single_cnt().size() > 0){
                    txt += getTu_single_cnt(i);
                }
            }else{
                if(check.equals("ROLE")){
                    if(getRole_single_cnt().size() > 0){
                        txt += getRole_single_cnt(i);
                    }
                }
            }
        }
        Log.d(TAG, "addupCntString : " + txt);
        return txt;
    }

    /**
     * Builds the same concatenation from the per-line scores and also records the result through
     * LocalLog.
     */
    private String addupScoreString(String check){
        String txt = "";
        for(int i = 0; i < GnBInfo.getInstance().scriptInfo.lineCount; i++){
            if(check.equals("TU")){
                if(getTu_a_single_score().size() > 0){
                    txt += getTu_a_single_score(i);
                }
            }else{
                if(check.equals("ROLE")){
                    if(getRole_a_single_score().size() > 0){
                        txt += getRole_a_single_score(i);
                    }
                }
            }
        }
        Log.d(TAG, " - addupScoreString : " + txt);
        LocalLog.appendLog("StudyInfo - addupScoreString : " + txt);
        return txt;
    }

    /**
     * Opens the database with the application context, selects the record key, fetches and closes,
     * in that order; the date is then written back through updateDB, which reopens the database.
     */
    private void setStudyInfo(){
        DatabaseStudyInfo.getInstance().open(mAct.getApplicationContext());
        DatabaseStudyInfo.getInstance().setWhereKey();
        DatabaseStudyInfo.getInstance().fetchRecord();
        DatabaseStudyInfo.getInstance().close();
        updateDB("date", String.valueOf(StudyInfo.getInstance().getDate()));
    }

    /**
     * Each call opens and closes the database around one key, so a run of updates costs one
     * open/close cycle per key.
     */
    public void updateDB(String key, String value){
        DatabaseStudyInfo.getInstance().open(mAct.getApplicationContext());
        DatabaseStudyInfo.getInstance().updateRecord(key, value);
        DatabaseStudyInfo.getInstance().close();
    }

    /**
     * Writes the summary counts, time and chapter strings and marks the record with sync "1";
     * increaseStudyCount writes "0" to the same key.
     */
    public void syncStudyInfo(){
        Log.d(TAG, "180814 SYNC DB");
        updateDB("date", String.valueOf(StudyInfo.getInstance().getDate()));
        updateDB("unit", String.valueOf(StudyInfo.getInstance().getTu_cnt()));
        updateDB("role", String.valueOf(StudyInfo.getInstance().getRole_cnt()));
        updateDB("apl", String.valueOf(StudyInfo.getInstance().getApl_cnt()));
        updateDB("time", CustomParser.getInstance().parseString(StudyInfo.getInstance().getStudy_time()));
        updateDB("unit_chapter", StudyInfo.getInstance().getTu_Chpt_study_info());
        updateDB("role_chapter", StudyInfo.getInstance().getRole_Chpt_study_info());
        updateDB("sync", "1");
    }
    /**
     * Handles one practice event. TU and ROLE modes update their counts and store the new total;
     * any other mode only advances study time. Afterwards the time, chapter strings, sync "0" and
     * both per-chapter summaries are written.
     */
    public void increaseStudyCount(String mode, int order, int value){

        if(mode.equals("TU")){
            //TU 연습
            increaseTUCount(order, value);
            updateDB("unit", getInstance().getTu_cnt());

        }else{
            //Role 연습 - 한 라인씩
            if(mode.equals("ROLE")){
                increaseRoleCount(order, value);
                updateDB("role", getInstance().getRole_cnt());
            }else{//APL 연습
                increaseStudyTime();
            }

        }

        // An empty chapter string is seeded with chapterCountTotal - 1 separators, one empty field
        // per chapter.
        if("".equals(getTu_Chpt_study_info()) || getTu_Chpt_study_info() == null){
            String tu = "";
            for(int i = 1; i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal); i++){
                tu += "|";
            }
            setTu_Chpt_study_info(tu);
        }
        if("".equals(getRole_Chpt_study_info()) || getRole_Chpt_study_info() == null){
            String role = "";
            for(int i = 1; i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCountTotal); i++){
                role += "|";
            }
            setRole_Chpt_study_info(role);
        }
        // The two summary builders run after the increase above, so they see the updated per-line
        // counts and scores.
        updateDB("time", CustomParser.getInstance().parseString(StudyInfo.getInstance().getStudy_time()));
        updateDB("unit_chapter", StudyInfo.getInstance().getTu_Chpt_study_info());
        updateDB("role_chapter", StudyInfo.getInstance().getRole_Chpt_study_info());
        updateDB("sync", "0");
        updateDB("mode_script", StudyInfo.getInstance().adjustStudyTotalInfo());
        updateDB("android_script", StudyInfo.getInstance().anroidStudyTotalInfo());
    }

    /**
     * Starts LoadingActivity from the given activity with status "SEND_B" and request code 0, so
     * its result returns to that activity's onActivityResult.
     */
    public void sendStudyInfo(Activity act){
        Intent gamenoBrother = new Intent(act, LoadingActivity.class);

        gamenoBrother.putExtra("status", "SEND_B");
        act.startActivityForResult(gamenoBrother, 0);
    }
}
