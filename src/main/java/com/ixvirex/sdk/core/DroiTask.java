package com.ixvirex.sdk.core;

/**
 * Runs a {@link DroiRunnable} on a named dispatcher, then its callback on another named dispatcher.
 */
public class DroiTask {
    private final DroiRunnable runnable;
    /**
     * Not final. The task reads callback and callbackDispatcher only when it runs, so calling
     * callback() after runInBackground can still change them.
     */
    private DroiRunnable callback;
    private String callbackDispatcher;

    private DroiTask(DroiRunnable runnable) {
        this.runnable = runnable;
    }

    public static DroiTask create(DroiRunnable runnable) {
        return new DroiTask(runnable);
    }

    public DroiTask callback(DroiRunnable callback, String dispatcherName) {
        this.callback = callback;
        this.callbackDispatcher = dispatcherName;
        return this;
    }

    /**
     * Returns false when no dispatcher has that name; otherwise returns whatever enqueueTask
     * returns.
     */
    public boolean runInBackground(String dispatcherName) {
        TaskDispatcher dispatcher = TaskDispatcher.getDispatcher(dispatcherName);
        if (dispatcher == null) {
            return false;
        }
        return dispatcher.enqueueTask(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    if (callback != null) {
                        TaskDispatcher target = TaskDispatcher.getDispatcher(callbackDispatcher);
                        if (target != null) {
                            target.enqueueTask(callback);
                        }
                    }
                }
            }
        });
    }
}
