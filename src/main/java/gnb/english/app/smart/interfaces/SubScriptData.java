/*
 * Pairs a text string with an integer index through plain getters and setters; until they are set,
 * the index is 0 and the text is null.
 */
package gnb.english.app.smart.interfaces;

public class SubScriptData {
    private int indexForInfo;
    private String subScriptTxt;

    public int getIndex(){
        return  indexForInfo;
    }
    public void setIndex(int indexForInfo){
        this.indexForInfo = indexForInfo;
    }
    public String getSubScriptTxt(){
        return  subScriptTxt;
    }
    public void setSubScriptTxt(String subScriptTxt){
        this.subScriptTxt = subScriptTxt;
    }


}
