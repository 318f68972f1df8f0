/*
 * Shows a snackbar whose stock text is hidden and replaced by an inflated layout holding the
 * HTML-rendered message and a close button, styled with fixed margins, background and elevation.
 * It then plays an alert unless the sound key opts out. Callers use only show, which routes
 * through build; build keeps the latest snackbar in a field that the close button and the
 * dismissal callback read. Display failures are reported and swallowed, and the sound still plays.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ErrorReporter;

/**
 * One shared helper serves every call. show() rebuilds the snackbar and sound key on the same
 * instance, so notificationHelper and soundPlayer are fetched only once, on first use.
 */
public class SnackbarHelper {

    private Snackbar snackbar;
    AlertPlayer soundPlayer;
    private static SnackbarHelper instance;
    NotificationHelper notificationHelper;
    private String soundKey;

    private SnackbarHelper(String message, String soundKey, View v) {
        notificationHelper = NotificationHelper.Companion.getInstance();
        soundPlayer = AlertPlayer.Companion.getInstance();
        build(message, soundKey, v);
    }

    private static void setSnackbarMargins(Snackbar snackbar) {
        // Margins are in pixels and assume the snackbar view's layout params are
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)snackbar.getView().getLayoutParams();
        lp.setMargins(22, 0, 22, 75);
        snackbar.getView().setLayoutParams(lp);

    }

    public static void styleSnackbar(Snackbar snackbar) {
        setSnackbarMargins(snackbar);
        setSnackbarBackground(snackbar);
        ViewCompat.setElevation(snackbar.getView(), 6.0f);
    }

    public static SnackbarHelper show(String message, String soundKey, View v) {
        if (instance == null) {
            instance = new SnackbarHelper(message, soundKey, v);
        } else {
            instance = instance.build(message, soundKey, v);
        }
        return instance;
    }

    private SnackbarHelper build(String message, String soundKey, View v) {
        this.soundKey = soundKey;

        try {

            // longer messages stay visible longer
            int duration = message.length() > 0 ? (int)Math.sqrt(message.length())*1700 : 1700;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The view must contain R.id.snackbar_main; otherwise make throws, the error is
                // reported below and only the sound plays.
                snackbar = Snackbar.make(v.findViewById(R.id.snackbar_main), Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY), duration);
            } else {
                snackbar = Snackbar.make(v.findViewById(R.id.snackbar_main), Html.fromHtml(message), duration);
            }

            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)snackbar.getView();

            TextView textView = layout.findViewById(R.id.snackbar_text);
            // The stock text is hidden so only the custom layout's text shows.
            textView.setVisibility(View.INVISIBLE);


            LayoutInflater inflater = (LayoutInflater) ValtavanApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View snackView = inflater.inflate(R.layout.custom_snackbar_layout, null);

            TextView textViewTop = snackView.findViewById(R.id.snackbar_text);
            // The custom text uses the one-argument HTML form on every API level.
            textViewTop.setText(Html.fromHtml(message));

            Button closeButton = snackView.findViewById(R.id.snackbar_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                }
            });

            layout.setPadding(0,0,0,0);
            // Index 0 puts the custom view first among the layout's children.
            layout.addView(snackView, 0);

            styleSnackbar(snackbar);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // Clear the field only if it still holds this snackbar, so dismissing an older
                    // one does not drop the reference to a newer one.
                    if (snackbar == transientBottomBar) {
                        snackbar = null;
                    }
                }
            });
            snackbar.show();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        // Placed outside the try, so the alert plays even when the snackbar could not be shown.
        playSound();

        return this;
    }

    public void playSound() {
        // A null key or SNACKBAR_NOT_SOUND stays silent; any other key plays the alert with
        // argument 0.
        if (soundKey != null && !soundKey.equals("SNACKBAR_NOT_SOUND"))
            soundPlayer.playAlert(0);
    }

    private static void setSnackbarBackground(Snackbar snackbar) {
        snackbar.getView().setBackground(ValtavanApplication.getContext().getResources().getDrawable(R.drawable.bg_snackbar));
    }
}
