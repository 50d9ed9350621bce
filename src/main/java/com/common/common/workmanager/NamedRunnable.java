/*
 * Runnable base class that renames the running thread to the task's name before calling the
 * subclass's execute body.
 */
package com.common.common.workmanager;

import androidx.annotation.NonNull;

public abstract class NamedRunnable implements Runnable {
    public static final String THREAD_PREFIX ="";

    public final String name;

    public NamedRunnable(@NonNull String name) {
        this.name = THREAD_PREFIX + name;
    }

    @Override
    public final void run() {
        // The new name stays on the thread after the task ends, until another NamedRunnable
        // renames it.
        Thread.currentThread().setName(name);
        execute();
    }

    protected abstract void execute();

}
