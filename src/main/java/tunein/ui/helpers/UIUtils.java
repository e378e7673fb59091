/*
 * Static helpers for screen-level UI chores: unit conversion, status and title text, screen
 * switching in a ViewFlipper, toolbar tinting, share and photo-picker intents, drawable tiling,
 * bitmap dimming and circular cropping, and image files marked by a name prefix. The methods are
 * independent except for a few chains: getSecondaryTitle builds its text with createRange,
 * setToolbarIconColor hands its filter to setOverflowButtonColor, share reports through
 * ShareTargetReceiver or trackShareEvent, and showProfilePhotoDialog gets its camera file from
 * createPublicImageFile. The file helpers create, recognise and delete files by the same name
 * markers, so only files made here can be deleted through them.
 */
package tunein.ui.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tunein.analytics.AnalyticsConstants.EventAction;
import tunein.analytics.AnalyticsConstants.EventCategory;
import tunein.analytics.AnalyticsConstants.EventLabel;
import tunein.activities.NielsenWebView;
import tunein.analytics.BroadcastEventReporter;
import tunein.audio.audiosession.model.AudioSession;
import tunein.base.views.ContextMenuItem;
import tunein.base.views.ListDialog;
import tunein.base.views.OnDialogDismissed;
import tunein.base.views.ThemedListDialog;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;
import tunein.player.TuneInAudioState;
import tunein.services.featureprovider.FeatureProviderUtils;

import utility.ListViewEx;
import utility.Range;
import utility.Utils;

