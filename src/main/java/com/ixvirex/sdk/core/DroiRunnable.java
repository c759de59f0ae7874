package com.ixvirex.sdk.core;

/**
 * A piece of work that a {@link DroiTask} runs on a named {@link TaskDispatcher}.
 */
public abstract class DroiRunnable implements Runnable {
    /**
     * Declared abstract again so every subclass has to supply run().
     */
    @Override
    public abstract void run();
}
