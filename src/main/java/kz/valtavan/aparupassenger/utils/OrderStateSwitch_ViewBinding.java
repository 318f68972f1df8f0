/*
 * Assigns OrderStateSwitch's sixteen view fields from a source view and clears them again. The
 * constructor looks up each id with Utils.findRequiredViewAsType, which fails with a message
 * naming the field if a view is missing or has the wrong type. unbind nulls the same fields and
 * may be called only once per binding.
 */
package kz.valtavan.aparupassenger.utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import kz.valtavan.aparupassenger.R;
import butterknife.internal.Utils;

public class OrderStateSwitch_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and it doubles as the marker that the bindings are
   * still live.
   */
  private OrderStateSwitch target;

  public OrderStateSwitch_ViewBinding(OrderStateSwitch target, View source) {
    this.target = target;

    // The lookups run in four groups of four, in the order switches, warning icons, counts, then
    // containers, with each id matched to the field of the same view type.
    target.mTaxiSwitch = Utils.findRequiredViewAsType(source, R.id.taxiSwitch, "field 'mTaxiSwitch'", ImageButton.class);
    target.mDeliverySwitch = Utils.findRequiredViewAsType(source, R.id.deliverySwitch, "field 'mDeliverySwitch'", ImageButton.class);
    target.mCorpSwitch = Utils.findRequiredViewAsType(source, R.id.corpSwitch, "field 'mCorpSwitch'", ImageButton.class);
    target.mDrawSwitch = Utils.findRequiredViewAsType(source, R.id.drawSwitch, "field 'mDrawSwitch'", ImageButton.class);
    target.mTaxi_exclamation_icon = Utils.findRequiredViewAsType(source, R.id.taxi_exclamation_icon, "field 'mTaxi_exclamation_icon'", ImageView.class);
    target.mDelivery_exclamation_icon = Utils.findRequiredViewAsType(source, R.id.delivery_exclamation_icon, "field 'mDelivery_exclamation_icon'", ImageView.class);
    target.mCorp_exclamation_icon = Utils.findRequiredViewAsType(source, R.id.corp_exclamation_icon, "field 'mCorp_exclamation_icon'", ImageView.class);
    target.mDraw_exclamation_icon = Utils.findRequiredViewAsType(source, R.id.draw_exclamation_icon, "field 'mDraw_exclamation_icon'", ImageView.class);
    target.mTaxiNumber = Utils.findRequiredViewAsType(source, R.id.taxiNumber, "field 'mTaxiNumber'", TextView.class);
    target.mDeliveryNumber = Utils.findRequiredViewAsType(source, R.id.deliveryNumber, "field 'mDeliveryNumber'", TextView.class);
    target.mCorpNumber = Utils.findRequiredViewAsType(source, R.id.corpNumber, "field 'mCorpNumber'", TextView.class);
    target.mDrawNumber = Utils.findRequiredViewAsType(source, R.id.drawNumber, "field 'mDrawNumber'", TextView.class);
    target.mTaxiLayout = Utils.findRequiredViewAsType(source, R.id.taxiLayout, "field 'mTaxiLayout'", ConstraintLayout.class);
    target.mDeliveryLayout = Utils.findRequiredViewAsType(source, R.id.deliveryLayout, "field 'mDeliveryLayout'", ConstraintLayout.class);
    target.mCorpLayout = Utils.findRequiredViewAsType(source, R.id.corpLayout, "field 'mCorpLayout'", ConstraintLayout.class);
    target.mDrawLayout = Utils.findRequiredViewAsType(source, R.id.drawLayout, "field 'mDrawLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    OrderStateSwitch target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields are nulled, so the binding is treated as cleared
    // from this point on.
    this.target = null;

    // Drops the target's references to every bound view, so its view fields stay null after
    // unbind.
    target.mTaxiSwitch = null;
    target.mDeliverySwitch = null;
    target.mCorpSwitch = null;
    target.mDrawSwitch = null;
    target.mTaxi_exclamation_icon = null;
    target.mDelivery_exclamation_icon = null;
    target.mCorp_exclamation_icon = null;
    target.mDraw_exclamation_icon = null;
    target.mTaxiNumber = null;
    target.mDeliveryNumber = null;
    target.mCorpNumber = null;
    target.mDrawNumber = null;
    target.mTaxiLayout = null;
    target.mDeliveryLayout = null;
    target.mCorpLayout = null;
    target.mDrawLayout = null;
  }
}
