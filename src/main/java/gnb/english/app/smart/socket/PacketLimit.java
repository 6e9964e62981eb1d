/*
 * Checks and packs strings as EUC-KR bytes for the 50-byte argument fields of a request.
 */
package gnb.english.app.smart.socket;

import java.io.UnsupportedEncodingException;

public class PacketLimit
{
    final int LimitPacket = 50;
    String PacketString;





    /**
     * Returns true only when the string encodes to fewer than 50 EUC-KR bytes, so a 50-byte string
     * gives false; an unsupported charset also gives false.
     */
    public boolean GetLimitPacket(String get_Packet) {

        int size = 0;
        try {
            size = get_Packet.getBytes("EUC-KR").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if (size < LimitPacket)
            return true;
        else
            return false;
    }



    /**
     * Copies the EUC-KR bytes into a zero-filled array of length limit. With the limit of 50 that
     * ClientSocket passes, "abc" becomes 3 bytes then 47 zeros, and a longer string keeps its
     * first 50 bytes.
     */
    public byte[] getbytesLength(String str, int limit) {
        byte[] bytes;

        try {
            bytes = str.getBytes("EUC-KR");
            int limitInt = 50;
            int size = str.getBytes("EUC-KR").length;
            byte[] tmp = new byte[limit];
            for(int i=0;i<limitInt;i++) {
                if(i<size)
                    tmp[i] = bytes[i];
                else
                    tmp[i] = 0x00;
            }

            bytes = tmp;
            return bytes;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
}
