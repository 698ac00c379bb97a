// Plain stand-in for the MarsDaemon library's DaemonConfigurations: holds the two daemon process
// configurations and the listener.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {

    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration assistantConfig;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig,
                                DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }

    public static class DaemonConfiguration {

        public final String processName;
        public final String serviceClassName;
        public final String receiverClassName;

        public DaemonConfiguration(String processName, String serviceClassName, String receiverClassName) {
            this.processName = processName;
            this.serviceClassName = serviceClassName;
            this.receiverClassName = receiverClassName;
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
