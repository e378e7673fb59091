/*
 * Loads a view-model collection over the network. loadInBackground submits mRequest to the shared
 * executor with a new ViewModelRequestListener and returns a loading placeholder at once; the
 * listener later delivers the real result, or an error collection, through onLoadingCompleted.
 * loadNextPage swaps mRequest for a request built from the current result's paging info and sets
 * mPaging, which makes the listener append the new page to the rows in mResult.
 */
package tunein.loaders;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import tunein.base.network.request.BaseRequest;
import tunein.library.common.TuneIn;
import tunein.model.common.PageItemInfo;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.network.NetworkRequestExecutor;
import tunein.network.RequestError;
import tunein.network.RequestListener;
import tunein.network.requestfactory.ViewModelRequestFactory;

public class ViewModelLoader extends BaseViewModelLoader {
    /**
     * One executor shared by all loaders, created from the application object when the class is
     * first loaded.
     */
    private static NetworkRequestExecutor sExecutor = NetworkRequestExecutor.getInstance(TuneIn.get());
    /**
     * True only from loadNextPage until the listener's next callback, which clears it.
     */
    private boolean mPaging;
    private BaseRequest<IViewModelCollection> mRequest;

    class ViewModelRequestListener implements RequestListener<IViewModelCollection> {
        ViewModelRequestListener() {
        }

        public void onRequestError(RequestError requestError) {
            // The flag and the current result are read before onLoadingCompleted, so they survive
            // whatever that call does to mResult.
            boolean paging = ViewModelLoader.this.mPaging;
            ViewModelLoader.this.mPaging = false;
            IViewModelCollection loaded = ViewModelLoader.this.mResult;
            // A failure delivers the error-flagged collection rather than null, so the client
            // hears of it; a next-page failure then keeps the rows already loaded as the result.
            ViewModelLoader.this.onLoadingCompleted(ViewModelLoader.this.getEmptyCollection());
            if (paging && loaded != null) {
                ViewModelLoader.this.mResult = loaded;
            }
        }

        /**
         * A next page is added after the rows already loaded, and its paging range tells which
         * rows are new.
         */
        public void onRequestSuccessful(IViewModelCollection response) {
            IViewModelCollection loaded = ViewModelLoader.this.mResult;
            // Merging needs both the old and the new row lists; otherwise the response is
            // delivered as is, without the earlier rows. With 20 rows loaded and 10 arriving, the
            // result holds 30 and the range is set to (20, 10).
            if (ViewModelLoader.this.mPaging && loaded != null && loaded.getViewModels() != null
                    && response != null && response.getViewModels() != null) {
                List<IViewModel> all = new ArrayList<>(loaded.getViewModels());
                all.addAll(response.getViewModels());
                if (response.getPaging() != null) {
                    response.getPaging().setRange(loaded.getViewModels().size(), response.getViewModels().size());
                }
                response.setViewModels(all);
            }
            ViewModelLoader.this.mPaging = false;
            ViewModelLoader.this.onLoadingCompleted(response);
        }
    }

    public ViewModelLoader(Context context, BaseRequest<IViewModelCollection> request) {
        super(context);
        this.mRequest = request;
        this.mPaging = false;
    }

    /**
     * Returns null when there is no paging info or it yields no URL, which makes loadNextPage
     * report false.
     */
    private BaseRequest<IViewModelCollection> buildPagingRequest(PageItemInfo pagingItems) {
        if (pagingItems != null) {
            Uri pagingUri = pagingItems.constructUrlFromDestinationInfo();
            if (pagingUri != null) {
                return new ViewModelRequestFactory().buildBrowseRequest(pagingUri.toString());
            }
        }
        return null;
    }

    public IViewModelCollection loadInBackground() {
        if (this.mRequest == null) {
            return getEmptyCollection();
        }
        sExecutor.executeRequest(this.mRequest, new ViewModelRequestListener());
        return getInitialCollection();
    }

    public boolean loadNextPage() {
        if (!(this.mResult == null || ((IViewModelCollection) this.mResult).getPaging() == null)) {
            BaseRequest<IViewModelCollection> pagingRequest = buildPagingRequest(((IViewModelCollection) this.mResult).getPaging());
            if (pagingRequest != null) {
                this.mRequest = pagingRequest;
                this.mPaging = true;
                loadInBackground();
                return true;
            }
        }
        return false;
    }
}
