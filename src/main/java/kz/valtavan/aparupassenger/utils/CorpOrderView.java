/*
 * Custom layout that inflates corp_order_layout into itself and binds its views with ButterKnife.
 * Both clickable parts, the info button and the warning layout, open CorpWebActivity on the same
 * fixed details page under ServerUrls.baseUrl.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andexert.library.RippleView;

import kz.valtavan.aparupassenger.R;

import app.common.ServerUrls;

public class CorpOrderView extends LinearLayout {

    @BindView(R.id.bt_corp_info)
    RippleView mButtonCorpInfo;

    @BindView(R.id.corp_warn_layout)
    RelativeLayout mCorpWarnLayout;

    /**
     * Only the attribute constructor exists, so the view can only be created with attributes, as
     * when it is inflated from XML.
     */
    public CorpOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflation must come before bind, because binding looks up the ids among the children
        // just added.
        inflate(getContext(), R.layout.corp_order_layout, this);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.bt_corp_info)
    public void corpButClick() {
        Log.d("CORP_VIEW", "Corp view click");
        Intent intent = new Intent(getContext(), CorpWebActivity.class);
        // The info button passes a fixed details page. The warning layout below passes the same
        // page as its url extra.
        intent.putExtra("url", ServerUrls.baseUrl + "/Page/details/1119");
        getContext().startActivity(intent);
    }

    @OnClick(R.id.corp_warn_layout)
    public void corpInfoClick() {
        Log.d("CORP_VIEW", "Corp view click");
        Intent intent = new Intent(getContext(), CorpWebActivity.class);
        intent.putExtra("url", ServerUrls.baseUrl + "/Page/details/1119");
        getContext().startActivity(intent);
    }
}
