/** Stand-in for the Nielsen App SDK's event callback: the stand-in SDK sends no events. */
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
