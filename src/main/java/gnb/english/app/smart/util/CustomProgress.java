/*
 * Shows download and install progress in a dialog inflated from progress_custom, with a notice
 * text, a status text, a progress bar and a cancel image. The setters only store values in static
 * fields; updateProgress copies them to the views. getInstance(Context, int) replaces the single
 * static instance and getInstance() returns it, or null before the first call. Cancel marks the
 * install as cancelled in GnBInfo, removes temp and book files through SDCard, and closes the
 * dialog.
 */
package gnb.english.app.smart.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;

/*************************************
 *
 *  Program  : 다운로드 / 네트워크 체크 프로그레스 공통 widget
 *
 *************************************/
public class CustomProgress extends Dialog implements View.OnClickListener {

	/**
	 * These are static, so the values are shared by every instance and survive a new getInstance
	 * call.
	 */
	public static String mNotice = "";
	public static String mStatus = "";
	public static int mProgress = 0;
	private ImageView mBtnCancel;
	private TextView mTxvNotice, mTxvStatus;
	private ImageView[] mImgProgress;
	private ProgressBar m_pbLogo;

	private Context mContext;
	public static CustomProgress pc;

	public static CustomProgress getInstance()
	{
		return pc;
	}
	public static  CustomProgress getInstance(Context context, int theme)
	{
		pc = new CustomProgress(context, theme);
		return pc;
	}

	public CustomProgress(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		// FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_custom);
		initResources();
	}

	private void initResources() {
		// mTxvNotice is bound to txv_status and mTxvStatus to txv_progress.
		mTxvNotice = (TextView) findViewById(R.id.txv_status);
		mTxvStatus = (TextView) findViewById(R.id.txv_progress);
		m_pbLogo   =(ProgressBar) findViewById(R.id.pb_logo);

		mBtnCancel =(ImageView) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

	}

	public void setNotice(String value) {
		mNotice = value;
	}

	public void setStatus(String value) {
		mStatus = value;
	}

	public void setProgress(int value) {
		mProgress = value;
	}

	public void updateProgress(){
		mTxvNotice.setText(mNotice);
		mTxvStatus.setText(mStatus);

		setProgressImage(mProgress);
	}

	private void setProgressImage(int value) {

		m_pbLogo.setProgress(value);

	}
	/* 닫힘 버튼 이벤트*/
	@Override
	public void onClick(View v) {
		if(v.getId()==mBtnCancel.getId())
		{
			GnBInfo.getInstance().installCancel = true;
			unintallContent();
			dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing, so a user can close the dialog only through the cancel image.
		return;
	}

	/**
	 * Runs the same cleanup as unintallContent and also dismisses, but leaves GnBInfo's
	 * currentInstallStatus unchanged.
	 */
	public void exceptionCancelEvent()
	{
		setNotice("설치 및 다운로드 취소중입니다.");
		setStatus("");
		setProgress(0);

		SDCard.getInstance().removeTemp(GnBInfo.getInstance().dirPath + "Temp");
		SDCard.getInstance().removeContent(GnBInfo.getInstance().dirPath + GnBInfo.getInstance().selectedBookCode);
		dismiss();
	}

	/* 설치 취소 */
	public void unintallContent() {
		// These values are only stored; nothing here calls updateProgress, so the views keep
		// showing their old text.
		setNotice("설치 및 다운로드 취소중입니다.");
		setStatus("");
		setProgress(0);

		SDCard.getInstance().removeTemp(GnBInfo.getInstance().dirPath + "Temp");
		SDCard.getInstance().removeContent(GnBInfo.getInstance().dirPath + GnBInfo.getInstance().selectedBookCode);

		GnBInfo.getInstance().currentInstallStatus = "";
	}
}
