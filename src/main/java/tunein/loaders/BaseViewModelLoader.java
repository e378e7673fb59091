/*
 * Base for loaders that yield an IViewModelCollection: it supplies placeholder collections for the
 * loading and error states, defaults that say the loader is neither offline nor pageable, and
 * post-processing steps that mark each view model with offline state and with the topics
 * downloaded for the program named by mGuideId.
 */
package tunein.loaders;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.model.viewmodels.ViewModelCollection;
import tunein.offline.OfflineDownloadManager;
import tunein.offline.OfflineTopic;

public abstract class BaseViewModelLoader extends AbstractLoader<IViewModelCollection> {
    /**
     * Guide id of the program being shown, set through setGuideId; while it is null or empty,
     * processDownloads does nothing.
     */
    protected String mGuideId;

    public BaseViewModelLoader(Context context) {
        super(context);
    }

    protected IViewModelCollection getEmptyCollection() {
        return new ViewModelCollection() {{
            setHasError(true);
        }};
    }

    protected IViewModelCollection getInitialCollection() {
        return new ViewModelCollection() {{
            setIsLoading(true);
        }};
    }

    public boolean isOfflineLoader() {
        return false;
    }

    /**
     * Reports whether another page was requested; loaders that page override this.
     */
    public boolean loadNextPage() {
        return false;
    }

    /**
     * Collects the ids of the program's downloaded topics into a set, so repeated ids collapse,
     * and hands that one set to every view model; it returns early when the list is null, the
     * guide id is empty or nothing is downloaded.
     */
    protected void processDownloads(List<IViewModel> viewModels) {
        if (viewModels != null && !TextUtils.isEmpty(mGuideId)) {
            List<OfflineTopic> offlineTopics = OfflineDownloadManager.getInstance().getDownloadedTopicsForProgram(mGuideId);
            if (offlineTopics != null && offlineTopics.size() > 0) {
                Set<String> topics = new HashSet();
                for (OfflineTopic offlineTopic : offlineTopics) {
                    topics.add(offlineTopic.getTopicId());
                }
                for (IViewModel viewModel : viewModels) {
                    viewModel.processDownloads(topics);
                }
            }
        }
    }

    protected void processOffline(List<IViewModel> list) {
        if (list != null) {
            for (IViewModel viewModel : list) {
                viewModel.processOffline();
            }
        }
    }

    public void setGuideId(String guideId) {
        this.mGuideId = guideId;
    }
}
