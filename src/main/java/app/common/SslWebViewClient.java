/*
 * A WebView client that decides what happens on TLS certificate errors. Above Android M the page
 * load is cancelled outright. On M and below, the user is asked whether to continue.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.utils.DialogBuilder;
import android.net.http.SslError;

public class SslWebViewClient extends WebViewClient {
    private final Context context;

    public SslWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Authentication requests are ignored.
    }

    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cancelSslError(handler);
            return;
        }
        // The buttons are swapped relative to their listener names. The ok button, labelled no,
        // cancels, while the close button, labelled with the continue text, proceeds.
        Dialog dialog = new DialogBuilder(R.layout.twobutton_alert_dialog, context)
                .setOkText(context.getString(R.string.no))
                .setCloseText(context.getString(R.string.sll_continue_yes))
                .setMessage(context.getString(R.string.sll_continue_alert))
                .setCloseListener(() -> proceedSslError(handler))
                .setOkListener(() -> cancelSslError(handler))
                .getDialog();
        // The dialog is not cancelable, so back presses or outside touches cannot leave the
        // handler without a proceed or cancel answer.
        dialog.setCancelable(false);
        dialog.show();
    }

    public final Context getContext() {
        return context;
    }

    private static void proceedSslError(final SslErrorHandler handler) {
        handler.proceed();
    }

    private static void cancelSslError(final SslErrorHandler handler) {
        handler.cancel();
    }

}
