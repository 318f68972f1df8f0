/*
 * Progress dialog with its own layout. The message given to the constructor is kept until
 * onCreate, where the layout is set, the views are bound and a tinted indeterminate spinner
 * replaces the progress bar's default drawable.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kz.valtavan.aparupassenger.R;

import app.common.IndeterminateSpinner;

public class CustomProgressDialog extends ProgressDialog {
    @BindView(R.id.textView)
    TextView textView;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    private String message;

    public CustomProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.view_custom_progress_dialog);
        // Binding must follow setContentView, because the bound ids exist only once the layout is
        // in place.
        ButterKnife.bind(this);
        textView.setText(message);
        IndeterminateSpinner spinner = new IndeterminateSpinner();
        spinner.setColor(R.color.new_gray_button);
        progressBar.setIndeterminateDrawable(spinner);
    }
}