public class UIUtils {

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline density is 160 dpi, so a 320 dpi screen gives a factor of 2 and 10 dp
        // becomes 20 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: on a 320 dpi screen 20 px becomes 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static void addHoverState(Context context, View view) {

    }

    /**
     * Joins two strings with " - " and, when range is given, passes it the delimiter's offset and
     * length. Null inputs count as empty. Examples: ("A", "B", remove true) gives "A - B" with
     * range set to (1, 3); ("", "B", remove false) gives "B" with range set to (-3, 3); ("A", "",
     * remove true) and ("", "", either) give "" and leave range unchanged.
     */
    public static String createRange(String String1, String String2, Range range, boolean removeDelimiterIfOnlyOneIsValid) {

        String result = "";


        String1 = Utils.emptyIfNull(String1);
        String2 = Utils.emptyIfNull(String2);

        // both present, or only one present while the delimiter is kept
        if ((String1.length() > 0 && String2.length() > 0) || ((String1.length() > 0 || String2.length() > 0) && !removeDelimiterIfOnlyOneIsValid)) {

            final String kDelimiter = " - ";

            // start
            if (String1.length() > 0) {
                result = String1;

                if (range != null) {
                    range.set(result.length(), kDelimiter.length());
                }
            } else {

                if (range != null) {
                    range.set(-kDelimiter.length(), kDelimiter.length());
                }
            }

            // The delimiter is only appended between two non-empty parts, so when only one part is
            // present the result is that part alone even if the delimiter is kept; only the range
            // reflects the delimiter then.
            if (String2.length() > 0) {

                // separator
                if (result.length() > 0) {
                    result += kDelimiter;
                }

                // result
                result += String2;

            }

        }

        return result;

    }


    /**
     * Formats whole seconds as a clock: 3725 gives "1:02:05", 125 gives "02:05", 42 gives "00:42",
     * and -5 gives "-00:05". Hours are not zero-padded and have no upper limit.
     */
    public static String formatTime(int timeInSeconds) {
        String signString = "";
        final int seconds;
        if (timeInSeconds < 0) {
            seconds = -timeInSeconds;
            signString = "-";
        } else {
            seconds = timeInSeconds;
        }
        String result;
        if (seconds >= 3600) {
            result = String.format("%s%d:%02d:%02d", signString, seconds / 60 / 60, (seconds / 60) % 60, seconds % 60);
        } else if (seconds > 59) {
            result = String.format("%s%02d:%02d", signString, (seconds / 60) % 60, seconds % 60);
        } else {
            result = String.format("%s00:%02d", signString, seconds % 60);
        }
        return result;
    }

    public static Animation getFadeInAnimation(Activity activity) {

        Animation animation = null;

        try {
            animation = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.ani_in_fade);

            if (animation != null) {
                // Delaying the start by the animation's own duration means a 300 ms fade waits 300
                // ms and then runs for 300 ms. If loading throws a NullPointerException the method
                // returns null, so callers must accept a null animation.
                animation.setStartOffset(animation.getDuration());
            }

        } catch (NullPointerException ex) {
        }

        return animation;
    }

    /**
     * Switches the flipper to screenIndex, sliding in from the right when moving forward and from
     * the left when moving back. It then drops every child after screenIndex, so the flipper works
     * like a stack whose top is the shown screen. Invalid indexes, a null flipper or a null
     * activity make the call do nothing.
     */
    public static void showScreen(final Activity activity, ViewFlipper viewFlipper, boolean animate, int screenIndex) {

        if (viewFlipper != null && screenIndex >= 0 && screenIndex < viewFlipper.getChildCount() && activity != null) {

            final int currentScreenIndex = viewFlipper.getDisplayedChild();

            if (currentScreenIndex != screenIndex) {

                // The index and flipper are copied into final locals so the animation listener can
                // read them after this method has returned.
                final ViewFlipper viewFlipperCopy = viewFlipper;

                Animation outAnimation = null;
                Animation inAnimation = null;

                if (screenIndex > currentScreenIndex) {   // forward

                    if (animate) {

                        outAnimation = Utils.safeLoadAnimation(activity, R.anim.ani_out_to_left);
                        inAnimation = Utils.safeLoadAnimation(activity, R.anim.ani_in_from_right);

                        if (inAnimation != null) {
                            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Runs once the incoming screen has finished sliding in;
                                    // removing logos earlier would blank the outgoing list while
                                    // it is still visible.
                                    int outgoingViewIndex = currentScreenIndex;

                                    if (outgoingViewIndex >= 0 && outgoingViewIndex < viewFlipperCopy.getChildCount()) {
                                        View outgoingView = viewFlipperCopy.getChildAt(outgoingViewIndex);

                                        if (outgoingView != null) {
                                            View listView = outgoingView.findViewById(R.id.browser_list);
                                            if (listView != null) {

                                                if (listView instanceof ListViewEx) {
                                                    ((ListViewEx) listView).removeLogos();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                        }

                    } else {
                        // With no animation the outgoing list is cleared at once. Backward moves
                        // never clear logos here, since the screens after the target are removed
                        // below.
                        View outgoingView = viewFlipper.getChildAt(currentScreenIndex);

                        if (outgoingView != null) {
                            View listView = outgoingView.findViewById(R.id.browser_list);
                            if (listView != null) {

                                if (listView instanceof ListViewEx) {
                                    ((ListViewEx) listView).removeLogos();
                                }
                            }
                        }

                    }

                } else { // back

                    if (animate) {

                        outAnimation = Utils.safeLoadAnimation(activity, R.anim.ani_out_to_right);
                        inAnimation = Utils.safeLoadAnimation(activity, R.anim.ani_in_from_left);

                    }

                }
                // A decelerate factor of 1 gives the standard ease-out curve; in and out
                // animations share it so both screens move in step.
                final float power = 1;

                if (outAnimation != null) {
                    outAnimation.setInterpolator(new DecelerateInterpolator(power));
                    viewFlipper.setOutAnimation(outAnimation);
                }

                if (inAnimation != null) {
                    inAnimation.setInterpolator(new DecelerateInterpolator(power));
                    viewFlipper.setInAnimation(inAnimation);
                }

                viewFlipper.setDisplayedChild(screenIndex);
            }

            // Runs even when the target was already shown, so calling with the current index still
            // trims any screens stacked above it. Removing from the end keeps lower indexes stable
            // during the loop.
            while (viewFlipper.getChildCount() - 1 > screenIndex) {
                viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
            }

        }

    }

    public static String getWaitingToRetryText(Context context) {
        return context.getString(R.string.status_waiting_to_retry);
    }

    public static String getFetchingPlaylistText(Context context) {
        return context.getString(R.string.status_fetching_playlist);
    }

    public static String getOpeningText(Context context) {
        return context.getString(R.string.status_opening);
    }

    /**
     * Fills the buffering template's percent tag with the value. For a template "Buffering
     * %(percent)%" and 45 the result would be "Buffering 45". A percent outside 0 to 100, or a
     * template without the tag, falls back to the plain buffering string.
     */
    public static String getBufferingText(Context context, int percent) {
        final String kPercentTag = "%(percent)%";
        String result = null;

        if (percent >= 0 && percent <= 100) {
            String string = context.getString(R.string.status_buffering_percent);

            int tagPosition = string.indexOf(kPercentTag);

            if (tagPosition >= 0) {
                String a = string.substring(0, tagPosition);
                String b = string.substring(tagPosition + kPercentTag.length());

                result = a + percent + b;
            }
        }

        if (result == null) {
            result = context.getString(R.string.status_buffering);
        }

        return result;
    }

    /**
     * Maps the sharing app's package name to an analytics label by substring, first match winning
     * in the order tested. Any other non-empty package gets OTHER; a null or empty package leaves
     * the label null, which is what share reports before API 22. A new reporter is created for
     * every event.
     */
    public static void trackShareEvent(String packageName, String guideId) {
        EventLabel label = null;

        if (!TextUtils.isEmpty(packageName)) {
            label = EventLabel.OTHER;

            if (packageName.contains("com.facebook")) {
                label = EventLabel.FACEBOOK;
            } else if (packageName.contains("com.twitter")) {
                label = EventLabel.GA_TWITTER;
            } else if (packageName.contains("com.tumblr")) {
                label = EventLabel.TUMBLR;
            } else if (packageName.contains("com.google.android.apps.plus")) {
                label = EventLabel.GOOGLE;
            } else if (packageName.contains("com.android.mms")) {
                label = EventLabel.MESSAGE;
            } else if (packageName.contains("com.google.android.gm")) {
                label = EventLabel.GA_EMAIL;
            }

        }

        BroadcastEventReporter eventReporter = new BroadcastEventReporter();

        eventReporter.reportEvent(EventReport.create(EventCategory.SOCIAL, EventAction.SHARE_INTENT, label).withGuideId(guideId));
    }

    public static String getTitle(AudioSession audioSession) {
        String title = null;

        // The session must not be null here, unlike in getSecondaryTitle; a missing title becomes
        // an empty string.
        title = Utils.emptyIfNull(audioSession.getPrimaryAudioTitle());

        return title;
    }

    /**
     * Returns "artist - song" style text only while the session is playing, buffering or paused;
     * in other states, or for a null session, it returns "" and range is left untouched. Passing
     * true to createRange means a lone value appears without the delimiter.
     */
    public static String getSecondaryTitle(AudioSession audioSession, Range range) {
        String title = "";


        if (audioSession != null) {

            TuneInAudioState stateEnum = TuneInAudioState.fromInt(audioSession.getState());

            boolean shouldRetrieveSubtitle = stateEnum == TuneInAudioState.Playing || stateEnum == TuneInAudioState.Buffering || stateEnum == TuneInAudioState.Paused;

            if (shouldRetrieveSubtitle) {

                String artistValue = audioSession.getSecondaryAudioTitle();
                String songValue = audioSession.getSecondaryAudioSubtitle();

                title = createRange(artistValue, songValue, range, true);
            }
        }

        return title;
    }

    /**
     * Chooses the dark browse theme when dividers are shown and the plain one otherwise, letting
     * the feature provider override either by key, with the bundled style as the fallback.
     */
    public static void themeListView(Context context, ListViewEx listView, boolean showDividers) {

        int mode;


        int defaultStyle = -1;

        if (showDividers) {

            String key = "FeatureProvider.Activity.Themes.BrowseContentDarkListViewTheme";
            defaultStyle = R.style.Theme_TuneIn_BrowseContent_Dark;

            mode = FeatureProviderUtils.getResourceId(key, defaultStyle, context);

        } else {

            String key = "FeatureProvider.Activity.Themes.BrowseContentListViewTheme";
            defaultStyle = R.style.Theme_TuneIn_BrowseContent;

            mode = FeatureProviderUtils.getResourceId(key, defaultStyle, context);

        }

        listView.setOverrideTheme(mode);
    }

    /**
     * The overflow button is created by the toolbar during layout and has no id, so it is found by
     * its content description on each global layout pass. The listener stays registered, and runs
     * on every layout, until a match appears; then the first match is tinted and the listener
     * removes itself.
     */
    public static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }
                // Assumes the first view carrying the overflow description is an ImageView; any
                // other view type would throw a ClassCastException here.
                final ImageView overflow = (ImageView) outViews.get(0);
                overflow.setColorFilter(colorFilter);
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * The color argument is a color resource id, not a color value. SRC_ATOP keeps each icon's own
     * transparency and replaces its color. Nothing happens for a null toolbar, and a non-null
     * toolbar requires the context to be an Activity because of the cast below.
     */
    public static void setToolbarIconColor(int color, Toolbar toolbar, Context context) {
        PorterDuffColorFilter pdf = new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    // mutate gives this item its own drawable state, so the filter does not tint
                    // other users of the same icon resource.
                    drawable.mutate();
                    drawable.setColorFilter(pdf);
                }
            }
            // Toolbar children such as the navigation button are ImageButtons, not menu items, so
            // they are tinted separately.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    ImageButton imageButton = (ImageButton) child;
                    imageButton.setColorFilter(pdf);
                }
            }
            Activity activity = (Activity) context;
            setOverflowButtonColor(activity, pdf);
        }
    }

    public static void showToast(Activity activity, String text) {
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers the text and its url to the apps that can share plain text. From API 22 the chooser
     * tells ShareTargetReceiver which app was picked, and the share event names it.
     */
    public static void share(Activity activity, String text, String url, String guideId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + " " + url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent chosen = new Intent(activity, ShareTargetReceiver.class).putExtra("guideId", guideId);
            // Mutable, so that the chooser can add the chosen component.
            PendingIntent callback = PendingIntent.getBroadcast(activity, 0, chosen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            activity.startActivity(Intent.createChooser(intent, null, callback.getIntentSender()));
            return;
        }
        activity.startActivity(Intent.createChooser(intent, null));
        trackShareEvent(null, guideId);
    }

    /**
     * Told by the share chooser which app the user picked; reports the share with its package.
     */
    public static class ShareTargetReceiver extends BroadcastReceiver {
        /**
         * The package of the picked app is read from EXTRA_CHOSEN_COMPONENT; if the chooser
         * supplies none, the event is sent with a null package and therefore a null label.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            trackShareEvent(target == null ? null : target.getPackageName(), intent.getStringExtra("guideId"));
        }
    }

    /**
     * Asks whether to take a new photo or pick one (for the profile or cover picture) and starts
     * that; returns the path of the file a new photo will be written to.
     */
    public static String showProfilePhotoDialog(final android.support.v4.app.Fragment fragment, String title, boolean isCover) {
        // The request code differs between cover and profile pictures, so the caller's result
        // handler can tell which picture was chosen.
        final int requestCode = isCover ? 8735 : 8734;
        File photoFile = null;
        try {
            photoFile = createPublicImageFile();
        } catch (IOException e) {
            // no file for the camera to write to: only choosing a picture is offered
        }
        final Context context = fragment.getActivity();
        // From Android 7 a file URI handed to the camera app throws, so it gets a content URI.
        final Uri photoUri = photoFile == null ? null : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile) : Uri.fromFile(photoFile);
        // The take-photo choice is only listed when a URI exists, so index 1 can never start the
        // camera with a null output URI.
        String[] choices = photoUri == null
                ? new String[]{context.getString(R.string.profile_choose_photo)}
                : new String[]{context.getString(R.string.profile_choose_photo), context.getString(R.string.profile_take_photo)};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
                        } else {
                            fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), requestCode);
                        }
                    }
                })
                .show();
        // The caller keeps this path to read the photo once the camera returns; it is null when no
        // file could be created.
        return photoFile == null ? null : photoFile.getAbsolutePath();
    }

    /**
     * Opens the Nielsen opt-out page.
     */
    public static void launchNielsenLinkInBrowser(Activity activity) {
        activity.startActivity(new Intent(activity, NielsenWebView.class));
    }

    public static ListDialog getListDialog(Context context, String title, List<ContextMenuItem> items, OnDialogDismissed onDialogDismissed) {
        return new ThemedListDialog(context, title, items, onDialogDismissed);
    }

    /**
     * Sets every bitmap reachable from the drawable to repeat on both axes, recursing into each
     * layer of a LayerDrawable and each state of a StateListDrawable. Other drawable types, and
     * null, are left as they are.
     */
    public static void fixDrawableTileMode(Drawable drawable) {


        if (drawable != null) {

            if (drawable instanceof LayerDrawable) {

                LayerDrawable layerDrawable = (LayerDrawable) drawable;

                for (int i = 0; i < layerDrawable.getNumberOfLayers(); ++i) {
                    Drawable childDrawable = layerDrawable.getDrawable(i);
                    fixDrawableTileMode(childDrawable);
                }

            } else if (drawable instanceof StateListDrawable) {
                ConstantState constantState = drawable.getConstantState();
                if (constantState != null) {
                    if (constantState instanceof DrawableContainer.DrawableContainerState) {
                        DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) constantState;
                        // The children array can contain null slots; the null check at the top of
                        // the recursive call skips them.
                        Drawable[] children = state.getChildren();
                        if (children != null) {
                            for (int i = 0; i < children.length; ++i) {
                                fixDrawableTileMode(children[i]);
                            }
                        }
                    }
                }
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    public static void fixBackgroundTileMode(View view) {
        if (view != null) {

            Drawable drawable = view.getBackground();
            fixDrawableTileMode(drawable);

        }
    }

    /**
     * Returns a copy of the bitmap dimmed by a black layer whose alpha runs from 0 (unchanged) to
     * 255 (fully black); 128 roughly halves the brightness. The original bitmap is not modified.
     */
    public static Bitmap getBitmapWithTransparentOverlay(Bitmap originalBitmap, int alpha) {

        Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);

        Rect rect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

        canvas.drawBitmap(originalBitmap, rect, rect, null);

        Paint dimmerPaint = new Paint();
        dimmerPaint.setColor(Color.parseColor("#" + "000000"));
        dimmerPaint.setAlpha(alpha);

        canvas.drawRect(rect, dimmerPaint);

        return resultBitmap;
    }

    /**
     * Returns a size by size ARGB bitmap showing a circular cut of the image. The image is first
     * scaled so its shorter side equals size: a 200x100 image with size 50 has scale 2 and becomes
     * 100x50. The circle is drawn and then the bitmap is painted with SRC_IN, which keeps bitmap
     * pixels only where the circle is opaque, so the circle's color never shows.
     */
    public static Bitmap getCroppedBitmap(Bitmap originalBitmap, int size) {

        Bitmap bitmap = originalBitmap;

        if (bitmap.getWidth() != size || bitmap.getHeight() != size) {

            float scale = (float) Math.min(bitmap.getWidth(), bitmap.getHeight()) / size;

            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), false);

        }

        Bitmap resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Clears the canvas to fully transparent so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 255, 255, 255);

        paint.setColor(Color.parseColor("#" + "BAB399"));

        // size / 2 uses integer division, so for size 51 the centre is at 25.7; the slight offset
        // and the larger radius make the circle cover the edges fully.
        canvas.drawCircle(size / 2 + 0.7f, size / 2 + 0.7f, size / 2 + 0.1f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The source rectangle starts at the origin, so the crop takes the top-left size by size
        // region of the scaled image; in the 100x50 example that is the left 50x50.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return resultBitmap;
    }

    /**
     * Takes a duration in milliseconds, multiplies it by 1.5 (halving first with integer
     * division), and rounds up to 5, 10 or 30 minutes, or above that to the next whole hour.
     * Examples: 3 min gives 4.5 min, so 5 min; 7 min gives 10.5 min, so 30 min; 25 min gives 37.5
     * min, so 60 min.
     */
    public static long suggestDuration(long duration) {
        long result = (duration / 2) * 3;
        final long k5Mins = 5 * 60 * 1000;
        final long k10ins = 10 * 60 * 1000;
        final long k30mins = 30 * 60 * 1000;

        final long kHour = 60 * 60 * 1000;

        if (result < k5Mins) {
            result = k5Mins;
        } else if (result < k10ins) {
            result = k10ins;
        } else if (result < k30mins) {
            result = k30mins;
        } else {
            result = ((result + kHour - 1) / kHour) * kHour;
        }

        return result;
    }

    public static File createTempImageFile() throws IOException {
        // createTempFile appends a unique random part after the prefix, so two files made in the
        // same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "TUNEIN_TEMP_IMAGE_" + timeStamp + "_";
        // Kept in the application's private cache directory, which the system may clear.
        File image = File.createTempFile(imageFileName, ".jpg", TuneIn.get().getCacheDir());
        return image;
    }

    public static File createPublicImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "TUNEIN_PUBLIC_IMAGE_" + timeStamp + "_";
        // Written to the shared Pictures directory so that the camera app given this file through
        // showProfilePhotoDialog can write the photo there.
        File image = File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        return image;
    }

    /**
     * Recognises files from createTempImageFile by their name marker anywhere in the path; null or
     * empty paths give false.
     */
    public static boolean isTempImageFile(String path) {

        boolean result = false;

        if (!TextUtils.isEmpty(path)) {

            if (path.contains("TUNEIN_TEMP_IMAGE_")) {

                result = true;
            }
        }

        return result;
    }

    /**
     * Recognises files from createPublicImageFile by their name marker; null or empty paths give
     * false.
     */
    public static boolean isPublicImageFile(String path) {

        boolean result = false;

        if (!TextUtils.isEmpty(path)) {

            if (path.contains("TUNEIN_PUBLIC_IMAGE_")) {

                result = true;
            }
        }

        return result;
    }

    /**
     * Only deletes paths carrying the temp marker, so any other path returns false untouched. It
     * also returns false when the file does not exist or cannot be deleted.
     */
    public static boolean deleteTempImageFile(String path) {

        boolean result = false;

        if (isTempImageFile(path)) {

            File file = new File(path);

            result = file.delete();
        }

        return result;
    }

    /**
     * Same rule as deleteTempImageFile, applied to the public-image marker.
     */
    public static boolean deletePublicImageFile(String path) {

        boolean result = false;

        if (isPublicImageFile(path)) {

            File file = new File(path);

            result = file.delete();
        }

        return result;
    }
}
