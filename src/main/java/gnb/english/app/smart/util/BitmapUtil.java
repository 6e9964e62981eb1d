/*
 * Image helpers that return a new bitmap. setRoundCorner crops the input to a centered square and
 * masks it to a circle. getDropShadow shrinks the image and draws a grey gradient shadow along its
 * right and bottom edges.
 */
package gnb.english.app.smart.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtil {

    // Image round Corner
    public Bitmap setRoundCorner(Bitmap bitmap) {
        Bitmap squareBit = null;
        if(bitmap.getHeight() > bitmap.getWidth()){
            int size = bitmap.getHeight() - bitmap.getWidth();
            squareBit = Bitmap.createBitmap(bitmap,0,size/2,bitmap.getWidth(),bitmap.getWidth());
        } else {
            int size = bitmap.getWidth() - bitmap.getHeight();
            squareBit = Bitmap.createBitmap(bitmap,size/2,0,bitmap.getHeight(),bitmap.getHeight());
        }

        Bitmap output = Bitmap.createBitmap(squareBit.getWidth(),
                squareBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, squareBit.getWidth(), squareBit.getHeight());

        final RectF rectF = new RectF(rect);
        // Half the side makes the rounded rectangle a full circle; the int division happens first,
        // so a 101 px side gives 50.
        final float roundPx = squareBit.getWidth()/2;

        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the photo's pixels only where the white circle was drawn, leaving the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squareBit, rect, rect, paint);

        return output;
    }

    // Image Shadow
    public Bitmap getDropShadow(Bitmap bitmap) {

        // A null input returns null instead of throwing.
        if (bitmap == null) return null;

        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        // The image is shrunk by 12 px in each direction to make room for the shadow, so both
        // sides must exceed 12, since createScaledBitmap rejects non-positive sizes.
        int shadowWidth = 12;
        int wid= w-shadowWidth;
        int heigt = h-shadowWidth;

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap whitebmp = Bitmap.createScaledBitmap(bitmap,wid, heigt, false);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Canvas canvas = new Canvas(bmp);
        paint.setShader(new LinearGradient(wid, 0, w, 0, Color.parseColor("#BDBDBD"),
                Color.parseColor("#EAEAEA"), Shader.TileMode.CLAMP));
        // The right strip fades from darker to lighter grey left to right. For a 200x150 input it
        // covers x 188 to 200 and y 12 to 138.
        canvas.drawRect(wid, shadowWidth, w, heigt, paint);

        paint.setShader(new LinearGradient(0, heigt, 0, h, Color.parseColor("#BDBDBD"),
                Color.parseColor("#EAEAEA"), Shader.TileMode.CLAMP));
        // The bottom strip fades top to bottom and stops at wid, leaving the corner square for the
        // next step.
        canvas.drawRect(shadowWidth, heigt, wid, h, paint);

        // Both colors are equal, so the bottom-right corner is filled with solid light grey.
        paint.setShader(new LinearGradient(0, heigt, 0, h, Color.parseColor("#EAEAEA"),
                Color.parseColor("#EAEAEA"), Shader.TileMode.CLAMP));
        canvas.drawRect(wid, heigt, w, h, paint);

        // The shrunk image is drawn last, at the top-left, so it sits over the shadow area.
        canvas.drawBitmap(whitebmp, 0, 0, null);

        return bmp;
    }
}
