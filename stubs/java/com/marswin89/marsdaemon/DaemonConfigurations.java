// Plain stand-in for the MarsDaemon library's DaemonConfigurations: takes the two daemon process
// configurations and the listener, which the stand-in never starts.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig,
                                DaemonListener listener) {
    }

    public static class DaemonConfiguration {

        /**
         * Ignores the names, which MarsDaemon stores to launch that process.
         */
        public DaemonConfiguration(String processName, String serviceClassName, String receiverClassName) {
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
