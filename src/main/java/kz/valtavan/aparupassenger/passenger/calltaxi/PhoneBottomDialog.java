package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kz.valtavan.aparupassenger.R;

/**
 * Bottom sheet that asks for a contact phone for the order. The text is the question shown on
 * top, label names the field and value is the phone to start with. The listener gets the text to
 * show in the order form and the phone; closing the sheet without a choice reports onDismissed.
 */
public class PhoneBottomDialog extends BottomSheetDialogFragment {

    public interface Listener {
        void onPhoneSelected(String displayText, String phone);

        void onDismissed();
    }

    private final String text;
    private final Listener listener;
    private final int type;
    private final String label;
    private final String value;
    private boolean selected = false;

    /** The framework's constructor for a sheet it recreates; without a listener the sheet closes. */
    public PhoneBottomDialog() {
        this(null, null, 0, null, null);
    }

    public PhoneBottomDialog(String text, Listener listener, int type, String label, String value) {
        this.text = text;
        this.listener = listener;
        this.type = type;
        this.label = label;
        this.value = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_bottom_dialog, container, false);
        TextView title = view.findViewById(R.id.phoneDialogTitle);
        TextView labelView = view.findViewById(R.id.phoneDialogLabel);
        final EditText input = view.findViewById(R.id.phoneDialogInput);
        Button okButton = view.findViewById(R.id.phoneDialogOk);
        title.setText(text);
        labelView.setText(label);
        input.setText(value);
        okButton.setOnClickListener(v -> {
            String phone = input.getText().toString().trim();
            if (phone.isEmpty()) {
                input.setError(getString(R.string.fill_text_single));
                return;
            }
            selected = true;
            // The form shows the label with the phone, for example "Recipient: 77001234567".
            String displayText = label == null || label.isEmpty() ? phone : label + ": " + phone;
            listener.onPhoneSelected(displayText, phone);
            dismiss();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!selected) {
            listener.onDismissed();
        }
    }
}
