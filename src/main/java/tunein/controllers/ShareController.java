/*
 * Builds plain-text ACTION_SEND intents for sharing what is playing. AudioShareDetails gathers the
 * fields from an AudioSession. processAudioShareDetailsForEcho converts those details for echo
 * sharing and reads tuneId, so it must run after fromAudioSession. buildShareIntent then fills a
 * localized template with station and song names and appends the link, while the other overload
 * builds the intent from an explicit title, subtitle and link.
 */
package tunein.controllers;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tunein.audio.audiosession.model.AudioSession;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.ui.helpers.UIUtils;

import utility.GuideItemUtils;

public class ShareController
{
   public static class AudioShareDetails
   {
      public String stationId;
      public String tuneId;
      public String title = null;
      public String secondaryTitle = null;
      /**
       * The empty default means buildShareIntent adds no text unless a session or the echo step
       * supplies a URL.
       */
      public String stationDetailUrl = "";
      public String guideId;
      public boolean isEcho;

     public static AudioShareDetails fromAudioSession(@Nullable AudioSession audioSession)
     {
        AudioShareDetails details = new AudioShareDetails();

        // A null session yields details with every field left at its default.
        if (null != audioSession)
        {
           details.guideId = audioSession.getPrimaryAudioGuideId();
           details.title = UIUtils.getTitle(audioSession);
           details.secondaryTitle = UIUtils.getSecondaryTitle(audioSession, null);
           details.stationId = audioSession.getTwitterId();
           details.stationDetailUrl = audioSession.getStationDetailUrl();;
           details.tuneId = GuideItemUtils.getTuneId(audioSession);
        }

        return details;
     }
   }

   private static String createEchoShareUrl(String tuneId)
   {
      return "tunein://echoes/" + tuneId;
   }

   public Intent buildShareIntent(String title, String subtitle, String selfLink) {

      // Returns null unless both the title and the link are non-empty.
      if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(selfLink)) {

         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("text/plain");

         String shareMessage;

         //Case for when not enough information is available.
         if(TextUtils.isEmpty(subtitle) || title.equalsIgnoreCase(subtitle)) {

            // The title-only template is used when the subtitle is empty or repeats the title
            // ignoring case, as with "Jazz FM" and "jazz fm".
            shareMessage = TuneIn.get().getString(R.string.share_text_title_only_hashtag_nowplaying).replace("%%(title)%%", title);
         } else {

            shareMessage = TuneIn.get().getString(R.string.share_text_title_subtitle_hashtag_nowplaying)
                                 .replace("%%(subtitle)%%", subtitle)
                                 .replace("%%(title)%%", title);
         }

         // The link is appended after a single space.
         shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + selfLink);

         return shareIntent;
      } else {

         return null;
      }
   }

   public Intent buildShareIntent(ShareController.AudioShareDetails shareDetails)
   {
      String googleMsg;
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("text/plain");

      // The echo check runs first, so an echo never uses the song-name template, even when a
      // secondary title exists.
      if(shareDetails.isEcho)
      {
         // Share messages for echoes depend on whether a title is available
         if (shareDetails.title == null)
         {
            googleMsg = TuneIn.get().getString(R.string.share_text_echo_without_title);
         }
         else
         {
            googleMsg = TuneIn.get().getString(R.string.share_text_echo_with_title);
         }
      }
      else if(!TextUtils.isEmpty(shareDetails.secondaryTitle))
      {
         googleMsg = TuneIn.get().getString(R.string.google_plus_msg_hashtag_nowplaying).replace("%%(songname)%%", shareDetails.secondaryTitle);
      }
      else
      {
         googleMsg = TuneIn.get().getString(R.string.google_plus_msg_only_station_hashtag_nowplaying);
      }

      final String stationReplacement = "%%(stationname)%%";
      // With a null title, the station placeholder stays in the text unreplaced.
      if (shareDetails.title != null) {
         googleMsg = googleMsg.replace(stationReplacement, shareDetails.title);
      }

      // EXTRA_TEXT is set only when there is a URL; otherwise the intent carries only the guideId
      // extra.
      if (!TextUtils.isEmpty(shareDetails.stationDetailUrl)) {
         googleMsg = googleMsg + " " + shareDetails.stationDetailUrl;
         share.putExtra(Intent.EXTRA_TEXT, googleMsg);
      }

      share.putExtra("guideId", shareDetails.guideId);

      return share;
   }

   public static void processAudioShareDetailsForEcho(ShareController.AudioShareDetails shareDetails, String requestGuideId)
   {
      shareDetails.guideId = requestGuideId;
      shareDetails.isEcho = true;
      // The echo link is built from tuneId, which fromAudioSession sets; the guide id is replaced
      // by the one from the request.
      shareDetails.stationDetailUrl = createEchoShareUrl(shareDetails.tuneId);
   }
}
