/*
 * Shows one tab of companion orders as a list, leaving the work to a CompanionsFragment presenter
 * built in the constructor. onCreateView reads the tab mode, inflates the tab plus a header,
 * footer and choice panel, hands the views to the presenter, attaches the presenter's listeners,
 * and then calls setupViews and onWorkStart; onDestroyView calls onWorkEnd. Visibility changes,
 * results from a modify screen and the interactive flag are all forwarded to the presenter.
 */
package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kz.valtavan.aparupassenger.R;

import core.CompanionListAdapter;

public class CompanionOrdersFragment extends Fragment {
    private final CompanionsFragment presenter;
    private String title;
    TextView cantFindCarView;

    /**
     * Stores the mode under currentMode; onCreateView reads the arguments without a null check, so
     * the fragment is expected to be created here.
     */
    public static CompanionOrdersFragment newInstance(int mode) {
        CompanionOrdersFragment res = new CompanionOrdersFragment();
        Bundle args = new Bundle();
        args.putInt("currentMode", mode);
        res.setArguments(args);
        return res;
    }

    public CompanionOrdersFragment() {
        this.presenter = new CompanionsFragment(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying data with request code 1 are forwarded; a missing ORDER_ACTION or
        // MODE_NAME extra reads as 0.
        if (data != null) {
            if (requestCode == 1) {
                Bundle b = data.getExtras();
                Integer orderType = b.getInt("ORDER_ACTION");
                Integer mode = b.getInt("MODE_NAME");
                presenter.onModifyResult(orderType, mode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mode is set before the adapter below is built, because the adapter is given
        // presenter.getMode().
        int mode = getArguments().getInt("currentMode");
        presenter.setMode(mode);

        View res = inflater.inflate(R.layout.companions_order_tab, container, false);
        presenter.initWithView(res);
        presenter.emptyStateView = presenter.inflateLayout(R.layout.companions_search_header);
        presenter.loadingFooter = presenter.inflateLayout(R.layout.companions_search_footer);
        presenter.controlsLayout = presenter.inflateLayout(R.layout.companions_choice_dlg);
        presenter.cityChangeReceiver = new CompanionApi.CityChangeReceiver();
        presenter.listView = presenter.findViewById(R.id.listOrders);
        presenter.createButton = presenter.findViewById(R.id.btnShowCreateOrderDlg);
        // When isAdded() is false, presenter.adapter keeps whatever value it already held.
        if (isAdded())
            presenter.adapter = new CompanionListAdapter(presenter.getActivity(Activity.class),
                    presenter.getOrders(),
                    presenter.getMode(),
                    this);
        // The two city fields inside the header get tags 1 and 2 and share cityClickListener.
        presenter.fromCityText = presenter.findTaggedViewIn(presenter.emptyStateView, R.id.cityFromEditText, 1);
        presenter.toCityText = presenter.findTaggedViewIn(presenter.emptyStateView, R.id.cityToEditText, 2);
        presenter.clearToButton = presenter.findViewOfType(presenter.emptyStateView, R.id.iconCircleCrossDelete, null);
        presenter.progressBar = presenter.findViewById(R.id.progressDataLoading);
        // The header is added before setAdapter; older ListView versions reject addHeaderView once
        // an adapter is set.
        presenter.listView.addHeaderView(presenter.emptyStateView);

        presenter.listView.setAdapter(presenter.adapter);
        presenter.listView
                .setOnScrollListener(presenter.scrollListener);
        presenter.fromCityText.setOnClickListener(presenter.cityClickListener);
        presenter.toCityText.setOnClickListener(presenter.cityClickListener);
        presenter.clearToButton.setOnClickListener(presenter.clearToClickListener);
        presenter.findTaggedViewFromRoot(R.id.btnShowCreateOrderDlg, 0, TextView.class)
                .setOnClickListener(presenter.createOrderClickListener);
        // Both choice buttons and the create button share createOrderClickListener and carry
        // distinct tags: 0 for create, 1 for driver, 2 for passenger.
        presenter.bindTaggedView(presenter.controlsLayout,
                        R.id.btnCompanionsChoicePassenger,
                        2,
                        TextView.class)
                .setOnClickListener(presenter.createOrderClickListener);
        presenter.bindTaggedView(presenter.controlsLayout,
                        R.id.btnCompanionsChoiceDriver,
                        1,
                        TextView.class)
                .setOnClickListener(presenter.createOrderClickListener);

        // Only the listener is set here; this method does not register the receiver.
        presenter.cityChangeReceiver.setListener(presenter.cityChangeListener);

        // setupViews and onWorkStart run last, once every view and listener is assigned.
        presenter.setupViews();
        presenter.onWorkStart();

        return res;
    }

    @Override
    public void onDestroyView() {
        // onWorkEnd runs before the view hierarchy is torn down.
        getPresenter().onWorkEnd();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getPresenter().onVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstaceState) {
        super.onViewCreated(view, savedInstaceState);
        // cantFindCarView is found only after onCreateView returns, so updateCantFindText needs
        // this to have run first.
        cantFindCarView = view.findViewById(R.id.tvCantFindCar);
    }

    public void updateCantFindText(String title) {
        this.title = title;
        String cargoTitle = getResources().getString(R.string.cpmn_title_cargo);
        String passengerTitle = getResources().getString(R.string.cpmn_title_passengers);
        // A title matching neither the cargo string nor the passengers string leaves the text
        // unchanged.
        if (this.title.equals(cargoTitle)) {
            cantFindCarView.setText(getResources().getString(R.string.cant_find_cargo));
        }
        if (this.title.equals(passengerTitle)) {
            cantFindCarView.setText(getResources().getString(R.string.cant_find_passenger));
        }
    }

    public CompanionsFragment getPresenter() {
        return presenter;
    }

    public void setInteractive(boolean isInteractive) {
        // busy is the inverse, so setInteractive(false) sets it true.
        presenter.busy = !isInteractive;
    }
}
