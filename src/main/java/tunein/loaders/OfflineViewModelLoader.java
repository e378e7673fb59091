/*
 * Builds a page from local data with no network call. loadInBackground reads a bundled JSON
 * layout, "me.json" for the guide id "me" and "station.json" otherwise, parses it, fills it from
 * the OfflineProgram stored for the guide id, then runs the base class's offline and download
 * marking. The "me" page is further cut down to its downloads section, with localized titles.
 */
package tunein.loaders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.ViewModelCollection;
import tunein.model.viewmodels.ViewModelResponseContainer;
import tunein.model.viewmodels.cell.InfoPromptCell;
import tunein.model.viewmodels.cell.MiniProfileCell;
import tunein.model.viewmodels.cell.ProfileButtonStrip;
import tunein.model.viewmodels.cell.StatusCell;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;
import tunein.utils.ViewModelParser;

import utility.Utils;

public class OfflineViewModelLoader extends BaseViewModelLoader {
    public OfflineViewModelLoader(Context context) {
        super(context);
    }

    private static String getJsonOfflineResponse(@NonNull Context context, @NonNull String guideId) {
        return Utils.readFile(context, isMyProfile(guideId) ? "OfflineResponses/me.json" : "OfflineResponses/station.json");
    }

    /**
     * TextUtils.equals accepts null, so a null guide id counts as not "me".
     */
    private static boolean isMyProfile(String profile) {
        return TextUtils.equals(profile, "me");
    }

    /**
     * Topic rows are added first; then only the first MiniProfileCell, InfoPromptCell and
     * ProfileButtonStrip found are updated, each search stopping at its match.
     */
    private void populateViewModelFromOfflineProgram(@NonNull IViewModelCollection viewModelCollection, @NonNull OfflineProgram offlineProgram) {
        DownloadsContentPopulator.addOfflineTopicsToViewModelCollectionFromOfflineProgram(viewModelCollection, getContext(), offlineProgram);
        for (IViewModel iViewModel : viewModelCollection.getViewModels()) {
            if (iViewModel instanceof MiniProfileCell) {
                DownloadsContentPopulator.updateMiniProfileCell((MiniProfileCell) iViewModel, offlineProgram);
                break;
            }
        }
        for (IViewModel iViewModel : viewModelCollection.getViewModels()) {
            if (iViewModel instanceof InfoPromptCell) {
                DownloadsContentPopulator.updateInfoPromptCell((InfoPromptCell) iViewModel, offlineProgram);
                break;
            }
        }
        for (IViewModel iViewModel : viewModelCollection.getViewModels()) {
            if (iViewModel instanceof ProfileButtonStrip) {
                DownloadsContentPopulator.updateProfileButtonStrip((ProfileButtonStrip) iViewModel, getContext(), offlineProgram);
                return;
            }
        }
    }

    public StatusCell createOfflineStatusCell() {
        // The parsed cell is cast to StatusCell, so the bundled file must describe that cell type
        // or the cast throws.
        return (StatusCell) ViewModelParser.getParser().fromJson(Utils.readFile(getContext(), "OfflineResponses/status_cell.json"), ViewModelCell.class);
    }

    public boolean isOfflineLoader() {
        return true;
    }

    public IViewModelCollection loadInBackground() {
        OfflineProgram program = OfflineMetadataStore.getInstance().getProgram(getContext(), this.mGuideId);
        // A guide id with no stored program is served only when it is "me"; any other such id
        // yields null.
        if (program != null || isMyProfile(this.mGuideId)) {
            String jsonOfflineResponse = getJsonOfflineResponse(getContext(), this.mGuideId);
            ViewModelResponseContainer viewModelResponseContainer = (ViewModelResponseContainer) ViewModelParser.getParser().fromJson(jsonOfflineResponse, ViewModelResponseContainer.class);
            if (viewModelResponseContainer != null) {
                IViewModelCollection viewModelCollection = new ViewModelCollection(viewModelResponseContainer);
                // For "me" with no stored program, the layout is used as parsed, with no topic
                // rows or header data.
                if (program != null) {
                    populateViewModelFromOfflineProgram(viewModelCollection, program);
                }
                processOffline(viewModelCollection.getViewModels());
                processDownloads(viewModelCollection.getViewModels());
                // Filtering and retitling come after the offline and download marking.
                if (isMyProfile(this.mGuideId)) {
                    DownloadsContentPopulator.maybeFilterToDownloadedItemsOnly(viewModelCollection);
                    DownloadsContentPopulator.localizeTitlesForOfflineListContainers(viewModelCollection, getContext());
                }
                return viewModelCollection;
            }
        }
        // Also reached when the parser returns null for the layout.
        return null;
    }
}
