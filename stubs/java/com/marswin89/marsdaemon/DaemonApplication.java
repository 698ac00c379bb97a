// Plain stand-in for the MarsDaemon library's DaemonApplication: it asks the subclass for its
// daemon configurations but starts no daemon processes.
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

public abstract class DaemonApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachBaseContextByDaemon(base);
        getDaemonConfigurations();
    }

    /** Hook for subclasses, called once the base context is attached. */
    public void attachBaseContextByDaemon(Context base) {
    }

    protected abstract DaemonConfigurations getDaemonConfigurations();
}
