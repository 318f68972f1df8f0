package kz.valtavan.aparupassenger.driver.minibus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.dates.CreateMinibusFragment;
import app.dates.MinibusDetailFragment;
import app.dates.MinibusRequestFragment;
import app.device.ApiClient;
import app.minibus.DriverMinibusViewModel;
import app.minibus.DriverSharedViewModel;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.services.DriverFeedService;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.SnackbarHelper;

/**
 * Host of the driver's minibus (route taxi) screens: passenger requests of a feed update, route
 * details and route creation, one at a time in R.id.frameLayoutContainer.
 * <p>
 * The extras say what to show first: "minibusActivityFragmentName" ("MinibusRequest" by default,
 * "MinibusCreater" for a new route, any other value is a details status such as
 * "MinibusDetailsRequestHistory"), "minibusActivityBundleString" (the JSON the fragment needs)
 * and "latitude"/"longitude". The fragments report what happened through DriverSharedViewModel.
 */
public class DriverMinibusActivity extends AppCompatActivity {

    public static final String FRAGMENT_REQUEST = "MinibusRequest";
    public static final String FRAGMENT_CREATER = "MinibusCreater";

    private DriverMinibusViewModel minibusViewModel;
    private DriverSharedViewModel sharedViewModel;
    private SnackbarReceiver snackbarReceiver;

    /**
     * Shows a snackbar with an optional sound for any "SNACKBAR" broadcast, on the view it was
     * made for.
     */
    public static class SnackbarReceiver extends BroadcastReceiver {
        private final View view;

        public SnackbarReceiver(View view) {
            this.view = view;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("SNACKBAR_MSG");
            String soundType = intent.getStringExtra("SNACKBAR_SND");

            if (view != null && message != null) {
                SnackbarHelper.show(message, soundType, view).playSound();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_minibus);

        minibusViewModel = new ViewModelProvider(this).get(DriverMinibusViewModel.class);
        sharedViewModel = new ViewModelProvider(this).get(DriverSharedViewModel.class);

        minibusViewModel.getState().observe(this, this::renderState);
        sharedViewModel.getOperation().observe(this, this::onOperation);

        // After a restart the fragment manager brings the shown fragment back by itself.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            minibusViewModel.getValuesFromBundle(extras != null ? extras : new Bundle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (snackbarReceiver == null) {
            snackbarReceiver = new SnackbarReceiver(findViewById(R.id.frameLayoutContainer));
        }
        registerReceiver(snackbarReceiver, new IntentFilter("SNACKBAR"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(snackbarReceiver);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(e);
        }
    }

    private void renderState(DriverMinibusViewModel.ViewState state) {
        if (state instanceof DriverMinibusViewModel.ViewState.Success) {
            DriverMinibusViewModel.ViewState.Success success = (DriverMinibusViewModel.ViewState.Success) state;
            // The LiveData hands its last state to every new observer; a fragment that is already
            // shown (after a rotation) is kept.
            if (getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer) != null) {
                return;
            }
            openFirstFragment(success.getFragmentName(), success.getCurrentLatitude(),
                    success.getCurrentLongitude(), success.getBundleString());
        } else if (state instanceof DriverMinibusViewModel.ViewState.CallMinibusCreaterFragment) {
            DriverMinibusViewModel.ViewState.CallMinibusCreaterFragment creater = (DriverMinibusViewModel.ViewState.CallMinibusCreaterFragment) state;
            if (getSupportFragmentManager().findFragmentByTag(MainActivity.miniBusCreaterFragment) != null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("routeTaxiBeforeCreateModel", creater.getRouteTaxiBeforeCreateString());
            bundle.putInt("MINIBUS_CREATER_COUNT_SEAT", creater.getCount());
            bundle.putDouble("MINIBUS_CREATER_LATITUDE", minibusViewModel.getCurrentLatitude());
            bundle.putDouble("MINIBUS_CREATER_LONGITUDE", minibusViewModel.getCurrentLongitude());
            showFragment(new CreateMinibusFragment(), bundle, MainActivity.miniBusCreaterFragment);
        } else if (state instanceof DriverMinibusViewModel.ViewState.Error) {
            ToastUtils.showToast(((DriverMinibusViewModel.ViewState.Error) state).getError());
        } else if (state instanceof DriverMinibusViewModel.ViewState.ShowOffertDialog) {
            DialogHelper.showLargeTextAlert(
                    R.layout.standart_alert_dialog,
                    getString(R.string.close),
                    ((DriverMinibusViewModel.ViewState.ShowOffertDialog) state).getText(),
                    null,
                    this);
        }
    }

    private void openFirstFragment(String fragmentName, double latitude, double longitude, String bundleString) {
        if (FRAGMENT_CREATER.equals(fragmentName)) {
            // The creater needs the driver's frequent routes and seat count first; the answer
            // comes back as CallMinibusCreaterFragment.
            minibusViewModel.requestRouteTaxi(this);
        } else if (FRAGMENT_REQUEST.equals(fragmentName) || fragmentName == null || fragmentName.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("MinibusRequestBundle", bundleString);
            bundle.putDouble("MinibusRequestCurrentLatitude", latitude);
            bundle.putDouble("MinibusRequestcurrentLongitude", longitude);
            showFragment(new MinibusRequestFragment(), bundle, FRAGMENT_REQUEST);
        } else {
            // Any other name is the status the details screen is drawn in.
            Bundle bundle = new Bundle();
            bundle.putString("MinibusDetailsBundle", bundleString);
            bundle.putString("MinibusDetailsStatus", fragmentName);
            bundle.putDouble("MinibusDetailsLatitude", latitude);
            bundle.putDouble("MinibusDetailsLongitude", longitude);
            showFragment(new MinibusDetailFragment(), bundle, MainActivity.miniBusDetailFragment);
        }
    }

    private void showFragment(Fragment fragment, Bundle arguments, String tag) {
        fragment.setArguments(arguments);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutContainer, fragment, tag)
                .commit();
    }

    /**
     * A deleted route is removed on the server first; any other operation that changed a route
     * reloads the driver's routes, which the driver feed shows. Every operation that is finished
     * closes this screen. A route of the history is no longer among the active ones: its details
     * stay open until the driver goes back.
     */
    private void onOperation(DriverSharedViewModel.Operation operation) {
        if (operation == null) {
            return;
        }
        if ("STATUS_FEED_ROUTE_DELETE".equals(operation.getOperation())) {
            deleteRoute(operation.getId());
            return;
        }
        if (operation.isUpdateFeedRoute()) {
            DriverFeedService.fetchRoutes(getApplicationContext(), false, "");
        }
        if (operation.isFinish() && !"MinibusDetailsRequestHistory".equals(operation.getOperation())) {
            finish();
        }
    }

    private void deleteRoute(long routeId) {
        ApiClient.sendIdLong(this, false, getString(R.string.loading___), getString(R.string.please_wait), routeId,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ResponseModel responseModel = null;
                        try {
                            responseModel = new Gson().fromJson(responseString, ResponseModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }
                        if (responseModel == null) {
                            return;
                        }
                        if (responseModel.getText() != null && !responseModel.getText().isEmpty()) {
                            ToastUtils.showToast(responseModel.getText());
                        }
                        if ("SUCCESS".equals(responseModel.getCode())) {
                            DriverFeedService.fetchRoutes(getApplicationContext(), false, "");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }
                });
    }
}
