/*
 * Builds a full-screen dialog entirely in code: a dimmed RelativeLayout root centers a vertical
 * card made of a title, a body text and a row of two buttons. The constructor creates every view,
 * fills in default texts and colors, sizes and nests the containers from the inside out, and then
 * wires both buttons to this class's onClick. onClick tells the buttons apart by the ids 1 and 2,
 * starts the dismiss through dismissHUD, and then calls isLeftButtonClick or isRightButtonClick.
 * Those two are empty hooks that a subclass can override. The back key is consumed, so the user
 * can close the dialog only with a button.
 */
package gnb.english.app.smart.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gnb.english.app.smart.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	/** Default value */
	private final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	/**
	 * Color strings in the form Color.parseColor reads; they are fixed and used only while the
	 * views are built.
	 */
	private final String DEFAULT_BG_COLOR = "#ffffff";
	private final String DEFAULT_TITLE_FONT_COLOR = "#000000";
	private final String DEFAULT_CONTENT_FONT_COLOR = "#787878";
	private final String DEFAULT_BTN_FONT_COLOR = "#ffffff";
	private final String DEFAULT_BASIC_BTN_OFF_COLOR = "#787878";
	private final String DEFAULT_BASIC_BTN_ON_COLOR = "#5D5D5D";

	/**
	 * Unlike the other defaults these can change: setThemeColor replaces them. The right button's
	 * background is already built in the constructor, so a new theme shows only once
	 * setButtonCount reads these again.
	 */
	private String DEFAULT_THEME_BTN_OFF_COLOR = "#C70025";
	private String DEFAULT_THEME_BTN_ON_COLOR = "#aa001f";

	private Context m_context;

	private RelativeLayout m_rlRootLayout;
	private LinearLayout m_llDialogLayout;
	private LinearLayout m_llTopLayout, m_llCenterLayout, m_llBottomLayout;
	private LinearLayout m_llBottomLeftButton, m_llBottomRightButton;
	private TextView m_tvTopTextView, m_tvCenterTextView;
	private TextView m_tvBottomLeftButtonText, m_tvBottomRightButtonText;

	/**
	 * The order is required: initContext must run first because every later step configures those
	 * views. Each child is set up before its parent adds it, ending with the root, which becomes
	 * the content view. The window background is made transparent so only the root's own dimmed
	 * color shows.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		m_context = context;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setWindowAnimations(R.style.DialogNoAnimation);

		initContext(context);
		setDefaultValue();
		setTopTextView();
		setCenterTextView();
		setBottomButtonLayout();
		setBottomLayout();
		setTopLayout();
		setCenterLayout();
		setDialogLayout();
		setRootLayout();
		setButtons();
		setContentView(m_rlRootLayout);
	}

	/**
	 * Only stores the two strings; an unparsable value does not fail here but later, when
	 * setButtonCount passes it to colorChange.
	 */
	public void setThemeColor(String main, String sub)
	{
		DEFAULT_THEME_BTN_OFF_COLOR = main;
		DEFAULT_THEME_BTN_ON_COLOR = sub;
	}
	/**
	 * Color.parseColor runs once per view, so an unparsable string throws IllegalArgumentException
	 * on the first call and all four colors stay as they were.
	 */
	public void setTextColor(String color) {
		m_tvTopTextView.setTextColor(Color.parseColor(color));
		m_tvCenterTextView.setTextColor(Color.parseColor(color));
		m_tvBottomLeftButtonText.setTextColor(Color.parseColor(color));
		m_tvBottomRightButtonText.setTextColor(Color.parseColor(color));
	}

	/**
	 * alpha is the 0 to 255 channel of a black overlay; setRootLayout starts it at 180.
	 */
	public void setRootAlpha(int alpha) {
		m_rlRootLayout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
	}

	public void setTitleText(String text) {
		m_tvTopTextView.setText(text);
	}

	public void setContentText(String text) {
		m_tvCenterTextView.setText(text);
	}

	/**
	 * With 1, the right button is set to GONE, so the weighted left button takes the whole row and
	 * switches to the theme colors. With 2, the right button's background is rebuilt from the
	 * current theme colors. Any other count changes nothing.
	 */
	public void setButtonCount(int count) {
		if (count == 1) {
			m_llBottomRightButton.setVisibility(View.GONE);
			m_llBottomLeftButton.setBackgroundDrawable(colorChange(DEFAULT_THEME_BTN_OFF_COLOR, DEFAULT_THEME_BTN_ON_COLOR));
		} else if (count == 2) {
			m_llBottomRightButton.setBackgroundDrawable(colorChange(DEFAULT_THEME_BTN_OFF_COLOR, DEFAULT_THEME_BTN_ON_COLOR));
		}

	}

	/**
	 * Changes only the left label; the right one keeps its current text.
	 */
	public void setButtonText(String left) {
		m_tvBottomLeftButtonText.setText(left);

	}

	public void setButtonText(String left, String right) {
		m_tvBottomLeftButtonText.setText(left);
		m_tvBottomRightButtonText.setText(right);
	}

	@Override
	public void onClick(View v) {
		// Ids 1 and 2 are the ones set in setBottomButtonLayout. dismissHUD only starts the
		// fade-out, so the hook runs while the dialog is still up and the real dismiss comes on
		// the animation's end.
		switch (v.getId()) {
		case 1:
			dismissHUD();
			isLeftButtonClick();
			break;
		case 2:
			dismissHUD();
			isRightButtonClick();
			break;
		}

	}

	public void isLeftButtonClick() {

	}

	public void isRightButtonClick() {

	}

	/**
	 * StateListDrawable uses the first state set that matches. The negated state_pressed entry
	 * matches every unpressed state, so pressColor shows only during a press and offColor shows
	 * otherwise.
	 */
	public StateListDrawable colorChange(final String offColor,
			final String pressColor) {
		ColorDrawable offDrawable = new ColorDrawable(Color.parseColor(offColor));
		ColorDrawable pressedDrawable = new ColorDrawable(Color.parseColor(pressColor));

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		drawable.addState(new int[] { -android.R.attr.state_pressed }, offDrawable);
		return drawable;
	}

	/**
	 * The zero duration means the fade ends at once, and only the listener's onAnimationEnd calls
	 * dismiss, so the dialog closes after the animation finishes, not inside this call.
	 */
	public void fadeOutHUD(View v) {
		AlphaAnimation mAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
		mAlphaAnim.setDuration(0);
		v.setAnimation(mAlphaAnim);
		v.startAnimation(mAlphaAnim);
		mAlphaAnim.setAnimationListener(new CustomAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
	}

	public void fadeInHUD(View v) {
		AlphaAnimation mAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnim.setDuration(0);
		v.setAnimation(mAlphaAnim);
		v.startAnimation(mAlphaAnim);
	}

	/**
	 * The window is shown first so that the root is in a window when its zero-length fade-in
	 * starts.
	 */
	public void showHUD() {
		show();
		fadeInHUD(m_rlRootLayout);
	}

	public void dismissHUD() {
		fadeOutHUD(m_rlRootLayout);
	}

	/**
	 * Treats the input as a size meant for a 1.5 density screen and scales it to this one: value /
	 * 1.5 * density, truncated to int. For example, 50 at density 3.0 gives 50 / 1.5 * 3.0 = 100,
	 * at 1.5 it stays 50, and at 1.0 it gives 33.
	 */
	public int DPFromPixel(int pixel) {
		float scale = m_context.getResources().getDisplayMetrics().density;
		return (int) ((pixel / DEFAULT_HDIP_DENSITY_SCALE) * scale);
	}

	/**
	 * Only creates the views, with no layout set; every other setup step assumes these fields are
	 * set.
	 */
	private void initContext(Context context) {
		m_rlRootLayout = new RelativeLayout(context);
		m_llDialogLayout = new LinearLayout(context);
		m_llTopLayout = new LinearLayout(context);
		m_llCenterLayout = new LinearLayout(context);
		m_llBottomLayout = new LinearLayout(context);
		m_llBottomLeftButton = new LinearLayout(context);
		m_llBottomRightButton = new LinearLayout(context);
		m_tvTopTextView = new TextView(context);
		m_tvCenterTextView = new TextView(context);
		m_tvBottomLeftButtonText = new TextView(context);
		m_tvBottomRightButtonText = new TextView(context);
	}

	/**
	 * Only the title size goes through DPFromPixel (16 becomes 32 at density 3.0); the other texts
	 * use a fixed 15 sp. setTextColor later overwrites all four colors together.
	 */
	private void setDefaultValue() {
		setTitleText("알림");
		setContentText("내용을 쓰세요");
		setButtonText("확인", "취소");
		m_tvTopTextView.setTextColor(Color.parseColor(DEFAULT_TITLE_FONT_COLOR));
		m_tvCenterTextView.setTextColor(Color.parseColor(DEFAULT_CONTENT_FONT_COLOR));
		m_tvBottomLeftButtonText.setTextColor(Color.parseColor(DEFAULT_BTN_FONT_COLOR));
		m_tvBottomRightButtonText.setTextColor(Color.parseColor(DEFAULT_BTN_FONT_COLOR));
		m_tvTopTextView.setTextSize(DPFromPixel(16));
		m_tvCenterTextView.setTextSize(15);
		m_tvBottomLeftButtonText.setTextSize(15);
		m_tvBottomRightButtonText.setTextSize(15);
	}

	private void setRootLayout() {
		m_rlRootLayout.setGravity(Gravity.CENTER);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		m_rlRootLayout.setLayoutParams(params);
		// Alpha 180 is the default dim level; setRootAlpha replaces it.
		m_rlRootLayout.setBackgroundColor(Color.argb(180, 0, 0, 0));
		// The padding of 50, scaled, keeps the card clear of the screen edges on every side.
		m_rlRootLayout.setPadding(DPFromPixel(50), DPFromPixel(50), DPFromPixel(50), DPFromPixel(50));
		m_rlRootLayout.addView(m_llDialogLayout);
	}

	private void setDialogLayout() {
		m_llDialogLayout.setGravity(Gravity.CENTER);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		m_llDialogLayout.setLayoutParams(params);
		m_llDialogLayout.setOrientation(LinearLayout.VERTICAL);
		// The views are added in top-to-bottom order, so the order of these calls is the order on
		// screen.
		m_llDialogLayout.addView(m_llTopLayout);
		m_llDialogLayout.addView(m_llCenterLayout);
		m_llDialogLayout.addView(m_llBottomLayout);
	}

	private void setTopLayout() {
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 1-pixel bottom margin leaves a thin gap between title and body. The card itself has
		// no background, so the root's overlay shows through that gap as a line.
		params.bottomMargin = 1;
		m_llTopLayout.setLayoutParams(params);
		m_llTopLayout.setBackgroundColor(Color.parseColor(DEFAULT_BG_COLOR));
		m_llTopLayout.setGravity(Gravity.CENTER);
		m_llTopLayout.setPadding(DPFromPixel(20), DPFromPixel(20), DPFromPixel(20), DPFromPixel(20));
		m_llTopLayout.addView(m_tvTopTextView);
	}

	private void setCenterLayout() {
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 0;
		m_llCenterLayout.setLayoutParams(params);
		m_llCenterLayout.setBackgroundColor(Color.parseColor(DEFAULT_BG_COLOR));
		m_llCenterLayout.setGravity(Gravity.CENTER);
		m_llCenterLayout.setPadding(DPFromPixel(15), DPFromPixel(30), DPFromPixel(15), DPFromPixel(30));
		m_llCenterLayout.addView(m_tvCenterTextView);
	}

	private void setTopTextView() {
		// MATCH_PARENT with weight 1 lets the title fill its container, so gravity CENTER centers
		// the text on both axes.
		m_tvTopTextView.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
		m_tvTopTextView.setGravity(Gravity.CENTER);
	}

	private void setCenterTextView() {
		m_tvCenterTextView.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
		m_tvCenterTextView.setGravity(Gravity.CENTER);
	}

	private void setBottomLayout() {
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		m_llBottomLayout.setLayoutParams(params);
		m_llBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		m_llBottomLayout.setBackgroundColor(Color.parseColor(DEFAULT_BG_COLOR));
		// No top padding, so the buttons sit right under the body; 30 at each side and 40 below,
		// all scaled.
		m_llBottomLayout.setPadding(DPFromPixel(30), DPFromPixel(0), DPFromPixel(30), DPFromPixel(40));
		m_llBottomLayout.addView(m_llBottomLeftButton);
		m_llBottomLayout.addView(m_llBottomRightButton);
	}

	private void setBottomButtonLayout() {
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		params.setMargins(0, 0, DPFromPixel(5), 0);
		m_llBottomLeftButton.setLayoutParams(params);

		m_llBottomLeftButton.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
		m_llBottomLeftButton.setGravity(Gravity.CENTER);
		// The left button starts in the gray basic colors and moves to the theme colors only
		// through setButtonCount(1).
		m_llBottomLeftButton.setBackgroundDrawable(colorChange(DEFAULT_BASIC_BTN_OFF_COLOR, DEFAULT_BASIC_BTN_ON_COLOR));
		m_llBottomLeftButton.setPadding(DPFromPixel(20), DPFromPixel(20), DPFromPixel(20), DPFromPixel(20));
		// Id 1 here and id 2 below are the cases onClick uses; change both places together.
		m_llBottomLeftButton.setId(1);
		m_llBottomLeftButton.addView(m_tvBottomLeftButtonText);

		LayoutParams params2 = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		params2.setMargins(DPFromPixel(5), 0, 0, 0);
		m_llBottomRightButton.setLayoutParams(params2);
		m_llBottomRightButton.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
		m_llBottomRightButton.setGravity(Gravity.CENTER);

		m_llBottomRightButton.setBackgroundDrawable(colorChange(DEFAULT_THEME_BTN_OFF_COLOR, DEFAULT_THEME_BTN_ON_COLOR));

		m_llBottomRightButton.setPadding(DPFromPixel(20), DPFromPixel(20), DPFromPixel(20), DPFromPixel(20));
		m_llBottomRightButton.setId(2);
		m_llBottomRightButton.addView(m_tvBottomRightButtonText);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops Dialog's default handling of back, which would cancel the dialog;
		// other keys still reach super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back key is swallowed
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both buttons share this one listener, which is why onClick has to tell them apart by id.
	 */
	private void setButtons() {
		m_llBottomLeftButton.setOnClickListener(this);
		m_llBottomRightButton.setOnClickListener(this);
	}

}
