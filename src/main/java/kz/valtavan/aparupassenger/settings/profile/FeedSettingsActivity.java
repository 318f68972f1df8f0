/*
 * A settings screen that copies feed, map and navigator preferences from a PreferenceStore onto
 * switches and writes each user toggle back. onCreate creates the store, parses the saved driver
 * profile to decide whether a MapDownloader exists and builds the ApiService. It then fills all
 * fourteen switches through updateSwitches, and only after that registers the activity as their
 * listener. onCheckedChanged dispatches on the switch id, stores the new value, reports a metric
 * event for many switches and often calls updateSwitches again, whose setChecked calls re-enter
 * the listener for any switch whose stored value differs from what it shows. Precise range is
 * turned on through a confirmation dialog and applyPreciseRange, which sends an "On" switch state;
 * turning it off also clears show-map-in-order and sends "Off". A separate dialog picks the
 * navigator, which is saved as its display string.
 */
package kz.valtavan.aparupassenger.settings.profile;

import api.ApiClientProvider;
import api.ApiService;

import app.device.MetricaEvents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.MapDownloader;
import app.common.PreferenceStore;
import app.common.ServerUrls;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.DialogBuilder;

import kotlin.Unit;

import app.resources.ResourceIds;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The activity is its own OnCheckedChangeListener: onCreate registers it on fourteen switches, so
 * one onCheckedChanged method handles all of them and tells them apart by view id.
 */
