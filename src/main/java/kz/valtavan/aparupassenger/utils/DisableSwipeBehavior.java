/*
 * Swipe-dismiss behavior for a Snackbar layout that refuses every swipe, so a snackbar using it
 * cannot be swiped away.
 */
package kz.valtavan.aparupassenger.utils;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;

public class DisableSwipeBehavior extends SwipeDismissBehavior<Snackbar.SnackbarLayout> {
    @Override
    public boolean canSwipeDismissView(View child) {
        return false;
    }
}
