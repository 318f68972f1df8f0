/*
 * Backs a screen that collects an order's start and end cities, travel date and time, a
 * description and, in mode 1 only, a car and a price, then sends it through
 * CompanionApi.createOrder and closes the activity with a result. The owner binds the public views
 * and listeners, then calls init, which reads MODE_NAME and ORDER_ACTION from the starting intent
 * and, for "edit", prefills the fields from the serialized order. Each listener writes to the
 * shared fields (mode, cities, calendar, price, selected car) and then calls refreshViews, which
 * copies those fields back into the views. On success the returned order is put into the matching
 * OrderCache list before the activity finishes.
 */
package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.CompanionOrderModel;
import kz.valtavan.aparupassenger.model.DriverCarModel;
import kz.valtavan.aparupassenger.settings.EditCarActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.MinuteTimePickerDialog;
import app.common.ToastUtils;

import core.AppConfig;
import core.CarCallback;
import core.MessageHelper;
import core.OrderCache;
import core.OrderCallback;

public class CompanionOrderForm extends ScreenHelper {
        public Toolbar toolbar;
        public LinearLayout dateLayout;
        public RelativeLayout carLayout;
        public MaterialAutoCompleteTextView fromView;
        public MaterialAutoCompleteTextView toView;
        public MaterialEditText priceField;
        public MaterialEditText descriptionField;
        public MaterialEditText dateField;
        public MaterialEditText timeField;
        public MaterialSpinner carSpinner;
        public MaterialSpinner orderTypeSpinner;
        public Button submitButton;
        public Button addCarButton;
        public ProgressBar progressBar;
        public ArrayAdapter<DriverCarModel> carAdapter;
        public ArrayAdapter<String> typeAdapter;
        public CompanionApi.CityChangeReceiver cityChangeReceiver;

        /**
         * mode is 1 or 2; carVisibility is derived from it in updateTitles and decides whether the
         * car and price inputs are shown, validated and sent.
         */
        private int mode, selectedCarPosition, carVisibility = View.GONE;
        public int carRequestCode = 1;
        /**
         * Stays 0 for a new order and is set from the passed order only in edit mode.
         */
        private long orderId = 0;
        private Calendar calendar = Calendar.getInstance();
        private Handler handler;
        private String description, title, buttonText, action;
        private Date createdAt;
        /**
         * NaN means no valid price has been entered; validateForm rejects it in mode 1 and
         * refreshViews leaves the price field alone while it holds.
         */
        private Double price = Double.NaN;

        private CompanionApi.CityInfo fromCity;
        private CompanionApi.CityInfo toCity;

        /**
         * One instance is filled again on every submit rather than built fresh.
         */
        private final CompanionOrderModel orderModel = new CompanionOrderModel();
        /**
         * Becomes true once either picker or the edit prefill sets the calendar; until then the
         * date and time fields stay blank and validation fails.
         */
        private boolean dateSelected = false;
        private DriverCarModel selectedCar;
        private ArrayList<String> orderTypeNames;
        private ArrayList<DriverCarModel> cars = new ArrayList<>();
        private final MessageHelper messageHelper = new MessageHelper();

