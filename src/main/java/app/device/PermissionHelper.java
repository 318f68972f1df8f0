/*
 * Shows the dialogs and opens the system settings screens used to obtain a battery optimization
 * exemption, location access and notification permission, and answers permission checks against
 * the application context. The battery flow counts attempts in PreferenceStore.
 * maybeRequestPowerSaveAllow limits how often its dialog appears. handleBatteryOptimization, run
 * from the dialog callbacks, switches from the direct exemption request to the general settings
 * list after repeated tries. The data-access dialog lives in one static field, so a new call can
 * dismiss the previous one and the settings button can close it.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.NotificationHelper;

import app.common.ErrorReporter;
import app.common.PreferenceStore;

public class PermissionHelper {
    /**
     * The data-access dialog last built. Each showAllowDataAccessDialog call replaces it, and
     * openAppSettings dismisses it.
     */
    private static AlertDialog dialog;

    /**
     * The stored count is incremented before the check. Once it exceeds 2, the general battery
     * settings open and the count resets to 0. Otherwise a direct exemption request for this
     * package starts; if it cannot be started, the error is reported and the general settings open
     * instead.
     */
    private static void handleBatteryOptimization(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.incrementCallIntentCount();
        if (preferences.getCountCallIntentIgnoreBattery() > 2) {
            openBatterySettings(context);
            preferences.setCountCallIntentIgnoreBattery(0);
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                ErrorReporter.reportError(e,  context.getPackageName(), "callIntentIgnoreBattery");
                openBatterySettings(context);
            }
        }
    }

    /**
     * Returns whether the dialog was shown. The stored count rises only when the dialog is shown,
     * and the dialog shows only while the raised count is below 4. Stored values 0, 1 and 2 each
     * give a dialog; stored 3 gives 4 and no dialog, and stays 3 until the app is exempt, which
     * resets it to 0. Below API 23 nothing happens and the result is false.
     */
    public static Boolean maybeRequestPowerSaveAllow(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        Integer count = preferenceStore.getCountPowerSaveModePermission();
        count++;
        Boolean shown = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean acceptPermission = DeviceUtils.isIgnoringBatteryOptimizations2(context);
            if (!acceptPermission) {
                if (count < 4) {
                    preferenceStore.setCountPowerSaveModePermission(count);
                    DialogHelper.ActionCallback callback = new DialogHelper.ActionCallback() {
                        @Override
                        public void onAction() {
                            handleBatteryOptimization(context);
                        }
                    };

                    // The message is HTML with an instructions link. The two-button dialog cannot
                    // be cancelled, and its callback runs the battery request flow.
                    String message = "<p>"
                            + context.getString(R.string.power_save_mode_permission_message)
                            + "<a href='https://taxi.example/p/nastroi_gps#17' >" + context.getString(R.string.instructions) + "</a>"
                            + "</p> "
                            + context.getString(R.string.power_save_mode_permission_message_2);
                    DialogHelper.showHtmlAlertNoCancel(R.layout.twobutton_orange_alert_dialog, context.getString(R.string.power_save_mode_permission_positive), context.getString(R.string.power_save_mode_permission_negative), message, callback, context);
                    shown = true;
                }
            } else {
                preferenceStore.setCountPowerSaveModePermission(0);
            }
        }
        return shown;
    }

    /**
     * Fine location must not be denied. From API 29, background location must not be denied
     * either, so a foreground-only grant gives false there.
     */
    public static boolean hasLocationPermission() {
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(ValtavanApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasLocationPermission = hasLocationPermission && ContextCompat.checkSelfPermission(ValtavanApplication.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_DENIED;
        }
        return hasLocationPermission;
    }

    /**
     * Opens this app's details page in system settings as a new task, since it starts from the
     * application context, then closes the stored dialog.
     */
    private static void openAppSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                ValtavanApplication.getContext().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ValtavanApplication.getContext().startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Dismisses the earlier dialog only when the context is a live Activity. A non-Activity
     * context fails the cast, which is reported, and the new dialog is still built. The dialog
     * cannot be cancelled, and its close button works only once fine location is granted; the
     * other way out is the settings button.
     */
    public static void showAllowDataAccessDialog(Context context, String message) {
        try {
            Activity activity = (Activity) context;
            if (context != null && dialog != null && activity != null && !activity.isFinishing()
                    && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        dialog = new AlertDialog.Builder(context)
                .create();
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.allow_data_access, null);
        dialog.setView(view);

        TextView text = view.findViewById(R.id.text);
        Button buttonOk = view.findViewById(R.id.ok);
        Button buttonClose = view.findViewById(R.id.close);
        text.setText(Html.fromHtml(message));

        buttonOk.setOnClickListener(PermissionHelper::openAppSettings);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        dialog.dismiss();
                    }

                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }

            }
        });

        try {
            // Any exception from showing is reported instead of propagating.
            dialog.show();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Shows a dismissable one-button dialog only on API 23 and up, and only when the app is not
     * yet exempt. Its button runs the same battery request flow as maybeRequestPowerSaveAllow, and
     * this dialog has no attempt limit of its own.
     */
    public static void showIgnoreBatteryDialog(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean isChecked = DeviceUtils.isIgnoringBatteryOptimizations2(context);
            if (!isChecked) {
                DialogHelper.ActionCallback callback = new DialogHelper.ActionCallback() {
                    @Override
                    public void onAction() {
                        handleBatteryOptimization(context);
                    }
                };

                String message = context.getString(R.string.power_save_mode_permission_message)
                        + "<a href='https://taxi.example/p/nastroi_gps#17'>"
                        + context.getString(R.string.instructions) + "</a>";

                DialogHelper.showDismissableAlert(R.layout.onebutton_alert_dialog, true, context.getString(R.string.ok), message, callback, context);
            }
        }
    }


    /**
     * Does nothing below API 33. If the app-level notification permission is missing, the dialog
     * leads to the app's notification settings. If the permission is granted but the foreground
     * service channel is off, it leads to that channel's settings instead. A failed settings
     * launch is reported, not thrown.
     */
    public static void showNotificationPermissionDialog(Context context) {
        NotificationHelper helper = NotificationHelper.Companion.getInstance();
        String message = context.getString(R.string.post_notification_permission_on);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Проверка на разрешения уведомлений у приложения
            if (!PermissionHelper.hasPermission(android.Manifest.permission.POST_NOTIFICATIONS)) {
                DialogHelper.showOkAlert(message, new DialogHelper.ActionCallback() {
                    @Override
                    public void onAction() {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, context.getPackageName(), "showOnPostNotification");
                        }
                    }
                }, context);
            } else {
                // Проверка на разрешения уведомлений у канала
                if (!helper.isForegroundServiceChannelOn()) {
                    DialogHelper.showOkAlert(message, new DialogHelper.ActionCallback() {
                        @Override
                        public void onAction() {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                intent.putExtra(Settings.EXTRA_CHANNEL_ID, helper.getForegroundServiceChannelId());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, context.getPackageName(), "showOnPostNotification");
                            }
                        }
                    }, context);
                }
            }
        }
    }

    /**
     * Opens the system list of battery optimization settings rather than a request for this app
     * alone.
     */
    private static void openBatterySettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * True only for PERMISSION_GRANTED, checked against the application context.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(ValtavanApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
