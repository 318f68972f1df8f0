package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import kz.valtavan.aparupassenger.R;

/**
 * This activity only looks up views and attaches listeners. State and behaviour live in the
 * CompanionOrderForm, which is created with this activity as its owner.
 */
public class CmpnModifyOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private final CompanionOrderForm form;

    public CmpnModifyOrderActivity() {
        // The form is built before onCreate, so it has no view or context until initWithView runs.
        this.form = new CompanionOrderForm(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of a child screen never triggers
        // a reload.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only the form's own request code causes a reload. Results for other request codes are
        // dropped.
        if (requestCode == form.modifyRequestCode) {
            form.reloadAfterResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companions_create_order);

        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // This must run before any lookup below. Every find call searches this content view, and
        // the form's context comes from it.
        form.initWithView(rootView);

        form.toolbar = form.findViewById(R.id.toolbar);
        // Tags 1 and 2 let the shared point click listener tell departure and arrival apart
        // through the form's tag map.
        form.departurePointView = form.findTaggedView(R.id.ctrlDeparturePoint, 1);
        form.arrivalPointView = form.findTaggedView(R.id.ctrlArrivalPoint, 2);
        form.dateTimePanel = form.findViewById(R.id.ctrlDateTimePanel);
        form.travelDateView = form.findViewById(R.id.ctrlTravelDate);
        form.travelTimeView = form.findViewById(R.id.ctrlTravelTime);
        form.autoContainer = form.findViewById(R.id.ctrlAutoContainer);
        form.addAutoButton = form.findViewById(R.id.btnAddAutoShow);
        form.autoSpinner = form.findViewById(R.id.ctrlAutoList);
        form.priceView = form.findViewById(R.id.ctrlPrice);
        form.noteView = form.findViewById(R.id.ctrlNote);
        form.modifyButton = form.findViewById(R.id.btnModifyOrder);
        form.userModeSpinner = form.findViewById(R.id.switchUserMode);
        form.progressBar = form.findViewById(R.id.progressDataLoading);

        form.departurePointView.setOnClickListener(form.pointClickListener);
        form.arrivalPointView.setOnClickListener(form.pointClickListener);
        form.travelDateView.setOnClickListener(form.dateClickListener);
        form.travelTimeView.setOnClickListener(form.timeClickListener);
        form.modifyButton.setOnClickListener(form.submitClickListener);
        form.addAutoButton.setOnClickListener(form.addAutoClickListener);

        // The receiver hears only local broadcasts with this action string. It stays registered
        // until onDestroy.
        form.cityChangeReceiver = new CompanionApi.CityChangeReceiver();
        form.cityChangeReceiver.setListener(form.cityChangeListener);
        form.cityChangeReceiver.register(this, "COMPANIONS_ORDER_ACTIVITY");

        // The adapters need the activity context, which exists only after initWithView.
        form.autoAdapter = new ArrayAdapter<>(form.getActivity(Activity.class), android.R.layout.simple_spinner_item, form.getCarTypes());
        form.autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form.autoSpinner.setAdapter(form.autoAdapter);
        form.autoSpinner.N(0, 0, 0, 0);
        form.autoSpinner.setOnItemSelectedListener(form.autoSelectedListener);

        form.priceView.addTextChangedListener(form.priceWatcher);

        form.userModeAdapter = new ArrayAdapter<>(form.getActivity(Activity.class), android.R.layout.simple_spinner_item, form.getUserModes());
        form.userModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form.userModeSpinner.setAdapter(form.userModeAdapter);
        form.userModeSpinner.N(0, 0, 0, 0);
        form.userModeSpinner.setOnItemSelectedListener(form.userModeSelectedListener);

        // Loading starts last, so adapters and listeners are in place when data arrives.
        form.loadInitialData();
    }

    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. Unregister errors are reported, not
        // thrown.
        form.cityChangeReceiver.unregister(this);
    }
}
