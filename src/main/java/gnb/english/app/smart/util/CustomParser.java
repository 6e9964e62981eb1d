package gnb.english.app.smart.util;

/**
 * Turns the server's text values into numbers and back. Empty or broken numbers count as 0.
 */
public class CustomParser {
	public static CustomParser parser;

	public static CustomParser getInstance(){
		if(parser == null){
			parser = new CustomParser();
		}
		return parser;
	}

	public int parseInt(String value){
		try{
			return Integer.parseInt(value.trim());
		}catch(Exception e){
			return 0;
		}
	}

	public String parseString(int value){
		return Integer.toString(value);
	}
}