        /**
         * Changes only the hour and minute, so a date picked earlier is kept. Setting the time
         * alone also counts as a chosen date, with the calendar's current day.
         */
        private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                        dateSelected = true;
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        refreshViews();
                }
        };

        public final View.OnClickListener cityClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The clicked view's tag picks the field: 1 opens the chooser for the
                        // start city, 2 for the end city, and any other tag does nothing.
                        switch (getViewTag(v)) {
                                case 1:
                                        openCityChooser(1);
                                        break;
                                case 2:
                                        openCityChooser(2);
                                        break;
                        }
                }
        };
        public final View.OnClickListener dateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        showDatePicker();
                }
        };
        public final View.OnClickListener timeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        showTimePicker();
                }
        };
        public final CompanionApi.CityChangeListener cityChangeListener = new CompanionApi.CityChangeListener() {
                @Override
                public void onCityChanged(CompanionApi.CityInfo cityItem) {
                        // Only city events of this type are taken, so choosers opened for other
                        // purposes don't change this form.
                        if ("cityForCompanionsOrder".equals(cityItem.type)) {
                                onCityChosen(cityItem);
                        }
                }
        };
        public final View.OnClickListener submitListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Type 1 is used in car mode and type 3 otherwise. Any action
                        // other than "create" or "edit" does nothing.
                        if ("create".equals(action)) {
                                if (AppConfig.isCarMode) {
                                        createOrder(1);
                                } else {
                                        createOrder(3);
                                }
                        } else if ("edit".equals(action)) {
                                if (AppConfig.isCarMode) {
                                        editOrder(1);
                                } else {
                                        editOrder(3);
                                }
                        }
                }
        };
        public final View.OnClickListener modeToggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Flips between mode 1 and mode 2; updateTitles then recomputes
                        // carVisibility and may start a car load.
                        mode = ((mode == 1) ? 2 : 1);
                        updateTitles();
                        refreshViews();
                }
        };
        public final View.OnClickListener addCarListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        openCarEditor();
                }
        };
        public final AdapterView.OnItemSelectedListener carSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // An empty list or a negative position clears the car, and
                        // selectedCarPosition -1 stops refreshViews from forcing a spinner
                        // selection.
                        if (cars == null || cars.size() == 0 || position < 0) {
                                selectedCar = null;
                                selectedCarPosition = -1;
                        } else {
                                selectedCar = cars.get(position);
                                // The stored spinner index is one above the list index, the same
                                // offset updateCarSelection uses: the list's first car (index 0)
                                // is kept as 1.
                                selectedCarPosition = position + 1;
                        }
                        refreshViews();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
        };
        public final AdapterView.OnItemSelectedListener modeSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // In edit mode the order type is fixed, so spinner events don't change
                        // mode.
                        if (!"edit".equals(action)) {
                                // Spinner index 0 maps to mode 2 and index 1 to mode 1, the
                                // reverse of updateOrderTypeSpinner and in the same order as
                                // getOrderTypes.
                                if (position == 0) {
                                        mode = 2;
                                } else {
                                        mode = 1;
                                }
                                updateTitles();
                                refreshViews();
                        }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
        };
        public final TextWatcher priceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                        // Any text that doesn't parse gives NaN: "1500" gives 1500.0, while "" or
                        // "15a" give NaN.
                        try {
                                price = Double.parseDouble(s.toString());
                        } catch (Exception e) {
                                price = Double.NaN;
                        }
                }
        };

        public CompanionOrderForm(Object owner) {
                super(owner);
        }

        /**
         * Finds the loaded car whose autoid equals the selected one and selects it at list index +
         * 1; with no match it selects index 0. With no cars or no selection, only the add button
         * and spinner visibility change.
         */
        private void updateCarSelection() {
                updateCarVisibility();
                if (cars != null && selectedCar != null) {
                        int position = 0;
                        for (int i = 0; i < cars.size(); i++) {
                                // Matching by autoid lets the bare DriverCarModel made in edit
                                // mode, which carries only an autoid, find its full list entry.
                                if ((long) cars.get(i).autoid == (long) selectedCar.autoid) {
                                        position = i + 1;
                                        break;
                                }
                        }
                        carSpinner.setSelection(position);
                }
        }

        private void onCityChosen(CompanionApi.CityInfo cityItem) {
                // The chooser result says which field it belongs to; a value other than "from" or
                // "to" changes no city but still refreshes the views.
                if ("from".equals(cityItem.editText)) {
                        fromCity = cityItem;
                } else if ("to".equals(cityItem.editText)) {
                        toCity = cityItem;
                }
                refreshViews();
        }

        /**
         * Sets titles and car visibility for the current mode and action, and in edit mode copies
         * the passed order into the fields. Text keys are built from the page name plus ".title"
         * or ".button" and chosen by mode.
         */
        private void updateTitles() {
                Activity activity = getActivity(Activity.class);
                carVisibility = (mode == 1) ? View.VISIBLE : View.GONE;

                String iniName = "create".equals(action) ? "CreateOrderPage" : "EditOrderPage";
                title = messageHelper.getText(iniName + ".title", mode);
                buttonText = messageHelper.getText(iniName + ".button", mode);
                // Cars load only when the car section is shown; the load runs through a callback
                // and fills the spinner later.
                if (carVisibility == View.VISIBLE) {
                        if (AppConfig.isCarMode) {
                                loadCars(true);
                        } else {
                                loadCars(false);
                        }
                }
                if ("edit".equals(action)) {
                        // Edit mode needs the starting intent to hold the order under
                        // "orderModel".
                        CompanionOrderModel order = (CompanionOrderModel) activity.getIntent().getSerializableExtra("orderModel");
                        orderId = order.getOrder_id();
                        fromCity = new CompanionApi.CityInfo();
                        fromCity.cityId = order.getLocality_from_id();
                        fromCity.cityName = order.getLocality_from_name();

                        toCity = new CompanionApi.CityInfo();
                        toCity.cityId = order.getLocality_to_id();
                        toCity.cityName = order.getLocality_to_name();

                        calendar = Calendar.getInstance();
                        try {
                                // The travel date must be in "yyyy-MM-dd HH:mm" form, e.g.
                                // "2024-05-01 14:30". If parsing fails, the calendar stays at the
                                // current time and dateSelected keeps its value.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                calendar.setTime(format.parse(order.getTravel_date()));
                                dateSelected = true;
                        } catch (ParseException e) {
                                e.printStackTrace();
                        }
                        // Only the autoid is known here; updateCarSelection matches it against the
                        // loaded list to pick the spinner entry.
                        selectedCar = new DriverCarModel();
                        selectedCar.autoid = order.getAuto_id().intValue();
                        updateCarSelection();
                        price = order.getPrice();
                        description = order.getDescr();
                        descriptionField.setText(description);
                        // The order type can't be changed while editing, which
                        // modeSelectedListener also keeps.
                        orderTypeSpinner.setClickable(false);
                        orderTypeSpinner.setEnabled(false);
                }
        }

        /**
         * Makes the bound toolbar the action bar, tints the back arrow white and finishes the
         * activity when navigation is tapped.
         */
        private void setupToolbar() {
                final AppCompatActivity activity = (AppCompatActivity) getActivity(Activity.class);
                activity.setSupportActionBar(toolbar);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                Locale current = ValtavanApplication.getContext().getResources().getConfiguration().locale;
                Locale shouldBeLocale = getContext().getResources().getConfiguration().locale;
                String title = ValtavanApplication.getContext().getString(R.string.companions_bid_creating);
                activity.getSupportActionBar().setTitle(ValtavanApplication.getContext().getString(R.string.companions_bid_creating));
                Drawable back = activity.getResources().getDrawable(R.drawable.back_icon);
                back.setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                activity.getSupportActionBar().setHomeAsUpIndicator(back);
                toolbar.setTitleTextColor(Color.WHITE);

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                activity.finish();
                        }
                });
        }

        /**
         * Gives the caller the completed action as an int (1 for create, 2 for edit) and the
         * order's mode, then closes the activity.
         */
        private void finishWithResult(int activityResult, int action, int mode) {
                Bundle conData = new Bundle();
                conData.putInt("ORDER_ACTION", action);
                conData.putInt("MODE_NAME", mode);
                Intent intent = new Intent();
                intent.putExtras(conData);

                getActivity(Activity.class).setResult(activityResult, intent);
                getActivity(Activity.class).finish();
        }

        /**
         * Every view is null-checked, so this can run before all views are bound.
         */
        private void refreshViews() {
                if (price == null) {
                        price = Double.NaN;
                }
                if (toolbar != null) {
                        toolbar.setTitle(title);
                }
                if (submitButton != null) {
                        submitButton.setText(buttonText);
                }
                if (carLayout != null) {
                        carLayout.setVisibility(carVisibility);
                }
                if (priceField != null) {
                        priceField.setVisibility(carVisibility);
                }

                // The price is shown rounded to a whole number: 1499.6 shows as "1500". Because
                // setText fires priceWatcher, price then becomes 1500.0.
                if (priceField != null && !Double.isNaN(price)) {
                        priceField.setText("" + (int) Math.round(price));
                }
                if (fromView != null && fromCity != null) {
                        fromView.setText(fromCity.cityName);
                }
                if (toView != null && toCity != null) {
                        toView.setText(toCity.cityName);
                }
                if (dateField != null && dateSelected) {
                        dateField.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                }
                if (timeField != null && dateSelected) {
                        timeField.setText(new SimpleDateFormat("HH:mm").format(calendar.getTime()));
                }
                // Applies the spinner index kept by carSelectedListener, which already holds the
                // +1 offset.
                if (carSpinner != null && selectedCar != null && selectedCarPosition >= 0) {
                        carSpinner.setSelection(selectedCarPosition);
                }

        }

        /**
         * Submits a new order, with 1 as the action argument, only after validation passes. The
         * progress bar is hidden in onComplete, and API errors and non-SUCCESS statuses are shown
         * as toasts.
         */
        private void createOrder(int orderType) {
                if (!validateForm()) {
                        return;
                }
                showProgress();
                CompanionOrderModel model = buildOrderModel();

                CompanionApi.createOrder(getApiSession(), mode, orderType, 1, model, new OrderCallback() {
                        @Override
                        public void onComplete() {
                                hideProgress();
                        }

                        @Override
                        public void onError(String message) {
                                ToastUtils.showToast(message);
                        }

                        @Override
                        public void onResult(CompanionOrderModel order, int orderMode, int orderAction, String status, String message) {
                                if ("SUCCESS".equals(status)) {
                                        // The new order goes to the front of the cached list for
                                        // its mode, together with the profile photo and, if a car
                                        // was chosen, the car picture.
                                        List<CompanionOrderModel> orders = getOrderList(orderMode);
                                        order.setAccount_photo(loadDriverProfile().getPic_prev());
                                        if (selectedCar != null) {
                                                order.setAuto_picture(selectedCar.main_pic_prev);
                                        }
                                        orders.add(0, order);
                                        finishWithResult(Activity.RESULT_OK, 1, orderMode);
                                } else {
                                        ToastUtils.showToast(message);
                                }
                        }
                });
        }

        private void editOrder(int orderType) {
                if (!validateForm()) {
                        return;
                }
                showProgress();
                CompanionOrderModel model = buildOrderModel();
                // Uses the same API call as createOrder, but with 2 as the action argument.
                CompanionApi.createOrder(getApiSession(), mode, orderType, 2, model, new OrderCallback() {
                        @Override
                        public void onComplete() {
                                hideProgress();
                        }

                        @Override
                        public void onError(String message) {
                                ToastUtils.showToast(message);
                        }

                        @Override
                        public void onResult(CompanionOrderModel order, int orderMode, int orderAction, String status, String message) {
                                // The returned order replaces the cached entry with the same
                                // order_id in place, so its position in the list stays the same.
                                // For example, a match at index 3 is removed and the new order is
                                // inserted at index 3.
                                List<CompanionOrderModel> orders = getOrderList(orderMode);
                                // When the order is not found, it is added at the front
                                int index = -1;
                                for (int i = 0; i < orders.size(); i++) {
                                        // Objects.equals lets the comparison handle a null
                                        // order_id without throwing.
                                        if (Objects.equals(orders.get(i).order_id, order.order_id)) {
                                                index = i;
                                                break;
                                        }
                                }
                                if (index >= 0) {
                                        orders.remove(index);
                                        orders.add(index, order);
                                } else {
                                        orders.add(0, order);
                                }
                                finishWithResult(Activity.RESULT_OK, 2, orderMode);
                        }
                });
        }

        private void updateCarVisibility() {
                // With no cars, the add-car button takes the spinner's place.
                if (cars != null && cars.size() > 0) {
                        addCarButton.setVisibility(View.GONE);
                        carSpinner.setVisibility(View.VISIBLE);
                } else {
                        addCarButton.setVisibility(View.VISIBLE);
                        carSpinner.setVisibility(View.GONE);
                }
        }

        private void openCarEditor() {
                Activity activity = getActivity(Activity.class);
                Intent carIntent = new Intent(activity, EditCarActivity.class);
                // The result comes back to the activity under carRequestCode; reloadCars is the
                // public hook for loading the list again.
                activity.startActivityForResult(carIntent, carRequestCode);
        }

        private void openCityChooser(int type) {
                String city = "";
                switch (type) {
                        case 1:
                                city = "from";
                                break;
                        case 2:
                                city = "to";
                                break;
                }
                // Passes "from" or "to" so that the chosen city comes back with a matching
                // editText for onCityChosen.
                cityChangeReceiver.openCityChooser("companionsOrder", city, getActivity(Activity.class));
        }

        private void showDatePicker() {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(Activity.class), android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                dateSelected = true;
                                // Sets only the date part, so a time picked earlier stays.
                                calendar.set(year, month, dayOfMonth);
                                refreshViews();
                        }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The minimum is set one second in the past so that today can still be picked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.getDatePicker().setCalendarViewShown(false);
                dialog.show();
        }

        private void showTimePicker() {
                Dialog dialog = new MinuteTimePickerDialog(
                        getActivity(Activity.class),
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                        timeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true

                );
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
        }

        /**
         * MODE_NAME is read as an int and ORDER_ACTION as a string ("create" or "edit"). The
         * intent must carry extras, because conData is used without a null check.
         */
        private void readIntent() {
                Intent intent = getActivity(Activity.class).getIntent();
                Bundle conData = intent.getExtras();
                mode = (int) conData.getInt("MODE_NAME");
                action = (String) conData.getString("ORDER_ACTION");
                updateTitles();
        }

        /**
         * Checks every rule instead of stopping at the first failure, so all invalid inputs get a
         * red stroke together and valid ones have theirs cleared. Car and price are checked only
         * when the car section is shown.
         */
        private boolean validateForm() {
                // The description is read here so that buildOrderModel sends the current text.
                description = descriptionField.getText().toString();
                boolean result = true;
                Drawable error = getActivity(Activity.class).getResources().getDrawable(R.drawable.stroke_red);
                if (fromCity == null) {
                        fromView.setBackgroundDrawable(error);
                        result = false;
                } else {
                        fromView.setBackgroundDrawable(null);
                }
                if (toCity == null) {
                        toView.setBackgroundDrawable(error);
                        result = false;
                } else {
                        toView.setBackgroundDrawable(null);
                }
                if (!dateSelected) {
                        dateLayout.setBackgroundDrawable(error);
                        result = false;
                } else {
                        dateLayout.setBackgroundDrawable(null);
                }
                if (carVisibility == View.VISIBLE) {
                        if (selectedCar == null) {
                                carLayout.setBackgroundDrawable(error);
                                result = false;
                        } else {
                                carLayout.setBackgroundDrawable(null);
                        }
                        if (Double.isNaN(price)) {
                                priceField.setBackgroundDrawable(error);
                                result = false;
                        } else {
                                priceField.setBackgroundDrawable(null);
                        }
                }
                return result;
        }

        /**
         * Reuses one model instance and needs a passed validateForm, because fromCity, toCity and,
         * in mode 1, selectedCar are read without null checks. In mode 2 the auto and price fields
         * are cleared, so values set by an earlier mode 1 build do not stay in the model.
         */
        public CompanionOrderModel buildOrderModel() {
                orderModel.setOrder_id(orderId);
                orderModel.setOrder_type(mode);
                orderModel.setLocality_from_id(fromCity.cityId);
                orderModel.setLocality_from_name(fromCity.cityName);
                orderModel.setLocality_to_id(toCity.cityId);
                orderModel.setLocality_to_name(toCity.cityName);
                orderModel.setTravel_date(calendar.getTime());
                orderModel.setDescr(description);
                orderModel.setCreated_at(createdAt);
                orderModel.setIs_owner(true);
                if (carVisibility == View.VISIBLE) {
                        orderModel.setAuto_id((long) selectedCar.getAutoid());
                        orderModel.setAuto_name(selectedCar.toStringWithYear());
                        orderModel.setPrice(price);
                } else {
                        orderModel.setAuto_id(null);
                        orderModel.setAuto_name(null);
                        orderModel.setPrice(null);
                }
                return orderModel;
        }

        /**
         * Type 1 gives the cached driver orders and type 2 the passenger orders; any other value
         * gives null.
         */
        public List<CompanionOrderModel> getOrderList(int orderType) {
                if (orderType == 1) {
                        return OrderCache.driverOrders;
                } else if (orderType == 2) {
                        return OrderCache.passengerOrders;
                }
                return null;
        }

        public ArrayList<String> getOrderTypes() {
                // Built on first use and cached. Index 0 corresponds to mode 2 and index 1 to mode
                // 1 in both spinner mappings.
                if (orderTypeNames == null) {
                        orderTypeNames = new ArrayList<String>();
                        orderTypeNames.add(ValtavanApplication.getContext().getString(R.string.i_am_passenger));
                        orderTypeNames.add(ValtavanApplication.getContext().getString(R.string.i_am_driver_1));
                }
                return orderTypeNames;
        }

        public void init() {
                // showProgress and hideProgress need this handler, so init must run before any
                // submit. A message with what > 0 shows the progress bar, and 0 hides it.
                handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                                if (msg.what > 0) {
                                        progressBar.setVisibility(View.VISIBLE);
                                } else {
                                        progressBar.setVisibility(View.GONE);
                                }
                        }
                };
                // readIntent must run before refreshViews, because it sets the mode, action,
                // titles and edit prefill that refreshViews displays.
                setupToolbar();
                readIntent();
                refreshViews();
                updateOrderTypeSpinner();
        }

        /**
         * Reloads the car list for the current car mode and selects spinner index 1, which under
         * the +1 offset is the list's first car.
         */
        public void reloadCars() {
                if (AppConfig.isCarMode) {
                        loadCars(true);
                } else {
                        loadCars(false);
                }
                carSpinner.setSelection(1);
        }

        /**
         * Sets the spinner to match the mode: mode 2 selects index 0 and mode 1 selects index 1.
         * Any other mode leaves it unchanged.
         */
        public void updateOrderTypeSpinner() {
                if (mode == 2) {
                        orderTypeSpinner.setSelection(0);
                } else if (mode == 1) {
                        orderTypeSpinner.setSelection(1);
                }
        }

        private void loadCars(Boolean isCar) {
                CompanionApi.loadDriverCars(getApiSession(), new CarCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onError(String message) {
                        }

                        @Override
                        public void onLoaded(ArrayList<?> carList, boolean success) {
                                // The list is cleared and refilled in place, so the reference
                                // returned by getCars stays current. updateCarSelection then
                                // selects the chosen car again in the new list.
                                cars.clear();
                                cars.addAll((List<DriverCarModel>) carList);
                                updateCarVisibility();
                                updateCarSelection();
                        }
                }, isCar);
        }

        /**
         * The progress bar is changed through the handler's message instead of directly.
         */
        public void showProgress() {
                handler.sendEmptyMessage(1);
        }

        public void hideProgress() {
                handler.sendEmptyMessage(0);
        }

        public ArrayList<DriverCarModel> getCars() {
                return cars;
        }
}
