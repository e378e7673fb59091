/*
 * Represents a playable station or stream row. The constructor works out the logo URL and parses
 * the comma-separated stream formats. getView binds the title, description, logo, follow button
 * and a cast overlay onto a LogoLinearLayout row. Tapping the follow button calls setFollowing,
 * which flips the local follow flag at once, submits the change through FollowController, and then
 * refreshes the icon or rolls the flag back when the request answers.
 */
package tunein.library.opml;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tunein.controllers.ChromeCastLocalController;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.network.controller.FollowController;
import tunein.player.TuneInGuideCategory;
import tunein.ui.helpers.UIUtils;

import utility.ListViewEx;
import utility.LogoLinearLayout;

public class OpmlItemAudio extends OpmlTwoTextUrlItem {
   /**
    * Filled from the constructor's stationId argument; used for the logo, for follow requests and
    * by getGuideId.
    */
   protected final String mGuideId;
   protected final String mLogoUrl;
   private final boolean mIsStationInPreset;
   private final boolean mCanCast;
   /**
    * Filled from the constructor's playableGuideId argument; the short constructor leaves it null.
    */
   protected final String mStationId;
   /**
    * Stays null when no stream list was given.
    */
   private String[] streamFormats;
   private boolean mCanFollow = false;
   private boolean mIsFollowing = false;
   private boolean mHasProfile = false;
   private boolean mSubscriptionRequired = false;

   /**
    * Convenience form with no playable guide id, no follow support, no profile and no subscription
    * requirement, and with casting allowed.
    */
   public OpmlItemAudio(TuneInGuideCategory opmlType, String title,
                        String description, String url, String stationId, String stationLogo,
                        boolean isStationInPreset, String streams) {
      this(opmlType, title, description, url, stationId, null, stationLogo,
              isStationInPreset, false, false, false, false, streams, true);
   }

   public OpmlItemAudio(TuneInGuideCategory opmlType, String title,
                        String description, String url, String stationId, String playableGuideId, String stationLogo,
                        boolean isStationInPreset, boolean canFollow, boolean isFollowing,
                        boolean canvas, boolean subscriptionRequired, String streams, boolean canCast) {

      super(title, description, url);

      setOpmlType(opmlType);
      setStreams(streams);

      this.mIsStationInPreset = isStationInPreset;
      this.mGuideId = stationId;
      this.mStationId = playableGuideId;
      this.mCanCast = canCast;

      // A logo is used only when there is a station id. The thumbnail form is chosen when the
      // configured logo size is no larger than the thumbnail size; otherwise the square form is
      // used.
      if (stationId != null && stationId.length() > 0) {
         mLogoUrl = Globals.getLogoSize() <= Opml.getThumbnailLogoSize() ? Opml
                 .convertToThumbnail(stationLogo) : Opml
                 .convertToSquare(stationLogo);
      } else {
         mLogoUrl = null;
      }

      mCanFollow = canFollow;
      mIsFollowing = isFollowing;
      mHasProfile = canvas;
      mSubscriptionRequired = subscriptionRequired;
   }

   /**
    * Splits on commas without trimming: "mp3,aac" gives two entries, while "mp3, aac" keeps the
    * leading space on the second. Null or empty input leaves streamFormats null.
    */
   private void setStreams(String streams) {
      if (!TextUtils.isEmpty(streams))
         streamFormats = streams.split(",");
   }

   @Override
   public boolean canFollow() {
      return mCanFollow;
   }

   public OpmlItemAudio getAudio() {
      return this;
   }

   public String getGuideId() {
      return mGuideId;
   }

   @Override
   public String getImageUrl() {
      return mLogoUrl;
   }

   public String getLogoUrl() {
      return mLogoUrl;
   }

   public String getStationId() {
      return mStationId;
   }

   public String[] getStreamFormats() {
      return streamFormats;
   }

   public int getType() {
      return viewTypeAudio;
   }

