package gnb.english.app.smart.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

public class DoubleClickBarrier {

    /**
     * 버튼 더블클릭 방지
     * @param btn, boolean:sTrue, false
     */
    public static void setClickableBtn(Button btn, boolean sTrue)
    {
        if(btn != null)
        {
            btn.setClickable(sTrue);
        }
    }

    /**
     * View 더블클릭 방지
     * @param view, boolean:sTrue, false
     */
    public static void setClickableView(View view, boolean sTrue)
    {
        if(view != null)
        {
            view.setClickable(sTrue);
        }
    }

    /**
     * ImageView 더블클릭 방지
     * @param view, boolean:sTrue, false
     */
    public static void setClickableImageView(ImageView view, boolean sTrue)
    {
        if(view != null)
        {
            view.setClickable(sTrue);
        }
    }

    /**
     * ImageView 더블클릭 방지
     * @param view, boolean:sTrue, false
     */
    public static void setClickableImageViewArray(ImageView[] view, boolean sTrue)
    {
        for(ImageView v : view)
        {
            if(v != null)
            {
                v.setClickable(sTrue);
            }
        }
    }

    /**
     * Linear 더블클릭 방지
     * @param linear, boolean:sTrue, false
     */
    public static void setClickableLinear(LinearLayout linear, boolean sTrue)
    {
        if(linear != null)
        {
            linear.setClickable(sTrue);
        }
    }

    /**
     * Relative 더블클릭 방지
     * @param relative, boolean:sTrue, false
     */
    public static void setClickableRelative(RelativeLayout relative, boolean sTrue)
    {
        if(relative != null)
        {
            relative.setClickable(sTrue);
        }
    }

    /**
     * TextSwitcher 더블클릭 방지
     * @param ts, boolean:sTrue, false
     */
    public static void setClickableTextSwitcher(TextSwitcher ts, boolean sTrue)
    {
        if(ts != null)
        {
            ts.setClickable(sTrue);
        }
    }
}
