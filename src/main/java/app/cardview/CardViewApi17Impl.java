/*
 * When initStatic is called, installs a static RoundRectDrawable helper that draws each rounded
 * rectangle with a single Canvas.drawRoundRect call using equal x and y corner radii.
 */
package app.cardview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.RequiresApi;

@RequiresApi(17)
public class CardViewApi17Impl extends CardViewBaseImpl {

    @Override
    public void initStatic() {
        RoundRectDrawable.sRoundRectHelper = new RoundRectDrawable.RoundRectHelper() {
            @Override
            public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
        };
    }
}
