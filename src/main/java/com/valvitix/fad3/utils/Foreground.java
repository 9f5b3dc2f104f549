/*
 * Counts the app as in front from the first activity resume, and as in the background only when
 * 700 ms pass after a pause with no resume in between; a resume cancels the pending check.
 * Lifecycle callbacks arrive on the main thread and the check is posted to the main looper, so the
 * flags are touched on one thread only. Listeners are told only when the state changes, not on
 * every resume or pause.
 */
package com.valvitix.fad3.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in front. It goes to the background only when, a moment after an
 * activity pauses, no other one has resumed, so moving between the app's screens does not count.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static final long BACKGROUND_DELAY_MS = 700;

    private static Foreground instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean foreground;
    /**
     * Starts true while foreground starts false, so the first resume counts as coming to the front
     * and notifies listeners.
     */
    private boolean paused = true;
    private Runnable check;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Registers with the application only on the first call; later calls return the same instance
     * and ignore their argument.
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground no se ha iniciado: llama a init(Application)");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Example: A pauses at 0 ms and B resumes at 300 ms, which removes this check, so nothing
        // fires; if nothing resumes by 700 ms, listeners hear onBecameBackground. The foreground
        // test keeps a check that is already back in the background from firing again.
        handler.postDelayed(check = () -> {
            if (foreground && paused) {
                foreground = false;
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }, BACKGROUND_DELAY_MS);
    }

    /** A screen that is gone is no longer told anything. */
    @Override
    public void onActivityDestroyed(Activity activity) {
        listeners.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
