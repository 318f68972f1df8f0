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

        target.accountNameEditText = Utils.d(source, R.id.accountNameEditText, "field 'accountNameEditText'", EditText.class);
        target.toolbar_progress_bar = Utils.d(source, R.id.toolbar_progress_bar, "field 'toolbar_progress_bar'", ProgressBar.class);
    }

}
