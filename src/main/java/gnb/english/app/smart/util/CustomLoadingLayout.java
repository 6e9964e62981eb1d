/*
 * Shows a full-screen loading dialog: a dimmed root holds a spinning image in the center, with a
 * message line below it. showLoad shows the dialog and starts a LoadingThread. Its threadJob calls
 * the setThread hook, and its handlerJob calls setHandler, hides the root and dismisses the
 * dialog. Both hooks are empty here, so a subclass supplies the work to run.
 */
package gnb.english.app.smart.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import gnb.english.app.smart.R;

public class CustomLoadingLayout extends Dialog {

	private RelativeLayout rootLayout;
	private Animation AnimProgress;
	private ImageView ImgProgress;
	private TextView TxvInfo;
	private Activity activity;

	public CustomLoadingLayout(Activity context, int theme) {
		super(context, theme);
		this.activity = context;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);
		initResources();
		setContentView(rootLayout);
	}

	private void initResources() {
		rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(Color.argb(180, 0, 0, 0));
		// The ids are needed for RelativeLayout rules: the text's BELOW rule refers to the image
		// by id 1.
		rootLayout.setId(0);

		LayoutParams lp = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImgProgress = new ImageView(activity);
		ImgProgress.setId(1);
		ImgProgress.setImageResource(R.drawable.img_loading);
		ImgProgress.setScaleType(ScaleType.FIT_CENTER);
		ImgProgress.setLayoutParams(lp);

		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, 1);
		lp2.leftMargin = SizeConversion.PXtoDP(15);
		lp2.rightMargin = SizeConversion.PXtoDP(15);
		lp2.topMargin = SizeConversion.PXtoDP(15);

		TxvInfo = new TextView(activity);
		TxvInfo.setTextSize(12);
		TxvInfo.setTextColor(Color.WHITE);
		TxvInfo.setLayoutParams(lp2);
		TxvInfo.setGravity(Gravity.CENTER);

		AnimProgress = AnimationUtils.loadAnimation(activity,
				R.anim.progress_rotate_anim);
		ImgProgress.startAnimation(AnimProgress);

		// The listener restarts the same animation from its own end callback, so the image keeps
		// spinning in a loop.
		AnimProgress.setAnimationListener(new CustomAnimationListener() {

			@Override
			public void onAnimationEnd(Animation a) {
				ImgProgress.startAnimation(AnimProgress);
			}
		});
		rootLayout.addView(ImgProgress);
		rootLayout.addView(TxvInfo);
	}

	public void setTxv(String txt) {
		TxvInfo.setText(txt);
	}

	public void showLoad() {
		show();
		setWork();
	}

	public void dismissLoad() {
		dismiss();
	}

	private void setWork() {
		new LoadingThread() {
			@Override
			public void threadJob() {
				CustomLoadingLayout.this.setThread();
				super.threadJob();
			}

			@Override
			public void handlerJob() {
				super.handlerJob();
				CustomLoadingLayout.this.setHandler();
				rootLayout.setVisibility(View.GONE);
				CustomLoadingLayout.this.dismissLoad();
			}
		}.startThread();
	}

	public void setThread() {

	}

	public void setHandler() {
	}

}
