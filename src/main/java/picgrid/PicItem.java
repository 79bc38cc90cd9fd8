package picgrid;

import android.graphics.drawable.Drawable;

/**
 * One cell of the panorama grid: its picture, whether it is a taken sub-picture (not the blank
 * placeholder), whether it is the newest one, and the pan position the device reported for it.
 */
public class PicItem {
    public Drawable image;
    public boolean placeholder;
    /**
     * The newest cell. The adapter marks its image selected and may show a spinner on it.
     */
    public boolean selected;
    /**
     * Stays false until the device reports position; meanwhile a selected cell shows the spinner.
     */
    public boolean ready;
    public int position;

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
