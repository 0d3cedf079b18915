/*
 * Tracks foreground state in one static int shared by every accessor and the Companion: ON_START
 * sets 1, ON_STOP sets 0, and it stays -1 until an observed lifecycle sends an event.
 */
package com.fenvivan.ottplaz.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public final class LifecycleObserverHelper implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void moveToBackground() {
        currentState = 0;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void moveToForeground() {
        currentState = 1;
    }

    public static final class Companion {

        private Companion() {
            // empty constructor
        }

        public final int getState() {
            return LifecycleObserverHelper.getState();
        }

        public final boolean isInBackground() {
            // The initial -1 counts as background, so before any ON_START this returns true.
            return getState() == 0 || getState() == -1;
        }
    }


    public static final Companion companion = new Companion();

    private static int currentState = -1;

    public static final int getState() {
        return currentState;
    }
    
    public static final int getCurrentState() {
        return currentState;
    }

    public static final boolean isInBackground() {
        return companion.isInBackground();
    }
}
