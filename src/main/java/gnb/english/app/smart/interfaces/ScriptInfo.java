/*
 * Holds one loaded script: its line counts, including those learnable in role and tu modes, actor
 * lists, and per-line string and int arrays that stay null until assigned.
 */
package gnb.english.app.smart.interfaces;

import java.util.ArrayList;

public class ScriptInfo {
	public int lineCount = 0;
	public int role_Learnable_lineCount = 0;
	public int tu_Learnable_lineCount = 0;
	public String title = "";
	public String fileName ="";
	public ArrayList<String> actorsCode = null;
	public ArrayList<String> actorsAlphabet = null;
	public ArrayList<String> actorsRoleSymbol = null;
	public String [] subKor =null;
	public String [] subEng = null;
	public String [] asr = null;
	public String [] actor = null;
	public String [] actorAlphabet = null;
	public int[] qStart = null;
	public int[] qEnd = null;
}
