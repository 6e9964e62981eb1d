/*
 * Sends one request packet to a server picked from a shared, shuffled server list and reports the
 * outcome as a message string. socketConnect drives the flow: setConIO fills GnBInfo.conIOList if
 * it is empty and builds a fresh ClientSocket, setPacket builds a SocketModel aimed at the entry
 * at GnBInfo.currentSocketIndex, checkData passes the arguments through PacketLimit, and
 * ClientSocket.Async sends the packet. Received bytes are kept for getAsyncData; on a failed send
 * the index moves to the next entry, so the following call tries another server. The list and the
 * index live in GnBInfo, so any other user of that singleton sees the same server choice.
 */
package gnb.english.app.smart.socket;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomParser;

import java.util.Collections;

public class SocketComunication {

    // Singleton instance
    public static SocketComunication socket;
    private static final String TAG = "SocketComunication";
    /**
     * Holds the bytes from the last successful reply; a failed call leaves it unchanged, so
     * getAsyncData can still return an earlier reply.
     */
    byte[] mAsyncData = null;

    // Socket Client Custom Model
    SocketModel mSocket_Model;

    /**
     * Replaced by setConIO on every socketConnect call, so Async and GetAsyncRcvData run on the
     * client built for that call.
     */
    ClientSocket mSocketClient;


    // Getting a Singleton instance
    public static SocketComunication getInstance() {
        if (socket == null) {
            socket = new SocketComunication();
        }
        return socket;
    }


    // Set the Connect IO List
    private void setConIO() {
        // The list is filled only when empty, so entries already present are kept as they are.
        // When it is filled here it gets 24 entries, shuffled once so the starting server is
        // random.
        if(GnBInfo.getInstance().conIOList.isEmpty()) {
            GnBInfo.getInstance().conIOList.add(new ConIO("auth1.server.example", "18001", "18011"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth2.server.example", "18002", "18011"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth3.server.example", "18001", "18011"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth4.server.example", "18002", "18011"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth1.server.example", "18001", "18012"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth2.server.example", "18002", "18012"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth3.server.example", "18001", "18012"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth4.server.example", "18002", "18012"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth1.server.example", "18001", "18013"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth2.server.example", "18002", "18013"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth3.server.example", "18001", "18013"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth4.server.example", "18002", "18013"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth1.server.example", "18002", "18014"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth2.server.example", "18001", "18014"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth3.server.example", "18002", "18014"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth4.server.example", "18001", "18014"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth1.server.example", "18002", "18015"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth2.server.example", "18001", "18015"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth3.server.example", "18002", "18015"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth4.server.example", "18001", "18015"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth1.server.example", "18002", "18016"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth2.server.example", "18001", "18016"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth3.server.example", "18002", "18016"));
            GnBInfo.getInstance().conIOList.add(new ConIO("auth4.server.example", "18001", "18016"));
            shuffleConIO();

        }
        mSocketClient = new ClientSocket();
        mSocketClient.ParseInit();
    }

    private void shuffleConIO() {
        Collections.shuffle(GnBInfo.getInstance().conIOList);
    }

    private void shiftConIO() {
        // Walks the list in order and reshuffles after the last entry. With 24 entries, index 22
        // becomes 23; at 23 (size - 1) the list is reshuffled and the index goes back to 0.
        if (GnBInfo.getInstance().currentSocketIndex < GnBInfo.getInstance().conIOList.size() - 1) {
            GnBInfo.getInstance().currentSocketIndex += 1;
        } else {
            shuffleConIO();
            GnBInfo.getInstance().currentSocketIndex = 0;
        }
    }


