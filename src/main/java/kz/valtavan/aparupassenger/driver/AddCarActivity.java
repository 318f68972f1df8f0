/*
 * Lets a driver pick a car type from a spinner and register that car on the server, then tells the
 * profile and driver screens to update. onCreate reads the session and token cookies, user agent
 * and city id from PreferenceStore. A click starts SaveCarTask, which shows a blocking progress
 * dialog and posts to the auto-create URL with those cookies. On a SUCCESS code the activity
 * finishes; if it was opened with type fromSettings, it first starts LoadCarsTask, which fetches
 * the car list and opens EditCarActivity for the last car returned. Both tasks read shared
 * activity fields such as the cookies and selectedPosition.
 */
package kz.valtavan.aparupassenger.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import app.device.FeedHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverCarModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.settings.EditCarActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import app.common.StreamUtils;
import app.common.ToastUtils;

public class AddCarActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Four labels; the spinner position, not the label text, is what goes to the server.
     */
    private String[] carTypes = null;
    private ArrayAdapter<String> carTypeAdapter = null;
    private MaterialSpinner carTypeSpinner = null;
    private Button acceptButton = null;
    private PreferenceStore session = null;
    private String sessionCookie = null;
    private String tokenCookie = null;
    private String userAgent = "";
    private ServerUrls api = new ServerUrls();
    /**
     * Copied from the type extra in onCreate and compared with fromSettings after a successful
     * save.
     */
    private String requestType = "";
    /**
     * Parsed from the stored city id after trimming; stays 0 when none is stored and is passed
     * unchanged into the create URL.
     */
    private int cityId = 0;
    private Gson gson = new Gson();
    private ProgressDialog progressDialog = null;
    private Bundle extras = null;
    private String carId="";
    /**
     * Spinner index at the last click; LoadCarsTask forwards it to EditCarActivity as
     * selectedType.
     */
    private int selectedPosition=0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_car);

        session = new PreferenceStore(getApplicationContext());
        sessionCookie = session.getSessionId();
        userAgent = session.getUserAgent();
        // Must run after session is assigned, because it reads the wake-lock and driver flags from
        // preferences.
        applyKeepScreenOnFlag();

        extras = getIntent().getExtras();
        if (extras != null) {
            requestType = extras.getString("type");
        }

        tokenCookie = session.getAtForm();
        if (session.getCityId() != null)
            cityId = Integer.parseInt(session.getCityId().trim());

        // Both cookies are trimmed so the Cookie header, built as the two values joined by "; ",
        // carries no stray whitespace.
        if (sessionCookie != null)
            sessionCookie = sessionCookie.trim();

        if (tokenCookie != null)
            tokenCookie = tokenCookie.trim();

        carTypes = new String[] { getString(R.string.car_type_1), getString(R.string.car_type_2), getString(R.string.car_type_3), getString(R.string.car_type_5)};
        carTypeAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, carTypes);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        carTypeSpinner = (MaterialSpinner) findViewById(R.id.carTypeSpinner);
        carTypeSpinner.setAdapter(carTypeAdapter);
        carTypeSpinner.setPaddingSafe(0,0,0,0);

        acceptButton = (Button) findViewById(R.id.carTypeAcceptButton);
        acceptButton.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // A new task is created on each click because an AsyncTask instance can be executed only
        // once.
        AsyncTask<String, Void, String> task = new SaveCarTask() ;
        selectedPosition = carTypeSpinner.getSelectedItemPosition();

        // Position 0 means no type was chosen and only shows a toast; otherwise, for example,
        // position 2 in city 5 produces getAutoCreateWithParamsUrl(5, 2, 1).
        if (selectedPosition == 0) {
            ToastUtils.showToast(getString(R.string.select_car_type));
            return;
        } else {
        task.execute(api.getAutoCreateWithParamsUrl(cityId, selectedPosition, 1));
        }

    }

    private class SaveCarTask extends AsyncTask<String, Void, String> {
        /**
         * Runs off the main thread and returns the response body on a successful status; an
         * unsuccessful status or any exception (reported first) gives null.
         */
        protected String doInBackground(String... urls) {
            String jsonText;
            String url = urls[0];
            //connect to HTTPS
            HttpClient httpClient = new DefaultHttpClient();
            try {

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Cookie", sessionCookie + "; " + tokenCookie);
                httpPost.addHeader("Accept-Language", session.getLanguageOrDefault());
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (ErrorReporter.isSuccessfulResponse(httpResponse)) {
                    InputStream is = httpEntity.getContent();
                    jsonText = StreamUtils.readStream(is);
                    is.close();
                    httpEntity.consumeContent();
                    // The finally block shuts the connection manager down as well, so the
                    // connection is closed on every path, including errors.
                    httpClient.getConnectionManager().shutdown();
                    return jsonText;
                } else {
                    return null;
                }
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground and dismisses the dialog created in
         * onPreExecute before handling the result.
         */
        protected void onPostExecute(String jsonAnswer) {

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Null covers both a network failure and a non-success status, and both get the same
            // try-later toast.
            if (jsonAnswer == null) {
                ToastUtils.showToast(getString(R.string.error_try_later));
            } else {
                ResponseModel answer = null;
                try {
                    // A parse failure is reported with the raw body and leaves answer null, so
                    // nothing more happens and the screen stays open.
                    answer = gson.fromJson(jsonAnswer, ResponseModel.class);
                } catch	(Exception e) {
                    ErrorReporter.reportError(e, jsonAnswer);
                }

                if (answer != null) {
                    // Only the exact code SUCCESS counts; any other code shows the server's text
                    // and keeps the screen open for another try.
                    if (answer.getCode().equals("SUCCESS")) {
                        // Local broadcasts reach only receivers inside this app: first
                        // PROFILE_ACTIVITY with type update, then DRIVER_FRAGMENT with type
                        // car_added.
                        Intent intent = new Intent("PROFILE_ACTIVITY");
                        intent.putExtra("type", "update");
                        LocalBroadcastManager.getInstance(AddCarActivity.this).sendBroadcast(intent);

                        FeedHelper.bindDriverFeedWithFlag(Boolean.FALSE);
                        Intent intentDriver = new Intent("DRIVER_FRAGMENT");
                        intentDriver.putExtra("type", "car_added");
                        LocalBroadcastManager.getInstance(AddCarActivity.this).sendBroadcast(intentDriver);

                        // The car list is loaded only when the flow started from settings, so the
                        // new car's id can be passed to the edit screen.
                        if (requestType.equals("fromSettings")) {
                            AsyncTask<String, Void, String> loadCarsTask = new LoadCarsTask();
                            loadCarsTask.execute(api.getAutoListUrl());
                        }

                        // Finishes right after starting LoadCarsTask; the edit screen is opened
                        // later, from that task's onPostExecute.
                        finish();
                    } else {
                    	ToastUtils.showToast(answer.getText());
                    }
                }
            }
            super.onPostExecute(jsonAnswer);
        }

        /**
         * The dialog can't be cancelled by the user; if show() throws, the error is reported and
         * the request still goes ahead.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddCarActivity.this);
            progressDialog.setTitle(getString(R.string.add_car));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            try {
				progressDialog.show();
			} catch (Exception e) {
                ErrorReporter.reportError(e);
			}
            super.onPreExecute();
        }

    }

    private class LoadCarsTask extends AsyncTask<String, Void, String> {

        /**
         * Same request pattern as SaveCarTask, sent to the car list URL, with null meaning
         * failure.
         */
        protected String doInBackground(String... urls) {
            String jsonText;
            String url = urls[0];
            //connect to HTTPS
            HttpClient httpClient = new DefaultHttpClient();
            try {

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Cookie", sessionCookie + "; " + tokenCookie);
                httpPost.addHeader("Accept-Language", session.getLanguageOrDefault());
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (ErrorReporter.isSuccessfulResponse(httpResponse)) {
                    InputStream is = httpEntity.getContent();
                    jsonText = StreamUtils.readStream(is);
                    is.close();
                    httpEntity.consumeContent();
                    httpClient.getConnectionManager().shutdown();
                    return jsonText;
                } else {
                    return null;
                }
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }


        protected void onPostExecute(String jsonAnswer) {

            if (jsonAnswer != null) {
                int carsCount = 0;
                // Starts as an empty list so a parse error leaves zero cars; Gson may still return
                // null, which the line below treats as zero.
                List<DriverCarModel> carModels = new ArrayList<DriverCarModel>();
                try {
                    carModels = gson.fromJson(jsonAnswer,
                            new TypeToken<List<DriverCarModel>>() {
                            }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, jsonAnswer);
                }

                carsCount = carModels != null ? carModels.size() : 0;

                if (carsCount > 0) {
                    // Records in preferences that the driver has a car once the list is non-empty.
                    session.setExistCar();

                    // The last element is taken as the newly added car; for example, with three
                    // cars returned, index 2 supplies carId, turned into text by string
                    // concatenation.
                    carId = carModels.get(carModels.size() - 1).getAutoid() + "";

                    // EditCarActivity receives both carId and selectedType as strings in its
                    // extras.
                    Intent intent = new Intent(getApplicationContext(), EditCarActivity.class);
                    Bundle data = new Bundle();
                    data.putString("carId", carId);
                    data.putString("selectedType", selectedPosition + "");
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
            super.onPostExecute(jsonAnswer);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    private void applyKeepScreenOnFlag() {
        // The screen is kept on only when both the wake-lock preference and the driver flag are
        // set.
        if (session.isWakeLock() && session.isDriver()) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
