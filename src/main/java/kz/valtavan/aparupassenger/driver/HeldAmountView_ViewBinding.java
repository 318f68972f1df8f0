/*
 * Binds HeldAmountView's three fields to views under a source root. It also wires the info button
 * to heldAmountButtonInfoClick through a DebouncingOnClickListener, which ignores a click that
 * arrives while an earlier one is still being handled. unbind clears the fields and the click
 * listener, and it may be called only once.
 */
package kz.valtavan.aparupassenger.driver;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;

import kz.valtavan.aparupassenger.R;

public class HeldAmountView_ViewBinding implements Unbinder {
  private HeldAmountView target;

  /**
   * Kept so that unbind can remove the click listener after the target's own field has been
   * cleared.
   */
  private View heldAmountButtonInfoView;

  public HeldAmountView_ViewBinding(final HeldAmountView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.heldAmountButtonInfo, "field 'mHeldAmountButtonInfo' and method 'heldAmountButtonInfoClick'");
    target.mHeldAmountButtonInfo = Utils.castView(view, R.id.heldAmountButtonInfo, "field 'mHeldAmountButtonInfo'", RippleView.class);
    heldAmountButtonInfoView = view;
    // The listener is set on the same view that was cast into the field, so clearing it in unbind
    // stops clicks from reaching the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.heldAmountButtonInfoClick();
      }
    });
    target.mHeldAmountLayout = Utils.findRequiredViewAsType(source, R.id.heldAmountLayout, "field 'mHeldAmountLayout'", ConstraintLayout.class);
    target.mAmountValueTextView = Utils.findRequiredViewAsType(source, R.id.amountValueTextView, "field 'mAmountValueTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HeldAmountView target = this.target;
    // Target is null only after an earlier unbind, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeldAmountButtonInfo = null;
    target.mHeldAmountLayout = null;
    target.mAmountValueTextView = null;

    heldAmountButtonInfoView.setOnClickListener(null);
    heldAmountButtonInfoView = null;
  }
}
