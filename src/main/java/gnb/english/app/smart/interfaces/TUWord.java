/*
 * Holds one word with its position index and a flag telling whether it is the last one; the fields
 * are public, so the getters and setters are only one way to reach the same values.
 */
package gnb.english.app.smart.interfaces;

public class TUWord {
    public int tu_index;
    public String tu_word;
    public boolean tu_islast;

    public TUWord(int tu_index, String tu_word, boolean tu_islast) {
        this.tu_index = tu_index;
        this.tu_word = tu_word;
        this.tu_islast = tu_islast;
    }

    public String getTu_word() {
        return tu_word;
    }

    public void setTu_word(String tu_word) {
        this.tu_word = tu_word;
    }

    public int getTu_index() {
        return tu_index;
    }

    public void setTu_index(int tu_index) {
        this.tu_index = tu_index;
    }

    public boolean islast() {
        return this.tu_islast;
    }

    public void setTu_islast(boolean flag){
        this.tu_islast = flag;
    }


}
