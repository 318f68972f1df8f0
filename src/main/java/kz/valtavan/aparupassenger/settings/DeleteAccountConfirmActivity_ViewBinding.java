/*
 * Connects the two annotated fields of DeleteAccountConfirmActivity to views found in the source
 * view, with Utils.findRequiredViewAsType failing at once if an id is absent or of another type,
 * and unbind clears them again.
 */
package kz.valtavan.aparupassenger.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import kz.valtavan.aparupassenger.R;

import butterknife.internal.Utils;

public class DeleteAccountConfirmActivity_ViewBinding implements Unbinder {
  private DeleteAccountConfirmActivity target;

  public DeleteAccountConfirmActivity_ViewBinding(DeleteAccountConfirmActivity target, View source) {
    this.target = target;

    target.smsEditText = Utils.findRequiredViewAsType(source, R.id.sms_edEditText, "field 'smsEditText'", EditText.class);
    target.toolbar_progress_bar = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_bar, "field 'toolbar_progress_bar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DeleteAccountConfirmActivity target = this.target;
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smsEditText = null;
    target.toolbar_progress_bar = null;
  }
}
