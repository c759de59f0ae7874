package com.ixvirex.sdk.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A named queue of tasks. "MainThread" runs them on the Android main thread; every other name is a
 * background thread of its own.
 */
public class TaskDispatcher {
    public static final String MAIN_THREAD = "MainThread";
    public static final String BACKGROUND_THREAD = "TaskDispatcher_BackgroundThreadName";

    private static final HashMap<String, TaskDispatcher> dispatchers = new HashMap<String, TaskDispatcher>();
    private static final ThreadLocal<TaskDispatcher> current = new ThreadLocal<TaskDispatcher>();

    private final String name;
    private final Handler handler;
    private final ScheduledExecutorService executor;

    private TaskDispatcher(final String name) {
        this.name = name;
        if (MAIN_THREAD.equals(name)) {
            handler = new Handler(Looper.getMainLooper());
            executor = null;
        } else {
            handler = null;
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, name);
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public static void initialize() {
        getDispatcher(MAIN_THREAD);
        getDispatcher(BACKGROUND_THREAD);
    }

    public static synchronized TaskDispatcher getDispatcher(String name) {
        if (name == null) {
            return null;
        }
        TaskDispatcher dispatcher = dispatchers.get(name);
        if (dispatcher == null) {
            dispatcher = new TaskDispatcher(name);
            dispatchers.put(name, dispatcher);
        }
        return dispatcher;
    }

    /**
     * The dispatcher whose thread is running now; the background one for a thread of no dispatcher.
     */
    public static TaskDispatcher currentTaskDispatcher() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return getDispatcher(MAIN_THREAD);
        }
        TaskDispatcher dispatcher = current.get();
        return dispatcher != null ? dispatcher : getDispatcher(BACKGROUND_THREAD);
    }

    public String name() {
        return name;
    }

    public boolean enqueueTask(Runnable task) {
        return enqueueTask(task, null, 0);
    }

    public boolean enqueueTask(final Runnable task, String taskName, int delayMs) {
        if (task == null) {
            return false;
        }
        if (handler != null) {
            return handler.postDelayed(task, Math.max(0, delayMs));
        }
        try {
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    current.set(TaskDispatcher.this);
                    task.run();
                }
            }, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
