/*
 * Builds, for one sentence, a vertical layout stacking the gray sentence text, a hidden colored
 * cover box and a thin underline bar. The box and the bar take the text's natural width, so all
 * three line up. Callers reach the finished layout and each child view through the getters.
 */
package gnb.english.app.smart.interfaces;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TuContainer {
    private int tu_index;
    public int getTu_index() {
        return tu_index;
    }

    private int linePostion;
    private String sentence;
    private LinearLayout layout_container;
    private TextView txv_eng;
    private TextView txv_blinder;
    private LinearLayout layout_UnderLine;
    public TextView getTxv_eng() {
        return txv_eng;
    }

    public TextView getTxv_blinder() {
        return txv_blinder;
    }

    public void setTxv_blinder(TextView txv_blinder) {
        this.txv_blinder = txv_blinder;
    }

    public LinearLayout getLayout_UnderLine() {
        return layout_UnderLine;
    }

    public void setLayout_UnderLine(LinearLayout layout_UnderLine) {
        this.layout_UnderLine = layout_UnderLine;
    }

    /**
     * All views are created here, and the order matters: the text must be set and measured before
     * the cover box and underline can take its width.
     */
    public TuContainer(Context context, int index, int linePostion, String sentence) {
        this.tu_index = index;
        this.linePostion = linePostion;
        this.sentence = sentence;

        layout_container = new LinearLayout(context);
        layout_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout_container.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        txv_eng = new TextView(context);
        txv_eng.setLayoutParams(params);
        txv_eng.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        txv_eng.setTextColor(Color.GRAY);
        txv_eng.setText(sentence);
        // measure(0, 0) passes an UNSPECIFIED spec, so getMeasuredWidth below reports the width
        // the sentence needs on one line at 20dip, unconstrained by any parent.
        txv_eng.measure(0, 0);

        txv_blinder = new TextView(context);
        // The width is fixed in pixels to the measured text width; setSingleLine below keeps any
        // text later put in the box from wrapping inside that width.
        txv_blinder.setLayoutParams(new ViewGroup.LayoutParams(txv_eng.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        txv_blinder.setText("");
        txv_blinder.setBackgroundColor(Color.parseColor("#4F929D"));
        txv_blinder.setTextColor(Color.WHITE);
        txv_blinder.setGravity(Gravity.CENTER);
        txv_blinder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // Starts GONE, so it takes no space and the underline sits directly under the text until
        // the box is made visible.
        txv_blinder.setVisibility(View.GONE);
        txv_blinder.setSingleLine();

        // LayoutUnderLine
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(txv_eng.getMeasuredWidth(), 5, 1);
        // The bar is 5 pixels tall, as wide as the text and has weight 1; these margins are also
        // in pixels, not dip.
        params1.topMargin = 5;
        params1.bottomMargin = 8;
        layout_UnderLine = new LinearLayout(context);
        layout_UnderLine.setLayoutParams(params1);
        layout_UnderLine.setBackgroundColor(Color.parseColor("#0C6676"));
        layout_UnderLine.setVisibility(View.VISIBLE);

        layout_container.addView(txv_eng);
        layout_container.addView(txv_blinder);
        layout_container.addView(layout_UnderLine);
        // Measures the whole stack the same unconstrained way, so its measured size is ready
        // before it is attached to any parent.
        layout_container.measure(0, 0);
    }

    public LinearLayout getLayout_container() {
        return layout_container;
    }




}
