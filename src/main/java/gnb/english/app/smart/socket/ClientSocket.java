/*
 * Sends one request to a TCP server and reads one reply, both masked by XOR with a byte table
 * built from a fixed key. Async drives the whole exchange: it builds the table, calls Connect to
 * open the socket and buffered streams, and packs the model into a 464-byte little-endian header
 * plus a detail block. It then sends the request, reads a 12-byte reply header and reads up to
 * 32767 body bytes into original_byte. Afterwards the results are read through GetAsyncRcvData,
 * get_rend_Size and get_rend_header_n_result.
 */
package gnb.english.app.smart.socket;

import android.util.Log;

import gnb.english.app.smart.util.CustomParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;

import org.apache.commons.lang3.StringUtils;

public class ClientSocket {
    static final String TAG = "ClientSocket";	//디버깅 태그값
    //==========================socket header===========================
    final int header_Size = 10 + 50 * 9 + 4;	//전체 구조체 size 464
    final int szHd_Size = 7;	//szHd size
    final int szSockCd_Size = 3;	//szSockCd size
    final int szArg_Size = 50;	//szArg size
    //================================================================

    Socket socket = null;

    SocketModel gnB_Socket_Model = null;
    SocketModel send_Packet_data;

    /**
     * Null until Async runs; after that it is a 32767-byte buffer whose leading bytes hold the
     * decoded reply body, with the rest left zero.
     */
    byte[] original_byte;

    private String String_header_n_result;
    private int Int_Rend_DetailSize;

    int Exception = 0;

    final int SZ_ENC_MAP = 2048;
    final int ENC_KEY = 1801;
    byte[] m_pEncMap;

    /**
     * Fills the 2048-byte mask table. For each entry the key is advanced eight steps; each step
     * shifts it left one bit and sets bit 0 from the XOR of bits 11 and 15 of the shifted value,
     * and the low 8 bits of the result are stored. The table depends only on ENC_KEY, so every
     * call rebuilds the same bytes.
     */
    void ParseInit()
    {
        m_pEncMap = new byte[SZ_ENC_MAP];
        int nKey = ENC_KEY;
        int nChar;

        for (int nCnt = 0; nCnt < SZ_ENC_MAP; nCnt++)
        {
            for (int nCnt2 = 0; nCnt2 < 8; nCnt2++)
            {
                nChar = nKey << 1;
                nChar = nChar | (((nChar >> 11) ^ (nChar >> 15)) & 0x0001);
                nKey = nChar;
            }
            m_pEncMap[nCnt] = (byte)nKey;
        }
    }

    //socket에서 받은 bytes[]값을 그대로 반환
    public byte[] GetAsyncRcvData() {
        return original_byte;
    }

