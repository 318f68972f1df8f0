package app.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import kz.valtavan.aparupassenger.R;

/**
 * Tells the passenger that a payment went through. The message comes from the "MESSAGE"
 * argument. When the dialog is closed, the target fragment is told if it is an
 * AlertCloseListener.
 */
public class PaymentAlertDialog extends DialogFragment {

    /**
     * Implemented by the target fragment that wants to know when the alert was closed.
     */
    public interface AlertCloseListener {
        void onAlertClosed();
    }

    public PaymentAlertDialog() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.payment_alert_dialog, null);
        LinearLayout close = view.findViewById(R.id.close);
        close.setOnClickListener(this::onCloseClicked);

        Bundle bundle = getArguments();
        if (bundle != null) {
            TextView title1 = view.findViewById(R.id.title1TextView);
            title1.setText(bundle.getString("MESSAGE", ""));
        }

        builder.setView(view);

        return builder.create();
    }

    private void onCloseClicked(View view) {
        requireDialog().cancel();
    }

    /**
     * Called however the dialog goes away (the close button, back or a tap outside).
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment target = getTargetFragment();
        if (target instanceof AlertCloseListener) {
            ((AlertCloseListener) target).onAlertClosed();
        }
    }

    public static PaymentAlertDialog newInstance(String message) {
        PaymentAlertDialog dialog = new PaymentAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", message);
        dialog.setArguments(bundle);
        return dialog;
    }
}
