/*
 * Hosts the companion order editing screen: it inflates the order layout, hands the content view
 * to a CompanionOrderForm, looks up every widget through the form, wires the form's listeners onto
 * them, and starts the form with init(). The form is built in the constructor, before any view
 * exists, so it gains a view only at initWithView. City picks arrive as local broadcasts to the
 * form's receiver, which lives from onCreate to onDestroy, and a car screen that returns RESULT_OK
 * triggers a car reload.
 */
package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import kz.valtavan.aparupassenger.R;

public class CmpnModifyOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private final CompanionOrderForm form;

    public CmpnModifyOrderActivity() {
        this.form = new CompanionOrderForm(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the car list is reloaded only when the
        // launched screen reported RESULT_OK for the form's car request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == form.carRequestCode) {
            form.reloadCars();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companions_create_order);

        // android.R.id.content is the parent of the inflated layout, and the form must be given it
        // before any findViewById or findTaggedView call, since those search the form's stored
        // view.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        form.initWithView(rootView);

        form.toolbar = form.findViewById(R.id.toolbar);
        // Departure and arrival are recorded with tags 1 and 2, and both views share
        // cityClickListener below.
        form.fromView = form.findTaggedView(R.id.ctrlDeparturePoint, 1);
        form.toView = form.findTaggedView(R.id.ctrlArrivalPoint, 2);
        form.dateLayout = form.findViewById(R.id.ctrlDateTimePanel);
        form.dateField = form.findViewById(R.id.ctrlTravelDate);
        form.timeField = form.findViewById(R.id.ctrlTravelTime);
        form.carLayout = form.findViewById(R.id.ctrlAutoContainer);
        form.addCarButton = form.findViewById(R.id.btnAddAutoShow);
        form.carSpinner = form.findViewById(R.id.ctrlAutoList);
        form.priceField = form.findViewById(R.id.ctrlPrice);
        form.descriptionField = form.findViewById(R.id.ctrlNote);
        form.submitButton = form.findViewById(R.id.btnModifyOrder);
        form.orderTypeSpinner = form.findViewById(R.id.switchUserMode);
        form.progressBar = form.findViewById(R.id.progressDataLoading);

        form.fromView.setOnClickListener(form.cityClickListener);
        form.toView.setOnClickListener(form.cityClickListener);
        form.dateField.setOnClickListener(form.dateClickListener);
        form.timeField.setOnClickListener(form.timeClickListener);
        form.submitButton.setOnClickListener(form.submitListener);
        form.addCarButton.setOnClickListener(form.addCarListener);

        form.cityChangeReceiver = new CompanionApi.CityChangeReceiver();
        form.cityChangeReceiver.setListener(form.cityChangeListener);
        // The receiver listens for local broadcasts whose action is COMPANIONS_ORDER_ACTIVITY
        // until onDestroy unregisters it.
        form.cityChangeReceiver.register(this, "COMPANIONS_ORDER_ACTIVITY");

        form.carAdapter = new ArrayAdapter<>(form.getActivity(Activity.class), android.R.layout.simple_spinner_item, form.getCars());
        form.carAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form.carSpinner.setAdapter(form.carAdapter);
        form.carSpinner.setPaddingSafe(0, 0, 0, 0);
        form.carSpinner.setOnItemSelectedListener(form.carSelectedListener);

        form.priceField.addTextChangedListener(form.priceWatcher);

        form.typeAdapter = new ArrayAdapter<>(form.getActivity(Activity.class), android.R.layout.simple_spinner_item, form.getOrderTypes());
        form.typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form.orderTypeSpinner.setAdapter(form.typeAdapter);
        form.orderTypeSpinner.setPaddingSafe(0, 0, 0, 0);
        form.orderTypeSpinner.setOnItemSelectedListener(form.modeSelectedListener);

        // init runs last, after every widget, adapter and listener is in place.
        form.init();
    }

    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; any exception from unregistering is reported
        // rather than thrown.
        form.cityChangeReceiver.unregister(this);
    }
}
