package timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * A text on a rounded box, drawn by the timeline above its scale.
 */
public class TipLabel {
    public final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF box = new RectF();
    public String text = "";

    public TipLabel(Context context, int color) {
        boxPaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setColor(int color) {
        boxPaint.setColor(color);
    }

    public void setText(String text) {
        // Null becomes empty, so measureText and drawText never get null.
        this.text = text == null ? "" : text;
    }

    /**
     * Places the box of at least minWidth by height so that its point (anchorX, anchorY), as
     * fractions of its size from the left and from the bottom, falls on (x, y).
     */
    public void layout(int x, int y, float anchorX, float anchorY, int minWidth, int height) {
        // Text width plus 16 px padding, never below minWidth: a 40 px text with minWidth 48 gives
        // 56.
        float width = Math.max(minWidth, textPaint.measureText(text) + 16);
        // anchorX 0 puts x on the left edge, 0.5 on the centre, 1 on the right edge.
        box.left = x - anchorX * width;
        box.right = box.left + width;
        // anchorY counts up from the bottom: 0 puts y on the bottom edge, 1 on the top edge.
        box.bottom = y + anchorY * height;
        box.top = box.bottom - height;
    }

    public void draw(Canvas canvas) {
        // Corner radius is a quarter of the box height.
        float radius = box.height() / 4;
        canvas.drawRoundRect(box, radius, radius, boxPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting by half of ascent plus descent centres the glyphs vertically in the box.
        canvas.drawText(text, box.centerX(), box.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
