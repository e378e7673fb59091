/*
 * Draws a downloaded profile image in one of three styles: inset under an outline, shrunk beside a
 * subscriber badge with a glow, or shrunk with a glow alone. Only bitmaps set through
 * setImageBitmap get this treatment; resource images draw as a plain ImageView. Each styled draw
 * paints the image onto a reusable template filled with the fill colour and crops it with
 * UIUtils.getCroppedBitmap. It then scales the result and composes it on the real canvas. The
 * large/small flag picks which pair of cached template and outline bitmaps is used.
 */
package tunein.base.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

import tunein.base.network.util.VolleyImageLoaderImageView;
import tunein.library.R;
import tunein.ui.helpers.UIUtils;

public class ProfileImageView extends VolleyImageLoaderImageView
{
    private boolean mDrawOutline = true;
    private boolean mDrawOverlay;
    private int mFillColor = Color.TRANSPARENT;
    private boolean mIsLargeImage;
    private boolean mIsSubscribed;
    private boolean mOverlayOverride;
    /**
     * Template and outline caches, one per size flag, take the dimensions of the first draw that
     * needs them and are reused afterwards.
     */
    private Bitmap sOriginalBitmapLarge;
    private Bitmap sOriginalBitmapSmall;
    private Bitmap sWhiteOutlineScaledLarge;
    private Bitmap sWhiteOutlineScaledSmall;

    public ProfileImageView(Context context)
    {
        super(context);
    }