    //socket생성부분 메모리할당오류시 2를 반환
    public int Async(SocketModel model) {

        // The table must exist before the send and receive loops below XOR with it.
        ParseInit();

        send_Packet_data = model;
        PacketLimit limit;

        //socket Connect 연결
        if (!Connect()) {
            Log.i(TAG, "SOCKET CONNECTED FAILED");
            return 1;
        }

        try {
            limit = new PacketLimit();

            ByteBuffer out_packet;
            System.out.println("nDetailSize11 " + model.nDetailSize);

            System.out.println("send_Packet_data.szArg1 " + model.szArg1);
            System.out.println("send_Packet_data.szArg2 " + model.szArg2);

            System.out.println("send_Packet_data.edt_Host " + model.edt_Host);
            System.out.println("send_Packet_data.edt_Port " + model.edt_Port);

            System.out.println("send_Packet_data.edt_SzHd " + model.edt_SzHd);
            System.out.println("send_Packet_data.edt_Code " + model.edt_Code);

            // Sized exactly to the header plus the detail block; for example, nDetailSize 100
            // gives 564 bytes.
            out_packet = ByteBuffer.allocate(header_Size + model.nDetailSize);

            out_packet.order(ByteOrder.LITTLE_ENDIAN);

            Log.i(TAG, "SOCKET INFO [edt_SzHd " + model.edt_SzHd+"] [szHd_Size "+szHd_Size+"]");

            // The header code is right-padded with NUL characters to 7 and the socket code to 3,
            // which gives the first 10 bytes; the nine 50-byte arguments follow.
            out_packet.put(StringUtils.rightPad(model.edt_SzHd, szHd_Size, '\0').getBytes());
            out_packet.put(StringUtils.rightPad(model.edt_Code, szSockCd_Size, '\0').getBytes());

            out_packet.put(limit.getbytesLength(model.szArg1, szArg_Size));
            out_packet.put(limit.getbytesLength(model.szArg2, szArg_Size));
            out_packet.put(limit.getbytesLength(model.szArg3, szArg_Size));

            out_packet.put(limit.getbytesLength(model.szArg4, szArg_Size));
            out_packet.put(limit.getbytesLength(model.szArg5, szArg_Size));
            out_packet.put(limit.getbytesLength(model.szArg6, szArg_Size));

            out_packet.put(limit.getbytesLength(model.szArg7, szArg_Size));
            out_packet.put(limit.getbytesLength(model.szArg8, szArg_Size));
            out_packet.put(limit.getbytesLength(model.szArg9, szArg_Size));
            out_packet.putInt(model.nDetailSize);
            out_packet.put(getbytesLength(model.szArg10, model.nDetailSize));

            out_packet.flip();
            // array() returns the whole backing array, so enc_Data covers all header_Size +
            // nDetailSize bytes whatever the buffer's position.
            byte[] enc_Data = out_packet.array();

            // Byte n is XORed with table entry n mod 2048; applying the same mask twice restores
            // the data, which is how the reply is decoded below.
            for(int nCnt = 0; nCnt < enc_Data.length; nCnt++) {
                enc_Data[nCnt] ^= m_pEncMap[nCnt % SZ_ENC_MAP];
            }

            //아웃풋 스트림으로 전송
            bout.write(enc_Data);
            bout.flush();
            int real_ReadSize = 0;

            original_byte = new byte[32767];

            byte[] buf = new byte[2000];

            ByteBuffer bbuf = ByteBuffer.allocate(1000);
            // the response header is 12 bytes; its detail size sits at offset 8
            int nRead;
            // A read may return fewer bytes than asked, so the loop places each chunk after the
            // previous one until 12 bytes arrive or the stream ends; with the 5-second read
            // timeout, a stalled server raises an IOException instead.
            while (real_ReadSize < 12 && (nRead = bin.read(buf, real_ReadSize, 12 - real_ReadSize)) >= 1) {
                real_ReadSize += nRead;
            }

            for(int nCnt = 0; nCnt < 12; nCnt++) {
                buf[nCnt] ^= m_pEncMap[nCnt % SZ_ENC_MAP];
            }

            if (real_ReadSize == 12) {

                bbuf.order(ByteOrder.LITTLE_ENDIAN);

                // Bytes 8 to 11 are read as a little-endian int; for example, 0x10 0x00 0x00 0x00
                // gives 16.
                bbuf.put(getbytes(buf, 8, 4));
                int detailSize = bbuf.getInt(0);

                Log.i(TAG, "SOCKET INFO [nDetailsize:" + detailSize + "]");

                // Rejects negative sizes and sizes larger than the 32767-byte receive buffer
                // before any body read.
                if (detailSize < 0 || detailSize > original_byte.length) {
                    Log.i(TAG, "SOCKET INFO [nDetailsize out of range]");
                    socket_close();
                    return 1;
                }

                set_rend_header_n_result(new String(buf).substring(0, 6));
                set_rend_Size(detailSize);

                int offset = 0;
                // Each read fills buf from index 0 and is copied into original_byte at offset; the
                // loop ends once detailSize bytes are in or the stream ends.
                while (offset < detailSize && (real_ReadSize = bin.read(buf, 0, Math.min(buf.length, original_byte.length - offset))) >= 1) {
                    System.arraycopy(buf, 0, original_byte, offset, real_ReadSize);
                    offset += real_ReadSize;

                    if (offset >= detailSize)
                        break;
                }
                // The body mask continues from the header's, so body byte n uses entry n + 12; the
                // first body byte, for example, uses entry 12.
                for(int nCnt = 0; nCnt < offset; nCnt++) {
                    original_byte[nCnt] ^= m_pEncMap[(nCnt + 12)  % SZ_ENC_MAP];
                }

            } else {
                socket_close();
                return 1;
            }



            socket_close();

        } catch (IndexOutOfBoundsException e) {
            System.out.println("IndexOutOfBoundsException");
            socket_close();
            e.printStackTrace();
            return 1;
        } catch (BufferOverflowException e) {
            System.out.println("BufferOverflowException");	//버퍼 할당 오류
            socket_close();
            e.printStackTrace();
            return 2;
        } catch (ReadOnlyBufferException e) {
            System.out.println("ReadOnlyBufferException");
            e.printStackTrace();
            socket_close();
            return 1;
        } catch (IOException e) {
            System.out.println("setException");	//접속에러
            e.printStackTrace();
            socket_close();
            return 1;
        }
        return 0;
    }

