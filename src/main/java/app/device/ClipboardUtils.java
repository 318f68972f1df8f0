package app.device;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.common.ErrorReporter;
import app.common.ToastUtils;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Copies text to the clipboard with a short confirmation toast, and shows the update and
 * session-expiry notices that UPDATE_ALERT broadcasts ask for. copy, copyText, copyPhone and
 * copyToClipboard(String) are the same operation under the names callers use.
 */
public class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static void copyToClipboard(Context context, String text) {
        if (text == null) {
            return;
        }
        Context ctx = context != null ? context : ValtavanApplication.getContext();
        try {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                ToastUtils.showToast(ctx.getString(R.string.copied_to_clipboard));
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    public static void copyToClipboard(String text) {
        copyToClipboard(ValtavanApplication.getContext(), text);
    }

    public static void copy(String text) {
        copyToClipboard(text);
    }

    public static void copyText(String text) {
        copyToClipboard(text);
    }

    public static void copyPhone(String phone) {
        copyToClipboard(phone);
    }

    /**
     * Offers the new version; "Later" just closes the dialog.
     */
    public static void showUpdateAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_alert_title)
                .setMessage(R.string.update_alert_message)
                .setPositiveButton(R.string.update_alert_button, (dialog, which) -> openStore(context))
                .setNegativeButton(R.string.update_alert_later, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The installed version is no longer supported: the dialog cannot be dismissed and its only
     * button opens the store.
     */
    public static void showRequiredUpdateAlert(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.update_alert_title)
                .setMessage(R.string.update_required_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_alert_button, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> openStore(context)));
        dialog.show();
    }

    /**
     * Shows the server's notice that the sign-in is about to expire.
     */
    public static void showOldCookieAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Opens this app in the manufacturer's store, or in Google Play where there is none.
     */
    private static void openStore(Context context) {
        String packageName = context.getPackageName();
        String storeLink = DeviceUtils.getStoreLink();
        Uri uri = Uri.parse((storeLink.isEmpty() ? "market://details?id=" : storeLink) + packageName);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
