/*
 * Binds the views of a fragment's layout to that fragment's fields and later clears them again.
 * The constructor looks each view up by id under the given root view and stores it in the matching
 * field on the target. The unbind method nulls every one of those fields and drops the target.
 * Once unbind has run, a second call throws instead of repeating the work.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import kz.valtavan.aparupassenger.R;

import butterknife.internal.Utils;

/**
 * Holds the fragment only from construction until the first unbind call. During that span the
 * fragment's fields point at views inside source.
 */
public class CallTaxiFragment_ViewBinding implements Unbinder
{
  /**
   * Set in the constructor and cleared by unbind. A null value marks this binding as already
   * spent.
   */
  private CallTaxiFragment target;

  /**
   * source must be the root the fragment's layout was inflated into, because every id below is
   * searched beneath it. The first missing or mistyped view stops binding with an exception, and
   * the fields bound before it stay set.
   */
  public CallTaxiFragment_ViewBinding(CallTaxiFragment target, View source)
  {
    this.target = target;

    // The quoted field name is used only in the error message raised when the id is absent under
    // source or the view is not of the given class.
    target.mIncreaseUrgent = Utils.findRequiredViewAsType(source, R.id.bt_increase_urgent, "field 'mIncreaseUrgent'", Button.class);
    target.mUrgentText = Utils.findRequiredViewAsType(source, R.id.txt_urgentText, "field 'mUrgentText'", TextView.class);
    target.mUrgentLayout = Utils.findRequiredViewAsType(source, R.id.urgentLayout, "field 'mUrgentLayout'", LinearLayout.class);
    target.mBlackListImage = Utils.findRequiredViewAsType(source, R.id.driverAddToBlacklistImageView, "field 'mBlackListImage'", ImageView.class);
    target.mAddressMainTextView = Utils.findRequiredViewAsType(source, R.id.addressMainTextView, "field 'mAddressMainTextView'", TextView.class);
    target.mCardTypeText = Utils.findRequiredViewAsType(source, R.id.cardTypeText, "field 'mCardTypeText'", TextView.class);
    target.mAndroidPriceLayout = Utils.findRequiredViewAsType(source, R.id.androidPriceLayout, "field 'mAndroidPriceLayout'", ConstraintLayout.class);
    target.mPaymentVariantsLayout = Utils.findRequiredViewAsType(source, R.id.paymentVariantsLayout, "field 'mPaymentVariantsLayout'", RelativeLayout.class);
    target.mCardButton = Utils.findRequiredViewAsType(source, R.id.cardButton, "field 'mCardButton'", LinearLayout.class);
    target.mClosePaymentLayout = Utils.findRequiredViewAsType(source, R.id.closePaymentLayout, "field 'mClosePaymentLayout'", ImageView.class);
    target.mTransparentLayout = Utils.findRequiredViewAsType(source, R.id.transparentLayout, "field 'mTransparentLayout'", RelativeLayout.class);
    target.mPaymentVariantsList = Utils.findRequiredViewAsType(source, R.id.paymentVariantsList, "field 'mPaymentVariantsList'", ListView.class);
    target.mPaymentSave = Utils.findRequiredViewAsType(source, R.id.paymentSave, "field 'mPaymentSave'", Button.class);
    target.mRollingPriceTextView = Utils.findRequiredViewAsType(source, R.id.rollingPriceTextView, "field 'mRollingPriceTextView'", TextView.class);
    target.mPayRideType = Utils.findRequiredViewAsType(source, R.id.payRideType, "field 'mPayRideType'", LinearLayout.class);
    target.mPayRideLayout = Utils.findRequiredViewAsType(source, R.id.payRideLayout, "field 'mPayRideLayout'", FrameLayout.class);
    target.mPayRideDoneType = Utils.findRequiredViewAsType(source, R.id.payRideDoneType, "field 'mPayRideDoneType'", LinearLayout.class);
    target.mPayRideDoneLayout = Utils.findRequiredViewAsType(source, R.id.payRideDoneLayout, "field 'mPayRideDoneLayout'", FrameLayout.class);
    target.mPayRideButton = Utils.findRequiredViewAsType(source, R.id.payRideButton, "field 'mPayRideButton'", TextView.class);
    target.mPayRideDoneButton = Utils.findRequiredViewAsType(source, R.id.payRideDoneButton, "field 'mPayRideDoneButton'", TextView.class);
    target.mCardButtonLayout = Utils.findRequiredViewAsType(source, R.id.cardButtonLayout, "field 'mCardButtonLayout'", FrameLayout.class);
    // Bound as a plain View with no class check, so any widget type under this id is accepted.
    target.mCenterShim = Utils.findRequiredView(source, R.id.centerShim, "field 'mCenterShim'");
    target.mRollingPriceLayout = Utils.findRequiredViewAsType(source, R.id.rollingPriceLayout, "field 'mRollingPriceLayout'", LinearLayout.class);
    target.mMoveLeft = Utils.findRequiredViewAsType(source, R.id.moveLeft, "field 'mMoveLeft'", ImageView.class);
    target.mMoveRight = Utils.findRequiredViewAsType(source, R.id.moveRight, "field 'mMoveRight'", ImageView.class);
    target.mTariffsListViewLayout = Utils.findRequiredViewAsType(source, R.id.tariffsListViewLayout, "field 'mTariffsListViewLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind()
  {
    // Copies target into a local before clearing the field, so the fields below can still be
    // reached. A repeated call then finds null and throws rather than silently doing nothing.
    CallTaxiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the fragment outlive its view hierarchy without keeping
    // the destroyed views alive.
    target.mIncreaseUrgent = null;
    target.mUrgentText = null;
    target.mUrgentLayout = null;
    target.mBlackListImage = null;
    target.mAddressMainTextView = null;
    target.mCardTypeText = null;
    target.mAndroidPriceLayout = null;
    target.mPaymentVariantsLayout = null;
    target.mCardButton = null;
    target.mClosePaymentLayout = null;
    target.mTransparentLayout = null;
    target.mPaymentVariantsList = null;
    target.mPaymentSave = null;
    target.mRollingPriceTextView = null;
    target.mPayRideType = null;
    target.mPayRideLayout = null;
    target.mPayRideDoneType = null;
    target.mPayRideDoneLayout = null;
    target.mPayRideButton = null;
    target.mPayRideDoneButton = null;
    target.mCardButtonLayout = null;
    target.mCenterShim = null;
    target.mRollingPriceLayout = null;
    target.mMoveLeft = null;
    target.mMoveRight = null;
    target.mTariffsListViewLayout = null;
  }
}
