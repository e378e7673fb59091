/*
 * Holds one cached level of catalog browsing: its address, title, type, provider and the list of
 * items loaded for it. The list counts as valid until invalidate is called or, when a timeout is
 * set, until checkTimeout finds the age limit reached. setDir stores a new list and clears the
 * invalid flag, but it does not stamp the time; updateLastUpdateTime does that.
 */
package tunein.library.opml;

import java.util.List;

import tunein.player.TuneInGuideCategory;

public class HistoryItem {

   protected String title = null;
   protected String url = null;
   protected List<GroupAdapter.Item> dir = null;

   protected boolean containsAudio = false;
   /**
    * Milliseconds taken from System.nanoTime, so the value means something only as a difference
    * between two readings. It stays 0 until updateLastUpdateTime is called.
    */
   protected long lastUpdateTime = 0;
   /**
    * Age limit in milliseconds; 0 or less turns expiry off.
    */
   protected long updateTimeout = 0;
   protected TuneInGuideCategory type = TuneInGuideCategory.Unknown;
   protected boolean invalid = false;

   protected OpmlCatalogProvider provider = null;

   public HistoryItem(String address, String title, TuneInGuideCategory type, OpmlCatalogProvider provider) {
      this.url = address;
      this.title = title;
      this.type = type;
      this.provider = provider;
   }

   public List<GroupAdapter.Item> getDir() {
      return dir;
   }

   public OpmlCatalogProvider getProvider() {
      return provider;
   }

   public String getTitle() {
      return title;
   }

   public TuneInGuideCategory getType() {
      return type;
   }

   public String getUrl() {
      return url;
   }

   public boolean isValid() {
      return null != dir && !invalid;
   }

   public void invalidate() {
      invalid = true;
   }

   public void setDir(List<GroupAdapter.Item> dir) {
      invalid = false;
      this.dir = dir;
   }

   public void setProvider(OpmlCatalogProvider provider) {
      this.provider = provider;
   }

   public void setTimeout(long value) {
      updateTimeout = value;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   /**
    * Marks a valid item invalid once lastUpdateTime plus updateTimeout is reached. Example:
    * updated at 10000 ms with a 5000 ms timeout, a check at 15000 ms invalidates it and a check at
    * 14999 ms does not. Items that are already invalid, or that have no list, are left unchanged.
    */
   public void checkTimeout() {
      long currentTime = System.nanoTime() / 1000000;

      if (isValid()) {
         if (0 < updateTimeout) {
            invalid = ((lastUpdateTime + updateTimeout) <= currentTime);
         }
      }
   }

   public void updateLastUpdateTime() {
      lastUpdateTime = System.nanoTime() / 1000000;
   }

}