    public ProfileImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // Returns a copy of the bitmap surrounded by a blurred outer glow.
    private Bitmap createShadowBitmap(Bitmap source)
    {
        // OUTER blur paints only the glow outside the shape, with a 5-pixel radius.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurMaskFilter);
        int[] offset = new int[2];
        // extractAlpha returns an enlarged mask that includes the glow and writes into offset
        // where its top-left lies relative to the source. Drawing the source at minus that offset
        // puts it back in place inside the glow.
        Bitmap alphaBitmap = source.extractAlpha(shadowPaint, offset);
        // Copied to a mutable ARGB_8888 bitmap so a Canvas can draw the source colours into it.
        Bitmap shadowBitmap = alphaBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (!shadowBitmap.isPremultiplied()))
            shadowBitmap.setPremultiplied(true);
        new Canvas(shadowBitmap).drawBitmap(source, -offset[0], -offset[1], null);
        return shadowBitmap;
    }

    private Bitmap getOutlineBitmap(int width, int height)
    {
        Bitmap outlineBitmap;
        Bitmap whiteOutline;
        if (this.mIsLargeImage)
        {
            if (this.sWhiteOutlineScaledLarge == null)
            {
                whiteOutline = getWhiteOutlineBitmap();
                this.sWhiteOutlineScaledLarge = Bitmap.createScaledBitmap(whiteOutline, width, height, true);
            }
            outlineBitmap = this.sWhiteOutlineScaledLarge;
        }
        else
        {
            if (this.sWhiteOutlineScaledSmall == null)
            {
                whiteOutline = getWhiteOutlineBitmap();
                this.sWhiteOutlineScaledSmall = Bitmap.createScaledBitmap(whiteOutline, width, height, true);
            }
            outlineBitmap = this.sWhiteOutlineScaledSmall;
        }
        return outlineBitmap;
    }

    private Bitmap.Config getRGBColor()
    {
        return Bitmap.Config.RGB_565;
    }

    private Bitmap getSubscribedBadgeBitmap()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = getResources();
        return BitmapFactory.decodeResource(resources, R.drawable.user_profile_premium_badge, options);
    }

    private Bitmap getTemplateBitmap(int width, int height)
    {
        Bitmap templateBitmap;
        if (this.mIsLargeImage)
        {
            if (this.sOriginalBitmapLarge == null)
            {
                Bitmap.Config largeConfig = getRGBColor();
                this.sOriginalBitmapLarge = Bitmap.createBitmap(width, height, largeConfig);
            }
            templateBitmap = this.sOriginalBitmapLarge;
        }
        else
        {
            if (this.sOriginalBitmapSmall == null)
            {
                Bitmap.Config smallConfig = getRGBColor();
                this.sOriginalBitmapSmall = Bitmap.createBitmap(width, height, smallConfig);
            }
            templateBitmap = this.sOriginalBitmapSmall;
        }
        return templateBitmap;
    }

    private Bitmap getWhiteOutlineBitmap()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = getResources();
        return BitmapFactory.decodeResource(resources, R.drawable.feed_profileborder_large, options);
    }

    public Drawable getDrawable()
    {
        return super.getDrawable();
    }

    protected void onDetachedFromWindow()
    {
        // Cancels any pending Volley request kept in the view tag, so its response is not
        // delivered to a detached view.
        ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer)getTag(tunein.base.R.id.imageContainer);
        if (imageContainer != null)
            imageContainer.cancelRequest();
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // Bitmap.createBitmap rejects zero sizes, so nothing is drawn until the view has been laid
        // out.
        if ((width == 0) || (height == 0))
            return;

        if ((!this.mDrawOverlay) || (this.mOverlayOverride)) {
            super.onDraw(canvas);
            return;
        }

        // Render the image onto a filled template first, then crop it before drawing.
        Bitmap templateBitmap = getTemplateBitmap(width, height);
        Canvas templateCanvas = new Canvas(templateBitmap);

        int fillColor;
        // Color.TRANSPARENT (0), the default, falls back to -1, which is opaque white; any other
        // colour is used as is.
        if (this.mFillColor != 0)
            fillColor = this.mFillColor;
        else
            fillColor = -1;

        // Filling first wipes the previous draw from the reused template and gives the image a
        // background, since the RGB_565 template has no alpha.
        templateCanvas.drawColor(fillColor);

        // The parent ImageView renders its drawable into the template instead of onto the screen.
        super.onDraw(templateCanvas);

        Bitmap croppedBitmap = UIUtils.getCroppedBitmap(templateBitmap, width);
        if (this.mDrawOutline)
        {
            // The image shrinks by 4 pixels and sits 2 pixels in from each edge. For example, a
            // 100x100 view draws it at 96x96 from (2,2), leaving a 2-pixel ring for the full-size
            // outline drawn on top.
            int scaledWidth = width - 4;
            int scaledHeight = height - 4;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, scaledWidth, scaledHeight, true);
            float imageLeft = 2.0F;
            float imageTop = 2.0F;
            canvas.drawBitmap(scaledBitmap, imageLeft, imageTop, null);
            
            Bitmap outlineBitmap = getOutlineBitmap(width, height);
            float outlineLeft = 0.0F;
            float outlineTop = 0.0F;
            canvas.drawBitmap(outlineBitmap, outlineLeft, outlineTop, null);
        }
        else if (this.mIsSubscribed)
        {
            // Badge and image are decoded and blurred anew on every draw.
            Bitmap badgeBitmap = getSubscribedBadgeBitmap();
            Bitmap badgeShadowBitmap = createShadowBitmap(badgeBitmap);
            int badgeHeight = badgeShadowBitmap.getHeight();
            int badgeWidth = badgeShadowBitmap.getWidth();
            // The badge is centred horizontally, nudged 5 pixels right, and sits on the bottom
            // edge. For a 100x100 view and a 30x30 badge glow: left = 50 - 15 + 5 = 40 and top =
            // 70.
            float badgeLeft = width / 2 - badgeWidth / 2 + 5;
            float badgeTop = height - badgeHeight;
            canvas.drawBitmap(badgeShadowBitmap, badgeLeft, badgeTop, null);
            // The image loses the badge height minus 10 pixels per side and is drawn after the
            // badge, so it covers any overlap. With a 30-pixel badge it becomes 80x80 at left 15 -
            // 5 = 10.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, width - badgeHeight + 10,
                    height - badgeHeight + 10, true);
            Bitmap shadowBitmap = createShadowBitmap(scaledBitmap);
            float imageLeft = badgeHeight / 2 - 5;
            float imageTop = 0.0F;
            canvas.drawBitmap(shadowBitmap, imageLeft, imageTop, null);
        }
        else
        {
            // Shrinking by 10 pixels leaves room for the glow added around the image.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, width - 10, height - 10, true);
            Bitmap shadowBitmap = createShadowBitmap(scaledBitmap);
            canvas.drawBitmap(shadowBitmap, 0.0F, 0.0F, null);
        }
    }
    
    public void setFillColor(int color)
    {
        mFillColor = color;
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        // Bitmaps set here get the styled drawing in onDraw; setImageResource switches it off
        // again.
        this.mDrawOverlay = true;
    }

    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        this.mDrawOverlay = false;
    }

    public void setIsSubscribed(boolean isSubscribed)
    {
        this.mIsSubscribed = isSubscribed;
    }

    public void setLargeImage(boolean isLargeImage)
    {
        // Chooses which cached template and outline pair onDraw uses; bitmaps already cached are
        // not resized.
        this.mIsLargeImage = isLargeImage;
    }

    public void shouldDrawOutline(boolean drawOutline)
    {
        this.mDrawOutline = drawOutline;
    }
}
