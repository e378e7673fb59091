/*
 * Null-safe static helpers that drive an OpmlCatalog; each one does nothing when the catalog is
 * null. Several combine catalog calls in a fixed order, such as invalidating before checking or
 * resetting, and clearing before checking timeouts. Teardown detaches the listener and provider
 * before stopping the catalog.
 */
package tunein.library.opml;

import java.util.Map;

public class OpmlCatalogController {
   public static void invalidate(OpmlCatalog catalog) {
      if (catalog != null) {
         catalog.invalidate();
         catalog.check();
      }
   }

   public static void refresh(OpmlCatalog catalog) {
      if (catalog != null) {
         catalog.clear();
         catalog.checkTimeouts();
      }
   }

   public static void reset(OpmlCatalog catalog) {
      if (catalog != null) {
         catalog.invalidate();
         catalog.reset();
      }
   }

   public static void verify(OpmlCatalog catalog) {
      if (catalog != null) {
         catalog.reset();
      }
   }

   public static void destroyCatalog(OpmlCatalog cat) {
      if (cat != null) {
         cat.setListener(null);
         cat.setProvider(null);
         cat.stop();
      }
   }

   public static void browse(OpmlCatalog cat, int position) {
      if (cat != null) {
         cat.browse(position);
      }
   }

   public static void checkCatalogTimeout(OpmlCatalog cat) {
      if (cat != null) {
         cat.checkTimeouts();
      }
   }

   /**
    * Stores the catalog's snapshot under its name, replacing any earlier entry with that name,
    * then stops the catalog only if it is busy. The map must not be null.
    */
   public static void saveSnapshotAndStop(OpmlCatalog catalog,
                                          Map<String, OpmlCatalog.Snapshot> map) {
      if (catalog != null) {
         OpmlCatalog.Snapshot snapshot = catalog.createSnapshot();
         map.put(catalog.getName(), snapshot);
         if (catalog.isBusy()) {
            catalog.stop();
         }
      }
   }

   /**
    * Steps back only when the catalog is deeper than its first level; false means no catalog call
    * was made.
    */
   public static boolean goBack(OpmlCatalog catalog) {
      if (catalog != null && catalog.getLevel() > 1) {
         catalog.back();
         return true;
      }
      return false;
   }

   /**
    * Uses the same level rule as goBack, but jumps to the first level.
    */
   public static boolean goToFirst(OpmlCatalog catalog) {
      if (catalog != null && catalog.getLevel() > 1) {
         catalog.first();
         return true;
      }
      return false;
   }

}
