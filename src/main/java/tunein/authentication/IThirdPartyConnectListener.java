package tunein.authentication;

import tunein.model.common.Platform;

/**
 * Told how a Facebook or Google connect ended: with the user id and token, failed, or cancelled.
 */
public interface IThirdPartyConnectListener {
    void onSuccess(String userId, String accessToken, Platform platform);

    void onFailure();

    void onCancel();
}
