/*
 * Plain data holder for one request: packet header, request code, target host and port, ten string
 * arguments and the length of the last one. getInstance offers a shared instance, while
 * SocketComunication builds a new one for each request.
 */
package gnb.english.app.smart.socket;

public class SocketModel {

    // Singleton
    public static SocketModel socket;
    public static SocketModel getInstance(){
        if(socket == null){
            socket = new SocketModel();
        }
        return socket;
    }

    public int nDetailSize;         // szArg10 길이

    public String edt_SzHd;         // 패킷 헤더
    public String edt_Code;         // 요청 코드
    public String edt_Host;         // 요청할 서버 호스트
    public String edt_Port;         // 요청할 서버 포트

    public String szArg1;
    public String szArg2;
    public String szArg3;
    public String szArg4;
    public String szArg5;
    public String szArg6;
    public String szArg7;
    public String szArg8;
    public String szArg9;
    public String szArg10;          // Packet

    /**
     * Counts UTF-16 chars, not encoded bytes; for example, "abc" gives 3. szArg10 must be
     * non-null.
     */
    public void setnDetailSize(){
        nDetailSize = szArg10.length();
    }

}
