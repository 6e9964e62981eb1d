/*
 * Collects three growing string lists (sound file names, English text and ASR text) plus one study
 * index for a script. Callers append with the add methods and read back either the lists or their
 * sizes. Each list is filled on its own, so nothing keeps their lengths equal.
 */
package gnb.english.app.smart.interfaces;

import java.util.ArrayList;

public class TUScriptInfo {
    private ArrayList<String> soundFileLists;
    private ArrayList<String> englishLists;
    private ArrayList<String> asrLists;
    /**
     * Stays 0 until setTuIndexForStudyInfo is called.
     */
    private int tuIndexForStudyInfo = 0;

    public TUScriptInfo(){
        soundFileLists = new ArrayList<>();
        englishLists = new ArrayList<>();
        asrLists = new ArrayList<>();
    }

    public void addSoundItem(String item) {
        soundFileLists.add(item);
    }

    public void addEnglishItem(String item){
        englishLists.add(item);
    }

    public void addAsrItem(String item){
        asrLists.add(item);
    }

    public void setTuIndexForStudyInfo(int index){
        tuIndexForStudyInfo = index;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up here too.
     */
    public ArrayList<String> getSoundFileLists(){
        return soundFileLists;
    }

    public ArrayList<String> getEnglishLists(){
        return englishLists;
    }

    public ArrayList<String> getAsrLists(){
        return asrLists;
    }

    public int getTuIndexForStudyInfo(){
        return tuIndexForStudyInfo;
    }

    public int getSoundListSize(){ return soundFileLists.size(); }

    public int getEnglishListSize(){
        return englishLists.size();
    }

    public int getAsrListSize(){
        return asrLists.size();
    }
}