public final class FeedSettingsActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Created in onCreate from the application context. Every read below first checks it for null
     * and calls throwUninitializedPropertyAccessException, which always throws, so the null
     * assignment after that call never runs. No method here may run before onCreate sets this
     * field.
     */
    private PreferenceStore session;
    /**
     * Used only in onCreate, to turn the stored driver profile JSON into a DriverProfileModel.
     */
    private final Gson gson = new Gson();
    /**
     * Null when the stored profile string is null, empty or fails to parse. onCreate reads it once
     * to decide whether mapDownloader is built.
     */
    private DriverProfileModel driverProfile;
    /**
     * Null when ApiClientProvider returned no Retrofit. The "Off" path in onCheckedChanged skips
     * the request in that case, while applyPreciseRange requires this field to be set.
     */
    private ApiService apiService;

    /**
     * Kept only so onCreate can create apiService from it.
     */
    private Retrofit retrofit;

    /**
     * Built only when the profile has a non-empty locality id. Every use is behind a null check,
     * so without a locality no local map files are checked.
     */
    private MapDownloader mapDownloader;

    /**
     * Maps a view id to the view found for it. findCachedViewById fills it lazily and stores only
     * ids that were found, so its entries belong to the content view set in onCreate.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Click handler for the OK button of showMapAlert. It dismisses only while the dialog is
     * showing, so a tap that arrives after the dialog has closed does nothing.
     */
    private static final void onNoteOkClick(AlertDialog alertDialog, View view) {
        Intrinsics.checkNotNullParameter(alertDialog, "$alertDialog");
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Adds the keep-screen-on window flag only when the user is a driver and the wake-lock
     * preference is set; isWakeLock is read only for drivers. The flag is not cleared anywhere in
     * this activity, so it holds while this window is shown.
     */
    private final void keepScreenOnIfNeeded() {
        PreferenceStore preferenceStore = this.session;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        if (preferenceStore.isDriver()) {
            PreferenceStore preferenceStore2 = this.session;
            if (preferenceStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore2 = null;
            }
            if (preferenceStore2.isWakeLock()) {
                // Keeps the screen on
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Copies each stored flag onto its switch, sets the visibility of four optional rows and of
     * the overlay row, refreshes the navigator label and, with precise range on, checks local map
     * files. It runs once in onCreate, before any listener exists, and again from several
     * onCheckedChanged branches. In those later calls, each setChecked whose value differs from
     * the switch's current state fires onCheckedChanged again, because CompoundButton notifies
     * only on a real change.
     */
    private final void updateSwitches() {
        // Each id must exist in activity_feed_settings. For a missing view findCachedViewById
        // returns null, and the setChecked call on it throws NullPointerException.
        SwitchCompat takeorderbtnSwitch = (SwitchCompat) findCachedViewById(ResourceIds.takeorderbtnModeSwitch);
        PreferenceStore preferenceStore = this.session;
        PreferenceStore preferenceStore1 = null;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        takeorderbtnSwitch.setChecked(preferenceStore.isTakeOrderBtn());
        SwitchCompat showMapInOrderModeSwitch = (SwitchCompat) findCachedViewById(ResourceIds.showMapInOrderModeSwitch);
        PreferenceStore preferenceStore2 = this.session;
        if (preferenceStore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore2 = null;
        }
        showMapInOrderModeSwitch.setChecked(preferenceStore2.isShowMapInOrder());
        SwitchCompat takeSwipeOrderModeSwitch = (SwitchCompat) findCachedViewById(ResourceIds.takeSwipeOrderModeSwitch);
        PreferenceStore preferenceStore3 = this.session;
        if (preferenceStore3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore3 = null;
        }
        takeSwipeOrderModeSwitch.setChecked(preferenceStore3.isTakeSwipeEnabled());
        SwitchCompat hiddenSwipeOrderModeSwitch = (SwitchCompat) findCachedViewById(ResourceIds.hiddenSwipeOrderModeSwitch);
        PreferenceStore preferenceStore4 = this.session;
        if (preferenceStore4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore4 = null;
        }
        hiddenSwipeOrderModeSwitch.setChecked(preferenceStore4.isHiddenSwipeEnabled());
        SwitchCompat upUrgOrderSwitch = (SwitchCompat) findCachedViewById(ResourceIds.upUrgOrderSwitch);
        PreferenceStore preferenceStore5 = this.session;
        if (preferenceStore5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore5 = null;
        }
        upUrgOrderSwitch.setChecked(preferenceStore5.isUpUrgOrder());
        SwitchCompat switchCompat = (SwitchCompat) findCachedViewById(ResourceIds.upMinivanOrderSwitch);
        PreferenceStore preferenceStore6 = this.session;
        if (preferenceStore6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore6 = null;
        }
        switchCompat.setChecked(preferenceStore6.isUpMinivanOrderCheck());
        SwitchCompat switchCompat2 = (SwitchCompat) findCachedViewById(ResourceIds.upClassOrderSwitch);
        PreferenceStore preferenceStore7 = this.session;
        if (preferenceStore7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore7 = null;
        }
        switchCompat2.setChecked(preferenceStore7.isUpClassOrderCheck());
        SwitchCompat switchCompat3 = (SwitchCompat) findCachedViewById(ResourceIds.upUniversalSwitch);
        PreferenceStore preferenceStore8 = this.session;
        if (preferenceStore8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore8 = null;
        }
        switchCompat3.setChecked(preferenceStore8.isUpUniversalCheck());
        SwitchCompat upIntercitySwitch = (SwitchCompat) findCachedViewById(ResourceIds.upIntercitySwitch);
        PreferenceStore preferenceStore9 = this.session;
        if (preferenceStore9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore9 = null;
        }
        upIntercitySwitch.setChecked(preferenceStore9.isIntercityFeedMode());
        SwitchCompat upCorpClientsOrdersSwitch = (SwitchCompat) findCachedViewById(ResourceIds.upCorpClientsOrdersSwitch);
        PreferenceStore preferenceStore10 = this.session;
        if (preferenceStore10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore10 = null;
        }
        upCorpClientsOrdersSwitch.setChecked(preferenceStore10.isUpCorpClientsCheck());
        SwitchCompat upDelideliverySwitch = (SwitchCompat) findCachedViewById(ResourceIds.upDelideliverySwitch);
        PreferenceStore preferenceStore11 = this.session;
        if (preferenceStore11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore11 = null;
        }
        upDelideliverySwitch.setChecked(preferenceStore11.isUpDelideliveryCheck());
        SwitchCompat sydaZoInQuanetroSwitch = (SwitchCompat) findCachedViewById(ResourceIds.sydaZoInQuanetroSwitch);
        PreferenceStore preferenceStore12 = this.session;
        if (preferenceStore12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore12 = null;
        }
        sydaZoInQuanetroSwitch.setChecked(preferenceStore12.isUpSydaZoQuanetroCheck());
        SwitchCompat quanetroOverlayWindowSwitch = (SwitchCompat) findCachedViewById(ResourceIds.quanetroOverlayWindowSwitch);
        PreferenceStore preferenceStore13 = this.session;
        if (preferenceStore13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore13 = null;
        }
        quanetroOverlayWindowSwitch.setChecked(preferenceStore13.isQuanetroOverlayWindowShowCheck());
        SwitchCompat precRangeModeSwitch = (SwitchCompat) findCachedViewById(ResourceIds.precRangeModeSwitch);
        PreferenceStore preferenceStore14 = this.session;
        if (preferenceStore14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore14 = null;
        }
        precRangeModeSwitch.setChecked(preferenceStore14.isPreciseRange());
        PreferenceStore preferenceStore15 = this.session;
        if (preferenceStore15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore15 = null;
        }
        // A hidden row's switch is also ignored by onCheckedChanged, which checks the same Vis
        // flag before it stores anything.
        if (preferenceStore15.isUpUniversalVis()) {
            ((SwitchCompat) findCachedViewById(ResourceIds.upUniversalSwitch)).setVisibility(View.VISIBLE);
            findCachedViewById(ResourceIds.upUniversalLine).setVisibility(View.VISIBLE);
        } else {
            ((SwitchCompat) findCachedViewById(ResourceIds.upUniversalSwitch)).setVisibility(View.GONE);
            findCachedViewById(ResourceIds.upUniversalLine).setVisibility(View.GONE);
        }
        PreferenceStore preferenceStore16 = this.session;
        if (preferenceStore16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore16 = null;
        }
        if (preferenceStore16.isUpIntercityVis()) {
            ((SwitchCompat) findCachedViewById(ResourceIds.upIntercitySwitch)).setVisibility(View.VISIBLE);
            findCachedViewById(ResourceIds.upIntercityLine).setVisibility(View.VISIBLE);
        } else {
            ((SwitchCompat) findCachedViewById(ResourceIds.upIntercitySwitch)).setVisibility(View.GONE);
            findCachedViewById(ResourceIds.upIntercityLine).setVisibility(View.GONE);
        }
        PreferenceStore preferenceStore17 = this.session;
        if (preferenceStore17 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore17 = null;
        }
        if (preferenceStore17.isUpMinivanOrderVis()) {
            ((SwitchCompat) findCachedViewById(ResourceIds.upMinivanOrderSwitch)).setVisibility(View.VISIBLE);
            findCachedViewById(ResourceIds.upMinivanOrderLine).setVisibility(View.VISIBLE);
        } else {
            ((SwitchCompat) findCachedViewById(ResourceIds.upMinivanOrderSwitch)).setVisibility(View.GONE);
            findCachedViewById(ResourceIds.upMinivanOrderLine).setVisibility(View.GONE);
        }
        PreferenceStore preferenceStore18 = this.session;
        if (preferenceStore18 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore18 = null;
        }
        if (preferenceStore18.isUpClassOrderVis()) {
            ((SwitchCompat) findCachedViewById(ResourceIds.upClassOrderSwitch)).setVisibility(View.VISIBLE);
            findCachedViewById(ResourceIds.upClassOrderLine).setVisibility(View.VISIBLE);
        } else {
            ((SwitchCompat) findCachedViewById(ResourceIds.upClassOrderSwitch)).setVisibility(View.GONE);
            findCachedViewById(ResourceIds.upClassOrderLine).setVisibility(View.GONE);
        }
        // The quanetro overlay row is shown only on API 26 and above. Below that the row is gone,
        // but its switch was still set from the store above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((LinearLayout) findCachedViewById(ResourceIds.quanetroOverlayWindowLayout)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findCachedViewById(ResourceIds.quanetroOverlayWindowLayout)).setVisibility(View.GONE);
        }
        // ORing the flag in is idempotent: if the flags already contain UNDERLINE_TEXT_FLAG the
        // value is unchanged, so repeated refreshes add nothing after the first.
        TextView chooseNavItem = (TextView) findCachedViewById(ResourceIds.chooseNavItem);
        // Underlines the text
        chooseNavItem.setPaintFlags(chooseNavItem.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        PreferenceStore preferenceStore19 = this.session;
        if (preferenceStore19 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore19 = null;
        }
        String userNav = preferenceStore19.getUserNav();
        // Throws NullPointerException if getUserNav returns null, so the store must return an
        // empty string when no navigator is saved.
        Intrinsics.checkNotNullExpressionValue(userNav, "session.userNav");
        // An empty value leaves the label as it is, for example the layout text or the choose
        // string that onClearNavClick sets.
        if (userNav.length() > 0) {
            TextView chooseNavItem2 = (TextView) findCachedViewById(ResourceIds.chooseNavItem);
            PreferenceStore preferenceStore20 = this.session;
            if (preferenceStore20 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore20 = null;
            }
            chooseNavItem2.setText(preferenceStore20.getUserNav());
        }
        PreferenceStore preferenceStore21 = this.session;
        if (preferenceStore21 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        } else {
            preferenceStore1 = preferenceStore21;
        }
        // Every refresh with precise range on asks the downloader to check the local map files.
        // This is skipped when onCreate found no locality and left mapDownloader null.
        if (preferenceStore1.isPreciseRange()) {
            MapDownloader mapDownloader = this.mapDownloader;
            if (mapDownloader != null) {
                Intrinsics.checkNotNull(mapDownloader);
                mapDownloader.checkLocalFiles();
            }
        }
    }

    /**
     * Stores the precise-range flag. Only when the stored value is true does it also check local
     * map files and send the "On" switch state. In the code shown it is reached only through
     * onPreciseRangeConfirmed, where isChecked is true, because that dialog appears only when the
     * stored flag is false and differs from isChecked. A call with false would only store the
     * flag.
     */
    private final void applyPreciseRange(boolean preciseRange) {
        PreferenceStore preferenceStore = this.session;
        PreferenceStore preferenceStore2 = null;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        preferenceStore.setPreciseRange(preciseRange);
        PreferenceStore preferenceStore3 = this.session;
        if (preferenceStore3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        } else {
            preferenceStore2 = preferenceStore3;
        }
        // Reads the flag back from the store rather than using the parameter, so the branch
        // follows whatever the store reports after the write.
        if (preferenceStore2.isPreciseRange()) {
            MapDownloader mapDownloader = this.mapDownloader;
            if (mapDownloader != null) {
                Intrinsics.checkNotNull(mapDownloader);
                mapDownloader.checkLocalFiles();
            }
            ApiService apiService = this.apiService;
            // checkNotNull throws NullPointerException when apiService is null, so this path needs
            // onCreate to have built the service.
            Intrinsics.checkNotNull(apiService);
            // The request is queued asynchronously and EmptyOnCallback drops its result, so the
            // stored flag stays on whether or not the request succeeds.
            apiService.sendSwitchState("On").enqueue(new EmptyOnCallback());
        }
    }

    /**
     * Saves the localized text of R.string.twogis as the navigator, so the stored value is the
     * display string in the language active at that moment. The label shows the same text, the
     * choice is reported and the picker is dismissed.
     */
    private static final void onTwoGisClick(FeedSettingsActivity activity, AlertDialog alertDialog1, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(alertDialog1, "$alertDialog1");
        PreferenceStore preferenceStore = activity.session;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        preferenceStore.setUserNav(activity.getString(R.string.twogis));
        ((TextView) activity.findCachedViewById(ResourceIds.chooseNavItem)).setText(activity.getString(R.string.twogis));
        MetricaEvents.reportNavigatorSettingChoice(activity.getString(R.string.twogis));
        alertDialog1.dismiss();
    }

    /**
     * Same steps as onTwoGisClick, with the R.string.mapsme text.
     */
    private static final void onMapsMeClick(FeedSettingsActivity activity, AlertDialog alertDialog1, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(alertDialog1, "$alertDialog1");
        PreferenceStore preferenceStore = activity.session;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        preferenceStore.setUserNav(activity.getString(R.string.mapsme));
        ((TextView) activity.findCachedViewById(ResourceIds.chooseNavItem)).setText(activity.getString(R.string.mapsme));

        MetricaEvents.reportNavigatorSettingChoice(activity.getString(R.string.mapsme));

        alertDialog1.dismiss();
    }

    /**
     * Same steps as onTwoGisClick, with the R.string.aparutaxi text.
     */
    private static final void onValtavanClick(FeedSettingsActivity activity, AlertDialog alertDialog1, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(alertDialog1, "$alertDialog1");
        PreferenceStore preferenceStore = activity.session;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        preferenceStore.setUserNav(activity.getString(R.string.aparutaxi));
        ((TextView) activity.findCachedViewById(ResourceIds.chooseNavItem)).setText(activity.getString(R.string.aparutaxi));
        MetricaEvents.reportNavigatorSettingChoice(activity.getString(R.string.aparutaxi));
        alertDialog1.dismiss();
    }

    /**
     * Clears the saved navigator with an empty string, which updateSwitches and chooseNavClick
     * both treat as no choice. The label is reset here directly, because updateSwitches leaves it
     * untouched for an empty value. The metric event reports the choose text.
     */
    private static final void onClearNavClick(FeedSettingsActivity activity, AlertDialog alertDialog1, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(alertDialog1, "$alertDialog1");
        PreferenceStore preferenceStore = activity.session;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        preferenceStore.setUserNav("");
        ((TextView) activity.findCachedViewById(ResourceIds.chooseNavItem)).setText(activity.getString(R.string.choose));
        MetricaEvents.reportNavigatorSettingChoice(activity.getString(R.string.choose));
        alertDialog1.dismiss();
    }

    /**
     * Close listener of the precise-range dialog, on the button labelled yes. It applies the value
     * the switch was toggled to.
     */
    private static final void onPreciseRangeConfirmed(FeedSettingsActivity activity, boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.applyPreciseRange(isChecked);
    }

    /**
     * Ok listener of the same dialog, on the button labelled no. Unchecking the switch re-enters
     * onCheckedChanged with false. The stored flag is still false there, so only
     * setCalcRangeSwitched runs.
     */
    private static final void onPreciseRangeDeclined(FeedSettingsActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ((SwitchCompat) activity.findCachedViewById(ResourceIds.precRangeModeSwitch)).setChecked(false);
    }

    /**
     * One-button note shown when show-map-in-order is switched on while precise range is off. It
     * is cancelable, so back or an outside tap closes it as well as OK.
     */
    private final void showMapAlert() {
        AlertDialog alertDialog1 = new AlertDialog.Builder(this, R.style.customAlertDialog).create();
        Intrinsics.checkNotNullExpressionValue(alertDialog1, "Builder(this, R.style.customAlertDialog).create()");
        alertDialog1.setCancelable(true);
        View inflate = LayoutInflater.from(this).inflate(R.layout.one_button_note_alert_dialog, null);
        alertDialog1.setView(inflate);
        TextView titleTextView = inflate.findViewById(R.id.titleTextView);
        Button okBtn = inflate.findViewById(R.id.okBtn);
        titleTextView.setText(R.string.show_map_alert);
        // The lambda captures alertDialog1, so OK closes this particular dialog instance.
        okBtn.setOnClickListener(view -> onNoteOkClick(alertDialog1, view));

        alertDialog1.show();
    }

    /**
     * Swaps the base context for the one LocaleWrapper.wrapWithNewLng returns before the activity
     * attaches it. Every getString here, including the navigator names saved to the store, then
     * reads from that context's resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context base = LocaleWrapper.wrapWithNewLng(newBase);
        Intrinsics.checkNotNullExpressionValue(base, "wrapWithNewLng(newBase)");
        super.attachBaseContext(base);
    }

    /**
     * Opens the navigator picker. Each of the four rows stores a choice, updates chooseNavItem and
     * dismisses alertDialog1, which every lambda captures. A new dialog and view are built on each
     * call.
     */
    public final void chooseNavClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog1 = builder.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog1, "Builder(this).create()");
        alertDialog1.setCancelable(true);


        /*set content of dialog*/
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.navigator_list_alert, null);
        alertDialog1.setView(dialogView);

        CheckBox rememberNav = dialogView.findViewById(R.id.rememberNav);
        // The remember box is hidden, and the remember row below is reused as the control that
        // clears the saved navigator.
        rememberNav.setVisibility(View.GONE);

        PreferenceStore preferenceStore = this.session;
        if (preferenceStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            preferenceStore = null;
        }
        String userNav = preferenceStore.getUserNav();
        Intrinsics.checkNotNullExpressionValue(userNav, "session.userNav");
        // Marks the hidden box checked only when no navigator is saved; nothing here unchecks it.
        if (userNav.length() == 0) {
            rememberNav.setChecked(true);
        }


        LinearLayout twoGisLayout = dialogView.findViewById(R.id.twoGisLayout);
        twoGisLayout.setOnClickListener(view2 -> onTwoGisClick(this, alertDialog1, view2));
        LinearLayout mapsmeLayout = dialogView.findViewById(R.id.mapsmeLayout);
        mapsmeLayout.setOnClickListener(view2 -> onMapsMeClick(this, alertDialog1, view2));
        LinearLayout valtavanLayout = dialogView.findViewById(R.id.valtavanLayout);
        valtavanLayout.setOnClickListener(view2 -> onValtavanClick(this, alertDialog1, view2));
        LinearLayout rememberLayout = dialogView.findViewById(R.id.rememberLayout);
        rememberLayout.setVisibility(View.VISIBLE);
        // Tapping this row runs onClearNavClick, not a remember toggle.
        rememberLayout.setOnClickListener(view2 -> onClearNavClick(this, alertDialog1, view2));
        alertDialog1.show();
    }

    /**
     * Dispatches on the id of the switch that changed. Branches store the new value, some report a
     * metric event and some call updateSwitches, which may re-enter this method for switches whose
     * shown state differs from the store. The eight locals declared first are shared scratch slots
     * that different branches fill with session before use.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PreferenceStore preferenceStore = null;
        PreferenceStore preferenceStore2 = null;
        PreferenceStore preferenceStore3 = null;
        PreferenceStore preferenceStore4 = null;
        PreferenceStore preferenceStore5 = null;
        PreferenceStore preferenceStore6 = null;
        PreferenceStore preferenceStore7 = null;
        PreferenceStore preferenceStore8 = null;
        // A null button gives a null id. Every id test then fails and the method returns in the
        // final else.
        Integer buttonId = compoundButton != null ? compoundButton.getId() : null;
        if (buttonId != null && buttonId.intValue() == R.id.takeorderbtnModeSwitch) {
            PreferenceStore preferenceStore9 = this.session;
            if (preferenceStore9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
            } else {
                preferenceStore = preferenceStore9;
            }
            preferenceStore.setTakeOrderBtn(isChecked);

            MetricaEvents.reportTakeOrderBtnSetting(isChecked);
        } else if (buttonId != null && buttonId.intValue() == R.id.upUrgOrderSwitch) {
            PreferenceStore preferenceStore10 = this.session;
            if (preferenceStore10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
            } else {
                preferenceStore8 = preferenceStore10;
            }
            preferenceStore8.setUpUrgOrder(isChecked);

            MetricaEvents.reportUpUrgOrder(isChecked);
            // The refresh sets this switch to the value just stored, which equals isChecked, so it
            // does not fire again for this switch.
            updateSwitches();
        } else if (buttonId != null && buttonId.intValue() == R.id.upUniversalSwitch) {
            PreferenceStore preferenceStore11 = this.session;
            if (preferenceStore11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore11 = null;
            }
            // A change is stored only while the row is visible. Otherwise no value is saved, no
            // event is reported and no refresh runs.
            if (preferenceStore11.isUpUniversalVis()) {
                PreferenceStore preferenceStore12 = this.session;
                if (preferenceStore12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                } else {
                    preferenceStore7 = preferenceStore12;
                }
                preferenceStore7.setUpUniversalCheck(isChecked);

                MetricaEvents.reportUpWagonOrder(isChecked);
                updateSwitches();
            }
        } else if (buttonId != null && buttonId.intValue() == R.id.upIntercitySwitch) {
            PreferenceStore preferenceStore13 = this.session;
            if (preferenceStore13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore13 = null;
            }
            if (preferenceStore13.isUpIntercityVis()) {
                PreferenceStore preferenceStore14 = this.session;
                if (preferenceStore14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                } else {
                    preferenceStore6 = preferenceStore14;
                }
                // Stores without reporting a metric event, unlike the neighbouring branches.
                preferenceStore6.setIntercityFeedMode(isChecked);
                updateSwitches();
            }
        } else if (buttonId != null && buttonId.intValue() == R.id.upMinivanOrderSwitch) {
            PreferenceStore preferenceStore15 = this.session;
            if (preferenceStore15 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore15 = null;
            }
            if (preferenceStore15.isUpMinivanOrderVis()) {
                PreferenceStore preferenceStore16 = this.session;
                if (preferenceStore16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                } else {
                    preferenceStore5 = preferenceStore16;
                }
                preferenceStore5.setUpMinivanOrderCheck(isChecked);

                MetricaEvents.reportUpMinivanOrder(isChecked);
                updateSwitches();
            }
        } else if (buttonId != null && buttonId.intValue() == R.id.upClassOrderSwitch) {
            PreferenceStore preferenceStore17 = this.session;
            if (preferenceStore17 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore17 = null;
            }
            if (preferenceStore17.isUpClassOrderVis()) {
                PreferenceStore preferenceStore18 = this.session;
                if (preferenceStore18 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                } else {
                    preferenceStore4 = preferenceStore18;
                }
                preferenceStore4.setUpClassOrderCheck(isChecked);

                MetricaEvents.reportUpClassOrder(isChecked);
                updateSwitches();
            }
        } else if (buttonId != null && buttonId.intValue() == R.id.upCorpClientsOrdersSwitch) {
            PreferenceStore preferenceStore19 = this.session;
            if (preferenceStore19 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore19 = null;
            }
            // Guarded by isUpCorpClientsVis; updateSwitches itself does not set this row's
            // visibility.
            if (preferenceStore19.isUpCorpClientsVis()) {
                PreferenceStore preferenceStore20 = this.session;
                if (preferenceStore20 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                } else {
                    preferenceStore3 = preferenceStore20;
                }
                preferenceStore3.setUpCorpClientsCheck(isChecked);

                MetricaEvents.reportUpCorpClientsOrder(isChecked);
                updateSwitches();
            }
        } else if (buttonId != null && buttonId.intValue() == R.id.upDelideliverySwitch) {
            PreferenceStore preferenceStore21 = this.session;
            if (preferenceStore21 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore21 = null;
            }
            if (preferenceStore21.isUpDelideliveryVis()) {
                PreferenceStore preferenceStore22 = this.session;
                if (preferenceStore22 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                } else {
                    preferenceStore2 = preferenceStore22;
                }
                preferenceStore2.setUpDelideliveryCheck(isChecked);

                MetricaEvents.reportUpDeliveryOrder(isChecked);
                updateSwitches();
            }
        } else {
            if (buttonId == null) {
                return;
            }
            if (buttonId.intValue() == R.id.sydaZoInQuanetroSwitch) {
                PreferenceStore session = this.session;

                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    session = null;
                }

                // Stores and reports only when the toggle flips the stored value. For example,
                // stored true with isChecked true, as a refresh can produce, stores and reports
                // nothing; updateSwitches still runs below.
                if (!session.isUpSydaZoQuanetroCheck() && isChecked) {
                    preferenceStore = this.session;

                    if (preferenceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore4 = preferenceStore;
                    }

                    preferenceStore4.setUpSydaZoQuanetroCheck(true);

                    MetricaEvents.reportUpSydaZoTaxometerCheck(Boolean.TRUE);
                } else if (session.isUpSydaZoQuanetroCheck() && !isChecked) {
                    preferenceStore2 = this.session;

                    if (preferenceStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore3 = preferenceStore2;
                    }

                    preferenceStore3.setUpSydaZoQuanetroCheck(false);

                    MetricaEvents.reportUpSydaZoTaxometerCheck(Boolean.FALSE);
                }

                updateSwitches();

            } else if (buttonId.intValue() == R.id.quanetroOverlayWindowSwitch) {
                PreferenceStore session = this.session;

                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    session = null;
                }

                // Same flip-only rule as the branch above. The setChecked call inside each case
                // passes the value the switch already has, so CompoundButton raises no further
                // callback.
                if (!session.isQuanetroOverlayWindowShowCheck() && isChecked) {
                    preferenceStore = this.session;

                    if (preferenceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore4 = preferenceStore;
                    }

                    preferenceStore4.setQuanetroOverlayWindowShowCheck(true);

                    compoundButton.setChecked(true);

                    MetricaEvents.reportShowQuanetroWidget(Boolean.TRUE);
                } else if (session.isQuanetroOverlayWindowShowCheck() && !isChecked) {
                    preferenceStore2 = this.session;

                    if (preferenceStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore3 = preferenceStore2;
                    }

                    preferenceStore3.setQuanetroOverlayWindowShowCheck(false);

                    compoundButton.setChecked(false);

                    MetricaEvents.reportShowQuanetroWidget(Boolean.FALSE);
                }

                updateSwitches();

            } else if (buttonId.intValue() == R.id.showMapInOrderModeSwitch) {
                PreferenceStore session = this.session;

                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    session = null;
                }

                // With precise range off, turning the map on is refused: the note is shown, false
                // is stored and the switch is set back. That setChecked(false) is a real change,
                // so this method runs again with isChecked false, and the third case stores false
                // once more and reports a FALSE event.
                if (!session.isPreciseRange() && isChecked) {
                    showMapAlert();
                    preferenceStore = this.session;

                    if (preferenceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore4 = preferenceStore;
                    }

                    preferenceStore4.setShowMapInOrder(false);

                    compoundButton.setChecked(false);
                } else if (session.isPreciseRange() && isChecked) {
                    preferenceStore2 = this.session;

                    if (preferenceStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore3 = preferenceStore2;
                    }

                    preferenceStore3.setShowMapInOrder(true);

                    compoundButton.setChecked(true);

                    MetricaEvents.reportShowMapInOrder(Boolean.TRUE);
                } else if (!isChecked) {
                    preferenceStore5 = this.session;

                    if (preferenceStore5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore6 = preferenceStore5;
                    }

                    preferenceStore6.setShowMapInOrder(false);

                    compoundButton.setChecked(false);

                    MetricaEvents.reportShowMapInOrder(Boolean.FALSE);
                }

            } else if (buttonId.intValue() == R.id.takeSwipeOrderModeSwitch) {
                PreferenceStore session = this.session;

                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    session = null;
                }

                // Stores only on a flip, with no metric event and no refresh. The setChecked calls
                // repeat the switch's current state.
                if (!session.isTakeSwipeEnabled() && isChecked) {
                    compoundButton.setChecked(true);

                    preferenceStore = this.session;

                    if (preferenceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore4 = preferenceStore;
                    }

                    preferenceStore4.setTakeSwipeEnabled(true);
                } else if (session.isTakeSwipeEnabled() && !isChecked) {
                    compoundButton.setChecked(false);

                    preferenceStore2 = this.session;

                    if (preferenceStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore3 = preferenceStore2;
                    }

                    preferenceStore3.setTakeSwipeEnabled(false);
                }

            } else if (buttonId.intValue() == R.id.hiddenSwipeOrderModeSwitch) {
                PreferenceStore session = this.session;

                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    session = null;
                }

                // Same rule as the swipe branch above, for the hidden-swipe flag.
                if (!session.isHiddenSwipeEnabled() && isChecked) {
                    compoundButton.setChecked(true);

                    preferenceStore = this.session;

                    if (preferenceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore4 = preferenceStore;
                    }

                    preferenceStore4.setHiddenSwipeEnabled(true);
                } else if (session.isHiddenSwipeEnabled() && !isChecked) {
                    compoundButton.setChecked(false);

                    preferenceStore2 = this.session;

                    if (preferenceStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    } else {
                        preferenceStore3 = preferenceStore2;
                    }

                    preferenceStore3.setHiddenSwipeEnabled(false);
                }
            } else if (buttonId.intValue() == R.id.precRangeModeSwitch) {
                PreferenceStore session = this.session;

                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    session = null;
                }

                // Acts only when the toggle disagrees with the store. From off to on, the
                // confirmation dialog decides. From on to off, precise range and show-map-in-order
                // are cleared at once and "Off" is sent. An event that matches the store, such as
                // the re-entry from onPreciseRangeDeclined, skips both and only sets the
                // calc-range flag below.
                if (session.isPreciseRange() != isChecked) {
                    preferenceStore = this.session;

                    if (preferenceStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    }


                    // Reading the store again gives the same flag as above, so false here means
                    // the user is turning precise range on.
                    if (!preferenceStore.isPreciseRange()) {
                        // The ok slot is labelled no and the close slot yes. Yes applies the
                        // change through onPreciseRangeConfirmed, and no unchecks the switch
                        // through onPreciseRangeDeclined. show does not wait for the answer, so
                        // the code after the dialog runs at once.
                        Dialog dialog = new DialogBuilder(R.layout.twobutton_alert_dialog, this)
                                .setOkText(getString(R.string.no))
                                .setCloseText(getString(R.string.yes))
                                .setMessage(getString(R.string.precise_range_alert))
                                .setCloseListener(() -> onPreciseRangeConfirmed(this, isChecked))
                                .setOkListener(() -> onPreciseRangeDeclined(this))
                                .getDialog();
                        // Not cancelable, so back and outside taps do not close the dialog.
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        PreferenceStore session1 = this.session;

                        if (session1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");

                            session1 = null;
                        }

                        // Precise range is cleared first. When the next line unchecks the map
                        // switch and re-enters this method, the show-map branch therefore takes
                        // its uncheck case, stores false and reports a FALSE event.
                        session1.setPreciseRange(false);

                        ((SwitchCompat) findCachedViewById(ResourceIds.showMapInOrderModeSwitch)).setChecked(false);

                        PreferenceStore session2 = this.session;

                        if (session2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");

                            session2 = null;
                        }

                        // Stores false directly as well. This covers a map switch that was already
                        // unchecked and so raised no callback.
                        session2.setShowMapInOrder(false);

                        // The "Off" request is sent only when the service exists and the call is
                        // non-null. EmptyOffCallback drops its result.
                        ApiService apiService = this.apiService;

                        if (apiService != null) {
                            Call<Void> call = apiService.sendSwitchState("Off");

                            if (call != null) {
                                call.enqueue(new EmptyOffCallback());

                                Unit unit = Unit.INSTANCE;
                            }
                        }
                    }
                }

                PreferenceStore session2 = this.session;

                if (session2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                } else {
                    preferenceStore2 = session2;
                }

                // Runs for every event from this switch, whether or not anything changed, and
                // before the dialog has been answered.
                preferenceStore2.setCalcRangeSwitched(true);
            }
        }

    }

    /**
     * Order matters here. The layout must be set before any findCachedViewById call. The session
     * must exist before keepScreenOnIfNeeded and the profile read. The profile must be read before
     * mapDownloader is built. updateSwitches must run before the listeners are attached, so
     * loading the stored values fires no handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_settings);
        // The toolbar becomes the action bar, so the three getSupportActionBar calls below act on
        // it; each call is null-checked.
        setSupportActionBar((Toolbar) findCachedViewById(ResourceIds.toolbar));
        ActionBar sp = getSupportActionBar();
        if (sp != null) {
            sp.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar sp2 = getSupportActionBar();
        if (sp2 != null) {
            sp2.setTitle(getString(R.string.feed_settings));
        }
        // The back icon becomes the up indicator that setDisplayHomeAsUpEnabled shows.
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        ActionBar sp3 = getSupportActionBar();
        if (sp3 != null) {
            sp3.setHomeAsUpIndicator(upArrow);
        }
        ((Toolbar) findCachedViewById(ResourceIds.toolbar)).setTitleTextColor(getResources().getColor(R.color.white));
        // Created from the application context rather than this activity, and used right away by
        // keepScreenOnIfNeeded.
        this.session = new PreferenceStore(ValtavanApplication.getContext());
        keepScreenOnIfNeeded();
        String profileObj;
        try {
            Gson gson = this.gson;
            PreferenceStore preferenceStore = this.session;
            if (preferenceStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore = null;
            }
            // The stored profile string is parsed into DriverProfileModel. Gson returns null for
            // null or empty input, which leaves driverProfile null without an exception.
            profileObj = preferenceStore.getDriverProfile();
            DriverProfileModel profileModel = gson.fromJson(profileObj, DriverProfileModel.class);
            this.driverProfile = profileModel;
        } catch (Exception e2) {
            Object[] objArr = new Object[1];
            PreferenceStore preferenceStore2 = this.session;
            if (preferenceStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                preferenceStore2 = null;
            }
            objArr[0] = preferenceStore2.getDriverProfile();
            ErrorReporter.reportError(e2, objArr);
        }
        // mapDownloader is built only for a profile whose locality id is neither null nor empty.
        // Otherwise it stays null and map checks are skipped.
        if (this.driverProfile != null) {
            DriverProfileModel driverProfileModel = this.driverProfile;
            if ((driverProfileModel != null ? driverProfileModel.getLocality_id() : null) != null) {
                DriverProfileModel driverProfileModel2 = this.driverProfile;
                Intrinsics.checkNotNull(driverProfileModel2);
                if (!driverProfileModel2.getLocality_id().equals("")) {
                    DriverProfileModel driverProfileModel3 = this.driverProfile;
                    Intrinsics.checkNotNull(driverProfileModel3);
                    // String.valueOf turns the locality id into the key passed to MapDownloader.
                    String localityId = String.valueOf(driverProfileModel3.getLocality_id());
                    this.mapDownloader = new MapDownloader(localityId, null);
                }
            }
        }

        // Builds the Retrofit client for ServerUrls.baseUrl with a new
        // CompanionOrderApi.ApiSession. apiService is created from it only when a client comes
        // back.
        this.retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());

        ApiService apiService = null;

        Retrofit apiComponent = this.retrofit;

        if (apiComponent != null) {
            apiService = apiComponent.create(ApiService.class);
        }

        this.apiService = apiService;

        // updateSwitches also runs the map file check when precise range is stored on, so
        // mapDownloader must already be set above.
        updateSwitches();

        ((SwitchCompat) findCachedViewById(ResourceIds.takeorderbtnModeSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.showMapInOrderModeSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.takeSwipeOrderModeSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.hiddenSwipeOrderModeSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.upUrgOrderSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.upMinivanOrderSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.upClassOrderSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.upUniversalSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.upIntercitySwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.upDelideliverySwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.sydaZoInQuanetroSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.upCorpClientsOrdersSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.precRangeModeSwitch)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findCachedViewById(ResourceIds.quanetroOverlayWindowSwitch)).setOnCheckedChangeListener(this);
    }

    // Looks a view up by id once and caches it
    public View findCachedViewById(int i2) {
        View findViewById;
        // Only views that were found are cached. A missing id therefore calls findViewById again
        // on every lookup and returns null each time.
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i2));
        if (view == null) {
            View findViewById2 = findViewById(i2);
            if (findViewById2 != null) {
                map.put(Integer.valueOf(i2), findViewById2);
                findViewById = findViewById2;
            } else {
                findViewById = null;
            }
            view = findViewById;
            if (findViewById == null) {
                return null;
            }
        }
        return view;
    }
}
