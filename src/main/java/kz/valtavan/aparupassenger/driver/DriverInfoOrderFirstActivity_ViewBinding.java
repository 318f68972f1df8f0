/*
 * Binds views under a layout root onto fields of a DriverInfoOrderFirstActivity, in the shape
 * ButterKnife generates, and later undoes that binding. The constructor looks up each view by id
 * and casts it to the field's declared type. It also attaches one editor-action listener to the
 * auction price field, which forwards to the activity's editorListener. unbind may run only once
 * after construction: it clears every bound field, detaches that listener and drops the references
 * this object kept.
 */
package kz.valtavan.aparupassenger.driver;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;

import kz.valtavan.aparupassenger.R;

public class DriverInfoOrderFirstActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind, which nulls it so that a second unbind can be detected.
   */
  private DriverInfoOrderFirstActivity target;

  /**
   * The auction price view is kept here as well because unbind needs it to remove the listener
   * after the activity's own field has already been cleared.
   */
  private View auctionPriceView;

  public DriverInfoOrderFirstActivity_ViewBinding(final DriverInfoOrderFirstActivity target,
      View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is absent under source or the view is not
    // of the given class. The quoted field text only appears in that error message, so a layout
    // missing any of these ids fails at binding time rather than on first use.
    target.mCorpWarnLayout = Utils.findRequiredViewAsType(source, R.id.corp_warn_layout, "field 'mCorpWarnLayout'", RelativeLayout.class);
    target.mButtonCorpInfo = Utils.findRequiredViewAsType(source, R.id.bt_corp_info, "field 'mButtonCorpInfo'", RippleView.class);
    target.mAuctionTextView = Utils.findRequiredViewAsType(source, R.id.auctionTextView, "field 'mAuctionTextView'", TextView.class);
    target.mAuctionPriceLayout = Utils.findRequiredViewAsType(source, R.id.auctionPriceLayout, "field 'mAuctionPriceLayout'", LinearLayout.class);
    // The view is looked up once and reused for the field, the listener and the kept reference, so
    // all three refer to the same EditText.
    view = Utils.findRequiredView(source, R.id.auction_price, "field 'mAuctionPrice' and method 'editorListener'");
    target.mAuctionPrice = Utils.castView(view, R.id.auction_price, "field 'mAuctionPrice'", EditText.class);
    auctionPriceView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The activity's return value is passed straight back, so editorListener alone decides
        // whether the editor action counts as handled.
        return target.editorListener(textView, actionId, event);
      }
    });
    target.mReduceButton = Utils.findRequiredViewAsType(source, R.id.reduce_auction, "field 'mReduceButton'", ImageButton.class);
    target.mIncreaseButton = Utils.findRequiredViewAsType(source, R.id.increase_auction, "field 'mIncreaseButton'", ImageButton.class);
    target.mCardViewCancel = Utils.findRequiredViewAsType(source, R.id.cardViewCancel, "field 'mCardViewCancel'", CardView.class);
    target.mCardViewOffer = Utils.findRequiredViewAsType(source, R.id.offerCarCardView, "field 'mCardViewOffer'", CardView.class);
    target.mRegTime = Utils.findRequiredViewAsType(source, R.id.regTime, "field 'mRegTime'", TextView.class);
    target.mActTime = Utils.findRequiredViewAsType(source, R.id.actTime, "field 'mActTime'", TextView.class);
    target.mRegImage = Utils.findRequiredViewAsType(source, R.id.regImage, "field 'mRegImage'", ImageView.class);
    target.mActImage = Utils.findRequiredViewAsType(source, R.id.actImage, "field 'mActImage'", ImageView.class);
    target.mDelLayout = Utils.findRequiredViewAsType(source, R.id.delLayout, "field 'mDelLayout'", LinearLayout.class);
    target.helpOnRouteLayot = Utils.findRequiredViewAsType(source, R.id.helpOnRouteLayout, "field 'helpOnRouteLayot'", LinearLayout.class);
    target.mDelPriceTextView = Utils.findRequiredViewAsType(source, R.id.delPriceTextView, "field 'mDelPriceTextView'", TextView.class);
    target.cardInfoLayout = Utils.findRequiredViewAsType(source, R.id.cardInfoLayout, "field 'cardInfoLayout'", LinearLayout.class);
    target.kaspiPayLayout = Utils.findRequiredViewAsType(source, R.id.kaspiPayLayout, "field 'kaspiPayLayout'", LinearLayout.class);
    target.mCorpClientImg = Utils.findRequiredViewAsType(source, R.id.corpClientImg, "field 'mCorpClientImg'", ImageView.class);
    target.mNewMarkupText = Utils.findRequiredViewAsType(source, R.id.newMarkupText, "field 'mNewMarkupText'", TextView.class);
    target.fireIcon = Utils.findRequiredViewAsType(source, R.id.fireIcon, "field 'fireIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    DriverInfoOrderFirstActivity target = this.target;
    // Target is copied to a local first so the instance field can be cleared before the activity's
    // fields are nulled; a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared in the order they were bound, and the listener is removed afterwards
    // through the separately kept view, since target.mAuctionPrice is already null by then.
    target.mCorpWarnLayout = null;
    target.mButtonCorpInfo = null;
    target.mAuctionTextView = null;
    target.mAuctionPriceLayout = null;
    target.mAuctionPrice = null;
    target.mReduceButton = null;
    target.mIncreaseButton = null;
    target.mCardViewCancel = null;
    target.mCardViewOffer = null;
    target.mRegTime = null;
    target.mActTime = null;
    target.mRegImage = null;
    target.mActImage = null;
    target.mDelLayout = null;
    target.helpOnRouteLayot = null;
    target.mDelPriceTextView = null;
    target.cardInfoLayout = null;
    target.kaspiPayLayout = null;
    target.mCorpClientImg = null;
    target.mNewMarkupText = null;
    target.fireIcon = null;

    ((TextView) auctionPriceView).setOnEditorActionListener(null);
    auctionPriceView = null;
  }
}
