/*
 * Turns a tap on an OPML catalog item into an action on the hosting activity: playing a station or
 * stream, opening a recording, searching for a song's artist, launching a web link or showing the
 * add-custom-URL prompt. Of the browse callbacks, only onBrowseItem does anything; the rest are
 * empty. Station playback goes through playItem, which looks at the current audio session and
 * decides whether to retune in place, just bring up the player, or call startPlayerActivity to
 * open the player and start playback with the item's token.
 */
package tunein.library.opml;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionCommand;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.helpers.PlaybackHelper;
import tunein.log.LogHelper;
import tunein.player.TuneInAudioState;
import tunein.player.TuneInGuideCategory;
import tunein.ui.actvities.TuneInBaseActivity;

import utility.GuideItemUtils;
import utility.Utils;

public class ActivityBrowserEventListener implements BrowserEventListener {

   private final static String LOG_TAG = LogHelper.getTag(ActivityBrowserEventListener.class);

   /**
    * Host activity that receives every player, mini-player, alert and URL-launch call; it is set
    * once by the constructor.
    */
   private final TuneInBaseActivity mActivity;

   public ActivityBrowserEventListener(TuneInBaseActivity fragment) {
      this.mActivity = fragment;
   }

   /**
    * Left empty because this listener reacts only to item taps, not to browse progress, completion
    * or errors.
    */
   @Override
   public void onBrowseStarted(OpmlCatalog catalog, List<GroupAdapter.Item> items, String opmlTitle, int start, int rows) {

   }

   @Override
   public void onBrowseCompleted(OpmlCatalog catalog, List<GroupAdapter.Item> items, String opmlTitle, int start, int rows, boolean foundItem, boolean completed) {

   }

   @Override
   public void onBrowseError(OpmlCatalog catalog, int errorCode, int errorType) {

   }

   /**
    * Returns true when the tap was handled. The branches are tried in order, so an item that has
    * an audio part is treated as audio before its recording or song is considered. A disabled
    * audio item skips to the later branches and returns false unless one of them matches.
    */
   @Override
   public boolean onBrowseItem(OpmlCatalog catalog, OpmlItem item) {
      if (item == null)
         return false;

      OpmlItemAudio audio = item.getAudio();
      OpmlItemSong song = item.getSong();
      OpmlItemRecording recording = item.getRecording();

      if (null != audio) {
         String guideId = audio.getGuideId();
         // Guide ids that begin with "x" or "e" skip both the enabled check and the player logic:
         // the audio URL is tuned directly as a custom URL, and the same string is passed for both
         // arguments.
         if (guideId != null
                 && (guideId.startsWith("x") || guideId.startsWith("e"))) {
            final TuneConfig config =
                    new TuneConfig();
            AudioSessionController.getInstance().tuneCustomUrl(audio.getUrl(),
                    audio.getUrl(), config);
            return true;
         }
      }

      if (null != audio && audio.isEnabled()) {
         String guideId = audio.getGuideId();
         String alternateStation = audio.getName();

         String stationId = audio.getStationId();
         // A non-empty station id wins. It is tuned with the guide id passed as the preferred
         // stream, and when that guide id is non-empty, playItem always retunes instead of reusing
         // the current session.
         if (!TextUtils.isEmpty(stationId)) {
            playItem(stationId, guideId, audio,
                    mActivity.shouldShowPlayerActivity());
         } else if (!TextUtils.isEmpty(guideId)) {
            playItem(guideId, null, audio,
                    mActivity.shouldShowPlayerActivity());
         } else if (!TextUtils.isEmpty(alternateStation)) {
            // Check if it is really an url
            Pattern p = Patterns.WEB_URL;
            Matcher m = p.matcher(alternateStation);
            // Only a name that matches the platform web-URL pattern as a whole is played. Any
            // other name leaves the tap without an action, yet the method still returns true
            // below.
            if (m.matches()) {
               PlaybackHelper.playCustomUrl(mActivity, alternateStation,
                       alternateStation, mActivity.shouldShowPlayerActivity());
            }
         }
      } else if (null != recording) {
         // open player on the recording
         if (mActivity.showPlayerActivity()) {
            // The recording is tuned only if the player activity could be shown; either way the
            // method returns true.
            String recordingId = recording.getRecordingId();
            final TuneConfig config =
                    new TuneConfig();
            final AudioSessionController controller =
                    AudioSessionController.getInstance();
            controller.tuneRecording(recordingId, config);
         }
      } else if (null != song) {
         // open search on the item
         String artist = song.getArtist();
         // The search is seeded with the artist name alone.
         Utils.onSearchClick(mActivity, artist);
         return true;
      } else if (item.getOpmlType() == TuneInGuideCategory.LauchUrl) {
         String url = item.getUrl();
         if (!TextUtils.isEmpty(url)) {
            // With a non-empty URL, the result reports whether a browser was found; an empty URL
            // still counts as handled.
            return launchBrowser(url);
         }
         return true;
      } else if (item instanceof OpmlAddCustomUrltem) {
         mActivity.showAddCustomUrlAlert();
         return true;
      } else {
         return false;
      }

      // Reached from the audio and recording branches, so a tap on an enabled audio item or a
      // recording counts as handled even when nothing was played.
      return true;
   }

