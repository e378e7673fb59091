/*
 * Builds the guide catalogs the browser shows, each as an OpmlCatalog fed either by an OPML URL
 * from Opml or by an OpmlCatalogProvider that produces its rows in code. Every factory attaches
 * the given BrowserEventListener and stamps the catalog with a fresh id from getNextCatalogId,
 * which keeps one process-wide counter under a class lock. The recents and presets catalogs also
 * carry a guide category and turn off the empty placeholder at the root. The recents catalog reads
 * the device's recent items through getRecentsProvider, and getRecordingsProvider lists the
 * recording library.
 */
package tunein.api;

import android.content.Context;
import android.text.format.DateUtils;

import audio.library.Recording;
import audio.library.RecordingLibrary;

import java.util.ArrayList;
import java.util.List;

import tunein.library.opml.BrowserEventListener;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlCatalogProvider;
import tunein.library.opml.OpmlErrorProvider;
import tunein.library.opml.OpmlItemAudio;
import tunein.library.opml.OpmlItemRecording;
import tunein.player.TuneInGuideCategory;
import tunein.recents.RecentItem;
import tunein.recents.RecentsController;

public class TuneinCatalogProvider {

    /**
     * Last id handed out, shared by all factories. Ids begin one above this start, so the first
     * catalog gets 10001, the next 10002, and so on for the life of the process.
     */
    private static int catalogCounter = 10000;

    /**
     * Sets no type or placeholder flag, unlike the recents and presets catalogs.
     */
    public static OpmlCatalog getProgramCatalog(Context applicationContext, BrowserEventListener listener, String partnerId, String title) {
        OpmlCatalog catalog;
        catalog = new OpmlCatalog(applicationContext, title, Opml.getBrowseProgramUrl(partnerId));
        catalog.setListener(listener);
        catalog.setId(getNextCatalogId());
        return catalog;
    }

    public static OpmlCatalog getRecentsCatalog(Context context, BrowserEventListener listener, String title) {
        OpmlCatalog catalog;
        catalog = new OpmlCatalog(context, title, getRecentsProvider(context));
        catalog.setListener(listener);
        catalog.setId(getNextCatalogId());
        // Tagging the catalog as Recents and turning off the root placeholder matches what the
        // presets catalog does with its own category.
        catalog.setType(TuneInGuideCategory.Recents);
        catalog.setAddEmptyPlaceholderAtRoot(false);
        return catalog;
    }

    public static OpmlCatalog getPresetsCatalog(Context context, BrowserEventListener listener, String title) {

        OpmlCatalog catalog;
        catalog = new OpmlCatalog(context, title, Opml.getBrowsePresetsUrl(false));
        catalog.setListener(listener);
        catalog.setId(getNextCatalogId());
        catalog.setType(TuneInGuideCategory.Presets);
        catalog.setAddEmptyPlaceholderAtRoot(false);
        return catalog;
    }
    public static OpmlCatalog getCategoryCatalog(Context context, BrowserEventListener listener, String categoryId, String title) {
        OpmlCatalog catalog;
        catalog = new OpmlCatalog(context, title, Opml.getBrowseCategoryUrl(categoryId));
        catalog.setListener(listener);
        catalog.setId(getNextCatalogId());
        return catalog;
    }

    public static OpmlCatalog getBrowseCatalog(Context context, BrowserEventListener listener, String title) {
        OpmlCatalog catalog;
        catalog = new OpmlCatalog(context, title, Opml.getBrowseRootUrl());
        catalog.setListener(listener);
        catalog.setId(getNextCatalogId());
        return catalog;
    }

    /**
     * The caller supplies the rows in code, and the catalog asks that provider for them instead of
     * loading a URL.
     */
    public static OpmlCatalog getBrowseCatalogWithProvider(Context context, BrowserEventListener listener, OpmlCatalogProvider provider, String title) {
        OpmlCatalog catalog;
        catalog = new OpmlCatalog(context, title, provider);
        catalog.setListener(listener);
        catalog.setId(getNextCatalogId());
        return catalog;
    }

    public static OpmlCatalog getBrowseCatalogWithUrl(Context context, BrowserEventListener listener, String title, String url) {
        OpmlCatalog catalog;
        catalog = new OpmlCatalog(context, title, url);
        catalog.setListener(listener);
        catalog.setId(getNextCatalogId());
        return catalog;
    }

    /**
     * The increment and the read happen under one lock on the class, so two threads never receive
     * the same id.
     */
    public static int getNextCatalogId() {
        synchronized (TuneinCatalogProvider.class) {
            catalogCounter += 1;
            return catalogCounter;
        }
    }

    /**
     * The recordings of the library, newest last, one row each, with the recording's date and time
     * below its title.
     */
    public static OpmlCatalogProvider getRecordingsProvider(final Context context) {
        return new OpmlCatalogProvider() {
            public void provideCatalog(OpmlCatalogProvider.OpmlCatalogResultHandler resultHandler) {
                // Rows are built on the calling thread and handed over in a single onCatalogLoaded
                // call. An empty library yields an empty list.
                List<GroupAdapter.Item> items = new ArrayList<>();
                for (Recording recording : RecordingLibrary.getRecordingLibrary().getRecordings()) {
                    // The creation time is shown as a locale-formatted date and time beneath each
                    // title.
                    String when = DateUtils.formatDateTime(context, recording.getCreationTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                    items.add(new OpmlItemRecording(recording.getTitle(), when, recording.getId(),
                            recording.isStoredOnSdCard(), recording.getGuideId(), null));
                }
                resultHandler.onCatalogLoaded(items);
            }
        };
    }

    /**
     * The recently played items kept on the device, newest first, as playable rows.
     */
    public static OpmlCatalogProvider getRecentsProvider(final Context context) {
        return new OpmlCatalogProvider() {
            public void provideCatalog(OpmlCatalogProvider.OpmlCatalogResultHandler resultHandler) {
                List<GroupAdapter.Item> items = new ArrayList<>();
                // A new controller is made on every load, so each load reads the recents as they
                // are at that moment rather than a copy kept by the provider.
                for (RecentItem recent : new RecentsController(context).getRecents()) {
                    // A row's subtitle is never null, as in parsed catalogs.
                    String subtitle = recent.getSubtitle() == null ? "" : recent.getSubtitle();
                    // Each recent becomes an audio row tagged with the Recents category and keyed
                    // by its guide id and logo.
                    items.add(new OpmlItemAudio(TuneInGuideCategory.Recents, recent.getTitle(), subtitle,
                            null, recent.getGuideId(), recent.getLogoUrl(), false, null));
                }
                resultHandler.onCatalogLoaded(items);
            }
        };
    }
}