    // Build the packet model for the current server
    private void setPacket(int nCode,String arg1,String arg2,String arg3,String arg4,String arg5,String arg6,String arg7,String arg8,String arg9,String arg10){
        mSocket_Model = new SocketModel();
        mSocket_Model.edt_SzHd = "GNB2CLT";
        // The request code travels as a string produced by CustomParser.
        mSocket_Model.edt_Code = CustomParser.getInstance().parseString(nCode);
        mSocket_Model.edt_Host = GnBInfo.getInstance().conIOList.get(GnBInfo.getInstance().currentSocketIndex).getHost();
        // Codes below 200 go to the entry's login port and all others to its study port; for
        // example, code 101 uses the login port and 201 the study port.
        if(nCode < 200){
            mSocket_Model.edt_Port = GnBInfo.getInstance().conIOList.get(GnBInfo.getInstance().currentSocketIndex).getLoginPort();
        } else {
            mSocket_Model.edt_Port = GnBInfo.getInstance().conIOList.get(GnBInfo.getInstance().currentSocketIndex).getStudyPort();
        }
        mSocket_Model.szArg1 = arg1;
        mSocket_Model.szArg2 = arg2;
        mSocket_Model.szArg3 = arg3;
        mSocket_Model.szArg4 = arg4;
        mSocket_Model.szArg5 = arg5;
        mSocket_Model.szArg6 = arg6;
        mSocket_Model.szArg7 = arg7;
        mSocket_Model.szArg8 = arg8;
        mSocket_Model.szArg9 = arg9;
        mSocket_Model.szArg10 = arg10;
        // Must run after szArg10 is set, because it reads szArg10's length; a null szArg10 would
        // throw here.
        mSocket_Model.setnDetailSize();
    }

    // Checking the Packet Syntax
    private boolean checkData(){
        // Checks szArg1 through szArg9 and stops at the first one PacketLimit rejects. szArg10 is
        // not checked here; its length is carried in nDetailSize instead.
        PacketLimit pk = new PacketLimit();
        if(!pk.GetLimitPacket(mSocket_Model.szArg1)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg2)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg3)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg4)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg5)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg6)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg7)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg8)) return false;
        if(!pk.GetLimitPacket(mSocket_Model.szArg9)) return false;
        return true;
    }

    private void setAsyncData(byte[] mAsyncData) {
        this.mAsyncData = mAsyncData;
    }

    public byte[] getAsyncData() {
        return mAsyncData;
    }

    /**
     * Returns "Conncet" when reply bytes were stored, and otherwise a Korean error message for the
     * user.
     */
    public String socketConnect(int code,String arg1,String arg2,String arg3,String arg4,String arg5,String arg6,String arg7,String arg8,String arg9,String arg10){

        // Must run first, since setPacket and the log lines read the list entry at the current
        // index.
        setConIO();
        Log.d(TAG, "SOCKET(HOST) : " + GnBInfo.getInstance().conIOList.get(GnBInfo.getInstance().currentSocketIndex).getHost());
        Log.d(TAG, "SOCKET(LOGIN) : " + GnBInfo.getInstance().conIOList.get(GnBInfo.getInstance().currentSocketIndex).getLoginPort());
        Log.d(TAG, "SOCKET(STUDY) : " + GnBInfo.getInstance().conIOList.get(GnBInfo.getInstance().currentSocketIndex).getStudyPort());

        // 패킷 세팅
        setPacket(code,arg1,arg2,arg3,arg4,arg5,arg6,arg7,arg8,arg9,arg10);

        // 패킷 검사
        if(!checkData()) return "데이터 패킷에 문제가 있습니다.";

        // Result 0 means the exchange finished; 1, 2 and any other value are failures that rotate
        // to the next server.
        int result = mSocketClient.Async(mSocket_Model);

        switch (result) {
            case 0:
                byte[] rcvData = mSocketClient.GetAsyncRcvData();
                // A finished exchange with no data reports a failure but does not move the index,
                // so the next call retries the same server.
                if (rcvData != null) {
                    setAsyncData(rcvData);
                    return "Conncet";
                } else {
                    return "연결에 실패 했습니다.";
                }

            case 1:
                // Advances to the next server before returning, so a retry by the caller goes
                // elsewhere.
                shiftConIO();
                return "통신 장애가 있습니다 잠시후 다시 이용하시기 바랍니다.";

            case 2:
                shiftConIO();
                return "알수없는 장애가 있습니다 잠시후 다시 이용하시기 바랍니다.";

            default:
                shiftConIO();
                return "알수없는 장애가 있습니다 잠시후 다시 이용하시기 바랍니다.";
        }

    }

}
