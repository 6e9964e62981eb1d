/*
 * Draws text with an outline. When stroke is on, onDraw first paints the text as a stroke in
 * strokeColor, then restores the fill style and the original colors and paints it again on top.
 * The stroke settings come from the CustomTextView XML attributes, which default to on, width 5.5
 * and color 0xFF262626.
 */
package gnb.english.app.smart.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import gnb.english.app.smart.R;

public class CustomTextView extends TextView {

	private static final String TAG = "CustomTextView";

	private boolean stroke = false;
	private float strokeWidth = 0.0f;
	private int strokeColor;

	/**
	 * No attributes are read here, so stroke stays false and the text draws plainly.
	 */
	public CustomTextView(Context context) {
		super(context);

	}

	public CustomTextView(Context context, AttributeSet set) {
		super(context, set);
		initView(context, set);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {

		Log.d(TAG, "CustomTextViewinitView");

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

		stroke = a.getBoolean(R.styleable.CustomTextView_textStroke, true);
		strokeWidth = a.getFloat(R.styleable.CustomTextView_textStrokeWidth, 5.5f);
		strokeColor = a.getColor(R.styleable.CustomTextView_textStrokeColor, 0xFF262626);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (stroke) {
			// The colors are saved first because setTextColor replaces them for the stroke pass;
			// restoring them lets the fill pass use the real text color.
			ColorStateList states = getTextColors();
			getPaint().setStyle(Paint.Style.STROKE);
			getPaint().setStrokeWidth(strokeWidth);
			setTextColor(strokeColor);
			// Gravity is set to center on every stroked draw, which overrides any gravity set
			// elsewhere.
			setGravity(Gravity.CENTER);
			super.onDraw(canvas);

			getPaint().setStyle(Paint.Style.FILL);
			setTextColor(states);
		}
		// Runs in both cases: it is the plain draw when stroke is off, and the fill drawn over the
		// outline when stroke is on.
		super.onDraw(canvas);
	}

}
