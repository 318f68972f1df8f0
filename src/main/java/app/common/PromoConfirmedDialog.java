/*
 * Shows a promo confirmation dialog with a custom layout. Its title comes from the "MESSAGE"
 * argument, and its close button cancels the dialog.
 */
package app.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.valtavan.aparupassenger.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class PromoConfirmedDialog extends DialogFragment {

    public PromoConfirmedDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        View view = inflater.inflate(R.layout.promo_activate_confirmed, null);
        LinearLayout cancel = view.findViewById(R.id.close);
        cancel.setOnClickListener(this::onCancelClicked);

        Bundle bundle = getArguments();
        // Without arguments the title keeps the layout's own text; a missing MESSAGE key shows an
        // empty title.
        if (bundle != null) {
            TextView title1 = view.findViewById(R.id.title1TextView);
            title1.setText(bundle.getString("MESSAGE", ""));
        }

        builder.setView(view);

        return builder.create();
    }

    private void onCancelClicked(View view) {
        requireDialog().cancel();
    }

    /**
     * Sets no arguments, so a caller that wants a message must call setArguments with a MESSAGE
     * string before showing the dialog.
     */
    public static PromoConfirmedDialog newInstance() {
        return new PromoConfirmedDialog();
    }
}
