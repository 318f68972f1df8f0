/*
 * A LinearLayout that inflates the held-amount layout into itself and shows a text value given by
 * setValueText. Tapping its info button opens WebViewActivity with a title, the held-amount info
 * URL from ServerUrls and the order id supplied through setIdOrder.
 */
package kz.valtavan.aparupassenger.driver;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andexert.library.RippleView;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.utils.WebViewActivity;

import app.common.ServerUrls;

public class HeldAmountView extends LinearLayout {

    @BindView(R.id.heldAmountButtonInfo)
    RippleView mHeldAmountButtonInfo;
    @BindView(R.id.heldAmountLayout)
    ConstraintLayout mHeldAmountLayout;
    @BindView(R.id.amountValueTextView)
    TextView mAmountValueTextView;

    /**
     * Passed to the intent exactly as stored, so if setIdOrder was never called the id extra is
     * null.
     */
    Integer idOrder;

    public HeldAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        // Inflation must come before ButterKnife.bind, because binding looks up the ids among the
        // inflated children and throws if they are missing.
        inflate(getContext(), R.layout.held_amount_layout, this);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.heldAmountButtonInfo)
    public void heldAmountButtonInfoClick() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.recharge_the_balance));
        ServerUrls serverUrls = new ServerUrls();
        intent.putExtra("url", serverUrls.getHeldAmountCashlessInfoUrl());
        intent.putExtra("id", idOrder);
        getContext().startActivity(intent);
    }

    public void setIdOrder(Integer idOrder) {
        this.idOrder = idOrder;
    }

    public void setValueText(String text) {
        mAmountValueTextView.setText(text);
    }

}
