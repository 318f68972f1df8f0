/*
 * Shows the driver's vehicles, fetched from the server each time the activity resumes, and lets
 * each entry be edited, given a new photo, deleted or made active through a popup menu. The list
 * lives in cars, which the adapter and every handler share; handlers take a list position and turn
 * it into the server's autoid when they send a request. Delete and activate change cars in place
 * and push it back with carsAdapter.setCars. Adding and editing open EditCarActivity, and the
 * reload in onResume refreshes the list on return. Server answers also update the stored has-car
 * flag and the active car details.
 */
package kz.valtavan.aparupassenger.settings.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.FeedHelper;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverCarModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Transport;
import kz.valtavan.aparupassenger.settings.EditCarActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.DialogHelper;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;
import com.google.gson.reflect.TypeToken;

public class MyCarsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Null until a load parses. If parsing throws, the previous list is kept; an empty body makes
     * Gson return null, which sets this to null.
     */
    private List<DriverCarModel> cars = null;
    /**
     * Replaced with a new adapter on every successful load; the delete and activate handlers
     * refresh it through setCars.
     */
    private CarListAdapter carsAdapter;

    private ListView carsListView;
    private ProgressBar progressBar;
    private Button addCarButton;
    private TextView emptyTextView;
    private boolean showAlert = false;
    /**
     * Kept so onDestroy can dismiss it if it is still showing when the activity goes away.
     */
    private AlertDialog alertDialog;
    private PreferenceStore prefs;

    /**
     * carIndex is the position in cars. Edit and change-photo pass the car as JSON along with a
     * mode and the position, using startActivity rather than a result; their changes show up
     * through the reload in onResume. Returns true to consume the click and false for unknown
     * items.
     */
    private boolean handleCarMenuItem(final int carIndex, final MenuItem item) {
        Gson gson = new Gson();

        switch (item.getItemId()) {
            case R.id.edit:
                Intent editIntent = new Intent(ValtavanApplication.getContext(), EditCarActivity.class);
                editIntent.putExtra("car", gson.toJson(cars.get(carIndex)));
                editIntent.putExtra("mode", "edit");
                editIntent.putExtra("position", carIndex);
                startActivity(editIntent);

                return true;
            case R.id.change_photo:
                Intent photoIntent = new Intent(ValtavanApplication.getContext(), EditCarActivity.class);
                photoIntent.putExtra("car", gson.toJson(cars.get(carIndex)));
                photoIntent.putExtra("bottom", true);
                photoIntent.putExtra("mode", "change_photo");
                photoIntent.putExtra("position", carIndex);
                photoIntent.putExtra("isOpenedViaProfile", true);
                startActivity(photoIntent);
                return true;
            case R.id.delete:
                showDeleteDialog(carIndex);
                return true;
            case R.id.setActive:
                // Sends the server id of the car, not its list position.
                setActiveCar(cars.get(carIndex).getAutoid());
                return true;
            default:
                return false;
        }
    }

    /**
     * For the walking-courier type the edit and change-photo items are removed, since those
     * screens are not offered for it. Any exception while building or showing the popup is
     * reported with the anchor view and swallowed, so no menu appears.
     */
    private void showCarMenu(final View view, final int carIndex) {
        try {
            final PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.my_cars_options_menu);
            if (Transport.isWalkingCourier(cars.get(carIndex).autotypeid)) {
                popup.getMenu().removeItem(R.id.change_photo);
                popup.getMenu().removeItem(R.id.edit);
            }

            // Gravity is only set on API M and above; older devices keep the default placement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popup.setGravity(Gravity.END);
            }

            popup.setOnMenuItemClickListener(item -> handleCarMenuItem(carIndex, item));

            popup.show();
        } catch (Exception ex) {
            ErrorReporter.reportError(ex, view);
        }
    }

    //region Logic

    private void keepScreenOnIfNeeded() {

        if (prefs.isDriver() && prefs.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * With both brand and model present, both are URL-decoded as UTF-8 and set as the message: the
     * brand, or the localized type name for walking couriers, then the model. A decode error is
     * reported, and any value not yet decoded stays empty. Without them, a known type id supplies
     * the title instead, for example autotypeid 3 formats from_your_carlist with "" and
     * car_type_3. If neither is present the dialog has only its buttons.
     */
    private void showDeleteDialog(final int carIndex) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        String transportName = "";
        if (cars.get(carIndex).getAutomodel() != null && cars.get(carIndex).getAutobrand() != null) {
            String model = "";
            String brand = "";

            try {
                model = URLDecoder.decode(cars.get(carIndex).getAutomodel(), "utf-8");
                brand = URLDecoder.decode(cars.get(carIndex).getAutobrand(), "utf-8");
            } catch (Exception ex) {
                ErrorReporter.reportError(ex, cars.get(carIndex).getAutomodel(), cars.get(carIndex).getAutobrand(), prefs == null ? "" : prefs.getAccountId());
            }
            String transportNameString = transportName;
            if (Transport.isWalkingCourier(cars.get(carIndex).autotypeid)) {
                transportNameString = this.getResources().getString(Transport.getTransportNameById(cars.get(carIndex).autotypeid).getTransportName());
            } else {
                transportNameString = brand;
            }
            builder1.setMessage(String.format(getString(R.string.from_your_carlist), transportNameString, model));
        } else if (cars.get(carIndex).getAutotypeid() != null) {
            // Ids 1 to 6 map to fixed strings; the walking-courier type takes its name from
            // Transport, and any other id leaves transportName empty.
            if (cars.get(carIndex).getAutotypeid() == 1) {
                transportName = getString(R.string.car_type_1);
            } else if (cars.get(carIndex).getAutotypeid() == 2) {
                transportName = getString(R.string.car_type_2);
            } else if (cars.get(carIndex).getAutotypeid() == 3) {
                transportName = getString(R.string.car_type_3);
            } else if (cars.get(carIndex).getAutotypeid() == 4) {
                transportName = getString(R.string.car_type_4);
            } else if (cars.get(carIndex).getAutotypeid() == 5) {
                transportName = getString(R.string.car_type_5);
            } else if (cars.get(carIndex).getAutotypeid() == 6) {
                transportName = getString(R.string.car_type_6);
            } else if (Transport.isWalkingCourier(cars.get(carIndex).autotypeid)) {
                String transportNameString = this.getResources().getString(Transport.getTransportNameById(cars.get(carIndex).autotypeid).getTransportName());
                transportName = transportNameString;
            }
            builder1.setTitle(String.format(getString(R.string.from_your_carlist), "", transportName));
        }

        // OK turns the position into an id and sends the delete request; the other button only
        // cancels the dialog.
        builder1.setPositiveButton(getString(R.string.OK), (di, which) -> MyCarsActivity.this.onDeleteConfirmed(carIndex, di, which));
        builder1.setNegativeButton(getString(R.string.search4), MyCarsActivity::dismissDialog);
        builder1.show();
    }

    /**
     * Hides the list and shows the spinner while loading. onFinish runs after both success and
     * failure, so the list comes back either way. On failure the old cars and adapter stay in
     * place.
     */
    private void loadCars() {
        carsListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.sendAutoList(null, null, null, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                carsListView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Gson gson = new Gson();
                    Type t = new TypeToken<List<DriverCarModel>>() {
                    }.getType();
                    // Parses a JSON array of cars through a TypeToken so Gson knows the element
                    // type; the cast is unchecked.
                    cars = (List<DriverCarModel>) gson.fromJson(responseString, t);
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, responseString);
                }

                // With no list there is nothing to show, so the old adapter and the empty-text
                // state are left as they were.
                if (cars == null) return;

                carsAdapter = new CarListAdapter(MyCarsActivity.this, cars);
                carsListView.setAdapter(carsAdapter);

                // Keeps the stored has-car flag matching the server list: set for one or more
                // cars, cleared for none.
                if (cars.size() > 0) {
                    emptyTextView.setVisibility(View.GONE);
                    prefs.setExistCar();
                } else {
                    emptyTextView.setVisibility(View.VISIBLE);
                    prefs.clearExistCar();
                }
            }
        });
    }


    //endregion

    //region Activity Methods

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addCarButton) {
            // Request code 1. This class handles no result; the list refreshes through onResume
            // when the user comes back.
            startActivityForResult(new Intent(this, EditCarActivity.class), 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_cars_layout);
        // prefs must exist before keepScreenOnIfNeeded reads it.
        prefs = new PreferenceStore(this);
        keepScreenOnIfNeeded();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.my_transport));
        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // These lookups must follow setContentView, and the listeners set below rely on them.
        progressBar = findViewById(R.id.progressBar);
        carsListView = findViewById(R.id.carsListView);
        emptyTextView = findViewById(R.id.emptyAutoListTextView);
        addCarButton = findViewById(R.id.addCarButton);
        addCarButton.setOnClickListener(this);

        carsListView.setOnItemClickListener(this);

        // Stores the "show_alert" extra in showAlert and shows the confirm dialog only when it is
        // true.
        if (showAlert = getIntent().getBooleanExtra("show_alert", false)) {
            alertDialog = DialogHelper.standartAlert(this, getString(R.string.feed_confirm_auto));
            alertDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return from EditCarActivity, so the list always
        // reflects the server.
        loadCars();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so no dialog stays attached to a finished activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    //endregion

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position indexes cars directly, because the adapter is built from the same list.
        showCarMenu(view, position);
    }

    /**
     * Used as a method reference for the delete dialog's cancel button.
     */
    private static void dismissDialog(final DialogInterface di, final int which) {
        di.cancel();
    }

    /**
     * carId is the server's autoid. A request failure shows a toast and switches server; the list
     * is left unchanged.
     */
    private void setActiveCar(final int carId) {
        ApiClient.sendIntId(MyCarsActivity.this, false, getString(R.string.changing_data), getString(R.string.please_wait), carId, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ResponseModel result = null;
                try {
                    Gson gson = new Gson();

                    result = gson.fromJson(responseString, ResponseModel.class);

                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, responseString);
                }

                if (result != null) {

                    if (result.getCode().equals("SUCCESS")) {
                        // On SUCCESS the three cached feed lists are cleared and
                        // FeedHelper.bindDriverFeedWithFlag(true) is called before the local list
                        // is updated.
                        prefs.setNewFeeds(null);
                        prefs.setNewMinibusFeeds(null);
                        prefs.setFeedRouteTaxiOrders(null);

                        FeedHelper.bindDriverFeedWithFlag(true);

                        // Marks only the car whose id matches as active and every other car as
                        // inactive. For the match it stores id, name and type, and builds the
                        // "car" extra from the non-empty parts; for example, brand "Kia", empty
                        // model and number "777" give "Kia, 777".
                        for (DriverCarModel currentCar : cars) {
                            if (currentCar.getAutoid() == carId) {
                                currentCar.setIsactive(true);
                                prefs.setActiveCarId(currentCar.getAutoid());
                                prefs.setActiveCarName(currentCar.getAutobrand() + " " + currentCar.getAutomodel() + ", " + currentCar.getStatenumber());
                                prefs.setCarType(currentCar.getAutotypeid());
                                Intent data = new Intent();
                                String carInfo = "";
                                if (currentCar.getAutobrand() != null && !currentCar.getAutobrand().isEmpty()) {
                                    carInfo += currentCar.getAutobrand();
                                }
                                if (currentCar.getAutomodel() != null && !currentCar.getAutomodel().isEmpty()) {
                                    carInfo += ", " + currentCar.getAutomodel();
                                }
                                if (currentCar.getStatenumber() != null && !currentCar.getStatenumber().isEmpty()) {
                                    carInfo += ", " + currentCar.getStatenumber();
                                }
                                data.putExtra("car", carInfo);

                                // The result is set but the activity stays open, so the caller
                                // gets it when the user leaves.
                                MyCarsActivity.this.setResult(RESULT_OK, data);

                            } else {
                                currentCar.setIsactive(false);
                            }
                        }

                        carsAdapter.setCars(cars);
                    } else if (result.getCode().equals("ERROR_HASACTIVEROUTE")) {
                        ToastUtils.showToast(result.getText());
                    }
                }
            }
        });
    }

    /**
     * Removes the car from the local list only after the server answers SUCCESS, and does not
     * reload from the server.
     */
    private void deleteCar(final int carId) {
        ApiClient.sendAutoDelete(null, null, null, null, carId, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ResponseModel result = null;
                try {
                    Gson gson = new Gson();

                    result = gson.fromJson(responseString, ResponseModel.class);

                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, responseString);
                }

                if (result != null) {

                    if (result.getCode().equals("SUCCESS")) {

                        // The server's text is shown whether the answer is a success or not.
                        ToastUtils.showToast(result.getText());

                        for (DriverCarModel currentCar : cars) {
                            if (currentCar.getAutoid() == carId) {
                                // The break ends the for-each right after the removal; going on
                                // would make the list iterator throw
                                // ConcurrentModificationException.
                                cars.remove(currentCar);
                                break;
                            }
                        }

                        carsAdapter.setCars(cars);
                    } else {
                        ToastUtils.showToast(result.getText());
                    }
                }
            }
        });
    }

    private void onDeleteConfirmed(final int carIndex, final DialogInterface dialog, final int which) {
        // Reads the id at confirm time from the position the dialog was opened for.
        final int carId = cars.get(carIndex).getAutoid();
        deleteCar(carId);
    }

}
