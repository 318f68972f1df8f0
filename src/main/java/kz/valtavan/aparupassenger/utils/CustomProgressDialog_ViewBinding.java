/*
 * Fills CustomProgressDialog's text and progress fields from the dialog's view. Each lookup throws
 * if its id is absent or its view has another type.
 */
package kz.valtavan.aparupassenger.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.valtavan.aparupassenger.R;

public class CustomProgressDialog_ViewBinding implements Unbinder {
    private CustomProgressDialog target;

    public CustomProgressDialog_ViewBinding(CustomProgressDialog target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    }

    public void unbind() {}
}
