/*
 * Connects CorpOrderView to its inflated children. Each of the two ids is looked up, cast into the
 * matching field and given a click listener that calls the view's handler.
 */
package kz.valtavan.aparupassenger.utils;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;

import kz.valtavan.aparupassenger.R;

public class CorpOrderView_ViewBinding implements Unbinder {
    private CorpOrderView target;

    private View buttonCorpInfoView;

    private View corpWarnLayoutView;

    public CorpOrderView_ViewBinding(final CorpOrderView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from the source; the description names
        // the field and method for the error message.
        view = Utils.findRequiredView(source, R.id.bt_corp_info, "field 'mButtonCorpInfo' and method 'corpButClick'");
        target.mButtonCorpInfo = Utils.castView(view, R.id.bt_corp_info, "field 'mButtonCorpInfo'", RippleView.class);
        buttonCorpInfoView = view;
        // DebouncingOnClickListener drops clicks that arrive before the previous click has been
        // processed, which filters quick double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.corpButClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.corp_warn_layout, "field 'mCorpWarnLayout' and method 'corpInfoClick'");
        target.mCorpWarnLayout = Utils.castView(view, R.id.corp_warn_layout, "field 'mCorpWarnLayout'", RelativeLayout.class);
        corpWarnLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.corpInfoClick();
            }
        });
    }

    public void unbind() {
    }
}
