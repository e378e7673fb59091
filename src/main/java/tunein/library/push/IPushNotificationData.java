package tunein.library.push;

import android.os.Bundle;

/**
 * The content of one received push message.
 */
public interface IPushNotificationData {
    String getTitle();

    String getDescription();

    String getID();

    String getGuideId();

    /**
     * What a tap on the notification does: "cat", "tune", "prof", "echo" or "uri".
     */
    String getCommand();

    String getItemToken();

    boolean isStation();

    boolean isProgram();

    String getErrorMessage();

    boolean isValid();

    Bundle getBundle();
}