    public void socket_close() {
        try {


            bout.close();
            socket.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    BufferedInputStream bin = null;
    BufferedOutputStream bout = null;

    //socket 생성부분
    public boolean Connect() {

        // Returns true only after the connect and both streams succeed. A SocketException returns
        // false without calling setException, while the other failures set it to 1.
        String host;
        String port;

        try {

            host = send_Packet_data.edt_Host;
            port = send_Packet_data.edt_Port;

            Log.d("d", "con host " + host);
            Log.d("d", "con port " + port);

            InetAddress addr = InetAddress.getByName(host);
            System.out.println("addr" + addr);
            socket = new Socket();
            SocketAddress endPoint = new InetSocketAddress(host, CustomParser.getInstance().parseInt(port));
            // The 5000 ms read timeout is set before connecting and bounds each read in Async; the
            // connect call below also gives up after 5000 ms.
            socket.setSoTimeout(5000);

            socket.connect(endPoint, 5000);

            System.out.println("socket.isConnected() : " + socket.isConnected());

            bout = new BufferedOutputStream(socket.getOutputStream());
            bin = new BufferedInputStream(socket.getInputStream());

            Log.i(TAG,"socket.getSoTimeout() "+socket.getSoTimeout());

        } catch (SocketException e) {
            e.printStackTrace();


            return false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setException(1);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            setException(1);

            return false;
        }
        return true;
    }

    public void set_rend_Size(int Rend_Size) {
        Int_Rend_DetailSize = Rend_Size;
    }

    public int get_rend_Size() {
        return Int_Rend_DetailSize;
    }

    public void set_rend_header_n_result(String array) {
        String_header_n_result = array;
    }

    public String get_rend_header_n_result() {
        return String_header_n_result;
    }

    public void setException(int a) {
        Exception = a;
    }

    public int getException() {
        return Exception;
    }

    /**
     * Encodes str in EUC-KR and copies it to the front of a new zero-filled array of length limit;
     * for example, a 3-byte string with limit 10 gives 3 bytes then 7 zeros. Returns null if
     * EUC-KR is unsupported.
     */
    public byte[] getbytesLength(String str, int limit) {
        byte[] bytes;

        try {
            bytes = str.getBytes("EUC-KR");
            int size = str.getBytes("EUC-KR").length;
            byte[] tmp = new byte[limit];
            for(int i=0;i<size;i++) {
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

    /**
     * Copies size bytes from start into a new array; Async uses it to take the 4 size bytes at
     * offset 8 of the reply header.
     */
    public byte[] getbytes(byte[] input,int start, int size) {
        byte[] bytes;
        Log.d("d", "length" + size);
        bytes = new byte[size];

        System.arraycopy(input, start, bytes, 0, size);
        return bytes;
    }
}
