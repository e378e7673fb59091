/*
 * Posts an echo (a comment) about a guide item and opens the echo thread screen. echo copies the
 * scope, target, source, token and URL from the EchoInfo together with the message into an Echo,
 * sends it through the shared network executor, and adjusts the item's echo count optimistically.
 */
package tunein.helpers;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;

import tunein.intents.IntentFactory;
import tunein.library.common.DeviceManager;
import tunein.model.common.Echo;
import tunein.model.common.GuideItem;
import tunein.network.IResponseHandler;
import tunein.network.NetworkRequestExecutor;
import tunein.network.request.EchoRequest;
import tunein.network.requestfactory.EchoRequestFactory;
import tunein.player.EchoInfo;

public class EchoHelper {

    public static void echo(EchoInfo echoInfo, String message, final GuideItem guideItem, Context context) {
        Echo echo = new Echo();
        echo.comment = message;
        echo.scope = echoInfo.getScope();
        echo.targetItemId = echoInfo.getTargetItemId();
        echo.sourceId = echoInfo.getSourceItemId();
        echo.token = echoInfo.mItemToken;
        echo.url = echoInfo.getUrl();

        // The count goes up before the server answers, so the change shows at once; a network
        // error takes it back down by one.
        guideItem.increaseEchoCount(1);

        EchoRequest request = new EchoRequestFactory().buildEchoRequest(echo);

        NetworkRequestExecutor.getInstance(context).executeRequest(request, new IResponseHandler<Void>() {

            @Override
            public void onNetworkError(VolleyError error) {
                // Undoes the optimistic +1 made before the request was sent.
                guideItem.increaseEchoCount(-1);
            }

            @Override
            public void onResponse(Void response) {
                // nothing to do
            }
        });
    }

    public static void showEchoActivity(Context context, String itemId, EchoInfo echoInfo) {
        Intent intent = new IntentFactory().buildEchoThreadIntent(context, itemId, echoInfo);
        // On tablets the echo thread opens without a transition animation.
        if (DeviceManager.isTablet(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        context.startActivity(intent);
    }

}