   /**
    * Logs and returns false when no activity can handle the URL, instead of letting
    * ActivityNotFoundException escape.
    */
   private boolean launchBrowser(String url) {
      try {
         Utils.launchUrl(mActivity, url);
         return true;
      } catch (ActivityNotFoundException ane) {
         LogHelper.e(LOG_TAG, "Browser not found", ane);
         return false;
      }
   }

   /**
    * Ignores an empty id. Otherwise it builds an AudioSessionCommand and runs it straight away;
    * when the session that the command receives is null, startPlayerActivity is always called.
    */
   private void playItem(final String guideId,
                                final String preferedStreamId, final OpmlItem audioItem,
                                final boolean alwaysShowPlayerActivity) {
      if (TextUtils.isEmpty(guideId))
         return;
      AudioSessionCommand alreadyPlaying =
              new AudioSessionCommand("AlreadyPlayingCheck",
                      AudioSessionController.getInstance()) {
                 @Override
                 protected void run(AudioSession session) {
                    boolean miniplayerOpen =
                            mActivity.isMiniPlayerOpen();
                    boolean load = true;

                    if (null != session) {
                       TuneInAudioState state =
                               TuneInAudioState.fromInt(session.getState());
                       String recordingId = session.getRecordingId();

                       // A fresh tune is needed when a preferred stream is requested, the session
                       // holds another tune id, it is stopped or in error, or it holds a
                       // recording. If the mini player is open and the full player is not forced,
                       // the item is tuned in place with its token; otherwise load stays true.
                       if (!TextUtils.isEmpty(preferedStreamId)
                               || !guideId.equals(GuideItemUtils.getTuneId(session))
                               || state == TuneInAudioState.Stopped
                               || state == TuneInAudioState.Error
                               || (null != recordingId && recordingId.length() > 0)) {
                          if (!alwaysShowPlayerActivity
                                  && miniplayerOpen) {
                              AudioSessionController.getInstance().tuneGuideItem(guideId, new TuneConfig().withItemToken(audioItem.getItemToken()));
                              load = false;
                          }
                       } else {
                          if (alwaysShowPlayerActivity) {
                              mActivity.showPlayerActivity();
                              load = false;
                          } else {
                              if (miniplayerOpen) {
                                  load = false;
                              }
                          }
                       }
                    }

                    // load stays true for a null session, for a retune when the mini player is
                    // closed or the player is forced, and for an item already playing when the
                    // mini player is closed and the player is not forced.
                    if (load) {
                       startPlayerActivity(guideId, preferedStreamId, audioItem);
                    }
                 }
              };
      alreadyPlaying.run();
   }

   /**
    * Opens the player with the guide id under "key_station". Only if that succeeds does it start
    * playback with the item's URL, name, preferred stream and token. An Alternate-type item is
    * logged and reported as a failure after the player has already been shown. playItem does not
    * use the return value.
    */
   private boolean startPlayerActivity(String guideId,
                                              String preferedStreamId, OpmlItem audioItem) {
      boolean success = false;
      TuneInGuideCategory opmlType = audioItem.getOpmlType();
      String url = audioItem.getUrl();
      String name = audioItem.getName();

      Bundle extras = new Bundle();
      extras.putString("key_station", guideId);
      success = mActivity.showPlayerActivity(extras);
      if (success) {
         if (opmlType == TuneInGuideCategory.Alternate) {
            LogHelper.e(LOG_TAG, "Alternate stations not supported");
            success = false;
         } else {
            // play using PlaybackHelper
            PlaybackHelper.playGuideIdOrStream(guideId, url, name,
                    preferedStreamId, audioItem.getItemToken());
         }
      }
      return success;
   }

}
