/*
 * Lazily created shared holder for the three form arguments the Post tasks send.
 */
package gnb.english.app.smart.util;

public class PostModel {
	public static PostModel post;
	public String szArg1;
	public String szArg2;
	public String szArg3;
	
	public static PostModel getInstance(){
		if(post == null){
			post = new PostModel();
		}
		return post;
	}
	
}
