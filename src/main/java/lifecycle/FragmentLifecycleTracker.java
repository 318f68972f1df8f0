/*
 * Each callback writes one debug line under a single tag. The line holds the fragment's simple
 * class name and, when a context was given, its package name. Nothing is logged until an instance
 * is registered on a FragmentManager.
 */
package lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Logs the lifecycle of the fragments shown by an activity (created, resumed, paused, destroyed),
 * so the log shows which screen was on top before a problem.
 */
public class FragmentLifecycleTracker extends FragmentManager.FragmentLifecycleCallbacks {

    private static final String TAG = "FragmentLifecycle";

    private final Context context;

    public FragmentLifecycleTracker(Context context) {
        this.context = context;
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        // A non-null saved state means the fragment is being recreated from saved state rather
        // than created fresh.
        Log.d(TAG, "created " + name(f) + (savedInstanceState != null ? " (restored)" : ""));
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Log.d(TAG, "resumed " + name(f));
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Log.d(TAG, "paused " + name(f));
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Log.d(TAG, "destroyed " + name(f));
    }

    private String name(Fragment f) {
        // With a null context the package part is left out, and only the class name is logged.
        return f.getClass().getSimpleName() + (context != null ? " in " + context.getPackageName() : "");
    }
}
