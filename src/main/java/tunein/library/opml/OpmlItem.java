/*
 * Base type for rows in an OPML catalog list. Its typed accessors, such as getAudio, getSong and
 * getRecording, return null here; the subclasses shown override the matching one to return this,
 * so callers tell an item's kind by null checks. The class also carries the OPML category, which
 * drives sorting and enablement, and an item token that playback passes on.
 */
package tunein.library.opml;

import android.view.View;

import tunein.player.TuneInGuideCategory;

public abstract class OpmlItem implements Comparable<OpmlItem>, GroupAdapter.Item {

   protected TuneInGuideCategory opmlType = TuneInGuideCategory.Unknown;
   private String mItemToken;

   /**
    * View type ids returned by getType so the list can tell row layouts apart.
    */
   public static final int viewTypeHeader = 2;
   public static final int viewTypeFolder = 3;
   public static final int viewTypeSchedule = 4;
   public static final int viewTypeAudio = 5;
   public static final int viewTypeRecording = 6;
   public static final int viewTypeText = 7;
   public static final int viewTypeSong = 8;
   public static final int viewTypeError = 9;
   public static final int viewTypeLoading = 10;
   public static final int viewTypePlaylistEntry = 12;
   public static final int viewTypeFeedTile = 13;

   protected OpmlItem() {

   }

   public boolean canFollow() {
      return false;
   }

   /**
    * Orders by the category's enum ordinal alone, so items in the same category compare as equal
    * and a stable sort keeps their relative order. Example: a category with ordinal 2 sorts before
    * one with ordinal 5.
    */
   @Override
   public int compareTo(OpmlItem another) {
      int result = 0;

      if (opmlType.ordinal() > another.opmlType.ordinal()) {
         result = 1;
      } else if (opmlType.ordinal() < another.opmlType.ordinal()) {
         result = -1;
      }

      return result;
   }

   public OpmlItemAudio getAudio() {
      return null;
   }

   public OpmlItemError getError() {
      return null;
   }

   public String getGuideId() {
      return null;
   }

   public OpmlItemHeader getHeader() {
      return null;
   }

   public String getImageUrl() {
      return null;
   }

   public String getItemToken() {
      return mItemToken;
   }

   public String getName() {
      return "";
   }

   public OpmlCatalogProvider getOpmlCatalogProvider() {
      return null;
   }

   public TuneInGuideCategory getOpmlType() {
      return opmlType;
   }

   public OpmlItemRecording getRecording() {
      return null;
   }

   public OpmlItemSchedule getSchedule() {
      return null;
   }

   public OpmlItemSong getSong() {
      return null;
   }

   public OpmlItemText getText() {
      return null;
   }

   public Runnable getTrigger() {
      return null;
   }

   /**
    * Defaults to the text row type; subclasses override it to select their own layout.
    */
   @Override
   public int getType() {
      return viewTypeText;
   }

   public String getUrl() {
      return null;
   }

   public boolean hasProfile() {
      return false;
   }

   /**
    * Disabled only for the Unavailable category.
    */
   @Override
   public boolean isEnabled() {
      return opmlType != TuneInGuideCategory.Unavailable;
   }

   public boolean isFollowing() {
      return false;
   }

   public void setFollowing(View view, boolean following) {
   }

   public void setItemToken(String itemToken) {
      mItemToken = itemToken;
   }

   public void setOpmlType(TuneInGuideCategory opmlType) {
      this.opmlType = opmlType;
   }
}
