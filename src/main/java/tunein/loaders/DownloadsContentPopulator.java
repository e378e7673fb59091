/*
 * Static helpers that fill view-model collections with data from the offline metadata store, so a
 * profile page or downloads list can be shown without the network. They add one row per downloaded
 * topic, title list containers, and fill the profile header, info prompt and play button from an
 * OfflineProgram; they can also cut a collection down to its downloads section.
 * OfflineViewModelLoader calls them after parsing a bundled page layout.
 */
package tunein.loaders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tunein.library.R;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.cell.InfoPromptCell;
import tunein.model.viewmodels.cell.MiniProfileCell;
import tunein.model.viewmodels.cell.ProfileButtonStrip;
import tunein.model.viewmodels.cell.SquareImageCell;
import tunein.model.viewmodels.cell.StatusCell;
import tunein.model.viewmodels.container.ListContainer;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;

public class DownloadsContentPopulator {
    public static void addOfflineTopicsToViewModelCollectionFromOfflineProgram(@NonNull IViewModelCollection viewModelCollection, @NonNull Context context, @NonNull OfflineProgram offlineProgram) {
        // Topics come back ordered by "sort_key", so rows are appended in that order after
        // whatever the collection already holds.
        List topics = OfflineMetadataStore.getInstance().getDownloadedTopicsForProgram(context, offlineProgram.getProgramId(), "sort_key");
        String contentTitle = null;
        if (topics != null) {
            Iterator it = topics.iterator();
            String containerTitle = null;
            while (it.hasNext()) {
                OfflineTopic offlineTopic = (OfflineTopic) it.next();
                // Each row gets its own new OfflineViewModelLoader built on the same context.
                StatusCell fromOfflineTopic = StatusCell.fromOfflineTopic(offlineTopic, offlineProgram, new OfflineViewModelLoader(context));
                viewModelCollection.getViewModels().add(fromOfflineTopic);
                // Only the first non-empty container title is kept: for topics titled "", "Part A"
                // and "Part B", the result is "Part A".
                if (TextUtils.isEmpty(containerTitle)) {
                    containerTitle = offlineTopic.getContainerTitle();
                }
                contentTitle = containerTitle;
            }
        }
        // Runs even when there are no topics, in which case every list container's title is set to
        // null.
        updateListContainerTitleFromContentType(viewModelCollection, contentTitle);
    }

    public static List<ViewModelCell> getDownloadedContentAsViewModels() {
        List<OfflineProgram> programsWithDownloadedTopics = OfflineMetadataStore.getInstance().getProgramsWithDownloadedTopics();
        List<ViewModelCell> list = null;
        // A null from the store yields null rather than an empty list; otherwise there is one
        // square cell per program, in store order.
        if (programsWithDownloadedTopics != null) {
            list = new ArrayList();
            for (OfflineProgram cellForOfflineProgram : programsWithDownloadedTopics) {
                list.add(SquareImageCell.createCellForOfflineProgram(cellForOfflineProgram));
            }
        }
        return list;
    }

    public static void localizeTitlesForOfflineListContainers(@NonNull IViewModelCollection viewModelCollection, @NonNull Context context) {
        for (IViewModel iViewModel : viewModelCollection.getViewModels()) {
            if (iViewModel instanceof ListContainer) {
                useLocalStringResourceForListContainerIfNeeded((ListContainer) iViewModel, context);
            }
        }
    }

    /**
     * Keeps items in order up to the first downloads container, puts that container's own items in
     * its place and drops everything after it. For [A, B, D(x, y), C] the result is [A, B, x, y];
     * with no downloads container the list keeps the same items.
     */
    public static void maybeFilterToDownloadedItemsOnly(IViewModelCollection viewModel) {
        if (viewModel != null) {
            List viewModels = viewModel.getViewModels();
            List arrayList = new ArrayList();
            Iterator it = viewModels.iterator();
            while (it.hasNext()) {
                IViewModel iViewModel = (IViewModel) it.next();
                if (iViewModel.isDownloadsContainer()) {
                    arrayList.addAll(iViewModel.getViewModelItems());
                    break;
                }
                arrayList.add(iViewModel);
            }
            viewModel.setViewModels(arrayList);
        }
    }

    public static void updateInfoPromptCell(@NonNull InfoPromptCell infoPromptCell, @NonNull OfflineProgram offlineProgram) {
        infoPromptCell.getContent().setAttributes(offlineProgram.getAttributes());
        infoPromptCell.getFooter().getPrimaryButton().useLocalResourceStringsForActionTitles();
        // With no complete topic, the primary button is removed by nulling the footer's reference
        // instead of being pointed at the program.
        if (offlineProgram.getCompleteTopicCount() > 0) {
            infoPromptCell.getFooter().getPrimaryButton().mDownloadButton.setActionGuideIdsForOffline(offlineProgram.getProgramId());
        } else {
            infoPromptCell.getFooter().mPrimaryButton = null;
        }
    }

    public static void updateListContainerTitleFromContentType(@NonNull IViewModelCollection viewModelCollection, String str) {
        for (IViewModel iViewModel : viewModelCollection.getViewModels()) {
            if (iViewModel instanceof ListContainer) {
                ((ListContainer) iViewModel).mTitle = str;
            }
        }
    }

    public static void updateMiniProfileCell(@NonNull MiniProfileCell miniProfileCell, @NonNull OfflineProgram offlineProgram) {
        miniProfileCell.setTitle(offlineProgram.getTitle());
        miniProfileCell.setLogoUrl(offlineProgram.getLogoUrl());
    }

    /**
     * Picks what the primary play button plays: with no program it is disabled with no guide id;
     * otherwise the last-played topic if it has download status 8 and can play; otherwise the
     * first playable topic in the store's unsorted list. If none can play, the button keeps its
     * earlier state apart from the local strings applied first.
     */
    public static void updateProfileButtonStrip(@NonNull ProfileButtonStrip profileButtonStrip, @NonNull Context context, @Nullable OfflineProgram offlineProgram) {
        boolean needsFallback = true;
        profileButtonStrip.useLocalResourceStringsForButtonActionTitles();
        if (offlineProgram == null) {
            profileButtonStrip.forceSetEnabledPrimaryStandardButtonAndSetGuideId(false, null);
            return;
        }
        String lastPlayedDownloadedTopicId = offlineProgram.getLastPlayedDownloadedTopicId();
        if (lastPlayedDownloadedTopicId != null) {
            OfflineTopic topic = OfflineMetadataStore.getInstance().getTopic(context, lastPlayedDownloadedTopicId);
            if (topic != null && topic.getDownloadStatus() == 8 && topic.canPlay()) {
                needsFallback = false;
                profileButtonStrip.forceSetEnabledPrimaryStandardButtonAndSetGuideId(true, lastPlayedDownloadedTopicId);
            }
        }
        if (needsFallback) {
            List<OfflineTopic> topics = OfflineMetadataStore.getInstance().getDownloadedTopicsForProgram(context, offlineProgram.getProgramId(), null);
            if (topics != null) {
                for (OfflineTopic offlineTopic : topics) {
                    if (offlineTopic.canPlay()) {
                        profileButtonStrip.forceSetEnabledPrimaryStandardButtonAndSetGuideId(true, offlineTopic.getTopicId());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Other containers keep the title from their source.
     */
    private static void useLocalStringResourceForListContainerIfNeeded(@NonNull ListContainer list, @NonNull Context context) {
        if (list.isDownloadsContainer()) {
            list.mTitle = context.getString(R.string.offline_downloads);
        }
    }
}
