package z8;

import android.view.View;

/**
 * A toast that can be kept and shown again with new text.
 */
public interface IToast {
    /**
     * The text setters return this, so calls can be chained.
     */
    IToast setText(String text);

    IToast setTextResource(int resId);

    void setDuration(int duration);

    void setGravity(int gravity, int xOffset, int yOffset);

    void setView(View view);

    View getView();

    void show();
}
