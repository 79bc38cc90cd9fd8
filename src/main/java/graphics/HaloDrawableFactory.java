package graphics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The glow drawn around the lamp: a white radial fade of the given radius and alpha (0 to 255). */
public class HaloDrawableFactory {

    public static Drawable create(float radius, int alpha) {
        GradientDrawable halo = new GradientDrawable();
        halo.setShape(GradientDrawable.OVAL);
        halo.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        halo.setGradientRadius(radius);
        // Runs from white at the given alpha in the centre to transparent at the radius.
        halo.setColors(new int[]{Color.argb(alpha, 255, 255, 255), Color.TRANSPARENT});
        // The size is the diameter, truncated: radius 12.7 gives 25 by 25.
        halo.setSize((int) (radius * 2), (int) (radius * 2));
        return halo;
    }
}
