package gnb.english.app.smart.util;

/**
 * The fields of one study record upload (P452), shared like PostModel: each send overwrites them.
 */
public class SendModel {
	public static SendModel send;
	public String szArg1;
	public String szArg2;
	public String szArg3;
	public String szArg4;
	public String szArg5;
	public String szArg6;
	public String szArg7;
	public String szArg8;
	public String szArg9;
	public String szArg10;
	public String szArg11;

	public static SendModel getInstance(){
		if(send == null){
			send = new SendModel();
		}
		return send;
	}
}
