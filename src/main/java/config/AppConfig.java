package config;

import androidx.fragment.app.Fragment;

import kz.valtavan.aparupassenger.companions.CompanionOrdersFragment;

/**
 * Builds the fragment of the intercity (car) and cargo (truck) drawer sections: the companion
 * order list. A driver is shown the passengers' requests (list mode 2) and offers rides; a
 * passenger is shown the drivers' offers (list mode 1).
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static Fragment newInstance(boolean isDriver, boolean isCar) {
        core.AppConfig.isCarMode = isCar;
        CompanionOrdersFragment fragment = CompanionOrdersFragment.newInstance(isDriver ? 2 : 1);
        // Shown straight in the main container, not in a pager, so the list is visible (and loads)
        // from the start.
        fragment.setUserVisibleHint(true);
        return fragment;
    }
}
