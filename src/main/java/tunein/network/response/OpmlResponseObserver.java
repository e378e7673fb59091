/*
 * Adapts the generic network observer to OPML responses by routing each successfully delivered
 * response to one of two abstract callbacks. onResponseSuccess is final, so subclasses cannot skip
 * this routing.
 */
package tunein.network.response;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.Response;
import tunein.model.common.OpmlResponseObject;

public abstract class OpmlResponseObserver implements
    INetworkProvider.INetworkProviderObserver<OpmlResponseObject> {

  @Override
  public final void onResponseSuccess(final Response<OpmlResponseObject> response) {
    // A response can arrive without transport failure and still carry an OPML error flag. Such a
    // response goes to onOpmlResponseError, not to the success callback.
    final OpmlResponseObject responseObject = response.getResponseData();
    // remap error response
    if (responseObject.isError()) {
      onOpmlResponseError(responseObject);
    } else {
      onOpmlResponseSuccess(responseObject);
    }
  }

  public abstract void onOpmlResponseError(final OpmlResponseObject responseObject);

  public abstract void onOpmlResponseSuccess(final OpmlResponseObject responseObject);
}
