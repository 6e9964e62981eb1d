/*
 * Collects a dashed serial key and the account password, checks both on the device, then posts the
 * serial to the server and, on acceptance, opens the registration screen. While the user types, an
 * input filter upper-cases lowercase input and rejects other single non-alphanumeric characters. A
 * text watcher inserts or removes a dash at each four-character group boundary. The register
 * button is made unclickable on tap, and every branch that stops the flow or finishes it makes it
 * clickable again. Data moves through shared singletons: request arguments go into PostModel, the
 * reply's result and error code are read from GnBInfo, and the dash-free serial is left in GnBInfo
 * for the next screen.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.DoubleClickBarrier;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.PostModel;
import gnb.english.app.smart.util.PostSerialCheck;
import gnb.english.app.smart.util.RecycleUtils;

import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

public class SerialInputActivity extends Activity implements View.OnClickListener {
    static final String TAG = "SerialInputActivity";

    TextView TxvID;
    ScrollView SvContent;
    EditText EdtPW, EdtSerial;
    Button BtnReg;

    /**
     * Status string written in setThread and read in setHandler; it is compared with "200", so an
     * empty value, as left when the first request throws, takes the failure branch.
     */
    private String SerialCheckResult = "";
    /**
     * Copy of GnBInfo's parsed check result; only "1" counts as an accepted serial.
     */
    private String SerialCheckXMLResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so ManagerActivity tracks this screen only
        // while it is alive.
        ManagerActivity.getInstance().addActivity(this);

        setContentView(R.layout.activity_serial_input);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerActivity.getInstance().removeActivity(this);

        // Releases the resources of the whole view tree before the activity goes away; the gc call
        // is only a hint to the runtime.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        // Crach Analysis
        FirebaseCrash.log(TAG);

        new DebugCheck().debug(this);

        // Animation
        overridePendingTransition(0,0);

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == BtnReg.getId()){
            DoubleClickBarrier.setClickableBtn(BtnReg, false);
            // Dashes are stripped first, so a full entry of 19 characters reaches the length check
            // as 16.
            checkSerialKeyCondition(EdtSerial.getText().toString().replace("-",""));
        }
        else if(v.getId() == EdtSerial.getId()){
            // Clicking the field puts the caret back at the end, where the watcher's dash logic
            // expects typing to happen.
            EdtSerial.setSelection(EdtSerial.getText().length());
        }
    }

    @Override
    public void onBackPressed() {
        // serialReg is only set to true by
        // SerialRegistrationActivity.setBackToSerialInputPage(true); leaving in that state reopens
        // LoadingActivity with status SERIAL and clears the flag.
        if(GnBInfo.getInstance().serialReg){
            Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
            intent.putExtra("status", "SERIAL");
            startActivity(intent);
            GnBInfo.getInstance().serialReg = false;
        }

        finish();
        super.onBackPressed();
    }

    private void initResources(){
        TxvID = (TextView) findViewById(R.id.txv_id);
        TxvID.setText(GnBInfo.getInstance().id);

        SvContent = (ScrollView) findViewById(R.id.scroll_content);
        SvContent.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        EdtPW = (EditText) findViewById(R.id.edt_pw);

        EdtSerial = (EditText) findViewById(R.id.edt_serial);
        EdtSerial.setOnClickListener(this);
        EdtSerial.setSoundEffectsEnabled(false);
        // Every change to the field, including the watcher's own setText calls, passes through
        // this filter before the watcher sees it.
        EdtSerial.setFilters(new InputFilter[] { filterAlphaNum });
        editTextChangedListener();

        BtnReg = (Button) findViewById(R.id.btn_registration);
        BtnReg.setOnClickListener(this);
    }

    private void editTextChangedListener() {
        EdtSerial.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means characters were added without any being replaced; the
                // watcher's own setText reports before equal to the old length, so re-entry falls
                // through both branches.
                if(before == 0) {
                    // A length of 4, 9 or 14 means a group of four has just been completed, e.g.
                    // "ABCD" becomes "ABCD-".
                    if (EdtSerial.getText().length() == 4 ||
                        EdtSerial.getText().length() == 9 ||
                        EdtSerial.getText().length() == 14) {
                        EdtSerial.setText(EdtSerial.getText().toString() + "-");
                    }

                    // 19 is 16 key characters plus three dashes, so focus moves on to the password
                    // field.
                    if(EdtSerial.length() == 19){
                        EdtPW.requestFocus();
                    }
                } else if (before == 1) {
                    // A single deletion that leaves 4, 9 or 14 characters removed a dash, so the
                    // character before it is dropped too, e.g. backspace on "ABCD-" gives "ABC".
                    if (EdtSerial.length() == 4 ||
                        EdtSerial.length() == 9 ||
                        EdtSerial.length() == 14){
                        EdtSerial.setText(EdtSerial.getText().toString().substring(0, EdtSerial.length()-1));
                    }
                }

                // Keeps the caret at the end after any setText above.
                EdtSerial.setSelection(EdtSerial.length());
            }
        });
    }

    protected InputFilter filterAlphaNum = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            Pattern ps2 = Pattern.compile("^[a-z]+$");
            String convert = "";

            // Once the field holds 19 characters, all further input is replaced with nothing.
            if(EdtSerial.getText().length() < 19) {
                // Sources of 5, 10 or 15 characters are the watcher re-setting the text with a new
                // dash, such as "ABCD-", and pass unchanged even though the dash fails the
                // pattern.
                if (source.length() == 5 || source.length() == 10 || source.length() == 15) return source;
                else if (ps2.matcher(source).matches()) {
                    convert = source.toString().toUpperCase();
                    return convert;
                } else if (!ps.matcher(source).matches() && end == 1) return "";
            } else return "";

            // Multi-character sources that fail the pattern, such as the watcher's trimmed text
            // "ABCD-EFG", are kept because only single-character input is rejected above.
            return source;
        }
    };

    private void checkSerialKeyCondition(String serialKey){
        // Each rejection shows a toast, focuses the field and makes the button clickable again, so
        // the user can retry.
        if (serialKey == null || serialKey.equals("")){
            toastAlert("\uc2dc\ub9ac\uc5bc \ud0a4\ub97c \uc785\ub825\ud558\uc138\uc694.");
            EdtSerial.requestFocus();
            DoubleClickBarrier.setClickableBtn(BtnReg, true);
        } else if (serialKey.length() < 16){
            toastAlert("\uc2dc\ub9ac\uc5bc \ud0a4\uc758 \uc790\ub9bf\uc218\ub97c \ud655\uc778\ud558\uc138\uc694.");
            EdtSerial.requestFocus();
            DoubleClickBarrier.setClickableBtn(BtnReg, true);
        } else {
            // The ID comes from TxvID, which initResources filled from GnBInfo.id, so only the
            // password can fail the comparison below.
            checkUserInformation(TxvID.getText().toString(), EdtPW.getText().toString());
        }
    }

    private void checkUserInformation(String id, String pw){
        if (pw.equals("")){
            toastAlert("\ube44\ubc00\ubc88\ud638\ub97c \uc785\ub825 \ud558\uc138\uc694.");
            EdtPW.requestFocus();
            DoubleClickBarrier.setClickableBtn(BtnReg, true);
        } else if (!(id.equals(GnBInfo.getInstance().id)) || !(pw.equals(GnBInfo.getInstance().pw))) {
            toastAlert("\ube44\ubc00\ubc88\ud638\uac00 \ud2c0\ub838\uc2b5\ub2c8\ub2e4.");
            EdtPW.setText("");
            EdtPW.requestFocus();
            DoubleClickBarrier.setClickableBtn(BtnReg, true);
        }
        else {
            // The serial is read again from the field and dash-stripped, not taken from the
            // caller.
            serialCheckPost(id, EdtSerial.getText().toString().replace("-",""));
        }
    }

    private void toastAlert(String alert){
        Toast.makeText(SerialInputActivity.this, alert, Toast.LENGTH_SHORT).show();
    }

    private void serialCheckPost(final String id, final String serial){
        CustomLoadingLayout loadingLayout = new CustomLoadingLayout(SerialInputActivity.this, R.style.DialogTheme) {
            @Override
            public void setThread() {
                try {
                    PostSerialCheck postSerialCheck = null;
                    // Request arguments go through the shared PostModel singleton, not through the
                    // PostSerialCheck constructor.
                    PostModel.getInstance().szArg1 = "P311";
                    PostModel.getInstance().szArg2 = id;
                    PostModel.getInstance().szArg3 = serial;
                    postSerialCheck = new PostSerialCheck();
                    // get() waits for the request's result; if it throws, the exception is only
                    // printed and SerialCheckResult keeps its previous value.
                    SerialCheckResult = (String) postSerialCheck.execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setHandler() {
                Log.d(TAG, "RESULT : " + SerialCheckResult);
                // After a "200" reply, the parsed result and error code are read from GnBInfo.
                if(SerialCheckResult.equals("200")){
                    setTxv("\uc2dc\ub9ac\uc5bc \ub118\ubc84\ub97c \ud655\uc778\ud588\uc2b5\ub2c8\ub2e4.");

                    SerialCheckXMLResult = GnBInfo.getInstance().SerialCheckResult;

                    setTxv("\uc2dc\ub9ac\uc5bc \ub118\ubc84 \uc815\ubcf4\ub97c \ubd88\ub7ec\uc654\uc2b5\ub2c8\ub2e4.");
                    if(SerialCheckXMLResult.equals("1")){
                        // "NO ERROR" is the marker SerialRegistrationActivity tests to decide
                        // which buttons to show and whether Confirm posts.
                        GnBInfo.getInstance().serialErrorCode = "NO ERROR";
                        startSerialCheckActivity();
                    } else {
                        // With an empty error code nothing is shown; the button is only made
                        // clickable again.
                        if(!"".equals(GnBInfo.getInstance().serialErrorCode)){
                            int result = CustomParser.getInstance().parseInt(GnBInfo.getInstance().serialErrorCode);
                            // The range is 31160 to 31199 inclusive; the registration screen shows
                            // Yes/No from 31170 up and Confirm below that.
                            if (result >= 31000 + 160 && result < 31000 + 200){
                                // Error codes in this range still continue to the registration screen
                                startSerialCheckActivity();
                            } else {
                                // Codes outside the range show the server's message and stay on
                                // this screen.
                                toastAlert(GnBInfo.getInstance().serialErrorMsg);
                            }
                        }
                        DoubleClickBarrier.setClickableBtn(BtnReg, true);
                    }
                } else {
                    setTxv("\uc2dc\ub9ac\uc5bc \ub118\ubc84 \ud655\uc778\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
                    toastAlert("\uc2dc\ub9ac\uc5bc \ub118\ubc84 \ud655\uc778\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
                    DoubleClickBarrier.setClickableBtn(BtnReg, true);
                }
            }
        };

        // The loading dialog starts with this text; setHandler replaces it with progress text as
        // the reply is handled.
        loadingLayout.setTxv("\uc2dc\ub9ac\uc5bc \ub118\ubc84\ub97c \ud655\uc778\uc911\uc785\ub2c8\ub2e4.");
        loadingLayout.showLoad();
    }

    private void startSerialCheckActivity(){
        // Stores the 16-character dash-free serial; SerialRegistrationActivity adds the dashes
        // back for display.
        GnBInfo.getInstance().serialNumber = EdtSerial.getText().toString().replace("-","");

        Intent intent = new Intent(getApplicationContext(), SerialRegistrationActivity.class);
        startActivity(intent);

        // This screen is finished, so returning from registration goes through a freshly started
        // SerialInputActivity.
        finish();
        DoubleClickBarrier.setClickableBtn(BtnReg, true);
    }
}
