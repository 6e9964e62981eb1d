/*
 * Holds one book's record as seven strings, set all at once through the seven-argument constructor
 * or one at a time through setters, and read back through matching getters.
 */
package gnb.english.app.smart.interfaces;

public class BookInfo {
	
	/**
	 * Every field starts as an empty string, so an object from the no-argument constructor returns
	 * empty strings, not null, until a setter runs.
	 */
	private String BookNum="";
	private String BookCode="";
	private String BookSN="";
	private String BookVer="";
	private String BookFlag="";
	private String BookTitle="";
	private String BookDateReg="";
	
	/**
	 * Each argument goes through its setter unchecked, so a null argument replaces the empty
	 * default with null.
	 */
	public BookInfo(String BookNum,String BookCode,String BookSN,String BookVer,String BookFlag,String BookTitle,String BookDateReg){
		setBookNum(BookNum);
		setBookCode(BookCode);
		setBookSN(BookSN);
		setBookVer(BookVer);
		setBookFlag(BookFlag);
		setBookTitle(BookTitle);
		setBookDateReg(BookDateReg);
	}
	public BookInfo(){
		
	}
	public void setBookNum(String bookNum) {
		BookNum = bookNum;
	}
	public void setBookCode(String bookCode) {
		BookCode = bookCode;
	}
	public void setBookSN(String bookSN) {
		BookSN = bookSN;
	}
	public void setBookVer(String bookVer) {
		BookVer = bookVer;
	}
	public void setBookFlag(String bookFlag) {
		BookFlag = bookFlag;
	}
	public void setBookTitle(String bookTitle) {
		BookTitle = bookTitle;
	}
	public void setBookDateReg(String bookDateReg) {
		BookDateReg = bookDateReg;
	}
	public String getBookNum() {
		return BookNum;
	}
	public String getBookCode() {
		return BookCode;
	}
	public String getBookSN() {
		return BookSN;
	}
	public String getBookVer() {
		return BookVer;
	}
	public String getBookFlag() {
		return BookFlag;
	}
	public String getBookTitle() {
		return BookTitle;
	}
	public String getBookDateReg() {
		return BookDateReg;
	}
	
}
