/*
 * Builds a custom-layout AlertDialog whose setters fill in text and click handlers by fixed view
 * ids and return the builder for chaining; the caller shows the dialog obtained from getDialog.
 * The layout passed in must contain each id that a used setter looks up (urgentOk, closeText,
 * close, textView), or that setter fails on a null view. Both buttons run their callback first and
 * then dismiss.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.valtavan.aparupassenger.R;

public class DialogBuilder {
    private AlertDialog dialog;
    private View dialogView;

    public DialogBuilder(int id, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialog = builder.create();
        LayoutInflater inflater = LayoutInflater.from(context);

        dialogView = inflater.inflate(id, null);
        dialog.setView(dialogView);
    }

    /**
     * The OK callback is required, because passing null throws when the button is tapped.
     */
    private void onOkClicked(DialogHelper.ActionCallback callback, View view) {
        callback.onAction();
        dialog.dismiss();
    }

    private void onCloseClicked(DialogHelper.ActionCallback callback, View view) {
        // The close callback is optional; with null the button just dismisses.
        if(callback != null) callback.onAction();
        dialog.dismiss();
    }

    public DialogBuilder setOkText(String text) {
        Button button = dialogView.findViewById(R.id.urgentOk);
        button.setText(text);
        return this;
    }

    public DialogBuilder setCloseText(String text) {
        TextView close = dialogView.findViewById(R.id.closeText);
        close.setText(text);
        return this;
    }

    public DialogBuilder setOkListener(DialogHelper.ActionCallback callback) {
        Button button = dialogView.findViewById(R.id.urgentOk);

        button.setOnClickListener(view -> onOkClicked(callback, view));
        return this;
    }

    public DialogBuilder setCloseListener(DialogHelper.ActionCallback callback) {
        LinearLayout close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(view -> onCloseClicked(callback, view));
        return this;
    }

    public DialogBuilder setMessage(String message) {
        TextView info = dialogView.findViewById(R.id.textView);
        info.setText(message);
        return this;
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