   @Override
   public View getView(View view, ViewGroup parent) {
      // A recycled view is cast without a check, so it must be a row inflated from
      // list_item_audio. With no view and no inflater, the method returns null.
      LogoLinearLayout result = (LogoLinearLayout) view;

      if (result == null) {
         Context context = ListViewEx.detectThemeContext(parent);
         LayoutInflater inflater =
                 context == null ? null : (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         if (inflater != null) {
            result = (LogoLinearLayout) inflater.inflate(
                    R.layout.list_item_audio, null);
            UIUtils.addHoverState(context, result);
         }
      }

      if (result != null) {
         boolean isBlackMode = ListViewEx.isBlack(parent);

         result.configure(mGuideId, mLogoUrl);
         TextView title = (TextView) result.findViewById(R.id.text1);
         TextView subtitle = (TextView) result.findViewById(R.id.text2);

         title.setText(name);
         subtitle.setText(mDescription);
         // mDescription must not be null here; an empty description hides the subtitle line.
         subtitle.setVisibility(mDescription.length() > 0 ? View.VISIBLE : View.GONE);

         result.updateLogo();
         final View followLayout = result.findViewById(R.id.follow_button);
         // The follow button is optional in the layout. When present, it is shown only for
         // followable items and its icon reflects the current follow flag.
         if (followLayout != null) {
            followLayout.setVisibility(canFollow() ? View.VISIBLE : View.GONE);
            final ImageView signFollowView =
                    (ImageView) result.findViewById(R.id.follow_icon);
            if (isFollowing()) {
               signFollowView.setImageResource(R.drawable.following);
            } else {
               signFollowView.setImageResource(R.drawable.follow);
            }

            // Each click inverts the flag as read at click time rather than at bind time, so
            // repeated clicks keep toggling.
            followLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(final View v) {
                  final boolean isFollowing = OpmlItemAudio.this.isFollowing();
                  setFollowing(signFollowView, !isFollowing);
               }
            });
         }

         FrameLayout dataContainer = (FrameLayout) result.findViewById(R.id.audio_data_container);
         // The row stays clear unless a cast session is active and this item cannot be cast. In
         // that case the cast-disabled color overlays the data area, in the dark or light variant
         // to match the list.
         if (mCanCast || !ChromeCastLocalController.isCasting()) {
            dataContainer.setForeground(new ColorDrawable(Color.TRANSPARENT));
         } else {
            Resources res = result.getResources();
            int color = isBlackMode ? R.color.cast_disabled_dark : R.color.cast_disabled;
            dataContainer.setForeground(new ColorDrawable(res.getColor(color)));
         }
      }

      return result;
   }

   @Override
   public boolean hasProfile() {
      return mHasProfile;
   }

   @Override
   public boolean isEnabled() {
      // Preset stations stay tappable even when their category is Unavailable.
      return opmlType != TuneInGuideCategory.Unavailable || mIsStationInPreset;
   }

   @Override
   public boolean isFollowing() {
      return mIsFollowing;
   }

   public boolean isStationInPreset() {
      return mIsStationInPreset;
   }

   /**
    * The flag changes before the request is sent, so the icon can toggle at once. With a null view
    * or context, the flag still changes but no request is made.
    */
   @Override
   public void setFollowing(final View view, final boolean value) {
      mIsFollowing = value;

      Context context = view != null ? view.getContext() : null;
      if (context == null)
         return;

      FollowController ct = new FollowController();
      // 0 adds the follow, 1 removes it
      ct.submit(value ? 0 : 1, new String[]{mGuideId}, null, new FollowController.IFollowObserver() {
         @Override
         public void onFollow(int command, String[] guideIds) {
            if (view == null) {
               return;
            }
            final ImageView signFollowView =
                    (ImageView) view.findViewById(R.id.follow_icon);
            if (isFollowing()) {
               signFollowView.setImageResource(R.drawable.following);
            } else {
               signFollowView.setImageResource(R.drawable.follow);
            }
         }

         @Override
         public void onFollowError(int command, String[] guideIds, String errorMessage) {
            // mIsFollowing is rolled back on failure. The message reflects the attempted
            // change: a failed follow shows the cannot-add text.
            mIsFollowing = !value;
            int resString =
                    value ? R.string.toast_presets_cannot_add : R.string.toast_presets_cannot_remove;
            // Uses the view passed to setFollowing, which had a context when the request was sent.
            Toast.makeText(view.getContext(), resString, Toast.LENGTH_LONG).show();
         }
      });
   }

   public boolean subscriptionRequired() {
      return mSubscriptionRequired;
   }

}
