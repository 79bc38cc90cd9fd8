/*
 * Builds a card's RoundRectDrawable background and manages it through a CardViewDelegate, keeping
 * the view's shadow padding and minimum size in step with the drawable. initialize creates the
 * drawable and installs it as the card background. Every later getter and setter reaches the
 * drawable by casting the delegate's background, so initialize must run before them. The setters
 * for radius, elevation and corner-overlap handling finish by calling updateShadowPadding, which
 * copies the drawable's padding and rounded-up minimum size back to the view.
 */
package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;

public class CardViewBaseImpl implements CardViewImpl {
    public final RectF mShadowBounds = new RectF();

    public CardViewBaseImpl() {
    }

    @Override
    public void initialize(CardViewDelegate cardView, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        RoundRectDrawable background = this.createRoundRectDrawable(context, backgroundColor, radius, elevation, maxElevation);
        background.setAddPaddingForCorners(cardView.getPreventCornerOverlap());
        // The background must be installed before updateShadowPadding runs, because that method
        // reads it back through getCardDrawable.
        cardView.setCardBackground(background);
        this.updateShadowPadding(cardView);
    }

    @Override
    public void initStatic() {
    }

    @Override
    public void setMaxElevation(CardViewDelegate cardView, float maxElevation) {
        // Unlike radius and elevation, a new maximum elevation does not refresh the shadow padding
        // or minimum size here.
        this.getCardDrawable(cardView).setMaxShadowSize(maxElevation);
    }

    @Override
    public float getMaxElevation(CardViewDelegate cardView) {
        return this.getCardDrawable(cardView).getMaxShadowSize();
    }

    @Override
    public float getMinWidth(CardViewDelegate cardView) {
        return this.getCardDrawable(cardView).getMinWidth();
    }

    @Override
    public float getMinHeight(CardViewDelegate cardView) {
        return this.getCardDrawable(cardView).getMinHeight();
    }

    @Override
    public void updatePadding(CardViewDelegate cardView) {
    }

    @Override
    public void onPreventCornerOverlapChanged(CardViewDelegate cardView) {
        this.getCardDrawable(cardView).setAddPaddingForCorners(cardView.getPreventCornerOverlap());
        this.updateShadowPadding(cardView);
    }

    @Override
    public void setBackgroundColor(CardViewDelegate cardView, @Nullable ColorStateList color) {
        this.getCardDrawable(cardView).setColor(color);
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewDelegate cardView) {
        return this.getCardDrawable(cardView).getColor();
    }

    @Override
    public void setRadius(CardViewDelegate cardView, float radius) {
        this.getCardDrawable(cardView).setCornerRadius(radius);
        this.updateShadowPadding(cardView);
    }

    @Override
    public float getRadius(CardViewDelegate cardView) {
        return this.getCardDrawable(cardView).getCornerRadius();
    }

    @Override
    public void setElevation(CardViewDelegate cardView, float elevation) {
        this.getCardDrawable(cardView).setShadowSize(elevation);
        this.updateShadowPadding(cardView);
    }

    @Override
    public float getElevation(CardViewDelegate cardView) {
        return this.getCardDrawable(cardView).getShadowSize();
    }

    public final RoundRectDrawable createRoundRectDrawable(Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        return new RoundRectDrawable(context.getResources(), backgroundColor, radius, elevation, maxElevation);
    }

    /**
     * Throws ClassCastException if the card background has been replaced by anything other than a
     * RoundRectDrawable.
     */
    public final RoundRectDrawable getCardDrawable(CardViewDelegate cardView) {
        return (RoundRectDrawable) cardView.getCardBackground();
    }

    /**
     * Recomputes the view's padding and minimum size from the drawable's current shadow settings.
     */
    public void updateShadowPadding(CardViewDelegate cardView) {
        Rect shadowPadding = new Rect();
        this.getCardDrawable(cardView).getShadowPadding(shadowPadding);
        // Minimum sizes are rounded up to whole pixels, so a drawable minimum width of 10.2
        // becomes 11 rather than 10.
        cardView.setMinWidthHeightInternal((int) Math.ceil(this.getMinWidth(cardView)), (int) Math.ceil(this.getMinHeight(cardView)));
        cardView.setShadowPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right, shadowPadding.bottom);
    }
}
