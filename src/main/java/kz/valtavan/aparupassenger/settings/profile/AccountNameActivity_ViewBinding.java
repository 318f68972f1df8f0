/*
 * Fills the activity's two bound fields with the views of those ids found under source, and fails
 * if either is missing or of the wrong type. unbind clears the fields again.
 */
package kz.valtavan.aparupassenger.settings.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import kz.valtavan.aparupassenger.R;

import butterknife.internal.Utils;

public class AccountNameActivity_ViewBinding implements Unbinder {
    private AccountNameActivity target;

    public AccountNameActivity_ViewBinding(AccountNameActivity target, View source) {
        this.target = target;

        target.accountNameEditText = Utils.findRequiredViewAsType(source, R.id.accountNameEditText, "field 'accountNameEditText'", EditText.class);
        target.toolbar_progress_bar = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_bar, "field 'toolbar_progress_bar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        AccountNameActivity target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.accountNameEditText = null;
        target.toolbar_progress_bar = null;
    }
}
