/*
 * Shows the book that a checked serial belongs to and lets the user confirm its registration. It
 * reads the serial, book name, book code, image path and error code left in GnBInfo by
 * SerialInputActivity, displays the serial with its dashes restored and loads the cover image off
 * the main thread. The error code decides which buttons are shown. Confirm or Yes posts the serial
 * with PostSerialRegist. Success shows a completion dialog and then returns to LoadingActivity;
 * failure or No returns to a new SerialInputActivity.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.DoubleClickBarrier;
import gnb.english.app.smart.util.LoadingThread;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.PostModel;
import gnb.english.app.smart.util.PostSerialRegist;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class SerialRegistrationActivity extends Activity implements View.OnClickListener {
    static final String TAG = "SerialRegistration";

    TextView TxvBookName, TxvMessage;
    ImageView ImgBook;
    EditText EdtSerial;
    Button BtnConfirm, BtnYes, BtnNo;

    /**
     * Status string of the registration request, written in setThread and compared with "200" in
     * setHandler.
     */
    private String PostResult = "";
    /**
     * Parsed registration result copied from GnBInfo; only "1" counts as success.
     */
    private String SerialRegistrationXMLResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManagerActivity.getInstance().addActivity(this);

        setContentView(R.layout.activity_serial_reg);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initResources();
    }

    @Override
    protected void onResume() {
        // Crach Analysis
        FirebaseCrash.log("SerialRegistrationActivity");

        new DebugCheck().debug(this);

        // Animation
        overridePendingTransition(0,0);

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == BtnConfirm.getId()){
            // setResources hides Confirm when the code is "NO ERROR", so with the code unchanged a
            // visible Confirm takes the else branch and goes back to input.
            if(GnBInfo.getInstance().serialErrorCode.equals("NO ERROR")) {
                DoubleClickBarrier.setClickableBtn(BtnConfirm, false);
                serialRegPost(GnBInfo.getInstance().id, GnBInfo.getInstance().serialNumber);
            } else {
                setBackToSerialInputPage(false);
            }
        } else if (v.getId() == BtnYes.getId()){
            // Yes is shown for "NO ERROR" and for codes of 31170 and above, and always posts the
            // registration.
            DoubleClickBarrier.setClickableBtn(BtnYes, false);
            serialRegPost(GnBInfo.getInstance().id, GnBInfo.getInstance().serialNumber);
        } else if (v.getId() == BtnNo.getId()){
            setBackToSerialInputPage(false);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; a new input screen is then started in its place.
        super.onBackPressed();
        setBackToSerialInputPage(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerActivity.getInstance().removeActivity(this);
    }

    private void initResources(){
        TxvBookName = (TextView) findViewById(R.id.txv_book_name);

        TxvMessage = (TextView) findViewById(R.id.txv_message);

        ImgBook = (ImageView) findViewById(R.id.img_book);

        EdtSerial = (EditText) findViewById(R.id.edt_serial);

        BtnConfirm = (Button) findViewById(R.id.btn_confirm);
        BtnYes = (Button) findViewById(R.id.btn_yes);
        BtnNo = (Button) findViewById(R.id.btn_no);

        BtnConfirm.setOnClickListener(this);
        BtnYes.setOnClickListener(this);
        BtnNo.setOnClickListener(this);

        setResources();
    }

    private void setResources(){
        TxvBookName.setText(GnBInfo.getInstance().serialBookName);

        // An empty message is replaced with the default text, and it is written back to GnBInfo,
        // so it stays there afterwards.
        if(GnBInfo.getInstance().serialErrorMsg.equals("")){
            GnBInfo.getInstance().serialErrorMsg = "\ud559\uc2b5 \ud560 \uad50\uc7ac\uac00 \ub9de\ub294\uc9c0 \ud655\uc778 \ud558\uc138\uc694.\n\ub9de\uc9c0 \uc54a\ub294 \uacbd\uc6b0 \uc544\ub2c8\uc624 \ubc84\ud2bc\uc744 \ub204\ub978 \ud6c4 \ud559\uc6d0\uc5d0 \ubb38\uc758 \ud558\uc138\uc694.";
        }
        TxvMessage.setText(GnBInfo.getInstance().serialErrorMsg);

        // split("") gives one element per character; an empty serial gives [""] and an empty
        // display.
        String[] resultArr = GnBInfo.getInstance().serialNumber.split("");
        String temp = "";

        // Newer runtimes drop the leading empty element of split(""); restore it so the dash positions stay the same
        if(resultArr[0] != null && resultArr[0].trim().length() > 0){
            String[] resultArrTemp = new String[resultArr.length + 1];
            resultArrTemp[0] = "";
            System.arraycopy(resultArr, 0, resultArrTemp, 1, resultArr.length);
            resultArr = resultArrTemp;
        }

        // With the empty element at index 0, the characters sit at 1..16, so dashes after indices
        // 4, 8 and 12 turn "ABCDEFGHIJKLMNOP" into "ABCD-EFGH-IJKL-MNOP".
        for(int i = 0; i < resultArr.length; i ++){
            temp = temp + resultArr[i];
            if(i == 4 || i == 8 || i == 12){
                temp = temp + "-";
            }
        }

        Log.d("SERIAL", "SERIAL : " + temp);
        EdtSerial.setText(temp);

        // Cover URL is imgPath followed by the book code and ".jpg".
        final String path = GnBInfo.getInstance().imgPath + GnBInfo.getInstance().serialBookCode + ".jpg";
        // The cover is fetched on a worker thread and shown when it arrives, so a slow image server
        // does not hold up the screen.
        new LoadingThread() {
            // Set by threadJob and read by handlerJob; a null result from ImageOperations leaves
            // the view with no image.
            Drawable da;

            @Override
            public void threadJob() {
                da = ImageOperations(path);
                super.threadJob();
            }

            @Override
            public void handlerJob() {
                super.handlerJob();
                ImgBook.setImageDrawable(da);
            }
        }.startThread();

        // NO ERROR shows Yes/No; codes of 31170 and above also show Yes/No; everything else,
        // including the range 31160 to 31169, shows Confirm alone.
        if(GnBInfo.getInstance().serialErrorCode.equals("NO ERROR")) {
            BtnConfirm.setVisibility(View.GONE);
        } else if(CustomParser.getInstance().parseInt(GnBInfo.getInstance().serialErrorCode) >= 31000 + 170){
            BtnConfirm.setVisibility(View.GONE);
        } else {
            BtnYes.setVisibility(View.GONE);
            BtnNo.setVisibility(View.GONE);
        }
    }

    /**
     * Allows everything in the StrictMode thread policy of the calling thread so the network read
     * is permitted. It then decodes the stream and closes it in finally, and returns null on a
     * malformed URL or any I/O error.
     */
    private Drawable ImageOperations(String url) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Log.d(TAG, "URL : " + url);
            InputStream is = (InputStream) new URL(url).getContent();
            try {
                Drawable d = Drawable.createFromStream(is, "src");
                return d;
            } finally {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void serialRegPost(final String id, final String serial){
        CustomLoadingLayout loadingLayout = new CustomLoadingLayout(SerialRegistrationActivity.this, R.style.DialogTheme) {
            @Override
            public void setThread() {
                try {
                    PostSerialRegist postSerialRegist = null;
                    // Same pattern as the serial check: arguments go through the PostModel
                    // singleton, and get() waits for the result.
                    PostModel.getInstance().szArg1 = "P312";
                    PostModel.getInstance().szArg2 = id;
                    PostModel.getInstance().szArg3 = serial;
                    postSerialRegist = new PostSerialRegist();
                    PostResult = (String) postSerialRegist.execute().get();
                    // The GnBInfo result is copied only on "200", so a failed request leaves the
                    // earlier value in place.
                    if(PostResult.equals("200")) {
                        SerialRegistrationXMLResult = GnBInfo.getInstance().SerialResistrationResult;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setHandler() {
                if(PostResult.equals("200")){
                    setTxv("\uc2dc\ub9ac\uc5bc \ub118\ubc84\ub97c \ub4f1\ub85d\ud569\ub2c8\ub2e4.");
                    // A result other than "1" shows the server's failure message and returns to
                    // the input screen.
                    if(SerialRegistrationXMLResult.equals("1")) {
                        alertServiceForCompletion();
                    } else {
                        toastAlert(GnBInfo.getInstance().serialConfirmFailedMsg);
                        setBackToSerialInputPage(false);
                    }
                } else {
                    // Both possible post buttons are made clickable again so the user can retry on
                    // this screen.
                    DoubleClickBarrier.setClickableBtn(BtnConfirm, true);
                    DoubleClickBarrier.setClickableBtn(BtnYes, true);
                    setTxv("\uc2dc\ub9ac\uc5bc \ub118\ubc84 \ub4f1\ub85d\uc5d0 \uc2e4\ud328 \ud588\uc2b5\ub2c8\ub2e4.");
                    toastAlert("\uc2dc\ub9ac\uc5bc \ub118\ubc84 \ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
                }
            }
        };

        loadingLayout.setTxv("\uc2dc\ub9ac\uc5bc \ub118\ubc84 \ub4f1\ub85d\uc744 \uc2dc\uc791\ud569\ub2c8\ub2e4.");
        loadingLayout.showLoad();
    }

    /**
     * Single-button dialog; its positive button leads to setBackToMainPage.
     */
    private void alertServiceForCompletion(){
        new AlertService() {
            @Override
            public void setPositiveBtn() {
                setBackToMainPage();
            }
        }.singleAlert(SerialRegistrationActivity.this, "'" + GnBInfo.getInstance().serialBookName + "'\uad50\uc7ac\uac00 \uc131\uacf5\uc801\uc73c\ub85c \ub4f1\ub85d \ub418\uc5c8\uc2b5\ub2c8\ub2e4.", "\ud655\uc778");
    }

    private void toastAlert(String alert){
        Toast.makeText(SerialRegistrationActivity.this, alert, Toast.LENGTH_SHORT).show();
    }

    private void setBackToMainPage(){
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.putExtra("status", "SERIAL");
        startActivity(intent);

        // serialReg is cleared here, as in SerialInputActivity's back handling, after
        // LoadingActivity is started with status SERIAL.
        GnBInfo.getInstance().serialReg = false;

        finish();
    }

    private void setBackToSerialInputPage(boolean _isNew){
        Intent intent = new Intent(getApplicationContext(), SerialInputActivity.class);
        // Every call in this class passes false, so serialReg is left unchanged on this path.
        if(_isNew) {
            GnBInfo.getInstance().serialReg = true;
        }
        startActivity(intent);

        finish();
    }
}
