package z8;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A reusable toast over android.widget.Toast.
 */
public class ToastCompat implements IToast {
    private final Toast toast;

    public ToastCompat(Context context) {
        // Made once with empty text; later setters reuse this same Toast.
        this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public static ToastCompat makeText(Context context, String text, int duration) {
        ToastCompat t = new ToastCompat(context);
        t.toast.setText(text);
        t.toast.setDuration(duration);
        return t;
    }

    @Override
    public IToast setText(String text) {
        toast.setText(text);
        return this;
    }

    @Override
    public IToast setTextResource(int resId) {
        // Takes a string resource id.
        toast.setText(resId);
        return this;
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setView(View view) {
        // A null view leaves the current view in place.
        if (view != null) {
            toast.setView(view);
        }
    }

    @Override
    public View getView() {
        // Can be null for a text toast on newer Android versions.
        return toast.getView();
    }

    @Override
    public void show() {
        toast.show();
    }
}
