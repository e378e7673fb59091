/*
 * An image view that cross-fades to each new bitmap when it already shows a drawable, and sets the
 * bitmap at once when it shows none. The fade runs from a transparent layer to the new bitmap over
 * animationDuration milliseconds, read at each setImageBitmap call.
 */
package tunein.base.network.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

/**
 * Custom network image view with fading animation
 */
public class VolleyImageLoaderImageViewAnimated extends VolleyImageLoaderImageView {

    /**
     * Milliseconds; 350 unless changed through setAnimationDuration, and a change affects only
     * later bitmaps.
     */
    private int animationDuration = 350;


    public VolleyImageLoaderImageViewAnimated(Context context) {
        super(context);
    }

    public VolleyImageLoaderImageViewAnimated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyImageLoaderImageViewAnimated(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

        // With no current drawable there is nothing to fade from, so the bitmap appears
        // immediately.
        if (getDrawable() != null) {

            TransitionDrawable newImageDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)),
                    new BitmapDrawable(getContext().getResources(), bitmap)
            });

            setImageDrawable(newImageDrawable);
            // Cross-fade makes the transparent first layer fade out while the bitmap fades in,
            // instead of drawing the bitmap over it.
            newImageDrawable.setCrossFadeEnabled(true);
            newImageDrawable.startTransition(animationDuration);

        } else {
            setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

}
