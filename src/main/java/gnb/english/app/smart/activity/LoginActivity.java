/*
 * Shows a login form, checks that both fields are filled and that the network is up, then runs the
 * login request through a loading dialog. The dialog's setThread posts the credentials, and its
 * setHandler acts on the results that setThread stored in fields. The isClicked flag ignores
 * repeat taps while a login is pending. Each path that stays on this screen clears the flag again.
 * On a "200" response with LoginResult "1", the activity stores itself in loginActivity, opens
 * LoadingActivity with status LOGIN and, unless AUTO_LOGIN is false, saves the credentials to
 * preferences.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.CustomLoadingLayout;
import gnb.english.app.smart.util.CustomSharedPreference;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.NetworkCheck;
import gnb.english.app.smart.util.PostLogin;
import gnb.english.app.smart.util.PostModel;
import gnb.english.app.smart.util.RecycleUtils;

import java.util.concurrent.ExecutionException;

public class LoginActivity extends Activity implements View.OnClickListener
{
    static final String TAG = "LoginActivity";
    private Button           BtnLogin;
    /**
     * Written by setThread and read by setHandler; "200" is the only value treated as success, and
     * it is reset to "" when the request is interrupted or fails.
     */
    String loginPostResult = "";
    /**
     * Copied from GnBInfo.LoginResult only after a "200" response; setHandler accepts the login
     * only when it equals "1".
     */
    String loginXMLResult = "";
    private ImageView m_ivIDLog, m_ivPWLog;
    private LinearLayout m_llIDLog, m_llPWLog;
    /**
     * Assigned only on an accepted login, just before LoadingActivity is started.
     */
    public static LoginActivity loginActivity;
    private EditText m_etID, m_etPW;
    /**
     * Stays true from the first accepted tap until a path that keeps the user here clears it, so
     * repeat taps in between do nothing.
     */
    private boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG);

        // Registers with ManagerActivity here and unregisters in onDestroy, so the two calls stay
        // paired.
        ManagerActivity.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initResources();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ManagerActivity.getInstance().removeActivity(this);

        // Recycles the whole view tree once the activity is gone, starting from the decor view.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume()
    {
        DebugCheck debugCheck = new DebugCheck();
        debugCheck.debug(this);

        // Zero resource ids turn off the enter and exit animations for this transition.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.login_btn)
        {
                if(!isClicked)
                {
                    isClicked = true;
                    // An empty result means both fields are filled; a non-empty message means
                    // checkEmptyColumn has already cleared isClicked.
                    if (checkEmptyColumn().equals(""))
                    {
                        if (NetworkCheck.checkNetwork(getApplicationContext()))
                        {
                            Log.i(TAG, "NETWORK CONNECTED");
                            startLoginThread();
                        }
                        else
                        {
                            AlertService.getInstance().singleAlert(LoginActivity.this, "네트워크 연결상태를 확인해주세요.", "확인");
                            // Cleared so the user can tap again after fixing the connection.
                            isClicked = false;
                        }
                    } else
                    {
                        // The second call returns the same message as the first, because neither
                        // field changed in between.
                        AlertService.getInstance().singleAlert(LoginActivity.this, checkEmptyColumn(), "확인");
                    }
                }
        }

    }



    private void initResources()
    {
        m_llIDLog      = (LinearLayout) findViewById(R.id.ll_logid);
        m_llPWLog      = (LinearLayout) findViewById(R.id.ll_logpw);
        m_ivIDLog      = (ImageView) findViewById(R.id.img_logid);
        m_ivPWLog      = (ImageView) findViewById(R.id.img_logpw);
        m_etID         = (EditText) findViewById(R.id.id_edt);
        m_etPW         = (EditText) findViewById(R.id.pw_edt);
        BtnLogin       = (Button) findViewById(R.id.login_btn);
        BtnLogin.setOnClickListener(this);
        // Focus listeners are attached only after every view field is assigned, because the
        // listeners use all six views.
        doListener();
    }

    private void doListener()
    {

        // On focus the row switches to the "on" icon and background and the focus text colour; on
        // blur it reverts to the "off" drawables and the grey colour. The password row below
        // mirrors this.
        m_etID.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if(b)
                {
                    m_ivIDLog.setImageResource(R.drawable.logid_on);
                    m_llIDLog.setBackgroundResource(R.drawable.log_edit_focus_on);
                    m_etID.setTextColor(Color.parseColor("#0C6676"));
                }
                else
                {
                    m_ivIDLog.setImageResource(R.drawable.logid_off);
                    m_llIDLog.setBackgroundResource(R.drawable.log_edit_focus_off);
                    m_etID.setTextColor(Color.parseColor("#cbcbcb"));
                }
            }
        });

        m_etPW.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if(b)
                {
                    m_ivPWLog.setImageResource(R.drawable.logpw_on);
                    m_llPWLog.setBackgroundResource(R.drawable.log_edit_focus_on);
                    m_etPW.setTextColor(Color.parseColor("#0C6676"));
                }
                else
                {
                    m_ivPWLog.setImageResource(R.drawable.logpw_off);
                    m_llPWLog.setBackgroundResource(R.drawable.log_edit_focus_off);
                    m_etPW.setTextColor(Color.parseColor("#cbcbcb"));
                }
            }
        });
    }

    /**
     * The ID is checked before the password, so with both empty only the ID message comes back and
     * the password is not checked.
     */
    private String checkEmptyColumn()
    {
        if(m_etID.getText().toString().equals(""))
        {
            isClicked = false;
            return "ID를 입력해주세요.";
        }
        if(m_etPW.getText().toString().equals(""))
        {
            isClicked = false;
            return "비밀번호를 입력해주세요.";
        }

        return "";
    }

    public void startLoginThread()
    {
        CustomLoadingLayout onAsyncLoadingLayout = new CustomLoadingLayout(LoginActivity.this, R.style.DialogTheme)
        {
            @Override
            public void setThread()
            {
                try
                {
                    // The request arguments travel through the shared PostModel singleton, so they
                    // must be set before PostLogin runs.
                    PostModel.getInstance().szArg1 = "P103";
                    PostModel.getInstance().szArg2 = m_etID.getText().toString();
                    PostModel.getInstance().szArg3 = m_etPW.getText().toString();

                    // get() waits for PostLogin to finish and yields its result string;
                    // interruption or a failed task lands in the catch below.
                    loginPostResult = new PostLogin().execute().get();

                    if (loginPostResult.equals("200"))
                    {
                        Log.i(TAG, "CONNECT SUCCESS");
                        // The credentials reach GnBInfo only on a "200" response; setHandler and
                        // the auto-login save read them from there.
                        GnBInfo.getInstance().id = m_etID.getText().toString();
                        GnBInfo.getInstance().pw = m_etPW.getText().toString();
                        loginXMLResult = GnBInfo.getInstance().LoginResult;
                    }
                }
                catch (InterruptedException | ExecutionException e)
                {
                    e.printStackTrace();
                    // Clearing the result sends setHandler into its network-error branch.
                    loginPostResult = "";
                }
            }

            @Override
            public void setHandler()
            {
                // Three outcomes: "200" with "1" moves on, "200" with any other result shows
                // GnBInfo.loginExp, and anything else shows a network-error alert.
                if(loginPostResult.equals("200"))
                {
                    if(loginXMLResult.equals("1"))
                    {
                        loginActivity = LoginActivity.this;
                        Intent loadingIntent = new Intent(LoginActivity.this.getApplicationContext(), LoadingActivity.class);
                        loadingIntent.putExtra("status","LOGIN");
                        LoginActivity.this.startActivity(loadingIntent);
                        CustomSharedPreference CSP = new CustomSharedPreference(LoginActivity.this.getApplicationContext());
                        // The default of true means a missing AUTO_LOGIN entry counts as enabled,
                        // so credentials are saved unless it was set to false.
                        if(CSP.GetSPBoolean("AUTO_LOGIN",true))
                        {
                            CSP.SetSPBoolean("LOGIN",true);
                            CSP.SetSPString("ID",GnBInfo.getInstance().id);
                            CSP.SetSPString("PW",GnBInfo.getInstance().pw);
                        }
                    }
                    else
                    {
                        isClicked = false;
                        AlertService.getInstance().singleAlert(LoginActivity.this,GnBInfo.getInstance().loginExp,"확인");
                    }

                }
                else
                {
                    // Here isClicked is cleared only when the positive button is pressed, so the
                    // login button stays locked until that alert is confirmed.
                    new AlertService(){
                        @Override
                        public void setPositiveBtn()
                        {
                            super.setPositiveBtn();
                            LoginActivity.this.isClicked = false;
                        }
                    }.singleAlert(LoginActivity.this,"네트워크에 장애가 있습니다. \n다시 시도해주세요.","확인");
                }
            }
        };

        // The text is set before showLoad so the dialog shows it from the start.
        onAsyncLoadingLayout.setTxv("로그인 중입니다.");
        onAsyncLoadingLayout.showLoad();
    }
}
